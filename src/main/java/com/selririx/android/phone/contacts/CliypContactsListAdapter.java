/*
 * Backs a contact list view that shows contacts from the friends database. When the supplied call
 * log has items, the list adds a call-log section and a phone-book section, each opened by a title
 * row. getCount and updateViewHolder share one row layout, and onClick repeats the same index
 * arithmetic to find the Listing behind a tapped row, which it hands to the ContactListListener.
 * getView inflates and wires each row once and stores a ContactViewHolder as the tag of the row
 * and of its buttons, so onClick, onBitmapLoaded and downloadProfileFromS3Done can find the row
 * again. Profile pictures come from bytes stored on the Listing, from a shared bitmap cache, or
 * from a background BitmapLoadTask.
 */
package com.selririx.android.phone.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazonaws.util.IOUtils;
import com.selririx.android.model.Listing;
import com.selririx.android.phone.util.CachedList;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.BitmapLoadListener;
import com.selririx.android.util.BitmapLoadTask;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adapter implementation for contact list with Cliq Contact Category and Call Log Category
 */
public final class CliypContactsListAdapter extends ArrayAdapter<Object> implements View.OnClickListener, ProfileDownloadCallback, BitmapLoadListener, Serializable {
    
    /**
     * Holds the views of one inflated row so that rebinding needs no findViewById. position is the
     * row index bound last and is -1 for title rows and unbound rows. photoPath is the path the
     * row's picture is expected from.
     */
    public final class ContactViewHolder {
        public View rowView = null;
        public ImageButton selectionButton = null;
        public TextView nameText = null;
        public TextView typeText = null;
        public ImageButton profileButton = null;
        public ImageButton profilePicButton = null;
        public ImageButton infoButton = null;
        public TextView detailsText = null;
        public Button inviteFriendsButton = null;
        public ImageButton inviteButton = null;
        public TextView inviteText = null;
        public int position = -1;
        public String photoPath = null;
        public View categoryTitleView = null;
        public TextView categoryTitle = null;
        public View contactDetailsView = null;
    }
    
    private Activity activity = null;
    private XMPPClient xmppClient = null;

    private View.OnClickListener clickListener = null;
    private ContactListListener contactListener = null;
    private boolean holdPosition = false;
    /**
     * Text bolded inside contact names; an empty or null value turns highlighting off.
     */
    private String filterText = "";
    /**
     * Call-log entries shown between the two title rows; the constructor replaces a null argument
     * with an empty list.
     */
    private CachedList callLog = null;

    /**
     * When true, getCount reports no rows at all.
     */
    private boolean hideContacts = false;
    /**
     * Row index of the call-log title row, which is also the number of leading rows read straight
     * from the database. It is counted with countFriends() only in the constructor and in
     * setCallLog.
     */
    private int cliqContactsCount;

    /**
     * Looks the position up directly in the database, without the title-row and call-log shifts
     * that updateViewHolder and onClick apply.
     */
    @Override
    public Object getItem(int position) {
        Logger2.logInfo("CliypContactsListAdapter called get item");
        return xmppClient.getFriendsDataBase().getCliypContact(position);
    }

