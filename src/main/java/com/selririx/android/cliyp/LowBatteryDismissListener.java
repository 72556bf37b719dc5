/*
 * Click handler that only dismisses the owner's low battery dialog, leaving the video call
 * unchanged.
 */
package com.selririx.android.cliyp;

import android.view.View;

final class LowBatteryDismissListener implements View.OnClickListener {
    final CallActivityNew owner;

    LowBatteryDismissListener(CallActivityNew ownerctivitynew) {
        owner = ownerctivitynew;
    }

    @Override public final void onClick(View view) {
    	
    		owner.alertDialog.dismiss();
    }
}
