/*
 * Shows a list of video categories with unseen-clip counts and, when one is tapped, fetches that
 * category's video list in the background and then opens the next screen. onCreateView builds the
 * category rows, fills each row's count from the XMPP client's video database, and registers a
 * local broadcast receiver that refreshes those counts and the badge on tab position 3.
 * onDestroyView unregisters that receiver. onCategorySelected shows a progress dialog held on the
 * activity and starts an InfotainmentVideoListTask. onListParsed or onResult then close the dialog
 * and launch an activity. Thumbnail rotation in the adapter is started from onResume or
 * setUserVisibleHint while the page is visible, and stopped on pause or when the page is hidden.
 */
package com.selririx.android.cliyp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.android.phone.util.InfotainmentCategoryStore;
import com.selririx.android.phone.util.InfotainmentListListener;
import com.selririx.android.phone.util.InfotainmentVideoListTask;
import com.selririx.android.phone.util.NamedCounter;
import com.selririx.android.phone.util.RequestVideoUrlTask;
import com.selririx.android.phone.util.ResultCallback;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.infotainment.InfotainmentAdapter;
import com.selririx.infotainment.InfotainmentItem;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

public class InfotainmentFragment extends BaseFragment implements View.OnClickListener, ContactSelectionListener,
		ResultCallback, InfotainmentListListener, ServiceCallbacks
{

	private final static String LOG_TAG       = CallActivityNew.class.getName();
	private ListView            listView      = null;
	InfotainmentAdapter         adapter       = null;
	boolean                     enabled       = true;
	ArrayList<InfotainmentItem> items;
	private boolean             syncing       = false;
	private String              m3g6k         = "low";
	private int                 pendingCount  = 0;

	private boolean             mShowDefaultTabs	= true;
	private boolean				mShowNyusuTabs		= false;	

	/**
	 * Holds the most recently started list task; the dialog's cancel listener and onListParsed
	 * both read it.
	 */
	InfotainmentVideoListTask         videoUrlTask  = null;
	private RequestVideoUrlTask syncTimer = null;
	private BroadcastReceiver unseenCountReceiver;
	/**
	 * Set after the player activity is launched from onResult, and cleared again in onResume.
	 */
	private boolean clipsRequested = false;
	private boolean registered = false;
	private boolean temp2 = false;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger2.logInfo(LOG_TAG + " mActivity = " + activity);
		rootView = inflater.inflate(R.layout.common_fragment_view, container, false);
		listView = (ListView) rootView.findViewById(R.id.common_tab_list);
		items = new ArrayList<>();
		if(mShowDefaultTabs)
		{
			// Rows appear in the order they are added. The last argument is the category key: it
			// is used to look up unseen counts and to pick the sync-timestamp preference in
			// onCategorySelected, so it must match those strings exactly.
			items.add(new InfotainmentItem(getResources().getString(R.string.str_news), 4,
					createStateDrawable(R.drawable.news_icon, R.drawable.news_icon),
					"http://media-service.example/listings/getvideo2.php", "news"));
			if (mShowNyusuTabs) 
			{
				// Add "Nyusu" language as well
				items.add(new InfotainmentItem(getResources().getString(R.string.str_Nyusu_Hindi), 10,
					createStateDrawable(R.drawable.nyusu_hindi, R.drawable.nyusu_hindi),
					"http://media-service.example/listings/getvideo2.php", "nyusu_hindi"));
			}
			items.add(new InfotainmentItem(getResources().getString(R.string.str_entertainment), 3,
					createStateDrawable(R.drawable.entertainment_icon, R.drawable.entertainment_icon),
					"http://media-service.example/listings/getvideo2.php", "ent"));
			// Add "Nyusu" language as well
			if (mShowNyusuTabs) 
			{
				items.add(new InfotainmentItem(getResources().getString(R.string.str_Nyusu_Malayalam), 11,
						createStateDrawable(R.drawable.nyusu_malayalam, R.drawable.nyusu_malayalam),
						"http://media-service.example/listings/getvideo2.php", "nyusu_malayalam"));
			}
			items.add(new InfotainmentItem(getResources().getString(R.string.str_adventure), 9,
					createStateDrawable(R.drawable.adventure_icon, R.drawable.adventure_icon),
					"http://media-service.example/listings/getvideo2.php", "adventure"));
			items.add(new InfotainmentItem(getResources().getString(R.string.str_music), 5,
					createStateDrawable(R.drawable.music_icon, R.drawable.music_icon),
					"http://media-service.example/listings/getvideo2.php", "music"));
			items.add(new InfotainmentItem(getResources().getString(R.string.str_sports), 2,
					createStateDrawable(R.drawable.sports_icon, R.drawable.sports_icon),
					"http://media-service.example/listings/getvideo2.php", "sports"));
		}
		// Each row's badge starts from the unwatched count stored for its category key, so the
		// keys above must match the database's category names.
		for (int i = 0; i < items.size(); i++)
		{
			String path = items.get(i).getCategory();
			int count = XMPPClient.getInstanse().infotainmentVideosDataBase.countUnwatched(path);
			items.get(i).setUnseenCount(count);

		}
		adapter = new InfotainmentAdapter(activity, items, this, listView);
		// The adapter shows its loading state for 1300 ms and then switches it off. registerListeners
		// can end it sooner.
		adapter.setLoading(true);
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				adapter.setLoading(false);
				adapter.notifyDataSetChanged();
			}
		}, 1300);

		listView.setAdapter(adapter);

		syncing = false;
		activity.backButton.setVisibility(View.GONE);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(0);


		if(!mShowDefaultTabs)
		{
			rootView.findViewById(R.id.common_tab_hint_text_coming_soon).setVisibility(View.VISIBLE);

			FontHelper.setOpenSansBold((TextView) rootView.findViewById(R.id.common_tab_hint_text_coming_soon));
		}

		rootView.findViewById(R.id.common_tab_list).setOnTouchListener(this);

		if(XMPPClient.getInstanse() != null)
		{
			unseenCountReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// A missing extra reads as 0, so such broadcasts change nothing.
					int tCount = intent.getIntExtra("asynctaskUpdateCount", 0);

					if(tCount > 0)
					{
						Logger2.logNotice("InfoCount --- tCount = " + tCount);
						int currentTab = activity.tabLayout.getSelectedTabPosition();
						// The tab badge is touched only when the selected tab position is 3.
						View v = (currentTab == 3) ? activity.tabLayout.getTabAt(currentTab).getCustomView() : null;
						if(v != null)
						{
							Logger2.logNotice("InfoCount --- v is proper = ");
							TextView countUnseen = (TextView) v.findViewById(R.id.tab_unseen_clips_number);
							final ImageView tabIcon = (ImageView) v.findViewById(R.id.tab_icon);
							countUnseen.setVisibility(View.VISIBLE);
							// For example, a count of 150 shows "99+", and the icon is pinned to
							// the parent's left edge to make room for the wider label; 42 shows
							// "42".
							if(tCount > 99)
							{
								countUnseen.setText("99+");
								countUnseen.setBackgroundResource(R.drawable.notification_blue);
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabIcon.getLayoutParams();
								params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								tabIcon.setLayoutParams(params);
							}
							else
							{
								countUnseen.setText(Integer.toString(tCount));
								countUnseen.setBackgroundResource(R.drawable.notification_blue);
							}
						}

						// The rows are recounted from the database for every category rather than
						// taken from tCount, so each row shows its own category's number.
						for (int i = 0; i < items.size(); i++)
						{
							String path = items.get(i).getCategory();
							int count = XMPPClient.getInstanse().infotainmentVideosDataBase.countUnwatched(path);
							items.get(i).setUnseenCount(count);

						}
						adapter.notifyDataSetChanged();
					}
				}
			};
			// The receiver exists only when the XMPP client existed at creation; onDestroyView
			// checks for null before unregistering.
			LocalBroadcastManager.getInstance(activity).registerReceiver(unseenCountReceiver,
					new IntentFilter("aync-task-update-count"));
		}

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Logger2.logInfo(LOG_TAG + "check 123456 ");
		activity.backButton.setVisibility(View.GONE);
		activity.optionsButton.setVisibility(View.VISIBLE);
		Logger2.logNotice("afterCheckingInfotainment  = " + clipsRequested);
		if(clipsRequested)
		{
			clipsRequested = false;
		}
		SharedPreferences sharedPreferences = activity.getSharedPreferences("Cliyp", activity.MODE_PRIVATE);
		Logger2.logNotice("NEWTABCOUNT Infotainment Fragment Resume Set Count to Zero ");
		SharedPreferences.Editor ed = sharedPreferences.edit();
		// The stored tab counter is reset to 0 and tab 3's badge is hidden, because the user is
		// now looking at this page.
		ed.putInt("infotainmentTabCount", 0);
		ed.commit();
		activity.tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_unseen_clips_number).setVisibility(View.GONE);

		// While this page is the one shown, its categories show their clips' thumbnails in turn.
		if (getUserVisibleHint())
		{
			startInfotainmentTimer();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Before the fragment is resumed this does nothing; onResume reads getUserVisibleHint and
		// starts rotation itself.
		if (isResumed())
		{
			if (isVisibleToUser) startInfotainmentTimer(); else stopInfotainmentTimer();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Logger2.logNotice("INFOTAINMENTFR ----- stop timer");
		// Rotation stops whenever the fragment pauses. startInfotainmentTimer starts it again.
		adapter.stopRotation();
	}


	@Override
	public void onClick(View v)
	{
		Logger2.logError(LOG_TAG + "onClick here id is " + v.getId());
		switch (v.getId())
		{
			case R.id.btn_action_bar_back:
				break;
			default:
				super.onClick(v);
				break;

		}
	}

	private StateListDrawable createStateDrawable(int res, int pressedRes)
	{
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the pressed and focused
		// entries must come before the empty catch-all set.
		states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedRes));
		states.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(res));
		states.addState(new int[]{}, getResources().getDrawable(res));
		return states;
	}

	@Override
	public void onCategorySelected(InfotainmentItem item)
	{
		SharedPreferences sp = getActivity().getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		// Last sync time stamp of the selected category
		long lastSyncTimeStamp = -1l;
		// Each category key maps to its own preference. For example, "ent" reads
		// lastDqEntSyncTimeStamp. A key that matches none of these keeps -1, as does a category
		// that has never synced.
		if (item.getCategory().equals("adventure"))
		{
			lastSyncTimeStamp = sp.getLong("lastDqAdvenSyncTimeStamp",-1l);
		}
		if (item.getCategory().equals("music"))
		{
			lastSyncTimeStamp = sp.getLong("lastDqMusicSyncTimeStamp",-1l);
		}
		if (item.getCategory().equals("ent"))
		{
			lastSyncTimeStamp = sp.getLong("lastDqEntSyncTimeStamp",-1l);
		}
		if (item.getCategory().equals("sports"))
		{
			lastSyncTimeStamp = sp.getLong("lastDqSportSyncTimeStamp",-1l);
		}
		if (item.getCategory().equals("news"))
		{
			lastSyncTimeStamp = sp.getLong("lastDqNewsSyncTimeStamp",-1l);
		}
		if (item.getCategory().equals("nyusu_hindi"))
		{
			lastSyncTimeStamp = sp.getLong("lastDqNyusuHindiSyncTimeStamp",-1l);
		}
		if (item.getCategory().equals("nyusu_malayalam"))
		{
			lastSyncTimeStamp = sp.getLong("lastDqNyusuMalayalamSyncTimeStamp",-1l);
		}
		String s = getResources().getString(R.string.msg_getting);

		// An existing dialog is reused rather than stacked. When the activity is finishing, no
		// dialog is shown, but the task below still starts.
		if (activity.progressDialog == null && !activity.isFinishing())
		{
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setTitle(getResources().getString(R.string.app_name));
			activity.progressDialog.setMessage(s);
			if (this instanceof DialogInterface.OnDismissListener)
			{
				activity.progressDialog.setOnDismissListener((DialogInterface.OnDismissListener) this);
			}
			activity.progressDialog.setCanceledOnTouchOutside(false);
			activity.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public synchronized void onCancel(DialogInterface dialog) {
					activity.progressDialog = null;
					// cancel(false) lets work already running finish; onListParsed checks
					// isCancelled so that a cancelled request does not open the clips screen.
					videoUrlTask.cancel(false);
				}
			});
			activity.progressDialog.show();
		}

		videoUrlTask = new InfotainmentVideoListTask(InfotainmentFragment.this, getActivity(), item.getCategory(), 
				lastSyncTimeStamp);
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them on the serial default executor.
		videoUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private void dismissProgressDialog()
	{
		// A dialog that exists but is not showing is left in place, and its reference stays set.
		if (activity.progressDialog != null && activity.progressDialog.isShowing())
		{
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	@Override
	public void onResult(int resultCode, ArrayList<NamedCounter> arrayList , String baseUrl , String categoryToWatch,
												int defaultIdToWatch,String qualityToWatch)
	{
		Logger2.logError(LOG_TAG + " status = " + resultCode);
		dismissProgressDialog();
		// -999 means a connection failure; any other negative code is reported as a timeout; zero
		// or positive opens the player.
		if(resultCode == -999)
		{
			DevUtil.showAlertDialog((Context) activity, getResources().getString(R.string.failed_due_to_internet_conn));
		}
		else if(resultCode < 0)
		{
			//Time Out case
			DevUtil.showAlertDialog((Context) activity, getResources().getString(R.string.msg_timeout_error));
		}
		else
		{
			String url = null;
			int count = 0;
			long ts = 0;
			// Each pass overwrites the values, so the last entry wins. For example, [(u1, 5, 100),
			// (u2, 8, 200)] yields url u2, count 8, ts 200. An empty list leaves url null, count 0
			// and ts 0.
			for(NamedCounter namedCounter:arrayList)
			{
				Logger2.logInfo(LOG_TAG + " url = " + namedCounter.getUrl() + " count = " + namedCounter.getCount() + "  ");
				url = namedCounter.getUrl();
				count = namedCounter.getCount();
				ts = namedCounter.getTimestamp();
			}
			// The store is given the application context before it saves its category counts to
			// file.
			InfotainmentCategoryStore.getInstance().setApplicationContext(activity.getApplicationContext());
			InfotainmentCategoryStore.getInstance().addCategory(categoryToWatch, count, ts);
			InfotainmentCategoryStore.getInstance().saveToFile();
			InfotainmentCategoryStore.getInstance().logCategoryInformation();

			Intent intent = new Intent();
			// NEW_TASK together with CLEAR_TOP brings an existing instance of the target activity
			// forward instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(activity, InfotainmentPlayerActivity.class);
			intent.putExtra("infotainmentBaseURL", baseUrl);
			intent.putExtra("infotainmentCategory", categoryToWatch);
			intent.putExtra("infotainmentID", defaultIdToWatch);
			intent.putExtra("infotainmentQuality", qualityToWatch);
			intent.putExtra("infotainmentVideoURL", url);
			intent.putExtra("infotainmentMaxCount", count);

			Logger2.logInfo(LOG_TAG + "checking isAdded " + isAdded() + "  expected is true");
			startActivity(intent);
			clipsRequested = true;
		}
	}

	@Override
	public void loginNotificationReceived(int progress)
	{
	}


	@Override
	public void rosterRequestCompleted()
	{
		// The preference defaults to false when absent, so the action-bar progress bar is hidden
		// unless the flag was set to true.
		boolean NeedToShowToastFirstTime = activity.getSharedPreferences(
				"Cliyp", Context.MODE_PRIVATE).getBoolean("needToShowToastSyncContactsToServer", false);
		ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar_action_bar);
		Logger2.logInfo("mActivity = progressBar " + progressBar);
		if(!NeedToShowToastFirstTime )
		{
			if(progressBar != null && progressBar.getVisibility() == View.VISIBLE)
			{
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the clips screen for the parsed category unless the task was cancelled through the
	 * dialog. It relies on videoUrlTask having been set by onCategorySelected.
	 */
	public void onListParsed(String categoryToWatch)
	{

		dismissProgressDialog();
		if (!videoUrlTask.isCancelled())
		{

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(activity, InfotainmentClipsActivity.class);
			intent.putExtra("categoryToWatch", categoryToWatch);
			startActivity(intent);
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// The dialog is dismissed when the fragment stops, so it does not outlive the visible
		// screen; the cleared reference lets onCategorySelected create a fresh one.
		if (activity.progressDialog != null && activity.progressDialog.isShowing())
		{
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	@Override
	public void onDestroyView()
	{
		if (unseenCountReceiver != null)
		{
			// Nulling the field after unregistering makes a second call here do nothing.
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(unseenCountReceiver);
			unseenCountReceiver = null;
		}
		super.onDestroyView();
	}

	public final void startInfotainmentTimer()
	{
		// Checking running first keeps repeated starts from onResume and setUserVisibleHint from
		// starting rotation twice.
		if(adapter.running == false)
		{
			Logger2.logNotice("InfotainmentTimer --- Starting Timer");
			adapter.startRotation();
		}
		else
		{
			Logger2.logNotice("InfotainmentTimer --- Starting Timer request failed");
		}

	}

	public final void stopInfotainmentTimer()
	{
		// Only a running rotation is stopped; calls while it is already stopped just log.
		if(adapter.running == true)
		{
			Logger2.logNotice("InfotainmentTimer --- Stoppingg Timer");
			adapter.stopRotation();
		}
		else
		{
			Logger2.logNotice("InfotainmentTimer --- stopping Timer request failed");
		}
	}

	public final void registerListeners()
	{
		Logger2.logInfo(LOG_TAG + "enter registerListeners");
		if(activity!=null)
		{
			// This ends the adapter's loading state before the 1300 ms delay from onCreateView
			// runs out, then registers this fragment for service callbacks.
			if (adapter.isLoading())
			{
				adapter.setLoading(false);
				adapter.notifyDataSetChanged();
			}
			activity.registerServiceCallbacks((ServiceCallbacks)this);
		}
	}

	public final void hideLoadingView()
	{
		activity.deleteButton.setVisibility(View.GONE);
	}
	
}
