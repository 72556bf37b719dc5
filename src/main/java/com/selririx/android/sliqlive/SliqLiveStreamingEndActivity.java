/*
 * Shows the results screen after a live broadcast: the duration, coins, hearts and viewer count.
 * These come from a parcelable passed as the intent extra "streaming_end_info". A "go live again"
 * button builds a new broadcaster stream. It opens a session and closes this screen only when the
 * network is connected and the XMPP login status is 0; otherwise it shows an alert. The nested
 * parcelable class carries the five counters between screens as ints, written and read in one
 * fixed order.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class SliqLiveStreamingEndActivity
        extends AppCompatActivity {

    /**
     * Stays null when the extra holds no parcelable. The text views then keep their layout values
     * and the "go live again" button stays visible.
     */
    private SliqLiveStramingEndInfo endInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliq_live_streaming_end);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // The toolbar is installed as the action bar and then hidden at once, so no title bar is
        // shown.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            });
        }

        // Each tap builds a fresh stream with the current time in its title, the single tag
        // "general" and the user's own id as broadcaster.
        findViewById(R.id.sliq_live_streaming_end_button_goto_live_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "hh:mm a" gives 12-hour time with an AM/PM marker, and "dd MMM" gives the day
                // and abbreviated month, both in the device time zone. They are joined as "time,
                // day month".
                SimpleDateFormat sdf_time_live = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat sdf_date_live = new SimpleDateFormat("dd MMM");
                sdf_date_live.setTimeZone(TimeZone.getDefault());
                sdf_time_live.setTimeZone(TimeZone.getDefault());
                Date resultdate_live = new Date();
                String live_date = sdf_time_live.format(resultdate_live);
                String live_created_at = live_date + ", " + sdf_date_live.format(resultdate_live);

                Listing contact = XMPPClient.getInstanse().friendsDataBase
                        .getContactById(new ContactKey("123456789012345678", null));
                ArrayList<String> tags = new ArrayList<String>();
                tags.add("general");

                SliqLiveBroadcasterStream stream = new SliqLiveBroadcasterStream();
                stream.setBroadcasterId(XMPPClient.getInstanse().getMyID());
                // A null status name becomes an empty broadcaster name.
                stream.setBroadcasterName(contact.getStatusName() == null ? "" : contact.getStatusName());
                stream.setTags(tags);
                stream.setTitle("Live " + XMPPClient.getInstanse().getMyID() + " " + live_created_at);


                // Both conditions must hold. Otherwise the alert shows the localized
                // connection-failure text and the screen stays open.
                if (DevUtil.isNetworkConnected(SliqLiveStreamingEndActivity.this) && XMPPClient.getInstanse().getLoginStatus() == 0) {
                    SliqLiveLauncher.openBroadcastSession(getApplicationContext(), stream);
                    // The screen closes only when a new session opens.
                    finish();
                } else {
                    DevUtil.showAlertDialog((Context) SliqLiveStreamingEndActivity.this,
                            getResources().getString(R.string.failed_due_to_internet_conn));
                }

            }
        });

        findViewById(R.id.sliq_live_streaming_end_button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The key must match the one the sending screen used when it put this parcelable into the
        // intent.
        endInfo = getIntent().getExtras().getParcelable("streaming_end_info");
        if (endInfo != null) {
            TextView textViewDuration = (TextView) findViewById(R.id.sliq_live_streaming_end_duration_text);
            TextView textViewCoins = (TextView) findViewById(R.id.sliq_live_streaming_end_coins_text);
            TextView textViewHearts = (TextView) findViewById(R.id.sliq_live_streaming_end_hearts_text);
            TextView textViewUserViews = (TextView) findViewById(R.id.sliq_live_streaming_end_user_views_text);

            // The duration is in seconds. Example: 3725 gives 1 hour, 2 minutes (125 / 60) and 5
            // seconds, shown as "01:02:05".
            int hours = endInfo.duration / 3600;
            int minutes = (endInfo.duration % 3600) / 60;
            int seconds = endInfo.duration % 60;

            String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            textViewDuration.setText(timeString);
            Logger2.logInfo("check coins " + endInfo.coins + "  " + endInfo.hearts + "  " + endInfo.userViews);
            textViewCoins.setText(Integer.toString(endInfo.coins));
            textViewHearts.setText(Integer.toString(endInfo.hearts));
            textViewUserViews.setText(Integer.toString(endInfo.userViews));

            // Only an exact 0 hides the button. The boolean constructor stores 1 for true and 0
            // for false.
            if (endInfo.canGoLiveAgain == 0) {
                findViewById(R.id.sliq_live_streaming_end_button_goto_live_again).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the five counters as package-private ints, read directly by the activity.
     */
    public static class SliqLiveStramingEndInfo
            implements Parcelable {
        int duration;
        int coins;
        int hearts;
        int userViews;
        int canGoLiveAgain;

        public SliqLiveStramingEndInfo() {
        }

        /**
         * The boolean is stored as 1 or 0 because the parcel carries it as an int.
         */
        public SliqLiveStramingEndInfo(int duration, int coins, int hearts, int userViews, boolean canGoLiveAgain) {
            Logger2.logInfo("1234 check coins " + coins + "  " + hearts + "  " + userViews);
            this.duration = duration;
            this.coins = coins;
            this.hearts = hearts;
            this.userViews = userViews;
            if (canGoLiveAgain) {
                this.canGoLiveAgain = 1;
            } else {
                this.canGoLiveAgain = 0;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the order the parcel constructor reads in. Changing one
         * without the other would put values into the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.duration);
            parcel.writeInt(this.coins);
            parcel.writeInt(this.hearts);
            parcel.writeInt(this.userViews);
            parcel.writeInt(this.canGoLiveAgain);
        }

        public SliqLiveStramingEndInfo(Parcel parcel) {
            duration = parcel.readInt();
            coins = parcel.readInt();
            hearts = parcel.readInt();
            userViews = parcel.readInt();
            canGoLiveAgain = parcel.readInt();
        }

        /**
         * Android looks up the static CREATOR field by name to rebuild the object from a parcel.
         * It delegates to the parcel constructor.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new SliqLiveStramingEndInfo(parcel);
            }

            @Override
            public Object[] newArray(int i) {
                return new SliqLiveStramingEndInfo[i];
            }
        };
    }
}
