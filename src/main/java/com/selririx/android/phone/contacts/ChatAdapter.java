/*
 * Shows the stored messages of one chat in a ListView, where the chat is a single contact or, when
 * a Playlist is given, a group, and it reads every row by position from the status table shared
 * through XMPPClient. The constructor and onChatAdded load that table for the chat, getCount
 * records the row count, and getView fetches the row's message and the one before it to place date
 * and unread dividers. getView then hands the message to bindMessage, which fills either the sent
 * or the received bubble, or a centred meta line, and stores the local media path that onClick
 * later opens. Each row's ViewHolder is set as the tag of its clickable views, so onClick and
 * onLongClick recover the message currently bound to that row. Taps open the media, contact or
 * profile, while long presses build a selection kept in selectedItems. setUnreadCount uses the
 * count taken by the last getCount call, so the list must have been counted before it is called.
 */
package com.selririx.android.phone.contacts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.cliyp.ImageViewerActivity;
import com.selririx.android.cliyp.PlaybackListener;
import com.selririx.android.cliyp.ProfileViewActivity;
import com.selririx.android.cliyp.ViewContactActivity;
import com.selririx.android.model.Attachment;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.util.ChatThumbnailLoader;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.MediaStorage;
import com.selririx.emojicon.EmojiconTextView;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Acts both as the list's adapter and as the click and long-click listener of every row view. The
 * ArrayAdapter's own item list is never filled here; getCount and getView are overridden to read
 * from the status table instead.
 */
