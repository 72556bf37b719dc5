/*
 * Forwards to the first launch screen: each time it resumes, it starts FirstLauncheScreenActivity
 * in a new, cleared task with the hideui extra set to true, then finishes itself.
 */
package com.selririx.cliyp.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selririx.sdk.Logger2;

public class DummyActivity  extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger2.logNotice("Now startting first screen");
		// A hideui extra of true finishes this activity in onCreate, so onResume and its
		// forwarding are skipped; a missing intent or extras counts as false.
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("hideui")){
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Logger2.logNotice("Now startting first screen");
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(DummyActivity.this, FirstLauncheScreenActivity.class);
		intent.putExtra("hideui", true);
        startActivity(intent);
        finish();
	}
	
	

}
