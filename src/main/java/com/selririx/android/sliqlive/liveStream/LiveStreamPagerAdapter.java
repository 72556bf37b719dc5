/*
 * Drives the two-page screen of a live stream for both the broadcaster and a viewer: page 0 is an
 * empty layout, and page 1 carries the whole stream UI, built in instantiateItem and kept in
 * rootView for the other methods. Stream events (joins, leaves, chat, hearts, gifts, metadata and
 * errors) arrive through the listener methods. They update the shared LiveStreamSession counters
 * and lists and then the matching views. Taps go through onClick, which usually calls
 * closeOpenPanels first, and a tap that closes nothing can become a heart. Profile thumbnails come
 * from the XMPPClient bitmap cache or from a background ProfileDownloadTask whose result returns
 * in downloadProfileFromS3Done. After markSessionClosed the duration ticker stops and late
 * downloads are ignored.
 */
package com.selririx.android.sliqlive.liveStream;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.sliqlive.DataStructure.SliqLiveThemeGroup;
import com.selririx.android.sliqlive.DataStructure.SliqLiveTimedLabel;
import com.selririx.android.sliqlive.DataStructure.GiftPrice;
import com.selririx.android.sliqlive.GiftPopupItem;
import com.selririx.android.sliqlive.SliqLiveConstants;
import com.selririx.android.sliqlive.SliqLiveGiftsSenderWidget;
import com.selririx.android.sliqlive.SliqLiveLauncher;
import com.selririx.android.uicommons.CircleImageView;
import com.selririx.android.uicommons.HeartView;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.android.util.MediaStorage;
import com.selririx.bufferpool.BufferReleaseListener;
import com.selririx.sdk.Logger2;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileDownloadTask;
import com.selririx.videocontrol.AppConfig;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.TimeZone;

/**
 * Serves as the pager adapter and as the listener for stream, gift widget, popup, countdown, error
 * and download callbacks, so these callbacks all reach the same view fields; those that touch
 * rootView rely on page 1 having been instantiated.
 */
