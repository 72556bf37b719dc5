/*
 * Loads the stored live-stream notifications from the friends database on a thread that its
 * constructor starts. It posts what=1 to the given handler before the read and what=2 after it.
 * Until the read finishes the list is empty, so counts taken before what=2 are zero. The list is
 * replaced as a whole rather than filled in place.
 */
package com.selririx.android.sliqlive;

import android.os.Handler;
import android.os.Message;

import com.selririx.android.sliqlive.DataStructure.SliqLiveUserProfile;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.List;

public final class SliqLiveNotificationModel implements Runnable
{

    private List<SliqLiveUserProfile> notifications = new ArrayList<SliqLiveUserProfile>();
    private Handler                   handler       = null;

    public SliqLiveNotificationModel(Handler handler)
    {
        Logger2.logNotice("SliqLiveNotification --- Notification Drawer Model Initiated");
        this.handler = handler;
        new Thread(this).start();
    }

    // Loads the notifications from the database off the UI thread and reports progress to the handler
    public final void run()
    {

        Message notificationFetching = Message.obtain(handler, 1);
        handler.sendMessage(notificationFetching);

        Logger2.logNotice("SliqLiveNotification --- Getting Notifcation List Data From DB");
        // The what=2 message is posted only after this assignment, so the handler should rely on
        // the new list only once that message arrives.
        notifications = XMPPClient.getInstanse().friendsDataBase.versionTable.getNotifications();
        // This local variable shadows the field; the field still holds the loaded list.
        Message notifications = Message.obtain(handler, 2);
        handler.sendMessage(notifications);
    }

    public final List<SliqLiveUserProfile> getNotifications()
    {
        return notifications;
    }

    public final int getCount()
    {
        return notifications.size();
    }

    public final SliqLiveUserProfile getNotification(int index)
    {
        // Throws IndexOutOfBoundsException for any index outside 0 to getCount() - 1.
        return notifications.get(index);
    }
}
