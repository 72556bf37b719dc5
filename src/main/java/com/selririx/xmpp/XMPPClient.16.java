package com.selririx.xmpp;
import android.accounts.OnAccountsUpdateListener;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import com.selririx.android.util.DevUtil;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.Contact;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Playlist;
import com.selririx.android.cliyp.AnnouncementActivity;
import com.selririx.android.cliyp.ChatHistoryActivity;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.cliyp.StartCallDueToNotificationActivity;
import com.selririx.android.cliyp.ThemeColors;
import com.selririx.android.cliyp.WalletHistoryActivity;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.ParseHandler;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.DownloadListener;
import com.sliq.android.sliq.R;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This thread posts the app's system notifications: group changes, CPU use, newly joined friends,
 * announcements, wallet top-ups and missed calls. Each one uses a fixed resource id, so posting
 * again replaces the earlier notice of that kind.
 */
public class XMPPClient extends Thread implements OnAccountsUpdateListener, LocationListener,
        Handler.Callback,

        ProfileDownloadCallback, ProfileUploadListener, ZipDownloadListener,
        ServerTimeListener, CountryParamsListener,
        PhoneModelsAspectRatioListener, ContentChangeListener, AuthCodeListener, ContactIdListener,
        DownloadListener, com.selririx.transfer.UploadListener,
        ParseHandler {

    public ContactsDatabaseHelper friendsDataBase = null;
    private Context baseContext;

    final class ContactItem {
        public Contact contact;
        public int value;
        public boolean flag;

        public ContactItem(Contact contact, int value, boolean flag) {
            this.contact = contact;
            this.value = value;
            this.flag = flag;
        }
    }

    final class FlaggedText {
        public String text = "";
        public boolean flag = false;

        public FlaggedText(String text, boolean flag) {
            this.text = text;
            this.flag = flag;
        }
    }

    final class ContactTextItem {
        public Contact contact;
        public String text;
        public String extra;
        boolean flag;

        public ContactTextItem(Contact contact, String text, String extra, boolean flag) {
            this.contact = contact;
            this.text = text;
            this.extra = extra;
            this.flag = flag;
        }
    }

    // Plain holder, filled field by field by its users
    final class DataRecord {
        public String text;
        public String[] firstArray;
        public String[] secondArray;
        public String[] thirdArray;
        public String[] fourthArray;
        public String[] fifthArray;
        public String[] sixthArray;
        public String firstValue;
        public String secondValue;
        public String thirdValue;
        public boolean firstFlag;
        public boolean secondFlag;
        public boolean thirdFlag;
        public boolean fourthFlag;
        public boolean fifthFlag;
        public boolean sixthFlag;
        public boolean seventhFlag;
        public boolean eighthFlag;
        public String fourthValue;
        public String fifthValue;
    }

    final class TextTriple {
        public String first;
        public String second;
        public String third;

        public TextTriple(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    final class TextRecord {
        public String first;
        public String second;
        public String third;
    }

    final class TextPair {
        public String first;
        public String second;

        public TextPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }


    /**
     * This posts a notice that the sender added the user to the group. It opens that group's chat
     * history, and its large icon is the group picture or the default group image.
     */
    public void showAddedInGroupNotification(ContactKey sender, Playlist group) {
        Intent intent = new Intent(this.baseContext,
                ChatHistoryActivity.class);

        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        intent.putExtra(
                "method-contact-selected",
                false);
        intent.putExtra(
                "profileContactId",
                sender.id);
        intent.putExtra(
                "profileContactHost",
                sender.host);
        intent.putExtra(
                "profileContactNickName", "");
        intent.putExtra(
                "profileContactGroupId", "");
        intent.putExtra(
                "profileGroupId",
                group.getName());
        intent.putExtra(
                "profileGroupName",
                group.getDescription());
        // If ChatHistoryActivity is already on top, it is reused and receives this intent as a new
        // intent rather than being started again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0, the same target class and no action make this the same PendingIntent for
        // every notification built here for ChatHistoryActivity. FLAG_UPDATE_CURRENT replaces its
        // extras, so an older notice still on screen opens with the newest sender and group.
        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient postNotification enter " +
                "showAddedInGroupNotification" +
                " name = " + group.getDescription());

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)
                .a(R.drawable.ic_launcher)
                .a(pIntent).a()

                .setSound(ringSoundUri);

        mBuilder.a(group.getDescription());

        Contact contact = this.getInstanse()
                .friendsDataBase
                .getContactById(new ContactKey(sender.id, sender.host));
        // The contact's getCoverUrl() value is shown as the sender's name. A sender not in the
        // database falls back to their formatted id.
        String contactName;
        if (contact != null)
            contactName = contact.getCoverUrl();
        else
            contactName = DevUtil.formatPhoneNumber(sender.id);

        Bitmap bitmap = null;
        if (group != null) {
            // Data of 5 bytes or fewer is treated as no picture. That case, and data that fails to
            // decode, both fall back to the default group drawable.
            if (group.getData().length > 5) {
                bitmap = DevUtil.decodeBitmap(group.getData());
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(
                            this.baseContext.getResources(),
                            R.drawable.default_group_main);
            } else
                bitmap = BitmapFactory.decodeResource(this.baseContext.getResources(),
                        R.drawable.default_group_main);

            if (bitmap != null) {
                // The image is scaled to a square using the list picture width for both sides,
                // then rounded. getDimension returns a float that the cast truncates, so 48.75 px
                // becomes 48.
                bitmap = Bitmap
                        .createScaledBitmap(
                                bitmap,
                                (int) this.baseContext.getResources().getDimension(
                                        R.dimen.list_profile_pic_width),
                                (int) this.baseContext.getResources().getDimension(
                                        R.dimen.list_profile_pic_width), false);
                bitmap = DevUtil.toRoundedBitmap(bitmap,
                        (int) this.baseContext.getResources().getDimension(
                                R.dimen.list_profile_pic_width));
            }
        }

        if (bitmap != null)
            mBuilder.mLargeIcon = bitmap;
        mBuilder.b(String.format(
                this.baseContext.getString(R.string.str_added_you), contactName));

        Notification noti = mBuilder.c();
        // Assigning flags overwrites any flags the builder set, so only the ones listed here
        // remain. The LED is on for 1000 ms and off for 4000 ms, a 5 s cycle.
        noti.ledARGB = 0xFF008DF9;
        noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        noti.ledOnMS = 1000;
        noti.ledOffMS = 4000;

        // The tag is the group name and the id is shared with the removal notice, so each group
        // keeps at most one of these. A later add or remove for the same group replaces it.
        notificationManager.notify(
                group.getName(),
                R.string.notification_joined_in_group,
                noti);
    }

    /**
     * This posts a notice that the sender removed the user from the group. It opens the same chat
     * history screen as the "added" notice.
     */
    public void showRemoveFromGroupNotification(ContactKey sender, Playlist group) {
        Intent intent = new Intent(this.baseContext,
                ChatHistoryActivity.class);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        intent.putExtra(
                "method-contact-selected",
                false);
        intent.putExtra(
                "profileContactId",
                sender.id);
        intent.putExtra(
                "profileContactHost",
                sender.host);
        intent.putExtra(
                "profileContactNickName", "");
        intent.putExtra(
                "profileContactGroupId", "");
        intent.putExtra(
                "profileGroupId",
                group.getName());
        intent.putExtra(
                "profileGroupName",
                group.getDescription());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient postNotification enter " +
                "showAddedInGroupNotification" +
                " name = " + group.getDescription());

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)
                .a(R.drawable.ic_launcher)
                .a(pIntent).a()

                .setSound(ringSoundUri);

        mBuilder.a(group.getDescription());

        Contact contact = this.getInstanse()
                .friendsDataBase
                .getContactById(new ContactKey(sender.id, sender.host));
        String contactName;
        if (contact != null)
            contactName = contact.getCoverUrl();
        else
            contactName = DevUtil.formatPhoneNumber(sender.id);

        Bitmap bitmap = null;
        if (group != null) {
            if (group.getData().length > 5) {
                bitmap = DevUtil.decodeBitmap(group.getData());
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(
                            this.baseContext.getResources(),
                            R.drawable.default_group_main);
            } else
                bitmap = BitmapFactory.decodeResource(this.baseContext.getResources(),
                        R.drawable.default_group_main);

            if (bitmap != null) {
                bitmap = Bitmap
                        .createScaledBitmap(
                                bitmap,
                                (int) this.baseContext.getResources().getDimension(
                                        R.dimen.list_profile_pic_width),
                                (int) this.baseContext.getResources().getDimension(
                                        R.dimen.list_profile_pic_width), false);
                bitmap = DevUtil.toRoundedBitmap(bitmap,
                        (int) this.baseContext.getResources().getDimension(
                                R.dimen.list_profile_pic_width));
            }
        }

        if (bitmap != null)
            mBuilder.mLargeIcon = bitmap;
        // The formatted removal text always has " you" appended after it.
        mBuilder.b(String.format(
                this.baseContext.getString(R.string.str_remove_group), contactName) +
                " you");
        Notification noti = mBuilder.c();
        noti.ledARGB = 0xFF008DF9;
        noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        noti.ledOnMS = 1000;
        noti.ledOffMS = 4000;

        // This uses the same tag and id as the "added" notice, so a removal replaces a pending
        // "added" entry for the same group.
        notificationManager.notify(
                group.getName(),
                R.string.notification_joined_in_group,
                noti);
    }

    public void showCpuMoreUsageNotification() {
        Intent intent = new Intent(this.baseContext,
                MainFragmentActivity.class);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra(ThemeColors.launchActivityKey, 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient postNotification enter " +
                "showCpuMoreUsageNotification ");

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)
                .a(R.drawable.ic_launcher).a(pIntent).a()
                .setSound(ringSoundUri);

        mBuilder.a("Observed using more CPU");
        mBuilder.b("Cpu usage more");
        Notification noti = mBuilder.c();
        noti.ledARGB = 0xFF008DF9;
        // FLAG_ONLY_ALERT_ONCE lets a repeat post under this id update the notice without alerting
        // again.
        noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE
                | Notification.FLAG_AUTO_CANCEL;
        noti.ledOnMS = 1000;
        noti.ledOffMS = 4000;

        notificationManager.notify(R.string.notification_cpu_usage, noti);
    }

    /**
     * Only keys found in friendsDataBase are named. Unknown keys are skipped silently, and if none
     * match, nothing is posted. For example, keys [A, B, C] with only A="Ann" and C="Cy" found
     * give "Ann, Cy".
     */
    private void showJoinedCliypFriendListNotification(
            ArrayList<ContactKey> newFriendListBeforeInit) {
        Intent intent = new Intent(this.baseContext,
                MainFragmentActivity.class);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra(ThemeColors.launchActivityKey, 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient showJoinedCliypFriendListNotification enter " +
                newFriendListBeforeInit.size());

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)
                .a(R.drawable.ic_launcher).a(pIntent).a()
                .setSound(ringSoundUri);

        if (newFriendListBeforeInit.size() > 0) {

            String contactList = "";
            boolean contactFound = false;
            Contact firstContact = null;
            for (int i = 0; i < newFriendListBeforeInit.size(); i++) {
                ContactKey key = newFriendListBeforeInit.get(i);
                Contact c = this.friendsDataBase
                        .getContactById(key);

                if (c != null) {

                    // This avoids a leading separator: the first name is taken as is and later
                    // ones are prefixed with ", ".
                    if (contactList.length() > 0)
                        contactList += ", " + c.getCoverUrl();
                    else
                        contactList = c.getCoverUrl();
                    contactFound = true;
                }
            }

            // A large icon is used only for a single key whose contact exists and whose
            // getQuality() value is longer than 5 characters.
            if (newFriendListBeforeInit.size() == 1) {
                firstContact = this.friendsDataBase
                        .getContactById(
                                newFriendListBeforeInit
                                        .get(0));

                if (firstContact != null && firstContact.getQuality() != null &&
                        firstContact.getQuality().length() > 5 &&
                        firstContact.getQuality().equals("N/A") == false)
                    mBuilder.mLargeIcon = DevUtil.loadListProfilePicture(this.baseContext,
                            firstContact.getQuality());

            }

            if (contactFound == true) {
                Logger2.logInfo("XMPPClient place a noti for showJoinedCliypFriendListNotification");
                mBuilder.b(contactList);
                mBuilder.a(
                        this.baseContext.getString(R.string.str_newly_joined));

                Notification noti = mBuilder.c();
                noti.ledARGB = 0xFF008DF9;
                noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.DEFAULT_SOUND
                        | Notification.FLAG_AUTO_CANCEL;
                noti.ledOnMS = 1000;
                noti.ledOffMS = 4000;

                notificationManager.notify(R.string.notification_new_join_number,
                        noti);
            }
        }

    }

    /**
     * Tapping opens AnnouncementActivity with the launch URL as an extra.
     */
    public void showAnnouncementNotification(String subject,
                                              String launchUrl, String title, String body) {
        Intent intent = new Intent(this.baseContext,
                AnnouncementActivity.class);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra(ThemeColors.launchActivityKey, 1);
        intent.putExtra("launch_url", launchUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient postNotification enter");

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)
                .a(R.drawable.ic_launcher).a(pIntent).a()
                .setSound(ringSoundUri);

        // A null body leaves the text unset. A null title falls back to the subject, which may
        // itself be null.
        if (body != null)
            mBuilder.b(body);
        if (title != null)
            mBuilder.a(title);
        else
            mBuilder.a(subject);
        Notification noti = mBuilder.c();
        noti.ledARGB = 0xFF008DF9;
        noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        noti.ledOnMS = 1000;
        noti.ledOffMS = 4000;

        notificationManager.notify(R.string.notification_announcement, noti);
    }

    /**
     * Tapping opens the wallet history with the recharge view shown and the amount passed along.
     */
    public void showWalletRechargedNotification(float amount) {
        Intent intent = new Intent(this.baseContext,
                WalletHistoryActivity.class);
        intent.putExtra("show_recharge_view", true);
        intent.putExtra("recharged_amount", amount);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra(ThemeColors.launchActivityKey, 1);
        // setFlags replaces any earlier flags rather than adding to them. NEW_TASK starts a fresh
        // task, and the activity is kept out of recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient postNotification enter");

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext).a(R.drawable.ic_launcher).a(pIntent).a()
                .setSound(ringSoundUri);

        mBuilder.a(this.baseContext.getResources().getString(R.string.str_wallet_congratulations));
        mBuilder.b(this.baseContext.getResources().getString(R.string.str_wallet_recharged1));
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        // The amount is passed to the formatted string as a float, so the resource's format must
        // accept a floating-point argument.
        bigStyle.a(String.format(this.baseContext.getResources().getString(R.string.str_wallet_recharged), amount));
        mBuilder.setStyle(bigStyle);

        Notification noti = mBuilder.c();
        noti.ledARGB = 0xFF008DF9;
        noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        noti.ledOnMS = 1000;
        noti.ledOffMS = 4000;

        notificationManager.notify(R.string.notification_number_recharge, noti);
    }

    /**
     * This rebuilds one missed-call notice from calls logged since the stored time. There is one
     * inbox line per call type per caller, and the title gives the total count.
     */
    public void showMissedCallNotification() {
        long KEY_MISSED_CALL_TIME;
        Intent intent = new Intent(this.baseContext,
                MainFragmentActivity.class);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra(ThemeColors.launchActivityKey, 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String message = this.baseContext.getResources().getString(R.string.app_name);

        Logger2.logInfo("XMPPClient showMissedCallNotification " +
                "postNotification enter");

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)

                .a(R.drawable.ic_launcher)
                .a(pIntent).a()

                .setSound(ringSoundUri).a(message);

        SharedPreferences credentials = this.baseContext.getSharedPreferences(
                "Cliyp", Context.MODE_PRIVATE);

        // This is the stored start time for counting missed calls. When the key is absent, the
        // fixed default is used instead.
        KEY_MISSED_CALL_TIME = credentials.getLong("missedCallFrom", 12345l);

        Logger2.logInfo("XMPPClient showMissedCallNotification " +
                "KEY_MISSED_CALL_TIME = " + KEY_MISSED_CALL_TIME);

        HashMap<String, CallInfo> missedCallUserIdMap = friendsDataBase.accountTable
                .getSelriRixNoOfMissedCallsSinceTime(KEY_MISSED_CALL_TIME);

        // The previous missed-call notice is always cleared first. When the query returns no
        // callers, nothing is posted again and the notice stays gone.
        notificationManager.cancel(R.string.notification_number);

        if (missedCallUserIdMap.size() > 0) {

            // HashMap key order is unspecified, so the inbox lines are not in call-time order and
            // can change between posts.
            Object[] idList = missedCallUserIdMap.keySet().toArray();

            Logger2.logInfo("XMPPClient showMissedCallNotification " +
                    "No of ids for missed call  users = " + idList.length);

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.a(this.baseContext.getResources().getString(R.string.app_name));

            int newMissedCallCount = 0;
            for (int i = 0; i < idList.length; i++) {
                CallInfo callInfo = missedCallUserIdMap.get(idList[i]);
                Logger2.logInfo("XMPPClient showMissedCallNotification " +
                        idList[i] + " unread message count is " + missedCallUserIdMap.get(idList[i]));
                String friendToken = "";
                // A caller with no token is shown by their formatted key instead.
                if (callInfo.getToken() == null) {
                    friendToken = DevUtil.formatPhoneNumber(callInfo.getKey());
                } else {
                    friendToken = callInfo.getToken();
                }
                // A retry count of 1 gives one video line. A count above 1 gives a counted video
                // line, and 0 adds no line. The error code follows the same rule for audio, so a
                // caller can add up to two lines.
                if (callInfo.getRetryCount() == 1)
                    style.c(this.baseContext.getResources().getString(
                            R.string.str_single_video_missed_call) + " " +
                            friendToken);
                else if (callInfo.getRetryCount() > 1)
                    style.c(callInfo.getRetryCount() + " " +
                            this.baseContext.getResources().getString(
                                    R.string.str_multiable_video_missed_call) + " " +
                            friendToken);

                if (callInfo.getErrorCode() == 1)
                    style.c(this.baseContext.getResources().getString(
                            R.string.str_single_audio_missed_call) + " " +
                            friendToken);
                else if (callInfo.getErrorCode() > 1)
                    style.c(callInfo.getErrorCode() + " " +
                            this.baseContext.getResources().getString(
                                    R.string.str_multiable_audio_missed_call) + " " +
                            friendToken);

                // The total is retry count plus error code over all callers. For example, callers
                // with (2, 1) and (0, 1) give 2 + 1 + 0 + 1 = 4.
                newMissedCallCount = callInfo.getRetryCount() + newMissedCallCount
                        + callInfo.getErrorCode();
            }

            String title = "";
            // Only a total of exactly 1 uses the singular string. Any other total, including 0,
            // uses the plural string.
            if (newMissedCallCount == 1)
                title = (newMissedCallCount + " "
                        + this.baseContext.getResources().getString(R.string.str_missed_call));
            else
                title = (newMissedCallCount + " "
                        + this.baseContext.getResources().getString(R.string.str_missed_calls));

            // With one caller the notice shows that caller's name and callback buttons. With
            // several, it shows only the summary title.
            if (idList.length == 1) {
                mBuilder.mLargeIcon =
                        BitmapFactory.decodeResource(this.baseContext.getResources(),
                                R.drawable.default_profile_withbase_n);

                CallInfo callInfo = missedCallUserIdMap.get(idList[0]);
                String contactName = "";
                if (callInfo.getToken() == null) {
                    contactName = DevUtil.formatPhoneNumber(callInfo.getKey());
                } else {
                    contactName = callInfo.getToken();
                }

                Intent intentAudio = new Intent(this.baseContext,
                        StartCallDueToNotificationActivity.class);
                Intent intentVideo = new Intent(this.baseContext,
                        StartCallDueToNotificationActivity.class);
                intentAudio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentVideo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // An audio callback button is added only when this caller has a nonzero error
                // code. The video button below likewise needs a nonzero retry count, so there may
                // be zero, one or two buttons.
                if (callInfo.getErrorCode() != 0) {
                    intentAudio.putExtra(
                            "needCallbackToContactId",
                            callInfo.getKey());
                    intentAudio.putExtra(
                            "needCallbackToContactHost",
                            callInfo.getHost());
                    intentAudio.putExtra(
                            "needCallbackToContactName",
                            contactName);
                    // The two callback intents differ only in action and extras. With the shared
                    // request code 0 and FLAG_UPDATE_CURRENT, intents with the same action and
                    // target would resolve to one PendingIntent, and the later button's extras
                    // would overwrite the earlier one's. The second setAction replaces the first,
                    // so the audio intent carries ACTION_MAIN with the launcher category.
                    intentAudio.setAction("com.selririx.start.audiocall");
                    intentAudio.setAction(Intent.ACTION_MAIN);
                    intentAudio.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentAudio.putExtra("needStartAudioCall", true);
                    PendingIntent pendingIntentStartAudioCall = PendingIntent.getActivity(this.baseContext, 0,
                            intentAudio, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.addAction(R.drawable.audio_call_small_n,
                            this.baseContext.getResources().getString(R.string.str_call_back),
                            pendingIntentStartAudioCall);

                }
                if (callInfo.getRetryCount() != 0) {
                    intentVideo.putExtra(
                            "needCallbackToContactId",
                            callInfo.getKey());
                    intentVideo.putExtra(
                            "needCallbackToContactHost",
                            callInfo.getHost());
                    intentVideo.putExtra(
                            "needCallbackToContactName",
                            contactName);
                    intentVideo.setAction("com.selririx.start.videocall");
                    intentVideo.putExtra("needStartAudioCall", false);
                    PendingIntent pendingIntentStartVideoCall = PendingIntent.getActivity(this.baseContext, 0,
                            intentVideo, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.addAction(
                            R.drawable.video_call_small_n,
                            this.baseContext.getResources().getString(R.string.str_call_back),
                            pendingIntentStartVideoCall);
                }

                mBuilder.b(title + " "
                        + this.baseContext.getResources().getString(R.string.str_from) + " " +
                        contactName);
            } else {

                style.b(title);
                mBuilder.b(title);
            }
            // The inbox lines are attached in both branches and show when the notice is expanded.
            // The plain text line is what shows collapsed.
            mBuilder.setStyle(style);
            Logger2.logInfo("XMPPClient showMissedCallNotification using inbox style");
            Notification noti = mBuilder.c();
            noti.ledARGB = 0xFF008DF9;
            noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.DEFAULT_SOUND
                    | Notification.FLAG_AUTO_CANCEL;
            noti.ledOnMS = 1000;
            noti.ledOffMS = 4000;

            // This is the same id cancelled above, so the notice reflects only the latest query.
            notificationManager.notify(R.string.notification_number, noti);
        }
    }
}
