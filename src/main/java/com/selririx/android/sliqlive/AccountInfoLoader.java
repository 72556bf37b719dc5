/*
 * Loads one user's followings or followers in the background and exposes them as a numbered list
 * of labels. The constructor starts a thread whose run sends message 1 to the handler, registers
 * this object as the XMPP profile listener and requests the account info for userId. When
 * onUserDetails receives the details, buildEntries fills accountEntries and message 2 is sent,
 * after which getEntryCount and getEntry can read the list.
 */
package com.selririx.android.sliqlive;

import android.os.Handler;
import android.os.Message;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.sliqlive.DataStructure.SliqLiveTimedLabel;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AccountInfoLoader
    implements SliqLiveUserDetailsListener, Runnable
{

    /**
     * Filled only by buildEntries, so it stays empty until onUserDetails has run.
     */
    private List<SliqLiveTimedLabel> accountEntries;
    private Handler handler;
    SliqLiveBroadcasterUserAllDetails details;
    private boolean showFollowings;
    String userId;


    /**
     * The thread starts before the constructor returns, so the handler must already be able to
     * receive message 1.
     */
    public AccountInfoLoader(boolean flag, Handler handler1, String s)
    {
        accountEntries = new ArrayList<>();
        handler = null;
        details = null;
        handler = handler1;
        showFollowings = flag;
        userId = s;
        (new Thread(this)).start();
    }

    /**
     * Only one of the two maps is copied, chosen by showFollowings, and each entry's key and value
     * go into one label.
     */
    private void buildEntries()
    {
        int i;
        if(showFollowings)
        {
            Logger2.logNotice("FullAccountInfo  FOllwings Map");
            i = 0;
            // Ids follow the map's iteration order, so a followings map with two entries gives
            // labels with ids 0 and 1.
            for(Map.Entry entry : details.getFollowingMap().entrySet())
            {
                SliqLiveTimedLabel sliqlivetimedlabel = new SliqLiveTimedLabel();
                sliqlivetimedlabel.setId(i);
                sliqlivetimedlabel.setKey((String)entry.getKey());
                sliqlivetimedlabel.setValue((String)entry.getValue());
                accountEntries.add(sliqlivetimedlabel);
                Logger2.logNotice((new StringBuilder("FullAccountInfo ")).append((String)entry.getKey()).append("  /  ").append((String)entry.getValue()).toString());
                i++;
            }
        } else
        {
            i = 0;
        }
        if(!showFollowings)
        {
            Logger2.logNotice("FullAccountInfo  Followers Map");
            for(Map.Entry entry : details.getFollowerMap().entrySet())
            {
                SliqLiveTimedLabel sliqlivetimedlabel1 = new SliqLiveTimedLabel();
                sliqlivetimedlabel1.setId(i);
                sliqlivetimedlabel1.setKey((String)entry.getKey());
                sliqlivetimedlabel1.setValue((String)entry.getValue());
                accountEntries.add(sliqlivetimedlabel1);
                Logger2.logNotice((new StringBuilder("FullAccountInfo ")).append((String)entry.getKey()).append("  /  ").append((String)entry.getValue()).toString());
            }
        }
    }

    /**
     * Indexes run from 0 to getEntryCount() minus 1; other values make the list throw.
     */
    public final SliqLiveTimedLabel getEntry(int i)
    {
        return accountEntries.get(i);
    }

    public final int getEntryCount()
    {
        return accountEntries.size();
    }

    /**
     * Message 2 is sent only after buildEntries has filled the list, so the handler sees a
     * complete list.
     */
    @Override
    public final void onUserDetails(SliqLiveBroadcasterUserAllDetails sliqlivebroadcasteruseralldetails)
    {
        Logger2.logNotice((new StringBuilder("FullAccountInfo  Got info while Dispalying ")).append(showFollowings ? " Followings activity" : " Followers activity").toString());
        details = sliqlivebroadcasteruseralldetails;
        buildEntries();
        Message message = Message.obtain(handler, 2);
        handler.sendMessage(message);
    }

    /**
     * Message 1 is sent before the request, and the answer later arrives through onUserDetails.
     */
    @Override
    public final void run()
    {
        Message message = Message.obtain(handler, 1);
        handler.sendMessage(message);
        XMPPClient.getInstanse().registerSliqLiveProfileListener(this);
        XMPPClient.getInstanse().getUserFullLiveAccountInfo(userId);
    }
}
