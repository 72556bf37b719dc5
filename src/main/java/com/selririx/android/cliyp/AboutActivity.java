/*
 * Shows an about screen for the app. onCreate inflates the layout, shows the toolbar with a title
 * and back button, registers this activity as the click listener for the terms, privacy, FAQs and
 * support rows and their buttons, fills in the version line from the package info, and applies
 * fonts. onClick closes the screen on the back button id, does nothing for the eight registered
 * item views, and passes every other id to the base class handler.
 */
package com.selririx.android.cliyp;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		// The toolbar, titleView and backButton used below are not declared in this class; these
		// lines run after setContentView and initActionBar.
		initActionBar(this);

		toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);

		titleView.setText(getResources().getString(R.string.str_about_title));
		backButton.setVisibility(View.VISIBLE);
		
		findViewById(R.id.terms_detail_view).setOnClickListener(this);
		findViewById(R.id.btn_about_terms).setOnClickListener(this);
		findViewById(R.id.privacy_detail_view).setOnClickListener(this);
		findViewById(R.id.btn_about_privacy).setOnClickListener(this);
		findViewById(R.id.faqs_detail_view).setOnClickListener(this);
		findViewById(R.id.btn_about_faqs).setOnClickListener(this);
		findViewById(R.id.support_detail_view).setOnClickListener(this);
		findViewById(R.id.btn_about_support).setOnClickListener(this);
		
		// If the package lookup or the cast throws, the error is only logged and the version view
		// keeps its layout text; on success the text is the app name, a space and the version
		// name, for example "Name 2.1".
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version = pinfo.versionName;
			((TextView)findViewById(R.id.about_version_info)).setText(this.getResources().getString(R.string.app_name) + " " + version);
		} catch(Exception e) {
			Logger2.logException(e);
		}

		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.about_version_title));
		FontHelper.setOpenSansLight((TextView)findViewById(R.id.about_version_info));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.about_explanation));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.about_privacy_title));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.about_support_title));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.about_terms_title));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.about_faqs_title));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.contentPoweredByView));

	}
	
	@Override
	public void onClick(View v) {
		Logger2.logInfo("here id is " +v.getId());
		// Each detail row and its button share one empty case, so tapping either one has no
		// effect.
		switch(v.getId()) {
		
		case R.id.btn_action_bar_back:
			finish();
			break;
		
		// no action for these items
		case R.id.privacy_detail_view:
		case R.id.btn_about_privacy:
			break;
		case R.id.terms_detail_view:
		case R.id.btn_about_terms:
			break;
		case R.id.faqs_detail_view:
		case R.id.btn_about_faqs:
			break;
		case R.id.support_detail_view:
		case R.id.btn_about_support:
			break;
		// Any id not listed above, including other toolbar controls, goes to the base class
		// handler.
		default:
			super.onClick(v);
			break;
		}
	}
}
