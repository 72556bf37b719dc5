/*
 * Keeps a list of live broadcast streams for a set of categories, or for all categories when the
 * list is null, and pages it in from the XMPP client, reporting each outcome to a Handler as a
 * message code. The constructor starts a thread whose run sends code 1 and calls fetchData(true).
 * fetchData asks the shared GetStreamListProcessor, which forwards the request to XMPPClient and
 * records which listener awaits each returned request id. When the reply arrives, the processor
 * routes it by id to the waiting model's onStreamsUpdated overload, which clears currentReqId,
 * merges the streams and dispatches code 3, 2 or 5.
 */
package com.selririx.android.sliqlive;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcastCategory;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.StreamListener;
import com.selririx.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance both asks for and receives streams: the processor hands replies back to it by
 * request id, and the client's login callbacks arrive in loginNotificationReceived.
 */
public final class BroadcasterDataModel
    implements com.selririx.xmpp.ServiceCallbacks, com.selririx.xmpp.StreamListener, Runnable
{
    /**
     * Registers itself, not the caller, with XMPPClient, so one object receives every reply and
     * then looks up the waiting caller by request id.
     */
    public final class GetStreamListProcessor
        implements com.selririx.xmpp.StreamListener
    {

        /**
         * Request id to the listener awaiting that reply; entries are added in requestStreamsList
         * and removed by the model once its reply arrives, always under the processor's lock.
         */
        private HashMap<Integer, com.selririx.xmpp.StreamListener> listeners;

        public GetStreamListProcessor()
        {
            listeners = new HashMap<>();
            Log.d("sliqlive : ", "GetStreamListProcessor()");
        }

        /**
         * Returns true whether or not an entry for i existed; only the log tells the two cases
         * apart.
         */
        public final synchronized boolean removeListener(int i)
        {
            Object obj = listeners.remove(Integer.valueOf(i));
            if(obj != null)
                Log.d("sliqlive : ", "GetStreamListProcessor.removeListener( success )");
            else
                Log.d("sliqlive : ", "GetStreamListProcessor.removeListener( failed )");
            return true;
        }

        /**
         * Returns the client's request id, or -1 when there is no client instance. The lock is
         * held until after put, so a reply delivered meanwhile on another thread waits at the
         * synchronized lookup in onStreamsUpdated and still finds its listener.
         */
        public final synchronized int requestStreamsList(ArrayList<String> arraylist, Long long1, com.selririx.xmpp.StreamListener streamlistener)
        {
            int i;
            XMPPClient xmppclient;
            i = -1;
            xmppclient = XMPPClient.getInstanse();
            if(xmppclient == null)
            {
                Log.d("sliqlive : ", " getStreamsList : XMPPClient == null");
            } else
            {
                i = xmppclient.getStreamsList(arraylist, long1, this);
                Log.d("sliqlive : ", (new StringBuilder(" getStreamsList : ")).append(i).toString());
                // -1 means the request failed, -555 that a login is still in progress
                if(i != -1 && i != -555)
                    listeners.put(Integer.valueOf(i), streamlistener);
            }
            return i;
        }

        /**
         * Only the map lookup is locked; the listener runs outside the lock, so the processor is
         * not held while the model merges and dispatches. A reply whose id has no entry is logged
         * and answered with false.
         */
        @Override
        public final boolean onStreamsUpdated(int i, ArrayList<SliqLiveBroadcasterStream> arraylist)
        {
            boolean flag;
            com.selririx.xmpp.StreamListener streamlistener;
            synchronized(this)
            {
                streamlistener = listeners.get(Integer.valueOf(i));
            }
            if(streamlistener != null)
            {
                flag = streamlistener.onStreamsUpdated(i, arraylist);
            } else
            {
                Log.d("sliqlive : ", (new StringBuilder("homeStreamsListRecived : NoListener : reqIdentifier : ")).append(i).toString());
                flag = false;
            }
            return flag;
        }

        /**
         * Same routing as the list overload, for replies grouped by category name.
         */
        @Override
        public final boolean onStreamsUpdated(int i, HashMap<String, ArrayList<SliqLiveBroadcasterStream>> hashmap)
        {
            boolean flag;
            StreamListener streamlistener;
            synchronized(this)
            {
                streamlistener = listeners.get(Integer.valueOf(i));
            }
            if(streamlistener != null)
            {
                flag = streamlistener.onStreamsUpdated(i, hashmap);
            } else
            {
                Log.d("sliqlive : ", (new StringBuilder("categoryWiseStreamsListRecived : NoListener : reqIdentifier : ")).append(i).toString());
                flag = false;
            }
            return flag;
        }
    }

    /**
     * Orders streams by ascending timestamp, so after sorting the last element has the largest
     * timestamp. It is a raw Comparator that casts both arguments, so it only accepts
     * SliqLiveBroadcasterStream.
     */
    public final class StreamTimeComparator
        implements Comparator
    {

        @Override
        public final int compare(Object obj, Object obj1)
        {
            SliqLiveBroadcasterStream sliqlivebroadcasterstream = (SliqLiveBroadcasterStream)obj;
            SliqLiveBroadcasterStream sliqlivebroadcasterstream1 = (SliqLiveBroadcasterStream)obj1;
            int i;
            // A three-way comparison gives the right sign for any pair of long timestamps, with no
            // subtraction to narrow into an int.
            if(sliqlivebroadcasterstream.getTimeStamp() == sliqlivebroadcasterstream1.getTimeStamp())
                i = 0;
            else
            if(sliqlivebroadcasterstream.getTimeStamp() > sliqlivebroadcasterstream1.getTimeStamp())
                i = 1;
            else
                i = -1;
            return i;
        }
    }


    /**
     * Created by the first constructor call and shared by every instance; replies are matched to
     * models by request id alone.
     */
    static GetStreamListProcessor streamProcessor = null;
    /**
     * Kept in the order replies merged it; fetchData reads the last element's timestamp as the
     * paging point.
     */
    private List<SliqLiveBroadcasterStream> streams;
    private List<SliqLiveBroadcastCategory> categories;
    private int pageOffset;
    private int retryCount;
    private int maxRetries;
    /**
     * Receives the codes: 1 at start and when a login is in progress, 4 when a request or login
     * fails, 3 after a refresh, 2 after an append, 5 when the list is empty.
     */
    private Handler handler;
    /**
     * Request id of the pending fetch: -1 when none, -555 after a request met a login in progress.
     * Any value of zero or above makes fetchData return at once.
     */
    private int currentReqId;
    /**
     * Checked before each merge; once the list holds more than this, its oldest front entries are
     * dropped.
     */
    private int maxStreams;
    /**
     * True when the pending reply should replace the list rather than extend it; fetchData sets it
     * and the reply handlers read it.
     */
    private boolean refresh;
    private boolean fetching;

    /**
     * handler and categories are assigned before the thread starts, since run reads handler and
     * fetchData reads categories on that thread, possibly while the caller is still using the new
     * object.
     */
    public BroadcasterDataModel(List<SliqLiveBroadcastCategory> list, Handler handler1)
    {
        streams = new ArrayList<>();
        categories = null;
        pageOffset = 0;
        retryCount = 0;
        maxRetries = 5;
        handler = null;
        currentReqId = -1;
        maxStreams = 1000;
        fetching = false;
        refresh = true;
        // The processor is static, so every BroadcasterDataModel shares one instance and one map of
        // pending request ids.
        if(streamProcessor == null)
            streamProcessor = new GetStreamListProcessor();
        handler = handler1;
        categories = list;
        (new Thread(this)).start();
    }

    /**
     * Matching goes through indexOf and so through the categories' equals; false when categories
     * is null.
     */
    public final boolean containsCategory(SliqLiveBroadcastCategory sliqlivebroadcastcategory)
    {
        boolean flag;
        if(categories != null && categories.indexOf(sliqlivebroadcastcategory) != -1)
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * flag true asks from offset 0 and replaces the list; false sends the last held stream's
     * timestamp and appends the reply. Example: if the last of 40 held streams has timestamp 1700,
     * fetchData(false) sends 1700. With false and an empty list it falls back to a refresh from 0.
     */
    public final synchronized void fetchData(boolean flag)
    {
        // A reply is still outstanding, so the call is dropped rather than queued.
        if(currentReqId >= 0)
        {
            Logger2.logInfo((new StringBuilder("sliqlive :  fetchData : fetchNew : ")).append(flag).append(" currentReqId : ").append(currentReqId).append(" -> query is running").toString());
            return;
        }
        Long long1;
        refresh = flag;
        fetching = false;
        long1 = Long.valueOf(0L);
        if(!flag && streams.size() > 0)
        {
            long1 = Long.valueOf(streams.get(-1 + streams.size()).getTimeStamp());
            Logger2.logInfo((new StringBuilder("sliqlive :  fetchData : fetchNew : ")).append(flag).append(" lTimeStamp : ").append(long1).toString());
        } else
        {
            Logger2.logInfo((new StringBuilder("sliqlive :  fetchData : fetchNew : ")).append(flag).append(" clearing_count : ").append(streams.size()).toString());
            refresh = true;
        }
        if(categories == null)
        {
            currentReqId = streamProcessor.requestStreamsList(null, long1, this);
            Logger2.logInfo((new StringBuilder("sliqlive : broadcast_category_list == null currentReqId = ")).append(currentReqId).toString());
        } else
        {
            Logger2.logInfo("sliqlive : broadcast_category_list != null");
            ArrayList<String> obj = new ArrayList<>();
            for(int i = 0; i < categories.size(); i++)
                obj.add(categories.get(i).getName());

            currentReqId = streamProcessor.requestStreamsList(obj, long1, this);
        }
        // -1 and -555 are never stored in the processor's map, so no reply clears them; both stay
        // below zero, which lets the next fetchData go ahead.
        if(currentReqId == -1)
        {
            Message message = Message.obtain(handler, 4);
            handler.sendMessage(message);
        } else
        if(currentReqId == -555)
        {
            Logger2.logInfo("sliqlive : fetchData : LOGIN_IN_PROGRESS");
            Message message = Message.obtain(handler, 1);
            handler.sendMessage(message);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getStreamCount() - 1, as
     * ArrayList.get does.
     */
    public final SliqLiveBroadcasterStream getStream(int i)
    {
        return streams.get(i);
    }

    /**
     * Linear scan by id; returns the first match, or null when no stream has id l.
     */
    public final SliqLiveBroadcasterStream getStreamById(long l)
    {
        SliqLiveBroadcasterStream sliqlivebroadcasterstream;
        for(int i = 0; i < streams.size(); i++)
        {
            sliqlivebroadcasterstream = streams.get(i);
            if(sliqlivebroadcasterstream.getId() == l)
                return sliqlivebroadcasterstream;
        }
        return null;
    }

    public final int getStreamCount()
    {
        int i;
        if(streams == null)
            i = 0;
        else
            i = streams.size();
        return i;
    }

    /**
     * Removes the id's processor entry, then clears currentReqId under the lock so a new fetch may
     * start while this reply is still being merged.
     */
    @Override
    public final boolean onStreamsUpdated(int i, ArrayList<SliqLiveBroadcasterStream> arraylist)
    {
        if(streamProcessor != null)
            streamProcessor.removeListener(i);
        String s = "Blank";
        if(categories != null)
        {
            s = "Blank";
            if(categories.size() > 0)
                s = categories.get(0).getName();
        }
        Log.d("sliqlive : ", (new StringBuilder(" homeStreamsListRecived : currentReqId : ")).append(currentReqId).append(" reqIdentifier : ").append(i).append(" catName :").append(s).toString());
        synchronized(this)
        {
            currentReqId = -1;
        }
        // Message 3 is sent after a refresh, 2 after an append, and 5 if the list ends up empty.
        // The parameter i is reused here to hold the message code. The handler takes each at once
        // (this runs on the client's handler, the main thread), so the list's adapter hears of a
        // change before the next layout pass reads it.
        if(arraylist != null && arraylist.size() > 0)
        {
            synchronized(this)
            {
                // trim the front of the list once it grows past maxStreams
                if(streams.size() > maxStreams)
                {
                    // Trimming replaces the refresh clear rather than preceding it: with
                    // maxStreams 1000 and 1200 held, the first 200 are dropped and the reply is
                    // appended to the remaining 1000 even when refresh is true.
                    int j = streams.size() - maxStreams;
                    List<SliqLiveBroadcasterStream> removed = streams.subList(0, j);
                    Log.d("sliqlive :", (new StringBuilder(" homeStreamsListRecived : removed_count : ")).append(removed.size()).toString());
                    // Clearing the subList view removes those elements from streams itself.
                    removed.clear();
                } else
                if(refresh)
                {
                    streams.clear();
                }
                Log.d("sliqlive :", (new StringBuilder(" homeStreamsListRecived : before_size : ")).append(streams.size()).toString());
                streams.addAll(arraylist);
                Log.d("sliqlive :", (new StringBuilder(" homeStreamsListRecived : final_size : ")).append(streams.size()).toString());
            }
            fetching = false;
            if(streams.isEmpty())
            {
                Message message = Message.obtain(handler, 5);
                handler.dispatchMessage(message);
            } else
            {
                if(refresh)
                    i = 3;
                else
                    i = 2;
                Message message = Message.obtain(handler, i);
                handler.dispatchMessage(message);
            }
        } else
        {
            // A null or empty reply changes the list only on a refresh; when streams remain
            // afterwards, no message is sent at all.
            Log.d("sliqlive :", " homeStreamsListRecived : stream_list_empty : ");
            if(refresh)
                streams.clear();
            if(streams.isEmpty())
            {
                Message message = Message.obtain(handler, 5);
                handler.dispatchMessage(message);
            }
        }
        return true;
    }

    /**
     * Each category's streams are removed and then added again, so a stream already held, by its
     * equals, is not duplicated; the list is then sorted oldest first. Example: holding A(5) and
     * B(9) without refresh, a reply {x: [B, C(7)]} gives [A, B, C], then sorted [A(5), C(7),
     * B(9)].
     */
    @Override
    public final boolean onStreamsUpdated(int i, HashMap<String, ArrayList<SliqLiveBroadcasterStream>> hashmap)
    {
        int j;
        // Code for a refresh; changed to 2 below when the reply was an append.
        j = 3;
        if(streamProcessor != null)
            streamProcessor.removeListener(i);
        String s = "";
        if(categories != null && categories.size() > 0)
        {
            for(int k = 0; k < categories.size(); k++)
            {
                String s1 = (new StringBuilder(String.valueOf(s))).append(categories.get(k).getName()).toString();
                s = (new StringBuilder(String.valueOf(s1))).append(",").toString();
            }
        }
        Log.d("sliqlive : ", (new StringBuilder(" categoryWiseStreamsListRecived : currentReqId : ")).append(currentReqId).append(" reqIdentifier : ").append(i).append(" catNames : ").append(s).toString());
        synchronized(this)
        {
            currentReqId = -1;
        }
        if(hashmap != null && hashmap.size() > 0)
        {
            synchronized(this)
            {
                // trim the front of the list once it grows past maxStreams
                if(streams.size() > maxStreams)
                {
                    int k = streams.size() - maxStreams;
                    List<SliqLiveBroadcasterStream> removed = streams.subList(0, k);
                    Log.d("sliqlive :", (new StringBuilder(" categoryWiseStreamsListRecived : removed_count : ")).append(removed.size()).toString());
                    removed.clear();
                } else
                if(refresh)
                    streams.clear();
                Log.d("sliqlive :", (new StringBuilder(" categoryWiseStreamsListRecived : before_size : ")).append(streams.size()).toString());
                for(String category : hashmap.keySet())
                {
                    Boolean boolean1 = Boolean.valueOf(streams.removeAll(hashmap.get(category)));
                    Log.d("sliqlive :", (new StringBuilder(" categoryWiseStreamsListRecived : category : ")).append(category).append(" removeAllResult : ").append(boolean1).toString());
                    Log.d("sliqlive :", (new StringBuilder(" categoryWiseStreamsListRecived : category : ")).append(category).toString());
                    streams.addAll(hashmap.get(category));
                }

                // After sorting, the last element, which fetchData uses as the next paging point,
                // is the stream with the largest timestamp.
                Collections.sort(streams, new StreamTimeComparator());
                Log.d("sliqlive :", (new StringBuilder(" categoryWiseStreamsListRecived : final_size : ")).append(streams.size()).toString());
            }
            fetching = false;
            if(streams.isEmpty())
            {
                Message message = Message.obtain(handler, 5);
                handler.dispatchMessage(message);
            } else
            {
                if(!refresh)
                    j = 2;
                Message message = Message.obtain(handler, j);
                handler.dispatchMessage(message);
            }
        } else
        {
            // Unlike the list overload, an empty map reply still sends 3 or 2 when streams remain.
            if(refresh)
                streams.clear();
            Log.d("sliqlive :", " categoryWiseStreamsListRecived : stream_list_empty : ");
            if(streams.isEmpty())
            {
                Message message = Message.obtain(handler, 5);
                handler.dispatchMessage(message);
            } else
            {
                Message message = Message.obtain(handler, refresh ? 3 : 2);
                handler.dispatchMessage(message);
            }
        }
        return true;
    }

    @Override
    public final void rosterRequestCompleted()
    {
        Log.d("sliqlive : ", " SliqLiveBroadcasterDataModel : rosterRequestCompleted : ");
    }

    /**
     * Status 0 starts a refresh; any other status sends code 4. Resetting currentReqId first
     * clears a -555 left by a request made during login, so fetchData(true) is not turned away.
     */
    @Override
    public final void loginNotificationReceived(int i)
    {
        Log.d("sliqlive : ", (new StringBuilder(" SliqLiveBroadcasterDataModel : loginNotificationReceived : status : ")).append(i).append(" currentReqId : ").append(currentReqId).toString());
        currentReqId = -1;
        if(i == 0)
        {
            fetchData(true);
        } else
        {
            Message message = Message.obtain(handler, 4);
            handler.sendMessage(message);
        }
    }

    /**
     * Runs once, on the thread the constructor starts; with a null handler it neither sends code 1
     * nor fetches.
     */
    @Override
    public final void run()
    {
        if(handler != null)
        {
            Message message = Message.obtain(handler, 1);
            handler.sendMessage(message);
            fetchData(true);
        }
    }

}
