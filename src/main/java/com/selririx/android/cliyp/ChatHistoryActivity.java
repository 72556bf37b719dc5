/*
 * Drives one chat screen, with a single contact or with a group, and wires the message list,
 * composer, attachment panels, audio recorder and call buttons to the shared XMPPClient and its
 * friends database. A non-null groupDetails selects group mode, while contactId, contactHost and
 * contactGroupId identify a direct chat. onResume registers this activity as the chat listener and
 * marks the chat read, and onPause unregisters it. An attachment starts with a picker launched
 * from onClick; onActivityResult fills pending fields and shows a confirmation panel, and that
 * panel's send button consumes and clears them. onChatMessageStored reloads the list for incoming
 * messages and feeds the scroll-down badge.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.util.IOUtils;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ChatEntry;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.contacts.ChatAdapter;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FileShareHelper;
import com.selririx.android.util.FontHelper;
import com.selririx.android.util.MediaStorage;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileDownloadTask;
import com.selririx.upload.S3FileDownloadTask;
import com.selririx.emojicon.EmojiconClickListener;
import com.selririx.emojicon.EmojiconEditText;
import com.selririx.emojicon.EmojiconsPopup;
import com.selririx.emojicon.emoji.Emojicon;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.StanzaFilter;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatHistoryActivity extends BaseActivity implements View.OnClickListener, ProfileDownloadCallback, PlaybackListener,  ActionListener, SessionListener, StanzaFilter {

    /**
     * Digits of the last picked phone number whose stored contact type is 3 or 7, set in
     * onActivityResult. It travels with a shared contact card in sendChatMsgContact and is reset
     * to empty after each confirmation send.
     */
    String sliqNumber = "";
    /**
     * Output path handed to the camera or video app. onActivityResult reads it back for request
     * codes 2 and 3 and sends that file with no confirmation step.
     */
    private String targetFilename = null;
    private Uri selectedContactUri = null;
    /**
     * Which gallery picker was opened last: 1 for images, 2 for videos. It only chooses the
     * confirmation wording in onActivityResult and is never reset, so it keeps the last value.
     */
    private int mediaType = 0;
    /**
     * Path of the current or last audio recording. A non-null value lets the record panel's send
     * button upload it; cancel and back set it to null again.
     */
    private String audioFilePath = null;

    /**
     * Recipient maps for a pending gallery pick, keyed by contact id or group id. onActivityResult
     * fills whichever applies, and the confirmation send passes them to FileShareHelper and then
     * clears them.
     */
    HashMap<String, Listing> contactMap = null;
    HashMap<String, Playlist> groupMap = null;
    /**
     * Holds at most one attachment, the gallery item that is waiting for confirmation.
     */
    ArrayList<MediaAttachment> mediaItems = null;
    String logTag = "ChatHistoryActivity  ";

    /**
     * Identity of a direct chat; all of these stay null in group mode. They come from the database
     * when method-contact-selected is set, and otherwise straight from the intent extras.
     */
    private String contactId = null;
    private String contactHost = null;
    private String contactNickName = null;
    private String contactGroupId = null;
    private String contactPhotoPath = null;
    /**
     * Raw group id from the profileGroupId extra; an empty string is stored as null.
     */
    private String groupId = null;
    /**
     * The loaded group, non-null only in group mode. onResume and refreshGroupInfo reload it from
     * the group table, so the title, member count and picture follow changes.
     */
    private Playlist groupDetails = null;
    private boolean isContactSelected= false;
    /**
     * False when the contact id passed in has no database entry; the header then shows the id
     * itself.
     */
    private boolean contactExists = true;

    /**
     * Connecting dialog of an outgoing call. A non-null value means a dialog is up, and that stops
     * startCall from opening a second one.
     */
    private ProgressDialog progressDialog3 = null;
    ListView chatListView = null;
    ChatAdapter chatAdapter = null;
    /**
     * Key used for list counts, emoticons and direct sends. In group mode it carries the group id,
     * the XMPP host and an empty group field.
     */
    ContactKey chatKey = null;

    private EditText messageInput = null;
    private ImageButton sendButton = null;

    private final int pageSize = 20;

    /**
     * Numbers of the contact picked for sharing: selectedNumbers keeps every phone row in order
     * with duplicates, uniqueNumbers keeps the distinct ones, and contactName holds the display
     * name. A non-null contactName marks a pending contact share for the confirmation send.
     */
    ArrayList<String> selectedNumbers;
    HashSet<String> uniqueNumbers;
    String contactName = null;

    /**
     * Recording state. durationTimer and durationTask are created together when recording starts
     * and torn down together in stopAudioRecording; a non-null recorder means a recording is
     * running.
     */
    TimerTask durationTask = null;
    Timer durationTimer = null;
    long recordStartTime = 0;
    MediaRecorder recorder = null;
    private RelativeLayout scrollDownLayout = null;
    /**
     * Number of messages that arrived while the user was scrolled up. The scroll-down badge shows
     * it, and it goes back to 0 when the badge hides.
     */
    private int newMessageCount = 0;
    /**
     * Gate for onEarlierRowShown. It is false while scrollToBottom moves the list and before
     * onResume's delayed post, so badge checks during those moves are ignored.
     */
    private boolean scrollPending = false;


    /**
     * Emoji picker state. emojiEditText is the same view as messageInput, found again under the
     * emoji type.
     */
    private EmojiconsPopup emojiPopup = null;
    private EmojiconEditText emojiEditText = null;
    private ImageView emojiButton = null;

    /**
     * Builds the screen from the intent extras, which must be present. It decides between group
     * and direct mode, fills the header title and picture, creates the ChatAdapter, positions the
     * list, and wires the composer and the emoji popup. A header picture that is out of sync
     * starts a ProfileDownloadTask, whose result arrives in downloadProfileFromS3Done.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger2.logInfo(logTag + " enter in onCreate");
        setContentView(R.layout.chat_history_view);
        initActionBar(this);
        toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);


        backButton = (ImageButton)toolbar.findViewById(R.id.btn_action_bar_back);
        backButton.setVisibility(View.VISIBLE);

        toolbar.findViewById(R.id.btn_action_audio_call).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.btn_action_video_call).setVisibility(View.VISIBLE);
        // The icon buttons and the views around them trigger the same call, so a tap anywhere in
        // either area works.
        toolbar.findViewById(R.id.btn_action_audio_call).setOnClickListener(this);
        toolbar.findViewById(R.id.btn_action_video_call).setOnClickListener(this);
        toolbar.findViewById(R.id.action_audio_call_view).setOnClickListener(this);
        toolbar.findViewById(R.id.action_video_call_view).setOnClickListener(this);

        findViewById(R.id.img_btn_chat_send).setOnClickListener(this);
        findViewById(R.id.img_btn_chat_camera).setOnClickListener(this);
        findViewById(R.id.img_btn_chat_upload).setOnClickListener(this);
        findViewById(R.id.chat_image_upload_view).setOnClickListener(this);

        // The camera button stays hidden; photos are taken from the attachment panel instead.
        findViewById(R.id.img_btn_chat_camera).setVisibility(View.GONE);

        findViewById(R.id.attach_main_view).setOnClickListener(this);
        findViewById(R.id.btn_attach_video).setOnClickListener(this);
        findViewById(R.id.btn_attach_camera).setOnClickListener(this);
        findViewById(R.id.btn_attach_contact).setOnClickListener(this);
        findViewById(R.id.btn_attach_mic).setOnClickListener(this);
        findViewById(R.id.btn_attach_gallery_image).setOnClickListener(this);
        findViewById(R.id.btn_attach_gallery_video).setOnClickListener(this);

        // audio_record_main_view, btn_audio_record_mic, attach_content_view and
        // confirmation_main_view have no case of their own in onClick and reach super.onClick.
        // Registering a listener makes them clickable, so taps on those panels are consumed and do
        // not reach the views beneath.
        findViewById(R.id.audio_record_main_view).setOnClickListener(this);
        findViewById(R.id.btn_audio_record_mic).setOnClickListener(this);
        findViewById(R.id.btn_audio_record_start).setOnClickListener(this);
        findViewById(R.id.btn_audio_record_cancel).setOnClickListener(this);
        findViewById(R.id.attach_content_view).setOnClickListener(this);
        findViewById(R.id.img_audio_record_send).setOnClickListener(this);

        findViewById(R.id.attach_video_view).setOnClickListener(this);
        findViewById(R.id.attach_video_title_view).setOnClickListener(this);
        findViewById(R.id.attach_camera_view).setOnClickListener(this);
        findViewById(R.id.attach_camera_title_view).setOnClickListener(this);
        findViewById(R.id.attach_gallery_video_view).setOnClickListener(this);
        findViewById(R.id.attach_gallery_video_title_view).setOnClickListener(this);
        findViewById(R.id.attach_mic_view).setOnClickListener(this);
        findViewById(R.id.attach_mic_title_view).setOnClickListener(this);
        findViewById(R.id.attach_gallery_image_view).setOnClickListener(this);
        findViewById(R.id.attach_gallery_image_title_view).setOnClickListener(this);
        findViewById(R.id.attach_contact_view).setOnClickListener(this);
        findViewById(R.id.attach_contact_title_view).setOnClickListener(this);
        findViewById(R.id.attach_content_view).setOnClickListener(this);
        findViewById(R.id.confirmation_main_view).setOnClickListener(this);
        findViewById(R.id.img_btn_confirmation_send).setOnClickListener(this);
        findViewById(R.id.btn_confirmation_cancel).setOnClickListener(this);

        toolbar.findViewById(R.id.btn_action_bar_delete).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.btn_action_bar_copy).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.btn_action_bar_fwd).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.btn_action_bar_delete).setOnClickListener(this);
        toolbar.findViewById(R.id.action_bar_delete_view).setOnClickListener(this);

        toolbar.findViewById(R.id.btn_action_bar_copy).setOnClickListener(this);
        toolbar.findViewById(R.id.action_bar_copy_view).setOnClickListener(this);

        toolbar.findViewById(R.id.btn_action_bar_fwd).setOnClickListener(this);
        toolbar.findViewById(R.id.action_bar_fwd_view).setOnClickListener(this);

        // The send button starts dimmed and unclickable. The TextWatcher below and
        // updateSendButton enable it only while the trimmed input is non-empty.
        sendButton = (ImageButton) findViewById(R.id.img_btn_chat_send);
        sendButton.getBackground().setAlpha(101);
        sendButton.setClickable(false);

        scrollDownLayout = (RelativeLayout) findViewById(R.id.scrol_down_control);
        scrollDownLayout.setOnClickListener(this);

        FontHelper.setOpenSansBold((TextView)findViewById(R.id.new_msg_number));
        // getExtras() is dereferenced here and in onResume, onNewIntent and returnToMainScreen, so
        // the launching intent must carry extras.
        Bundle bundle = getIntent().getExtras();

        groupId = bundle.getString("profileGroupId", null);
        // Storing an empty id as null means every later groupId null check stands for a direct
        // chat.
        if (groupId != null && groupId.equals("")) {
            groupId = null;
        }

        // Only ids that start with g_ are looked up as groups. If the group is missing from the
        // group table, the screen is ended with finish().
        if (groupId != null && groupId.startsWith("g_")) {
            groupDetails = XMPPClient.getInstanse().friendsDataBase.groupTable.getGroup(groupId);
            if (groupDetails != null) {
                refreshGroupInfo();
            } else {
                finish();
            }
        } else {
            // With method-contact-selected set, only the contact id is taken from the intent and
            // the rest is read from the database. An unknown id gets placeholders: the id as
            // nickname and N/A as photo path.
            isContactSelected = getIntent().getExtras().getBoolean( "method-contact-selected");
            if(isContactSelected){
                contactId = bundle.getString( "profileContactId" );
                ArrayList<Listing> con = XMPPClient.getInstanse().friendsDataBase.getContactsById(contactId);
                if(con == null) {
                    contactExists = false;
                    contactHost = "";
                    contactNickName = contactId;
                    contactGroupId = "";
                    contactPhotoPath = "N/A";
                }else{
                    // Only the first matching entry is used.
                    contactHost = con.get(0).getHost();
                    contactNickName = con.get(0).getNickName();
                    contactGroupId = con.get(0).getGroupId();
                    contactPhotoPath = con.get(0).getPhotoPath();
                }
            }else {
                // Otherwise the caller supplies all four values; the photo path is not passed this
                // way and stays null.
                contactId = getIntent().getExtras().getString("profileContactId");
                contactHost = getIntent().getExtras().getString("profileContactHost");
                contactNickName = getIntent().getExtras().getString("profileContactNickName");
                contactGroupId = getIntent().getExtras().getString("profileContactGroupId");
            }

            // A missing or empty nickname falls back to the formatted contact id, so the title is
            // never blank.
            if(contactNickName == null || contactNickName.equals("")){
                contactNickName = DevUtil.formatPhoneNumber(contactId);
            }
            titleView.setText(contactNickName);
        }

        findViewById(R.id.action_bar_title_view).setOnClickListener(this);
        // Looked up in both modes. In group mode contactId and contactHost are null, and only the
        // direct-chat branch below uses the result.
        Listing contact = XMPPClient.getInstanse().friendsDataBase.getContactByGroup(new ContactKey(contactId, contactHost), contactGroupId);
        Bitmap thumb = null;
        ImageView imageViewPP = (ImageView) toolbar.findViewById(R.id.image_profile_pic);

        // Direct-chat header: the cached status photo bytes are tried first, then the content Uri
        // fallback. If both fail, the view keeps its layout default.
        if (groupId == null) {

            if(contact != null && contact.getStatusPhotoPath() != null && !(contact.getStatusPhotoPath().equals("N/A")) ) {
                Logger2.logNotice("ProfilePicUpdate --- Status Photo is there " +contact.getStatusPhotoPath() );
                byte [] statusArray = contact.getStatusPhoto();

                // Arrays of 5 bytes or fewer count as no picture and are not decoded.
                if(statusArray.length > 5) {
                    Logger2.logNotice("ProfilePicUpdate --- byte array is proper");
                    thumb = DevUtil.decodeBitmap(statusArray);
                    if(thumb != null){
                        // Scaled to a square that is chat_profile_pic_width on each side, then
                        // clipped round at the same size. The group branch, the Uri fallback and
                        // the download callback repeat these two steps.
                        thumb = Bitmap.createScaledBitmap(thumb, (int) getResources().getDimension(R.dimen.chat_profile_pic_width), (int) getResources().getDimension(R.dimen.chat_profile_pic_width), false);
                        thumb = DevUtil.toRoundedBitmap(thumb, (int)  getResources().getDimension(R.dimen.chat_profile_pic_width));
                    }
                }
            }

            // Falls back to the content Uri kept in getPhotoPath. Read errors are only printed and
            // leave the default picture.
            if(thumb == null && contact != null && contact.getPhotoPath() != null && contact.getPhotoPath().length() > 1
                    && !contact.getPhotoPath().equals("") && !contact.getPhotoPath().equals("N/A")){
                Logger2.logInfo("contactPhotoPath = " + contact.getPhotoPath() + " length = " + contact.getPhotoPath().length() );
                try {
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(contact.getPhotoPath()));
                    if (originalBitmap != null) {
                        thumb = Bitmap.createScaledBitmap(originalBitmap, (int) getResources().getDimension(R.dimen.chat_profile_pic_width), (int) getResources().getDimension(R.dimen.chat_profile_pic_width), false);
                        thumb = DevUtil.toRoundedBitmap(thumb, (int)  getResources().getDimension(R.dimen.chat_profile_pic_width));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // Download the profile picture if it is out of sync
            if(contact != null) {
                Logger2.logNotice("DownloadprofileFromS3DEV ... Ts = " + contact.getStatusTimeStamp() + " server = " + contact.getStatusUpdated());

                // A status time stamp of exactly 404 is the value this code treats as out of sync,
                // and it starts a fresh download; any other value keeps the cached picture.
                if (contact.getStatusTimeStamp() == 404) {
                    Logger2.logNotice(logTag + " DownloadprofileFromS3DEV Profile is out of Sync for User  = " + contact.getNickName() + " Download Now ...");
                    // The target file is Chatter_profile_<contact id>.jpg in the sent-images
                    // folder. A leftover file is deleted before the download, and
                    // downloadProfileFromS3Done deletes the file again after copying its bytes
                    // into the database.
                    File outFile = new File(MediaStorage.getSentImagesDir() + File.separator + "Chatter_profile_" + contact.getContactId() + ".jpg");
                    if (outFile.exists()) {
                        Logger2.logNotice("DeleteLocalFile ........ before downloading  new for " + contact.getContactId());
                        outFile.delete();
                    }

                    // The contact itself is passed as the unique id, with type individual.
                    // downloadProfileFromS3Done casts it back to Listing, so the two must stay in
                    // step.
                    ProfileDownloadTask pdt = new ProfileDownloadTask(ChatHistoryActivity.this, this, contact.getStatusPhotoPath(), outFile.getAbsolutePath(), contact, "individual");
                    // Runs on the thread pool, so it does not wait behind other AsyncTasks queued
                    // on the default serial executor.
                    pdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }



        }else{
            // Group-chat header: the default group icon is set as the background, and a decoded
            // group picture is drawn on top of it as the image.
            imageViewPP.setBackground(getResources().getDrawable(R.drawable.default_group_icon));
            // Both the stored picture and the sync check are skipped when the group has no status
            // photo path or the path is N/A.
            if(groupDetails != null && groupDetails.getStatusPhotoPath() != null && !groupDetails.getStatusPhotoPath().equals("N/A")) {
                Logger2.logNotice("ProfilePicUpdate --- Status Photo is there");
                byte[] statusArray = groupDetails.getPicture();
                if (statusArray != null && statusArray.length > 5) {
                    Logger2.logNotice("ProfilePicUpdate --- byte array is proper");
                    thumb = DevUtil.decodeBitmap(statusArray);
                    if (thumb != null) {
                        thumb = Bitmap.createScaledBitmap(thumb, (int) getResources().getDimension(R.dimen.chat_profile_pic_width), (int) getResources().getDimension(R.dimen.chat_profile_pic_width), false);
                        thumb = DevUtil.toRoundedBitmap(thumb, (int)  getResources().getDimension(R.dimen.chat_profile_pic_width));
                    }
                }

                // Download the group icon if it is out of sync
                Logger2.logNotice("DownloadprofileFromS3DEV ... Ts = " + groupDetails.getStatusTimeStamp() + " server = " + groupDetails.getStatusUpdated());

                if (groupDetails.getStatusTimeStamp() == 404) {
                    Logger2.logNotice(logTag + "DownloadprofileFromS3DEV Profile is out of Sync for Group  = " + groupDetails.getTitle()
                            + " Download Now ...");
                    // Same pattern as the contact case, with Group_profile_<group id>.jpg as the
                    // file name.
                    File outFile = new File(MediaStorage.getSentImagesDir() + File.separator + "Group_profile_" + groupDetails.getGroupId() + ".jpg");
                    if (outFile.exists()) {
                        Logger2.logNotice("DeleteLocalFile ........ before downloading  new for " + groupDetails.getGroupId());
                        outFile.delete();
                    }

                    // Here the unique id is the group id string, with type group, which
                    // downloadProfileFromS3Done casts back to String.
                    ProfileDownloadTask pdt = new ProfileDownloadTask(ChatHistoryActivity.this, this, groupDetails.getStatusPhotoPath(), outFile.getAbsolutePath(), groupDetails.getGroupId(), "group");
                    pdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        // When no picture was decoded, the image view keeps whatever it showed before.
        if(thumb != null) {
            imageViewPP.setImageBitmap(thumb);
        }
        imageViewPP.setVisibility(View.VISIBLE);
        imageViewPP.setOnClickListener(this);


        chatListView = (ListView)findViewById(R.id.chat_list);
        Logger2.logInfo(logTag +" groupId = " + groupId + " groupDetails = " + groupDetails);
        int totalItem = 0;

        // Group mode gives the adapter the group and a key made of the group id, the XMPP host and
        // an empty group field, and it hides both call buttons. Direct mode gives the adapter the
        // contact key. totalItem is the chat's total stored message count.
        if(groupDetails != null){
            chatKey = new ContactKey(groupDetails.getGroupId(), ServerConfig.xmppHost, "");
            chatAdapter = new ChatAdapter(this, null, groupDetails, this, chatListView);
            toolbar.findViewById(R.id.action_audio_call_view).setVisibility(View.GONE);
            toolbar.findViewById(R.id.action_video_call_view).setVisibility(View.GONE);
            totalItem = XMPPClient.getInstanse().friendsDataBase.statusTable.getGroupChatCount(groupDetails.getGroupId());
        }else {
            chatKey = new ContactKey(contactId, contactHost, contactGroupId);
            chatAdapter = new ChatAdapter(this, chatKey, null, this, chatListView);
            totalItem = XMPPClient.getInstanse().friendsDataBase.statusTable.getChatCount(chatKey);
        }
        chatListView.setAdapter(chatAdapter);
        // The chat's unread received messages, as its chat-list row counts them, read before
        // onResume marks them read; the divider goes above the first of them. onPause sets it back
        // to 0.
        int unread = 0;
        for (ChatEntry entry : XMPPClient.getInstanse().friendsDataBase.statusTable.getUnreadMessageInfo().messages) {
            unread += chatKey.id.equals(entry.groupId != null ? entry.groupId : entry.senderNumber) ? 1 : 0;
        }
        chatAdapter.setUnreadCount(unread);
        final int finalTotalItem = totalItem;
        // Posted to the message queue, so it runs after onCreate has returned and the adapter is
        // attached. The target is the adapter count minus the stored total plus one; for example,
        // 25 adapter rows and 20 stored messages select position 6.
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(chatAdapter.getCount() - finalTotalItem +1);
            }
        });

        messageInput = (EditText)findViewById(R.id.edit_chat_msg);
        // Only afterTextChanged acts; the other two callbacks just log.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger2.logInfo(logTag + "onTextChanged:  s = " + s + " start = " + start + " before = " + before + " count = " + count);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger2.logInfo(logTag + "beforeTextChanged: s = " + s + " start = " + start + " count = " + count);
            }

            // Trims leading and trailing whitespace before deciding, so input made only of spaces
            // or newlines keeps send disabled; for example, "  hi " becomes "hi" and enables it.
            // The escapeJava result is only logged here; the send case in onClick does the
            // encoding for sending.
            @Override
            public synchronized void afterTextChanged(Editable s) {
                String actText = s.toString().replaceAll("^\\s+|\\s+$", "");
                Logger2.logError(logTag + "afterTextChanged: s = " + s.toString());

                String toUnicodeEncoded = StringEscapeUtils.escapeJava(actText);
                Logger2.logError(logTag + "afterTextChanged: toUnicodeEncoded = " + toUnicodeEncoded);

                if(actText != null && actText.length() > 0){
                    sendButton.getBackground().setAlpha(255);
                    sendButton.setClickable(true);
                }else{
                    sendButton.getBackground().setAlpha(100);
                    sendButton.setClickable(false);
                }
            }
        });

        sendButton.setSelected(false);
        //Added for EMOJI
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        emojiEditText = (EmojiconEditText) findViewById(R.id.edit_chat_msg);
        emojiEditText.init();
        emojiEditText.setOnClickListener(this);

        View contentView = findViewById(R.id.chat_history_root_layout);
        emojiButton = (ImageView) findViewById(R.id.img_btn_chat_emoji);

        // Give the topmost view of your activity connect emoji popup
        emojiPopup = new EmojiconsPopup(contentView, this);
        emojiButton.setOnClickListener(this);

        emojiPopup.setSizeForSoftKeyboard();

        // If the emoji popup is dismissed, change emojiButton to smiley icon

        emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                    emojiButton.setImageResource(R.drawable.smiley);
            }
        });

        // If the text keyboard closes, also dismiss the emoji popup

        emojiPopup.setOnKeyboardCloseListener(new EmojiconsPopup.OnKeyboardCloseListener(){

            @Override
            public void onKeyboardClose() {
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
            }
        });

        // Insert the clicked emoji at the cursor position
        emojiPopup.setOnEmojiconClickListener(new EmojiconClickListener() {

            @Override
            public void onEmojiconClick(Emojicon emojicon) {
                if (emojiEditText == null || emojicon == null) {
                    return;
                }

                // With a selection, the emoji replaces it whichever end the user dragged from.
                // With text hello and a selection from 4 back to 1, min and max give 1..4, which
                // leaves h, the emoji, then o. A negative start means there is no cursor, so the
                // emoji is appended.
                int start = emojiEditText.getSelectionStart();
                int end = emojiEditText.getSelectionEnd();
                if (start < 0) {
                    emojiEditText.append(emojicon.getEmoji());
                } else {
                    emojiEditText.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });
        emojiPopup.setOnBackspaceClickListener(new EmojiconsPopup.OnBackspaceClickListener() {

            @Override
            public void onBackspaceClick() {
                // Builds a single DEL key-down event (action 0) and feeds it to the field, so one
                // character is deleted as a hardware backspace would delete it. No matching key-up
                // is sent.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
                        0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                emojiEditText.dispatchKeyEvent(event);
            }
        });
    }

    /**
     * Reloads the group and refreshes the title, the member subtitle and the left-group notice.
     * The group must still exist in the table, because the result is used without a null check.
     * With four member items the subtitle reads 4 followed by str_friends; with no item list it
     * reads str_you.
     */
    private void refreshGroupInfo()
    {
        groupDetails = XMPPClient.getInstanse().friendsDataBase.groupTable.getGroup(groupId);

        Logger2.logInfo("group active type = " + groupDetails.getActiveType());
        titleView.setText(groupDetails.getTitle());
        TextView subTitleView = (TextView) toolbar.findViewById(R.id.txt_action_bar_sub_title);
        subTitleView.setVisibility(View.VISIBLE);

        StringBuilder groupMemberString = null;

        if(groupDetails.getItems() != null) {
            groupMemberString = new StringBuilder("" + Integer.valueOf(groupDetails.getItems().size()).toString()  + " " +getResources().getString(R.string.str_friends));
        }

        if(groupMemberString != null) {
            Logger2.logInfo("check#" + groupMemberString.toString() + "#");
            subTitleView.setText(groupMemberString.toString());
        }else{
            subTitleView.setText(getResources().getString(R.string.str_you));
        }

        // 17: the user has left the group
        if(groupDetails.getActiveType() == 17){
            findViewById(R.id.txt_extited_group).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the confirmation panel and recomputes the send button from the trimmed input, using
     * the same rule as the TextWatcher. It is needed when a confirmation is sent, cancelled or
     * backed out of, since none of those change the text.
     */
    private void updateSendButton(){

        findViewById(R.id.confirmation_main_view).setVisibility(View.GONE);
        String actText = messageInput.getText().toString().replaceAll("^\\s+|\\s+$", "");

        if (actText != null && actText.length() > 0) {
            sendButton.getBackground().setAlpha(255);
            sendButton.setClickable(true);
        } else {
            sendButton.getBackground().setAlpha(100);
            sendButton.setClickable(false);
        }
    }

    /**
     * Single dispatcher for every registered view; ids without a case go to BaseActivity's
     * onClick.
     */
    @Override
    public void onClick(View v)
    {
        Logger2.logInfo("here id is " + v.getId());
        switch(v.getId())
        {
            // If returnToMainScreen starts the main screen first, finishing afterwards leaves that
            // screen in front.
            case R.id.btn_action_bar_back:
                returnToMainScreen();
                finish();
                break;

            case R.id.btn_action_audio_call:
            case R.id.action_audio_call_view:
                // Drawing over other apps is a runtime permission only from API 23, so below that
                // the check is skipped. Without the permission, the permission dialog is shown and
                // no call starts.
                int overlayPermissionCallAudio = 1;            //Ok
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.canDrawOverlays(this)) {
                        overlayPermissionCallAudio = 0;       //FAILED
                    }
                }

                if (overlayPermissionCallAudio == 0) {      //FAILED
                    Logger2.logNotice("Marshmallow OverLay Dialog From Base Activity");
                    DevUtil.showOverlayPermissionDialog(this);
                    break;
                } else {

                    startCall(true);

                    break;
                }


            // Same permission gate as the audio call; startCall(false) then starts a video call.
            case R.id.btn_action_video_call:
            case R.id.action_video_call_view:

                int overlayPermissionCallVideo = 1;            //Ok
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.canDrawOverlays(this)) {
                        overlayPermissionCallVideo = 0;       //FAILED
                    }
                }

                if (overlayPermissionCallVideo == 0) {      //FAILED
                    Logger2.logNotice("Marshmallow OverLay Dialog From Base Activity");
                    DevUtil.showOverlayPermissionDialog(this);
                    break;
                } else {
                    startCall(false);
                    break;
                }


            // Deleting asks first, using a custom alert layout; only the OK button deletes
            // anything.
            case R.id.btn_action_bar_delete:
            case R.id.action_bar_delete_view:
                Logger2.logNotice("DELETEME ---- clicking on delete Btn");

                LayoutInflater li = LayoutInflater.from(this);
                View promptsView = li.inflate(R.layout.custom_alert_view, null);

                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setView(promptsView);

                TextView alertMessage = (TextView)promptsView.findViewById(R.id.txt_alert);
                alertMessage.setText(getResources().getString(R.string.str_alert_delete_selected_history));

                Button okButton = (Button) promptsView.findViewById(R.id.btn_alert_yes);
                Button cancelButton = (Button) promptsView.findViewById(R.id.btn_alert_cancel);
                FontHelper.setRobotoRegular(okButton);
                FontHelper.setRobotoRegular(cancelButton);
                FontHelper.setRobotoRegular(alertMessage);

                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // Each selected message is deleted one by one from its group or direct
                        // table. The single refresh afterwards reloads the lists. Nothing
                        // happens when the selection is empty.
                        if(chatAdapter.selectedItems.size() > 0){

                            ArrayList<String> keys = new ArrayList<String>();
                            for (Map.Entry<String, Profile> entry : chatAdapter.selectedItems.entrySet()){
                                Profile chat = entry.getValue();

                                if (groupDetails != null) {
                                    XMPPClient.getInstanse().friendsDataBase.statusTable.deleteMessage(chat);
                                }else{
                                    XMPPClient.getInstanse().friendsDataBase.statusTable.deleteMessage(chat);
                                }
                                Logger2.logNotice("DELETEME   deleting.....");
                            }

                            XMPPClient.getInstanse().friendsDataBase.statusTable.refresh();

                            chatAdapter.selectedItems.clear();
                            chatAdapter.exitSelectionMode();

                            refreshChatList();

                            // Returns to the normal toolbar: call buttons shown, selection actions
                            // hidden.
                            findViewById(R.id.action_audio_call_view).setVisibility(View.VISIBLE);
                            findViewById(R.id.action_video_call_view).setVisibility(View.VISIBLE);
                            findViewById(R.id.action_bar_delete_view).setVisibility(View.GONE);
                            findViewById(R.id.action_bar_copy_view).setVisibility(View.GONE);
                            findViewById(R.id.action_bar_fwd_view).setVisibility(View.GONE);
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;


            case R.id.action_bar_copy_view:
            case R.id.btn_action_bar_copy:

                // copyMessagesToClipboard does nothing when no message is selected.
                copyMessagesToClipboard();
                break;

            case R.id.action_bar_fwd_view:
            case R.id.btn_action_bar_fwd:

                // Only the launchedDueToChatFwd flag goes into the intent; no message data is
                // attached here.
                Intent intentToFWD = new Intent();
                intentToFWD.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToFWD.setClass(ChatHistoryActivity.this, SendToChatHistoryContactsActivity.class);
                intentToFWD.putExtra("launchedDueToChatFwd", true);
                startActivity(intentToFWD);
                break;

            case R.id.action_bar_title_view:
            case R.id.image_profile_pic:
                Logger2.logInfo("here image_profile_pic id is " + v.getId());
                // Tapping the header title or picture opens group info for a group and the
                // contact's profile otherwise.
                if(groupDetails != null){
                    Intent intentForGroup = new Intent();
                    intentForGroup.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentForGroup.putExtra("profileGroupId", groupDetails.getGroupId());
                    // A photo path of 2 characters or fewer is left out of the extras.
                    if(groupDetails.getStatusPhotoPath() != null && groupDetails.getStatusPhotoPath().length() > 2) {
                        intentForGroup.putExtra("profileProfilePhotoPath", groupDetails.getStatusPhotoPath());
                    }

                    intentForGroup.putExtra("launchedForEditGroup", true);
                    intentForGroup.putExtra("launchedForGroupId", groupDetails.getGroupId());

                    intentForGroup.setClass(ChatHistoryActivity.this, ViewGroupInfo.class);
                    startActivity(intentForGroup);
                }else {
                    Intent intentForContact = new Intent();
                    intentForContact.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentForContact.setClass(ChatHistoryActivity.this, ProfileViewActivity.class);
                    intentForContact.putExtra("profileContactId", contactId);
                    intentForContact.putExtra("profileContactHost", contactHost);
                    intentForContact.putExtra("profileContactGroupId", contactGroupId);
                    intentForContact.putExtra("showCallHistorySkip", true);
                    if(groupDetails != null){
                        intentForContact.putExtra("profileContactGroupId", groupDetails.getGroupId());
                    }
                    startActivity(intentForContact);
                }
                break;

            case R.id.img_btn_chat_send:

                // Leading and trailing whitespace is dropped, and text over 10000 characters is
                // cut to its first 9999; a 12000-character message is sent as 9999 characters.
                String actText = messageInput.getText().toString().replaceAll("^\\s+|\\s+$", "");

                if(actText.length() > 10000){
                    actText = actText.substring(0,9999);
                }

                for (int i = 0; i < actText.length(); i++) {
                    Logger2.logNotice("DonotuploadC Before Encoding chat at  " + i + " = " + actText.charAt(i));
                }

                Logger2.logError(logTag + " length = " + actText.length() + "actText chatString = " + actText.toString() + " length = " + actText.length() );

                if(actText != null && actText.length() > 0)
                {
                    // escapeJava turns non-ASCII characters into backslash-u escapes and puts a
                    // backslash before quotes and backslashes; escapeXml then escapes XML markup.
                    // For example, < becomes &lt;, and a double quote first gains a backslash and
                    // then becomes &quot;.
                    String toUnicodeEncoded = StringEscapeUtils.escapeJava(actText);
                    String newchatString  = StringEscapeUtils.escapeXml(toUnicodeEncoded);

                    Logger2.logError(logTag + "toUnicodeEncoded chatString = " + newchatString);
                    // Indexing newchatString with actText's length stays in range, because
                    // escaping only ever lengthens the string.
                    for (int i = 0; i < actText.length(); i++) {
                        Logger2.logNotice("DonotuploadC After Encoding chat at  " + i + " = " + newchatString.charAt(i));
                    }
                    // Group messages go to a key made of the group id and the XMPP host, and
                    // direct messages go to chatKey. The two sends use different type codes, 221
                    // and 201.
                    if(groupDetails != null){
                        XMPPClient.getInstanse().sendChatMsg(new ContactKey(groupId, ServerConfig.xmppHost), newchatString, this, 2, 221,false, null );
                    }else{
                        XMPPClient.getInstanse().sendChatMsg(chatKey,newchatString, this, 2, 201,false,null);
                    }
                }

                // The field is cleared even when nothing was sent, for example after
                // whitespace-only input.
                messageInput.setText("");
                break;

            case R.id.chat_image_upload_view:
            case R.id.img_btn_chat_upload:
                // While getConnectionDetails returns a value, the attachment panel is refused with
                // a toast. Otherwise the keyboard is hidden so it does not cover the panel, and
                // the panel opens.
                boolean callInProgress = (XMPPClient.getInstanse().getConnectionDetails() != null);

                if(! callInProgress ) {
                    View view = ChatHistoryActivity.this.getCurrentFocus();

                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    findViewById(R.id.attach_main_view).setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(this, getResources().getString(R.string.str_due_to_call_stopping_open), Toast.LENGTH_LONG).show();


                }
                break;

            // Toggles the emoji popup. With the keyboard already up, the popup opens over it at
            // once. Otherwise the field is focused, the keyboard is requested, and
            // showAtBottomPending defers the popup until the keyboard appears. The button icon
            // switches to a keyboard, and the dismiss listener puts the smiley back.
            case R.id.img_btn_chat_emoji:
                if (!emojiPopup.isShowing()) {

                    if (emojiPopup.isKeyboardOpen()) {
                        emojiPopup.showAtBottom();
                        emojiButton.setImageResource(R.drawable.keyboard);
                    } else {
                        emojiEditText.setFocusableInTouchMode(true);
                        emojiEditText.requestFocus();
                        emojiPopup.showAtBottomPending();
                        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(emojiEditText, InputMethodManager.SHOW_IMPLICIT);
                        emojiButton.setImageResource(R.drawable.keyboard);
                    }
                }else {
                    emojiPopup.dismiss();
                }
                break;
            // Tapping the field closes the popup so the normal keyboard is used.
            case R.id.edit_chat_msg:
                emojiPopup.dismiss();
                break;

            case R.id.scrol_down_control:
                scrollToBottom();
                break;

            case R.id.attach_main_view:
                findViewById(R.id.attach_main_view).setVisibility(View.GONE);
                break;

            case R.id.attach_video_view:
            case R.id.btn_attach_video:
            case R.id.attach_video_title_view:
                findViewById(R.id.attach_main_view).setVisibility(View.GONE);
                try{
                    // The file name carries the current time in milliseconds, so each capture gets
                    // a new file. EXTRA_VIDEO_QUALITY 0 asks for low quality, and request code 3
                    // brings the result back to onActivityResult.
                    targetFilename = MediaStorage.getSentVideosDir() + File.separator + "still_" + System.currentTimeMillis() + ".mp4";
                    Logger2.logInfo(" targetFilename = " + targetFilename);
                    File targetFile5 = new File(targetFilename);
                    if(targetFile5.exists()) targetFile5.delete();
                    Uri imagePath5 = Uri.fromFile(targetFile5);

                    Intent intentCapture5 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                    intentCapture5.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);

                    intentCapture5.putExtra(MediaStore.EXTRA_OUTPUT, imagePath5);
                    // If no app can record video, nothing happens and no message is shown.
                    if (intentCapture5.resolveActivity(getPackageManager()) != null)
                    {
                        startActivityForResult(intentCapture5, 3);
                    }
                }catch( Exception e){
                    e.printStackTrace();
                    Logger2.logInfo("exception came captureVideo");
                    Toast.makeText(this, getResources().getString(R.string.msg_application_not_supported), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.attach_camera_view:
            case R.id.btn_attach_camera:
            case R.id.attach_camera_title_view:
                findViewById(R.id.attach_main_view).setVisibility(View.GONE);

                try{
                    // Photo capture uses request code 2 and a .jpg file in the sent-images folder,
                    // named the same way as videos.
                    targetFilename = MediaStorage.getSentImagesDir() + File.separator + "still_" + System.currentTimeMillis() + ".jpg";
                    Logger2.logInfo("targetFilename =  " + targetFilename);

                    File targetFile3 = new File(targetFilename);
                    if(targetFile3.exists()) targetFile3.delete();
                    Uri imagePath3 = Uri.fromFile( targetFile3);

                    Intent intentCapture3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentCapture3.putExtra(MediaStore.EXTRA_OUTPUT, imagePath3);
                    if (intentCapture3.resolveActivity(getPackageManager()) != null)
                    {
                        startActivityForResult(intentCapture3, 2);
                    }
                }catch( Exception e){
                    e.printStackTrace();
                    Logger2.logInfo("exception came capturePhoto");
                    Toast.makeText(this, getResources().getString(R.string.msg_application_not_supported), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.attach_mic_view:
            case R.id.btn_attach_mic:
            case R.id.attach_mic_title_view:
                // Opens the recording panel in its idle state: button labelled record, send dimmed
                // and disabled, duration 00:00. It does not stop a recording that is already
                // running.
                findViewById(R.id.attach_main_view).setVisibility(View.GONE);
                findViewById(R.id.audio_record_main_view).setVisibility(View.VISIBLE);

                TextView startButton = (TextView) findViewById(R.id.btn_audio_record_start);
                startButton.setText(getResources().getString(R.string.str_record));
                findViewById(R.id.img_audio_record_send).getBackground().setAlpha(100);
                findViewById(R.id.img_audio_record_send).setClickable(false);

                TextView audioRecordDurationTextView = (TextView) findViewById(R.id.text_audio_record_duration);
                audioRecordDurationTextView.setText("00:00");
                break;
            case R.id.attach_gallery_video_view:
            case R.id.btn_attach_gallery_video:
            case R.id.attach_gallery_video_title_view:
                findViewById(R.id.attach_main_view).setVisibility(View.GONE);

                try {
                    // Gallery video pick. Image and video picks share request code 5, so mediaType
                    // is set first to tell them apart when the result arrives.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("video/*");
                    String[] extraMimeTypes = { "video/*" };
                    photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes);
                    mediaType = 2;
                    startActivityForResult(photoPickerIntent, 5);
                }catch( Exception e){
                    e.printStackTrace();
                    Logger2.logInfo("exception came selectOnlyVideo");
                    Toast.makeText(this, getResources().getString(R.string.msg_application_not_supported), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.attach_gallery_image_view:
            case R.id.btn_attach_gallery_image:
            case R.id.attach_gallery_image_title_view:
                findViewById(R.id.attach_main_view).setVisibility(View.GONE);

                try{
                    Intent photoPicker1Intent = new Intent(Intent.ACTION_PICK);
                    photoPicker1Intent.setType("image/*");
                    String[] extraMimeTypes1 = { "image/*" };
                    photoPicker1Intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes1);
                    mediaType = 1;
                    startActivityForResult(photoPicker1Intent, 5);
                }catch( Exception e){
                    e.printStackTrace();
                    Logger2.logInfo("exception came selectOnlyImage");
                    Toast.makeText(this, getResources().getString(R.string.msg_application_not_supported), Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.attach_contact_view:
            case R.id.btn_attach_contact:
            case R.id.attach_contact_title_view:
                findViewById(R.id.attach_main_view).setVisibility(View.GONE);

                // Contact pick uses request code 1; onActivityResult does the number lookup.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.img_audio_record_send:
                // Sends the recording as a memory upload. The send image only becomes clickable in
                // stopAudioRecording, so the file is complete by the time it is sent.
                if(audioFilePath != null){
                    findViewById(R.id.audio_record_main_view).setVisibility(View.GONE);
                    sendFile(audioFilePath,null,true);
                }
                break;

            // Cancel stops any running recording and forgets the path; the toast appears only if a
            // recording had been started.
            case R.id.btn_audio_record_cancel:
                if(audioFilePath != null){
                    Toast.makeText(this,R.string.msg_record_canceled,Toast.LENGTH_LONG).show();
                }
                findViewById(R.id.audio_record_main_view).setVisibility(View.GONE);
                stopAudioRecording();
                audioFilePath = null;
                break;
            // One button toggles. With no recorder it starts recording and relabels itself stop;
            // otherwise it stops.
            case R.id.btn_audio_record_start:
                if(recorder == null){
                    try {
                        if (recorder == null) {
                            TextView startButton1 = (TextView) findViewById(R.id.btn_audio_record_start);
                            startButton1.setText(getResources().getString(R.string.str_stop));
                            findViewById(R.id.img_audio_record_send).getBackground().setAlpha(100);
                            findViewById(R.id.img_audio_record_send).setClickable(false);

                            TextView audioRecordDurationTextView1 = (TextView) findViewById(R.id.text_audio_record_duration);
                            audioRecordDurationTextView1.setText("00:00");


                            // The timer fires first after 1 s and then every second. TimerTask
                            // runs on the timer's own thread, so it switches to the UI thread
                            // before touching views.
                            recordStartTime = System.currentTimeMillis();

                            if (durationTask == null) {
                                durationTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateDurationText();
                                            }
                                        });
                                    }
                                };

                                durationTimer = new Timer();
                                durationTimer.schedule(durationTask, 1000, 1000);
                            }

                            // Every recording writes to the same still.aac path, so a new
                            // recording replaces the previous file. The container is THREE_GPP and
                            // the encoder is AAC.
                            audioFilePath = MediaStorage.getAudioDir() + File.separator + "still.aac";
                            Logger2.logInfo("startAudioRecording targetAudioFilename = " + audioFilePath);

                            recorder = new MediaRecorder();
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                            recorder.setOutputFile(audioFilePath);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            // MediaRecorder needs its source, format, output file and encoder set
                            // before prepare, and prepare before start. On failure the recorder is
                            // released and cleared, so the next tap can try again.
                            recorder.prepare();
                            recorder.start();
                        } else {
                            stopAudioRecording();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.logInfo("prepare() failed");
                        recorder.release();
                        recorder = null;
                    }
                }else {
                    stopAudioRecording();
                }
                break;

            // Sends whatever is pending: a shared contact card when contactName is set, otherwise
            // a gallery attachment when one exists along with a recipient map.
            case R.id.img_btn_confirmation_send:
                Logger2.logNotice(logTag + "Send confirmtion targtFile name = " + targetFilename + " selected Contact Uri = " + selectedContactUri);
                Logger2.logNotice(logTag + " Sending Contact Name = " + contactName);
                if(contactName != null){
                    String mediaName = "";
                    String inviteContactString = "";
                    // Each number is prepended, so the list comes out reversed: numbers A then B
                    // give B, newline, A, newline. This chatString version is only logged.
                    for(int i = 0; i < selectedNumbers.size(); i++){
                        String numberLine = selectedNumbers.get(i) +  System.getProperty("line.separator");
                        mediaName = numberLine + mediaName;
                    }

                    // The do-while reads an element before testing hasNext, so this size check
                    // keeps it away from an empty set.
                    if(uniqueNumbers.size() > 0){
                        Iterator itr = uniqueNumbers.iterator();
                        do  {
                            String element = (String) itr.next();
                            String cNumber = element +  System.getProperty("line.separator");
                            inviteContactString = cNumber + inviteContactString;
                        }while(itr.hasNext());
                    }
                    // The text actually sent: the contact name on the first line, then each
                    // distinct number on its own line, in the set's iteration order.
                    String sendInviteContactString = contactName + System.getProperty("line.separator") + inviteContactString;
                    String chatString = contactName + System.getProperty("line.separator") + mediaName;

                    for (int i = 0; i < chatString.length(); i++) {
                        Logger2.logNotice("DonotuploadC Before Encoding chat at  " + i + " = " + chatString.charAt(i));
                    }
                    String toUnicodeSendInvite  = StringEscapeUtils.escapeXml(StringEscapeUtils.escapeJava(sendInviteContactString));

                    String toUnicodeEncoded  = StringEscapeUtils.escapeXml(StringEscapeUtils.escapeJava(chatString));

                    Logger2.logError(logTag + "DonotuploadC toUnicodeEncoded chatString = " + toUnicodeEncoded);
                    for (int i = 0; i < toUnicodeEncoded.length(); i++) {
                        Logger2.logNotice("DonotuploadC After Encoding chat at  " + i + " = " + toUnicodeEncoded.charAt(i));
                    }

                    // Group and direct sends differ in key and in type code, 229 against 209. Both
                    // carry the contact name and sliqNumber alongside the encoded text.
                    if(groupDetails != null){
                        XMPPClient.getInstanse().sendChatMsgContact(new ContactKey(groupId, ServerConfig.xmppHost), toUnicodeSendInvite, this, 9, 229,false, contactName, sliqNumber );
                    }else{
                        XMPPClient.getInstanse().sendChatMsgContact(chatKey, toUnicodeSendInvite, this, 9, 209,false, contactName, sliqNumber);
                    }

                    Logger2.logNotice(logTag + "Send startUploadToS3");
                }else if (mediaItems != null && (contactMap != null || groupMap != null)){
                    Logger2.logNotice(logTag + "Send canStartUpload");
                    FileShareHelper.sendToContacts(ChatHistoryActivity.this,true,true, mediaItems,null, contactMap, groupMap, false, null);
                }

                // Reset after both branches, so a later confirmation cannot resend the same
                // content.
                selectedContactUri = null;
                mediaItems = null;
                contactMap = null;
                groupMap = null;
                contactName = null;
                selectedNumbers = null;
                sliqNumber = "";
                uniqueNumbers = null;
                updateSendButton();
                break;

            // Cancel only closes the panel and restores the send button; it does not clear the
            // pending fields.
            case R.id.btn_confirmation_cancel:
                updateSendButton();
                Toast.makeText(this, R.string.msg_selection_canceled, Toast.LENGTH_LONG).show();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Runs on the UI thread once a second while recording. It shows the whole minutes and seconds
     * elapsed since recordStartTime; 125 s gives 02:05. At 1200 s it shows a toast and stops the
     * recording.
     */
    void updateDurationText()
    {
        int elapsedSeconds = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
        int minutes = elapsedSeconds / 60;
        String strMin = String.format("%02d", minutes);
        String strSec = String.format("%02d", elapsedSeconds - minutes * 60);
        Logger2.logError(logTag + "updateDurationText: strMin = " + strMin + "  strSec = " + strSec);
        ((TextView) findViewById(R.id.text_audio_record_duration)).setText(strMin + ":" + strSec);
        // recordings stop after 20 minutes
        if (elapsedSeconds >= 1200) {
            Toast.makeText(this, R.string.msg_record_reached_max_duration, Toast.LENGTH_LONG).show();
            stopAudioRecording();
        }
    }

    /**
     * Stopping here releases the microphone and the timer if the screen closes mid-recording.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopAudioRecording();
        hideSoftInput();
    }

    /**
     * Stops any recording before calling, then requires a network connection. The status from
     * startCall picks the reaction: -1 shows msg_connecting_yourself, 1 a toast about a call in
     * progress, 2 the invalid-number alert, 3 nothing, and any other value opens the connecting
     * dialog.
     */
    private void startCall(boolean isAudio)
    {
        stopAudioRecording();
        if(DevUtil.isNetworkConnected(getApplicationContext())) {
            int status = XMPPClient.getInstanse().startCall(new ContactKey(contactId, contactHost), contactGroupId, this, 0, isAudio,contactNickName);
            if(status == -1){
                DevUtil.showThemedAlertDialog(this,getResources().getString(R.string.msg_connecting_yourself));
            }else if(status == 1){
                Toast.makeText(this, R.string.str_call_while_already_calling, Toast.LENGTH_SHORT).show();
            }else if(status == 3){
                // nothing to do
            }else if(status == 2){
                DevUtil.showThemedAlertDialog(this,getResources().getString(R.string.str_enter_vaild_number));
            }else {
                // The null check keeps repeated taps from stacking dialogs. callRequestCompleted, callRequestFailed
                // and the cancel listener each set it back to null.
                if(progressDialog3 == null) {
                    ContextThemeWrapper themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    progressDialog3 = new ProgressDialog(themedContext);
                    progressDialog3.setTitle(getResources().getString(R.string.app_name));
                    progressDialog3.setMessage(getResources().getString(R.string.str_connecting)+" " + contactNickName + "...");

                    // The dismiss listener is attached only if this activity implements
                    // DialogInterface.OnDismissListener.
                    if(this instanceof DialogInterface.OnDismissListener){
                        progressDialog3.setOnDismissListener((DialogInterface.OnDismissListener)this);
                    }
                    // Taps outside do not close the dialog, but back cancels it, and cancelling
                    // stops the call to contactId and clears the field.
                    progressDialog3.setCanceledOnTouchOutside(false);
                    progressDialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public synchronized void onCancel(DialogInterface dialog) {
                            XMPPClient.getInstanse().stopCall(contactId);
                            progressDialog3 = null;
                        }
                    });
                    progressDialog3.show();
                }
            }
        } else {
            DevUtil.showThemedAlertDialog(this,getResources().getString(R.string.failed_due_to_internet_conn));
        }
    }


    /**
     * Closes the connecting dialog once the call request succeeds, and clears the field so a later
     * call can open a new one.
     */
    @Override
    public final void callRequestCompleted() {
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
            progressDialog3 = null;
        }
    }

    @Override
    public final void mediaMessageSendStatusChanged() {
    }

    @Override
    public final void mediaMessageReceived() {
    }

    /**
     * Called for each stored message. It returns true only when the message's chat id equals
     * contactId or the group id, and false for null. For a match it reloads the list, marks the
     * chat read, sends a read ack with the last chat id in direct chats, and may play a tone.
     */
    @Override
    public final boolean onChatMessageStored(Profile profile) {


        boolean isMessageForThisScreen = false;


        if(profile != null){
           if((contactId != null && contactId.equals(profile.getChatId())) || ( groupDetails != null && groupDetails.getGroupId().equals(profile.getChatId()))){
               isMessageForThisScreen = true;
           }else {
               isMessageForThisScreen = false;
           }


        }else{
            return false;
        }

        if(isMessageForThisScreen) {
            refreshChatList();

            if(groupDetails != null){
                XMPPClient.getInstanse().friendsDataBase.statusTable.markGroupRead(groupDetails.getGroupId());
            }else{
                XMPPClient.getInstanse().friendsDataBase.statusTable.markRead(new ContactKey(contactId, contactHost));
                // Only direct chats send an acknowledgement, and it is skipped when no last chat
                // id is found.
                String chatId = XMPPClient.getInstanse().friendsDataBase.statusTable.getLastChatId(new ContactKey(contactId, contactHost));
                if(chatId != null){
                    XMPPClient.getInstanse().sendReadChatAck(new ContactKey(contactId, contactHost), chatId);
                }
            }
            Uri ringtone = null;
            try {
                // Status 3 plays the connect tone and status 1 the disconnect tone. Any other status
                // plays nothing.
                if(profile.getStatus() == 3){
                    ringtone = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.connect_tone);
                }else if(profile.getStatus() == 1){
                    ringtone = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.disconnect_tone);
                }
                if(ringtone != null) {
                    try {
                        // The tone plays once on the ring stream, and the completion listener
                        // stops and releases the player. If prepare or start throws, the exception
                        // is printed and no tone plays.
                        MediaPlayer mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setDataSource(getApplicationContext(), ringtone);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        mMediaPlayer.prepare();
                        mMediaPlayer.setLooping(false);
                        mMediaPlayer.start();

                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                                mp.release();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }


        return isMessageForThisScreen;
    }

    /**
     * Closes any connecting dialog, then maps the reason to a message: -3 user not available, -2
     * an invite offer, -4 server unreachable, -5 busy, and any other value the connection-failure
     * alert.
     */
    @Override
    public final void callRequestFailed(int reason, CallInfo info) {
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
            progressDialog3 = null;
        }
        if (reason == -3) {
            DevUtil.showThemedAlertDialog(this,getResources().getString(R.string.str_error_usr_not_available));
        } else if (reason == -2) {
            // The invite dialog names the contact, or its id when there is no name, and gets the
            // id with a leading " +" as its number.
            DevUtil.showInviteDialog(this, String.format( getResources().getString(R.string.str_not_cliyp_user), info.getContactName() == null ? info.getContactId() : info.getContactName()), " +"+info.getContactId());
        } else if (reason == -4) {
            DevUtil.showThemedAlertDialog(this,getResources().getString(R.string.str_unable_to_reach_server));

        } else if (reason == -5) {
            DevUtil.showThemedAlertDialog(this,getResources().getString(R.string.str_error_usr_busy));
        } else {
            DevUtil.showThemedAlertDialog(this,getResources().getString(R.string.failed_due_to_internet_conn));
        }
    }



    /**
     * Sends the chosen emoticon value straight to chatKey; in group mode that key holds the group
     * id.
     */
    @Override
    public final void onActionWithValue(String value) {
        Logger2.logNotice("");
        XMPPClient.getInstanse().sendEmoticon(chatKey, value, this);
    }

    @Override
    public final void onCustomMessageSelected() {

    }

    /**
     * Switches the toolbar to the selection actions. Delete and forward are always shown; copy is
     * shown only when every selected message has content type 1 or 2. The call buttons become
     * INVISIBLE rather than GONE, so the toolbar layout keeps their space.
     */
    @Override
    public final void onMessageSelected() {

        if(chatAdapter.selectedItems.size() >= 0) {
            Logger2.logNotice("DELETEME  Message selected");
            boolean isForward = true;
            for (Map.Entry<String, Profile> entry : chatAdapter.selectedItems.entrySet()) {
                Profile chat = entry.getValue();
                if (chat.getContentType() != 2 && chat.getContentType() != 1) {
                    isForward = false;
                    break;
                }
            }

            findViewById(R.id.action_audio_call_view).setVisibility(View.INVISIBLE);
            findViewById(R.id.action_video_call_view).setVisibility(View.INVISIBLE);
            findViewById(R.id.action_bar_delete_view).setVisibility(View.VISIBLE);


            if (isForward == true) {
                findViewById(R.id.action_bar_copy_view).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.action_bar_copy_view).setVisibility(View.GONE);
            }
            findViewById(R.id.action_bar_fwd_view).setVisibility(View.VISIBLE);
        }

    }

    /**
     * With nothing selected, the toolbar returns to normal, and the call buttons come back only in
     * direct chats, since group screens hide them. With items still selected, it re-checks whether
     * copy applies.
     */
    @Override
    public final void onMessageDeselected() {

        if(chatAdapter.selectedItems.size() == 0){
            Logger2.logNotice("DELETEME  Message UN selected");
            if(groupDetails == null) {
                findViewById(R.id.action_audio_call_view).setVisibility(View.VISIBLE);
                findViewById(R.id.action_video_call_view).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.action_bar_delete_view).setVisibility(View.GONE);
            findViewById(R.id.action_bar_copy_view).setVisibility(View.GONE);
            findViewById(R.id.action_bar_fwd_view).setVisibility(View.GONE);
        }else{
            // Iteration stops at the first message that is not level 1 or 2, which hides the copy
            // button. Until then the copy button is shown.
            for (Map.Entry<String, Profile> entry : chatAdapter.selectedItems.entrySet()) {
                Profile chat = entry.getValue();
                if (chat.getContentType() != 2 && chat.getContentType() != 1) {
                    findViewById(R.id.action_bar_copy_view).setVisibility(View.GONE);
                    return;
                }
                if (findViewById(R.id.action_bar_copy_view).getVisibility() != View.VISIBLE) {
                    findViewById(R.id.action_bar_copy_view).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Replaces this instance instead of reusing it: finish, then start with the new intent, so
     * onCreate reads the new extras from scratch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.logInfo( "onNewIntent: extra_contactID = " + intent.getExtras().getString("profileContactId") );
        finish();
        startActivity(intent);
    }

    /**
     * Reloads the group and registers this activity for incoming messages. Unless XMPPClient
     * reports that the screen was locked or minimized before a call, it clears the chat
     * notification and marks the chat read. It then reloads the list and toolbar state, and after
     * 500 ms it enables scrollPending and checks the badge once.
     */
    @Override
    protected void onResume() {

        Bundle bundle = getIntent().getExtras();
        Logger2.logInfo( "onResume: extra_contactID =  "
                + bundle.getString( "profileContactId" ) + " contactId = " + contactId);
        groupDetails = XMPPClient.getInstanse().friendsDataBase.groupTable.getGroup(groupId);

        // Registered before marking read, so messages stored from here on reach
        // onChatMessageStored and are marked read there.
        XMPPClient.getInstanse().registerChatListener(this);
        if(XMPPClient.getInstanse() != null && !XMPPClient.getInstanse().isScreenLockedBeforeCall() && !XMPPClient.getInstanse().isMinimizedBeforeCall()){
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(R.string.notification_chat_received);
            if(groupDetails != null){
                XMPPClient.getInstanse().friendsDataBase.statusTable.markGroupRead(groupDetails.getGroupId());
                Bitmap thumb = null;
                byte[] imageResourceId = groupDetails.getPicture();

                if(imageResourceId != null && imageResourceId.length > 5){
                    thumb = DevUtil.decodeBitmap(imageResourceId);
                    if(thumb != null) {
                        thumb = Bitmap.createScaledBitmap(thumb,(int) getResources().getDimension(R.dimen.chat_profile_pic_width), (int) getResources().getDimension(R.dimen.chat_profile_pic_height), false);
                        thumb = DevUtil.toRoundedBitmap(thumb, (int)  getResources().getDimension(R.dimen.chat_profile_pic_width));
                    }
                    ImageButton imageViewPP = (ImageButton) toolbar.findViewById(R.id.image_profile_pic);
                    if(thumb != null) {
                        imageViewPP.setImageBitmap(thumb);
                    }
                }
                titleView.setText(groupDetails.getTitle());

            }else{
                XMPPClient.getInstanse().friendsDataBase.statusTable.markRead(new ContactKey(contactId, contactHost));
                String chatId = XMPPClient.getInstanse().friendsDataBase.statusTable.getLastChatId(new ContactKey(contactId, contactHost));
                if(chatId != null){
                    XMPPClient.getInstanse().sendReadChatAck(new ContactKey(contactId, contactHost), chatId);
                }
            }
        }

        refreshSelectionState();

        super.onResume();

        // The badge check runs 500 ms later; after that, scrollPending stays true until the next
        // scrollToBottom.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollPending = true;
                onEarlierRowShown();
                // This method will be executed once the timer is over

            }

        }, 500);

        // Also clears the group-joined notification, which is posted with the group id as its tag.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(groupId,R.string.notification_joined_in_group);

    }

    /**
     * Stops chat callbacks while the screen is hidden and drops the unread divider so it does not
     * reappear on return; onCreate is the only place that sets it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(XMPPClient.getInstanse() != null) {
            XMPPClient.getInstanse().unRegisterChatListener();
        }
        chatAdapter.setUnreadCount(0);
        hideSoftInput();
    }

    /**
     * When isSelririxOnTopWithMultipleActivities returns false, it opens the main screen on the
     * call tab in a cleared task, so leaving the chat lands there instead of closing the app.
     */
    private void returnToMainScreen(){
        if (!DevUtil.isSelririxOnTopWithMultipleActivities(getApplicationContext())) {
            Logger2.logInfo( "checkAndInstallMainActivity: extra_contactID = "
                    + getIntent().getExtras().getString( "profileContactId" ) + " contactId = " + contactId);
            Intent intent = new Intent();
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(this, MainFragmentActivity.class);
            intent.putExtra("needToLoadTabId", R.id.call_tab_btn);
            startActivity(intent);
        }
    }

    /**
     * Back closes the innermost layer first: the recording panel (which also stops and forgets the
     * recording), then the confirmation panel, the attachment panel, and the message selection.
     * Only after that does it leave the chat, going to the main screen when needed; otherwise the
     * default back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(findViewById(R.id.audio_record_main_view).getVisibility() == View.VISIBLE){
                findViewById(R.id.audio_record_main_view).setVisibility(View.GONE);
                stopAudioRecording();
                audioFilePath = null;
                return true;
            }else if (findViewById(R.id.confirmation_main_view).getVisibility() == View.VISIBLE){
                updateSendButton();
                return true;
            }else if (findViewById(R.id.attach_main_view).getVisibility() == View.VISIBLE){
                findViewById(R.id.attach_main_view).setVisibility(View.GONE);
                return true;
            }else if(chatAdapter.selectedItems.size() > 0){
                // Refreshes the status table before leaving selection mode, as the delete path
                // does, then reloads the list and the toolbar.
                XMPPClient.getInstanse().friendsDataBase.statusTable.refresh();
               chatAdapter.selectedItems.clear();
                chatAdapter.exitSelectionMode();

                refreshSelectionState();
                return true;
            }else if (!DevUtil.isSelririxOnTopWithMultipleActivities(this)){
                Logger2.logInfo(logTag + "enter KEYCODE_BACK");
                returnToMainScreen();
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Can be called at any time, because both the recorder and the timer are checked before use.
     * After stopping, it relabels the button and enables the panel's send image, and that is what
     * lets the recording be sent.
     */
    final void stopAudioRecording() {
        try {
            if (recorder != null) {
                TextView startButton = (TextView) findViewById(R.id.btn_audio_record_start);
                startButton.setText(getResources().getString(R.string.str_record));
                findViewById(R.id.img_audio_record_send).getBackground().setAlpha(255);
                findViewById(R.id.img_audio_record_send).setClickable(true);
                Logger2.logInfo("stopAudioRecording");
                // MediaRecorder.stop throws when no valid data was recorded, for example right
                // after start; the catch then releases the recorder anyway.
                recorder.stop(); // stop the recording
                recorder.release();
                recorder = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
            Logger2.logInfo("prepare() failed");
            recorder.release();
            recorder = null;
        }


        // Timer and task are cancelled and nulled together, so the null check on durationTask at
        // the next start creates a fresh pair.
        if(durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
            durationTask.cancel();
            durationTask = null;
        }
    }
    
    /**
     * Only RESULT_OK results are handled. For direct chats, the contact is loaded or, if missing,
     * built from the screen's fields, so uploads always have a recipient. Request codes match the
     * launches in onClick: 1 contact, 2 photo, 3 video, 5 gallery item.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        Logger2.logInfo(logTag + " enter onActivityResult  requestCode = " + requestCode + " resultCode = " + resultCode);
        if( resultCode == RESULT_OK ) {
            Listing contact = null;
            if(groupDetails == null){
                contact = XMPPClient.getInstanse().friendsDataBase.getContactById(new ContactKey(contactId, contactHost));
                Logger2.logNotice(logTag + " contact = "  + contact);
                if(contact == null){
                    contact = new Listing();
                    contact.setContactId(contactId);
                    contact.setHost(contactHost);
                    contact.setGroupId(contactGroupId);
                    contact.setNickName(contactNickName);
                    contact.setFirstName(contactNickName);
                }
            }
            switch (requestCode){
                case 1:
                    Uri contactUri = data.getData();
                    Logger2.logInfo("contactUri = " + contactUri.toString() );

                    Logger2.logInfo("URI = " + contactUri.toString());
                    ContentResolver cr = getContentResolver();
                    String[] projection_contacts_db = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CONTACT_STATUS, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.LOOKUP_KEY};
                    String[] projection_phone_db = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
                    // Only the first row of the picked contact is used, and its _ID selects that
                    // contact's phone rows.
                    Cursor cur = cr.query(contactUri, projection_contacts_db, null, null, null);
                    if(cur.getCount() > 0) {
                        Logger2.logInfo(logTag + "here contacts count = " + cur.getCount());
                        cur.moveToPosition(0);
                        int nameColIndex_contacts_db = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        int idColIndex_contacts_db = cur.getColumnIndex(ContactsContract.Contacts._ID);
                        int labelColIndex_contacts_db = cur.getColumnIndex(ContactsContract.Contacts.CONTACT_STATUS);
                        int uriColIndex_contacts_db = cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                        int hasPhoneColIndex_contacts_db = cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                        int lookUpIndex_contacts_db = cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);

                        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection_phone_db, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{cur.getString(idColIndex_contacts_db)}, null);
                        int idColIndex_phone_db = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                        int numberColIndex_phone_db = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int typeColIndex_phone_db = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                        int labelColIndex_phone_db = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
                        int emailColIndex_phone_db = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                        // The do-while below reads a row before calling moveToNext, so it depends
                        // on this positioning and on the count check around it.
                        phones.moveToPosition(0);
                        selectedNumbers = new ArrayList<String>();
                        uniqueNumbers = new HashSet<String>();
                        long id_contact = cur.getLong(idColIndex_contacts_db);
                        String name = cur.getString(nameColIndex_contacts_db);
                        String label = cur.getString(labelColIndex_contacts_db);
                        String imageUri = cur.getString(uriColIndex_contacts_db);
                        String lookUpKey = cur.getString(lookUpIndex_contacts_db);

                        contactName = name;

                        Logger2.logInfo(logTag + "name = " + name + " image_uri = " + imageUri + "  label = " + label + " id = " + id_contact);
                        if (phones.getCount() > 0) {
                            do {
                                int id_phone_db = phones.getInt(idColIndex_phone_db);
                                String rawNumber = phones.getString(numberColIndex_phone_db);
                                String type = phones.getString(typeColIndex_phone_db);
                                String slabel = phones.getString(labelColIndex_phone_db);
                                String email = phones.getString(emailColIndex_phone_db);
                                Logger2.logNotice(logTag + "Before re number = " + rawNumber);
                                // Every non-digit is removed, so +1 (555) 010-0000 becomes
                                // 15550100000. prependCountryCode then adjusts it, and a leading
                                // plus is dropped to build the lookup key.
                                String number = rawNumber.replaceAll("\\s+", "").replaceAll( "[^\\d]", "" );
                                String fullNumber = DevUtil.prependCountryCode(number, this);
                                if(fullNumber.startsWith("+")){
                                    Logger2.logNotice(logTag + "Number startsWith + = " + fullNumber);
                                    fullNumber = fullNumber.substring(1);
                                }


                                Logger2.logNotice(logTag + "After Re number = " + fullNumber);

                                ContactKey key = new ContactKey(fullNumber,
                                        ServerConfig.xmppHost);

                                Listing list = XMPPClient.getInstanse().getFriendsDataBase().getContactById(key);


                                if(list != null) {
                                    // For contact type 3 or 7, sliqNumber takes this number in its
                                    // digits-only form, not the prefixed one; when several numbers
                                    // match, the last one wins.
                                    if(list.getContactType() == 3 || list.getContactType() == 7) {
                                        Logger2.logInfo(logTag + " OnAct Result --ssssss Chatter NUmber ======  " + sliqNumber);
                                        sliqNumber = number;
                                    }
                                    Logger2.logInfo(logTag + " Detail is not Null .... contact Type = " + list.getContactType() + " size = " + list);
                                }else{
                                    Logger2.logInfo(logTag + " Detail is  Null .... = " + list);
                                }

                                // Both collections get the digits-only number; the list keeps
                                // duplicates in order and the set drops them.
                                selectedNumbers.add(number);
                                uniqueNumbers.add(number);

                                Logger2.logInfo( logTag+ "Id__ = " + id_phone_db+ " number = " + number + "  type = " + type + " slabel = " + slabel + " email = " + email);
                            } while (phones.moveToNext());
                        }

                        // This loop only logs the distinct numbers.
                        if(uniqueNumbers.size() > 0) {
                            Iterator itr = uniqueNumbers.iterator();
                            do {
                                String element = (String) itr.next();
                                Logger2.logNotice("RemoveDup Next Element = " + element + " size = " + uniqueNumbers.size());
                            } while (itr.hasNext());
                        }

                        ((TextView) findViewById(R.id.confirmation_contact_name)).setText(name);
                        ((TextView)findViewById(R.id.text_confirmation_details)).setText(getResources().getString(R.string.str_alert_send_selected_contact));
                        findViewById(R.id.img_btn_confirmation_send).getBackground().setAlpha(255);
                        // The confirmation panel now waits for send or cancel; because contactName
                        // is set, the send takes the contact-card path.
                        findViewById(R.id.confirmation_main_view).setVisibility(View.VISIBLE);

                        phones.close();
                    }
                    cur.close();
                    break;

                // Captured photos and videos are sent at once from targetFilename as memory
                // uploads, with no confirmation.
                case 2:
                case 3:
                    sendFile(targetFilename,null,true);
                    break;

                case 5:
                    // The picked item becomes the single pending attachment, with a contact or
                    // group map as its recipient. The contact-name row is hidden because this is
                    // not a contact share.
                    Uri uri = data.getData();
                    Logger2.logInfo( logTag + mediaType +" enter REQUEST_SELECT_MEDIA_FILE uri = " + uri.toString() );

                    MediaAttachment attachment = FileShareHelper.buildFileDetails(getApplicationContext(), getContentResolver(), uri);
                    mediaItems = new ArrayList<MediaAttachment>();
                    mediaItems.add(attachment);

                    if(contact != null) {
                        contactMap = new HashMap<String, Listing>();
                        contactMap.put(contactId, contact);
                    }
                    if(groupDetails != null) {
                        groupMap = new HashMap<String, Playlist>();
                        groupMap.put(groupId, groupDetails);
                    }

                    findViewById(R.id.confirmation_contact_view).setVisibility(View.GONE);
                    if(mediaType ==  1) {
                        ((TextView) findViewById(R.id.text_confirmation_details)).setText(getResources().getString(R.string.str_alert_send_selected_image));
                    }else if(mediaType ==  2){
                        ((TextView) findViewById(R.id.text_confirmation_details)).setText(getResources().getString(R.string.str_alert_send_selected_video));
                    }else{
                        ((TextView) findViewById(R.id.text_confirmation_details)).setText(getResources().getString(R.string.str_alert_send_selected_item));
                    }
                    findViewById(R.id.img_btn_confirmation_send).getBackground().setAlpha(255);
                    findViewById(R.id.confirmation_main_view).setVisibility(View.VISIBLE);
                    break;

                default:
                    break;

            }

        }else {
            Logger2.logInfo( logTag + "failed enter onActivityResult  requestCode = " + requestCode + " resultCode = " + resultCode );
        }
    }

    /**
     * Uploads one local file to this chat; a null path only shows the upload-failed toast. The
     * contact map is keyed by contactId and the group map by groupId. isMemory is true for fresh
     * captures and recordings and false for retries, and profile is the message being retried, or
     * null.
     */
    private void sendFile(String targetFilename,Profile profile, boolean isMemory){
        if(targetFilename == null){
            Toast.makeText(this,getResources().getString(R.string.upload_failed_due_to_internet_conn),Toast.LENGTH_LONG).show();
        }else{
            Listing contact = null;
                if(groupDetails == null){
                     contact = XMPPClient.getInstanse().friendsDataBase.getContactById(new ContactKey(contactId, contactHost));
                    if(contact == null){
                        contact = new Listing();
                        contact.setContactId(contactId);
                        contact.setHost(contactHost);
                        contact.setGroupId(contactGroupId);
                        contact.setNickName(contactNickName);
                        contact.setFirstName(contactNickName);
                    }
                }
            Uri entryUri = Uri.fromFile(new File(targetFilename));

            Logger2.logInfo(logTag + " enter REQUEST_CAPTURE_IMAGE targetFilename = " +targetFilename);
            MediaAttachment attachment = FileShareHelper.buildFileDetails(getApplicationContext(), getContentResolver(), entryUri);
            // The thumbnail Uri from buildFileDetails is dropped before sending.
            attachment.thumbnailUri = null;

            ArrayList<MediaAttachment> mediaItems = new ArrayList<MediaAttachment>();
            mediaItems.add(attachment);

            HashMap<String, Listing> contactMap = null;
            HashMap<String, Playlist> groupMap = null;
            if(contactId != null) {
                contactMap = new HashMap<String, Listing>();
                contactMap.put(contactId, contact);
            }
            if(groupDetails != null) {
                groupMap = new HashMap<String, Playlist>();
                groupMap.put(groupId, groupDetails);
            }

            FileShareHelper.sendToContacts(ChatHistoryActivity.this, true,true, mediaItems, null, contactMap, groupMap, isMemory, false, profile, null);
        }
    }

    /**
     * Reloads the list after a change. If the stored count before reload is more than one ahead of
     * the last visible row, the user is scrolled up: the adapter reloads without moving, the badge
     * appears, and its count grows by the number of new rows. Otherwise the list scrolls to the
     * bottom.
     */
    private void refreshChatList()
    {

        int curIndex = chatListView.getLastVisiblePosition();
        int beforeUpdateCount = 0;
        if(groupDetails != null){
            beforeUpdateCount = XMPPClient.getInstanse().friendsDataBase.statusTable.getGroupChatCount(groupDetails.getGroupId());
            refreshGroupInfo();
            chatAdapter.setGroup(groupDetails);
        }else {
            beforeUpdateCount = XMPPClient.getInstanse().friendsDataBase.statusTable.getChatCount(chatKey);
        }
        Logger2.logInfo("callAdapterNewChatAddedInDB: current index = " + curIndex + " beforeUpdateCount = " + beforeUpdateCount);
        // For example, 50 stored messages with last visible position 30 give 20, so the position
        // is kept; 50 with position 49 give 1, and the list scrolls down.
        if(beforeUpdateCount - curIndex > 1){
            chatAdapter.onChatAdded(true);
            int afterUpdateCount = 0;
            if(groupDetails != null){
                afterUpdateCount = XMPPClient.getInstanse().friendsDataBase.statusTable.getGroupChatCount(groupDetails.getGroupId());
            }else {
                afterUpdateCount = XMPPClient.getInstanse().friendsDataBase.statusTable.getChatCount(chatKey);
            }
            scrollDownLayout.setVisibility(View.VISIBLE);
            Logger2.logInfo("callAdapterNewChatAddedInDB: afterUpdateCount = " + afterUpdateCount + " newMsgCount = " + newMessageCount);
            // With no growth and no earlier count, only the arrow shows. Otherwise the count is
            // added up and shown, and anything above 99 reads 99+; for example, 3 earlier plus 52
            // - 50 gives 5.
            if(beforeUpdateCount >= afterUpdateCount && newMessageCount == 0){
                findViewById(R.id.img_scrol_down).setVisibility(View.VISIBLE);
                findViewById(R.id.new_msg_number).setVisibility(View.INVISIBLE);
            }else{
                findViewById(R.id.img_scrol_down).setVisibility(View.INVISIBLE);
                newMessageCount = (afterUpdateCount - beforeUpdateCount) + newMessageCount;
                String newMessageNumberText = "";
                if(newMessageCount > 99){
                    newMessageNumberText = "99+";
                }else{
                    newMessageNumberText = Integer.valueOf(newMessageCount).toString();
                }
                ((TextView)findViewById(R.id.new_msg_number)).setText(newMessageNumberText);
                findViewById(R.id.new_msg_number).setVisibility(View.VISIBLE);
                Logger2.logInfo("callAdapterNewChatAddedInDB: final  newMsgCount = " + newMessageCount);
            }
        }else {
            scrollToBottom();
        }
    }

    /**
     * Reloads the list, then shows or hides the selection toolbar to match the adapter's current
     * selection.
     */
    private void refreshSelectionState()
    {
        refreshChatList();

        if(chatAdapter.selectedItems.size() == 0){
            onMessageDeselected();
        }else{
            onMessageSelected();
        }
    }

    /**
     * Returns the entries ordered by ascending value in an insertion-ordered map. Collections.sort
     * is stable, so equal timestamps keep the order of the source map, which for a HashMap is
     * unspecified.
     */
    private static Map<String, Long> sortByValue(Map<String, Long> map)
    {
        List<Map.Entry<String, Long>> list =
                new LinkedList<Map.Entry<String, Long>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Long>>()
        {
            public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2)
            {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        Map<String, Long> result = new LinkedHashMap<String, Long>();
        for (Map.Entry<String, Long> entry : list)
        {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }






    /**
     * Copies the selected messages as plain text, then clears the selection and shows a toast. A
     * single message is copied as is. Several messages are sorted by time, and each becomes a line
     * of the form [time, dd MMM] text, with time as HH:mm or hh:mm a according to the 24-hour
     * setting.
     */
    private void copyMessagesToClipboard()
    {
        if(chatAdapter.selectedItems.size() > 0) {
            String chatText = null;
            if(chatAdapter.selectedItems.size() == 1){
                for (Map.Entry<String, Profile> entry : chatAdapter.selectedItems.entrySet()){
                    Profile chat = entry.getValue();
                    // Level 1 text comes from getEmoticonCode and other levels from getContent.
                    chatText = chat.getContentType() == 1 ? chat.getEmoticonCode() : chat.getContent();
                }
            }else {
                Map<String, Long> unasortedList = new HashMap<String, Long>();

                for (Map.Entry<String, Profile> entry : chatAdapter.selectedItems.entrySet()) {
                    // Keyed by the same keys as selectedItems, so each sorted entry can find its
                    // message again.
                    unasortedList.put(entry.getKey(), entry.getValue().getTime());
                }
                Map<String, Long> sortedList = sortByValue(unasortedList);
                SimpleDateFormat formatterDate = new SimpleDateFormat("dd MMM");
                SimpleDateFormat formatterTime;
                if (DateFormat.is24HourFormat(this)) {
                    formatterTime = new SimpleDateFormat("HH:mm");
                } else {
                    formatterTime = new SimpleDateFormat("hh:mm a");
                }
                formatterDate.setTimeZone(TimeZone.getDefault());
                formatterTime.setTimeZone(TimeZone.getDefault());

                // chatText starts as null, so the first line gets no leading newline.
                for (Map.Entry<String, Long> entry : sortedList.entrySet()) {
                    chatText = (chatText == null ? "" : chatText + "\n");
                    Profile chat = chatAdapter.selectedItems.get(entry.getKey());
                    //get the chat text
                    String temp = chat.getContentType() == 1 ? chat.getEmoticonCode() : chat.getContent();
                    //format timestamp text
                    String timeFormatted = "";
                    Date date = new Date(chat.getTime());
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(chat.getTime());
                    timeFormatted = "[" + formatterTime.format(date) + ", " + formatterDate.format(date) + "] ";
                    chatText = chatText + timeFormatted + temp;

                    Logger2.logInfo("clipBoard text = " + chatText);

                }
            }

            if (chatText != null){
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                Logger2.logInfo("clipBoard text = " + chatText);
                ClipData clip = ClipData.newPlainText("Chatter", chatText);
                clipboard.setPrimaryClip(clip);
            }
            chatAdapter.selectedItems.clear();

            refreshSelectionState();

            Toast.makeText(this, getResources().getString(R.string.msg_copied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restarts downloads for a message's content according to its content type. Types 3 and 5
     * start two tasks, one with the fourth argument true and one with it false. Types 4, 6 and 8
     * start one task with false. Other types and null messages do nothing.
     */
    @Override
    public final void onRetryDownload(Profile contactMessage) {
        if(contactMessage != null){
            switch (contactMessage.getContentType()){
                case 3:
                    new S3FileDownloadTask(this, contactMessage.getContent(), 3, true, contactMessage, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new S3FileDownloadTask(this, contactMessage.getContent(), 3, false, contactMessage, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case 8:
                    new S3FileDownloadTask(this, contactMessage.getContent(), 8, false, contactMessage, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case 5:
                    new S3FileDownloadTask(this, contactMessage.getContent(), 5, true, contactMessage, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new S3FileDownloadTask(this, contactMessage.getContent(), 5, false, contactMessage, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case 6:
                    new S3FileDownloadTask(this, contactMessage.getContent(), 6, false, contactMessage, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case 4:
                    new S3FileDownloadTask(this, contactMessage.getContent(), 4, false, contactMessage, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onRetrySend(Profile mediaMessage) {
        // A message with a local path in getLocalPath is resent from that file as a non-memory send.
        if(mediaMessage != null && mediaMessage.getLocalPath() != null && mediaMessage.getLocalPath().length() > 0){
            sendFile(mediaMessage.getLocalPath(), mediaMessage, false);
        }
    }

    /**
     * Clears scrollPending first so onEarlierRowShown ignores positions while the adapter moves to the
     * end. After 500 ms it sets the flag again and removes the badge.
     */
    private void scrollToBottom(){
        scrollPending = false;
        chatAdapter.onChatAdded(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollPending = true;
                hideNewMessageIndicator();
                // This method will be executed once the timer is over

            }

        }, 500);
    }

    /**
     * Acts only while the badge is visible: it hides the badge, restores the arrow, and resets the
     * counter and its text to 0.
     */
    private void hideNewMessageIndicator(){
        if(scrollDownLayout.getVisibility() == View.VISIBLE){
            scrollDownLayout.setVisibility(View.GONE);

            findViewById(R.id.img_scrol_down).setVisibility(View.VISIBLE);
            findViewById(R.id.new_msg_number).setVisibility(View.INVISIBLE);
            newMessageCount = 0;
            ((TextView)findViewById(R.id.new_msg_number)).setText("0");
        }
    }

    /**
     * Checks the badge when the list reports an earlier row, but only while scrollPending is true.
     * More than 2 stored messages past the last visible position show the badge; otherwise it is
     * hidden. For example, 40 messages and position 37 give 3 and show it, while position 38 hides
     * it.
     */
    @Override
    public final void onEarlierRowShown(){
        if(scrollPending) {
            int curIndex = chatListView.getLastVisiblePosition();
            int afterUpdateCount = 0;
            if (groupDetails != null) {
                afterUpdateCount = XMPPClient.getInstanse().friendsDataBase.statusTable.getGroupChatCount(groupDetails.getGroupId());
            } else {
                afterUpdateCount = XMPPClient.getInstanse().friendsDataBase.statusTable.getChatCount(chatKey);
            }
            Logger2.logInfo("reloadUI: current index = " + curIndex + " chat count = " + afterUpdateCount);
            if (afterUpdateCount - curIndex > 2) {
                scrollDownLayout.setVisibility(View.VISIBLE);
            } else {
                hideNewMessageIndicator();
            }
        }
    }

    /**
     * Reaching the last row always hides the badge and clears its count.
     */
    @Override
    public final void onLastRowShown() {
        hideNewMessageIndicator();
    }

    /**
     * Hides the keyboard from whichever view has focus; nothing happens when no view has focus.
     */
    @Override
    protected final void hideSoftInput()
    {
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Receives the result of the ProfileDownloadTask started in onCreate. A success value of 0
     * means the file at filePath holds the picture: its bytes go to the database for a contact, or
     * through updateGroupIconXMPP for a group, and the header shows the rounded bitmap. Any other
     * value marks the download failed. The temporary file is deleted in both cases.
     */
    @Override
    public void downloadProfileFromS3Done(int success, Object downloadObject, Bitmap profileBitmap, Object uniqueId, String userTag,String filePath, String profileType) {
        Logger2.logNotice(logTag + "  Downloaded Bitmap = " + profileBitmap + " id = " + uniqueId + " Tag = " + userTag);

        Bitmap thumb = null;
        byte[] photoByte = new byte[1];
        photoByte[0] = 0;
        if(profileType.equals("individual")){
            // uniqueId is the Listing that onCreate passes for individual downloads.
            Listing contact =  (Listing)uniqueId;
            if (success != 0)
            {
                Logger2.logNotice(logTag + " Profile Download for user  " + contact.getContactId() + " Failed !!!!");
                XMPPClient.getInstanse().friendsDataBase.markProfileDownloadFailed(contact.getContactId());
            }
            else
            {
                try
                {
                    Logger2.logNotice(logTag + " Profile Download for user  " + contact.getContactId() + " Successfull !!!!");

                    FileInputStream inputStream = new FileInputStream(filePath);
                    try {
                        XMPPClient.getInstanse().friendsDataBase.updateProfileBitmap(contact.getContactId(), IOUtils.toByteArray(inputStream));
                    } finally {
                        inputStream.close();
                    }
                    profileBitmap = Bitmap.createScaledBitmap(profileBitmap, (int) getResources().getDimension(R.dimen.chat_profile_pic_width), (int) getResources().getDimension(R.dimen.chat_profile_pic_width), false);
                    thumb = DevUtil.toRoundedBitmap(profileBitmap, (int)  getResources().getDimension(R.dimen.chat_profile_pic_width));

                    ImageView imageViewPP = (ImageView) toolbar.findViewById(R.id.image_profile_pic);
                    if(thumb != null){
                        imageViewPP.setImageBitmap(thumb);
                    }
                }
                catch (Exception e)
                {
                    // Errors while reading, saving or scaling are only logged, and the header
                    // keeps its previous image.
                    Logger2.logNotice(logTag + " Exception while saving downloaded bytes to DB . Exception = " + e);
                }
            }

            File outFile = new File(filePath);
            if(outFile.exists()){
                Logger2.logNotice("DeleteLocalFile .... AFter Download for " + contact.getContactId());
                outFile.delete();
            }

        }
        else if(profileType.equals("group")){
            // uniqueId is the group id string that onCreate passes for group downloads.
            String groupId = (String)uniqueId;
            if (success != 0)
            {
                Logger2.logNotice(logTag + " Profile Download for Group Id = "+groupId+" Failed!!!");
                XMPPClient.getInstanse().friendsDataBase.groupTable.markProfilePicFailed(groupId);
            }
            else
            {
                try
                {
                    Logger2.logNotice(logTag + " Profile Download for Group Id = "+groupId+" Successfull!!!");
                    FileInputStream inputStream = new FileInputStream(filePath);
                    try {
                        XMPPClient.getInstanse().updateGroupIconXMPP(groupId, IOUtils.toByteArray(inputStream));
                    } finally {
                        inputStream.close();
                    }
                    profileBitmap = Bitmap.createScaledBitmap(profileBitmap, (int) getResources().getDimension(R.dimen.chat_profile_pic_width), (int) getResources().getDimension(R.dimen.chat_profile_pic_width), false);
                    thumb = DevUtil.toRoundedBitmap(profileBitmap, (int)  getResources().getDimension(R.dimen.chat_profile_pic_width));

                    ImageView imageViewPP = (ImageView) toolbar.findViewById(R.id.image_profile_pic);
                    if(thumb != null){
                        imageViewPP.setImageBitmap(thumb);
                    }

                }
                catch (Exception e)
                {
                    Logger2.logNotice(logTag + " Exception while saving downloaded bytes to DB . Exception = " + e);
                }
            }

            File outFile = new File(filePath);
            if(outFile.exists()){
                Logger2.logNotice("DeleteLocalFile .... AFter Download for " + groupId);
                outFile.delete();
            }
        }else{
            Logger2.logNotice(logTag + " FIXME .. Invalid Profile Type Picture Downloaded");
        }
        // Pending profile downloads are checked only after a success; after a failure nothing
        // further is started here.
        if(XMPPClient.getInstanse() != null && success == 0) {
            XMPPClient.getInstanse().checkPendingConatcsandGroupProfiles2Download();
        }else{
            Logger2.logNotice(logTag + " Download failed . Donot check frurther pending profiles");
        }
    }
}
