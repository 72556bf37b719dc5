/*
 * Shows an about screen with a toolbar title, a back button, the app version and four link areas,
 * each made of a detail view and a button. onCreate builds the view, registers this activity as
 * click listener and sets fonts; onClick then routes taps by view id. The toolbar, title and
 * back-button fields and the fallback onClick come from BaseActivity.
 */
package com.selririx.android.cliyp;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class StillImageSendActivity extends BaseActivity implements View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_view);
    initActionBar(this);
    // toolbar, titleView and backButton are inherited from BaseActivity and are used only after
    // initActionBar(this).
    toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
    titleView.setText(getResources().getString(R.string.str_about_title));
    backButton.setVisibility(View.VISIBLE);
    // Terms, privacy, FAQs and support each register both their detail view and their button, so
    // eight views send taps to onClick.
    findViewById(R.id.terms_detail_view).setOnClickListener(this);
    findViewById(R.id.btn_about_terms).setOnClickListener(this);
    findViewById(R.id.privacy_detail_view).setOnClickListener(this);
    findViewById(R.id.btn_about_privacy).setOnClickListener(this);
    findViewById(R.id.faqs_detail_view).setOnClickListener(this);
    findViewById(R.id.btn_about_faqs).setOnClickListener(this);
    findViewById(R.id.support_detail_view).setOnClickListener(this);
    findViewById(R.id.btn_about_support).setOnClickListener(this);

    // If the package lookup fails, the exception goes to Logger2.logException and the version text keeps its layout
    // value. The rest of onCreate still runs.
    try {
      PackageInfo pInfo =
          this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
      TextView version =
          (TextView) this.findViewById(R.id.about_version_info);
      // The text joins the app name and the package versionName with one space; an app name "App"
      // with versionName "2.1" shows "App 2.1".
      version.setText(this.getResources()
          .getString(R.string.app_name)
          + " " + pInfo.versionName);
    } catch (Exception exception) {
      Logger2.logException(exception);
    }
    // Fonts are applied outside the try block, so the version labels get them even when the
    // version lookup fails.
    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.about_version_title));
    FontHelper.setOpenSansLight((TextView) findViewById(R.id.about_version_info));

    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.about_explanation));
    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.about_privacy_title));
    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.about_support_title));

    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.about_terms_title));
    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.about_faqs_title));
    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.contentPoweredByView));
  }

  @Override
  public void onClick(View view) {
    Logger2.logDebug("here id is " + view.getId());
    // The detail view and button of each pair share one case, so a tap on either takes the same
    // branch; ids not listed here go to BaseActivity's onClick.
    switch (view.getId()) {

      case R.id.btn_action_bar_back: {
        finish();
      }
      break;
      case R.id.terms_detail_view:
      case R.id.btn_about_terms: {

      }
      break;
      case R.id.privacy_detail_view:
      case R.id.btn_about_privacy: {

      }
      break;
      case R.id.faqs_detail_view:
      case R.id.btn_about_faqs: {

      }
      break;
      case R.id.support_detail_view:
      case R.id.btn_about_support: {

      }
      break;
      default:
        super.onClick(view);
        break;
    }
  }
}
