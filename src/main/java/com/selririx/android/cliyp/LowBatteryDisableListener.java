/*
 * Click handler for the low battery dialog: it dismisses the owner's dialog, force-stops the video
 * call, then records video as disabled for low battery.
 */
package com.selririx.android.cliyp;

import android.view.View;

final class LowBatteryDisableListener implements View.OnClickListener {
    final CallActivityNew owner;

    LowBatteryDisableListener(CallActivityNew ownerctivitynew) {
        owner = ownerctivitynew;
    }

    @Override public final void onClick(View view) {
    	
    		owner.alertDialog.dismiss();
        	owner.forceStopVideoCallOnPower();
    		owner.connectionDetails.setDisabledVideoDueToLowBattery(true);
    }
}
