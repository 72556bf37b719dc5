package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import com.selririx.android.cliyp.InitateChatReceiver;
import com.selririx.android.cliyp.ProfileViewActivity;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.ItemPage;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Record;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.HttpDownloader;
import com.selririx.transfer.UploadListener;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.sliq.android.sliq.R;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs as its own thread and receives callbacks through the listener interfaces it implements. The
 * methods here build chat and join notifications from contact and group data held in
 * friendsDataBase.
 */
public class XMPPClient
        extends Thread
        implements OnAccountsUpdateListener,
        LocationListener,
        Handler.Callback,
        ProfileDownloadCallback,
        ProfileUploadListener,
        ZipDownloadListener,
        ServerTimeListener,
        CountryParamsListener,
        PhoneModelsAspectRatioListener,
        ContentChangeListener,
        AuthCodeListener,
        ContactIdListener,
        HttpDownloader.DownloadListener,
        UploadListener,
        SecureConnection.ParseHandler {

    /**
     * Must be set before any notification method runs, because each of them reads contacts or
     * unread state from it without a null check.
     */
    public ContactsDatabaseHelper friendsDataBase = null;

    private Context baseContext;

    final class RecordEntry {
        public Record record;
        public int value;
        public boolean flagged;

        public RecordEntry(Record record, int value, boolean flagged) {
            this.record = record;
            this.value = value;
            this.flagged = flagged;
        }
    }

    final class FlaggedText {
        public String text = "";
        public boolean flagged = false;

        public FlaggedText(String text, boolean flagged) {
            this.text = text;
            this.flagged = flagged;
        }
    }

    final class ListingEntry {
        public Listing listing;
        public String first;
        public String second;
        boolean flagged;

        public ListingEntry(Listing listing, String first, String second, boolean flagged) {
            this.listing = listing;
            this.first = first;
            this.second = second;
            this.flagged = flagged;
        }
    }

    final class TextBundle {
        public String label;
        public String[] primaryValues;
        public String[] secondaryValues;
        public String[] tertiaryValues;
        public String[] extraValues;
        public String[] optionValues;
        public String[] detailValues;
        public String primaryText;
        public String secondaryText;
        public String tertiaryText;
        public boolean visible;
        public boolean enabled;
        public boolean selected;
        public boolean checked;
        public boolean pending;
        public boolean active;
        public boolean changed;
        public boolean loaded;
        public String note;
        public String extra;
    }

    final class StringTriple {
        public String first;
        public String second;
        public String third;

        public StringTriple(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    final class TextFields {
        public String first;
        public String second;
        public String third;
    }

    final class StringPair {
        public String first;
        public String second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }


    /**
     * Builds the chat notification with custom RemoteViews layouts. It covers both one-to-one and
     * group chats, and it shows at most the latest 7 unread messages as rows.
     */
    public void customNotificationChatReceived(String console, String host, String text, int message_type, String group_id) {
        String notif_name = null;
        String notif_pic_path = null;
        String notif_code = "N";
        String notif_group_name = null;
        String groupDescName = null;

        NotificationManager notificationManager = (NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Playlist pt = null;
        // Only ids with the "g_" prefix are treated as groups. A group id that is not in the group
        // table suppresses the notification entirely, with no fallback to a plain chat
        // notification.
        if (group_id != null && group_id.startsWith("g_")){
            pt = friendsDataBase.groupTable.getGroupById(group_id);
            if (pt == null){
                return;
            }else{
                groupDescName = pt.getDescription();
            }
            notif_group_name = groupDescName;
        }

        ContactKey cid = new ContactKey(console, host);
        Listing c = friendsDataBase.getContactById(cid);

        // An unknown sender is shown by its formatted phone number, and its picture path and code
        // become empty strings. So the "N" default set above never reaches the intent.
        if (c == null) {
            notif_name = DevUtil.formatPhoneNumber(cid.id);
        }else {
            notif_name = c.getCoverUrl();
        }

        if (c != null) {
            notif_pic_path = c.getQuality();
        } else {
            notif_pic_path = "";
        }

        if (c != null){
            notif_code = c.getStatusCode();
        }else{
            notif_code = "";
        }

        ItemPage unreadMsgInfo = friendsDataBase.statusTable.getUnreadMessageInfo();

        Bitmap largeIcon = null;
        PendingIntent contentIntent = null;
        int icon = R.drawable.message_received_small_icon;

        Logger2.logNotice("showSmsReceivedNotification ---- 111");
        // The launcher icon stays as the large icon unless the single-sender branch below produces
        // a picture.
        largeIcon = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.ic_launcher);
        // A pageIndex of 1 gets a tap target for that specific chat. Any other value gets a
        // generic intent with no contact extras.
        if (unreadMsgInfo.pageIndex == 1) {
            Logger2.logNotice("showSmsReceivedNotification ---- 222");
            Intent chatIntent = new Intent(baseContext, InitateChatReceiver.class);
            chatIntent.putExtra("method-contact-selected", false);
            chatIntent.putExtra("profileContactId", console);
            chatIntent.putExtra("profileContactHost", host);
            chatIntent.putExtra("profileContactNickName", notif_name);
            chatIntent.putExtra("profileContactGroupId", notif_code);

            chatIntent.putExtra("profileGroupId", group_id);
            chatIntent.putExtra("profileGroupName", notif_group_name);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras on every post. A tap therefore opens the chat of the most recent message, not
            // an earlier one.
            contentIntent = PendingIntent.getBroadcast(baseContext, 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap bm = null;
            Bitmap groupProfileBitmap = null;
            Bitmap normalProfileBitmap = null;
            if (pt != null){
                // Picture data of 5 bytes or fewer counts as no picture, and the default group
                // image is used instead.
                if (pt.getData().length > 5){
                    normalProfileBitmap = DevUtil.decodeBitmap(pt.getData());
                }
                if (normalProfileBitmap == null){
                    normalProfileBitmap = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.default_group_main);
                }
                if (normalProfileBitmap != null) {
                    // The picture is scaled to a square, with list_profile_pic_width on both sides
                    // and no filtering, before it is cropped round to the same width.
                    Bitmap thumbnailBitmap =  Bitmap.createScaledBitmap(normalProfileBitmap,
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            false);
                    groupProfileBitmap = DevUtil.toRoundedBitmap(thumbnailBitmap,(int)baseContext.getResources().getDimension(R.dimen.list_profile_pic_width));
                }
                bm = groupProfileBitmap;
            }else if (c != null && c.getWaveform().length > 5){
                normalProfileBitmap = DevUtil.decodeBitmap(c.getWaveform());
                if (normalProfileBitmap != null) {
                    Bitmap thumbnailBitmap =  Bitmap.createScaledBitmap(normalProfileBitmap,
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            false);
                    Bitmap roundedBitmap = DevUtil.toRoundedBitmap(thumbnailBitmap,(int)baseContext.getResources().getDimension(R.dimen.list_profile_pic_width));
                    bm = roundedBitmap;
                }
            }else{
                // Paths of 5 characters or fewer, and the "N/A" marker, both count as no picture
                // and get the default avatar.
                if (notif_pic_path != null && notif_pic_path.length() > 5 && !notif_pic_path.equals("N/A")){
                    normalProfileBitmap = DevUtil.loadListProfilePicture(baseContext,notif_pic_path);
                }else{
                    normalProfileBitmap = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.defaultdp_small);
                }
                if (normalProfileBitmap != null)
                {
                    Bitmap thumbnailBitmap =  Bitmap.createScaledBitmap(normalProfileBitmap,
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            false);
                    Bitmap roundedBitmap = DevUtil.toRoundedBitmap(thumbnailBitmap,(int)baseContext.getResources().getDimension(R.dimen.list_profile_pic_width));
                    bm = roundedBitmap;
                }
            }

            if (bm != null) {

                largeIcon = bm;
            }
        } else {
            Logger2.logNotice(" showSmsReceivedNotification ---- 333");
            Intent chatIntent = new Intent(baseContext, InitateChatReceiver.class);
            chatIntent.putExtra("method-contact-selected", false);
            contentIntent = PendingIntent.getBroadcast(baseContext, 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri notificationString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(baseContext);
        // The field is set directly, so a null here leaves the builder without a large icon.
        notificationBuilder.mLargeIcon = largeIcon;
        notificationBuilder = notificationBuilder
                .a(icon)
                .a(contentIntent)
                .a()
                .setSound(notificationString);

        RemoteViews mRemoteView = new RemoteViews(baseContext.getPackageName(), R.layout.custom_chat_notification);

        RemoteViews mClosedRemoteView = new RemoteViews(baseContext.getPackageName(), R.layout.custom_chat_closed_notification);

        // Type 1 messages are passed through formatLocationMessage, so the notification shows that
        // text rather than the raw payload.
        if (message_type == 1){
            text = friendsDataBase.statusTable.formatLocationMessage(text);
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String latestText = null;

        // This is the single unread message from a single sender case. The message text goes
        // straight into row 0 of the expanded layout and into the collapsed layout.
        if (unreadMsgInfo == null || (unreadMsgInfo.pageIndex == 1 && unreadMsgInfo.pageSize == 1)) {
            String notificationTitle = notif_group_name == null ? "" : notif_group_name;
            String notificationText = text;
            // When there is no group name, the title falls back to the sender name. One-to-one
            // chats are therefore titled by contact.
            if (notificationTitle == null || notificationTitle.length() <= 0 || notificationTitle.equals("")) {
                notificationTitle = notif_name;
            }
            mRemoteView.setTextViewText(R.id.title,notificationTitle);
            notificationBuilder.a(notificationTitle);
            mRemoteView.setTextViewText(R.id.content_text_0, text);
            mRemoteView.setViewVisibility(R.id.content_text_0, View.VISIBLE);
            showChatMessageIcon(mRemoteView, message_type, R.id.content_icon_0);

            // In groups, only latestText gets the "sender: " prefix. The RemoteViews still show
            // the bare text.
            if (group_id != null && group_id.startsWith("g_")) {
                notificationText = notif_name + ": " + text;
            }
            latestText = notificationText;
            mClosedRemoteView.setTextViewText(R.id.title, notificationTitle);
            mClosedRemoteView.setTextViewText(R.id.summary_text, text);
            mClosedRemoteView.setViewVisibility(R.id.summary_text, View.VISIBLE);
            showChatMessageIcon(mClosedRemoteView, message_type, R.id.msg_content_icon);

            Logger2.logNotice(" showSmsReceivedNotification ---- 444");
        } else {

            String summaryText = null;
            // With one sender, the title is still the chat name, and the summary counts pageSize
            // messages. With several senders, the title becomes the app name, and the summary is
            // formatted with pageSize first and pageIndex second.
            if (unreadMsgInfo.pageIndex == 1) {
                String notificationTitle = notif_group_name == null ? "" : notif_group_name;
                if (notificationTitle == null || notificationTitle.length() <= 0 || notificationTitle.equals("")) {
                    notificationTitle = notif_name;
                }
                Logger2.logNotice(" showSmsReceivedNotification ---- 5555");
                notificationBuilder.a(notificationTitle);
                mRemoteView.setTextViewText(R.id.title, notificationTitle);
                summaryText = String.format(baseContext.getResources().getString(R.string.chat_unread_from_single_person), unreadMsgInfo.pageSize);

                mClosedRemoteView.setTextViewText(R.id.title, notificationTitle);
                mClosedRemoteView.setTextViewText(R.id.summary_text, summaryText);
                mClosedRemoteView.setViewVisibility(R.id.summary_text, View.VISIBLE);
                mClosedRemoteView.setViewVisibility(R.id.msg_content_icon, View.GONE);
            } else {
                Logger2.logNotice(" showSmsReceivedNotification ---- 6666");
                notificationBuilder.a(baseContext.getResources().getString(R.string.app_name));
                mRemoteView.setTextViewText(R.id.title, baseContext.getResources().getString(R.string.app_name));
                summaryText = String.format(baseContext.getResources().getString(R.string.chat_unread_from_multiple_persons), unreadMsgInfo.pageSize, unreadMsgInfo.pageIndex);

                mClosedRemoteView.setTextViewText(R.id.title, baseContext.getResources().getString(R.string.app_name));
                mClosedRemoteView.setTextViewText(R.id.summary_text, summaryText);
                mClosedRemoteView.setViewVisibility(R.id.summary_text, View.VISIBLE);
                mClosedRemoteView.setViewVisibility(R.id.msg_content_icon, View.GONE);
            }


            int startIndex = 0;
            // Only the newest 7 items get rows, matching the 7 row slots _0 to _6 in the layout.
            // For example, 10 items give startIndex 3, so items 3 to 9 fill slots 0 to 6.
            if (unreadMsgInfo.items.size() > 7) {
                Logger2.logNotice(" showSmsReceivedNotification ---- 7777");
                startIndex = unreadMsgInfo.items.size() - 7;
            }
            // k is the layout slot and startIndex is the item position. The loop ends on
            // startIndex, so k never passes 6.
            for (int k = 0; startIndex < unreadMsgInfo.items.size(); k++) {
                if (unreadMsgInfo.pageIndex == 1) {

                    Logger2.logNotice(" showSmsReceivedNotification ---- 8888 text = " + unreadMsgInfo.items.get(startIndex).text);
                    if (k == 0) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 0");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_0,R.id.content_text_0,R.id.content_icon_0,R.id.sender_colon_0);
                    }
                    if (k == 1) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 1");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_1,R.id.content_text_1,R.id.content_icon_1,R.id.sender_colon_1);
                    }
                    if (k == 2) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 2");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_2,R.id.content_text_2,R.id.content_icon_2,R.id.sender_colon_2);
                    }
                    if (k == 3) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 3");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_3,R.id.content_text_3,R.id.content_icon_3,R.id.sender_colon_3);
                    }
                    if (k == 4) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 4");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_4,R.id.content_text_4,R.id.content_icon_4,R.id.sender_colon_4);
                    }
                    if (k == 5) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 5");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_5,R.id.content_text_5,R.id.content_icon_5,R.id.sender_colon_5);
                    }
                    if (k == 6) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 6");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_6,R.id.content_text_6,R.id.content_icon_6,R.id.sender_colon_6);
                    }
                } else {

                    Logger2.logNotice(" showSmsReceivedNotification ---- 9999 text = " + unreadMsgInfo.items.get(startIndex).text);

                    if (k == 0) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 0");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_0,R.id.content_text_0,R.id.content_icon_0,R.id.sender_colon_0, true);
                    }
                    if (k == 1) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 1");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_1,R.id.content_text_1,R.id.content_icon_1,R.id.sender_colon_1, true);
                    }
                    if (k == 2) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 2");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_2,R.id.content_text_2,R.id.content_icon_2,R.id.sender_colon_2, true);
                    }
                    if (k == 3) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 3");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_3,R.id.content_text_3,R.id.content_icon_3,R.id.sender_colon_3, true);
                    }
                    if (k == 4) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 4");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_4,R.id.content_text_4,R.id.content_icon_4,R.id.sender_colon_4, true);
                    }
                    if (k == 5) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 5");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_5,R.id.content_text_5,R.id.content_icon_5,R.id.sender_colon_5, true);
                    }
                    if (k == 6) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 6");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_6,R.id.content_text_6,R.id.content_icon_6,R.id.sender_colon_6, true);
                    }
                }


                // The summary strip is shown once, after the row for the last item is filled.
                if (startIndex == unreadMsgInfo.items.size() - 1) {
                    Logger2.logNotice("showSmsReceivedNotification summary text =  " + summaryText);
                    mRemoteView.setTextViewText(R.id.msg_summary, summaryText);
                    mRemoteView.setViewVisibility(R.id.summary_strip, View.VISIBLE);
                    mRemoteView.setViewVisibility(R.id.msg_summary, View.VISIBLE);

                }

                startIndex++;
            }
        }

        String timeFormat = "hh:mm a";
        int timeMode = 0;
        // If TIME_12_24 is unset, getInt throws, timeMode stays 0, and the 12-hour format is kept.
        try {
            timeMode = Settings.System.getInt(baseContext.getContentResolver(), Settings.System.TIME_12_24);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Logger2.logNotice("TIMEFORMAT --- time_format = " + timeMode);


        // Only an explicit 24 selects the 24-hour clock. A value of 12, 0 or anything else gives
        // "hh:mm a", for example "03:07 PM".
        if (timeMode == 24)
        {
            timeFormat = "HH:mm";
        }

        SimpleDateFormat df = new SimpleDateFormat(timeFormat);
        // The time is taken when the notification is posted, not when the message was sent.
        String time = df.format(new Date());

        mRemoteView.setTextViewText(R.id.noti_time, time);

        mRemoteView.setImageViewBitmap(R.id.large_icon, largeIcon);
        mRemoteView.setImageViewResource(R.id.small_icon, R.drawable.message_received_small_icon);

        notificationBuilder.a(mRemoteView);



        mClosedRemoteView.setTextViewText(R.id.time_closed, time);

        mClosedRemoteView.setImageViewBitmap(R.id.large_icon_closed, largeIcon);
        mClosedRemoteView.setImageViewResource(R.id.small_icon_closed, R.drawable.message_received_small_icon);

        notificationBuilder.b(latestText);

        Notification notification = notificationBuilder.c();
        // Opaque blue LED, on for 1 s and off for 4 s. The LED only takes effect because
        // FLAG_SHOW_LIGHTS is set below.
        notification.ledARGB = 0xff008df9;
        // This assignment replaces any flags the builder set. FLAG_AUTO_CANCEL dismisses the
        // notification when it is tapped.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 4000;

        // A fixed id makes each new chat notification replace the previous one rather than stack.
        // showSmsReceivedNotification posts under the same id, so the two methods replace each
        // other.
        notificationManager.notify(R.string.notification_chat_received, notification);
        Logger2.logNotice("MSGRCVD --- show Noti");
    }

    /*
     * Show a rich notification when the user has received a chat message
     */

    public void showSmsReceivedNotification(String console, String host, String text, int message_type) {

        String notif_name = null;
        String notif_pic_path = null;
        String notif_code = "N";

        NotificationManager notificationManager = (NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);

        ContactKey cid = new ContactKey(console, host);
        Listing c = friendsDataBase.getContactById(cid);

        if (c == null) {
            notif_name = DevUtil.formatPhoneNumber(cid.id);
        }else {
            notif_name = c.getCoverUrl();
        }

        if (c != null) {
            notif_pic_path = c.getQuality();
        } else {
            notif_pic_path = "";
        }

        if (c != null){
            notif_code = c.getStatusCode();
        }else{
            notif_code = "";
        }

        ItemPage unreadMsgInfo = friendsDataBase.statusTable.getUnreadMessageInfo();

        Bitmap largeIcon = null;
        PendingIntent contentIntent = null;
        int icon = R.drawable.message_received_small_icon;

        Logger2.logNotice("showSmsReceivedNotification ---- 111");
        largeIcon = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.ic_launcher);
        // Only the single-sender intent carries the contact's extras, including the photo path.
        if (unreadMsgInfo.pageIndex == 1) {
            Logger2.logNotice("showSmsReceivedNotification ---- 222");
            Intent chatIntent = new Intent(baseContext,InitateChatReceiver.class);
            chatIntent.putExtra("method-contact-selected", false);
            chatIntent.putExtra("profileContactId", console);
            chatIntent.putExtra("profileContactHost", host);
            chatIntent.putExtra("profileContactNickName", notif_name);
            chatIntent.putExtra("profileContactGroupId", notif_code);
            chatIntent.putExtra("profileContactPhotoPath",notif_pic_path);
            // Shares request code 0 and FLAG_UPDATE_CURRENT with the custom variant, so whichever
            // method posts last decides what a tap opens.
            contentIntent = PendingIntent.getBroadcast(baseContext,0,chatIntent,PendingIntent.FLAG_UPDATE_CURRENT);

            // The contact's picture replaces the launcher icon only for a path longer than 5
            // characters that is not "N/A".
            if (c != null && c.getQuality()!= null && c.getQuality().length() > 5 && !c.getQuality().equals("N/A")) {
                largeIcon = DevUtil.loadListProfilePicture(baseContext, c.getQuality());
            }
        } else {
            Logger2.logNotice(" showSmsReceivedNotification ---- 333");
            Intent chatIntent = new Intent(baseContext,InitateChatReceiver.class);
            chatIntent.putExtra("method-contact-selected", false);
            contentIntent = PendingIntent.getBroadcast(baseContext,0,chatIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri notificationString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(baseContext);
        notificationBuilder.mLargeIcon = largeIcon;
        notificationBuilder = notificationBuilder
                .a(icon)
                .a(contentIntent)
                .a()
                .setSound(notificationString);

        if (message_type == 1){
            text = friendsDataBase.statusTable.formatLocationMessage(text);
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String latestText = null;
        // One message from one sender shows the sender name and the message text. latestText is
        // the bare text here, even for group traffic.
        if (unreadMsgInfo == null || (unreadMsgInfo.pageIndex == 1 && unreadMsgInfo.pageSize == 1)) {
            notificationBuilder.a(notif_name);
            inboxStyle.a(notif_name);
            inboxStyle.b(text);
            latestText = text;
            notificationBuilder.b(text);
            notificationBuilder.setStyle(inboxStyle);
        } else {

            String summaryText = null;
            if (unreadMsgInfo.pageIndex == 1) {
                inboxStyle.a(notif_name);
                notificationBuilder.a(notif_name);
                summaryText = String.format(baseContext.getResources().getString(R.string.chat_unread_from_single_person),unreadMsgInfo.pageSize);
            }else{
                inboxStyle.a(baseContext.getResources().getString(R.string.app_name));
                notificationBuilder.a(baseContext.getResources().getString(R.string.app_name));
                summaryText = String.format(baseContext.getResources().getString(R.string.chat_unread_from_multiple_persons),unreadMsgInfo.pageSize,unreadMsgInfo.pageIndex);
            }

            inboxStyle.b(summaryText);

            int startIndex = 0;
            // As in the custom variant, only the newest 7 items become inbox lines. For example,
            // 12 items give lines for items 5 to 11.
            if (unreadMsgInfo.items.size() > 7) {
                startIndex = unreadMsgInfo.items.size() - 7;
            }
            for (; startIndex < unreadMsgInfo.items.size(); startIndex++) {
                if (unreadMsgInfo.pageIndex == 1) {
                    inboxStyle.c(unreadMsgInfo.items.get(startIndex).text);
                } else {
                    inboxStyle.c(String.valueOf(unreadMsgInfo.items.get(startIndex)) + ": " + String.valueOf(unreadMsgInfo.items.get(startIndex)));
                }
            }
            // With several unread messages, the summary line, not the latest message, becomes the
            // builder text.
            latestText = summaryText;
            notificationBuilder.b(summaryText);
            notificationBuilder.setStyle(inboxStyle);
        }

        Notification notification = notificationBuilder.c();
        notification.ledARGB = 0xff008df9;
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 4000;

        notificationManager.notify(R.string.notification_chat_received, notification);
        Logger2.logNotice("MSGRCVD --- show Noti");
    }

    /**
     * Posts a notification saying a contact has newly joined. Tapping it opens that contact's
     * profile.
     */
    public void showJoinedCliypFriendNotification(ContactKey cid) {
        Intent intent = new Intent(baseContext, ProfileViewActivity.class);
        NotificationManager notificationManager = (NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra("profileContactId", cid.id);
        intent.putExtra("profileContactHost", cid.host);
        intent.putExtra("profileContactGroupId", cid.groupId);
        intent.putExtra("showCallHistorySkip", true);
        // CLEAR_TOP with SINGLE_TOP reuses an existing ProfileViewActivity instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(baseContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String notificationTitle = baseContext.getString(R.string.str_newly_joined);


        Logger2.logInfo("XMPPClient postNotification enter showJoinedCliypFriendNotification " + cid.id);
        int icon = R.drawable.ic_launcher;


        Uri notificationString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(baseContext)
                .a(icon)
                .a(contentIntent)
                .a()
                .setSound(notificationString);


        // An unknown contact is titled by its raw id, without the phone-number formatting the chat
        // notifications apply.
        Listing c = friendsDataBase.getContactById(cid);
        if (c != null) {

            notificationBuilder.a(c.getCoverUrl());

            if (c.getQuality() != null && c.getQuality().length() > 5 && !c.getQuality().equals("N/A")) {
                notificationBuilder.mLargeIcon = DevUtil.loadListProfilePicture(baseContext, c.getQuality());
                intent.putExtra("profileContactPhotoPath", c.getQuality());
            }
            Logger2.logInfo("XMPPClient postNotification name = " + c.getCoverUrl());

        } else {

            notificationBuilder.a(cid.id);

        }
        String notificationText = notificationTitle;
        notificationBuilder.b(notificationText);

        Notification notification = notificationBuilder.c();
        notification.ledARGB = 0xff008df9;
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 4000;
        // A different id from the chat notifications, so a join notice and a chat notice can be
        // shown together. A later join notice replaces the previous one.
        notificationManager.notify(R.string.notification_new_join_number, notification);
    }
}
