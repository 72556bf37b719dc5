/*
 * Lists the phone numbers of one contact, one row each, and turns taps on each row's chat,
 * audio-call and video-call buttons into actions. getView inflates a row, stores a
 * ContactViewHolder on the row and on each of its three buttons, and shows the buttons only when
 * the row's number equals sliqNumber. onClick reads the holder back from the tapped button's tag
 * and takes the number from its text view. It then either opens ChatHistoryActivity with the
 * contact's profile in extras or asks the XMPPClient singleton to start a call, passing this
 * adapter as the session listener. The SessionListener callbacks have empty bodies.
 */
package com.selririx.android.phone.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.cliyp.ChatHistoryActivity;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

public final class PhoneNumberListAdapter extends ArrayAdapter<String> implements View.OnClickListener, SessionListener {
    
	/**
	 * The list is held by reference; getCount and getView read it directly, so ArrayAdapter's own
	 * item list stays empty.
	 */
	ArrayList<String> numbers = null;
    Context context;
    /**
     * Compared with equals, so only an exact match shows the buttons: "+12345" against "12345"
     * keeps them hidden.
     */
    String sliqNumber; 
    /**
     * Used as the nickname when a number has no entry in the friends database; in the chat case an
     * empty value is replaced by "+" plus the number.
     */
    String defaultNickname;
	
    public PhoneNumberListAdapter(Context context, ArrayList<String> numbers, String sliqNumber, String defaultNickname) {
    
        super(context, R.layout.view_contact_msg_item);
     
        this.context = context;
       
        this.numbers = numbers;
        this.sliqNumber = sliqNumber;
        this.defaultNickname = defaultNickname;
    }
    
    
    
    
    
    @Override
    public final int getCount() {
        
    	Logger2.logNotice("Video Count =  " +  numbers.size());
    	
    	return numbers.size();
        
    }
    
    
    public final class ContactViewHolder
    {
       View rowView;
       ImageButton  chatButton;
       ImageButton  audioCallButton;
       ImageButton  videoCallButton;
       TextView     numberView;
       /**
        * Rewritten on every bind; onClick does not read it.
        */
       int position;
     
    }

   
    