    public CliypContactsListAdapter(Activity activity, View.OnClickListener clickListener, ContactListListener contactListener, CachedList callLog) {
        super(activity.getApplicationContext(), R.layout.contact_list_item);
        this.activity = activity;
        this.clickListener = clickListener;
        this.contactListener = contactListener;
        xmppClient = XMPPClient.getInstanse();
        Logger2.logInfo("CliypContactsListAdapter  tack me this = " + this);
        // A null call log becomes an empty list, so later callLog.items.size() calls need no null
        // check.
        if(callLog == null) {
            this.callLog = new CachedList();
            this.callLog.items = new ArrayList<Listing>();
        } else {
            this.callLog = callLog;
        }
        this.cliqContactsCount = xmppClient.friendsDataBase.countFriends();
    }

    
    /**
     * Handles the end of a profile picture download. cookie must be the contact's Listing, and a
     * non-null podcast must be a row view tagged with a ContactViewHolder. A non-zero event marks
     * the download failed in the database, and zero means success.
     */
    @Override
    public void downloadProfileFromS3Done(int event, Object podcast, Bitmap bitmap, Object cookie, String tag, String fileName, String objectId) {
    	if (event != 0) {
    		Logger2.logInfo("DownloadprofileFromS3DAN profile ... save failed for " + ((Listing)cookie).getContactId());
    		XMPPClient.getInstanse().friendsDataBase.markProfileDownloadFailed(((Listing)cookie).getContactId());
    	} else {
    		Logger2.logNotice("UploadProfileToS3 -- DownLoad Done  data = " + podcast + " Bitmap = " + bitmap + " Ob Id  = " + ((Listing)cookie).getFirstName() + " Tag = " + tag);
            
            Bitmap bm_rounded = null;
            // The picture is scaled to a square of list_profile_pic_width on each side, then
            // rounded to the same size before it replaces the placeholder button.
            if(podcast != null && bitmap != null) {
            	Bitmap bm = Bitmap.createScaledBitmap(bitmap, 
                        (int)(activity.getResources().getDimension(R.dimen.list_profile_pic_width)), 
                        (int)(activity.getResources().getDimension(R.dimen.list_profile_pic_width)), false);
            	bm_rounded = DevUtil.toRoundedBitmap(bm, (int)(activity.getResources().getDimension(R.dimen.list_profile_pic_width)));
            	
            	ContactViewHolder holder= (ContactViewHolder) ((View)podcast).getTag();
            	holder.profilePicButton.setImageBitmap(bm_rounded);
            	holder.profilePicButton.setVisibility(View.VISIBLE);
            	holder.profileButton.setVisibility(View.INVISIBLE);
            }
    		
    		((Listing)cookie).setStatusPhotoPath(tag);
    		// The file at fileName is read whole into memory, stored on the Listing and saved in
    		// the database. The path set from tag just above is what updateViewHolder checks
    		// before it uses these stored bytes.
    		byte [] waveform;
    		try {
    			FileInputStream in = new FileInputStream(fileName);
    			try {
    				waveform = IOUtils.toByteArray(in);
    			} finally {
    				in.close();
    			}
    			((Listing)cookie).setStatusPhoto(waveform);
    			Logger2.logNotice("CliypContactsListAdapter  UploadProfileToS3 saving bytes to DB Length = " + waveform.length + " Download Path = " + fileName);
    			XMPPClient.getInstanse().friendsDataBase.updateProfileBitmap(((Listing)cookie).getContactId(), waveform);
    		} catch (Exception e) {
    			// A failure while reading or saving the file is only logged, and the row keeps the
    			// picture already set above.
    			Logger2.logNotice("CliypContactsListAdapter  Exception while saving downloaded bytes to DB . Exception = " + e);
    		}
    	}
    }
    
    /**
     * Reports the contact rows plus, when the call log has items, the call-log rows and two title
     * rows. Example: 10 contacts and 2 call-log items give 14. Each call also passes the contact
     * count alone, here 10, to the listener.
     */
    @Override
    public int getCount() {
        if(hideContacts) return 0;
        int count = xmppClient.getFriendsDataBase().getCliypContactCount();
        Logger2.logInfo("CliypContactsListAdapter count = " + count + " call log count = " + callLog.items.size() + " tack me this = " + this);
        if(contactListener != null) {
            contactListener.onCountChanged(count);
        }
        if(callLog.items.size() != 0) {
            return count + callLog.items.size() + 2; 
        } else {
            return count;
        }
    }

