/*
 * Shows a blocking update screen that tells the user the app is obsolete as of a date and sends
 * them to the app store. onCreate reads a "ts" extra from the launching intent, formats it as a
 * date into the notice text and wires the download button. onClick opens the market details page
 * for this package.
 */
package com.selririx.android.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * This class is to display the force update screen
 */
public class ForceUpdateApplication extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the layout toolbar, which is also installed as the support action bar.
     */
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_update_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        TextView title = (TextView) (toolbar.findViewById(R.id.txt_action_bar_full_parent_title));
        title.setText(getResources().getString(R.string.app_name));
        title.setTextSize(20f);
        // The toolbar back button is hidden, so this screen offers no toolbar way back.
        toolbar.findViewById(R.id.btn_action_bar_back).setVisibility(View.GONE);
        FontHelper.setRobotoRegular(title);
        toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);

        TextView forceUpdateTextView = (TextView) findViewById(R.id.force_update_text);
        // The intent must carry extras with "ts" as a string of epoch milliseconds; missing extras
        // or a non-numeric value throw here and stop onCreate.
        long timeStamp = Long.valueOf(getIntent().getExtras().getString("ts"));
        // The date uses the default locale and time zone, so "86400000" (one day after the epoch)
        // may show as the 1st or 2nd of January 1970.
        DateFormat date = DateFormat.getDateInstance();
        Date getDate = new Date(timeStamp);
        String dateString = date.format(getDate);
        Logger2.logInfo("ForceUpdate ---date = " + dateString);
        // The str_obsolete_text resource must hold one format placeholder that takes the date
        // string.
        forceUpdateTextView.setText(String.format(getResources().getString(R.string.str_obsolete_text),
                dateString));

        Button download = (Button) findViewById(R.id.download);
        download.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.download:

                // The market scheme opens this package's store page; if no app can handle it,
                // startActivity throws, the error is logged and the screen stays.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent downloadappintent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(downloadappintent);
                } catch (Exception e) {
                    Logger2.logError("failed to open play store view" + e.getStackTrace());
                }
                break;

            default:
                break;
        }
    }

}