public class LiveStreamPagerAdapter extends PagerAdapter implements OnClickListener,
		ProfileDownloadCallback, SliqLiveGiftsSenderWidget.OnGiftSendListener,
		GiftPopupItem.GiftPopupListener, CountdownListener, StreamEventCallback,
		ErrorCallback, BufferReleaseListener {

	private String logTag = "LiveStreamPagerAdapter  ";

	/**
	 * Used for inflation, resources, system services and shared preferences; endSession and
	 * closeAndFinish finish it.
	 */
	private Activity activity;

	/**
	 * Holds the stream state read and updated here: counters, the viewer list and map, gifters,
	 * the start time and the live flag that marks the broadcaster's side.
	 */
	private LiveStreamSession session;

	private SlidingUpPanelLayout slidingPanel;

	private TextView broadcasterName;

	private TextView coinsText;

	private TextView diamondsText;

	private TextView followersText;

	private TextView followingsText;

	private TextView tagsText;

	private CircleImageView broadcasterPic;

	/**
	 * Supplied by the caller; it handles the close controls and the camera, mic, bluetooth and
	 * speaker buttons, which this class only wires up.
	 */
	private OnClickListener closeListener;

	private RecyclerView viewersRecycler = null;
	/**
	 * Drives the horizontal strip of viewers; onUserJoined and onUserLeft notify it after changing
	 * the session's viewer list.
	 */
	private ViewersRecyclerAdapter viewersAdapter = null;

	/**
	 * Created on the first tap of the viewer layout and reused after that.
	 */
	private ViewerGridAdapter viewerGridAdapter = null;
	private ListView allViewersList = null;

	/**
	 * Created by the first showUserProfile and updated in place afterwards; while it is null,
	 * onUserBasicInfo drops replies.
	 */
	private ProfileAdapter profileAdapter = null;
	private ListView userProfileList = null;

	private TextView profileNameText = null;

	private LiveStreamChatAdapter chatAdapter = null;
	private RecyclerView chatRecycler = null;
	/**
	 * Backing list of the chat adapter: addChatMessage appends to it and trims its head, notifying
	 * the adapter of each change so adapter positions stay in step with the list.
	 */
	private ArrayList<LiveStreamChatMessage> chatMessages = null;
	private ImageButton sendButton = null;
	private EditText chatInput = null;

	/**
	 * Root of page 1; null until instantiateItem builds that page, and read by the view-updating
	 * methods here.
	 */
	private ViewGroup rootView = null;

	private TagAdapter tagAdapter = null;

	private TextView countdownText;

	private RelativeLayout rootLayout = null;

	/**
	 * Set by markSessionClosed and never cleared here; once true, the duration ticker stops
	 * rescheduling and finished downloads are ignored.
	 */
	private boolean sessionClosed = false;
	private TextView durationText = null;
	/**
	 * Both formats run in UTC so that an elapsed time in milliseconds, wrapped in a Date, prints
	 * as a clock counting from zero instead of being shifted by the device's time zone.
	 */
	private SimpleDateFormat longDateFormat = null;

	private SimpleDateFormat shortDateFormat = null;

	/**
	 * Id of the user whose short profile is showing; the tap on the basic profile layout looks it
	 * up in the session's viewers map.
	 */
	private String selectedUserId = null;

	private HeartView heartView = null;
	/**
	 * Random index into SliqLiveConstants.heartDrawables picked in instantiateItem and sent with
	 * each heart; being static, it is shared by all instances of this class.
	 */
	private static int heartDrawableIndex = -1;

	private CountdownOverlay countdownOverlay;

	private Handler handler;

	/**
	 * Set by onCountdownFinished and when the own user leaves; read from outside through
	 * isStreamStarted.
	 */
	private boolean streamStarted = false;

	/**
	 * Number of head rows of chatMessages still to drop, one per addChatMessage call;
	 * instantiateItem sets it to 1 for the two blank rows placed before the warning.
	 */
	private int pendingChatRemovals = 0;

	/**
	 * False until the first heart; sendHeart uses it to show only the first heart in chat and to
	 * flag only that one as first to the server.
	 */
	private boolean heartSent = false;

	/**
	 * True only after the keyboard has been requested in toggleChatInput's posted runnable, and
	 * false again once the input is hidden.
	 */
	private boolean chatInputShown = false;
	/**
	 * Color sent with chat, hearts and gifts, written as ff followed by two hex digits each for
	 * red, green and blue; instantiateItem replaces this default with the center color of the
	 * chosen heart drawable.
	 */
	private String colorCode = "ff000000";

	private boolean needToShowLiveView = false;

	private ListView hashTagsList = null;

	/**
	 * The Handler binds to the Looper of the thread running this constructor, so every delayed
	 * runnable posted through it runs on that thread.
	 */
	public LiveStreamPagerAdapter(Activity activity, LiveStreamSession session,
			OnClickListener closeListener) {
		this.activity = activity;
		this.session = session;
		this.closeListener = closeListener;
		this.handler = new Handler();
	}

	// At the beginning, this method dynamically creates all the ui views
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Position 0 gets an empty layout and position 1 the stream UI; only position 1 assigns
		// rootView and the view fields, so they stay null until the pager creates page 1.
		LayoutInflater inflater = LayoutInflater.from(activity);
		ViewGroup layout = null;
		if (position == 0) {
			layout = (ViewGroup) inflater.inflate(
					R.layout.live_stream_empty_view, container, false);
		} else {
			layout = rootView = (ViewGroup) inflater.inflate(
					R.layout.live_stream_ui_view, container, false);

			// A tap on the faded area outside the expanded panel collapses it.
			slidingPanel = (SlidingUpPanelLayout) rootView
					.findViewById(R.id.root_live_brodcast_stream_layout_sliding_pannel);
			slidingPanel.setFadeOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				}
			});

			// rootLayout receives the gift popups, and the same view also sends its taps to
			// onClick, where a background tap that closes nothing sends a heart.
			rootLayout = (RelativeLayout) (rootView
					.findViewById(R.id.root_live_brodcast_stream_layout));
			rootView.findViewById(R.id.root_live_brodcast_stream_layout)
					.setOnClickListener(this);

			viewersRecycler = (RecyclerView) rootView
					.findViewById(R.id.live_stream_viewers_list_view);

			// Gift choices made in the widget come back through onGiftSend.
			SliqLiveGiftsSenderWidget giftsSenderWidget = (SliqLiveGiftsSenderWidget) rootView
					.findViewById(R.id.widgetSendGifts);
			giftsSenderWidget.setListener(this);

			rootView.findViewById(R.id.live_stream_chat_scroll_down_control)
					.setOnClickListener(this);
			rootView.findViewById(R.id.img_btn_live_stream_chat_hide)
					.setOnClickListener(this);
			rootView.findViewById(R.id.live_stream_chat)
					.setOnClickListener(this);
			rootView.findViewById(R.id.live_stream_share)
					.setOnClickListener(this);
			rootView.findViewById(R.id.live_stream_gift)
					.setOnClickListener(this);
			rootView.findViewById(R.id.btn_broadcaster_profile)
					.setOnClickListener(this);
			rootView.findViewById(R.id.img_btn_broadcaster_profile_pic)
					.setOnClickListener(this);
			rootView.findViewById(R.id.live_people_layout).setOnClickListener(
					this);
			rootView.findViewById(R.id.live_viewer_layout).setOnClickListener(
					this);
			rootView.findViewById(R.id.live_coins_layout).setOnClickListener(
					this);
			rootView.findViewById(R.id.live_heart_layout).setOnClickListener(
					this);
			rootView.findViewById(R.id.live_brodcast_stream_info_layout)
					.setOnClickListener(this);
			rootView.findViewById(R.id.basic_user_profile_layout)
					.setOnClickListener(this);

			// The close controls and the camera, mic, bluetooth and speaker buttons go to the
			// caller's listener, not to onClick.
			ImageButton liveCloseButton = ((ImageButton) rootView
					.findViewById(R.id.img_btn_live_close));
			liveCloseButton.setOnClickListener(closeListener);
			rootView.findViewById(R.id.live_close_layout).setOnClickListener(
					closeListener);

			rootView.findViewById(R.id.live_stream_camera).setOnClickListener(
					closeListener);
			rootView.findViewById(R.id.live_stream_mic).setOnClickListener(
					closeListener);
			rootView.findViewById(R.id.live_stream_bluetooth).setOnClickListener(
					closeListener);
			rootView.findViewById(R.id.live_stream_speaker).setOnClickListener(
					closeListener);
			rootView.findViewById(R.id.img_btn_live_stream_info).setOnClickListener(
					this);

			((Button) rootView.findViewById(R.id.btn_broadcaster_profile))
					.setText(DevUtil.getInitials(session.getUserDetails().getUserName()));
			// The viewers strip scrolls sideways; onUserJoined inserts new viewers at position 0
			// and scrolls back to it.
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(
					activity, LinearLayoutManager.HORIZONTAL, false);
			viewersRecycler.setLayoutManager(mLayoutManager);
			viewersAdapter = new ViewersRecyclerAdapter(activity,
					session.getViewerList(),
					LiveStreamPagerAdapter.this);
			viewersRecycler.setAdapter(viewersAdapter);
			allViewersList = (ListView) rootView
					.findViewById(R.id.live_stream_all_viewers_list);
			userProfileList = (ListView) rootView
					.findViewById(R.id.live_stream_user_profile_list);

			// The chat list starts with two blank rows followed by the warning; later
			// addChatMessage calls drop the blanks through pendingChatRemovals.
			chatMessages = new ArrayList<LiveStreamChatMessage>();
			chatMessages.add(new LiveStreamChatMessage("-1", "", "", ""));
			chatMessages.add(new LiveStreamChatMessage("-1", "", "", ""));

			String warningMsg = activity.getResources().getString(
					R.string.str_live_stream_warning);
			// The warning row is flagged so that, once it sits at index 0, the head trimming in
			// addChatMessage removes the row after it instead.
			LiveStreamChatMessage streamMessage = new LiveStreamChatMessage(
					"9999999999", "9999999999", "9999999999", warningMsg);
			streamMessage.markAsWarning();
			// Computed from the size before the warning is added: two blank rows give 1, so the
			// first addChatMessage below drops one head row.
			pendingChatRemovals = chatMessages.size() - 1;
			chatAdapter = new LiveStreamChatAdapter(activity, chatMessages,this);
			chatRecycler = (RecyclerView) rootView
					.findViewById(R.id.live_stream_chat_list_view);
			LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(
					activity, LinearLayoutManager.VERTICAL, false);
			// Stacking from the end fills rows from the bottom edge of the list, so new rows
			// appear at the bottom.
			mLayoutManager1.setStackFromEnd(true);
			chatRecycler.setLayoutManager(mLayoutManager1);

			chatRecycler.setAdapter(chatAdapter);

			chatInput = (EditText) rootView
					.findViewById(R.id.edit_live_stream_chat_txt);
			sendButton = (ImageButton) rootView
					.findViewById(R.id.img_btn_live_stream_chat_send);
			// The send button starts dimmed and unclickable; the text watcher below enables it
			// only when the trimmed input is non-empty.
			sendButton.getBackground().setAlpha(101);
			sendButton.setClickable(false);
			sendButton.setOnClickListener(this);

			// Added only after the adapter and layout manager are set, because addChatMessage
			// reads the recycler's LinearLayoutManager to decide on scrolling.
			addChatMessage(streamMessage);

			chatInput.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public synchronized void afterTextChanged(Editable s) {
					// Leading and trailing whitespace is stripped, so input made only of spaces or
					// line breaks leaves the button disabled.
					String address = s.toString().replaceAll("^\\s+|\\s+$", "");

					org.apache.commons.lang3.StringEscapeUtils.escapeJava(address);
					String emailAddressReg = address;
					if (emailAddressReg != null && emailAddressReg.length() > 0) {
						sendButton.getBackground().setAlpha(255);
						sendButton.setClickable(true);
					} else {
						sendButton.getBackground().setAlpha(100);
						sendButton.setClickable(false);
					}
				}
			});

			countdownText = (TextView) rootView
					.findViewById(R.id.txt_live_stream_animation_counter);

			// The overlay runs the countdown text and calls onCountdownFinished when it ends; only
			// showLiveViews(true) starts it.
			countdownOverlay = new CountdownOverlay(countdownText);
			countdownOverlay.setListener(this);

			durationText = (TextView) rootView
					.findViewById(R.id.txt_stream_duration);
			// Elapsed times under one hour show as minutes and seconds, and longer ones also show
			// hours; see durationTicker.
			longDateFormat = new SimpleDateFormat("HH:mm:ss");
			longDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			shortDateFormat = new SimpleDateFormat("mm:ss");
			shortDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			// The selected state of the open-tags button serves as the open flag of the tags list,
			// which hideHashTags, closeOpenPanels and onClick read.
			rootView.findViewById(R.id.img_btn_open_hash_tags).setSelected(
					false);
			rootView.findViewById(R.id.live_stream_tags_details_layout)
					.setOnClickListener(this);
			rootView.findViewById(R.id.img_btn_open_hash_tags)
					.setOnClickListener(this);
			rootView.findViewById(R.id.img_btn_hash_tags).setOnClickListener(
					this);
			rootView.findViewById(R.id.live_stream_tags).setOnClickListener(
					this);
			hashTagsList = (ListView) rootView
					.findViewById(R.id.live_stream_hash_tags_list);
			// While the adapter's loaded flag is false, opening the tags list also shows the tags
			// progress view.
			tagAdapter = new TagAdapter(activity, session, rootView);
			hashTagsList.setAdapter(tagAdapter);

			heartView = (HeartView) rootView.findViewById(R.id.heart_animation);
			// The heart view is set hidden when isLive is true, which is the broadcaster's side;
			// viewers see it.
			heartView.setHidden(session.isLive());
			Random randomGenerator = new Random();
			// The index is picked once per page build and is then used for every heart and for the
			// chat color of this session.
			heartDrawableIndex = randomGenerator
					.nextInt(SliqLiveConstants.heartDrawables.length);
			if (heartDrawableIndex >= 0) {
				heartView.setIconResId(SliqLiveConstants.heartDrawables[heartDrawableIndex]);
				Bitmap bitmap = BitmapFactory
						.decodeResource(
								activity.getResources(),
								SliqLiveConstants.heartDrawables[heartDrawableIndex]);
				if (bitmap != null) {
					// The color comes from the center pixel of the decoded drawable; for example,
					// a pixel with red 255, green 64 and blue 0 gives ffff4000.
					int pixel = bitmap.getPixel(bitmap.getWidth() / 2,
							bitmap.getHeight() / 2);
					colorCode = "ff" + String.format("%02x", Color.red(pixel))
							+ String.format("%02x", Color.green(pixel))
							+ String.format("%02x", Color.blue(pixel));
				}

			}

			Logger2.logInfo("currentColorCode = " + colorCode);

			// The broadcaster starts on the setup screen, with the title form and overlay shown
			// and the stream UI hidden until go live; a viewer goes straight to the stream UI
			// without a countdown.
			if (session.isLive()) {

				rootView.findViewById(R.id.live_stream_fill_details_layout)
						.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.live_stream_fill_overlay_layout)
						.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.live_stream_animation_layout)
						.setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.live_brodcast_stream_info_layout)
						.setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.live_stream_chat_list_view)
						.setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.live_stream_viewers_list_view)
						.setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.live_close_layout).setVisibility(
						View.INVISIBLE);
				rootView.findViewById(R.id.live_stream_bottom_layout)
						.setVisibility(View.VISIBLE);

				rootView.findViewById(R.id.live_stream_tags_details_layout)
						.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.live_stream_tags).setVisibility(
						View.GONE);

				// In onClick the setup layout case does nothing, so the tap is not taken as a
				// heart; go live starts the broadcast, and cancel closes the activity.
				rootView.findViewById(R.id.live_stream_fill_details_layout)
						.setOnClickListener(this);

				rootView.findViewById(R.id.live_stream_go_live_layout)
						.setOnClickListener(this);
				rootView.findViewById(R.id.img_btn_live_info_cancel)
						.setOnClickListener(this);

				rootView.findViewById(R.id.live_stream_mic).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.live_stream_speaker).setVisibility(
						View.GONE);

				((EditText) rootView.findViewById(R.id.edit_live_stream_title))
						.setText("");

				rootView.findViewById(R.id.live_stream_gift).setOnClickListener(this);

				// A tap on the broadcaster's heart view does nothing; only viewers send hearts.
				heartView.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
					}
				});

			} else {
				showLiveViews(false);
				rootView.findViewById(R.id.live_stream_camera).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.live_stream_mic).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.live_stream_speaker).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.live_stream_gift).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.live_stream_tags_details_layout)
						.setVisibility(View.GONE);
				rootView.findViewById(R.id.live_stream_tags).setVisibility(
						View.GONE);

				heartView.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {

						// A viewer's tap first closes any open panel; the heart goes out only when
						// nothing was closed and the session id is already known.
						if (closeOpenPanels() || session.getSessionId() == null) {
							return;
						}
						sendHeart();

					}
				});
			}

			// The broadcaster's thumbnail is looked up by its cache key. On a hit it covers the
			// initials button. On a miss a download of type broadcaster fills it in later through
			// downloadProfileFromS3Done.
			final String profilePath = profileThumbPath(session.getUserDetails()
					.getUserId());
			Bitmap placeholderBitmap = XMPPClient.getInstanse()
					.getBitmapCache().get(profilePath);
			ImageButton broadCasterProfilePic = ((ImageButton) rootView
					.findViewById(R.id.img_btn_broadcaster_profile_pic));
			if (placeholderBitmap != null) {
				broadCasterProfilePic.setImageBitmap(DevUtil.toRoundedBitmap(
						placeholderBitmap, (int) activity.getResources()
								.getDimension(R.dimen.list_profile_pic_width)));
				broadCasterProfilePic.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.btn_broadcaster_profile)
						.setVisibility(View.INVISIBLE);
			} else {
				// Any leftover local copy is deleted first, so the file at this path comes only
				// from the new download.
				File fileForProfile = new File(MediaStorage.getSentImagesDir()
						+ File.separator + "SliQ_profile_"
						+ session.getUserDetails().getUserId() + "_thumb_1.jpg");
				if (fileForProfile.exists()) {
					Logger2.logInfo("DeleteLocalFile "
							+ "........ before downloading  new for "
							+ fileForProfile);
					fileForProfile.delete();
				}

				ProfileDownloadTask downloadProfileTask = new ProfileDownloadTask(
						activity, this, profilePath,
						fileForProfile.getAbsolutePath(), broadCasterProfilePic,
						session.getUserDetails().getUserId(), "broadcaster");
				// Runs on the shared thread pool, so this download does not queue behind
				// AsyncTasks that use the default serial executor.
				downloadProfileTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			broadcasterName = (TextView) rootView
					.findViewById(R.id.txt_sliq_live_broadcaster_info_name);
			broadcasterPic = (CircleImageView) rootView.findViewById(R.id.img_view_broadcster_profile);
			coinsText = (TextView) rootView
					.findViewById(R.id.text_sliq_live_broadcaster_info_coins);
			diamondsText = (TextView) rootView
					.findViewById(R.id.text_sliq_live_broadcaster_info_diamonds);
			followersText = (TextView) rootView
					.findViewById(R.id.text_sliq_live_broadcaster_info_followers);
			followingsText = (TextView) rootView
					.findViewById(R.id.text_sliq_live_broadcaster_info_followings);
			tagsText = (TextView) rootView
					.findViewById(R.id.text_sliq_live_broadcaster_info_tags);

			rootView.findViewById(R.id.custom_view_toolbar).setVisibility(
					View.VISIBLE);

			rootView.findViewById(R.id.btn_action_bar_back).setOnClickListener(
					this);

			rootView.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);

			rootView.findViewById(R.id.arrow2).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.arrow3).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.arrow4).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.arrow5).setVisibility(View.INVISIBLE);

			// The scroll is delayed 500 ms so that it runs after the recycler has laid out its
			// first rows.
			handler.postDelayed(new Runnable() {
				public void run() {
					chatRecycler.scrollToPosition(chatMessages.size() - 1);
				}
			}, 500);
		}

		// The layout itself is returned as the page key, and isViewFromObject compares against it
		// by identity.
		container.addView(layout);
		return layout;
	}

	/**
	 * Switches from the setup screen to the stream UI; with showCountDown true, as on go live, the
	 * countdown overlay starts and its end calls onCountdownFinished.
	 */
	private void showLiveViews(boolean showCountDown) {
		rootView.findViewById(R.id.live_stream_fill_details_layout)
				.setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.live_stream_fill_overlay_layout)
				.setVisibility(View.INVISIBLE);
		if (showCountDown) {
			rootView.findViewById(R.id.live_stream_animation_layout)
					.setVisibility(View.VISIBLE);

			countdownOverlay.start();
		}

		rootView.findViewById(R.id.live_brodcast_stream_info_layout)
				.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.live_stream_chat_list_view).setVisibility(
				View.VISIBLE);
		rootView.findViewById(R.id.live_stream_viewers_list_view)
				.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.live_close_layout).setVisibility(
				View.VISIBLE);
		rootView.findViewById(R.id.live_stream_bottom_layout).setVisibility(
				View.VISIBLE);

		// The tags detail area used during setup gives way to the compact tags button.
		rootView.findViewById(R.id.live_stream_tags_details_layout)
				.setVisibility(View.GONE);
		rootView.findViewById(R.id.live_stream_tags).setVisibility(
				View.VISIBLE);

		// Also closes any panel left open, such as a tags list opened during setup.
		closeOpenPanels();
	}

	@Override
	public void destroyItem(ViewGroup paramViewGroup, int position, Object paramObject) {
		// The page key is the view returned by instantiateItem, so it is removed directly.
		paramViewGroup.removeView((View) paramObject);
	}

	@Override
	public int getCount() {
		// Two pages: position 0 is empty, and position 1 is the stream UI.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View paramView, Object paramObject) {
		return paramView == paramObject;
	}

	@Override
	public void onCountdownFinished() {

		// Only the broadcaster sets the start time here, and only while it is still 0, so an
		// earlier start time is kept.
		if (session.isLive()) {
			if (session.getStartTime() == 0) {
				session.setStartTime(System.currentTimeMillis());
			}
		}
		rootView.findViewById(R.id.live_stream_animation_layout)
				.setVisibility(View.GONE);

		// For the broadcaster, the duration clock starts here, once the countdown ends. Viewers
		// start it from onStreamMetaUpdated instead.
		handler.postDelayed(durationTicker, 1000);
		streamStarted = true;
	}

	/**
	 * Reschedules itself every second while the session is open, and keeps polling without
	 * changing the text while the start time is 0. For example, 75,000 ms elapsed is under
	 * 3,600,000 and shows 01:15, while 3,725,000 ms shows 01:02:05.
	 */
	private Runnable durationTicker = new Runnable() {

		public final void run() {
			Logger2.logError("updateSTreamDuration");
			long currentTime = System.currentTimeMillis();
			long diff = currentTime - session.getStartTime();
			Logger2.logError("updateSTreamDuration ct = " + currentTime
					+ " st = " + session.getStartTime() + " diff = "
					+ (currentTime - session.getStartTime()) + " diff = " + diff + "  ");
			// After markSessionClosed the runnable neither updates nor reposts, which ends the
			// loop.
			if (!sessionClosed) {
				if (session.getStartTime() != 0) {
					Date date = new Date(diff);
					if (diff < 1 * 60 * 60 * 1000) {
						durationText.setText(shortDateFormat.format(date));
					} else {
						durationText.setText(longDateFormat.format(date));
					}

				}
				handler.postDelayed(durationTicker, 1000);
			}
		}
	};

	/**
	 * Closes the tags list if it is open and reports whether it did, so the caller can treat the
	 * tap as handled. The tags detail area stays visible while the setup form is on screen,
	 * because setup shows the two together.
	 */
	private boolean hideHashTags() {
		boolean doNotProcess = false;
		if (rootView.findViewById(R.id.img_btn_open_hash_tags).isSelected()) {
			if (rootView.findViewById(R.id.live_stream_fill_details_layout)
					.getVisibility() != View.VISIBLE) {

				rootView.findViewById(R.id.live_stream_tags_details_layout)
						.setVisibility(View.GONE);

			}
			rootView.findViewById(R.id.live_stream_hash_tags_list)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.img_btn_open_hash_tags).setSelected(
					false);
			rootView.findViewById(R.id.live_stream_bottom_button_layout)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tags_rogress).setVisibility(View.GONE);
			doNotProcess = true;
		}
		return doNotProcess;
	}

	/**
	 * Switches between the chat input and the bottom buttons, based on the chat input's current
	 * visibility.
	 */
	public void toggleChatInput() {
		if (rootView.findViewById(R.id.live_stream_chat_bottom_view)
				.getVisibility() == View.VISIBLE) {
			chatInputShown = false;
			// Hides the keyboard with the focused view's window token, or with a null token when
			// nothing has focus.
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow((null == activity
					.getCurrentFocus()) ? null : activity
					.getCurrentFocus().getWindowToken(), 0);
			rootView.findViewById(R.id.live_stream_chat_bottom_view)
					.setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.live_stream_bottom_button_layout)
					.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.live_stream_chat_bottom_view)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.live_stream_bottom_button_layout)
					.setVisibility(View.INVISIBLE);
			// Focus and the keyboard are requested 5 ms later, after the input has been made
			// visible; chatInputShown turns true only then.
			handler.postDelayed(new Runnable() {
				public void run() {
					EditText chatText = (EditText) rootView
							.findViewById(R.id.edit_live_stream_chat_txt);
					chatText.requestFocus();
					InputMethodManager imgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imgr.showSoftInput(chatText,
							InputMethodManager.SHOW_IMPLICIT);
					chatInputShown = true;
				}
			}, 5);
		}
	}

	/**
	 * For a contact, the tagline and name from the local stores overwrite whatever the incoming
	 * details held; anyone else keeps those the server sent.
	 */
	private static void enrichUserDetails(
			SliqLiveBroadcasterUserAllDetails details) {
		Listing contact = XMPPClient.getInstanse().friendsDataBase
				.getContactById(new ContactKey(details.getUserId(), ""));
		if (contact != null) {
			details.setTagline(contact.getStatusMessage());
			details.setUserName(contact.getNickName());
		}
	}

	/**
	 * Shows the short profile panel for a user and hides the bottom bar. The user is first
	 * enriched from local contacts, so a contact's own name and tagline reach the adapter and the
	 * header.
	 */
	private void showUserProfile(SliqLiveBroadcasterUserAllDetails user) {
		selectedUserId = user.getUserId();
		enrichUserDetails(user);
		// The adapter is built once with the session's stream id; for later users its data is
		// replaced in place.
		if (profileAdapter == null) {
			profileAdapter = new ProfileAdapter(activity, user,
					session.isLive(), session.getSessionId());
			userProfileList.setAdapter(profileAdapter);
		} else {
			profileAdapter.updateUser(user, session.isLive());
			profileAdapter.notifyDataSetChanged();
		}

		profileNameText = (TextView) rootView
				.findViewById(R.id.txt_stream_user_profile_name);
		profileNameText.setText(user.getUserName());

		// On a cache miss the initials button shows, and the image button is tagged with the user
		// so the download callback can check that the picture still belongs to the user on screen.
		final String profilePath = profileThumbPath(user.getUserId());

		Bitmap placeholderBitmap = XMPPClient.getInstanse().getBitmapCache().get(profilePath);
		if (placeholderBitmap != null) {
			Bitmap bm = DevUtil.toRoundedBitmap(placeholderBitmap, (int) activity
					.getResources().getDimension(R.dimen.list_profile_pic_width));
			((ImageButton) rootView.findViewById(R.id.img_btn_user_profile_pic))
					.setImageBitmap(bm);
			rootView.findViewById(R.id.img_btn_user_profile_pic).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btn_user_profile).setVisibility(View.INVISIBLE);
		} else {
			((Button) rootView.findViewById(R.id.btn_user_profile))
					.setText(DevUtil.getInitials(user.getUserName()));
			ImageButton userProfilePic = ((ImageButton) rootView
					.findViewById(R.id.img_btn_user_profile_pic));
			rootView.findViewById(R.id.btn_user_profile).setVisibility(
					View.VISIBLE);
			userProfilePic.setVisibility(View.INVISIBLE);
			userProfilePic.setTag(user);
			downloadProfileImage(profilePath, user.getUserId(),
					userProfilePic, "fullProfile");
		}

		// The account info request goes out after the profile is already on screen. The reply
		// arrives later through onUserBasicInfo.
		XMPPClient instanse = XMPPClient.getInstanse();
		instanse.getUserBasicLiveAccountInfo(user.getUserId());

		rootView.findViewById(R.id.live_stream_user_profile_layout)
				.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.live_stream_bottom_layout).setVisibility(
				View.GONE);
	}

	/**
	 * Starts a background download of a profile thumbnail into a per-user file in the sent images
	 * dir; the result returns to downloadProfileFromS3Done with the same key, target and type. For
	 * example, user 42 writes to SliQ_profile_42_thumb_1.jpg there.
	 */
	private void downloadProfileImage(String downLoadKey, String actualUserId,
									  Object viewToBeUpdated, String profileType) {
		File fileForProfile = new File(MediaStorage.getSentImagesDir()
				+ File.separator + "SliQ_profile_" + actualUserId
				+ "_thumb_1.jpg");
		if (fileForProfile.exists()) {
			Logger2.logNotice("DeleteLocalFile "
					+ "........ before downloading  new for "
					+ fileForProfile);
			fileForProfile.delete();
		}

		ProfileDownloadTask downloadProfileTask = new ProfileDownloadTask(
				activity, this, downLoadKey,
				fileForProfile.getAbsolutePath(), viewToBeUpdated,
				actualUserId, profileType);

		downloadProfileTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Closes, in a fixed order, each overlay checked below that is open, and returns true if any
	 * was open; an expanded gift panel is collapsed last and returns true at once. Callers take
	 * false to mean the tap can become a heart.
	 */
	public boolean closeOpenPanels() {
		boolean hasClosedAnyActiveContainers = false;

		if (rootView.findViewById(R.id.liveWebView).getVisibility() == View.VISIBLE) {
			rootView.findViewById(R.id.liveWebView).setVisibility(
					View.GONE);
			hasClosedAnyActiveContainers = true;
		}

		// hideHashTags also resets the tags progress view and brings the bottom buttons back.
		if (rootView.findViewById(R.id.img_btn_open_hash_tags).isSelected()) {
			hideHashTags();
			hasClosedAnyActiveContainers = true;
		}

		if (rootView.findViewById(R.id.live_stream_chat_bottom_view)
				.getVisibility() == View.VISIBLE) {
			toggleChatInput();
			hasClosedAnyActiveContainers = true;
		}

		if (rootView.findViewById(R.id.live_stream_user_profile_layout)
				.getVisibility() == View.VISIBLE) {
			rootView.findViewById(R.id.live_stream_user_profile_layout)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.live_stream_bottom_layout)
					.setVisibility(View.VISIBLE);
			hasClosedAnyActiveContainers = true;
		}
		if (rootView.findViewById(R.id.live_stream_all_viewers_layout)
				.getVisibility() == View.VISIBLE) {
			rootView.findViewById(R.id.live_stream_all_viewers_layout)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.live_stream_bottom_layout)
					.setVisibility(View.VISIBLE);
			hasClosedAnyActiveContainers = true;
		}

		// The full details panel keeps, in its tag, the short profile it was opened from; closing
		// it reopens that profile and clears the tag. The profile panel check above may have just
		// hidden that panel, and it is shown again here.
		if (rootView.findViewById(R.id.fulL_user_details_layout)
				.getVisibility() == View.VISIBLE) {

			rootView.findViewById(R.id.fulL_user_details_layout)
					.setVisibility(View.GONE);

			if (rootView.findViewById(R.id.fulL_user_details_layout).getTag() != null) {
				showUserProfile((SliqLiveBroadcasterUserAllDetails) rootView
						.findViewById(R.id.fulL_user_details_layout)
						.getTag());
				rootView.findViewById(R.id.fulL_user_details_layout).setTag(
						null);

			}
			hasClosedAnyActiveContainers = true;
		}

		if (SlidingUpPanelLayout.PanelState.EXPANDED == slidingPanel
				.getPanelState()) {
			slidingPanel
					.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			return true;
		}

		return hasClosedAnyActiveContainers;
	}

	/**
	 * Appends a row and decides whether to follow it: the list scrolls to the end when the last
	 * visible row was near the bottom, and otherwise the scroll-down control appears.
	 */
	private void addChatMessage(LiveStreamChatMessage chatMessage) {

		chatMessages.add(chatMessage);

		chatAdapter.notifyItemInserted(chatMessages.size() - 1);

		LinearLayoutManager llm = (LinearLayoutManager) chatRecycler.getLayoutManager();
		int firstRow = llm.findFirstVisibleItemPosition();
		int lastRow = llm.findLastVisibleItemPosition();
		Logger2.logInfo("first row = " + firstRow + " last row = "
				+ lastRow + " chatList.size() = " + chatMessages.size());
		// The last visible row is compared with the new size: with 50 rows after insertion, a last
		// visible row of 48 or 49 counts as being at the bottom.
		if (lastRow >= chatMessages.size() - 2
				&& chatMessages.size() <= 1000) {
			chatRecycler.scrollToPosition(chatMessages.size() - 1);
			rootView.findViewById(R.id.live_stream_chat_scroll_down_control)
					.setVisibility(View.GONE);
		} else if (chatMessages.size() > 1000) {
			int needtodeletechatcount = 100;
			Logger2.logInfo("ShowWarning ....... needtodeletechatcount = "
					+ needtodeletechatcount);
			for (int j = 0; j < needtodeletechatcount; j++) {
				if (chatMessages.get(0).isWarning()) {
					Logger2.logInfo("ShowWarning Matched Warning . Removed ="
							+ chatMessages.get(1).getMessageText());
					chatMessages.remove(1);
					chatAdapter.notifyItemRemoved(1);

				} else {
					Logger2.logInfo("ShowWarning Not Matched Warning . Removed ="
							+ chatMessages.get(1).getMessageText());
					chatMessages.remove(0);
					chatAdapter.notifyItemRemoved(0);
				}
			}
			chatRecycler.scrollToPosition(chatMessages.size() - 1);
			rootView.findViewById(R.id.live_stream_chat_scroll_down_control)
					.setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.live_stream_chat_scroll_down_control)
					.setVisibility(View.VISIBLE);
		}

		// Drops one head row per call until pendingChatRemovals reaches 0, with the same rule that
		// keeps a warning at index 0.
		if (pendingChatRemovals > 0) {
			Logger2.logInfo("ShowWarning .......need to dele chat coun "
					+ pendingChatRemovals);
			if (chatMessages.get(0).isWarning()) {
				Logger2.logInfo("ShowWarning .......Matched .Removed ="
						+ chatMessages.get(1).getMessageText());
				chatMessages.remove(1);
				chatAdapter.notifyItemRemoved(1);
				pendingChatRemovals = pendingChatRemovals - 1;
			} else {

				Logger2.logInfo("ShowWarning ......Not .Matched .Removed ="
						+ chatMessages.get(0).getMessageText());
				chatMessages.remove(0);
				chatAdapter.notifyItemRemoved(0);
				pendingChatRemovals = pendingChatRemovals - 1;
			}
		}
	}

	/**
	 * Searches the session's viewer list in order by user id and returns -1 when the id is absent;
	 * userId must be non-null because equals is called on it.
	 */
	private int indexOfViewer(String userId) {
		int index = 0;
		for (SliqLiveTimedLabel tLabel : session.getViewerList()) {
			if (userId.equals(tLabel.getKey())) {
				return index;
			}
			index += 1;
		}
		return -1;
	}

	/**
	 * Only a viewer sends hearts. The heart is shown locally first, with a chat line only for the
	 * first one, and then sent to the server with the chosen drawable index and color.
	 */
	private void sendHeart() {
		if (!session.isLive()) {
			// Show heart in view.

			StreamStyle foo = new StreamStyle(session.getUserDetails().getUserId(),
					session.getUserDetails().getUserName(), "1");
			foo.markSelf();
			foo.setColor(colorCode);

			onHeartReceived(foo, heartSent ? false : true);

			XMPPClient.getInstanse().sendHeartForStream(
					session.getSessionId(), (!heartSent ? true : false),
					heartDrawableIndex, colorCode);
			heartSent = true;
		}
	}


	/**
	 * Handles taps on page 1's views. Registered views without their own case, such as the people,
	 * coins, heart and share controls, fall to default, which closes open panels or sends a heart.
	 */
	@Override
	public void onClick(View view) {
		Logger2.logInfo("onClick id = " + view.getId());

		switch (view.getId()) {
			// Shows the in-stream web view with JavaScript enabled; closeOpenPanels hides it
			// again.
			case R.id.img_btn_live_stream_info:
				WebView wv = (WebView) (rootView
						.findViewById(R.id.liveWebView));
				wv.setVisibility(View.VISIBLE);
				wv.getSettings().setJavaScriptEnabled(true);
				wv.loadUrl("http://company.example/policies/policy.html");
				return;
			// A tap on the background closes any open panel, and only when nothing was open does
			// it become a heart.
			case R.id.root_live_brodcast_stream_layout:
				if (!closeOpenPanels()) {
					sendHeart();
				}
				break;
			// Taps on the info and setup areas stop here, so they do not fall to default and send
			// a heart.
			case R.id.live_brodcast_stream_info_layout:
			case R.id.live_stream_fill_details_layout:
				break;
			case R.id.btn_action_bar_back: {
				closeOpenPanels();
				return;
			}
			case R.id.img_btn_live_info_cancel:
				closeAndFinish();
				break;
			// Go live needs a connection. The typed title goes into the session and the begin
			// request goes out. The countdown then starts and the keyboard is hidden.
			case R.id.live_stream_go_live_layout:
				if (DevUtil.isNetworkConnected(activity.getApplicationContext())) {
					String title = ((EditText)
							rootView.findViewById(R.id.edit_live_stream_title)).getText()
							.toString();
					Logger2.logInfo("Broadcast act title = " + title);
					if (title == null) {
						title = new String("");
					}

					Logger2.logInfo("Broadcast final title = " + title);
					session.setStreamTitle(title);

					XMPPClient.getInstanse().sendBeginBroadcast(
							session);
					showLiveViews(true);

					View v = activity.getCurrentFocus();
					if (v != null) {
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				} else {
					DevUtil.showAlertDialog(activity,
							activity.getResources().getString(
									R.string.failed_due_to_internet_conn));
				}
				break;
			// The broadcaster's profile comes from the viewers map when it is there; otherwise a
			// minimal record with id, name, the broadcaster flag and cleared counts is shown while
			// showUserProfile requests the full info.
			case R.id.img_btn_broadcaster_profile_pic:
			case R.id.btn_broadcaster_profile:
				closeOpenPanels();

				SliqLiveBroadcasterUserAllDetails broadcasterUser = session
						.getViewers().get(
								session.getUserDetails().getUserId());
				if (broadcasterUser == null) {
					broadcasterUser = new SliqLiveBroadcasterUserAllDetails();
					broadcasterUser.setUserId(session.getUserDetails().getUserId());
					broadcasterUser.setUserName(session.getUserDetails().getUserName());
					broadcasterUser.setBroadcaster(true);

					broadcasterUser.clearCoins();
					broadcasterUser.clearTags();
					broadcasterUser.clearFollowers();
					broadcasterUser.clearFollowings();
					showUserProfile(broadcasterUser);
				} else {
					showUserProfile(broadcasterUser);
				}
				break;
			// The viewer grid is built on first use and bound to the count label, then shown in
			// place of the bottom bar.
			case R.id.live_viewer_layout: {
				closeOpenPanels();
				if (viewerGridAdapter == null) {
					viewerGridAdapter = new ViewerGridAdapter(
							activity,
							(TextView) rootView
									.findViewById(R.id.txt_stream_all_viewers_count),
							session,
							LiveStreamPagerAdapter.this);
					allViewersList.setAdapter(viewerGridAdapter);
				}
				rootView.findViewById(R.id.live_stream_all_viewers_layout)
						.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.live_stream_bottom_layout)
						.setVisibility(View.GONE);
				return;
			}
			// Jumps to the newest row and hides the control until addChatMessage or onChatRowBound
			// shows it again.
			case R.id.live_stream_chat_scroll_down_control:

				chatRecycler.scrollToPosition(chatMessages.size() - 1);

				rootView.findViewById(R.id.live_stream_chat_scroll_down_control)
						.setVisibility(View.GONE);
				return;
			case R.id.live_stream_chat:
			case R.id.img_btn_live_stream_chat_hide:

				toggleChatInput();
				Logger2.logInfo(logTag + " TAGSTR STREAM ID = "
						+ session.getSessionId());
				break;

			// The sender name is the localized word for oneself, and the text is trimmed; text
			// over 10000 characters is cut to its first 9999. Empty text sends nothing, but the
			// input is cleared either way.
			case R.id.img_btn_live_stream_chat_send:

				String userName = activity.getResources().getString(
						R.string.string_my_self_me);

				String chatString = chatInput.getText().toString().replaceAll("^\\s+|\\s+$", "");

				String actText;
				actText = chatString;

				if (actText.length() > 10000) {
					actText = actText.substring(0, 9999);
				}

				for (int i = 0; i < actText.length(); i++) {
					Logger2.logNotice("DonotuploadC Before Encoding chat at  " + i + " = " + actText.charAt(i));
				}

				Logger2.logError(logTag + " length = " + actText.length() + "actText chatString = " + actText.toString() + " length = " + actText.length());

				if ((actText != null) && (actText.length() > 0)) {
					LiveStreamChatMessage message = new LiveStreamChatMessage();
					message.setMessageText(actText);
					message.setSenderId(XMPPClient.getInstanse().getMyID());
					message.setSenderName(userName);
					message.setColorCode(colorCode);

					// The message is sent before it is appended locally, with the same color that
					// tints the local row.
					XMPPClient.getInstanse().sendChatForStream(message,
							session.getSessionId(), colorCode);
					addChatMessage(message);
				}
				chatInput.setText("");
				break;
			// Each tag control toggles the tags list. If the list was open, hideHashTags closes it
			// and the case ends. Otherwise the list opens, the bottom buttons hide, and progress
			// shows while the tags are not loaded.
			case R.id.img_btn_open_hash_tags:
			case R.id.live_stream_tags_details_layout:
			case R.id.img_btn_hash_tags:
			case R.id.live_stream_tags:
				if (hideHashTags()) {
					break;
				}

				if (!rootView.findViewById(
						R.id.img_btn_open_hash_tags).isSelected()) {
					rootView.findViewById(
							R.id.live_stream_tags_details_layout)
							.setVisibility(View.VISIBLE);
					rootView.findViewById(
							R.id.live_stream_hash_tags_list)
							.setVisibility(View.VISIBLE);
					rootView.findViewById(
							R.id.img_btn_open_hash_tags).setSelected(true);
					rootView.findViewById(
							R.id.live_stream_bottom_button_layout)
							.setVisibility(View.GONE);

					if (!tagAdapter.loaded) {
						rootView.findViewById(R.id.tags_rogress)
								.setVisibility(View.VISIBLE);
					}
				}
				break;

			// Switches the gift panel between expanded and collapsed.
			case R.id.live_stream_gift:
				if (SlidingUpPanelLayout.PanelState.EXPANDED == this.slidingPanel.getPanelState()) {
					this.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				} else {
					this.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				}
				break;


			// Opens the full details, read from the viewers map, for the user in the short
			// profile; a user missing from the map opens nothing. The panel's tag keeps the
			// details so closeOpenPanels can return to the short profile.
			case R.id.basic_user_profile_layout:

				if (selectedUserId != null) {
					SliqLiveBroadcasterUserAllDetails details = session
							.getViewers().get(selectedUserId);
					if (details != null) {
						broadcasterName.setText(details.getUserName());
						coinsText.setText(Integer.valueOf(details.getCoinCount())
								.toString());
						diamondsText.setText(Integer
								.valueOf(details.getDiamondCount()).toString());
						followersText.setText(Integer
								.valueOf(details.getFollowerCount()).toString());
						followingsText.setText(Integer
								.valueOf(details.getFollowingCount()).toString());
						tagsText.setText(Integer.valueOf(details.getTagCount())
								.toString());

						rootView.findViewById(R.id.fulL_user_details_layout)
								.setVisibility(View.VISIBLE);

						rootView.findViewById(R.id.fulL_user_details_layout)
								.setTag(details);

						// The picture comes only from the bitmap cache; a miss shows the default
						// image and starts no download.
						Bitmap placeholderBitmap = XMPPClient.getInstanse().getBitmapCache().get(profileThumbPath(details.getUserId()));
						if (placeholderBitmap == null) {
							((CircleImageView) rootView
									.findViewById(R.id.img_view_broadcster_profile)).setImageDrawable(activity.getResources().getDrawable(R.drawable.defaultdp_small2));
						} else {
							Bitmap bm = DevUtil.toRoundedBitmap(placeholderBitmap, (int) activity
									.getResources().getDimension(R.dimen.list_profile_pic_width));
							((CircleImageView) rootView
									.findViewById(R.id.img_view_broadcster_profile)).setImageBitmap(bm);
						}

					}
				}
				return;
			// Any registered view without a case closes open panels, or sends a heart when nothing
			// was open and the session id is known.
			default:
				if (!closeOpenPanels() && session.getSessionId() != null) {
					sendHeart();
				}
				break;
		}
	}

	/**
	 * Called for a tapped viewer; a viewer missing from the viewers map is shown from the label,
	 * with the key as id and the value as name.
	 */
	@Override
	public void onUserClicked(SliqLiveTimedLabel userLabel) {
		closeOpenPanels();
		SliqLiveBroadcasterUserAllDetails user = session
				.getViewers().get(userLabel.getKey());
		if (user == null) {
			user = new SliqLiveBroadcasterUserAllDetails();
			user.setUserId(userLabel.getKey());
			user.setUserName(userLabel.getValue());
		}
		showUserProfile(user);
	}


	/**
	 * Called as chat rows are bound. It shows the scroll-down control when the last visible row is
	 * more than one row above the end, as with 50 rows and a last visible row of 40. It hides the
	 * control otherwise, including when nothing is laid out yet and the position is -1.
	 */
	@Override
	public void onChatRowBound() {
		LinearLayoutManager llm = (LinearLayoutManager) chatRecycler.getLayoutManager();
		int firstRow = llm.findFirstVisibleItemPosition();
		int lastRow = llm.findLastVisibleItemPosition();

		Logger2.logInfo("first row = " + firstRow + " last row = "
				+ lastRow + " chatList.size() = " + chatMessages.size());

		if (lastRow > 0 && lastRow < chatMessages.size() - 2) {
			rootView.findViewById(R.id.live_stream_chat_scroll_down_control)
					.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.live_stream_chat_scroll_down_control)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills a viewer picture in a strip holder (type viewer) or a grid holder (type viewers_list)
	 * from the cache; on a miss it shows the placeholder and starts a download with the holder as
	 * target. arg1 is cast to the holder class that matches arg2.
	 */
	@Override
	public void loadUserPicture(final SliqLiveTimedLabel eventData,
			Object arg1, String arg2) {

		final String profilePath = profileThumbPath(eventData
				.getKey());
		Bitmap placeholderBitmap = XMPPClient.getInstanse()
				.getBitmapCache().get(profilePath);
		if (arg2.equals("viewer")) {
			ViewersRecyclerAdapter.ViewersItemHolder holder = (ViewersRecyclerAdapter.ViewersItemHolder) arg1;
			if (placeholderBitmap != null) {
				Bitmap bm = DevUtil.toRoundedBitmap(placeholderBitmap, (int) activity
						.getResources().getDimension(R.dimen.list_profile_pic_width));
				holder.profileImage.setVisibility(View.VISIBLE);
				holder.profileImage.setImageBitmap(bm);
				holder.nameButton.setVisibility(View.INVISIBLE);
				return;
			} else {
				holder.nameButton.setVisibility(View.VISIBLE);
				holder.profileImage.setVisibility(View.INVISIBLE);
			}

		} else if (arg2.equals("viewers_list")) {
			ViewerGridAdapter.ViewerSideHolder holder = (ViewerGridAdapter.ViewerSideHolder) arg1;
			if (placeholderBitmap != null) {
				Bitmap bm = DevUtil.toRoundedBitmap(placeholderBitmap, (int) activity
						.getResources().getDimension(R.dimen.list_profile_pic_width));

				holder.defaultProfileButton.setVisibility(View.INVISIBLE);
				holder.profileImage.setImageBitmap(bm);
				holder.profileImage.setVisibility(View.VISIBLE);
				return;
			} else {
				holder.defaultProfileButton.setVisibility(View.VISIBLE);
				holder.profileImage.setVisibility(View.INVISIBLE);
			}

		}
		// Reached on a cache miss, or for a type matching neither branch, which changes no view
		// but still starts the download.
		downloadProfileImage(profilePath, eventData.getKey(),
				arg1, arg2);

	}

	/**
	 * Only logs; nothing is released here.
	 */
	public void onLowMemory() {
		Logger2.logInfo(logTag + " onLowMemory ");
	}

	/**
	 * Adds a joined user to the front of the strip once. The broadcaster's own id is ignored, and
	 * an empty name falls back to the id. Counts are recomputed from the list: with 4 entries
	 * after insertion, the viewer count is 4 and the people count 5.
	 */
	@Override
	public void onUserJoined(final String userId, String userName) {
		int index = indexOfViewer(userId);

		if (userId.equals(session.getUserDetails().getUserId())) {
			return;
		}

		if ((userName == null) || (userName.equals(""))) {
			userName = userId;
		}

		Logger2.logInfo(logTag + " index = " + index + " userId = " + userId
				+ " userName = " + userName);

		if (index == -1) {
			SliqLiveTimedLabel eventData = new SliqLiveTimedLabel(userId,
					userName);

			session.getViewerList().add(0, eventData);

			viewersAdapter.notifyItemInserted(0);
			viewersRecycler.scrollToPosition(0);

			session.setPeopleCount(session.getViewerList().size() + 1);
			session.setViewerCount(session.getViewerList().size());

			((TextView) rootView.findViewById(R.id.txt_viewer_count))
					.setText(Integer.valueOf(session.getViewerCount()).toString());
			((TextView) rootView.findViewById(R.id.txt_people_count))
					.setText(Integer.valueOf(session.getPeopleCount())
							.toString());

		}

	}

	/**
	 * When the broadcaster's own id leaves, streamStarted is set and the stream ends with -103.
	 * Any other listed user is removed, and both counts drop by one instead of being recomputed
	 * from the list as in onUserJoined.
	 */
	@Override
	public void onUserLeft(String userId) {

		if (userId.equals(session.getUserDetails().getUserId())) {

			streamStarted = true;
			Logger2.logInfo("leftFromLiveStream: looks like some logout called");
			endSession(-103);
		} else {
			int index = indexOfViewer(userId);
			if (index != -1) {
				session.setViewerCount(session.getViewerCount() - 1);
				session.setPeopleCount(session.getPeopleCount() - 1);
				session.getViewerList().remove(index);

				viewersAdapter.notifyItemRemoved(index);

				((TextView) rootView.findViewById(R.id.txt_viewer_count))
						.setText(Integer.valueOf(session.getViewerCount()).toString());
				((TextView) rootView.findViewById(R.id.txt_people_count))
						.setText(Integer.valueOf(session.getPeopleCount())
								.toString());
			}
		}

	}

	/**
	 * Refreshes the gift widget's diamond display after the user's balance changes.
	 */
	@Override
	public void onDiamondBalanceChanged() {
		Logger2.logNotice("ReduceDiamondCount .......i am sender ");

		SliqLiveGiftsSenderWidget sliqLiveGiftsSenderWidget = ((SliqLiveGiftsSenderWidget) rootView
				.findViewById(R.id.widgetSendGifts));
		sliqLiveGiftsSenderWidget.refreshDiamonds();
	}

	/**
	 * Remote chat lines go through the same trimming and scrolling as local ones.
	 */
	@Override
	public void onChatMessage(LiveStreamChatMessage chatMessage) {
		addChatMessage(chatMessage);
	}

	/**
	 * Adds the gift's price to the coins earned, so 10 coins so far and a price of 5 give 15. It
	 * also sums per-sender counts in the gifters map, where the first gift from a sender stores
	 * the incoming metadata object itself for later gifts to update.
	 */
	@Override
	public void onGiftReceived(BroadcastMetadata metaData,
			SliqLiveThemeGroup sliqGiftDetails, GiftPrice priceData) {

		int coinsEarnedSoFar = this.session.getCoinsEarned() + priceData.getPrice();
		Logger2.logNotice("FFFFF GIFT RECEIVED ----------------------- coinsEarnedSoFar = "
				+ coinsEarnedSoFar);
		session.setCoinsEarned(coinsEarnedSoFar);

		BroadcastMetadata gifter = this.session.getGifters().get(metaData.getSenderId());
		if (gifter != null) {
			gifter.setCount(gifter.getCount() + metaData.getCount());
		} else {
			this.session.getGifters().put(metaData.getSenderId(), metaData);
		}

		if (this.rootView != null) {
			((TextView) this.rootView
					.findViewById(R.id.txt_coins_count)).setText(Integer
					.toString(this.session.getCoinsEarned()));

			// Gifts from this user skip the popup here, because onGiftSend has already shown it.
			if (!metaData.getSenderId().equals(XMPPClient.getInstanse().getMyID())) {
				showGiftPopup(this.rootLayout, sliqGiftDetails,
						priceData.getPriceIndex(), false, metaData);
			}
		}
	}

	/**
	 * Counts and animates each heart, local or remote; an index outside heartDrawables passes -1
	 * to the heart view. With showHeartInChat, a gift-styled chat row reading Sent heart is added,
	 * named as oneself for the user's own heart.
	 */
	@Override
	public void onHeartReceived(StreamStyle style, boolean showHeartInChat) {


		int heartCount = session.getHeartCount() + 1;
		Logger2.logInfo(logTag + " heartCount = " + heartCount + " showHeartInChat = " + showHeartInChat);
		int drawable = -1;
		if ((style.getHeartIndex() >= 0)
				&& (style.getHeartIndex() < SliqLiveConstants.heartDrawables.length)) {
			drawable = SliqLiveConstants.heartDrawables[style.getHeartIndex()];
		}

		heartView.receiveHearts(drawable);

		((TextView) rootView.findViewById(R.id.txt_heart_count)).setText(Integer
				.valueOf(heartCount).toString());

		session.setHeartCount(heartCount);

		if (showHeartInChat) {
			LiveStreamChatMessage message = new LiveStreamChatMessage();
			message.setSenderId(style.getSenderId());
			message.setMessageText("Sent heart");
			if (style.isSelf()) {
				message.setSenderName(activity.getResources().getString(
						R.string.string_my_self_me));
			} else {
				message.setSenderName(style.getSenderName());
			}
			message.markAsGift();
			message.setColorCode(style.getColor());
			onChatMessage(message);
		}
	}

	@Override
	public void onStreamIpReceived() {
		// The stream address has come: the broadcaster's stream starts now.
		if (session.isLive()) {
			LiveStreamBroadcastController.getInstance().startBroadcast();
		}
		// Then refreshes the counters and runs the first-time setup in onStreamMetaUpdated.
		onStreamMetaUpdated();
	}

	@Override
	public void onStreamMetaUpdated() {
		((TextView) rootView.findViewById(R.id.txt_heart_count)).setText(Integer
				.valueOf(session.getHeartCount()).toString());
		((TextView) rootView.findViewById(R.id.txt_coins_count))
				.setText(Integer.valueOf(session.getCoinsEarned()).toString());

		((TextView) rootView.findViewById(R.id.txt_viewer_count))
				.setText(Integer.valueOf(session.getViewerCount()).toString());

		((TextView) rootView.findViewById(R.id.txt_people_count))
				.setText(Integer.valueOf(session.getPeopleCount()).toString());

		// Only the first onStreamMetaUpdated initializes the session. Later starts only refresh the counters
		// shown above.
		if (!session.isInitialized()) {
			session.markInitialized();
			if (!session.isLive()) {
				// Only a viewer fetches the stream config.
				LiveStreamBroadcastController.getInstance().fetchStreamConfig();
			}

			if (!session.isLive()) {
				handler.postDelayed(durationTicker, 1000);

			}

			// A profile adapter built before the session id was known gets the id now.
			if (profileAdapter != null) {
				profileAdapter.setStreamId(session.getSessionId());
			}
		}
	}

	/**
	 * Records the reason unless a code is already set, marks the session closed so the ticker and
	 * late downloads stop, and finishes the activity.
	 */
	public void endSession(int reason) {
		if (LiveStreamBroadcastController.getInstance() != null) {
			LiveStreamBroadcastController.getInstance().setErrorCodeIfNone(reason);
		}

		markSessionClosed();

		activity.finish();
	}



	/**
	 * Stops the stream and writes the camera and mic state into AppConfig; the mute flag comes
	 * from the mic button's selected state, so rootView must exist.
	 */
	public void onStop() {

		LiveStreamBroadcastController.getInstance().stopStreaming();

		AppConfig configInstance = AppConfig.getInstance();
		if (configInstance != null) {
			configInstance.setCameraOn(false);
			configInstance.setMicrophoneMute(getMicButton().isSelected());
		}
	}

	/**
	 * Reply to the request made in showUserProfile; contact data overrides the server's name and
	 * tagline before the adapter sees it.
	 */
	@Override
	public void onUserBasicInfo(SliqLiveBroadcasterUserAllDetails selectedUserData) {

		if (profileAdapter != null) {
			enrichUserDetails(selectedUserData);
			profileAdapter.onUserDetailsReceived(selectedUserData);
		}
	}

	/**
	 * Ends the stream as a user close with -105, unless a code was recorded earlier.
	 */
	private void closeAndFinish() {
		if (LiveStreamBroadcastController.getInstance() != null) {
			LiveStreamBroadcastController.getInstance().setErrorCodeIfNone(-105);
		}
		markSessionClosed();
		activity.finish();
	}

	/**
	 * The broadcaster, viewer and request error callbacks all share the mapping in onError.
	 */
	@Override
	public void onBroadcasterError(int reason) {
		onError(reason);
	}

	@Override
	public void onViewerError(int reason) {
		onError(reason);
	}

	@Override
	public void onBroadcastRequested(int reason) {
		onError(reason);
	}

	@Override
	public void onViewerRequested(int reason) {
		onError(reason);
	}

	/**
	 * Maps an error code to a reaction. Connection, XMPP, parameter, IO and init codes show a
	 * dialog whose OK button closes the stream. -6 and -7 show a short toast and keep the stream
	 * running. Codes with no case close the stream at once.
	 */
	@Override
	public void onError(int reason) {

		Logger2.logInfo(logTag + "broadCastEnded : errorCode = " + reason);
		switch (reason) {
			case -108:
				if (LiveStreamBroadcastController.getInstance() != null) {
					LiveStreamBroadcastController.getInstance().setErrorCodeIfNone(-108);
				}
				markSessionClosed();

				activity.finish();
			default:
				closeAndFinish();
				break;
			case -107:
				showMessageDialog(this.activity.getResources().getString(R.string.failed_due_to_internet_conn));
				break;

			case -106:
				showMessageDialog(this.activity.getResources().getString(R.string.msg_broadcaster_error_xmpp));
				break;

			case -7:
				Toast.makeText(this.activity,
						R.string.str_error_queue_full, Toast.LENGTH_SHORT).show();
				break;
			case -6:
				Toast.makeText(this.activity,
						R.string.str_error_queue_full, Toast.LENGTH_SHORT).show();
				break;

			case -5:
				showMessageDialog(this.activity.getResources().getString(R.string.failed_due_to_internet_conn));
				break;

			case -4:
				showMessageDialog(this.activity.getResources().getString(R.string.msg_broadcaster_error_invalid_params));
				break;

			case -3:
				showMessageDialog(this.activity.getResources().getString(R.string.failed_due_to_internet_conn));
				break;

			case -2:
				showMessageDialog(this.activity.getResources().getString(R.string.msg_broadcaster_error_io_error));
				break;

			case -1:
				showMessageDialog(this.activity.getResources().getString(R.string.msg_broadcaster_error_init_failed));
				break;
		}

	}

	/**
	 * A camera error reported by the controller ends the stream like any other error code.
	 */
	@Override
	public void onBufferReleased(int code) {
		Logger2.logInfo(logTag + " camera error : code = " + code);
		onError(code);
	}

	/**
	 * One-way flag: nothing here resets it, and the log records the start time at the moment of
	 * closing.
	 */
	public void markSessionClosed() {
		sessionClosed = true;
		Logger2.logInfo("closeSession ts " + session.getStartTime());
	}

	/**
	 * Called by the gift widget; returns -1 before the UI exists and 0 otherwise. The price comes
	 * from the local gift table by gift id and price index, and the balance from shared
	 * preferences, read as 0 when unset. With enough diamonds the gift is shown and sent;
	 * otherwise a dialog offers to open the wallet.
	 */
	@Override
	public int onGiftSend(SliqLiveThemeGroup sliqLiveGiftsDetails, int giftPriceIndex) {
		if (rootLayout == null) {
			return -1;
		}

		BroadcastMetadata gifter = new BroadcastMetadata();

		long giftPriceIdToBeSent = XMPPClient.getInstanse().friendsDataBase.photoTable
				.getGiftPriceId(sliqLiveGiftsDetails.getId(), giftPriceIndex);
		Logger2.logNotice("FFFFF while sending gift .. gift Price id = "
				+ giftPriceIdToBeSent);

		// The sender name is the status name of the listing stored under this fixed key, or the
		// user's own id when that status name is null.
		Listing myListing = XMPPClient
				.getInstanse()
				.friendsDataBase
				.getContactById(new ContactKey("123456789012345678", null));

		String myId = XMPPClient.getInstanse().getMyID();
		String myChecksum = (myListing.getStatusName() == null) ? myId
				: myListing.getStatusName();
		gifter.setGiftId(Long.toString(giftPriceIdToBeSent));
		gifter.setCount(sliqLiveGiftsDetails.getDiamondValue());
		gifter.setSenderId(myId);
		gifter.setSenderName(myChecksum);

		GiftPrice price = XMPPClient.getInstanse().friendsDataBase.photoTable
				.getGiftPrice(giftPriceIdToBeSent);

		SharedPreferences globalSettings = this.activity
				.getSharedPreferences("Cliyp", 0);
		Long myDiamond = Long.valueOf(globalSettings.getLong("myDiamondBalance", 0));
		// Equality is enough: a balance of 100 and a price of 100 sends the gift. No balance is
		// deducted in this method.
		if (myDiamond >= price.getPrice()) {

			// The sender's own popup is shown here with the combo option on. onGiftReceived then
			// skips the popup for this user's own gifts, so it is not shown twice.
			showGiftPopup(this.rootLayout, sliqLiveGiftsDetails,
					giftPriceIndex, true, gifter);
			XMPPClient.getInstanse().sendGiftForStream(gifter,
					session.getSessionId(), colorCode);
		} else {

			final Activity mActivity = activity;
			String msgString = this.activity
					.getResources()
					.getString(R.string.insufficient_diamond_balance);

			View alertView = LayoutInflater.from(this.activity).inflate(
					R.layout.custom_alert_view, null);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			final AlertDialog dialog = builder.create();

			dialog.setView(alertView);

			TextView messageText = (TextView) (alertView
					.findViewById(R.id.txt_alert));
			messageText.setText(msgString);
			Button yesButton = ((Button) (alertView
					.findViewById(R.id.btn_alert_yes)));
			yesButton.setText(this.activity.getResources().getString(
					R.string.string_buy));
			Button cancelButton = ((Button) (alertView
					.findViewById(R.id.btn_alert_cancel)));
			cancelButton.setText(this.activity.getResources().getString(
					R.string.str_cancel));
			yesButton.setVisibility(View.VISIBLE);
			FontHelper.setRobotoRegular(yesButton);
			FontHelper.setRobotoRegular(messageText);
			cancelButton.setVisibility(View.VISIBLE);

			yesButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SliqLiveLauncher.openChooseWallet(mActivity);
					dialog.dismiss();
				}
			});

			cancelButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		}

		return 0;
	}

	/**
	 * Rounds dp times the screen density: 50 dp at density 2.75 gives 137.5, which rounds to 138
	 * px.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = activity.getResources()
				.getDisplayMetrics();
		return Math.round(dp * (displayMetrics.density));
	}

	/**
	 * Static, so successive popups take the next slot even when they come from different
	 * instances.
	 */
	private static int popupSlot = 0;

	/**
	 * Adds a full-width, 50 dp tall popup to parent, starting invisible, and then asks it to load
	 * its thumbnail. Own gifts get bindStream with the combo option; other senders' gifts get
	 * setStreamInfo.
	 */
	private void showGiftPopup(RelativeLayout parent,
			SliqLiveThemeGroup details, int index, boolean showCombo,
			BroadcastMetadata metaData) {

		Logger2.logInfo("giftsPopupItem :  creating");
		GiftPopupItem popupItem = new GiftPopupItem(
				parent.getContext(), details, index, showCombo,
				session.getUserDetails().getUserId(), this);

		RelativeLayout.LayoutParams giftPopLayoutParams = new RelativeLayout.LayoutParams(
				activity.getResources().getDisplayMetrics().widthPixels,
				dpToPx(50));

		if (showCombo) {
			popupItem.bindStream(metaData);
		} else {
			popupItem.setStreamInfo(metaData);
		}

		// popups are stacked in four rotating slots below the top bar
		giftPopLayoutParams.topMargin = dpToPx(60 + (popupSlot * 54));
		giftPopLayoutParams.leftMargin = dpToPx(20);
		giftPopLayoutParams.rightMargin = dpToPx(20);

		popupItem.setVisibility(View.INVISIBLE);
		parent.addView(popupItem, giftPopLayoutParams);
		popupSlot += 1;
		if (popupSlot >= 4) {
			popupSlot = 0;
		}
		popupItem.loadThumbnail();
	}

	/**
	 * These getters look the buttons up in rootView, so they need page 1 to exist.
	 */
	public ImageButton getSpeakerButton() {
		return (ImageButton) rootView.findViewById(R.id.live_stream_speaker);
	}

	public ImageButton getMicButton() {
		return (ImageButton) rootView.findViewById(R.id.live_stream_mic);
	}


	public ImageButton getBluetoothButton() {
		return (ImageButton) rootView.findViewById(R.id.live_stream_bluetooth);
	}


	public boolean isStreamStarted() {
		return streamStarted;
	}

	/**
	 * Single-button alert: OK dismisses it and closes the stream through closeAndFinish, so each
	 * error shown here ends the session; the cancel button is hidden.
	 */
	private void showMessageDialog(String errorMessage) {

		View alertView = LayoutInflater.from(activity).inflate(
				R.layout.custom_alert_view, null);

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog dialog = builder.create();

		dialog.setView(alertView);

		TextView messageText = (TextView) (alertView
				.findViewById(R.id.txt_alert));
		messageText.setText(errorMessage);
		Button yesButton = ((Button) (alertView.findViewById(R.id.btn_alert_yes)));
		Button cancelButton = ((Button) (alertView
				.findViewById(R.id.btn_alert_cancel)));
		yesButton.setText(activity.getResources().getString(R.string.str_ok));
		cancelButton.setVisibility(View.GONE);
		FontHelper.setRobotoRegular(yesButton);
		FontHelper.setRobotoRegular(messageText);
		cancelButton.setVisibility(View.GONE);

		yesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				closeAndFinish();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Popup callback that adds the gift's chat row, carrying the price index as the gift count,
	 * the own-gift flag and the gift's colour.
	 */
	@Override
	public void onGiftSent(SliqLiveThemeGroup details, int index,
			boolean ownGift, BroadcastMetadata metaData) {
		Logger2.logInfo("sliqlive : OnGiftPopupAnimationStart : ");
		LiveStreamChatMessage message = new LiveStreamChatMessage();
		message.setSenderId(metaData.getSenderId());
		message.setMessageText("Sent gift");
		message.setSenderName(metaData.getSenderName());
		message.setGiftCount(index);
		message.setGift(details);
		message.setSelf(ownGift);
		message.setColorCode(details.getColour());
		addChatMessage(message);
	}

	@Override
	public void onPopupFinished() {
		Logger2.logInfo("sliqlive : OnGiftPopupAnimationEnd : ");
	}

	/**
	 * Cache and download key for a user's thumbnail: user 42 gives Live/42/42_thumb_1.jpg.
	 */
	private static String profileThumbPath(String userId) {
		return "Live/" + userId + "/" + userId + "_thumb_1.jpg";

	}

	/**
	 * Receives the result of a ProfileDownloadTask and drops it once the session is closed. On
	 * success the bitmap is cached under its key. The target view is updated only if it still
	 * shows the user the download was for, because recycled holders or the profile button may have
	 * moved on to someone else. The temporary file is then deleted.
	 */
	@Override
	public void downloadProfileFromS3Done(int transactionState,
			Object currentUrl, Bitmap bitmap, Object viewToBeUpdated,
			String downLoadKey, String absolutePath, String profileType) {
		Logger2.logNotice(logTag
				+ "  Downloaded Bitmap = " + bitmap + " id = " + currentUrl
				+ " Tag = " + downLoadKey + " profileType = " + profileType);

		if (sessionClosed) {
			return;
		}

		// A non-zero state counts as a failure: nothing is cached, and the target keeps its
		// placeholder.
		if (transactionState != 0) {
			Logger2.logInfo("GGGGGGG profile ... save failed for "
					+ downLoadKey);
		} else {
			XMPPClient.getInstanse().getBitmapCache()
					.put(downLoadKey, bitmap);
			// For the profile panel, currentUrl carries the user id the download was for, and the
			// button's tag holds the user now shown.
			if (profileType.equals("fullProfile")) {
				String userId = (String) currentUrl;
				SliqLiveBroadcasterUserAllDetails details = (SliqLiveBroadcasterUserAllDetails) ((ImageButton) viewToBeUpdated)
						.getTag();
				Logger2.logNotice(logTag + "GGGGGGG fullProfile " +
						"Downloaded for user  " + downLoadKey + " userId = " + userId + "   " + details.getUserId());
				if ((details != null) &&
						(userId.equals(details.getUserId()))) {
					Logger2.logNotice(logTag + "FFFFF fullProfile Downloaded for user  " + downLoadKey +
							" userId = " + userId + "   " + details.getUserId());
					Bitmap bm = DevUtil.toRoundedBitmap(bitmap, (int) activity
							.getResources().getDimension(R.dimen.list_profile_pic_width));
					((ImageButton) viewToBeUpdated).setImageBitmap(bm);
					((ImageButton) viewToBeUpdated).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.btn_user_profile).setVisibility(View.INVISIBLE);
				}
			} else if (profileType.equals("broadcaster")) {
				String userId = (String) currentUrl;
				Logger2.logNotice(logTag + "GGGGGGG broadcaster Downloaded for user  " + downLoadKey);
				if (userId.equals(this.session.getUserDetails().getUserId())) {
					Bitmap bm = DevUtil.toRoundedBitmap(bitmap, (int) activity
							.getResources().getDimension(R.dimen.list_profile_pic_width));
					((ImageButton) viewToBeUpdated).setImageBitmap(bm);
					((ImageButton) viewToBeUpdated).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.btn_broadcaster_profile)
							.setVisibility(View.INVISIBLE);
				}
			} else if (profileType.equals("viewer")) {
				String userId = (String) currentUrl;
				Logger2.logNotice(logTag + "GGGGGGG viewer Downloaded for viewer  " + downLoadKey);
				ViewersRecyclerAdapter.ViewersItemHolder holder = (ViewersRecyclerAdapter.ViewersItemHolder) viewToBeUpdated;
				// The strip holder's name button carries the label of the viewer it currently
				// shows; the picture is applied only when that key still matches.
				if (userId.equals(((SliqLiveTimedLabel) holder.nameButton
						.getTag()).getKey())) {
					Bitmap bm = DevUtil.toRoundedBitmap(bitmap, (int) activity
							.getResources().getDimension(R.dimen.list_profile_pic_width));

					holder.profileImage.setImageBitmap(bm);
					holder.profileImage.setVisibility(View.VISIBLE);
					holder.nameButton.setVisibility(View.INVISIBLE);
				}

			} else if (profileType.equals("viewers_list")) {
				String userId = (String) currentUrl;
				Logger2.logNotice(logTag + "GGGGGGG viewers_list Downloaded for viewer  " + downLoadKey);
				ViewerGridAdapter.ViewerSideHolder holder = (ViewerGridAdapter.ViewerSideHolder) viewToBeUpdated;
				// The grid holder's image carries the label of its current viewer, which is
				// checked the same way.
				if (userId.equals(((SliqLiveTimedLabel) holder.profileImage
						.getTag()).getKey())) {
					Bitmap bm = DevUtil.toRoundedBitmap(bitmap, (int) activity
							.getResources().getDimension(R.dimen.list_profile_pic_width));
					holder.profileImage.setImageBitmap(bm);
					holder.profileImage.setVisibility(View.VISIBLE);
					holder.defaultProfileButton.setVisibility(View.INVISIBLE);
				}
			} else {
				Logger2.logNotice(logTag + " FIXME .. Invalid Profile Type Picture Downloaded");
			}
			// Once the bitmap is cached, the local copy is deleted.
			File fileForProfile = new File(absolutePath);

			if (fileForProfile.exists()) {
				Logger2.logNotice("DeleteLocalFile " + "........ After downloading for "
						+ downLoadKey);
				fileForProfile.delete();
			}
		}
	}

	/**
	 * Reflects the keyboard request made in toggleChatInput's posted runnable, not just whether
	 * the input is visible.
	 */
	public boolean isChatInputShown() {
		return chatInputShown;
	}
}