    @Override
    public final void onClick(View view)
    {
       
    	Logger2.logInfo("here id is " + view.getId());

    	// Each button registered in getView carries its row's holder as tag, so the number read
    	// below is the one last bound into that row.
    	ContactViewHolder contactViewHolder = (ContactViewHolder) view.getTag();
    	Intent intent;
    	String number;
    	

    	switch (view.getId())
    	{
    			
    	case R.id.chat_button:

    		number = contactViewHolder.numberView.getText().toString();
    		
    		SharedPreferences preferences = context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
    		// The chat screen opens only after a positive version has been stored under
    		// "emoticonVerion" in the "Cliyp" preferences; the default "0" shows a toast instead.
    		// A non-numeric stored value makes parseInt throw NumberFormatException out of
    		// onClick.
    		String emoticonVersionStr = preferences.getString("emoticonVerion", "0");

        	int versionNumber = Integer.parseInt(emoticonVersionStr);

    		
    		if (versionNumber <= 0) {
    			
        		Logger2.logNotice("EmoticonVer --- call History  = " + emoticonVersionStr);
    			
        		Toast.makeText(context, R.string.emoticon_not_ready, Toast.LENGTH_SHORT).show();
    			
    		}
    		else {
    			
    			// The lookup uses the number exactly as displayed, without the country-code step
    			// the call cases apply.
    			Listing contactKey = XMPPClient.getInstanse().getFriendsDataBase().getContactById(new ContactKey (number,  ServerConfig.xmppHost));

    			intent = new Intent();
    			// NEW_TASK lets startActivity work from a context that is not an activity;
    			// CLEAR_TOP reuses an existing ChatHistoryActivity in the task and clears the
    			// activities above it.
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.setClass(context, ChatHistoryActivity.class);


    			if (contactKey != null) {


    				intent.putExtra("profileContactId" ,contactKey.getContactId());
    				intent.putExtra("profileContactHost" ,contactKey.getHost());
    				// Example: a stored contact with id 12345 and an empty nickname gets "+12345"
    				// as its profileContactNickName.
    				boolean nicknameEmpty = contactKey.getNickName().equals("");

    				if (!nicknameEmpty) {
    					intent.putExtra("profileContactNickName" ,contactKey.getNickName());
    				}
    				else {
    					String nickname = "+" + contactKey.getContactId();
    					intent.putExtra("profileContactNickName" ,nickname);
    				}
    				intent.putExtra("profileContactGroupId" ,contactKey.getGroupId());
    				intent.putExtra("profileContactPhotoPath" ,contactKey.getPhotoPath());
    			}
    			else {

    				// An unknown number is sent with the configured XMPP host and empty group and
    				// photo path, so the chat screen receives the same set of extras as for a
    				// known contact.
    				intent.putExtra("profileContactId" ,number);
    				intent.putExtra("profileContactHost" ,ServerConfig.xmppHost);

    				boolean nicknameEmpty = defaultNickname.equals("");

    				if (!nicknameEmpty) {
    					intent.putExtra("profileContactNickName" , defaultNickname);
    				}
    				else {
    					String tmpNickName = "+" + number;
    					intent.putExtra("profileContactNickName" , tmpNickName);
    				}
    				intent.putExtra("profileContactPhotoPath" ,"");
    				intent.putExtra("profileContactGroupId" ,"");

    			}
    	
    			context.startActivity(intent);

           
    		}
    		
    		break;
    		
    		
    	case R.id.video_call:
			
    		number = contactViewHolder.numberView.getText().toString();
    		
    		Logger2.logNotice("ssssss number = " + number);

    		// The number passes through DevUtil.prependCountryCode and then loses its first "+",
    		// so a result of "+4412345" becomes "4412345" before it is used as the contact id.
    		number = DevUtil.prependCountryCode(number, context);
    		
    		number = number.replaceFirst("\\+","");
    		
    		

    		Listing listing = XMPPClient.getInstanse().getFriendsDataBase().getContactById(new ContactKey (number,  ServerConfig.xmppHost));
    		
    		if (listing != null) {
    			// A known contact is called at its stored id and host, with its group and
    			// nickname. The boolean argument is false here and true in the audio case; that is
    			// the only difference between the two cases.
    			XMPPClient.getInstanse().startCall(new ContactKey (listing.getContactId(),  listing.getHost()), listing.getGroupId() , this, 0, false, listing.getNickName());
    		} else {


    			// An unknown number is called on the configured XMPP host with an empty group and
    			// defaultNickname.
    			XMPPClient.getInstanse().startCall(new ContactKey (number,  ServerConfig.xmppHost), "", this, 0, false, defaultNickname);

    		}

    		break;
    		
    		
    	case R.id.audio_call:
			
    		// Same normalisation and lookup as the video case.
    		number = contactViewHolder.numberView.getText().toString();
    		
    		Logger2.logNotice("ssssss number = " + number);

    		number = DevUtil.prependCountryCode(number, context);
    		
    		number = number.replaceFirst("\\+","");
    		
    		

    	 	listing = XMPPClient.getInstanse().getFriendsDataBase().getContactById(new ContactKey (number,  ServerConfig.xmppHost));
    		
    		if (listing != null) {
    			XMPPClient.getInstanse().startCall(new ContactKey (listing.getContactId(),  listing.getHost()), listing.getGroupId() , this, 0, true, listing.getNickName());
    		} else {


    			XMPPClient.getInstanse().startCall(new ContactKey (number,  ServerConfig.xmppHost), "", this, 0, true, defaultNickname);

    		}

    		break;
    		
   
      	
    	}
    }
    
   
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        
        View result = convertView;
        try
        {
            ContactViewHolder viewHolder = null;

            if (result == null)
            {
               LayoutInflater inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

               // Passing the parent with attachToRoot false lets the row take its layout params
               // from the list without being added to it here.
               result = inflater.inflate(R.layout.view_contact_msg_item, parent, false);

               viewHolder = new ContactViewHolder();

               Logger2.logInfo("viewHolder " + viewHolder);

               viewHolder.rowView = result;
               viewHolder.chatButton =  (ImageButton) result.findViewById(R.id.chat_button);
               viewHolder.audioCallButton =  (ImageButton) result.findViewById(R.id.audio_call);
               viewHolder.videoCallButton =  (ImageButton) result.findViewById(R.id.video_call);
               viewHolder.numberView =  (TextView) result.findViewById(R.id.contact_number);
               viewHolder.position = position;
               // Listeners and tags are attached once, at inflation. The holder travels with a
               // recycled row, so a click reaches the holder of the row it came from.
               viewHolder.videoCallButton.setOnClickListener(this);
               viewHolder.videoCallButton.setTag(viewHolder);
               viewHolder.audioCallButton.setOnClickListener(this);
               viewHolder.audioCallButton.setTag(viewHolder);
               viewHolder.chatButton.setOnClickListener(this);
               viewHolder.chatButton.setTag(viewHolder);
               
               result.setTag(viewHolder);
            }
            else
            {
               viewHolder = (ContactViewHolder) result.getTag();
            }

            Logger2.logInfo("position = " + position + " viewHolder = " + viewHolder);

            Logger2.logError("[HACK] position = " + position + " getCount() = "  + getCount());
            
            viewHolder.position = position; // Bind position 

            if (viewHolder.position != position) {
            	
            	return result;
            }
            
            String number = numbers.get(position);

            Logger2.logNotice("DonotuploadC Number = " + number + " Sliq Number = " + sliqNumber);

            // A null or empty entry returns early, leaving the row's buttons and text as they were
            // last bound.
            if (number == null || number.equals("")) return result;

            // Actions are offered only on the row holding the Sliq number
            if ((number.equals(sliqNumber))) { 

            	viewHolder.audioCallButton.setVisibility(View.VISIBLE);
            	viewHolder.videoCallButton.setVisibility(View.VISIBLE);
            	viewHolder.chatButton.setVisibility(View.VISIBLE);

                // Listeners are set again because a recycled row may have had them cleared in the
                // other branch.
                viewHolder.audioCallButton.setOnClickListener(this);
                viewHolder.videoCallButton.setOnClickListener(this);
                viewHolder.chatButton.setOnClickListener(this);
            	
            }
            else {
            	// INVISIBLE, unlike GONE, keeps the space the buttons take. The listeners are also
            	// cleared, so a hidden button cannot reach onClick.
            	viewHolder.audioCallButton.setVisibility(View.INVISIBLE);
            	viewHolder.videoCallButton.setVisibility(View.INVISIBLE);
            	viewHolder.chatButton.setVisibility(View.INVISIBLE);

            	viewHolder.audioCallButton.setOnClickListener(null);
            	viewHolder.videoCallButton.setOnClickListener(null);
            	viewHolder.chatButton.setOnClickListener(null);

            }
            viewHolder.numberView.setText(number);

            return result;
        }
        catch (Exception ex)
        {
            // Any exception while binding is printed, and the possibly partly bound view is
            // returned.
            ex.printStackTrace();
        }
        return result;
    }
    
    
    @Override
    public final void mediaMessageSendStatusChanged() {
    	
    }

	
	@Override
	public final void callRequestCompleted() {
		
	}

	
	@Override
	public final void mediaMessageReceived() {
		
	}

	

	@Override
	public final void callRequestFailed(int type, CallInfo callInfo) {
		
	}

   
}
