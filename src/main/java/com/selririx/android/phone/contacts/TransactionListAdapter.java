/*
 * Shows wallet transactions as rows, each with a date and an amount. The constructor fixes the
 * date pattern and builds an amount format from the currency prefix stored in preferences.
 * getCount, getItem and getView each query the friends database again, so the list follows the
 * table's current size whenever it is redrawn. getView reuses rows through a TransactionViewHolder
 * tag and hides any row whose position lies past the table's count.
 */
package com.selririx.android.phone.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selririx.android.model.StreamInfo;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Rows are read from the friends database's analytics table (aliasTable) on every call. ArrayAdapter's own list
 * is unused.
 */
public final class TransactionListAdapter extends ArrayAdapter implements Serializable {

    private Activity activity;
	SimpleDateFormat dateFormat;
	String amountFormat; 
    
    public TransactionListAdapter(Activity activity) {
        
    	super(activity.getApplicationContext(), R.layout.wallet_cell_view);
        this.activity = activity;
        
        // Day, abbreviated month name in the default locale, and four-digit year; the default time
        // zone makes dates follow the device's clock.
        dateFormat = new SimpleDateFormat("dd MMM yyyy");
        dateFormat.setTimeZone(TimeZone.getDefault());
    
        SharedPreferences pref = activity.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		String walletType = pref.getString("walletCurrencyType", "Rs. ");

        // Example: with the default prefix "Rs. " and a balance of 12.5, String.format gives "Rs.
        // 12.50*" in a locale that uses a dot for decimals.
        amountFormat = walletType + "%.2f*";

        
    }
    
    
    public final class TransactionViewHolder
    {
       public View rowView = null;
       public TextView dateView = null;
       public TextView amountView = null;
       /**
        * Stays -1 until a non-null detail has been bound into the row.
        */
       public int boundPosition = -1;
    }

    
    @Override
    public final Object getItem (int i) {
    	
    	Logger2.logInfo("CliypContactsListAdapter called get item");
    	
        return XMPPClient.getInstanse().getFriendsDataBase().aliasTable.getDetail(i);
    }
    
    
    @Override
    public final int getCount() {
        
        int count = XMPPClient.getInstanse().getFriendsDataBase().aliasTable.getCount();

       	Logger2.logInfo("CliypContactsListAdapter count = " + count);

        return count;
    }
    
   
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        
       View view = convertView;
       try
       {
          TransactionViewHolder viewHolder = null;

          if (view == null)
          {
             LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

             // With a null root the layout's own root params are not applied; the ListView
             // supplies defaults when the row is added.
             view = inflater.inflate(R.layout.wallet_cell_view, null, false);

             viewHolder = new TransactionViewHolder();
             
             Logger2.logInfo("CliypContactsListAdapter viewHolder " + viewHolder);
             

             viewHolder.rowView = view;
             viewHolder.dateView = (TextView) view.findViewById(R.id.date_info);
             viewHolder.amountView = (TextView) view.findViewById(R.id.amount_info);

             // Fonts are set once at inflation, and recycled rows keep them.
             FontHelper.setOpenSansRegular(viewHolder.dateView);
             FontHelper.setOpenSansLight(viewHolder.amountView);
           
             view.setTag(viewHolder);
          }
          else
          {
             viewHolder = (TransactionViewHolder) view.getTag();
          }

          Logger2.logInfo("CliypContactsListAdapter position = " + position + " viewHolder = " + viewHolder);
   
          Logger2.logInfo("CliypContactsListAdapter viewHolder " + viewHolder);
          
          Logger2.logInfo("CliypContactsListAdapter position " + position);


    
          // The count is read again here, so a position past a table that has shrunk since
          // getCount hides the row instead of requesting a missing entry.
          if (position < XMPPClient.getInstanse().getFriendsDataBase().aliasTable.getCount())
          {         
                 	
             	 	viewHolder.rowView.setVisibility(View.VISIBLE);

            		Logger2.logInfo("CliypContactsListAdapter  updateViewHolder enter into FriendsListAdapter for position " + Integer.toString(position));

            		StreamInfo stream = XMPPClient.getInstanse().getFriendsDataBase().aliasTable.getDetail(position);
            		
            		// A null detail leaves the row visible with the date and amount of its
            		// previous binding.
            		if (stream != null) {

            			// stored in seconds, formatted in milliseconds
            			long timestamp = stream.getTimestamp()*1000L;


            			// format receives the Long as epoch milliseconds; the 1000L factor keeps
            			// the product in long arithmetic. Example: a stored 86400 becomes
            			// 86,400,000, one day after the epoch.
            			String formattedDate = dateFormat.format(timestamp);

            			Logger2.logError("CliypContactsListAdapter formattedDate = " + formattedDate);
            			
            			viewHolder.dateView.setText(formattedDate);

            			viewHolder.amountView.setText(String.format(amountFormat, stream.getRechargeBalance()));

	
	                   
	                    viewHolder.boundPosition = position;

            		}
            		else {
            			
            			Logger2.logWarning ("updateViewHolder analatic details is null why ?");
            		}
                    
          }
    	  else  
    	  {
    		  
    		  Logger2.logWarning ("updateViewHolder position is more then countacts count why ?");
    		  
    		  // INVISIBLE keeps the row's height, so the list does not reflow for it.
    		  viewHolder.rowView.setVisibility(View.INVISIBLE);
    		  
          	
    	  }
          
          return view;
       }
       catch (Exception ex)
       {
    	   
          // Any exception is printed, and the view is returned as far as it was bound.
          ex.printStackTrace();
       }
       return view;
    }

}
