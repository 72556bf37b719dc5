/*
 * Runs contact searches against the XMPP client on a background thread and keeps the accumulated
 * Listing results. It notifies a Handler with message 1 when a run starts, 3 when results change
 * or a run ends, and 4 when a request times out. startSearch replaces results with a new query,
 * while loadMore appends the next page starting from the current count. Both start a worker only
 * if none is running. Replies arrive through searchContactsListReceived, which resets
 * currentSearchInvokeId. results, searchValue and searching are guarded by this object's lock.
 */
package com.selririx.android.sliqlive;

import android.os.Handler;
import android.os.Message;

import com.selririx.android.model.Listing;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.RosterListener;
import com.selririx.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.List;

public final class SliqLiveSearchDataModel implements RosterListener, Runnable
{
	private List<Listing> results = new ArrayList<Listing>();
	private Handler handler = null;

	private String searchValue = "";
	private boolean searching = false;
	
	/**
	 * -1 means no request is outstanding. searchContactsListReceived sets it back to -1 when a reply arrives,
	 * and so does the timeout branch.
	 */
	private volatile int currentSearchInvokeId = -1;
	private volatile boolean offsetSearch = false;
	
	private int pollIntervalMs = 1000;

	public SliqLiveSearchDataModel(Handler h)
	{
		handler = h;
	}
	
	@Override
	public final void run()
	{
		if (null != handler)
		{
			Message msg = Message.obtain(handler, 1);
			handler.sendMessage(msg);
		}
		
		String lastSearch = "";
		String currSearch = "";
		currSearch = getSearchValue();
		
		setSearching(true);	 
		
		long searchWaitDurationMS = 0;
		// Keeps at most one request outstanding. After sending, an unchanged query ends the loop
		// at once, and the reply is handled by the callback. If the query changed, the loop polls
		// until the reply clears the id or 4000 ms pass, then sends the new query. Example: "ab"
		// is sent, "abc" is typed, and the reply comes after 2 s; after two sleeps "abc" is sent
		// and the loop ends.
		while (true)
		{
			Logger2.logInfo("SliqLiveSearchDataModel : sSearchValue : " + currSearch + " currSearchInovkeId : " + currentSearchInvokeId);
		
			if (currSearch.isEmpty())
			{
				// Reset to empty and return
				Logger2.logInfo("SliqLiveSearchDataModel : sSearchValue : Empty Search String");
				
				
				clearResults();
				if (null != handler)
				{
					Message msg = Message.obtain(handler, 3);
					handler.sendMessage(msg);
				}
				
				break;
			}
			else if (currentSearchInvokeId == -1)
			{
				XMPPClient v = XMPPClient.getInstanse();
				long offSet = 0;
				// With no client, the query is marked as handled without sending a request, so an
				// unchanged query ends the run.
				if (null != v)
				{
					// A load-more request starts from the number of results already held, so the
					// reply is the next page.
					if (offsetSearch)
						offSet = getResultCount();
					currentSearchInvokeId = v.searchLiveContacts(currSearch, offSet, this);
					Logger2.logInfo("sliqlive : searchLiveContacts : currSearchInovkeId : " + currentSearchInvokeId + " -> " + currSearch + " offset -> " + offSet);		
					lastSearch = currSearch;
				}
				else
				{
					lastSearch = currSearch;
				}
				
				searchWaitDurationMS = 0;
			}
			else if (searchWaitDurationMS >= 4000)
			{
				currentSearchInvokeId = -1;
				Logger2.logInfo("sliqlive : searchLiveContacts (timeout) : searchWaitDurationMS : 0");
				if (null != handler)
				{
					Message msg = Message.obtain(handler, 4);
					handler.sendMessage(msg);
				}
				
				searchWaitDurationMS = 0;
			}
			else
			{
				try
				{
					// An interrupted sleep is logged and still counted as a full interval.
					Thread.sleep(pollIntervalMs);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				searchWaitDurationMS += pollIntervalMs;
				Logger2.logInfo("sliqlive : searchLiveContacts (else) : searchWaitDurationMS : " + searchWaitDurationMS);
			}
			
			// lastSearch changes only when a request is issued or no client is available, so changed text keeps the loop
			// going until the outstanding request is answered or times out and a new one is sent.
			currSearch = getSearchValue();
			if (!lastSearch.equals(currSearch))
			{
				// Other thread has requested another search.
				Logger2.logInfo("sliqlive : searchLiveContacts (changed, continue) : currSearchInovkeId : " + currentSearchInvokeId);				
				continue;
			}

			// Search is not cancelled
			Logger2.logInfo("sliqlive : searchLiveContacts (equals, break) : currSearchInovkeId : " + currentSearchInvokeId);
			if (null != handler)
			{
				Message msg = Message.obtain(handler, 3);
				handler.sendMessage(msg);
			}
			break;
		}
		
		setSearching(false);
	}
	
	public final void startSearch(String search)
	{	
		synchronized (this)
		{
			searchValue = search;
		}
		// A worker that is already running is not restarted; it reads the new value on its next
		// pass.
		if (beginSearching())
		{
			offsetSearch = false;
			new Thread(this).start();
		}	
	}
	
	public final int getResultCount()
	{
		synchronized (this)
		{
			return results.size();
		}
	}
	
	private void clearResults()
	{
		synchronized (this)
		{
			results.clear();
		}
	}
	
	public final void loadMore()
	{
		if (!getSearchValue().isEmpty())
		{
			if (beginSearching())
			{
				offsetSearch = true;
				new Thread(this).start();
			}	
		}
	}
	
	public final Listing getResult(int index)
	{
		synchronized (this)
		{
			return results.get(index);
		}
	}
	
	public final Listing findResultById(long id)
	{
		synchronized (this)
		{
			for (int i = 0; i < results.size(); i++)
			{
				Listing l = results.get(i);

				// Matches on list position, not on any field of the Listing. Id 2 returns the
				// third result, and an id outside 0 to size-1 gives null.
				if (i == id)
					return l;
			}
			
			return null;
		}
	}
	
	private boolean isSearching()
	{
		synchronized (this)
		{
			return searching;
		}
	}
	
	private boolean beginSearching()
	{
		synchronized (this)
		{
			if (searching)
				return false;
			searching = true;
			return true;
		}
	}
	
	private void setSearching(boolean search)
	{
		synchronized (this)
		{
			searching = search;
		}
	}
	
	private String getSearchValue()
	{
		synchronized (this)
		{
			return searchValue;
		}
	}
	
	@Override
	public final boolean searchContactsListReceived(ArrayList<Listing> roster)
	{
		boolean offSearch = offsetSearch;
		// Cleared first, so a polling worker can send its next request even when roster is null.
		currentSearchInvokeId = -1;

		if (null != roster)
		{
			Logger2.logInfo("sliqlive : searchContactsListRecived : count : " + roster.size() + " OffsetSearch : " + offSearch);
			
			// A fresh search replaces the list, while a load-more reply is appended to it.
			if (!offSearch)
			{
				clearResults();
			}
			
			synchronized (this)
			{
				results.addAll(roster);
				if (null != handler)
				{
					Message msg = Message.obtain(handler, 3);
					handler.sendMessage(msg);
				}
			}
		}
		else
		{
			Logger2.logInfo("sliqlive : searchContactsListRecived : count : 0 OffsetSearch : " + offSearch);
		}

		return true;
	}
}