public final class ChatAdapter
  extends ArrayAdapter<Profile>
  implements View.OnClickListener, View.OnLongClickListener
{
  /**
   * Used to inflate rows, look up strings and start every activity that onClick opens.
   */
  Activity activity;
  /**
   * The group takes precedence: wherever both are tested, a non-null group is used and contact is
   * only read when group is null.
   */
  ContactKey contact = null;
  Playlist group = null;
  private ListView listView;
  private PlaybackListener listener = null;
  /**
   * Message id of the newest message in this chat, as reported by the status table for the contact
   * or the group.
   */
  private String lastChatId = null;
  private String lastDateText = "";
  /**
   * Remembers which system clock style timeFormat was built for, so getCount can tell when the
   * user changes it and rebuild the format.
   */
  private boolean is24Hour = false;
  /**
   * Formats the day header for messages older than yesterday as day, full month name and year.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
  private SimpleDateFormat timeFormat = null;
  /**
   * Holds -1 until the constructor runs, then 0 for normal taps and 1 while a selection is in
   * progress; onClick only checks for 1.
   */
  private int selectionMode = -1;
  /**
   * Maps message id to message for every selected row. Besides row backgrounds, its size decides
   * in bindMessage whether links in message text respond to taps.
   */
  public HashMap<String, Profile> selectedItems = null;
  /**
   * Row count from the most recent getCount call; getView compares positions against it to spot
   * the last row, and setUnreadCount derives the divider row from it.
   */
  private int totalCount = 0;
  private int unreadCount = 0;
  /**
   * Row index that shows the unread divider, fixed by setUnreadCount.
   */
  private int unreadPosition = 0;
  /**
   * The most recently constructed adapter; each new adapter overwrites it and nothing here clears
   * it.
   */
  private static ChatAdapter instance = null;
  
  /**
   * Loads this chat's messages into the shared status table before anything asks for counts or
   * rows, then picks a time format from the system 24-hour setting. The ArrayAdapter gets the
   * application context, while inflating and starting activities go through the activity passed
   * in.
   */
  public ChatAdapter(Activity activity, ContactKey contact, Playlist playlist, PlaybackListener listener, ListView listView)
  {
    super(activity.getApplicationContext(), R.layout.chat_message_view);
    this.activity = activity;
    
    // Set before any other work, so getInstance returns this adapter even if a later step throws.
    instance = this;
    
    this.contact = contact;
    this.group = playlist;
    if (playlist != null) {
      XMPPClient.getInstanse().friendsDataBase.statusTable.loadGroupChats(playlist.getGroupId());
    } else {
      XMPPClient.getInstanse().friendsDataBase.statusTable.loadChats(contact);
    }
    // Selection starts off; a long press is what switches it on.
    this.selectionMode = 0;
    this.listener = listener;
    
    this.selectedItems = new HashMap<>();
    this.listView = listView;
    // With the 24-hour setting a time shows like "14:05", otherwise like "02:05 pm", which getView
    // upper-cases to "02:05 PM".
    if (DateFormat.is24HourFormat(activity))
    {
      this.timeFormat = new SimpleDateFormat("HH:mm");
      this.is24Hour = true;
    }
    else
    {
      this.timeFormat = new SimpleDateFormat("hh:mm a");
      this.is24Hour = false;
    }
    // Both formats use the device's default zone, the same zone Calendar.getInstance uses for the
    // today and yesterday checks in getView.
    this.dateFormat.setTimeZone(TimeZone.getDefault());
    this.timeFormat.setTimeZone(TimeZone.getDefault());
    // lastChatId decides which sent message with status 10 gets the extra notice text in getView;
    // onChatAdded refreshes it.
    if (playlist != null) {
      this.lastChatId = XMPPClient.getInstanse().friendsDataBase.statusTable.getLastGroupChatId(playlist.getGroupId());
    } else {
      this.lastChatId = XMPPClient.getInstanse().friendsDataBase.statusTable.getLastChatId(contact);
    }
  }
  
  /**
   * Returns the last adapter built, or null if none has been constructed yet.
   */
  public static ChatAdapter getInstance()
  {
    return instance;
  }
  
  /**
   * Created once per inflated row and stored as the tag of the row and of its clickable children.
   * chatInfo is replaced on every bind, so a handler reading the tag always sees the message the
   * row shows right now.
   */
  public final class ViewHolder
  {
    public View rootView = null;
    public View contentLayout = null;
    public Profile chatInfo;
    public TextView dateText = null;
    public TextView unreadText = null;
    public TextView extraText = null;
    public TextView metaText = null;
    public ChatAdapter.BubbleViews sent = new ChatAdapter.BubbleViews();
    public ChatAdapter.BubbleViews received = new ChatAdapter.BubbleViews();
    
    public ViewHolder() {}
  }
  
  /**
   * One set of views for each side of a row. Fields filled only for the received side (fromText,
   * fromSubText, fromLayout) stay null on the sent set, and statusIcon and statusAnimation stay
   * null on the received set.
   */
  public final class BubbleViews
  {
    public EmojiconTextView messageText = null;
    public ImageView emoticonView = null;
    public ImageView statusIcon = null;
    public ImageView statusAnimation = null;
    public TextView timeText = null;
    public ImageView mediaThumb = null;
    public ImageView playButton = null;
    public ProgressBar progressBar = null;
    public View imageLayout = null;
    public View retryView = null;
    public TextView retryText = null;
    public View contactView = null;
    public TextView contactName = null;
    public TextView fromText = null;
    public TextView fromSubText = null;
    public View fromLayout = null;
    
    public BubbleViews() {}
  }
  
  @Override
  public final void onClick(View view)
  {
    ViewHolder holder = (ViewHolder)view.getTag();
    Logger2.logInfo("onclick " + view.getId());
    // While a selection is active, a tap on any wired view toggles that row's selection and
    // nothing is opened.
    if (this.selectionMode == 1)
    {
      Logger2.logNotice("DELETEME  single CLick");
      toggleSelection(holder);
    }
    else
    {
      int viewId = view.getId();
      // The row root, content layout and message text are also wired to this handler, but their
      // ids match no case, so outside selection mode a tap on them does nothing.
      switch (viewId)
      {
      case R.id.recvd_media_file_thumb: 
      case R.id.recvd_play_btn: 
      case R.id.recvd_contact_view: 
      case R.id.sent_media_file_thumb: 
      case R.id.sent_play_btn: 
      case R.id.sent_contact_view: 
        Profile chatInfo = ((ViewHolder)view.getTag()).chatInfo;
        // Taps on media with status 5, 7 or 11 are ignored; getView shows a progress bar or retry
        // view for these scores instead.
        if ((chatInfo.getStatus() == 5) || (chatInfo.getStatus() == 7) || (chatInfo.getStatus() == 11))
        {
          Logger2.logInfo("reached here skipping viewing because chatState = " + chatInfo.getStatus());
          return;
        }
        Logger2.logInfo("MediaFilePath = " + chatInfo.getLocalPath());
        // getLocalPath holds the local path set by bindMessage; a row with a path whose file is gone
        // only shows a toast.
        if ((chatInfo.getLocalPath() != null) && (!new File(chatInfo.getLocalPath()).exists()))
        {
          Toast.makeText(this.activity, this.activity.getResources().getString(R.string.msg_media_file_missed), 1).show();
          return; }
        // Content type 5 is handed to an external player as a video file, and only while
        // getConnectionDetails returns null; otherwise only a toast is shown.
        if (chatInfo.getContentType() == 5)
        {
          if (XMPPClient.getInstanse().getConnectionDetails() == null)
          {
            Intent videoIntent = new Intent();
            videoIntent.setAction("android.intent.action.VIEW");
            videoIntent.putExtra("android.intent.extra.finishOnCompletion", true);
            videoIntent.setDataAndType(Uri.parse("file://" + chatInfo.getLocalPath()), "video/*");
            this.activity.startActivity(videoIntent); return;
          }
          
          Toast.makeText(this.activity, this.activity.getResources().getString(R.string.str_due_to_call_stopping_open), 1).show();
          return; }
        // Content type 3: files ending in ".gif" go to an external image viewer, and every other
        // image opens in ImageViewerActivity with its path as an extra.
        if (chatInfo.getContentType() == 3)
        {
          Intent imageIntent = new Intent();
          if (chatInfo.getLocalPath().endsWith(".gif"))
          {
            imageIntent.setAction("android.intent.action.VIEW");
            imageIntent.setDataAndType(Uri.parse("file://" + chatInfo.getLocalPath()), "image/*");
          }
          else
          {
            imageIntent.setFlags(335544320);
            imageIntent.putExtra("needToShowImagePath", chatInfo.getLocalPath());
            imageIntent.setClass(this.activity, ImageViewerActivity.class);
          }
          this.activity.startActivity(imageIntent); return; }
        // Content type 4 follows the same rule as video: an external audio player when
        // getConnectionDetails is null, a toast otherwise.
        if (chatInfo.getContentType() == 4)
        {
          if (XMPPClient.getInstanse().getConnectionDetails() == null)
          {
            Intent audioIntent = new Intent();
            audioIntent.setAction("android.intent.action.VIEW");
            audioIntent.setDataAndType(Uri.parse("file://" + chatInfo.getLocalPath()), "audio/*");
            this.activity.startActivity(audioIntent); return;
          }
          
          Toast.makeText(this.activity, this.activity.getResources().getString(R.string.str_due_to_call_stopping_open), 1).show();
          return; }
        // Content type 9 holds a shared contact as text: the first line is the name and every
        // later line is a number.
        if (chatInfo.getContentType() == 9)
        {
          String contactText = chatInfo.getContent();
          for (int i = 0; i < contactText.length(); i++) {
            Logger2.logNotice("DonotuploadC New chat at  " + i + " = " + contactText.charAt(i));
          }
          Logger2.logNotice("DonotuploadC Received Contact Message as Text " + contactText);
          // the contact text may use escaped or real line breaks; use whichever split yields more parts
          String[] escapedLines = contactText.split(Pattern.quote("\\n"));
          String[] lines = contactText.split("\\n");
          Logger2.logNotice("DonotuploadC Splited 1 string size =  " + lines.length);
          Logger2.logNotice("DonotuploadC Splited string size =  " + escapedLines.length);
          ArrayList<String> numbers = new ArrayList<>();
          Intent contactIntent = new Intent();
          // Ties go to the escaped split. Example: content "Ann" + newline + "555" gives lines
          // length 2 and escapedLines length 1, so the name is "Ann" and numbers is ["555"]; with
          // a literal backslash-n between them, the counts are reversed and the escaped split is
          // used.
          if (lines.length > escapedLines.length)
          {
            contactIntent.putExtra("viewContactName", lines[0]);
            for (int i = 1; i < lines.length; i++) {
              numbers.add(lines[i]);
            }
          }
          else
          {
            contactIntent.putExtra("viewContactName", escapedLines[0]);
            for (int i = 1; i < escapedLines.length; i++) {
              numbers.add(escapedLines[i]);
            }
          }
          // The shared number is passed separately from the numbers parsed out of the text.
          String sliqNumber = chatInfo.getSharedNumber();
          Logger2.logNotice("ssssss -- sliqNumber = " + sliqNumber);
          contactIntent.setFlags(335544320);
          contactIntent.setClass(this.activity, ViewContactActivity.class);
          contactIntent.putExtra("viewContactNumber", numbers);
          contactIntent.putExtra("viewContactSliqNumber", sliqNumber);
          this.activity.startActivity(contactIntent); return;
        }
        // Content type 6 opens a vCard file. If the system contacts package lists an activity
        // whose name contains "ImportVCardActivity", the intent is pinned to that package;
        // otherwise the system chooses.
        if (chatInfo.getContentType() == 6)
        {
          Intent vcardIntent = new Intent();
          vcardIntent.setAction("android.intent.action.VIEW");
          vcardIntent.setDataAndType(Uri.parse("file://" + chatInfo.getLocalPath()), "text/x-vcard");
          // A failure while querying the package manager is ignored and the unpinned intent is
          // still started.
          try
          {
            if (this.activity.getPackageManager() != null)
            {
              List<ResolveInfo> resolveInfos = this.activity.getPackageManager().queryIntentActivities(vcardIntent, 0);
              if (resolveInfos != null)
              {
                for (ResolveInfo resolveInfo : resolveInfos)
                {
                  ActivityInfo activityInfo = resolveInfo.activityInfo;
                  if (activityInfo != null)
                  {
                    String packageName = activityInfo.packageName;
                    String activityName = activityInfo.name;
                    if ((packageName != null) && (packageName.equals("com.android.contacts")) && (activityName != null) && (activityName.contains("ImportVCardActivity")))
                    {
                      vcardIntent.setPackage(packageName);
                      break;
                    }
                  }
                }
              }
            }
          }
          catch (Exception ignored) {}
          this.activity.startActivity(vcardIntent);
        }
        // Content types not handled above do nothing when tapped.
        return;
      // The holder from the start of the method is the same tag, so its received views are the
      // ones in the tapped row.
      case R.id.recvd_retry_view: 
        Profile receivedChat = ((ViewHolder)view.getTag()).chatInfo;
        // Hides retry and shows progress right away; the next rebind sets the views again from the
        // chat's status.
        this.listener.onRetryDownload(receivedChat);
        holder.received.progressBar.setVisibility(0);
        holder.received.retryView.setVisibility(8);
        return;
      case R.id.sent_retry_view: 
        Profile sentChat = ((ViewHolder)view.getTag()).chatInfo;
        this.listener.onRetrySend(sentChat);
        holder.sent.progressBar.setVisibility(0);
        holder.sent.retryView.setVisibility(8);
        return;
      // The sender line is only wired for group rows. Meta lines are wired in every row, and a tap
      // on either opens the profile of the member it concerns.
      case R.id.received_from_layout: 
      case R.id.meta_message: 
        Profile memberChat = ((ViewHolder)view.getTag()).chatInfo;
        
        // getSenderId and getHost form the contact key of the sender.
        String contactId = memberChat.getSenderId();
        String contactHost = memberChat.getHost();
        // For a message from this client, getContent names the other member involved, and that
        // member is always looked up on the configured XMPP host.
        if (contactId.equals(XMPPClient.getInstanse().getMyID()))
        {
          contactId = memberChat.getContent();
          contactHost = ServerConfig.xmppHost;
        }
        // When getContent also holds this client's ID, no profile is opened and the switch simply
        // ends.
        if (!contactId.equals(XMPPClient.getInstanse().getMyID()))
        {
          Intent profileIntent = new Intent();
          profileIntent.setFlags(335544320);
          profileIntent.setClass(this.activity, ProfileViewActivity.class);
          profileIntent.putExtra("profileContactId", contactId);
          profileIntent.putExtra("profileContactHost", contactHost);
          profileIntent.putExtra("showCallHistoryLast", false);
          profileIntent.putExtra("showCallHistorySkip", true);
          // An empty group member list sends the profile request with only the base extras and no
          // group details.
          if (this.group.getItems().size() > 0)
          {
            Listing lastMember = this.group.getItems().get(this.group.getItems().size() - 1);
            // Only the last item of the group list is checked against this client's ID; its
            // getMemberActiveType value goes to the profile as this client's role, and -1 is sent otherwise.
            if (lastMember.getContactId().equals(XMPPClient.getInstanse().getMyID()))
            {
              Logger2.logInfo("viewMemberInfo: this client is member or admin of this group ");
              profileIntent.putExtra("profileGroupMyActiveType", lastMember.getMemberActiveType());
            }
            else
            {
              Logger2.logInfo("viewMemberInfo: this client is not member or not admin in this group");
              profileIntent.putExtra("profileGroupMyActiveType", -1);
            }
            profileIntent.putExtra("profileGroupId", this.group.getGroupId());
            profileIntent.putExtra("profileGroupName", this.group.getTitle());
            // Adds the tapped member's getMemberActiveType value when that member is found in the group list;
            // otherwise the extra is left out.
            Iterator<Listing> members = this.group.getItems().iterator();
            while (members.hasNext())
            {
              Listing member = members.next();
              if (member.getContactId().equals(contactId))
              {
                profileIntent.putExtra("profileGroupMemberActiveType", member.getMemberActiveType());
                break;
              }
            }
          }
          this.activity.startActivity(profileIntent);
          return;
        }
        break;
      }
    }
  }
  
  /**
   * Selection is keyed by chat getMessageId, so the same message stays selected after rows are recycled
   * or reloaded.
   */
  private void toggleSelection(ViewHolder holder)
  {
    Logger2.logNotice("DELETEME Selected List Size = " + this.selectedItems.size());
    // A message already in the map is removed, and selection mode ends once the map is empty;
    // otherwise the message is added and selection mode is on. Either way every row is redrawn so
    // backgrounds and link handling follow the new selection before the listener hears about it.
    if (this.selectedItems.get(holder.chatInfo.getMessageId()) != null)
    {
      Logger2.logNotice("DELETEME Remove Item");
      this.selectedItems.remove(holder.chatInfo.getMessageId());
      if (this.selectedItems.size() == 0) {
        this.selectionMode = 0;
      }
      notifyDataSetInvalidated();
      
      this.listener.onMessageDeselected();
    }
    else
    {
      Logger2.logNotice("DELETEME Add Item");
      this.selectedItems.put(holder.chatInfo.getMessageId(), holder.chatInfo);
      if (this.selectedItems.size() >= 0) {
        this.selectionMode = 1;
      }
      notifyDataSetInvalidated();
      
      this.listener.onMessageSelected();
    }
  }
  
  @Override
  public final boolean onLongClick(View view)
  {
    Logger2.logNotice("DELETEME  Long Click");
    
    ViewHolder holder = (ViewHolder)view.getTag();
    toggleSelection(holder);
    return true;
  }
  
  @Override
  public final int getCount()
  {
    if (DateFormat.is24HourFormat(this.activity) != this.is24Hour)
    {
      if (DateFormat.is24HourFormat(this.activity))
      {
        this.timeFormat = new SimpleDateFormat("HH:mm");
        this.is24Hour = true;
      }
      else
      {
        this.timeFormat = new SimpleDateFormat("hh:mm a");
        this.is24Hour = false;
      }
      this.dateFormat.setTimeZone(TimeZone.getDefault());
      this.timeFormat.setTimeZone(TimeZone.getDefault());
    }
    // Asks the status table each time, so the count follows whatever the last load put there for
    // this group or contact.
    int count = this.group != null ? XMPPClient.getInstanse().friendsDataBase.statusTable.getGroupChatCount(this.group.getGroupId()) : XMPPClient.getInstanse().friendsDataBase.statusTable.getChatCount(this.contact);
    
    // These two ids are read only to build the log message below.
    String dbContactId = null;
    String currentContactId = null;
    if (this.group != null)
    {
      dbContactId = XMPPClient.getInstanse().friendsDataBase.statusTable.getCurrentContactId();
      currentContactId = this.group.getGroupId();
    }
    else if (this.contact != null)
    {
      dbContactId = XMPPClient.getInstanse().friendsDataBase.statusTable.getCurrentContact().id;
      currentContactId = this.contact.id;
    }
    // Cached for getView's last-row test and for setUnreadCount.
    this.totalCount = count;
    
    Logger2.checkCondition(count >= 0, "FIXME:: count = " + count + "  Chat DB contactId " + dbContactId + " and current contactId " + currentContactId + " not matching  ");
    
    return count;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder = null;
    View view = null;
    try
    {
      // Listeners and tags are attached only here, once per inflated row; recycled rows keep them
      // and only have their content rebound below.
      if (convertView == null)
      {
        LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
        
        view = inflater.inflate(R.layout.chat_message_view, null, false);
        
        viewHolder = new ViewHolder();
        Logger2.logInfo("viewHolder " + viewHolder);
        viewHolder.rootView = view;
        viewHolder.contentLayout = view.findViewById(R.id.message_content_view_layout);
        
        viewHolder.sent.messageText = ((EmojiconTextView)view.findViewById(R.id.sent_txt_message));
        // Both message text views use emoji size 12 for inline emoticons.
        viewHolder.sent.messageText.setEmojiconSize(12);
        viewHolder.sent.emoticonView = ((ImageView)view.findViewById(R.id.sent_emoticon));
        viewHolder.sent.timeText = ((TextView)view.findViewById(R.id.sent_time));
        viewHolder.sent.statusIcon = ((ImageView)view.findViewById(R.id.msg_status));
        viewHolder.sent.mediaThumb = ((ImageView)view.findViewById(R.id.sent_media_file_thumb));
        viewHolder.sent.playButton = ((ImageView)view.findViewById(R.id.sent_play_btn));
        viewHolder.sent.statusAnimation = ((ImageView)view.findViewById(R.id.msg_status_ani));
        viewHolder.sent.progressBar = ((ProgressBar)view.findViewById(R.id.sent_progress_bar));
        viewHolder.sent.imageLayout = view.findViewById(R.id.sent_parent_image_view);
        
        viewHolder.sent.retryView = view.findViewById(R.id.sent_retry_view);
        viewHolder.sent.retryText = ((TextView)view.findViewById(R.id.txt_sent_retry));
        
        viewHolder.sent.contactView = view.findViewById(R.id.sent_contact_view);
        viewHolder.sent.contactName = ((TextView)view.findViewById(R.id.sent_contact_name));
        
        viewHolder.received.messageText = ((EmojiconTextView)view.findViewById(R.id.received_txt_message));
        viewHolder.received.messageText.setEmojiconSize(12);
        viewHolder.received.emoticonView = ((ImageView)view.findViewById(R.id.recvd_emoticon));
        viewHolder.received.timeText = ((TextView)view.findViewById(R.id.recvd_time));
        viewHolder.received.mediaThumb = ((ImageView)view.findViewById(R.id.recvd_media_file_thumb));
        viewHolder.received.playButton = ((ImageView)view.findViewById(R.id.recvd_play_btn));
        viewHolder.received.progressBar = ((ProgressBar)view.findViewById(R.id.recvd_progress_bar));
        viewHolder.received.imageLayout = view.findViewById(R.id.recvd_parent_image_view);
        viewHolder.received.retryView = view.findViewById(R.id.recvd_retry_view);
        viewHolder.received.retryText = ((TextView)view.findViewById(R.id.txt_recvd_retry));
        
        viewHolder.received.contactView = view.findViewById(R.id.recvd_contact_view);
        viewHolder.received.contactName = ((TextView)view.findViewById(R.id.recvd_contact_name));
        
        viewHolder.received.fromLayout = view.findViewById(R.id.received_from_layout);
        viewHolder.received.fromText = ((TextView)view.findViewById(R.id.msg_recv_from));
        viewHolder.received.fromSubText = ((TextView)view.findViewById(R.id.msg_recv_from_sub));
        
        viewHolder.dateText = ((TextView)view.findViewById(R.id.msg_date_view));
        viewHolder.unreadText = ((TextView)view.findViewById(R.id.msg_unread_view));
        
        viewHolder.metaText = ((TextView)view.findViewById(R.id.meta_message));
        
        // Thumbnails and play buttons get the adapter as their click listener, so taps on media
        // land in onClick's media cases.
        viewHolder.sent.mediaThumb.setOnClickListener(this);
        viewHolder.sent.playButton.setOnClickListener(this);
        viewHolder.received.mediaThumb.setOnClickListener(this);
        viewHolder.received.playButton.setOnClickListener(this);
        
        viewHolder.extraText = ((TextView)view.findViewById(R.id.ex_message));
        
        // The meta line needs the holder as its tag too, because onClick reads the tag of
        // whichever view was tapped.
        viewHolder.metaText.setClickable(true);
        viewHolder.metaText.setOnClickListener(this);
        viewHolder.metaText.setTag(viewHolder);
        
        viewHolder.contentLayout.setOnClickListener(this);
        viewHolder.contentLayout.setOnLongClickListener(this);
        viewHolder.contentLayout.setTag(viewHolder);
        
        viewHolder.sent.emoticonView.setTag(viewHolder);
        viewHolder.received.emoticonView.setTag(viewHolder);
        
        viewHolder.sent.playButton.setTag(viewHolder);
        viewHolder.sent.playButton.setOnLongClickListener(this);
        viewHolder.sent.mediaThumb.setTag(viewHolder);
        viewHolder.sent.mediaThumb.setOnLongClickListener(this);
        
        viewHolder.received.playButton.setTag(viewHolder);
        viewHolder.received.playButton.setOnLongClickListener(this);
        viewHolder.received.mediaThumb.setTag(viewHolder);
        viewHolder.received.mediaThumb.setOnLongClickListener(this);
        
        viewHolder.sent.retryView.setTag(viewHolder);
        viewHolder.sent.retryView.setOnClickListener(this);
        viewHolder.sent.retryView.setOnLongClickListener(this);
        
        viewHolder.sent.contactView.setTag(viewHolder);
        viewHolder.sent.contactView.setOnClickListener(this);
        viewHolder.sent.contactView.setOnLongClickListener(this);
        
        viewHolder.received.retryView.setTag(viewHolder);
        viewHolder.received.retryView.setOnClickListener(this);
        viewHolder.received.retryView.setOnLongClickListener(this);
        
        viewHolder.received.contactView.setTag(viewHolder);
        viewHolder.received.contactView.setOnClickListener(this);
        viewHolder.received.contactView.setOnLongClickListener(this);
        
        // setOnClickListener marks a view clickable, so the second setClickable(false) after it is
        // what leaves sent text unclickable until bindMessage enables links.
        viewHolder.sent.messageText.setClickable(false);
        viewHolder.sent.messageText.setTag(viewHolder);
        viewHolder.sent.messageText.setOnClickListener(this);
        viewHolder.sent.messageText.setOnLongClickListener(this);
        viewHolder.sent.messageText.setClickable(false);
        
        viewHolder.received.messageText.setTag(viewHolder);
        viewHolder.received.messageText.setOnClickListener(this);
        viewHolder.received.messageText.setOnLongClickListener(this);
        // The sender line is turned on only for group chats, and only when the row is first
        // inflated.
        if (this.group != null)
        {
          viewHolder.received.fromLayout.setOnClickListener(this);
          viewHolder.received.fromLayout.setTag(viewHolder);
          viewHolder.received.fromLayout.setVisibility(0);
          viewHolder.received.fromText.setVisibility(0);
        }
        view.setTag(viewHolder);
        view.setOnLongClickListener(this);
        view.setOnClickListener(this);
      }
      else
      {
        viewHolder = (ViewHolder)convertView.getTag();
        view = convertView;
      }
      Logger2.logInfo("position = " + position + " viewHolder = " + viewHolder);
      Logger2.logError("[HACK] position = " + position + " totalChatCount = " + this.totalCount);
      
      // When the table returns no message for this position, nothing in the row is rebound.
      Profile chatInfo = null;
      if (this.group != null) {
        chatInfo = XMPPClient.getInstanse().friendsDataBase.statusTable.getGroupChatAt(position, this.group.getGroupId());
      } else {
        chatInfo = XMPPClient.getInstanse().friendsDataBase.statusTable.getChatAt(position, this.contact);
      }
      if (chatInfo != null)
      {
        Date createdDate = new Date(chatInfo.getTime());
        // Upper-casing turns a lower-case am/pm marker into "AM" or "PM".
        String timeStr = this.timeFormat.format(createdDate).toUpperCase();
        
        Logger2.logNotice("TimeStr = " + timeStr + " chatInfo.getCreatedTimeStamp() = " + chatInfo.getTime() + " Status = " + chatInfo.getStatus());
        // Selected rows get the selection colour, and every other row is reset to the normal
        // background, since a recycled view may still carry the colour.
        if (this.selectedItems.get(chatInfo.getMessageId()) != null) {
          viewHolder.contentLayout.setBackgroundResource(R.color.color_call_history_selection);
        } else {
          viewHolder.contentLayout.setBackgroundResource(R.color.color_chat_history_bg);
        }
        // Only year and day-of-year are compared, so subtracting one day from a clone of today
        // gives yesterday even across the start of a year.
        Calendar today = Calendar.getInstance();
        Calendar messageDay = Calendar.getInstance();
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String previousDateText;
        // The row above gets the same today, yesterday or date label, and its label is compared
        // with this row's. The first row compares against an empty string, which differs from any
        // non-empty label.
        if (position != 0)
        {
          Profile previousChat = null;
          if (this.group != null) {
            previousChat = XMPPClient.getInstanse().friendsDataBase.statusTable.getGroupChatAt(position - 1, this.group.getGroupId());
          } else {
            previousChat = XMPPClient.getInstanse().friendsDataBase.statusTable.getChatAt(position - 1, this.contact);
          }
          messageDay.setTimeInMillis(previousChat.getTime());
          // "today" and "yesterday" are chosen by comparing the year and day of year with today's
          // and yesterday's values.
          if (isSameDay(today, messageDay)) {
            previousDateText = this.activity.getString(R.string.str_today);
          } else if (isSameDay(yesterday, messageDay)) {
            previousDateText = this.activity.getString(R.string.str_yesterday);
          } else {
            previousDateText = this.dateFormat.format(new Date(previousChat.getTime()));
          }
        }
        else
        {
          previousDateText = "";
        }
        messageDay.setTimeInMillis(chatInfo.getTime());
        String dateText;
        if (isSameDay(today, messageDay)) {
          dateText = this.activity.getString(R.string.str_today);
        } else if (isSameDay(yesterday, messageDay)) {
          dateText = this.activity.getString(R.string.str_yesterday);
        } else {
          dateText = this.dateFormat.format(createdDate);
        }
        // The divider sits above the first row unread when the chat was opened (20 messages then
        // and unreadCount 3: position 17, where it stays as messages come); every other row and
        // an unreadCount of 0 hide it.
        if (this.unreadCount == 0 || position != this.unreadPosition)
        {
          viewHolder.unreadText.setVisibility(8);
        }
        else
        {
          viewHolder.unreadText.setVisibility(0);
          if (this.unreadCount == 1)
          {
            viewHolder.unreadText.setText(this.activity.getResources().getString(R.string.chat_unread_single_person));
          }
          else
          {
            String unreadText = String.format(this.activity.getResources().getString(R.string.chat_unread_multiple_person), new Object[] { Integer.valueOf(this.unreadCount) });
            viewHolder.unreadText.setText(unreadText);
          }
        }
        // A header appears only where the label changes from the row above. Example: rows labelled
        // yesterday, yesterday, today show headers on rows 0 and 2 only.
        if (previousDateText.equals(dateText))
        {
          viewHolder.dateText.setVisibility(8);
        }
        else
        {
          viewHolder.dateText.setVisibility(0);
          viewHolder.dateText.setText(dateText);
          this.lastDateText = dateText;
          Logger2.logInfo("checking date curr = " + dateText + " _dateString = " + this.lastDateText);
        }
        // The extra notice is hidden by default and shown again only for the last status-10 sent
        // message.
        viewHolder.extraText.setVisibility(8);
        if (chatInfo == null)
        {
          viewHolder.chatInfo = null;
        }
        else
        {
          viewHolder.chatInfo = chatInfo;
          // A received message is drawn in the received bubble; otherwise the row is drawn as sent.
          if (chatInfo.isIncoming())
          {
            viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(0);
            viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(8);
            
            // The retry view is shown first, and the status branches below then set it and the
            // progress bar for the final state.
            viewHolder.received.retryView.setVisibility(0);
            
            bindMessage(viewHolder.received, chatInfo, timeStr, viewHolder);
            Logger2.logInfo("ChatDatabaseHelper enter status = " + chatInfo.getStatus());
            // For status 11 the retry label shows the file size when it is known. Example:
            // 3,500,000 bytes gives 3500000 / 1048576 = 3.34, shown as "3MB"; 2048 bytes gives
            // "2KB"; exactly 1024 bytes fails the KB test and shows "1024Bytes"; 0 or less keeps
            // the plain retry text.
            if (chatInfo.getStatus() == 11)
            {
              viewHolder.received.retryView.setVisibility(0);
              String sizeText = this.activity.getResources().getString(R.string.str_retry);
              if (1048576L < chatInfo.getFileSize())
              {
                sizeText = String.format("%dMB", new Object[] { Integer.valueOf((int)((float)chatInfo.getFileSize() / 1048576.0F)) });
              }
              else if (1024L < chatInfo.getFileSize())
              {
                sizeText = String.format("%dKB", new Object[] { Integer.valueOf((int)((float)chatInfo.getFileSize() / 1024.0F)) });
              }
              else if (0L < chatInfo.getFileSize())
              {
                sizeText = Long.valueOf(chatInfo.getFileSize()).toString() + "Bytes";
              }
              viewHolder.received.retryText.setText(sizeText);
              viewHolder.received.progressBar.setVisibility(8);
            }
            else if (chatInfo.getStatus() == 7)
            {
              Logger2.logInfo("ChatDatabaseHelper enter status = " + chatInfo.getStatus() + " vis = " + viewHolder.received.imageLayout.getVisibility() + "  " + viewHolder.received.retryView.getVisibility());
              
              viewHolder.received.retryView.setVisibility(0);
              viewHolder.received.retryText.setText(this.activity.getResources().getString(R.string.str_retry));
              viewHolder.received.progressBar.setVisibility(8);
            }
            else if (chatInfo.getStatus() == 5)
            {
              viewHolder.received.progressBar.setVisibility(0);
              viewHolder.received.retryView.setVisibility(8);
            }
            else
            {
              viewHolder.received.retryView.setVisibility(8);
              viewHolder.received.progressBar.setVisibility(8);
            }
          }
          else
          {
            viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(0);
            viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(8);
            
            bindMessage(viewHolder.sent, chatInfo, timeStr, viewHolder);
            // Status icons only apply to the sent bubble; each status branch sets all four views so
            // a recycled row cannot mix states.
            if (viewHolder.sent.statusIcon != null) {
              if (chatInfo.getStatus() == 0)
              {
                // Visibility 4 hides a view but keeps its space in the layout, while 8 removes it
                // from the layout entirely.
                viewHolder.sent.statusIcon.setVisibility(4);
                viewHolder.sent.statusAnimation.setVisibility(0);
                viewHolder.sent.retryView.setVisibility(8);
                viewHolder.sent.progressBar.setVisibility(8);
                ((AnimationDrawable)viewHolder.sent.statusAnimation.getBackground()).start();
              }
              else if (chatInfo.getStatus() == 1)
              {
                viewHolder.sent.statusIcon.setVisibility(0);
                viewHolder.sent.statusAnimation.setVisibility(4);
                viewHolder.sent.retryView.setVisibility(8);
                viewHolder.sent.progressBar.setVisibility(8);
                viewHolder.sent.statusIcon.setImageResource(R.drawable.chat_tick);
              }
              else if (chatInfo.getStatus() == 9)
              {
                viewHolder.sent.statusIcon.setVisibility(4);
                viewHolder.sent.statusAnimation.setVisibility(4);
                viewHolder.sent.retryView.setVisibility(0);
                viewHolder.sent.progressBar.setVisibility(8);
              }
              else if (chatInfo.getStatus() == 8)
              {
                viewHolder.sent.statusIcon.setVisibility(4);
                viewHolder.sent.statusAnimation.setVisibility(4);
                viewHolder.sent.retryView.setVisibility(8);
                viewHolder.sent.progressBar.setVisibility(0);
              }
              else if (chatInfo.getStatus() == 10)
              {
                viewHolder.sent.statusIcon.setVisibility(0);
                viewHolder.sent.statusAnimation.setVisibility(4);
                viewHolder.sent.retryView.setVisibility(8);
                viewHolder.sent.progressBar.setVisibility(8);
                viewHolder.sent.statusIcon.setImageResource(R.drawable.chat_tick);
                if ((this.lastChatId != null) && (this.lastChatId.equals(chatInfo.getMessageId())))
                {
                  viewHolder.extraText.setVisibility(0);
                  viewHolder.extraText.setText(this.activity.getString(R.string.str_error_msg_reched_old_client));
                }
              }
              else if (chatInfo.getStatus() == 2)
              {
                viewHolder.sent.statusIcon.setVisibility(0);
                viewHolder.sent.statusAnimation.setVisibility(4);
                viewHolder.sent.retryView.setVisibility(8);
                viewHolder.sent.progressBar.setVisibility(8);
                viewHolder.sent.statusIcon.setImageResource(R.drawable.viwed_icon);
              }
              else
              {
                viewHolder.sent.statusIcon.setVisibility(0);
                viewHolder.sent.statusAnimation.setVisibility(4);
                viewHolder.sent.retryView.setVisibility(8);
                viewHolder.sent.progressBar.setVisibility(8);
                viewHolder.sent.statusIcon.setImageResource(R.drawable.double_tick);
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Rows other than position totalCount - 1 report onEarlierRowShown.
    if (position == this.totalCount - 1 && this.listener != null) {
      this.listener.onLastRowShown();
    }
    else {
      this.listener.onEarlierRowShown();
    }
    return view;
  }
  
  /**
   * Treats two calendars as the same day when their year and day-of-year match. Day 365 of one
   * year and day 1 of the next compare unequal because their years differ.
   */
  private static boolean isSameDay(Calendar a, Calendar b)
  {
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
  }
  
  /**
   * Returns the "you" string for this client's ID, else the contact's getNickName if non-empty,
   * else the formatted number with getStatusName in brackets, else the bare formatted number.
   * Returns null for a null ID.
   */
  private String getDisplayName(String contId, String host)
  {
    String name = null;
    if (contId != null)
    {
      if (contId.equals(XMPPClient.getInstanse().getMyID())) {
        name = this.activity.getResources().getString(R.string.str_you);
      }
      Listing contactInfo;
      if (name == null)
      {
        // The contact is looked up with the host passed in, so the same ID on a different host may
        // resolve to a different entry or to none.
        contactInfo = XMPPClient.getInstanse().friendsDataBase.getContactById(new ContactKey(contId, host));
        if ((contactInfo != null) && (contactInfo.getNickName() != null) && (!contactInfo.getNickName().equals(""))) {
          name = contactInfo.getNickName();
        } else if ((contactInfo != null) && (contactInfo.getStatusName() != null) && (contactInfo.getStatusName().length() > 0) && (!contactInfo.getStatusName().equals(""))) {
          name = DevUtil.formatPhoneNumber(contId) + "(" + contactInfo.getStatusName() + ")";
        } else {
          name = DevUtil.formatPhoneNumber(contId);
        }
      }
    }
    return name;
  }
  
  /**
   * Fills one bubble for a chat and also sets getLocalPath to the chat's local media path, which
   * onClick later reads.
   */
  private void bindMessage(BubbleViews bubbleView, Profile profile, String timeStr, ViewHolder viewHolder)
  {
    String senderName = null;
    
    Logger2.logInfo("check myId = " + XMPPClient.getInstanse().getMyID() + " chatContactId = " + profile.getSenderId());
    // senderName is resolved only when the chat id starts with "g_". Otherwise it stays null, and
    // the meta formats below print "null" where the sender would go.
    if (profile.getChatId().startsWith("g_"))
    {
      senderName = getDisplayName(profile.getSenderId(), profile.getHost());
      if (profile.isIncoming()) {
        bubbleView.fromText.setText(senderName);
      }
    }
    // A recycled row may still show the previous message's media or contact card, so every
    // optional part is hidden first and each content-type branch below turns on only what it
    // needs.
    bubbleView.emoticonView.setVisibility(8);
    bubbleView.mediaThumb.setVisibility(8);
    bubbleView.playButton.setVisibility(8);
    bubbleView.contactView.setVisibility(8);
    bubbleView.imageLayout.setVisibility(8);
    bubbleView.progressBar.setVisibility(8);
    bubbleView.messageText.setVisibility(0);
    
    // getView sets the sent or received layout visible before calling this method, and meta
    // content types later hide both, so this call has to come after getView's layout choice.
    viewHolder.metaText.setVisibility(8);
    
    String mediaPath = null;
    String thumbPath = null;
    // Cleared first, so chats that are not media end with a null getLocalPath rather than an old
    // path.
    profile.setLocalPath(null);
    String content = null;
    // Content type 1 reads its content from getEmoticonCode; every other type reads from getContent.
    if (profile.getContentType() == 1) {
      content = profile.getEmoticonCode();
    } else {
      content = profile.getContent();
    }
    // For video (5) and image (3), the file name is the last path segment of the content, and the
    // thumbnail name is the part before the first dot plus "_thumb.jpg". Example: "a/b/clip.mp4"
    // gives "clip.mp4" and "clip_thumb.jpg", while "x.y.mp4" gives "x_thumb.jpg".
    if ((profile.getContentType() == 5) || (profile.getContentType() == 3))
    {
      String[] pathParts = content.split("/");
      String fileName = pathParts[(pathParts.length - 1)];
      String[] nameParts = fileName.split("\\.");
      String thumbFileName = nameParts[0] + "_thumb.jpg";
      Logger2.logInfo("updateFields: mediaFileName = " + fileName + "  keyvalue = " + content);
      Logger2.logInfo("updateFields: mediaThumbFileName = " + thumbFileName);
      
      // The thumbnail found (or null) is stored on the chat through setThumbnail and read below for
      // the embedded preview bytes and size.
      Attachment thumbnail = XMPPClient.getInstanse().friendsDataBase.statusTable.findThumbnail(thumbFileName);
      profile.setThumbnail(thumbnail);
      if (thumbnail != null) {
        Logger2.logInfo("chatContect imageId = " + profile.getThumbnail().getContentType() + " chatContect = " + profile.getContent());
      }
      if (profile.getContentType() == 5)
      {
        if (profile.isIncoming())
        {
          // Received and sent files live in separate directories, but thumbnails for each media
          // kind share one directory whatever the direction.
          mediaPath = MediaStorage.getVideosDir() + File.separator + fileName;
          thumbPath = MediaStorage.getThumbVideosDir() + File.separator + thumbFileName;
        }
        else
        {
          mediaPath = MediaStorage.getSentVideosDir() + File.separator + fileName;
          thumbPath = MediaStorage.getThumbVideosDir() + File.separator + thumbFileName;
        }
      }
      else if (profile.isIncoming())
      {
        mediaPath = MediaStorage.getImagesDir() + File.separator + fileName;
        thumbPath = MediaStorage.getThumbImagesDir() + File.separator + thumbFileName;
      }
      else
      {
        mediaPath = MediaStorage.getSentImagesDir() + File.separator + fileName;
        thumbPath = MediaStorage.getThumbImagesDir() + File.separator + thumbFileName;
      }
    }
    else if (profile.getContentType() == 4)
    {
      // Audio builds no thumbnail path, so thumbPath stays null and the text rules at the end
      // treat audio separately.
      String[] pathParts = content.split("/");
      String fileName = pathParts[(pathParts.length - 1)];
      if (profile.isIncoming()) {
        mediaPath = MediaStorage.getAudioDir() + File.separator + fileName;
      } else {
        mediaPath = MediaStorage.getSentAudioDir() + File.separator + fileName;
      }
    }
    else if ((profile.getContentType() == 8) || (profile.getContentType() == 6))
    {
      String[] pathParts = content.split("/");
      String fileName = pathParts[(pathParts.length - 1)];
      if (profile.isIncoming()) {
        mediaPath = MediaStorage.getDocumentsDir() + File.separator + fileName;
      } else {
        mediaPath = MediaStorage.getSentDocumentsDir() + File.separator + fileName;
      }
    }
    // For every type not handled above, mediaPath is still null here, so onClick's missing-file
    // check does not apply to those rows.
    profile.setLocalPath(mediaPath);
    Logger2.logInfo("hi mediaFileName = " + mediaPath);
    Logger2.logInfo("hi mediaThumbFileName = " + thumbPath);
    Logger2.logInfo("hi check desc = " + profile.getDescription());
    // A null content, for example type 1 with no emoticon code, shows the "emoticon unavailable"
    // text and skips the other content branches, but the time is still set below.
    if (content == null)
    {
      bubbleView.emoticonView.setVisibility(8);
      bubbleView.messageText.setText(R.string.emoticon_unavailable);
    }
    else
    {
      // Video thumbnails are looked up in the bitmap cache by the full media path. On a miss, the
      // preview bytes stored with the thumbnail are decoded and scaled to its recorded width and
      // height when both are positive. The preview is shown at once, and a background
      // ChatThumbnailLoader is started from the local video path; with no preview, the loader
      // starts from the thumbnail file path instead.
      if (profile.getContentType() == 5)
      {
        bubbleView.imageLayout.setVisibility(0);
        bubbleView.mediaThumb.setVisibility(0);
        bubbleView.playButton.setVisibility(0);
        
        Bitmap bitmap = XMPPClient.getInstanse().getBitmapCache().get(mediaPath);
        Logger2.logInfo("hi check bitmap = " + bitmap);
        if (bitmap == null)
        {
          if (profile.getThumbnail() != null)
          {
            bitmap = BitmapFactory.decodeByteArray(profile.getThumbnail().getBytes(), 0, profile.getThumbnail().getBytes().length);
            if ((bitmap != null) && (profile.getThumbnail().getHeight() > 0) && (profile.getThumbnail().getWidth() > 0))
            {
              Logger2.logInfo("hi check bitmap = " + bitmap + " width = " + bitmap.getWidth() + " height = " + bitmap.getHeight() + " actWidth = " + profile.getThumbnail().getWidth() + " actHeight = " + profile.getThumbnail().getHeight());
              bitmap = Bitmap.createScaledBitmap(bitmap, profile.getThumbnail().getWidth(), profile.getThumbnail().getHeight(), false);
            }
            else if (bitmap != null)
            {
              Logger2.logInfo("hi check bitmap = " + bitmap + " width = " + bitmap.getWidth() + " height = " + bitmap.getHeight() + " actWidth = " + profile.getThumbnail().getWidth() + " actHeight = " + profile.getThumbnail().getHeight());
            }
          }
          if (bitmap != null)
          {
            bubbleView.mediaThumb.setImageBitmap(bitmap);
            new ChatThumbnailLoader(this.activity, profile.getLocalPath(), profile.getMessageId(), bubbleView.mediaThumb, XMPPClient.getInstanse().getBitmapCache()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
          }
          else
          {
            new ChatThumbnailLoader(this.activity, thumbPath, profile.getMessageId(), bubbleView.mediaThumb, XMPPClient.getInstanse().getBitmapCache()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
          }
        }
        else {
          bubbleView.mediaThumb.setImageBitmap(bitmap);
        }
      }
      else if (profile.getContentType() == 3)
      {
        bubbleView.imageLayout.setVisibility(0);
        bubbleView.mediaThumb.setVisibility(0);
        
        Bitmap bitmap = XMPPClient.getInstanse().getBitmapCache().get(mediaPath);
        if (bitmap == null)
        {
          if (profile.getThumbnail() != null)
          {
            bitmap = XMPPClient.getInstanse().getBitmapCache().get(profile.getThumbnail().getName());
            if (bitmap == null)
            {
              Bitmap decoded = BitmapFactory.decodeByteArray(profile.getThumbnail().getBytes(), 0, profile.getThumbnail().getBytes().length);
              
              // blurBitmap returns null below API 19 or when blurring throws, so the unblurred
              // decode is used then.
              bitmap = blurBitmap(decoded);
              if (bitmap == null) {
                bitmap = decoded;
              }
            }
            if (bitmap != null)
            {
              XMPPClient.getInstanse().getBitmapCache().put(profile.getThumbnail().getName(), bitmap);
              if ((profile.getThumbnail().getHeight() > 0) && (profile.getThumbnail().getWidth() > 0))
              {
                Logger2.logInfo("hi check bitmap = " + bitmap + " width = " + bitmap.getWidth() + " height = " + bitmap.getHeight() + " actWidth = " + profile.getThumbnail().getWidth() + " actHeight = " + profile.getThumbnail().getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, profile.getThumbnail().getWidth(), profile.getThumbnail().getHeight(), false);
              }
              else
              {
                Logger2.logInfo("hi check bitmap = " + bitmap + " width = " + bitmap.getWidth() + " height = " + bitmap.getHeight() + " actWidth = " + profile.getThumbnail().getWidth() + " actHeight = " + profile.getThumbnail().getHeight());
              }
            }
          }
          if (bitmap != null)
          {
            bubbleView.mediaThumb.setImageBitmap(bitmap);
            
            new ChatThumbnailLoader(this.activity, profile.getLocalPath(), profile.getMessageId(), bubbleView.mediaThumb, XMPPClient.getInstanse().getBitmapCache()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
          }
          else
          {
            new ChatThumbnailLoader(this.activity, thumbPath, profile.getMessageId(), bubbleView.mediaThumb, XMPPClient.getInstanse().getBitmapCache()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
          }
        }
        else {
          bubbleView.mediaThumb.setImageBitmap(bitmap);
        }
      }
      else if (profile.getContentType() == 4)
      {
        bubbleView.imageLayout.setVisibility(0);
        bubbleView.playButton.setVisibility(0);
        // Audio still waiting on status 11, 5 or 7 shows the attachment label instead of the play
        // label.
        if ((profile.getStatus() == 11) || (profile.getStatus() == 5) || (profile.getStatus() == 7)) {
          bubbleView.messageText.setText(this.activity.getString(R.string.str_attach_voice_message));
        } else {
          bubbleView.messageText.setText(this.activity.getString(R.string.str_play_audio_msg));
        }
      }
      else if (profile.getContentType() == 6)
      {
        bubbleView.imageLayout.setVisibility(0);
        bubbleView.contactView.setVisibility(0);
        
        bubbleView.contactName.setText(profile.getDescription());
        
        bubbleView.messageText.setVisibility(8);
      }
      else if (profile.getContentType() == 9)
      {
        Logger2.logNotice("DonotuploadC -- Displaying contact = " + profile.getDescription());
        
        bubbleView.imageLayout.setVisibility(0);
        bubbleView.contactView.setVisibility(0);
        
        bubbleView.contactName.setText(profile.getDescription());
        
        bubbleView.messageText.setVisibility(8);
      }
      else if (profile.getContentType() == 40)
      {
        viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(8);
        viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(8);
        
        viewHolder.metaText.setVisibility(0);
        String metaMessage = String.format(this.activity.getResources().getString(R.string.str_create_group), new Object[] { senderName });
        viewHolder.metaText.setText(metaMessage);
      }
      else if (profile.getContentType() == 41)
      {
        viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(8);
        viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(8);
        
        viewHolder.metaText.setVisibility(0);
        String metaMessage = String.format(this.activity.getResources().getString(R.string.str_added_you), new Object[] { senderName });
        viewHolder.metaText.setText(metaMessage);
      }
      else if (profile.getContentType() == 45)
      {
        viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(8);
        viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(8);
        
        viewHolder.metaText.setVisibility(0);
        String metaMessage = this.activity.getResources().getString(R.string.str_you_member_of_group);
        viewHolder.metaText.setText(metaMessage);
      }
      else if (profile.getContentType() == 42)
      {
        viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(8);
        viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(8);
        
        viewHolder.metaText.setVisibility(0);
        String metaMessage = String.format(this.activity.getResources().getString(R.string.str_change_profile_pic_group), new Object[] { senderName });
        viewHolder.metaText.setText(metaMessage);
      }
      else if (profile.getContentType() == 43)
      {
        viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(8);
        viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(8);
        
        viewHolder.metaText.setVisibility(0);
        String metaMessage = String.format(this.activity.getResources().getString(R.string.str_change_profile_title_group), new Object[] { senderName });
        viewHolder.metaText.setText(metaMessage);
      }
      else if (profile.getContentType() == 44)
      {
        viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(8);
        viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(8);
        
        viewHolder.metaText.setVisibility(0);
        String metaMessage = String.format(this.activity.getResources().getString(R.string.str_change_profile_all_group), new Object[] { senderName });
        viewHolder.metaText.setText(metaMessage);
      }
      else if (profile.getContentType() == 23)
      {
        viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(8);
        viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(8);
        
        viewHolder.metaText.setVisibility(0);
        String metaMessage = String.format(this.activity.getResources().getString(R.string.str_added_group), new Object[] { senderName });
        String memberName;
        // getContent names the member who was added or removed, looked up with the host from
        // getHost.
        if (profile.getContent().equals(XMPPClient.getInstanse().getMyID())) {
          memberName = this.activity.getResources().getString(R.string.str_you);
        } else {
          memberName = null;
        }
        if (memberName == null)
        {
          Listing member = XMPPClient.getInstanse().friendsDataBase.getContactById(new ContactKey(profile.getContent(), profile.getHost()));
          if (member != null) {
            memberName = member.getNickName();
          } else {
            memberName = DevUtil.formatPhoneNumber(profile.getContent());
          }
        }
        metaMessage = metaMessage + " " + memberName;
        viewHolder.metaText.setText(metaMessage);
      }
      else if (profile.getContentType() == 24)
      {
        viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(8);
        viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(8);
        
        viewHolder.metaText.setVisibility(0);
        String metaMessage = String.format(this.activity.getResources().getString(R.string.str_remove_group), new Object[] { senderName });
        String memberName;
        if (profile.getContent().equals(XMPPClient.getInstanse().getMyID())) {
          memberName = this.activity.getResources().getString(R.string.str_you);
        } else {
          memberName = null;
        }
        if (memberName == null)
        {
          Listing member = XMPPClient.getInstanse().friendsDataBase.getContactById(new ContactKey(profile.getContent(), profile.getHost()));
          if (member != null) {
            memberName = member.getNickName();
          } else {
            memberName = DevUtil.formatPhoneNumber(profile.getContent());
          }
        }
        metaMessage = metaMessage + " " + memberName;
        viewHolder.metaText.setText(metaMessage);
      }
      else if (profile.getContentType() == 25)
      {
        viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(8);
        viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(8);
        
        viewHolder.metaText.setVisibility(0);
        String metaMessage;
        // getContent names the new admin; other admins are named through getDisplayName on the
        // configured XMPP host.
        if (profile.getContent().equals(XMPPClient.getInstanse().getMyID()))
        {
          Logger2.logInfo("123 cId = " + profile.getSenderId() + " cont = " + profile.getContent());
          metaMessage = this.activity.getResources().getString(R.string.str_you_admin);
        }
        else
        {
          String adminName = getDisplayName(profile.getContent(), ServerConfig.xmppHost);
          Logger2.logInfo("456 cId = " + profile.getSenderId() + " cont = " + profile.getContent());
          metaMessage = String.format(this.activity.getResources().getString(R.string.str_other_admin), new Object[] { adminName });
        }
        Logger2.logInfo("cId = " + profile.getSenderId() + " cont = " + profile.getContent() + " msg = " + metaMessage);
        
        viewHolder.metaText.setText(metaMessage);
      }
      else if (profile.getContentType() == 26)
      {
        viewHolder.rootView.findViewById(R.id.received_message_layout).setVisibility(8);
        viewHolder.rootView.findViewById(R.id.sent_message_layout).setVisibility(8);
        
        viewHolder.metaText.setVisibility(0);
        String metaMessage = String.format(this.activity.getResources().getString(R.string.str_left_group), new Object[] { senderName });
        
        viewHolder.metaText.setText(metaMessage);
      }
      // Links respond to taps only while nothing is selected; during a selection, taps on text go
      // to onClick and toggle the row.
      if (this.selectedItems.size() == 0)
      {
        bubbleView.messageText.setClickable(true);
        bubbleView.messageText.setLinksClickable(true);
        bubbleView.messageText.setMovementMethod(LinkMovementMethod.getInstance());
      }
      else
      {
        bubbleView.messageText.setMovementMethod(null);
        bubbleView.messageText.setLinksClickable(false);
        bubbleView.messageText.setClickable(false);
      }
      // Content starting with "http" is shown as a link, with the description on a line above it
      // when there is one, whatever the content type. Both parts are HTML-encoded, so markup in
      // them appears as text; for example an ampersand becomes "&amp;" in the markup and fromHtml
      // shows it as "&" again.
      if (content.startsWith("http"))
      {
        String description = "";
        if ((profile.getDescription() != null) && (profile.getDescription().length() > 0)) {
          description = TextUtils.htmlEncode(profile.getDescription()) + "<br />";
        }
        String encodedContent = TextUtils.htmlEncode(content);
        CharSequence linkText = Html.fromHtml(description + "<a href='" + encodedContent + "'>" + "   " + encodedContent + " " + "</a>");
        bubbleView.messageText.setText(linkText);
      }
      else if ((thumbPath == null) && (profile.getContentType() != 4)) {
        bubbleView.messageText.setText(content);
      }
      else if (profile.getContentType() != 4) {
        bubbleView.messageText.setVisibility(8);
      }
    }
    // The time is set in every case, including null content and meta rows.
    bubbleView.timeText.setText(timeStr);
  }
  
  /**
   * Only switches the mode back to 0; selectedItems is left as it is and no redraw is requested,
   * so selected backgrounds stay until the map is cleared and the list redraws.
   */
  public final void exitSelectionMode()
  {
    this.selectionMode = 0;
  }
  
  public final void onChatAdded(boolean isNeedInvalidate)
  {
    Logger2.logInfo("enter into newChatAddedInDB isNeedInvalidate = " + isNeedInvalidate);
    if (this.group != null) {
      XMPPClient.getInstanse().friendsDataBase.statusTable.loadGroupChats(this.group.getGroupId());
    } else {
      XMPPClient.getInstanse().friendsDataBase.statusTable.loadChats(this.contact);
    }
    if (this.group != null) {
      this.lastChatId = XMPPClient.getInstanse().friendsDataBase.statusTable.getLastGroupChatId(this.group.getGroupId());
    } else {
      this.lastChatId = XMPPClient.getInstanse().friendsDataBase.statusTable.getLastChatId(this.contact);
    }
    if (this.selectedItems.size() == 0) {
      this.selectionMode = 0;
    }
    if (isNeedInvalidate) {
      notifyDataSetInvalidated();
    } else {
      notifyDataSetChanged();
    }
  }
  
  @TargetApi(17)
  private Bitmap blurBitmap(Bitmap bitmap)
  {
    Bitmap blurred = null;
    if (Build.VERSION.SDK_INT >= 19) {
      RenderScript renderScript = null;
      try
      {
        blurred = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(blurred);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        
        // A RenderScript context is created for each call and destroyed in the finally block; the
        // image cache in bindMessage keeps the same thumbnail from being blurred twice.
        renderScript = RenderScript.create(this.activity);
        
        Allocation allocation = Allocation.createFromBitmap(renderScript, blurred);
        
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, allocation.getElement());
        
        blurScript.setInput(allocation);
        blurScript.setRadius(3.0F);
        blurScript.forEach(allocation);
        
        allocation.copyTo(blurred);
      }
      catch (Exception e)
      {
        blurred = null;
      }
      finally
      {
        // Runs whether or not an earlier step throws.
        if (renderScript != null) {
          renderScript.destroy();
        }
      }
    }
    return blurred;
  }
  
  /**
   * Only replaces the group reference; messages for the new group are loaded the next time
   * onChatAdded runs.
   */
  public final void setGroup(Playlist playlist)
  {
    this.group = playlist;
  }
  
  /**
   * Takes effect on the next redraw; 0 hides the unread divider. Its row is fixed here, from the
   * message count the list read when the adapter was set, the chat as it was opened.
   */
  public final void setUnreadCount(int unreadCount)
  {
    this.unreadCount = unreadCount;
    // If getCount has not run yet, totalCount is 0 and the position is negative, so no row shows
    // the divider; the same happens when unreadCount exceeds totalCount.
    this.unreadPosition = this.totalCount - unreadCount;
  }
}
