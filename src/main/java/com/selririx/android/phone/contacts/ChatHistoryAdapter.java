/*
 * Shows the chat messages of one selected contact, reading each row directly from the sync table
 * of the XMPP client's friends database rather than from ArrayAdapter's own list. selectContact
 * must come first: it stores the contact and points the table at that stream. Until then getCount
 * reports zero, so no rows are drawn. reload has the table recount and then notifies the list,
 * which calls getCount and getView again.
 */
package com.selririx.android.phone.contacts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selririx.android.model.UserProfile;
import com.selririx.android.model.VideoStreamDatabaseHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.Serializable;

public final class ChatHistoryAdapter extends ArrayAdapter implements Serializable {

    private VideoStreamDatabaseHelper messageStore = null;
    private Activity activity;
    public String selectedContact = null;
    private int lastCount = 0;
    
    public ChatHistoryAdapter(Activity activity) {
        super(activity.getApplicationContext(), R.layout.chat_message_view);
        
        this.activity = activity;
        
        selectedContact = null;
        // The table is taken from the XMPPClient singleton once, at construction, and every later
        // count and row read goes through this same reference.
        messageStore = XMPPClient.getInstanse().getFriendsDataBase().syncTable;
    }


    /**
     * Does nothing while no contact is selected; otherwise loadChatCount refreshes the table's
     * count before notifyDataSetChanged, so the getCount that follows sees the new value.
     */
    public final void reload () {
    	
    	if (selectedContact != null) {
    		messageStore.loadChatCount();
    		notifyDataSetChanged();
    	}
    }
    
    
    final class ChatViewHolder
    {
    	public TextView senderView = null;
    	public TextView messageView = null;
    }

    
    
    
    @Override
    public final Object getItem (int i) {
    	
        return getMessage( i);
    }


    @Override
    public final int getCount() {

    	int tmp = 0;
    	
        // A null selection yields an empty list whatever the table holds.
        if (selectedContact == null) 
        	tmp = 0;
        else {
        	tmp = messageStore.getChatCount();
            Logger2.logInfo("act count " + tmp);
            if (tmp != lastCount) {
            	lastCount = tmp;
    		} 
        }
    	
    	return tmp;
    }


	private UserProfile getMessage(int i) {
	
		return messageStore.getChatMessage(i);
		
	}

	
	
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
       
        View result = convertView;
        try
        {
            ChatViewHolder viewHolder = null;

            // A recycled row already carries its ChatViewHolder tag, so only fresh rows are
            // inflated and have their text views looked up.
            if (result == null)
            {
               LayoutInflater inflater  = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

               result = inflater.inflate(R.layout.video_streaming_chat_view, null, false);

               viewHolder = new ChatViewHolder();
               viewHolder.senderView =  (TextView) result.findViewById(R.id.txt_video_streaming_sender);
               viewHolder.messageView =  (TextView) result.findViewById(R.id.txt_video_streaming_msg);
               
               
               result.setTag(viewHolder);
            }
            else
            {
               viewHolder = (ChatViewHolder) result.getTag();
            }
            
            Logger2.logInfo("viewHolder = " + viewHolder);

            UserProfile videoStreamItem = getMessage(position);
            // The sender text comes from getSenderId and the message text from getText.
            viewHolder.senderView.setText(videoStreamItem.getSenderId() + ": ");
            viewHolder.messageView.setText (videoStreamItem.getText());
            
             
            
            return result;
        }
        catch (Exception ex)
        {
            // Any exception while binding is printed, and the view is returned as it stands, which
            // is null if inflation itself threw.
            ex.printStackTrace();
        }
        return result;
    }

	/**
	 * The field is set before the table is pointed at the stream; this method does not notify the
	 * list, so reload is needed afterwards to redraw it.
	 */
	public final void selectContact(String selected) {
		
		this.selectedContact = selected;
		
		messageStore.setChatStreamId(selectedContact);
	}
}
