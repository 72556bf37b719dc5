/*
 * Handles the intent fired when a live-stream notification is tapped. It copies the broadcaster
 * id, name, stream id, time stamp and title from the extras into a profile and then into a stream
 * object, marks the stream as seen, and may lower a count. It then takes one of three paths: with
 * a controller, its error callback and a session, it stores the stream as next and calls
 * onBroadcastRequested or onViewerRequested with -108. With connection details and a force-stop
 * listener, it stores the stream as next and calls onForceStopCall with 36. Otherwise it opens a
 * session for the stream directly. Last, it cancels the notification.
 */
package com.selririx.android.sliqlive;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.sliqlive.DataStructure.SliqLiveUserProfile;
import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastController;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

public class SliqLiveNotifcationStreamViewReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.logInfo("SliqLiveNotifcationStreamViewReceiver : enter ");
        SliqLiveUserProfile broadcasterDetails = new SliqLiveUserProfile();

        // Missing string extras come back as null and a missing time_stamp as 0, and these values
        // are passed on unchanged.
        String broadcaster_id = intent.getExtras().getString("broadcaster_id");
        String broadcaster_name = intent.getExtras().getString("broadcaster_name");
        String stream_id = intent.getExtras().getString("stream_id");
        long time_stamp = intent.getExtras().getLong("time_stamp");
        String title = intent.getExtras().getString("title");

        broadcasterDetails.setBroadcasterName(broadcaster_name);
        broadcasterDetails.setTitle(title);
        broadcasterDetails.setBroadcasterId(broadcaster_id);
        broadcasterDetails.setStreamId(stream_id);
        broadcasterDetails.setTimeStamp(time_stamp);

        // The stream object built from the profile's getters is what every branch below hands on.
        SliqLiveBroadcasterStream broadcasterStreamDetails = new SliqLiveBroadcasterStream();
        broadcasterStreamDetails.setBroadcasterId(broadcasterDetails.getBroadcasterId());
        broadcasterStreamDetails.setBroadcasterName(broadcasterDetails.getBroadcasterName());
        broadcasterStreamDetails.setStreamId(broadcasterDetails.getStreamId());
        broadcasterStreamDetails.setTimeStamp(broadcasterDetails.getTimeStamp());
        broadcasterStreamDetails.setTitle(broadcasterDetails.getTitle());

        // mark the stream notification as read
        XMPPClient.getInstanse().friendsDataBase.versionTable
                .markSeen(broadcasterDetails.getStreamId());

        // reduceCount runs only when act is set. Otherwise the count is left as is.
        if(XMPPClient.getInstanse().act!=null){
            Logger2.logNotice("ReduceCount ----- When Clicked on Os Notification");
            XMPPClient.getInstanse().act.reduceCount();
        }

        // This branch runs when a controller exists with an error callback. If it has no session,
        // nothing is stored or opened and only the notification is cancelled.
        if (LiveStreamBroadcastController.getInstance() != null && LiveStreamBroadcastController.getInstance()
                .getErrorCallback() != null) {
            Logger2.logInfo("SliqLiveNotifcationStreamViewReceiver : some broadcast/viewer is there ");
            if (LiveStreamBroadcastController.getLiveStreamSession() != null) {
                XMPPClient.getInstanse().setNextStreamDetails(broadcasterStreamDetails);
                Logger2.logInfo("SliqLiveNotifcationStreamViewReceiver : some broadcast/viewer valid ");
                // A live session takes the broadcast callback and any other session takes the
                // viewer callback, both with -108. The stream stored just above is left for
                // whoever handles that callback.
                if (LiveStreamBroadcastController.getLiveStreamSession().isLive()) {
                    Logger2.logInfo("SliqLiveNotifcationStreamViewReceiver : some broadcast is there ");
                    LiveStreamBroadcastController.getInstance().getErrorCallback().onBroadcastRequested(-108);
                } else {
                    Logger2.logInfo("SliqLiveNotifcationStreamViewReceiver : some viewer is there ");
                    LiveStreamBroadcastController.getInstance().getErrorCallback().onViewerRequested(-108);
                }
            }
        } else if (XMPPClient.getInstanse().getConnectionDetails() != null && XMPPClient.getInstanse().getForceStopCallListener() != null) {
            // The stream is stored before onForceStopCall so it is already set when that listener
            // runs.
            XMPPClient.getInstanse().setNextStreamDetails(broadcasterStreamDetails);
            XMPPClient.getInstanse().getForceStopCallListener().onForceStopCall(36);
        } else {
            Logger2.logInfo("SliqLiveNotifcationStreamViewReceiver : start new viewer ");
            // The application context is passed so the launch does not depend on this receiver's
            // short-lived context.
            SliqLiveLauncher.openBroadcastSession(context.getApplicationContext(), broadcasterStreamDetails);
        }
        // The id used to cancel is the R.string.notification_sliq_live resource id, so it must
        // equal the id the notification was posted with.
        NotificationManager notificationManager = (NotificationManager) XMPPClient.getInstanse()
                .getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.string.notification_sliq_live);

    }
}
