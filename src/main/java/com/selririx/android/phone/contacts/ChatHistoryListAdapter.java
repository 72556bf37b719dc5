/*
 * Feeds an Android list with chat history rows read from the XMPP client's friends database,
 * optionally followed by one header row and a block of phone book contacts. getCount and getView
 * derive their row ranges from the status table's chat count and the cliyp contact count:
 * positions below the chat count are tickets, the position equal to it is the header, and later
 * positions are contacts. Each inflated row stores a ViewHolder as the tag of the row and its
 * clickable children, and onClick, onLongClick and both bitmap callbacks read it back to find the
 * row's position and views. Selection lives in the public maps and the mode flags, which
 * toggleSelection writes and getView reads to paint the selected background.
 */
package com.selririx.android.phone.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.util.IOUtils;
import com.selririx.android.cliyp.SelectionListener;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Ticket;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.BitmapLoadListener;
import com.selririx.android.util.BitmapLoadTask;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.emojicon.EmojiconTextView;
import com.selririx.sdk.Logger2;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.FileInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Pattern;

/*******************************************************************************
 * Module : com.selririx.android.phone.contacts
 * Component : Message
 * Purpose : To display chat and group notification items
 ******************************************************************************/

public final class ChatHistoryListAdapter 
extends ArrayAdapter
implements 
	OnClickListener, 
	OnLongClickListener, 
	ProfileDownloadCallback,
	BitmapLoadListener,
	Serializable
{
    /**
     * Constructor for ChatHistoryListAdapter
     * @param activity - Activity used for resources and for inflating the rows
     * @param handler - click listener kept by the adapter
     * @param contactHandler - called back when contacts are clicked or selected
     * @param cliypHelper - selection helper kept by the adapter
     * @param actionListener - called back when groups are selected
     */
    public ChatHistoryListAdapter(
    		Activity activity, 
    		OnClickListener handler, 
    		ContactListListener contactHandler,
    		SelectionListener cliypHelper, 
    		GroupSelectionListener actionListener) 
    {
    	// The ArrayAdapter's own list is never filled here; getCount, getItem and getView are
    	// overridden to read the database directly, so the layout id passed up only satisfies the
    	// base constructor.
    	super(activity.getApplicationContext(), R.layout.contact_list_item);
    	this.activity = activity;
    	clickListener = handler;
    	contactListener = contactHandler;

        groupActionListener = actionListener;
        // Cached singleton used for most database reads below; some methods call getInstanse again
        // instead, which reaches the same client object.
        xmppClient = XMPPClient.getInstanse();
        
        // Picks the clock pattern from the device's 24-hour setting, so 14:05 prints as "14:05" or
        // as "02:05 PM". getCount repeats this check on each call, so a later change of the
        // setting rebuilds the format.
        if(DateFormat.is24HourFormat(activity) == true)
        {
        	timeFormat = new SimpleDateFormat("HH:mm");
        	is24Hour = true;
        }
        else
        {
        	timeFormat = new SimpleDateFormat("hh:mm a");
        	is24Hour = false;
        }
        
        // Both formatters use the default zone, which is also the zone Calendar.getInstance uses
        // in getView, so the today and yesterday tests agree with the printed time.
        dateFormat.setTimeZone(TimeZone.getDefault());
        timeFormat.setTimeZone(TimeZone.getDefault());
    	
        // getView reads this flag only when it inflates a new row, so it has to be set before the
        // first row is built; recycled rows keep the listener they were given.
        longClickEnabled = true;      

        this.cliypHelper = cliypHelper;

    	// Selections start empty. toggleSelection fills selectedGroups keyed by chat id and
    	// selectedContacts keyed by contact id, and getView paints each row's background from
    	// these maps.
    	selectedGroups = new HashMap<String, Ticket>();
    	selectedContacts = new HashMap<String, Listing>();
        activeStatuses = new HashMap<String, Playlist>();
    }
    
    /**
     * Handles a finished profile picture download. objId is cast to the row's Ticket and data to
     * the row View whose tag is a ViewHolder, both without a type check, so callers must pass
     * exactly those objects.
     */
    @Override
    public final void downloadProfileFromS3Done(
    		int errorCode, 
    		Object data, 
    		Bitmap bitmap, 
    		Object objId,
			String fileType, 
			String filePath, 
			String signature) 
    {
    	// A non-zero error code counts as failure; the "g_" prefix of the chat id only chooses
    	// whether the group name or the contact id is logged.
    	if (errorCode != 0)
        {
    		// A failed download is only logged. The group or friend stays in the database
    		// without a picture.
    		if (((Ticket)objId).getChatId().startsWith("g_"))
    		{
    			Logger2.logInfo("DownloadprofileFromS3DAN group ... save failed for " + ((Ticket)objId).getChatName());
    		}
    		else
    		{
    			Logger2.logInfo("DownloadprofileFromS3DAN profile ... save failed for " + ((Ticket)objId).getContactId());
    		}
        }
    	else
        {
    		Logger2.logNotice("chatHistoryListAdapter" + " DownloadProfileFromS3 -- DownLoad Done " + " data = " + data + " Bitmap = " + bitmap + " Ob Id  = " + objId + " Tag = " + fileType);
    		
    		// Saving and showing need both the row view and a decoded bitmap; a success code with
    		// either one null does nothing further.
    		if(data != null && bitmap != null)
    		{
	        	((Ticket)objId).setPictureType(fileType);
	        	
	    		// Reads the downloaded file back into bytes so the same data is kept on the Ticket
	    		// and in the database. The finally block closes the stream even when reading
	    		// throws.
	    		try
	    		{
	    			FileInputStream fileStream = new FileInputStream(filePath);
	    			byte[] b;
	    			try
	    			{
	    				b = IOUtils.toByteArray(fileStream);
	    			}
	    			finally
	    			{
	    				fileStream.close();
	    			}

		    		(((Ticket)objId)).setPicture(b);	    		
		    		
		    		// Chat ids starting with "g_" are groups, stored by group id in the group
		    		// table; any other id is stored as a contact's profile bitmap by contact id.
		    		if (((Ticket)objId).getChatId().startsWith("g_"))
		    		{
		    			Logger2.logNotice("chatHistoryListAdapter " + " Save the Group Icon in DB........ length = " + b.length);

		    			XMPPClient.getInstanse().friendsDataBase.groupTable.updateGroupIconDownloaded(((Ticket)objId).getGroupId(), b);
		    		}
		    		else
		    		{
		    			Logger2.logNotice("chatHistoryListAdapter " + " Save the Profile Icon in DB....... length = " + b.length);

		    			XMPPClient.getInstanse().friendsDataBase.updateProfileBitmap(((Ticket)objId).getContactId(), b);
		    		}
	    		}
	    		catch(Exception e)
	    		{
		    		// A read or database failure is only logged. The bitmap argument is still
		    		// shown below, so the row can show a picture that was not persisted.
		    		Logger2.logNotice("chatHistoryListAdapter " + " Exception while saving downloaded bytes to DB . Exception = " + e);
	    		}
	    		
	    		/* 
	    	     * compute circular bitmap size to match bitmap dimensions 
	    	     */
    	    	Bitmap scaledBitmap;
    	    	Bitmap profilePicture;
    	    	
    	        // Scales to a square whose sides are list_profile_pic_width, without filtering,
    	        // then rounds it to that same size, the same preparation getView applies to stored
    	        // picture bytes.
    	        scaledBitmap    = 
    	        		Bitmap.createScaledBitmap(
    	        				bitmap, 
    	        				(int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), 
    	        				(int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), 
    	        				false);
    	        
    	        profilePicture = 
    	        		DevUtil.toRoundedBitmap(
    	        				scaledBitmap, 
    	        				(int)activity.getResources().getDimension(R.dimen.list_profile_pic_width));
			     
		    	// The holder comes from the row view handed in as data, so the picture lands on
		    	// whatever item that row shows at this moment.
		    	ViewHolder viewHolder = (ViewHolder)((View)data).getTag();

		    	viewHolder.profilePic.setImageBitmap(profilePicture);
		    	
		    	// The picture and the profile button overlap; showing one and hiding the other is
		    	// how every path here and in getView switches between a real picture and the
		    	// default one.
		    	viewHolder.profilePic.setVisibility(View.VISIBLE);
		    	viewHolder.profileButton.setVisibility(View.INVISIBLE);
    		}
        }
    }
    
    /**
     * Return the total number of browser items in the array
     */
    @Override
    public final int getCount() 
    {
    	// When hidden the list reports zero rows and no database count is read at all.
    	int c = 0;
    	
    	if(hidden == true)
    		return c;
    	
		// Starts from the number of chat tickets; the branches below may add contact rows and one
		// header row.
		c = xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount();
		Logger2.logInfo("FORWARDCASE count = " + c);
    	
    	// Outside cliyp mode, contacts are appended only while forwarding, or while a search is
    	// typed and at least one cliyp contact exists. Example: 5 chats, 3 contacts and
    	// forwardFlag true give 5 + 3 + 1 = 9; with no forward flag and an empty search the count
    	// stays 5.
    	if(cliypMode == false)
    	{
    		if((forwardFlag == true) || (searchText != null && searchText.length() > 0 && xmppClient.getFriendsDataBase().getCliypContactCount() != 0))
    		{
    			c = c + xmppClient.getFriendsDataBase().getCliypContactCount();
        		c = c + 1;// for category
        		Logger2.logInfo("FORWARDCASE count ==== " + c);
    		}
    	}
    	else if(cliypMode == true)
    	{
    		// In cliyp mode the default count is all friends plus chats plus the header, e.g. 10
    		// friends and 5 chats give 16. A typed search with cliyp contacts replaces that with
    		// chats + 1 + contacts, e.g. 5 + 1 + 3 = 9.
    		int tempCount = 0;
    		
    		tempCount = xmppClient.getFriendsDataBase().countFriends();
    		tempCount = tempCount + c + 1; // for category
    		
    		Logger2.logInfo("FORWARDCASE Cliyp Count ==== " + tempCount);
    		
    		if(searchText != null && searchText.length() > 0 && xmppClient.getFriendsDataBase().getCliypContactCount() != 0)
    		{
    			Logger2.logInfo("FORWARDCASE  search Cliyp Count ==== " + tempCount);
    			c = c + 1; // for category

    			c = c + xmppClient.getFriendsDataBase().getCliypContactCount();
    		}
    		else
    		{
    			c = tempCount;
    		}
    	}

        // onCountChanged runs every time the list asks for the count, not only when the value
        // changes.
        if(contactListener != null)
        {
    		Logger2.logInfo("FORWARDCASE contact Handler not null ");
        	contactListener.onCountChanged(c);
        }
	    
	    // Rebuilds timeFormat when the 24-hour setting differs from the one recorded in is24Hour;
	    // dateFormat keeps its "dd MMM" pattern and only gets the zone applied again.
	    if(DateFormat.is24HourFormat(activity) != is24Hour)
	    {
	    	if(DateFormat.is24HourFormat(activity) == true)
	        {
	        	timeFormat = new SimpleDateFormat("HH:mm");
	        	is24Hour = true;
	        }
	        else
	        {
	        	timeFormat = new SimpleDateFormat("hh:mm a");
	            is24Hour = false;
	        }
	        
	        dateFormat.setTimeZone(TimeZone.getDefault());
	        timeFormat.setTimeZone(TimeZone.getDefault());	    	
	    }
        
        return c;
	}
    
    @Override
    public final Object getItem(int position)
    {
    	// Reads only the status table, so the position mapping matches getView for chat rows
    	// alone; header and contact positions are passed to getTicket unchanged.
    	Object obj = null;
    	
    	Logger2.logInfo("called get item");
    	
        obj = xmppClient.getFriendsDataBase().statusTable.getTicket(position);
        
        return obj;
    }
    
    /**
     * Called to actually fill in our data for our view.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) 
    {
        // A recycled convertView already carries its ViewHolder as tag and is only rebound; a null
        // convertView leads to inflating and wiring a new row.
        View listItemView = convertView;
        ViewHolder viewHolder = null;
        
        try
        {
	    	if (convertView != null) 
	    	{
	            viewHolder = (ViewHolder)convertView.getTag();
	        }
	        else 
	        {
		      	// Inflates without a parent, so the row's layout params come from the list when it
		      	// is attached.
		      	LayoutInflater listItemInflater = 
		       			(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        
		        listItemView = 
		        		listItemInflater.inflate(
		        				R.layout.contact_list_item, 
			        			null, 
			        			false);
		        
		        // The new holder caches every child lookup, so rebinding a recycled row needs no
		        // findViewById calls.
		        viewHolder = new ViewHolder();
		        
		        Logger2.logInfo("viewHolder " + viewHolder);
	
		        viewHolder.rowView  = listItemView;
	
		        viewHolder.profileButton = (ImageButton)listItemView.findViewById(R.id.btn_contact_profile);
			    viewHolder.profilePic    = (ImageButton)listItemView.findViewById(R.id.btn_contact_profile_pic);

		        viewHolder.statusIcon    = (ImageView)listItemView.findViewById(R.id.btn_msg_status);
		        viewHolder.statusAnimation = (ImageView)listItemView.findViewById(R.id.btn_msg_status_ani);
			    viewHolder.nameText      = (TextView)listItemView.findViewById(R.id.contact_name);
			    viewHolder.typeText      = (TextView)listItemView.findViewById(R.id.contact_type);
			    viewHolder.timeText      = (TextView)listItemView.findViewById(R.id.msg_time);
			    
			    // The info button is hidden here but still gets a tag and the click listener, so
			    // showing it later needs no extra wiring.
			    listItemView.findViewById(R.id.btn_contact_info).setVisibility(View.GONE);
			    viewHolder.infoButton    = (ImageButton)listItemView.findViewById(R.id.btn_contact_info);
		        // Every clickable child carries the holder as tag, which lets onClick recover the
		        // row position whichever child was pressed.
		        viewHolder.infoButton.setTag(viewHolder);
			    viewHolder.infoButton.setOnClickListener(this);
			    
			    viewHolder.messageStateView = listItemView.findViewById(R.id.message_state_view);
			    viewHolder.progressBar   = (ProgressBar)listItemView.findViewById(R.id.progress_bar_message);

			    viewHolder.selectButton  = (ImageButton)listItemView.findViewById(R.id.btn_contact_selection);
			    viewHolder.messageText   = (TextView)listItemView.findViewById(R.id.contact_details_1);
			    viewHolder.contentTypeIcon = (ImageView)listItemView.findViewById(R.id.msg_content_type_icon);

			    listItemView.findViewById(R.id.contact_details_1).setVisibility(View.GONE);
			    
			    // The preview text view is an emoji-aware view; its emoji size is fixed at 10 for
			    // the single-line preview.
			    EmojiconTextView msgTextView = (EmojiconTextView)listItemView.findViewById(R.id.contact_details_1);
			    msgTextView.setEmojiconSize(10);

				viewHolder.categoryView  = listItemView.findViewById(R.id.category_title_view);
				viewHolder.categoryTitle = (TextView)listItemView.findViewById(R.id.category_title);
				viewHolder.detailsView   = listItemView.findViewById(R.id.contact_details_view);
				viewHolder.inviteButton  = (Button)listItemView.findViewById(R.id.btn_invite_friends);

				viewHolder.inviteButton.setOnClickListener(this);
		        viewHolder.inviteButton.setTag(viewHolder);
		        
			    viewHolder.selectButton.setOnClickListener(this);
			    viewHolder.messageStateView.setOnClickListener(this);
			    viewHolder.progressBar.setOnClickListener(this);
			    viewHolder.profileButton.setOnClickListener(this);
		        viewHolder.profileButton.setTag(viewHolder);
		        viewHolder.profilePic.setOnClickListener(this);
		        viewHolder.profilePic.setTag(viewHolder);
	
		        viewHolder.progressBar.setTag(viewHolder);
		        viewHolder.messageStateView.setTag(viewHolder);
		        viewHolder.selectButton.setTag(viewHolder);
	
		        viewHolder.infoButton.setVisibility(View.GONE);
		        
		        viewHolder.selectButton.setVisibility(View.GONE);
		        
		        viewHolder.messageText.setVisibility(View.VISIBLE);
		        
			    FontHelper.setOpenSansRegular(viewHolder.nameText);
			    viewHolder.unreadCount = (TextView)listItemView.findViewById(R.id.tab_unread_msg_count);
			    FontHelper.setOpenSansRegular(viewHolder.unreadCount);
			    
			    viewHolder.nameText.setVisibility(View.VISIBLE);
			    viewHolder.timeText.setVisibility(View.VISIBLE);
			    viewHolder.messageStateView.setVisibility(View.GONE);
			    viewHolder.statusIcon.setVisibility(View.GONE);
			    viewHolder.progressBar.setVisibility(View.GONE);
	
				// Stamps the row root with id 123, the same value as listItemId, so onLongClick
				// can tell a press on the row itself from one on a child.
				listItemView.setId(123);
				
				viewHolder.messageText.setVisibility(View.VISIBLE);
				viewHolder.contentTypeIcon.setVisibility(View.GONE);
			    
		        listItemView.setTag(viewHolder);
	
			    // A press on the row root reaches onClick, where its id falls to the default case.
			    listItemView.setOnClickListener(this);
			    if (longClickEnabled) 
			    {
			    	listItemView.setOnLongClickListener(this);
			    }
	        }
        }
        catch(Exception e)
        {
        	// If inflation or wiring throws, whatever listItemView holds is returned unbound,
        	// which may still be the original convertView.
        	e.printStackTrace();
        	return listItemView;
        }
        
        try
	    {
	        Logger2.logInfo("position = " + position + " viewHolder = " + viewHolder);
	        
	        // Every optional view is reset on each bind because a recycled row still shows the
	        // visibility left by its previous item.
	        viewHolder.categoryView.setVisibility(View.INVISIBLE);
	        viewHolder.detailsView.setVisibility(View.VISIBLE);
	
		    viewHolder.messageText.setVisibility(View.VISIBLE);
		    viewHolder.contentTypeIcon.setVisibility(View.GONE);

			viewHolder.statusIcon.setVisibility(View.GONE);
			viewHolder.statusAnimation.setVisibility(View.GONE);
	
			viewHolder.unreadCount.setVisibility(View.INVISIBLE);

		    viewHolder.timeText.setVisibility(View.GONE);

	        /**
	         * rows are the chat items, then a category row and the phone book contacts
	         */
	        int rowCount = xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount();
	        
	        // Adds contacts and a header whenever any cliyp contact exists, independent of the
	        // search, forward and cliyp-mode rules in getCount. Example: 4 chats and 2 contacts
	        // give 7, with rows 0 to 3 chats, row 4 the header and rows 5 and 6 contacts.
	        if(xmppClient.getFriendsDataBase().getCliypContactCount() != 0)
	    	{
				rowCount = rowCount + xmppClient.getFriendsDataBase().getCliypContactCount();
				rowCount = rowCount + 1;// for category
	    	}
	
	        Logger2.logInfo("position = " + position + " rowCount = " + rowCount);
	
	        // Positions at or beyond rowCount skip all binding and are hidden after this block,
	        // and their holder keeps its earlier position value.
	        if (position < (rowCount))
	        {
	            // The default background is set first so a row whose item was selected before
	            // recycling is repainted, then the selection test below may override it.
	            viewHolder.rowView.setVisibility(View.VISIBLE);
	            viewHolder.rowView.setBackgroundResource(R.color.color_call_history_default);
	            
	           	Ticket item = null;
	            Date d;
	           	
	            Logger2.logInfo(" enter into ChatListHistoryAdapter for position " + Integer.toString(position));
	
	            // Chat rows come straight from the status table at the same index.
	            if (position < xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount())
				{
					item = xmppClient.getFriendsDataBase().statusTable.getTicket(position);

					if(item != null)
		            {
				        viewHolder.timeText.setVisibility(View.VISIBLE);

			    	    // Content type 1 shows the contact name as is, with no search highlight,
			    	    // and leaves the invite button untouched.
			    	    if(item.getLastContentType() == 1)
			    	    	viewHolder.nameText.setText(item.getContactName());
			    	    else
			    	    {
				            if (viewHolder.inviteButton != null)
				            	viewHolder.inviteButton.setVisibility(View.GONE);

			    	    	// Groups fall back from chat name to chat id; people fall back from
			    	    	// contact name to the contact id formatted as a phone number.
			    	    	String memberName = "";
			    	    	
			    	    	if (item.getChatId().startsWith("g_"))
							{
								if(item.getChatName() != null && item.getChatName().length() > 0)
									memberName = item.getChatName();
								else
									memberName = item.getChatId();
							}
							else
							{
								if(item.getContactName() != null && item.getContactName().length() > 0)
								{
									memberName = item.getContactName();
								}
								else
								{
									memberName = DevUtil.formatPhoneNumber(item.getContactId());
								}
							}
			    	    	
	                        Logger2.logInfo("here member name is " + memberName + "  " + position + " " + item.getContactName() + " " + item.getContactId() + "  content = " + item.getLastMessageText());

	        				// A ticket without a last message text is marked index -1 and locked,
	        				// which makes the status icon block below skip it. This changes the
	        				// Ticket object itself, not only the row.
	        				if(item.getLastMessageText() == null)
	        				{
	        					item.setIndex(-1);
	        					item.setLocked(true);
	        				}

			    	    	// Bolds the first case-insensitive match of the search text. Example:
			    	    	// name "Alice Brown" and search "bro" give index 6 and the markup
			    	    	// "Alice <b>Bro</b>wn", which Html.fromHtml turns into styled text.
			    	    	if((searchText != null) && (searchText.length() > 0))
							{
								int index = memberName.toLowerCase().indexOf(searchText.toLowerCase());
								
								if(index >= 0)
								{
									StringBuilder userNameStr = new StringBuilder();
									userNameStr.append(memberName.substring(0, index));
									userNameStr.append("<b>");
									userNameStr.append(memberName.substring(index, index + searchText.length()));
									userNameStr.append("</b>");
									userNameStr.append(memberName.substring(index + searchText.length()));
									
							    	viewHolder.nameText.setText(Html.fromHtml(userNameStr.toString()));
								}
								else
								{
							    	viewHolder.nameText.setText(memberName);
								}
							}
							else
							{
								viewHolder.nameText.setText(memberName);
							}

			    	    	Logger2.logInfo(" member name is " + memberName + "  " + position + " gId = " + item.getGroupId() + " gName = " + item.getChatName());
			    	    }
	                    // The same last message time feeds both the Date to format and the
	                    // Calendar used for the day comparison.
	                    d = new Date(item.getLastMessageTime());
	                    
	                    String timeLabel = "";
	    	
	                    Calendar currentCal = Calendar.getInstance();
	                    Calendar messageCal = Calendar.getInstance();
	                    
	                    messageCal.setTimeInMillis(item.getLastMessageTime());
	                    
	                    // chatContactId names the actor of group events in the type branches below
	                    // and stays null for tickets that are not groups.
	                    String chatContactId = null;
	                    
	        	        Logger2.logInfo("check myId = " + XMPPClient.getInstanse().getMyID() + " chatContactId = " + item.getContactId());
	                    // For a group ticket the actor is the "you" string when the contact id
	                    // equals the own id, else the local book nickname found by contact id and
	                    // host, else the contact id formatted as a phone number.
	                    if (item.getGroupId().startsWith("g_"))
	                    {
	    	        		String contactKey = item.getContactId();
	    	        		String contactLock = item.getHost();
	    	        		
	    	        		if(contactKey != null)
	    					{
	    	        			chatContactId = null;

								if (contactKey.equals(XMPPClient.getInstanse().getMyID()))
								{
	    	        				chatContactId = activity.getResources().getString(R.string.str_you);
								}
								else
								{
									chatContactId = null;
								}
								
	    						if(chatContactId == null)
								{
									ContactKey cKey = new ContactKey(contactKey, contactLock);
						        	Listing lLocalBook = null;
									
									lLocalBook = XMPPClient.getInstanse().friendsDataBase.getContactById(cKey);
									
									if(lLocalBook == null)
									{
										chatContactId = DevUtil.formatPhoneNumber(contactKey);								
									}
									else
									{
										chatContactId = lLocalBook.getNickName();
									}
								}
	        				}
	                    }
	                    
	                    // The label compares calendar dates. The same day shows the time
	                    // ("14:05" or "02:05 PM"). The previous calendar day shows the yesterday
	                    // string, for example today the 15th and the message on the 14th. Otherwise
	                    // it shows "dd MMM", for example "03 Mar".
	                    Calendar yesterdayCal = (Calendar)currentCal.clone();
	                    // Calendar.add rolls across the year, so on 1 January yesterdayCal is 31
	                    // December of the previous year and a message from that day still gets the
	                    // yesterday label.
	                    yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);
	                    if (currentCal.get(Calendar.YEAR) == messageCal.get(Calendar.YEAR) && currentCal.get(Calendar.DAY_OF_YEAR) == messageCal.get(Calendar.DAY_OF_YEAR))
	                    {
	                        timeLabel = timeFormat.format(d);
	                    }
	                    else
	                    {
	                        if(yesterdayCal.get(Calendar.YEAR) == messageCal.get(Calendar.YEAR) && yesterdayCal.get(Calendar.DAY_OF_YEAR) == messageCal.get(Calendar.DAY_OF_YEAR))
	                        {
	                        	timeLabel = activity.getString(R.string.str_yesterday);
	                        }
	                        else
	                        {
	                            timeLabel = dateFormat.format(d);
	                        }
	                    }

	    	            Logger2.logInfo(" time stamp = " + item.getLastMessageTime() + " string = " + timeLabel + " chatText = " + item.getLastMessageText());

	                    viewHolder.timeText.setText(timeLabel);
			    	    
	                    // Media types get a fixed preview string plus a small icon; types 6 and 9
	                    // both show the contact string and icon, and type 8 also uses the contact
	                    // icon.
	                    if (item.getLastMessageType() == 3)
	            	    {
					        viewHolder.messageText.setText(activity.getResources().getString(R.string.str_image_msg));
					        
					        viewHolder.contentTypeIcon.setBackgroundResource(R.drawable.photo_icon_small);
	    					
					        viewHolder.contentTypeIcon.setVisibility(View.VISIBLE);
	    				}
	                    else if (item.getLastMessageType() == 5)
	            	    {
					        viewHolder.messageText.setText(activity.getResources().getString(R.string.str_video_msg));
					        
					        viewHolder.contentTypeIcon.setBackgroundResource(R.drawable.video_icon_small);
	    					
					        viewHolder.contentTypeIcon.setVisibility(View.VISIBLE);
	    				}
	                    else if (item.getLastMessageType() == 4)
	            	    {
					        viewHolder.messageText.setText(activity.getResources().getString(R.string.str_audio_msg));
					        
					        viewHolder.contentTypeIcon.setBackgroundResource(R.drawable.audio_icon_small);
	    					
					        viewHolder.contentTypeIcon.setVisibility(View.VISIBLE);
	    				}
	                    else if (item.getLastMessageType() == 8)
	            	    {
					        viewHolder.messageText.setText(activity.getResources().getString(R.string.str_document_msg));
					        
					        viewHolder.contentTypeIcon.setBackgroundResource(R.drawable.contact_small);
	    					
					        viewHolder.contentTypeIcon.setVisibility(View.VISIBLE);
	    				}
	                    else if (item.getLastMessageType() == 6)
	            	    {
					        viewHolder.messageText.setText(activity.getResources().getString(R.string.str_contact_msg));
					        
					        viewHolder.contentTypeIcon.setBackgroundResource(R.drawable.contact_small);
	    					
					        viewHolder.contentTypeIcon.setVisibility(View.VISIBLE);
	    				}
	                    else if (item.getLastMessageType() == 9)
	            	    {
					        viewHolder.messageText.setText(activity.getResources().getString(R.string.str_contact_msg));
					        
					        viewHolder.contentTypeIcon.setBackgroundResource(R.drawable.contact_small);
	    					
					        viewHolder.contentTypeIcon.setVisibility(View.VISIBLE);					        
	    				}
					    else if(item.getLastMessageType() == 40) // Group Creation
					    {
	    	    			// The creator named in the creation string is the actor resolved into
	    	    			// chatContactId above.
	    	    			String str = 
	    	    					String.format(activity.getResources().getString(R.string.str_create_group), chatContactId);
	    			
						    viewHolder.messageText.setText(str);
					    }
					    else if(item.getLastMessageType() == 41) // Group Addition
					    {
	    					// Here the last message text holds a contact id, resolved the same way
	    					// as the actor: the "you" string for the own id, else the local book
	    					// nickname for that id and the ticket's host, else the formatted
	    					// number.
	    					String adminContactId = null;

	    					if (item.getLastMessageText().equals(XMPPClient.getInstanse().getMyID()) )
	        					adminContactId = activity.getResources().getString(R.string.str_you);
							else
	        					adminContactId = null;
	    						
							if(adminContactId == null)
							{
								ContactKey cKey = new ContactKey(item.getLastMessageText(), item.getHost());
					        	
								Listing lLocalBook = XMPPClient.getInstanse().friendsDataBase.getContactById(cKey);
								
								if(lLocalBook == null)
								{
									adminContactId = DevUtil.formatPhoneNumber(item.getLastMessageText());								
								}
								else
								{

									adminContactId = lLocalBook.getNickName();
								}
							}
	        		    	    			
	    					String str = 
	    	    					String.format(activity.getResources().getString(R.string.str_added_you), adminContactId);
	    			
						    viewHolder.messageText.setText(str);
					    }					  
					    else if(item.getLastMessageType() == 45) // Became a member of the group
					    {
	            	        String str = activity.getResources().getString(R.string.str_you_member_of_group);
		                    viewHolder.messageText.setText(str);
	    				}
					    else if(item.getLastMessageType() == 23) // Adding new Member to group
					    {
	    					// The actor goes into the format string and the member resolved from
	    					// the last message text is appended after a space, so the preview
	    					// reads as the formatted text followed by, for example, "Bob".
	    					String str = 
	    	    					String.format(activity.getResources().getString(R.string.str_added_group), chatContactId);

	    					Logger2.logInfo("check content = " + item.getLastMessageText() + " id = " + item.getContactId());
	    					
	    					String adminContactId = null;

							if (item.getLastMessageText().equals(XMPPClient.getInstanse().getMyID()) )
	        					adminContactId = activity.getResources().getString(R.string.str_you);
							else 
	        					adminContactId = null;
	    										
							if(adminContactId == null)
							{
								ContactKey cKey = new ContactKey(item.getLastMessageText(), item.getHost());
					        	
								Listing lLocalBook = XMPPClient.getInstanse().friendsDataBase.getContactById(cKey);
								
								if(lLocalBook == null)
								{
									adminContactId = DevUtil.formatPhoneNumber(item.getLastMessageText());								
								}
								else
								{

									adminContactId = lLocalBook.getNickName();
								}
							}
	        				
	    					String finalStr = str + " " + adminContactId;
	    					
						    viewHolder.messageText.setText(finalStr);
					    }					  
					    else if(item.getLastMessageType() == 25) // Adding new Admin to group
					    {
	    					// The own-admin string is chosen when the ticket's contact id equals
	    					// the own id; otherwise the other-admin string is formatted with the
	    					// actor.
	    					String str = "";
	    					
	    					if(item.getContactId().equals(XMPPClient.getInstanse().getMyID()) == true)
	    					{
		    					str = activity.getResources().getString(R.string.str_you_admin);
	    					}
	    					else
	    					{
			    				str = String.format(activity.getResources().getString(R.string.str_other_admin), chatContactId);
	    					}
	    					
						    viewHolder.messageText.setText(str);
					    }					  
					    else if(item.getLastMessageType() == 24) // Removing user from group
					    {
	    					// Same shape as the member-added case: actor in the format string,
	    					// removed member resolved from the last message text and appended
	    					// after a space.
	    					String str = 
	    	    					String.format(activity.getResources().getString(R.string.str_remove_group), chatContactId);
	    					
	    					String removeContactId = null;
	    					
	        				if (item.getLastMessageText().equals(XMPPClient.getInstanse().getMyID()) )
	        					removeContactId = activity.getResources().getString(R.string.str_you);
	        				else 
	        					removeContactId = null;
	        						
	        				if(removeContactId == null)
	        				{
	        					ContactKey cKey = new ContactKey(item.getLastMessageText(), item.getHost());
	        		        	
	        		        	Listing lLocalBook = XMPPClient.getInstanse().friendsDataBase.getContactById(cKey);
	        					
	        		        	if(lLocalBook == null)
	        					{
	        						removeContactId = DevUtil.formatPhoneNumber(item.getLastMessageText());								
	        					}
	        					else
	        					{

	        						removeContactId = lLocalBook.getNickName();
	        					}
	        				}
	    					
	        				String finalStr = str + " " + removeContactId;
	        				
						    viewHolder.messageText.setText(finalStr);
					    }					  
					    else if(item.getLastMessageType() == 26) // Leaving group
					    {
	    					// Types 26, 42, 43 and 44 each format a single string with the actor
	    					// and append nothing.
	    					String str = 
	    	    					String.format(activity.getResources().getString(R.string.str_left_group), chatContactId);
	    			
						    viewHolder.messageText.setText(str);
					    }					  
					    else if(item.getLastMessageType() == 42) // Group profile picture changed
					    {
	    					String str = 
	    	    					String.format(activity.getResources().getString(R.string.str_change_profile_pic_group), chatContactId);
							
						    viewHolder.messageText.setText(str);
					    }					  
					    else if(item.getLastMessageType() == 43) // Group title changed
					    {
	    					String str = 
	    	    					String.format(activity.getResources().getString(R.string.str_change_profile_title_group), chatContactId);
							
						    viewHolder.messageText.setText(str);
					    }					  
					    else if(item.getLastMessageType() == 44) // Group picture and title changed
					    {
	    					String str = 
	    	    					String.format(activity.getResources().getString(R.string.str_change_profile_all_group), chatContactId);
							
						    viewHolder.messageText.setText(str);
					    }					  
	                    else
	                    {
	    	        		// Plain text previews replace the platform line separator with spaces
	    	        		// so the message shows on one line; a null text shows an empty string.
	    	        		String chatText = null;
	        					
	    					if(item.getLastMessageText() != null)
	    					{
								chatText = item.getLastMessageText().replaceAll(System.getProperty("line.separator"), " ");
								
								if(item.getLastMessageType() == 9)
								{
							    	String regex = Pattern.quote("\\n");
							    	chatText = item.getLastMessageText().replaceAll(regex, " "); // To replace newline 
							    	regex = "\\n";
							    	chatText = chatText.replaceAll(regex, " "); // To Replace newline									
	                    		}									
	    		
		    	   			    viewHolder.messageText.setText(chatText);
	    					}
	    					else
	    					{
				    			chatText = "";			
		    		    		viewHolder.messageText.setText(chatText);
	    					}
	                    } 				    			       	    			   
			    
					// Selection is looked up by chat id, the same key toggleSelection uses for
					// both group and direct chats.
					String chatId = item.getChatId();
					
				    if (selectedGroups.get(chatId) != null)
				    {
			            viewHolder.rowView.setBackgroundResource(R.color.color_call_history_selection);
					}
				    else 
				    {
			            viewHolder.rowView.setBackgroundResource(R.color.color_call_history_default);
					}
		        
	                // Status icons are drawn only for unlocked tickets; a locked ticket keeps both
	                // status views hidden from the reset at the top.
	                if(item.isLocked() == false)
	                {
						// Indexes 0, 8 and 5 show the animated view. Its background is cast to
						// AnimationDrawable, so any other background throws a ClassCastException
						// and the outer catch ends binding for this row.
						if((item.getIndex() == 0) || (item.getIndex() == 8) || (item.getIndex() == 5))
		                {
							viewHolder.statusIcon.setVisibility(View.INVISIBLE);
							viewHolder.statusAnimation.setVisibility(View.VISIBLE);
	
							// Get the background, which has been compiled to an AnimationDrawable object.
							AnimationDrawable frameAnimation = (AnimationDrawable)viewHolder.statusAnimation.getBackground();
								
							// Start the animation
							frameAnimation.start();
		                }
	                	else if(item.getIndex() == 1)
	                	{
							viewHolder.statusIcon.setVisibility(View.VISIBLE);
							viewHolder.statusAnimation.setVisibility(View.INVISIBLE);
	                		
							viewHolder.statusIcon.setImageResource(R.drawable.chat_tick);
	                	}
	                	else if((item.getIndex() == 7) || (item.getIndex() == 11)) // DOWNLOADING
	                	{
							viewHolder.statusIcon.setVisibility(View.VISIBLE);
							viewHolder.statusAnimation.setVisibility(View.INVISIBLE);

							viewHolder.statusIcon.setImageResource(R.drawable.down_arrow);
	                	}
	                	else if(item.getIndex() == 9) // UPLOADING
	                	{
							viewHolder.statusIcon.setVisibility(View.VISIBLE);
							viewHolder.statusAnimation.setVisibility(View.INVISIBLE);

							viewHolder.statusIcon.setImageResource(R.drawable.up_arrow);
	                	}
	                	else if(item.getIndex() == 10)
	                	{
							// Index 10 shows a single tick and also replaces the preview text set
							// above with the old-client error string.
							viewHolder.statusIcon.setVisibility(View.VISIBLE);
							viewHolder.statusAnimation.setVisibility(View.INVISIBLE);
							
							viewHolder.statusIcon.setImageResource(R.drawable.chat_tick);
							// Message reached an old client

							viewHolder.messageText.setText(activity.getResources().getString(R.string.str_error_msg_reched_old_client));
	                	}
	                	else if(item.getIndex() == 2) // VIEWED
	                	{
							viewHolder.statusIcon.setVisibility(View.VISIBLE);
							viewHolder.statusAnimation.setVisibility(View.INVISIBLE);

							viewHolder.statusIcon.setImageResource(R.drawable.viwed_icon);

	                	}
	                	else
	                	{
							// Every index not matched above, including ones not listed here, shows
							// the double tick.
							viewHolder.statusIcon.setVisibility(View.VISIBLE);
							viewHolder.statusAnimation.setVisibility(View.INVISIBLE);
							
							viewHolder.statusIcon.setImageResource(R.drawable.double_tick);
	                	}
	                }
	
	                // The picture first comes from bytes stored on the ticket, used only when the
	                // photo path is set, not "N/A" and not empty, and the array is longer than 5
	                // bytes; the decoded bitmap is scaled and rounded like a downloaded one.
	                Bitmap photoProfilePic = null;
	                
	                if (item.getPhotoPath() != null && !item.getPhotoPath().equals("N/A") && !item.getPhotoPath().equals(""))
					{
						Logger2.logNotice("chatHistoryListAdapter " + " ProfilePicUpdate --- Status Photo path = " + item.getPhotoPath() +
								" g_id =" + item.getChatName() + " cid = " + item.getContactId());

						byte[] waveFormByteArray = item.getPicture();

						if (waveFormByteArray != null && waveFormByteArray.length > 5)
						{
							 Logger2.logNotice("chatHistoryListAdapter " + " ProfilePicUpdate --- byte array is proper");
							
							 photoProfilePic = DevUtil.decodeBitmap(waveFormByteArray);
		
							 /* 
			    	         * compute circular bitmap size to match bitmap dimensions 
			    	         */
			    	         if (photoProfilePic != null)
			    	         {
			    	         	Bitmap scaledBitmap    = 
			    	            		Bitmap.createScaledBitmap(
			    	            				photoProfilePic, 
			    	            				(int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), 
			    	            				(int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), 
			    	            				false);
			    	            	       
				    	         photoProfilePic = 
				    	        		 DevUtil.toRoundedBitmap(
				    	        		    	scaledBitmap, 
				    	        		    	(int)activity.getResources().getDimension(R.dimen.list_profile_pic_width));
			    	         }
	             	   }
	                }
		            
	                	// Non-group tickets without a stored picture treat the ticket's status
	                	// value as a photo path into the shared bitmap cache. A cache miss starts
	                	// a BitmapLoadTask with this row view, whose result arrives in
	                	// onBitmapLoaded; group tickets never start a load here.
	                	if(photoProfilePic == null)
	                	{
	                		if(item.getChatId().startsWith("g_") == false)
	                		{
			                	String photoPath = item.getStatus();
			                	
		                		if (photoPath != null && !photoPath.equals("N/A"))
								{
		                			// The path is recorded before the load starts so
		                			// onBitmapLoaded can check that the row still wants this
		                			// picture.
		                			viewHolder.photoPath = photoPath;
									
									photoProfilePic = XMPPClient.getInstanse().getBitmapCache().get(photoPath);
									
					                if(photoProfilePic == null)
					                {
										new BitmapLoadTask(
												activity, 
												photoPath, 
												ChatHistoryListAdapter.this, 
												listItemView, 
												XMPPClient.getInstanse().getBitmapCache()).execute(null, null, null);
					                }
								}
		                		else
		                		{
		                			// Clearing the path makes any load still running for this row
		                			// be ignored when it finishes.
		                			viewHolder.photoPath = null;			            	
		                		}
	                		}
	                	}

	                // Without a bitmap the row shows the group or person default picture; a load
	                // started above may replace it later.
	                if(photoProfilePic == null)
                    {
	                	Logger2.logNotice("ProfilePicUpdate --- Bitmap NUll ... ");

	                	if(item.getChatId().startsWith("g_") == true)
	                		viewHolder.profileButton.setBackgroundResource(R.drawable.default_group_main);
	                	else
	                		viewHolder.profileButton.setBackgroundResource(R.drawable.defaultdp_small);

	        			viewHolder.profileButton.setVisibility(View.VISIBLE);
	                    viewHolder.profilePic.setVisibility(View.INVISIBLE);
                    }                    
                    else
                    {
                    	Logger2.logNotice("ProfilePicUpdate --- Set Bitmap Bitmap ......");

	        	    	viewHolder.profilePic.setImageBitmap(photoProfilePic);
	        	    	
	        	    	viewHolder.profilePic.setVisibility(View.VISIBLE);
	        	    	viewHolder.profileButton.setVisibility(View.INVISIBLE);
                    }
	                
	                // A count of 0 keeps the badge hidden from the reset; counts above 99 show
	                // "99+", e.g. 150 shows "99+" and 7 shows "7".
	                if(item.getUnreadCount() > 0)
	    			{
		    	    	Logger2.logInfo("unReadChatCount = " + item.getUnreadCount());
	    	    	
	    					viewHolder.unreadCount.setVisibility(View.VISIBLE);
	    				
	    					if(item.getUnreadCount() > 99)
	    						viewHolder.unreadCount.setText("99+");
	    					else
	    						viewHolder.unreadCount.setText(Integer.valueOf(item.getUnreadCount()).toString());
	    			}
		        }
	        }
	        else if (position == xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount())
	    	{
				// The row at exactly the chat count is the header: its category view replaces the
				// details view.
				viewHolder.categoryView.setVisibility(View.VISIBLE);
				viewHolder.detailsView.setVisibility(View.GONE);
	
			    viewHolder.categoryTitle.setText(activity.getResources().getString(R.string.contacts_from_phone_book));
	    	}
	        else if (position - 1 - xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount() < xmppClient.getFriendsDataBase().getCliypContactCount())
	        {
	            viewHolder.categoryView.setVisibility(View.INVISIBLE);

	            // Contact index is position - 1 - chat count, skipping the header. Example: 4
	            // chats and position 6 give contact index 1.
	            Listing user = xmppClient.getFriendsDataBase().getCliypContact(position - 1 - xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount());
	        	
	            if(user != null)
	            {
		            viewHolder.categoryView.setVisibility(View.GONE);
		            viewHolder.detailsView.setVisibility(View.VISIBLE);

			        viewHolder.messageText.setVisibility(View.GONE);
				    viewHolder.contentTypeIcon.setVisibility(View.GONE);
				    
				    // Contact type 1 shows the nickname only, with no highlight, invite button
				    // change or type label.
				    if(user.getContactType() == 1)
		            {
		        	    viewHolder.nameText.setText(user.getNickName());
		        	    Logger2.logInfo("updateViewHolder group name is " + user.getNickName() + "  " + Integer.toString(position));		        	    
		            }
		            else
		            {
		        	    // The invite button shows for every other type except 3.
		        	    if(user.getContactType() != 3)
		        	    	viewHolder.inviteButton.setVisibility(View.VISIBLE);
		        	    else
		        	    	viewHolder.inviteButton.setVisibility(View.GONE);
		        	    	
		        	    if((searchText != null) && (searchText.length() > 0))
						{
							int index = user.getNickName().toLowerCase().indexOf(searchText.toLowerCase());
							
							if(index >= 0)
							{
								StringBuilder userNameStr = new StringBuilder();
								userNameStr.append(user.getNickName().substring(0, index));
								userNameStr.append("<b>");
								userNameStr.append(user.getNickName().substring(index, index + searchText.length()));
								userNameStr.append("</b>");
								userNameStr.append(user.getNickName().substring(index + searchText.length()));
								
						    	viewHolder.nameText.setText(Html.fromHtml(userNameStr.toString()));
							}
							else
							{
						    	viewHolder.nameText.setText(user.getNickName());
							}
						}
						else
						{
					    	viewHolder.nameText.setText(user.getNickName());
						}
		        	    
		        	    // The number type is shown in parentheses only when the contact has more
		        	    // than one number; typeText is not reset elsewhere in getView.
		        	    if(user.getContactCount() > 1)
	                    {
		        	        viewHolder.typeText.setVisibility(View.VISIBLE);
				            viewHolder.typeText.setText("  (" + user.getNumberType() + ") ");
	        	        }
	        	        
		        	    Logger2.logInfo("updateViewHolder member name is " + user.getNickName() + "  " + Integer.toString(position));
			        }
				    
			        Logger2.logInfo("updateViewHolder photo path = " + user.getPhotoPath() 
			        		+ " width = " + viewHolder.profileButton.getLayoutParams().width
			        		+ " height = " + viewHolder.profileButton.getLayoutParams().height);
			        
			        Bitmap photoProfilePic = null;
			        
			        // Same two-step picture lookup as chat rows: stored status photo bytes first,
			        // then the photo path through the cache or a BitmapLoadTask. Contacts always
			        // use the person default picture.
			        if((user.getStatusPhotoPath() != null) && !user.getStatusPhotoPath().equals("N/A") && !user.getStatusPhotoPath().equals(""))
					{
	    	    		Logger2.logNotice("ProfilePicUpdate --- Status Photo is there for " + user.getFirstName());

						byte[] waveFormByteArray = user.getStatusPhoto();

						if(waveFormByteArray != null && waveFormByteArray.length > 5)
						{
								 Logger2.logNotice("ProfilePicUpdate --- byte array is proper");
								
								photoProfilePic = DevUtil.decodeBitmap(waveFormByteArray);
								
								 /* 
		    	         	 	  * compute circular bitmap size to match bitmap dimensions 
		    	         	 	  */
				    	         if (photoProfilePic != null)
				    	         {
				    	         	Bitmap scaledBitmap    = 
				    	            		Bitmap.createScaledBitmap(
				    	            				photoProfilePic, 
				    	            				(int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), 
				    	            				(int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), 
				    	            				false);
				    	            	       	
				    	         	photoProfilePic = 
				    	        		 DevUtil.toRoundedBitmap(
				    	        		    	scaledBitmap, 
				    	        		    	(int)activity.getResources().getDimension(R.dimen.list_profile_pic_width));
				    	         }
			    		}
					}
	    		    	    			
					if(photoProfilePic == null)
					{
						if (user.getPhotoPath() != null && !user.getPhotoPath().equals("N/A"))
						{
							viewHolder.photoPath = user.getPhotoPath();
							
							photoProfilePic = XMPPClient.getInstanse().getBitmapCache().get(user.getPhotoPath());
							
							if(photoProfilePic == null)
							{
								new BitmapLoadTask(
										activity, 
										user.getPhotoPath(), 
										ChatHistoryListAdapter.this, 
										listItemView, 
										XMPPClient.getInstanse().getBitmapCache()).execute(null, null, null);
							}
						}
						else
						{
							viewHolder.photoPath = null;	            	
						}
					}
	    			
		            // Contact selection is keyed by contact id, matching the key toggleSelection
		            // uses for contact rows.
		            if(selectedContacts.get(user.getContactId()) != null)
		            {
		                viewHolder.rowView.setBackgroundResource(R.color.color_call_history_selection);
		        	}
		            else
		            {
		                viewHolder.rowView.setBackgroundResource(R.color.color_call_history_default);
		        	}
		        
		            if(photoProfilePic == null)
		            {
                		viewHolder.profileButton.setBackgroundResource(R.drawable.defaultdp_small);
		           
			        	viewHolder.profileButton.setVisibility(View.VISIBLE);
			        	viewHolder.profilePic.setVisibility(View.INVISIBLE);
		            }
		            else
		            {
			    		viewHolder.profilePic.setImageBitmap(photoProfilePic);
			    	
			        	viewHolder.profilePic.setVisibility(View.VISIBLE);
			        	viewHolder.profileButton.setVisibility(View.INVISIBLE);
		            }
	            }
	            else
	            {
	            	// A contact index with no stored contact hides the row rather than binding
	            	// stale data.
	            	Logger2.logWarning("1 position is more then countacts count why ?");		        
	            	
	            	viewHolder.rowView.setVisibility(View.INVISIBLE);
	            }
	        }
	        else
			{
	            Logger2.logWarning("2 position is more then countacts count why ?");		        

	            viewHolder.rowView.setVisibility(View.INVISIBLE);
			}
	
	        // The stored position is what onClick, onLongClick and toggleSelection use to find the
	        // item, so it is written only after a successful bind in range.
	        viewHolder.position = position;
	        
	        return listItemView;
	        }

	        // Reached only for positions at or beyond rowCount, which can happen when getCount
	        // reports more rows than this method's own count.
	        Logger2.logWarning("3 position is more then countacts count why ?");

	        viewHolder.rowView.setVisibility(View.INVISIBLE);
	    }
        catch(Exception e)
        {
        	// A binding error is only printed; the row is returned as far as it was bound.
        	e.printStackTrace();
        }
        
        return listItemView;
    }
    
    /**
     * Flips one row's selection. Chat rows use selectedGroups keyed by chat id; contact rows use
     * selectedContacts keyed by contact id; the header position matches neither branch and nothing
     * happens.
     */
    private void toggleSelection(ViewHolder viewHolder)
    {
    	if (viewHolder.position < XMPPClient.getInstanse().friendsDataBase.statusTable.getChatHistoryCount())
	    {
	    	Ticket item = xmppClient.getFriendsDataBase().statusTable.getTicket(viewHolder.position);
	    		    	
		    // Without group touch selection a group chat can be selected only when its group
		    // exists and has active type 17; otherwise the method returns with nothing changed.
		    if (groupTouchSelectionMode == false && item.getChatId().startsWith("g_")) 
	    	{
	    		Playlist playlist = xmppClient.friendsDataBase.groupTable.getGroup(item.getGroupId());
	    		
	    		if(playlist != null)
	    		{
	    			Logger2.logInfo("active type = " + playlist.getActiveType());
	    		}
	    		
	    		if(playlist == null || (playlist.getActiveType() != 17))
	    		{
	    			return;
	    		}
		    }
	    	
	    	// The key is the chat id for direct chats as well as groups, so both share one map.
	    	String memberName = item.getChatId();

		    // Removing a selection reports onContactDeselected(null). Adding one reports
		    // onGroupSelected(null) for groups or onContactClick(null) for chats. The row
		    // background changes only when the matching listener is set; otherwise the next
		    // getView repaints it from the maps.
		    if (selectedGroups.get(memberName) != null)
			{
		    	selectedGroups.remove(memberName);
		    	
		        if (contactListener != null)
		        {
		        	contactListener.onContactDeselected(null);
		            viewHolder.rowView.setBackgroundResource(R.color.color_call_history_default);
		        }
		    }
		    else 
		    {
		    	selectedGroups.put(memberName, item);
		        
				if (memberName.startsWith("g_"))
		        {
					Playlist activeGroup = xmppClient.friendsDataBase.groupTable.getGroup(item.getGroupId());

					if (activeGroup != null && groupActionListener != null)
			        {
						groupActionListener.onGroupSelected(null);
				        viewHolder.rowView.setBackgroundResource(R.color.color_call_history_selection);
			        }
		        }
		        else
		        {
			        if (contactListener != null)
			        {
			        	contactListener.onContactClick(null);
				        viewHolder.rowView.setBackgroundResource(R.color.color_call_history_selection);
			        }
		        }
		    }
	    }
    	else if (viewHolder.position > XMPPClient.getInstanse().friendsDataBase.statusTable.getChatHistoryCount())
        {
    		// Same offset as getView: the header takes one position after the chats.
    		int friendsPosition = viewHolder.position - 1 - xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount();
    		
    		Listing item = xmppClient.getFriendsDataBase().getCliypContact(friendsPosition);

    		if(item != null)
    		{			
    			Logger2.logInfo("selectedContactsListList.count = " + selectedContacts.size() + " value = " + String.valueOf(selectedContacts.get(item.getContactId())));

    			// A contact already in the map is removed, otherwise it is added with its Listing
    			// as the value.
    			if (selectedContacts.get(item.getContactId()) != null)
		    	{
		    		selectedContacts.remove(item.getContactId());
		    		
		            if (contactListener != null)
		            {
		            	contactListener.onContactDeselected(null);
		                viewHolder.rowView.setBackgroundResource(R.color.color_call_history_default);
		            }
		    	}
		        else 
		        {
		    		 selectedContacts.put(item.getContactId(), item);

			        if (contactListener != null)
			        {
			        	contactListener.onContactClick(null);
		            
		                viewHolder.rowView.setBackgroundResource(R.color.color_call_history_selection);
			        }
		        }
    		}
    	}
    }
    
    /**
     * Called for a short press on a list item
     */
    @Override
    public final void onClick(View view) 
    {
        // The clicked view's tag is the row's ViewHolder; the ticket is read at that position even
        // for header and contact rows.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        Ticket item = xmppClient.getFriendsDataBase().statusTable.getTicket(viewHolder.position);
        Listing tempItem = null;

        Logger2.logError("onclick start anyTouchEventMeansSelection = " + touchSelectionMode + " anyTouchEventMeansSelectionForGroup = " + groupTouchSelectionMode);

        // In touch selection mode a click toggles the row, except a group chat while group touch
        // selection is off, which only logs the group's active type.
        if (touchSelectionMode)
        {
        	if(item != null && groupTouchSelectionMode == false && item.getChatId().startsWith("g_"))
            {
        		Playlist activeGroup = xmppClient.getFriendsDataBase().groupTable.getGroup(item.getGroupId());
        		Logger2.logInfo("group activetype details = " + activeGroup);
        		if(activeGroup != null)
        		{
            		Logger2.logInfo("group activetype = " + activeGroup.getActiveType());
        		}
            }
        	else
            {
        		toggleSelection(viewHolder);
            }
        }
        else
        {
	        if (xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount() == viewHolder.position)
			{
		    	if (viewHolder.position < 0)
	            	return;
			}
	        
	    	// Chat rows look up the member Listing by contact id, host and group id; contact rows
	    	// read the cliyp contact; the header leaves tempItem null.
	    	if (xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount() > viewHolder.position)
	    	{
	    		tempItem = xmppClient.getFriendsDataBase().getContactByGroup(new ContactKey(item.getContactId(), item.getHost()), item.getGroupId());
	    	}
	    	else if (xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount() < viewHolder.position)
	    	{
	    		int friendsPosition = viewHolder.position - 1 - xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount();
	    		
	    		tempItem = xmppClient.getFriendsDataBase().getCliypContact(friendsPosition);
	    	}
	        
	        switch (view.getId()) 
	    	{
	        	// Both profile views open the group through groupActionListener for "g_" chats, or
	        	// the person's profile through contactListener otherwise.
	        	case R.id.btn_contact_profile:
	        	case R.id.btn_contact_profile_pic:
	        	{
	        	    if(item != null && item.getChatId().startsWith("g_"))
		    	    {
		        		Playlist activeGroup = xmppClient.friendsDataBase.groupTable.getGroup(item.getGroupId());
	
		        		if (activeGroup != null && groupActionListener != null)
	            	    {
		            		groupActionListener.onGroupSelected(activeGroup);
	            	    }	
		    	    }
	        	    else
	            	{
	        	    	if(contactListener != null)
	        	    	{
	        	    		// When no stored Listing was found, one is built from the ticket's
	        	    		// contact id and host so the listener always receives an object.
	        	    		if(tempItem == null && item != null)
	        	    		{
	        	    			tempItem = new Listing(
	        	    					item.getContactId(),
	        	    					item.getHost(),
	        	    					null,
	        	    					null,
	        	    					item.getContactId(),
	        	    					item.getContactId(),
	        	    					item.getContactId(), null,
	        	    					1, 
	        	    					null,
	        	    					3,
	        	    					0);
	        	    		}
	        	    		
	    	        	    contactListener.onProfileClick(tempItem);
	    	        	}
	            	}
			    	break;
	        	}
		        // The call and message category buttons follow the same group-or-person split but
		        // report onContactClick.
		        case R.id.btn_audio_call_category:
		        case R.id.btn_video_call_category:
		        case R.id.btn_message_category:
		        {
		        	
		    		if(item.getChatId().startsWith("g_"))
		    	    {
		        		Playlist activeGroup = xmppClient.friendsDataBase.groupTable.getGroup(item.getGroupId());
	
		        		if (activeGroup != null && groupActionListener != null)
		        		{
		        			groupActionListener.onGroupSelected(activeGroup);
		        		}		
		    	    }
		    		else
		    		{
		            	if(contactListener != null)
		            	{
		        			if(tempItem == null)
		        			{
		        				tempItem = new Listing(
		        						item.getContactId(),
		        						item.getHost(),
		        						null,
		        						null,
		        						item.getContactId(),
		        						item.getContactId(),
		        						item.getContactId(), null,
		        	    					1, 
		        	    					null,
		        	    					3,
		        	    					0);
		        			}
	
		            	    contactListener.onContactClick(tempItem);
		            	}
		    		}
		        	
		            break;
		        }
	        	// Invites happen only when a Listing was resolved, and each one sends an analytics
	        	// event with the first name and number type.
	        	case R.id.btn_invite_friends:
		        {
	        	    if (tempItem != null) 
		    	    {
		    		    contactListener.onInviteFriend(tempItem);
	
		    		    AnalyticsTracker.getInstance(activity).sendEvent(
		    		    		"Invite", 
		    		    		"Inviting Friend - " + tempItem.getFirstName() + " ( " + tempItem.getNumberType() + ")");
		    	    }
	        		break;
		        }
		        // Presses on the message state view, state button and progress bar do nothing.
		        case R.id.message_state_view:
	        	case R.id.btn_message_state:
	        	case R.id.progress_bar_message:
	        	{
	        		break; 
	        	}
		        default:
		        {
		        	Logger2.logNotice("chatHistoryListAdapter " + " Clicking chat Fragment item .. Defualt Case...");
		        	// Any existing selection, the select button itself, or any active status turns
		        	// the click into a toggle, applied only to chat rows.
		        	if (selectedGroups.size() > 0 || view.getId() == R.id.btn_contact_selection || activeStatuses.size() > 0)
		            {
			            if (viewHolder.position < XMPPClient.getInstanse().friendsDataBase.statusTable.getChatHistoryCount())
			            {
					        toggleSelection(viewHolder);
		            	}
		            }
		        	else
		        	{
		                // A press on the header row is ignored.
		                if (viewHolder.position == xmppClient.getFriendsDataBase().statusTable.getChatHistoryCount())
		                	break;
		                
		            	if(item != null && item.getChatId().startsWith("g_"))
			    	    {
		            		Playlist activeGroup = xmppClient.friendsDataBase.groupTable.getGroup(item.getGroupId());
		        	    	
		        	    	if (activeGroup != null && groupActionListener != null)
		        	    	{
		        	    		groupActionListener.onGroupSelected(activeGroup);
		        	    	}
			    	    }
		            	else
		            	{
		        	        if (contactListener != null)
		        	        {
		        	        	if(tempItem == null)
		        	        	{
		        	        		tempItem = new Listing(
		            						item.getContactId(),
		            						item.getHost(),
		            						null,
		            						null,
		            						item.getContactId(),
		            						item.getContactId(),
		            						item.getContactId(), null,
		            						1, 
		            						null,
		            						3,
		            						0);
		        	        	}
		
		        	        	// A listing of type 4 goes to onProfileClick. Other types go to
		        	        	// onContactClick.
		        	        	if (tempItem.getContactType() == 4)
		        	        	{
		        	        		contactListener.onProfileClick(tempItem);
		        	        	}
		        	         	else
		        	         	{
		        	        		contactListener.onContactClick(tempItem);
		        	         	}
		        	        }
		            	}
		        	}
		        	
		            break;
		        }
	    	}
        }
    }
    
    /**
     * Called on a long click on a list item to allow selection of multiple items
     * at the same time.
     */
	@Override
	public final boolean onLongClick(View view) 
	{
	    ViewHolder viewHolder;
	    boolean processed;
	    
	    processed = false;
		
		Logger2.logInfo("enter here ");

	    // Only the row root carries id 123, so long presses on children return false. A chat row
	    // toggles and returns true, which consumes the press so no click follows; header and
	    // contact rows return false.
	    if (view.getId() == 123) 
	    {
	        viewHolder = (ViewHolder)view.getTag();
	
	        Logger2.logInfo("enter 123 here ");

			if (viewHolder.position < XMPPClient.getInstanse().friendsDataBase.statusTable.getChatHistoryCount())
			{
		        toggleSelection(viewHolder);
		
		        processed = true;
			}
	    }

	    return processed;
	}

	
	/**
     * Set the text that we were searching on.
     * 
     * @param text
     *        Our search text string
     */
    public final void setSearchText(String text) 
    {
        // The text drives both getCount's contact rows and the bold match in names; nothing here
        // refreshes the list, so the change shows on the next count and bind.
        searchText = text;
    }

	/**
	 * Called when a profile bitmap has been loaded for a row
	 */
	@Override
	public final void onBitmapLoaded(Object data, Bitmap bitmap, String path)
	{
		// Results are dropped while the activity is finishing, and applied only when the row's
		// photoPath still equals the loaded path. Example: a row asks for A, is recycled for B
		// before A arrives, so photoPath is B and A is ignored. The bitmap is shown as delivered,
		// without the scaling and rounding used elsewhere.
		Logger2.logInfo("ChatListHistoryAdapter: enter into loadBitmapTaskDoneCallback " + path);

		if (data != null && bitmap != null)
		{
			if(path != null && activity.isFinishing() == false)
			{
				ViewHolder viewHolder = (ViewHolder)((View)data).getTag();
	    	
		    	if(viewHolder.photoPath != null && viewHolder.photoPath.equals(path))
				{
		    		viewHolder.profilePic.setImageBitmap(bitmap);
		    			    	
			    	viewHolder.profilePic.setVisibility(View.VISIBLE);
			    	viewHolder.profileButton.setVisibility(View.INVISIBLE);
				}
			}
	    }
	}

    public final void clearForwardFlag()
    {
    	// Outside cliyp mode this leaves contact rows in getCount only while a search is typed.
    	forwardFlag = false;
    }

    public final void enableCliypMode()
    {
    	// Cliyp mode is only ever switched on here; getCount then counts all friends in the
    	// default case.
    	cliypMode = true;
    }

    public final void enableTouchSelection()
    {
    	// Turns every row click into a selection toggle, with the group restriction described in
    	// onClick.
    	touchSelectionMode = true;
    }

	public final void enableGroupTouchSelection()
    {
    	// Lets group chats be toggled without checking the group's active type.
    	groupTouchSelectionMode = true;
    }

	public final boolean isHidden()
	{
		return hidden;
	}

    public final void setHidden(boolean flag)
	{
		// While true, getCount returns 0 and the list shows no rows.
		hidden = flag;
	}
    
    
    /*******************************************************************************
     * Module : Contacts
     * Component : Contact list
     * Purpose : View holder used to hold the view data
     ******************************************************************************/
    public final class ViewHolder
    {
            /**
             * Constructor for the ViewHolder class
             */
            public ViewHolder() 
            {
            	// Every field starts empty and position at -1; getView fills the holder right
            	// after creating it, before attaching it as a tag.
            	rowView      = null;
            	selectButton = null;
                nameText     = null;
                typeText     = null;
                timeText = null;
                profileButton = null;
                profilePic = null;
                infoButton = null;
                statusIcon = null;
                statusAnimation = null;
                messageStateView = null;
                progressBar  = null;
                messageText = null;
                contentTypeIcon = null;
                position     = -1;
                photoPath = null;
                categoryView = null;
				categoryTitle = null;
				detailsView = null;
				unreadCount = null;
				inviteButton = null;
	    	}
	    
	            /**
	             * The root view object used to draw this view
	             */
	            public  View         rowView;
	    
	            /**
	             * Button to identify if the row is selected
	             */
	            public ImageButton   selectButton;
	    
	            /**
	             * Text view for the browser's contact name
	             */
	            public TextView      nameText;
	    
	            /**
	             * Text view for the contact's type label
	             */
				public TextView   typeText;

	    		/**
	    		 * Text view for the browser's chat message time
	    		 */
	    		public TextView    timeText;

	    	    /**
	    	     * Image view for the browser's profile icon
	    	     */
	    		public ImageButton profileButton;

		        /**
		         * Image view for the browser's profile pic
		         */
	    	    public ImageButton profilePic;
	    		
		        /**
		         * Image button to break off the list item to display details
		         */
		        public ImageButton   infoButton;

	    		/**
	    		 * Icon showing the message status
	    		 */
	    		public ImageView     statusIcon;
	    		/**
	    		 * Its background must be an AnimationDrawable, because getView casts it to start
	    		 * the sending animation.
	    		 */
	    		public ImageView     statusAnimation;
	    		
	    		/**
	    		 * View showing the message state
	    		 */
	    		public View          messageStateView;

	    		/**
	    		 * Progress shown while a message is being processed
	    		 */
	    		public ProgressBar   progressBar;
	    		
	    		/**
	    		 * Text view for the last message of the chat
	    		 */
	    		public TextView  messageText;

	    		/**
	    		 * Icon for the type of the last message's content
	    		 */
				public ImageView contentTypeIcon;

		        /**
		         * Position of the row item in the list
		         */
		        public int           position;

				/**
				 * Path of the picture this row last asked to load, compared in onBitmapLoaded to
				 * drop results meant for an earlier item.
				 */
				public String photoPath;
				
	    		/**
	    		 * Category header row
	    		 */
	    		public View  categoryView;

	    		/**
	    		 * Title of the category header
	    		 */
	    		public TextView  categoryTitle;

	    		/**
	    		 * View holding the contact or chat details
	    		 */
	    		public View  detailsView;
				
	    		/*
				 * Number of unread messages
				*/
				public TextView  unreadCount;

				/**
				 * Shown for contact rows of types other than 1 and 3, and hidden for chat rows
				 * whose content type is not 1.
				 */
				public Button inviteButton;
    }
    
    /**
     * Reference to the XMPP client
     */
    private XMPPClient xmppClient = null;
    
    /**
     * Handler for the click and long click events on a list row
     */
    private OnClickListener      clickListener;
    /**
     * Receives count changes, selection changes, clicks, profile opens and invites; every call
     * except the invite first checks it for null.
     */
    private ContactListListener contactListener;
    
    /**
     * Controls the ability to get a long click on an item as well
     */
    private boolean              longClickEnabled = false;
    
    private boolean              selectionFlag = false;
    
    private SelectionListener cliypHelper;

    /**
     * Enable search text to be highlighted
     */
    private String               searchText = "";
    
    /**
     * Supplies resources, the layout inflater, the 24-hour setting and the finishing check used
     * before applying loaded bitmaps.
     */
    private Activity activity;
    
    /**
     * Selected chats keyed by chat id, for groups and direct chats alike; a non-empty map makes
     * row clicks toggle selection.
     */
    public HashMap<String, Ticket> selectedGroups;
    /**
     * Selected phone book contacts keyed by contact id.
     */
    public HashMap<String, Listing> selectedContacts;
    /**
     * Only its size is read in this class: any entry makes row clicks toggle selection instead of
     * opening the chat.
     */
    public HashMap<String, Playlist> activeStatuses; 
    
    /**
     * Adds contacts and the header to getCount outside cliyp mode; cleared by clearForwardFlag.
     */
    private boolean forwardFlag = false;
	private boolean cliypMode = false;
	private boolean touchSelectionMode = false;
	private boolean groupTouchSelectionMode = false;
	
	private boolean hidden  = false;
	
	/**
	 * May be null, in which case group selections and opens are skipped.
	 */
	private GroupSelectionListener groupActionListener = null;

    /**
     * Identifier used to uniquely stamp the row
     */
    private final int            listItemId  = 123;
    
    /**
     * Format and timestamp setup (12 or 24 hour time type)
     */
    private SimpleDateFormat     timeFormat  = null;
    
    /**
     * Format and timestamp setup (12 or 24 hour time type)
     */
    private SimpleDateFormat     dateFormat  = new SimpleDateFormat("dd MMM");
    
    /**
     * Records which pattern timeFormat was built with, so getCount rebuilds it only when the
     * device setting changes.
     */
    private boolean is24Hour = false;
}
