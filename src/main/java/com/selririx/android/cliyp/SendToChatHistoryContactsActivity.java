/*
 * Lets the user pick chat targets, meaning chat-history tickets or groups and contacts shown by a
 * ChatHistoryListAdapter, and sends them either content shared in from another app through
 * ACTION_SEND or ACTION_SEND_MULTIPLE, or the chat messages selected in ChatAdapter when the
 * launch intent carries "launchedDueToChatFwd". onCreate builds the list and starts
 * ValidateSharingTask, which parses the launch intent off the UI thread into sharedText or
 * sharedFiles. Its onPostExecute sets validationDone and hands the files to
 * FileShareHelper.sendToContacts. The send button forwards chats, shows a wait dialog while
 * parsing is still running, or sends at once, and buildForwardIntent then picks the next screen
 * from the selection count. XMPP callbacks refresh the list and report call failures, and list
 * items can replay, download or re-upload media messages.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.model.Ticket;
import com.selririx.android.phone.contacts.ChatAdapter;
import com.selririx.android.phone.contacts.ChatHistoryListAdapter;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.phone.contacts.GroupSelectionListener;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FileShareHelper;
import com.selririx.android.util.FontHelper;
import com.selririx.android.util.MediaStorage;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.HttpDownloader;
import com.selririx.transfer.HttpDownloader.DownloadListener;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.PendingMessage;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.StanzaFilter;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class SendToChatHistoryContactsActivity extends BaseActivity implements View.OnClickListener,
        SearchView.OnCloseListener, SearchView.OnQueryTextListener, SelectionListener, TextListener,
        ContactListListener,
        GroupSelectionListener, DownloadListener, SessionListener, StanzaFilter, ServiceCallbacks {
    /**
     * Taken from the shared XMPPClient instance in onCreate. Its base context starts the follow-up
     * screens, which is why those intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    private XMPPClient xmppClient;
    private ListView listView = null;
    private ChatHistoryListAdapter contactsAdapter = null;
    private boolean contactsEnabled = true;
    private boolean searchEnabled = true;
    private Intent launchIntent;
    private ArrayList<MediaAttachment> sharedFiles = null;
    /**
     * Set to 0 for any ACTION_SEND with a type and to 1 for ACTION_SEND_MULTIPLE. It stays -1 for
     * any other action.
     */
    private int sharingMode = -1;
    /**
     * Set true in onPostExecute on the UI thread once the launch intent has been parsed. The send
     * button uses it to decide whether to send now or show the wait dialog.
     */
    private boolean validationDone = false;
    /**
     * Set true when send is pressed and reset to false if the wait dialog is cancelled.
     * onPostExecute reads it to tell whether a send is waiting for parsing to finish.
     */
    private boolean validationCancelled = false;
    /**
     * Starts at 1 and becomes the number of streams in an ACTION_SEND_MULTIPLE intent.
     * onPostExecute logs it next to the real list size.
     */
    private int totalFileCount = 1;
    /**
     * Holds this activity for the inner task, which passes it to sendToContacts.
     */
    private Activity hostActivity;
    private ValidateSharingTask validationTask = null;
    /**
     * Read from the "launchedDueToChatFwd" extra. When true, the task skips intent parsing and the
     * send button forwards ChatAdapter's selected messages instead of shared content.
     */
    boolean launchedFromChatFwd = false;

    /**
     * Non-null only after a text/plain share has been parsed. Its value decides between
     * handleSendText and the file path in both onClick and onPostExecute.
     */
    String sharedText = null;
    String sharedSubject = null;

    private String countryCode = null;
    private String username = null;

    /**
     * Turns a shared contact URI into a file attachment. FileShareHelper writes the vCard to a
     * file, and a file URI to that file is described as a MediaAttachment. The original contact
     * URI is kept in sourceUri, and the attachment is appended to sharedFiles. A null file name
     * ends the activity.
     */
    private void importVCard(final Uri contactUri) {
        try {
            String targetFilename = FileShareHelper.saveVcardToFile(this, contactUri, "share");
            if (targetFilename != null) {
                Uri shareurl = android.net.Uri.fromFile(new File(targetFilename));
                Logger2.logInfo(" enter readingVCard targetFilename = " + targetFilename);
                MediaAttachment mediaAttachment = FileShareHelper.buildFileDetails(
                        this.getApplicationContext(), this.getContentResolver(), shareurl);
                mediaAttachment.sourceUri = contactUri;
                sharedFiles.add(mediaAttachment);
            } else {
                finish();
            }
        } catch (Exception e) {
            // The caller runs inside ValidateSharingTask.doInBackground, so the toast has to be
            // posted to the UI thread. The activity is finished right after posting it.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(SendToChatHistoryContactsActivity.this,
                            R.string.sent_contact_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            });
            finish();
        }
    }

    /**
     * Runs on the background thread of ValidateSharingTask and fills sharedText, sharedSubject or
     * sharedFiles from the launch intent. An intent that matches no branch leaves all three empty.
     */
    final void validateSharingFiles() {
        String action = launchIntent.getAction();
        String type = launchIntent.getType();
        Logger2.logInfo("validateSharingFiles: action = " + action);
        Logger2.logInfo("validateSharingFiles: type = " + type);
        // A single share is split by MIME type. Types that match no branch add nothing, but
        // sharingMode is still set to 0.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                Intent intent = launchIntent;
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                sharedSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                // Text is Java-escaped first and then XML-escaped, so Tom & "Jo" becomes Tom &amp;
                // \&quot;Jo\&quot;. Commons Lang returns null for null input, so a missing extra
                // leaves sharedText null, and the send paths then send no text.
                sharedText = StringEscapeUtils.escapeJava(sharedText);
                sharedText = StringEscapeUtils.escapeXml(sharedText);
                sharedSubject = StringEscapeUtils.escapeJava(sharedSubject);
                sharedSubject = StringEscapeUtils.escapeXml(sharedSubject);
                Logger2.logInfo("sendto: sharedText = " + sharedText);
                Logger2.logInfo("sendto: subject = " + sharedSubject);

            } else if ("text/x-vcard".equals(type)) {
                // The vCard arrives as an EXTRA_STREAM URI. A null URI adds no attachment.
                Uri contactUri = (Uri) launchIntent.getParcelableExtra(
                        Intent.EXTRA_STREAM);
                Logger2.logInfo("contact uri " + contactUri);
                if (contactUri != null) {
                    importVCard(contactUri);
                }
                String originalFilename = null;
                Logger2.logInfo(new StringBuilder("vcard card: ").append(
                        originalFilename).toString());
            }

            else if (type.startsWith("image/")) {
                // Image, video and audio shares are handled the same way: one EXTRA_STREAM URI
                // becomes one attachment. A null URI is skipped.
                Uri imageUri = (Uri) launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                Logger2.logInfo("sendto: Image url = " + imageUri);
                if (imageUri != null) {
                    MediaAttachment mediaAttachment = FileShareHelper.buildFileDetails(this, getContentResolver(), imageUri);
                    sharedFiles.add(mediaAttachment);
                }

            } else if (type.startsWith("video/")) {
                Uri videoUri = (Uri) launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                Logger2.logInfo("sendto: Video url = " + videoUri);
                if (videoUri != null) {
                    MediaAttachment mediaAttachment = FileShareHelper.buildFileDetails(this, getContentResolver(), videoUri);
                    sharedFiles.add(mediaAttachment);
                }
            } else if (type.startsWith("audio/")) {
                Uri audiooUri = (Uri) launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (audiooUri != null) {
                    MediaAttachment mediaAttachment = FileShareHelper.buildFileDetails(this, getContentResolver(), audiooUri);
                    sharedFiles.add(mediaAttachment);
                }
            }
            sharingMode = 0;

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            loadMultipleFiles(launchIntent);
            sharingMode = 1;
        }
    }

    /**
     * Sends one local file on its own. The path becomes a file URI and then an attachment whose
     * displayName is replaced by subject, which is null for media and the chat description for
     * documents. It goes in a one-element list to sendToContacts with the current selection and no
     * follow-up intent, so each forwarded file is its own send.
     */
    private void sendSingleFile(String targetFilename, String subject) {
        Uri shareurl;
        shareurl = android.net.Uri.fromFile(new File(targetFilename));
        MediaAttachment mediaAttachment = FileShareHelper.buildFileDetails(this.getApplicationContext(),
                this.getContentResolver(), shareurl);
        mediaAttachment.displayName = subject;
        ArrayList<MediaAttachment> list = new ArrayList<MediaAttachment>();
        list.add(mediaAttachment);
        FileShareHelper.sendToContacts(this, true, true, list, contactsAdapter.selectedGroups, contactsAdapter.selectedContacts, contactsAdapter.activeStatuses, false, null);
    }

    /**
     * Forwards every message selected in ChatAdapter to each selected group or ticket and contact.
     * With nothing selected, the activity just closes. Afterwards the selection is cleared, the
     * follow-up screen is opened if there is one, and the activity finishes.
     */
    private void forwardSelectedChats() {
        HashMap<String, Profile> selectedMap = ChatAdapter.getInstance().selectedItems;
        Logger2.logInfo("enter  into forwardSelectedChats selectedChatCount = " + selectedMap.size());
        if (selectedMap.size() == 0) {
            finish();
        } else {
            List<Profile> list = new ArrayList(selectedMap.values());
            // Sorting by getTime ascending sends the messages in chronological order. Times 300,
            // 100 and 200 go out as 100, 200, 300. The comparator returns -1, 0 or 1 directly.
            Collections.sort(list, new Comparator() {
                @Override
                public final int compare(Object a, Object b) {
                    Profile i1 = (Profile) a;
                    Profile i2 = (Profile) b;
                    return i1.getTime() < i2.getTime() ? -1 : (i1.getTime() == i2.getTime() ? 0 : 1);
                }
            });
            String targetFilename = null;
            String file = null;
            for (Iterator<Profile> i = list.iterator(); i.hasNext(); ) {
                Profile p = i.next();
                // Content types 1 and 2 go out as chat text, 3 to 6 and 8 as files, and 9 as a
                // contact card. Any other type is skipped.
                switch (p.getContentType()) {
                    case 1:
                    case 2: {
                        String toUnicodeEncoded;
                        // Type 1 sends the emoticon code as it is. Type 2 sends its content
                        // escaped the same way as shared text. The description is escaped for both
                        // and travels as the last argument.
                        if (p.getContentType() == 1) {
                            toUnicodeEncoded = p.getEmoticonCode();
                        } else {
                            toUnicodeEncoded = StringEscapeUtils.escapeXml(StringEscapeUtils.escapeJava(p.getContent()));
                        }
                        String xmlDocument = StringEscapeUtils.escapeXml(StringEscapeUtils.escapeJava(p.getDescription()));
                        Logger2.logError("toUnicodeEncoded chatString = " + toUnicodeEncoded);
                        if (contactsAdapter.selectedGroups != null) {
                            for (Map.Entry<String, Ticket> entry : contactsAdapter.selectedGroups.entrySet()) { // traversal the map of selected items
                                Ticket t = entry.getValue();
                                Logger2.logInfo("forwarding chat history to " +
                                        "ChatHistoryId() = " + t.getChatId());
                                // Ticket chat ids starting with "g_" are addressed as group chats
                                // on GROUP_CHAT_HOST. Any other ticket goes to its contact id,
                                // host and group id.
                                if (t.getChatId().startsWith("g_")) {
                                    XMPPClient.getInstanse().sendChatMsg(new ContactKey(t.getChatId(), ServerConfig.GROUP_CHAT_HOST), toUnicodeEncoded, null,
                                            2, 201, false, xmlDocument);
                                } else {
                                    XMPPClient.getInstanse().sendChatMsg(new ContactKey(t.getContactId(), t.getHost(), t.getGroupId()), toUnicodeEncoded, null,
                                            2, 201, false, xmlDocument);
                                }
                            }
                        }
                        if (contactsAdapter.selectedContacts != null) {
                            for (Map.Entry<String, Listing> entry : contactsAdapter.selectedContacts.entrySet()) { // traversal the map of selected items
                                Listing t = entry.getValue();
                                Logger2.logInfo("forwarding contacts to contactId = " + t.getContactId());
                                XMPPClient.getInstanse().sendChatMsg(new ContactKey(t.getContactId(), t.getHost(), t.getGroupId()), toUnicodeEncoded, null,
                                        2, 201, false, xmlDocument);
                            }
                        }
                        break;
                    }

                    case 3: {
                        // The file name is the last '/' segment of the stored content, so
                        // "a/b/pic.jpg" gives "pic.jpg". Incoming messages look in the received
                        // images directory, and outgoing ones in the sent images directory.
                        file = p.getContent();
                        String[] split2 = file.split("/");
                        String filename = split2[split2.length - 1];
                        if (p.isIncoming()) {
                            targetFilename = MediaStorage.getImagesDir() + "/" + filename;
                        } else {
                            targetFilename = MediaStorage.getSentImagesDir() + "/" + filename;
                        }
                        Logger2.logInfo(" enter CHAT_CONTENT_TYPE_IMAGE targetFilename = " + targetFilename);
                        sendSingleFile(targetFilename, null);
                        break;
                    }

                    case 4: {
                        // Same path rule as for images, using the received or sent audio
                        // directory.
                        file = p.getContent();
                        String[] split2 = file.split("/");
                        String filename = split2[split2.length - 1];
                        if (p.isIncoming()) {
                            targetFilename = MediaStorage.getAudioDir() + "/" + filename;
                        } else {
                            targetFilename = MediaStorage.getSentAudioDir() + "/" + filename;
                        }
                        Logger2.logInfo(" enter CHAT_CONTENT_TYPE_AUDIO targetFilename = " + targetFilename);
                        sendSingleFile(targetFilename, null);
                        break;
                    }
                    case 5: {
                        // Same path rule, using the received or sent videos directory.
                        file = p.getContent();
                        String[] split2 = file.split("/");
                        String filename = split2[split2.length - 1];
                        if (p.isIncoming()) {
                            targetFilename = MediaStorage.getVideosDir() + "/" + filename;
                        } else {
                            targetFilename = MediaStorage.getSentVideosDir() + "/" + filename;
                        }
                        Logger2.logInfo(" enter CHAT_CONTENT_TYPE_VIDEO targetFilename =" +
                                " " + targetFilename);
                        sendSingleFile(targetFilename, null);
                        break;
                    }
                    case 6:
                    case 8: {
                        // Types 6 and 8 both resolve to the documents directories. The message
                        // description is passed on as the attachment's display name.
                        file = p.getContent();
                        String[] split2 = file.split("/");
                        String filename = split2[split2.length - 1];
                        if (p.isIncoming()) {
                            targetFilename = MediaStorage.getDocumentsDir() + "/" + filename;
                        } else {
                            targetFilename = MediaStorage.getSentDocumentsDir() + "/" + filename;
                        }
                        Logger2.logInfo(" enter CHAT_CONTENT_TYPE_DOCUMENT targetFilename" +
                                " = " + targetFilename);
                        sendSingleFile(targetFilename, p.getDescription());
                        break;
                    }

                    case 9: {
                        Logger2.logNotice("Forwardchat Contact Text Message ");
                        // The contact card is sent with no chat listener; the converted remark goes
                        // out as the card argument.
                        StanzaFilter chatremark = null;
                        StringEscapeUtils.escapeXml(StringEscapeUtils.escapeJava(p.getContent()));
                        // Each target gets the raw content, the escaped description as card and
                        // the shared number. Unlike the text case, ticket keys here are built
                        // without a group id, and a null chat id falls through to the contact
                        // branch.
                        String contact_card = StringEscapeUtils.escapeXml(StringEscapeUtils.escapeJava(p.getDescription()));
                        if (contactsAdapter.selectedGroups != null) {
                            for (Map.Entry<String, Ticket> entry : contactsAdapter.selectedGroups.entrySet()) {
                                Ticket t = entry.getValue();
                                Logger2.logInfo("Forwardchat history to contactId = " + t.getContactId() + " chatGroupId = " + t.getChatId());
                                if (t.getChatId() != null && t.getChatId().startsWith("g_")) {
                                    XMPPClient.getInstanse().sendChatMsgContact(new ContactKey(t.getChatId(), ServerConfig.GROUP_CHAT_HOST), p.getContent(), chatremark, 9, 209, false, contact_card, p.getSharedNumber());
                                } else {
                                    XMPPClient.getInstanse().sendChatMsgContact(new ContactKey(t.getContactId(), t.getHost()), p.getContent(), chatremark, 9, 209, false, contact_card, p.getSharedNumber());
                                }
                            }
                        }
                        if (contactsAdapter.selectedContacts != null) {
                            for (Map.Entry<String, Listing> entry : contactsAdapter.selectedContacts.entrySet()) { // traversal the map of selected items
                                Listing t = entry.getValue();
                                Logger2.logInfo("Forwardchat contacts to contactId = " + t.getContactId());
                                XMPPClient.getInstanse().sendChatMsgContact(new ContactKey(t.getContactId(), t.getHost()), p.getContent(), chatremark, 9, 209, false, contact_card, p.getSharedNumber());
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            if (ChatAdapter.getInstance() != null) {
                // Clearing the selection keeps these messages from being forwarded again the next
                // time the forward screen opens.
                ChatAdapter.getInstance().selectedItems.clear();
            }
            Intent intent = buildForwardIntent();
            if (intent != null) {
                // buildForwardIntent returns null when the main screen only needed its chat tab
                // switched or when no target is selected. In that case nothing is started.
                xmppClient.getBaseContext().startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Picks the screen to show after a send from the number of selected groups and contacts. With
     * two or more it is the main screen's chat tab, and with exactly one it is that chat's
     * history. It returns null for zero targets, when the main screen is already on top, or when
     * the single target gives no contact id.
     */
    private Intent buildForwardIntent() {
        String profileContactId;
        String profileContactHost;
        String profileContactNickName;
        String profileContactGroupId;
        String profileContactPhotoPath;
        String profileGroupId;
        String profileGroupName;
        Intent intent = null;
        // Null maps count as zero, so one selected group and two contacts give 3.
        int selectedChatCount = (contactsAdapter.selectedGroups != null ? contactsAdapter.selectedGroups.size() : 0) + (contactsAdapter.selectedContacts != null ? contactsAdapter.selectedContacts.size() : 0);
        if (selectedChatCount > 1) {
            // If the main activity is already in front, switching its tab is enough and no intent
            // is built. Otherwise the tab is still switched on any live instance, and an intent
            // brings MainFragmentActivity forward with tab id 2.
            if (DevUtil.isMainActivityOnTop(getApplicationContext()) && MainFragmentActivity.getInstance() != null) {
                MainFragmentActivity.getInstance().selectChatTab();
            } else {
                if (MainFragmentActivity.getInstance() != null) {
                    MainFragmentActivity.getInstance().selectChatTab();
                }
                intent = new Intent();
                intent.setClass(xmppClient.getBaseContext(), MainFragmentActivity.class);
                intent.putExtra("needToLoadMainFragmentTabId", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else if (selectedChatCount == 1) {
            profileContactId = null;
            profileContactHost = null;
            profileContactNickName = null;
            profileContactGroupId = null;
            profileContactPhotoPath = "";
            profileGroupId = null;
            profileGroupName = null;
            // Groups win over contacts. With a count of 1 there is exactly one entry, so the loops
            // below read it and break.
            if ((contactsAdapter.selectedGroups != null && contactsAdapter.selectedGroups.size() > 0) || (contactsAdapter.selectedContacts != null && contactsAdapter.selectedContacts.size() > 0)) {
                if (contactsAdapter.selectedGroups != null && contactsAdapter.selectedGroups.size() > 0) {
                    for (Map.Entry<String, Ticket> entry : contactsAdapter.selectedGroups.entrySet()) { // traversal the map of selected items
                        Ticket t = entry.getValue();
                        Logger2.logInfo("forwarding chat history to contactId = " + t.getContactId() + " historyId" + t.getChatId());
                        profileContactId = t.getContactId();
                        profileContactHost = t.getHost();
                        // A chat name that is null, empty or "N/A" is replaced by the contact id
                        // formatted as a phone number.
                        if (t.getChatName() == null || t.getChatName().length() <= 0 || t.getChatName().equals("") || t.getChatName().equals("N/A")) {
                            profileContactNickName = DevUtil.formatPhoneNumber(profileContactId);
                        } else {
                            profileContactNickName = t.getChatName();
                        }
                        profileContactGroupId = t.getGroupId();
                        if (t.getPhotoPath() != null) {
                            profileContactPhotoPath = t.getPhotoPath();
                        }
                        // Group id and name are set only for "g_" chat ids, so the extras below
                        // are added only for group chats.
                        if (t.getChatId().startsWith("g_")) {
                            profileGroupId = t.getChatId();
                            profileGroupName = t.getChatName();
                        }
                        break;
                    }
                } else if (contactsAdapter.selectedContacts != null && contactsAdapter.selectedContacts.size() > 0) {
                    for (Map.Entry<String, Listing> entry : contactsAdapter.selectedContacts.entrySet()) { // traversal the map of selected items
                        Listing t = entry.getValue();
                        Logger2.logInfo("forwarding contacts to contactId = " + t.getContactId());
                        profileContactId = t.getContactId();
                        profileContactHost = t.getHost();
                        profileContactNickName = t.getNickName();
                        profileContactGroupId = t.getGroupId();
                        if (t.getPhotoPath() != null) {
                            profileContactPhotoPath = t.getPhotoPath();
                        }
                        break;
                    }
                }
            }
            // Photo path defaults to "" rather than null. A selected entry whose contact id is
            // null yields no intent.
            if (profileContactId != null) {
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                intent.setClass(xmppClient.getBaseContext(), ChatHistoryActivity.class);
                intent.putExtra("method-contact-selected", false);
                intent.putExtra("profileContactId", profileContactId);
                intent.putExtra("profileContactHost", profileContactHost);
                intent.putExtra("profileContactNickName", profileContactNickName);
                intent.putExtra("profileContactGroupId", profileContactGroupId);
                intent.putExtra("profileContactPhotoPath", profileContactPhotoPath);
                if (profileGroupId != null) {
                    intent.putExtra("profileGroupId", profileGroupId);
                }
                if (profileGroupName != null) {
                    intent.putExtra("profileGroupName", profileGroupName);
                }
            }
        }
        return intent;
    }

    /**
     * Fills sharedFiles with one attachment per streamed URI, in the order the sender listed them.
     * totalFileCount records how many were sent in.
     */
    private void loadMultipleFiles(Intent intent) {
        ArrayList<Uri> pendingMedia = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        totalFileCount = pendingMedia.size();
        for (Object pendingObj : pendingMedia) {
            Uri sharedContentUri = (Uri) pendingObj;
            MediaAttachment mediaAttachment = FileShareHelper.buildFileDetails(this, getContentResolver(), sharedContentUri);
            sharedFiles.add(mediaAttachment);
        }
    }

    /**
     * Sends the escaped shared text with the subject as its last argument to each selected group
     * or ticket and contact. Groups with "g_" chat ids go to the group host. It then opens the
     * follow-up screen. The activity finishes even when there was no text.
     */
    private void handleSendText() {
        if (sharedText != null) {
            if (contactsAdapter.selectedGroups != null) {
                for (Map.Entry<String, Ticket> entry : contactsAdapter.selectedGroups.entrySet()) { // traversal the map of selected items
                    Ticket t = entry.getValue();
                    Logger2.logInfo("handleSendText chat history to contactId = " + t.getContactId());
                    if (t.getChatId().startsWith("g_")) {
                        XMPPClient.getInstanse().sendChatMsg(new ContactKey(t.getChatId(), ServerConfig.GROUP_CHAT_HOST), sharedText, null, 2, 201, false, sharedSubject);
                    } else {
                        XMPPClient.getInstanse().sendChatMsg(new ContactKey(t.getContactId(), t.getHost()), sharedText, null, 2, 201, false, sharedSubject);
                    }
                }
            }
            if (contactsAdapter.selectedContacts != null) {
                for (Map.Entry<String, Listing> entry : contactsAdapter.selectedContacts.entrySet()) { // traversal the map of selected items
                    Listing t = entry.getValue();
                    Logger2.logInfo("handleSendText contacts to contactId = " + t.getContactId());
                    XMPPClient.getInstanse().sendChatMsg(new ContactKey(t.getContactId(), t.getHost()), sharedText, null, 2, 201, false, sharedSubject);
                }
            }

            Intent intent = buildForwardIntent();
            if (intent != null) {
                xmppClient.getBaseContext().startActivity(intent);
            }


        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.logNotice("Enabling Action Bar...");
        // Fonts are loaded before super.onCreate, so anything the base class builds from them
        // already has them.
        FontHelper.loadFonts(this.getAssets());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list_view);
        initActionBar(this);
        toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
        // Clearing FLAG_FULLSCREEN and forcing non-fullscreen keeps the status bar visible for
        // this picker.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        xmppClient = XMPPClient.getInstanse();
        // With no running client, one is started with this activity as its listener. An existing
        // client only gets this activity registered as login listener. Both paths then start the
        // XMPP service.
        if (xmppClient == null) {
            xmppClient = XMPPClient.startXMPPClient(getApplicationContext());
            xmppClient.startXMPP(this);
        } else {
            xmppClient.registerLoginlistener(this);
        }
        xmppClient.startXMPPService();
        XMPPClient.uiStarted = true;
        listView = (ListView) findViewById(R.id.common_list);
        // The activity itself is passed as every listener the adapter takes, which routes
        // selection, profile, item and search events back to the callbacks below.
        contactsAdapter = new ChatHistoryListAdapter(this, this, this, this, this);
        contactsAdapter.clearForwardFlag();
        contactsAdapter.enableCliypMode();
        contactsAdapter.enableTouchSelection();
        contactsAdapter.enableGroupTouchSelection();
        this.listView.setAdapter(this.contactsAdapter);
        // The select-all button serves as the send button. It stays hidden until onContactClick or
        // onGroupSelected sees a selection.
        if (selectAllButton != null) {
            selectAllButton.setBackgroundResource(R.drawable.action_bar_send_sms_multistate);
            selectAllButton.setVisibility(View.GONE);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setupSearch(this, this);
        int dp = metrics.densityDpi;
        Logger2.logInfo("dp value = " + dp);
        if (titleView != null) {
            titleView.setText(getResources().getString(R.string.str_send_to));
        }
        // sharedFiles, launchIntent and launchedFromChatFwd must be set before the task starts,
        // because doInBackground reads them on another thread.
        sharedFiles = new ArrayList<MediaAttachment>();
        launchIntent = getIntent();
        hostActivity = this;
        launchedFromChatFwd = launchIntent.getBooleanExtra("launchedDueToChatFwd", false);
        this.validationTask = new ValidateSharingTask();
        this.validationTask.execute(null, null, null);

    }

    @Override
    protected void onResume() {
        // Registering again on every resume keeps this activity as the login listener even after
        // another screen has replaced it.
        xmppClient.registerLoginlistener(this);
        super.onResume();
        // The default country code is "IN", and the username has no default. If either one is
        // empty, the activity finishes instead of showing the list.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Cliyp", MODE_PRIVATE);
        countryCode = prefs.getString("countryISOCode", "IN");
        username = prefs.getString("username", null);
        if (username != null && username.length() != 0 && !username.equals("") && countryCode != null && countryCode.length() != 0 && !countryCode.equals("")) {
            if (searchButton != null) {
                searchView.setIconified(true);
            }
            // onClose resets the search, which also clears the selected groups through
            // clearSearchResults, each time the activity resumes with a valid account.
            onClose();
            xmppClient.registerCallListener(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.logInfo("CALL_CALLED_RECEIVED is there 101  resultCode = " + resultCode);
        // A result code of 101 from a child activity only triggers a list refresh.
        if (resultCode == 101) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        Logger2.logInfo("here id is " + v.getId());
        switch (v.getId()) {
            case R.id.btn_action_bar_back:
                finish();
                break;
            // Ignored while finishing. In share mode, validationCancelled is set to true before
            // the check, so a send pressed during parsing is carried out later by onPostExecute.
            case R.id.btn_action_bar_select_all:
                if (!isFinishing()) {
                    if (launchedFromChatFwd) {
                        forwardSelectedChats();
                    } else {
                        validationCancelled = true;
                        if (!validationDone) {
                            // shared files are still being prepared, show a wait dialog
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            if (progressDialog == null) {
                                ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                                progressDialog = new ProgressDialog(ctw);
                                progressDialog.setTitle(getResources().getString(R.string.app_name));
                                progressDialog.setMessage(getResources().getString(R.string.msg_calculating));
                                // The activity becomes the dismiss listener only if it implements
                                // DialogInterface.OnDismissListener.
                                if (this instanceof DialogInterface.OnDismissListener) {
                                    progressDialog.setOnDismissListener((DialogInterface.OnDismissListener) this);
                                }
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final synchronized void onCancel(DialogInterface dialog) {
                                        progressDialog = null;
                                        validationCancelled = false;
                                    }
                                });
                                progressDialog.show();
                            }
                        } else {
                            // Parsing is already done here. Text goes through handleSendText, and
                            // files go straight to sendToContacts with both flags true and the
                            // follow-up intent.
                            if (sharedText != null) {
                                handleSendText();
                            } else {
                                Intent intent = buildForwardIntent();
                                boolean status = FileShareHelper.sendToContacts(this, validationDone, validationCancelled, sharedFiles, contactsAdapter.selectedGroups, contactsAdapter.selectedContacts, contactsAdapter.activeStatuses, true, intent);
                                Logger2.logInfo("check status = " + status);
                            }
                        }
                    }
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * The send button becomes visible as soon as at least one group or contact is selected.
     */
    @Override
    public final void onContactClick(Listing contact) {
        hideOptionsMenu();
        Logger2.logInfo("selected setting to visable count = " + contactsAdapter.selectedGroups.size());
        if (contactsAdapter.selectedGroups.size() != 0 || contactsAdapter.selectedContacts.size() != 0) {
            if (selectAllButton != null) {
                Logger2.logInfo("setting to visable");
                selectAllButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The send button is hidden again once both selections are empty.
     */
    @Override
    public final void onContactDeselected(Listing contact) {
        hideOptionsMenu();
        if (contactsAdapter.selectedGroups.size() == 0 && contactsAdapter.selectedContacts.size() == 0) {
            if (selectAllButton != null) {
                selectAllButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onInviteFriend(Listing arg0) {
    }

    @Override
    public final void onCountChanged(int nr) {
    }

    @Override
    public final void onInviteViewClick() {
    }

    @Override
    public final void onAddContactClick() {
    }

    @Override
    public final void onGroupSelected(Playlist group) {
        hideOptionsMenu();
        Logger2.logInfo("selected setting to visable count = " + contactsAdapter.selectedGroups.size());
        if (contactsAdapter.selectedGroups.size() != 0 || contactsAdapter.selectedContacts.size() != 0) {
            if (selectAllButton != null) {
                Logger2.logInfo("setting to visable");
                selectAllButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the contact's profile with extras that open it on the call tab.
     */
    @Override
    public final void onProfileClick(Listing contact) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, DetailProfileActivity.class);
        intent.putExtra("profileContactId", contact.getContactId());
        intent.putExtra("profileContactHost", contact.getHost());
        intent.putExtra("profileContactGroupId", contact.getGroupId());
        intent.putExtra("showCallHistoryLast", false);
        intent.putExtra("profileContactPhotoPath", contact.getPhotoPath());
        intent.putExtra("needToLoadTabId", R.id.call_tab_btn);
        startActivity(intent);
    }

    /**
     * Parses the launch intent off the UI thread and then starts the send on the UI thread. It
     * runs once, started from onCreate.
     */
    private class ValidateSharingTask extends AsyncTask<Void, Void, Void> {

        private ValidateSharingTask() {
        }

        @Override
        protected final Void doInBackground(Void... args) {
            Logger2.logInfo("validateSharingFiles: before validationDone = " + validationDone);
            Logger2.logInfo("launchedDueToChatFwd = " + launchedFromChatFwd);
            // In chat-forward mode there is nothing to parse, so sharedFiles stays empty.
            if (!launchedFromChatFwd) {
                validateSharingFiles();
            }

            return null;
        }

        @Override
        protected final void onPostExecute(Void args) {
            super.onPostExecute(args);
            // When this runs before send was pressed, validationCancelled is still false and the
            // shared text waits for the button. After that, onClick sends directly because
            // validationDone is true.
            validationDone = true;
            // Send was pressed while parsing and the shared content is text. The wait dialog is
            // closed and the text is sent, which also finishes the activity, so the file send
            // below is skipped.
            if (validationCancelled && sharedText != null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                handleSendText();
                return;
            }
            int fileArraySize = sharedFiles.size();
            Logger2.logInfo("validateSharingFiles: after validationDone = " + validationDone + " totalFileCount = " + totalFileCount + " fileArraySize = " + fileArraySize);
            // The follow-up intent is built from whatever is selected right now. It is null when
            // nothing is selected.
            Intent intent = buildForwardIntent();
            // Runs on the UI thread once the launch intent has been parsed. Unless pending shared
            // text was sent above, it calls
            // sendToContacts with the current selection, which may still be empty, and with
            // validationCancelled, which is true only if send was pressed and its wait dialog was
            // not cancelled.
            boolean status = FileShareHelper.sendToContacts(hostActivity, validationDone, validationCancelled, sharedFiles, contactsAdapter.selectedGroups, contactsAdapter.selectedContacts, contactsAdapter.activeStatuses, true, intent);
            Logger2.logInfo("status = " + status);
        }
    }

    @Override
    public final void loginNotificationReceived(int rosterStatus) {
    }

    /**
     * A finished roster request may change names or entries, so the list is redrawn.
     */
    @Override
    public final void rosterRequestCompleted() {
        Logger2.logInfo("rosterRequestCompleted reched ");
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public final void callRequestCompleted() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The hint view is swapped for the list only when the status table has rows and the hint
        // is still showing.
        if (!xmppClient.friendsDataBase.statusTable.isEmpty() && findViewById(R.id.contact_bottom_hint_text_view).getVisibility() == View.VISIBLE) {
            findViewById(R.id.contact_bottom_hint_text_view).setVisibility(View.GONE);
            findViewById(R.id.common_list).setVisibility(View.VISIBLE);
        }
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Closes any open dialog first. Codes -3, -4 and -5 each show their own themed alert. Code -2
     * offers an invite that names the contact, or its id when the name is null, with " +" and the
     * id as the number. Any other code shows the connection failure alert.
     */
    @Override
    public final void callRequestFailed(final int resultCode, final CallInfo call) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (resultCode == -3) {
            DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.str_error_usr_not_available));
        } else if (resultCode == -2) {
            String targetUser = (call.getContactName() == null) ? call.getContactId() : call.getContactName();
            String msg = String.format(getResources().getString(R.string.str_not_cliyp_user), targetUser);
            DevUtil.showInviteDialog(this, msg, " +" + call.getContactId());
        } else if (resultCode == -4) {
            DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.str_unable_to_reach_server));
        } else if (resultCode == -5) {
            DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.str_error_usr_busy));
        } else {
            DevUtil.showAlertDialog(this, getResources().getString(R.string.failed_due_to_internet_conn));
        }
    }

    @Override
    public final void mediaMessageSendStatusChanged() {
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public final void mediaMessageReceived() {
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Every stored chat message redraws the list. The callback always returns false.
     */
    @Override
    public final boolean onChatMessageStored(Profile p) {
        contactsAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Applies the same text to the status table filter, the database filter and the adapter's
     * highlight, then redraws. A null text, as passed by onClose, clears all three.
     */
    private void applySearchFilter(String text) {
        xmppClient.friendsDataBase.statusTable.setSearchFilter(text);
        xmppClient.friendsDataBase.setCliypFilter(text);
        contactsAdapter.setSearchText(text);
        this.contactsAdapter.notifyDataSetChanged();

    }

    /**
     * Submitting or changing the query first clears the selected groups, so group picks made
     * before filtering are dropped. Selected contacts are kept.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Logger2.logInfo("search query = " + query);
        hideOptionsMenu();
        clearSearchResults();
        applySearchFilter(query);
        return super.onQueryTextSubmit(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Logger2.logInfo("search newText = " + newText);
        hideOptionsMenu();
        clearSearchResults();
        applySearchFilter(newText);
        return super.onQueryTextChange(newText);
    }

    @Override
    public boolean onClose() {
        hideOptionsMenu();
        clearSearchResults();
        applySearchFilter(null);
        return super.onClose();
    }

    /**
     * Only the group selection is cleared, and the send button's visibility is not updated here.
     */
    private void clearSearchResults() {
        contactsAdapter.selectedGroups.clear();
    }

    private void openMediaPlayer(String path) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(SendToChatHistoryContactsActivity.this, MediaMessagePlayerActivity.class);
        intent.putExtra("mediaMessageUrl", path);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The context is the CallInfo given to the HttpDownloader in onItemSelected. On success the
     * file plays at once and its local path is stored with state 6. On failure the message status
     * is set to 4. Either way the list is redrawn.
     */
    @Override
    public void dataDownloaded(boolean success, String location, String error, Object context) {
        CallInfo call = (CallInfo) context;
        if (success) {
            openMediaPlayer(location);
            xmppClient.friendsDataBase.accountTable.updateMediaMessage(call.getCallId(), location, null, 6, -1, -1L);
        } else {
            xmppClient.friendsDataBase.accountTable.updateMessageStatus(call.getCallId(), 4);
        }
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemSelected(CallInfo call) {
        // State 3 starts a new upload. Any other state plays the media, downloading it first when
        // the stored path starts with "http".
        if (call.getMediaMessageState() == 3) {
            Listing friend = xmppClient.getInstanse().friendsDataBase.getContactByGroup(new ContactKey(call.getContactId(), call.getHost()), call.getGroupId());
            if (friend == null) {
                // For a contact not in the roster, a placeholder Listing is built that uses the
                // contact id for its id and name fields.
                friend = new Listing(call.getContactId(), call.getHost(), call.getContactId(), null, call.getContactId(), call.getContactId(), call.getContactId(), null, -1, null, -1, -1);
            }
            PendingMessage pending = new PendingMessage(friend, call.getCallId(), call.getMediaFile(), call.getThumbnailPath(), call.getCallType() == 0, call.getMediaDuration(), System.currentTimeMillis());
            // The message is marked with state 2 and the current time before the upload starts, so
            // the list shows the new state while the file goes up.
            xmppClient.getInstanse().friendsDataBase.accountTable.updateMediaMessage(pending.messageId, pending.filePath, pending.thumbPath, 2, pending.duration, pending.timestamp);
            xmppClient.getInstanse().startUploadMediaFileAndThumbNail(pending);
        } else {
            if (call.getMediaFile().startsWith("http")) {
                // The download is saved as the call id plus ".mp4" in imageStorageDir. Status 5 is
                // recorded while it runs, and dataDownloaded finishes the job.
                new HttpDownloader(this, call.getMediaFile(), ServerConfig.imageStorageDir, call.getCallId() + ".mp4", call);
                xmppClient.friendsDataBase.accountTable.updateMessageStatus(call.getCallId(), 5);
                contactsAdapter.notifyDataSetChanged();
            } else {
                openMediaPlayer(call.getMediaFile());
            }
        }
    }

    /**
     * Applies the adapter's own search text without clearing the selected groups, unlike the
     * SearchView handlers above.
     */
    @Override
    public final void onSearchTextChanged(String text) {
        applySearchFilter(text);
    }

}