    /**
     * Inflates a row only when no recycled view is given; a recycled row already carries its
     * ContactViewHolder as its tag and is only rebound. An exception during inflation or binding
     * is printed, and the view is returned as it stands, which is null if inflation failed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder = null;

        try {
            if (convertView == null) {
                convertView = ((LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact_list_item, null, false);
                viewHolder = new ContactViewHolder();
                Logger2.logInfo("CliypContactsListAdapter viewHolder " + viewHolder);
                viewHolder.rowView = convertView;
                viewHolder.profileButton = (ImageButton)convertView.findViewById(R.id.btn_contact_profile);
                viewHolder.profilePicButton = (ImageButton)convertView.findViewById(R.id.btn_contact_profile_pic);
                viewHolder.nameText = (TextView)convertView.findViewById(R.id.contact_name);
                viewHolder.typeText = (TextView)convertView.findViewById(R.id.contact_type);
                viewHolder.infoButton = (ImageButton)convertView.findViewById(R.id.btn_contact_info);
                viewHolder.selectionButton = (ImageButton)convertView.findViewById(R.id.btn_contact_selection);
                viewHolder.inviteFriendsButton = (Button)convertView.findViewById(R.id.btn_invite_friends);
                viewHolder.inviteButton = (ImageButton)convertView.findViewById(R.id.imageButtonInvite);
                viewHolder.inviteText = (TextView)convertView.findViewById(R.id.textViewInvite);
                // Each clickable child gets the holder as its tag because onClick reads the holder
                // from whichever view was tapped.
                viewHolder.inviteButton.setOnClickListener(this);
                viewHolder.inviteButton.setTag(viewHolder);
                viewHolder.categoryTitleView = convertView.findViewById(R.id.category_title_view);
                viewHolder.categoryTitle = (TextView)convertView.findViewById(R.id.category_title);
                viewHolder.contactDetailsView = convertView.findViewById(R.id.contact_details_view);
                
                viewHolder.detailsText = (TextView)convertView.findViewById(R.id.contact_details_1);
                
                viewHolder.profileButton.setOnClickListener(this);
                viewHolder.profileButton.setTag(viewHolder);

                viewHolder.profilePicButton.setOnClickListener(this);
                viewHolder.profilePicButton.setTag(viewHolder);

                viewHolder.infoButton.setOnClickListener(this);
                viewHolder.inviteFriendsButton.setTag(viewHolder);
                viewHolder.inviteFriendsButton.setOnClickListener(this);
                viewHolder.infoButton.setTag(viewHolder);
                FontHelper.setOpenSansRegular(viewHolder.nameText);
                FontHelper.setOpenSansLight(viewHolder.typeText);
                FontHelper.setOpenSansLight(viewHolder.detailsText);
                FontHelper.setOpenSansBold(viewHolder.categoryTitle);

                // The selection, info and details views start hidden, and no later bind in this
                // class shows them.
                viewHolder.selectionButton.setVisibility(View.GONE);
                viewHolder.infoButton.setVisibility(View.GONE);
                viewHolder.detailsText.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
                // Taps on the row itself also reach onClick, with the row view whose tag is the
                // same holder.
                convertView.setOnClickListener(this);
            } else {
                viewHolder = (ContactViewHolder) convertView.getTag();
            }

            Logger2.logInfo("CliypContactsListAdapter position = " + position + " viewHolder = " + viewHolder);

            updateViewHolder(position, viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Binds one row in the layout that getCount sizes. Example with cliqContactsCount 3, 2
     * call-log items and 10 database contacts: rows 0-2 show contacts 0-2 and row 3 is the
     * call-log title. Rows 4-5 show call-log items 0-1 and row 6 is the phone-book title. Rows
     * 7-13 show contacts 3-9, since each position loses 2 call-log rows and 2 title rows.
     */
    private void updateViewHolder(int position, ContactViewHolder viewHolder) {
        Bitmap bitmap = null;
        Logger2.logInfo("CliypContactsListAdapter here updateViewHolder: call log count " + callLog.items.size() + " onlyCliqContactsCount = " + cliqContactsCount + " position " + position);
        Listing details = null;
        Logger2.logInfo("CliypContactsListAdapter position " + position);

        int contactsCount = xmppClient.getFriendsDataBase().getCliypContactCount();
        // Rows past the end are hidden instead of bound. The bound is the same total that getCount
        // returns, without the hideContacts check.
        if(position < ((callLog.items.size() == 0) ? contactsCount : (contactsCount + callLog.items.size() + 2))) {
            viewHolder.rowView.setVisibility(View.VISIBLE);
            // typeText is reset on each bind because a recycled row may still show the number type
            // of its previous contact.
            viewHolder.typeText.setVisibility(View.GONE);
            viewHolder.typeText.setText("");
            
            Logger2.logInfo("CliypContactsListAdapter updateViewHolder enter into FriendsListAdapter for position " + Integer.toString(position));
            // With call-log items present, two rows are title rows: the one at cliqContactsCount
            // and the one just after the last call-log item.
            if(callLog.items.size() != 0 && ((position == cliqContactsCount) || (position == (cliqContactsCount + callLog.items.size() + 1)))) {
                // draw separator view
                Logger2.logInfo("CliypContactsListAdapter checking updateViewHolder enter into FriendsListAdapter for position " + Integer.toString(position));
                
                viewHolder.categoryTitleView.setVisibility(View.VISIBLE);
                viewHolder.contactDetailsView.setVisibility(View.GONE);
                if(position == cliqContactsCount) {
                    viewHolder.categoryTitle.setText(activity.getResources().getString(R.string.contact_from_call_log)); 
                } else {
                    viewHolder.categoryTitle.setText(activity.getResources().getString(R.string.contacts_from_phone_book));
                }
                // Header rows clear position and return without touching the picture.
                viewHolder.position = -1;
                return;
            }
            if(position > cliqContactsCount && callLog.items.size() != 0) {
                // callLog contact or phone contact
                int offset = position - cliqContactsCount - 1;
                // offset counts rows after the call-log title. Values below the call-log size pick
                // call-log items, and larger values belong to the phone-book section, whose
                // database index leaves out the call-log rows and both title rows.
                if(offset < callLog.items.size()) {
                    // callog
                    details = callLog.items.get(offset);
                } else {
                    // contact
                    details = xmppClient.getFriendsDataBase().getCliypContact(position - callLog.items.size() - 2);
                }
            } else {
                // cliq contact
                details = xmppClient.getFriendsDataBase().getCliypContact(position);
            }
            // A null Listing only logs a warning, and the row's views and position are not
            // updated.
            if(details != null) {
                viewHolder.categoryTitleView.setVisibility(View.GONE);
                viewHolder.contactDetailsView.setVisibility(View.VISIBLE);
                // Type 3 entries get no invite button, and onClick sends row taps on them to
                // onProfileClick.
                if(details.getContactType() != 3) {
                    viewHolder.inviteFriendsButton.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.inviteFriendsButton.setVisibility(View.GONE);
                }
                // Type 1 entries show the plain nickname, with no filter highlight and no number
                // type.
                if (details.getContactType() == 1) {

                    viewHolder.nameText.setText(details.getNickName());
                    Logger2.logInfo("CliypContactsListAdapter updateViewHolder group name is " + details.getNickName() + "  " + Integer.toString(position));
                } else {
                	// highlight the filter text within the name
                	if (filterText != null && filterText.length() > 0) {
                    	// The match ignores case, but the bolded slice keeps the name's own
                    	// letters, and only the first match is bolded. Example: nickname Anna
                    	// Smith with filter sm gives index 5 and Anna <b>Sm</b>ith, rendered
                    	// through Html.fromHtml.
                    	int index = details.getNickName().toLowerCase().indexOf(filterText.toLowerCase());
                    	if (index >= 0) {
                    		String tempText = details.getNickName().substring(0, index) + "<b>" 
                    				+ details.getNickName().substring(index, index + filterText.length()) + "</b>" +
                    				details.getNickName().substring(index + filterText.length());
                    		viewHolder.nameText.setText(Html.fromHtml(tempText));
                    	} else {
                    		viewHolder.nameText.setText(details.getNickName());
                    	}
                    } else {
                    	viewHolder.nameText.setText(details.getNickName());
                    }
                	// The number type is added only when getContactCount reports more than one.
                	if (details.getContactCount() > 1) {
                		viewHolder.typeText.setVisibility(View.VISIBLE);
                		viewHolder.typeText.setText("  (" + details.getNumberType() + ") ");
                	}
                    Logger2.logInfo("CliypContactsListAdapter updateViewHolder member name is " + details.getNickName() + "  " + Integer.toString(position));
                }
                Logger2.logInfo("CliypContactsListAdapter updateViewHolder photo path = " + details.getPhotoPath() + " width = " + viewHolder.profileButton.getLayoutParams().width + 
                    " height = " + viewHolder.profileButton.getLayoutParams().height);
                // A status photo is used only when its path is not null, empty or N/A and its
                // stored bytes number more than 5. It is then decoded, scaled to
                // list_profile_pic_width and rounded, the same way as downloaded pictures.
                if (details.getStatusPhotoPath() != null && !details.getStatusPhotoPath().equals("N/A") && !details.getStatusPhotoPath().equals("")) { // Present
                	Logger2.logNotice("ProfilePicUpdate --- Status Photo is there for " + details.getFirstName());
                	byte[] data = details.getStatusPhoto();
                	if (data != null && data.length > 5) {
                		Logger2.logNotice("ProfilePicUpdate --- byte array is proper");
                		bitmap = DevUtil.decodeBitmap(data); 
                		if (bitmap != null) {
                			Bitmap bm = Bitmap.createScaledBitmap(bitmap, 
                	                (int)(activity.getResources().getDimension(R.dimen.list_profile_pic_width)), 
                	                (int)(activity.getResources().getDimension(R.dimen.list_profile_pic_width)), false);
                        	bitmap = DevUtil.toRoundedBitmap(bm, (int)(activity.getResources().getDimension(R.dimen.list_profile_pic_width)));
                			
                		}
                	}
                }    
                // Fallback: getPhotoPath() names a photo path. The shared cache is tried first;
                // otherwise the picture loads in the background and comes back to onBitmapLoaded
                // with this row view as cookie.
                if (bitmap == null) {
                    // A null or N/A photo path clears viewHolder.photoPath, so onBitmapLoaded
                    // ignores a late picture meant for the row's previous contact.
                    if (details.getPhotoPath() == null || details.getPhotoPath().equals("N/A")) {
                        viewHolder.photoPath = null;
                    } else {
                        viewHolder.photoPath = details.getPhotoPath();
                        bitmap = XMPPClient.getInstanse().getBitmapCache().get(details.getPhotoPath());
                        if (bitmap == null) {
                            new BitmapLoadTask(activity, details.getPhotoPath(), CliypContactsListAdapter.this, viewHolder.rowView, XMPPClient.getInstanse().getBitmapCache()).execute(null,null,null);
                        }
                    }
                }
                // The picture and placeholder buttons swap visibility on every bind, because a
                // recycled row may hold either state.
                if (bitmap == null) {
                	Logger2.logNotice("ProfilePicUpdate --- Bitmap NUll ... ");
                	viewHolder.profileButton.setVisibility(View.VISIBLE);
                	viewHolder.profilePicButton.setVisibility(View.INVISIBLE);
                } else {
                	Logger2.logNotice("ProfilePicUpdate --- Set Bitmap Bitmap ......");
                	viewHolder.profilePicButton.setImageBitmap(bitmap);
                	viewHolder.profilePicButton.setVisibility(View.VISIBLE);
                	viewHolder.profileButton.setVisibility(View.INVISIBLE);
                }

                // Stored only after a successful bind; onClick maps this value back to a Listing.
                viewHolder.position = position;
            } else {
                Logger2.logWarning("updateViewHolder contact details is null why ?");
            }
        } else {
            Logger2.logWarning("updateViewHolder position is more then countacts count why ?");
            viewHolder.rowView.setVisibility(View.INVISIBLE);
            return;
        }
    }

    /**
     * Finds the holder through the tapped view's tag and maps its stored row position back to a
     * Listing with the same section arithmetic as updateViewHolder. A position of -1 skips the
     * call-log mapping and is looked up directly in the database.
     */
    @Override
    public void onClick(View view) {
        ContactViewHolder viewHolder = (ContactViewHolder) view.getTag();
        int recordIndex = viewHolder.position;
        // call log and phone book handling
        Listing detail = null;
        
        if(recordIndex != -1 && (recordIndex > cliqContactsCount && callLog.items.size() != 0)){
            int offset = recordIndex - cliqContactsCount - 1;
            if(offset < callLog.items.size()) {
                detail = callLog.items.get(offset);
            } else {
                detail = xmppClient.getFriendsDataBase().getCliypContact(recordIndex - callLog.items.size() - 2);
            }
        } else {
            detail = xmppClient.getFriendsDataBase().getCliypContact(recordIndex);
        }

        Logger2.logInfo("CliypContactsListAdapter recordIndex = " + viewHolder.position);
        // The profile, picture and info buttons pass detail straight to onContactClick. The
        // invite-friends button acts only on a non-null detail and also sends an analytics event
        // with the contact's name and number.
        switch (view.getId()) {
            case R.id.btn_contact_profile:
            case R.id.btn_contact_profile_pic:
            case R.id.btn_contact_info:
                contactListener.onContactClick(detail);
            break;
            case R.id.btn_invite_friends:
                Logger2.logError("CliypContactsListAdapter btn_invite_friends clicked");
                if(detail != null) {
                    contactListener.onInviteFriend(detail);
                    AnalyticsTracker.getInstance(activity).sendEvent("Invite", "Inviting Friend - " + detail.getFirstName() + " ( " + detail.getNumber() + ")");
                }
            break;
            case R.id.imageButtonInvite:
                Logger2.logError("CliypContactsListAdapter invite_view clicked");
                // The invite image button reports onInviteViewClick and ignores detail.
                contactListener.onInviteViewClick();
            break;
            // Taps on the row itself: type 3 entries go to onProfileClick, others to onContactClick.
            default:
                if (detail != null) {
                    if (contactListener != null  &&  detail.getContactType() == 3) {
                        contactListener.onProfileClick(detail);
                    } else {
                        contactListener.onContactClick(detail);
                    } 
                }
        }
    }

    /**
     * Takes effect the next time each row is bound; no redraw is requested here.
     */
    public void setFilterText(String text) {
        this.filterText = text;
    }

    /**
     * Receives a picture from BitmapLoadTask, with the row view as cookie. A result is dropped if
     * any argument is null or if the activity is finishing. The picture is applied only while the
     * holder still expects the same photo path, because the row view may have been recycled for
     * another contact during the load.
     */
    @Override
    public void onBitmapLoaded(Object cookie, Bitmap bitmap, String photoPath) {
        Logger2.logInfo("CliypContactsListAdapter  enter into loadBitmapTaskDoneCallback uriPath = " + photoPath);
        if(cookie == null || bitmap == null || photoPath == null) return;
        if(activity.isFinishing()) return;
        ContactViewHolder holder = (ContactViewHolder) ((View)cookie).getTag();
        if (holder.photoPath != null && holder.photoPath.equals(photoPath)) {
            holder.profilePicButton.setImageBitmap(bitmap);
            holder.profilePicButton.setVisibility(View.VISIBLE);
            holder.profileButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the call-log section and recounts cliqContactsCount, since both decide where the
     * title rows fall. No redraw is requested here, so the rows change on the next getCount and
     * getView.
     */
    public void setCallLog(CachedList callLog) {
        this.callLog = callLog;
        this.cliqContactsCount = xmppClient.friendsDataBase.countFriends();
    }
		  
    public boolean getHideContacts() {
        return hideContacts;
    }

    /**
     * Makes getCount report zero rows; no redraw is requested here.
     */
    public void setHideContacts(boolean hide) {
        this.hideContacts = hide;
    }
}
