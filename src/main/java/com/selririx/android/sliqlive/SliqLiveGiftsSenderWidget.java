/*
 * Shows a panel for picking a gift and a quantity, then hands both to a listener. Every
 * constructor calls init, which may request account info once per install (tracked in shared
 * preferences), creates a gifts model with a storage client and a Handler that points back to this
 * view, inflates the layout, and wires a two-row sideways grid of gifts, a diamond-balance header
 * and a quantity drop-down. The model's message 2 reaches handleMessage and redraws the grid.
 * Tapping a gift updates both the adapter highlight and selectedGift, and the send button passes
 * selectedGift and giftCount to OnGiftSendListener.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.selririx.android.sliqlive.DataStructure.SliqLiveThemeGroup;
import com.selririx.android.uicommons.RecyclerClickHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SliqLiveGiftsSenderWidget extends RelativeLayout implements Handler.Callback, View.OnClickListener {

	public SliqLiveGiftsSenderWidget(Context context) {
		super(context);
		init();
	}

	public SliqLiveGiftsSenderWidget(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public SliqLiveGiftsSenderWidget(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init();
	}

	/**
	 * May stay null, in which case sendGift does nothing.
	 */
	private OnGiftSendListener listener = null;

	public void setListener(OnGiftSendListener listener) {
		this.listener = listener;
	}

	private RecyclerView giftsRecyclerView;
	private View diamondView;
	private View diamondArrow;
	private TextView diamondsText;
	private View rootView;

	private View giftCountDropDown;
	private View sendButton;
	private TextView giftCountText;

	private View giftCountMenu = null;
	private ListView giftCountListView = null;

	/**
	 * Holds the quantity choices. The item click handler reads the chosen value back from it.
	 */
	ListAdapter countAdapter = null;

	/**
	 * The int returned by onGiftSend is not read by sendGift.
	 */
	public interface OnGiftSendListener {
		public int onGiftSend(SliqLiveThemeGroup gift, int quantity);
	}

	private void init() {

		// "settingProfileFirstTime" defaults to true, so the first widget built on an install
		// requests the account info and then stores false. Later widgets skip the request. commit
		// writes the value synchronously.
		SharedPreferences myPrefs1 = this.getContext().getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		Boolean SettingUpProfile = myPrefs1.getBoolean("settingProfileFirstTime", true);
		SharedPreferences.Editor editor1 = myPrefs1.edit();
		Logger2.logNotice("SYNCCCC .. Profile Setting first time  = " + SettingUpProfile);
		if (SettingUpProfile) {
			String ProfileName = XMPPClient.getInstanse().getMyID();
			XMPPClient.getInstanse().getUserBasicLiveAccountInfo(ProfileName);
			editor1.putBoolean("settingProfileFirstTime", false);
			editor1.commit();

		}

		// Handler(this) sends the model's messages, on the looper of the constructing thread, to
		// handleMessage.
		Handler h = new Handler(this);
		giftsSource = new SliqLiveGiftsModel(this.getContext(),
				XMPPClient.getInstanse().xmppGetProfileBucketName(), h, new AmazonS3Client(new BasicAWSCredentials(
						XMPPClient.getInstanse().xmppGetAccessKey(), XMPPClient.getInstanse().xmppGetSecretKey())));
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			// The layout is attached into this RelativeLayout. Header and footer are fully opaque,
			// and the content area is 0.9 alpha so a little of what lies behind shows through.
			rootView = inflater.inflate(R.layout.sliq_live_gifts_sender_widget, this, true);
			Logger2.logNotice("SetAlphaForGift .... Set the Gift Alpha");
			rootView.findViewById(R.id.sliq_live_gifts_sender_widget_header).setAlpha(1);
			rootView.findViewById(R.id.sliq_live_gifts_sender_widget_footer).setAlpha(1);
			rootView.findViewById(R.id.sliq_live_gifts_sender_widget_content).setAlpha((float) 0.9);
		}

		giftsRecyclerView = (RecyclerView) rootView.findViewById(R.id.sliq_live_gifts_horizontal_scroll_view);
		giftsRecyclerView.setHasFixedSize(true);
		// Span count 2 with HORIZONTAL orientation gives two rows that scroll sideways.
		GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 2, LinearLayoutManager.HORIZONTAL,
				false);

		giftsRecyclerView.setLayoutManager(layoutManager);

		giftsAdapter = new GiftsAdapter();
		giftsRecyclerView.setAdapter(giftsAdapter);

		RecyclerClickHelper.addTo(giftsRecyclerView).setOnItemClickCallback(new RecyclerClickHelper.ItemClickCallback() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position) {
				// The adapter is updated first so the highlight moves, then the gift at the same
				// position is stored for sendGift.
				giftsAdapter.setSelected(position);
				SliqLiveThemeGroup gift = (((GiftsAdapter) recyclerView.getAdapter()).getGift(position));
				setSelectedGift(gift);
			}
		});
		diamondArrow = rootView.findViewById(R.id.diamond_arrow);
		diamondView = rootView.findViewById(R.id.diamond);
		// The balance is read once here. refreshDiamonds must be called to show a later change.
		long diamondsNumber = DiamondWallet.getBalance(getContext());
		diamondsText = (TextView) rootView.findViewById(R.id.text_sliq_live_send_gifts_header_diamonds);
		diamondsText.setText(Long.toString(diamondsNumber));

		// All three header views open the wallet chooser through onClick.
		diamondArrow.setOnClickListener(this);
		diamondView.setOnClickListener(this);
		diamondsText.setOnClickListener(this);

		giftCountDropDown = rootView.findViewById(R.id.button_gift_count_drop_down);
		sendButton = rootView.findViewById(R.id.button_gift_send);

		giftCountText = (TextView) rootView.findViewById(R.id.text_gift_count);
		giftCountMenu = rootView.findViewById(R.id.gift_count_menu_view);
		giftCountListView = (ListView) rootView.findViewById(R.id.gift_item_count_selection_listview);
		countAdapter = new GiftCountAdapter(this.getContext());
		giftCountListView.setAdapter(countAdapter);

		giftCountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1, int position, long id) {
				// Items are Integers taken from SliqLiveConstants.amounts. The choice sets
				// giftCount and its label, then closes the menu.
				Integer gc = (Integer) countAdapter.getItem(position);
				giftCount = gc;
				giftCountText.setText(gc.toString());
				giftCountMenu.setVisibility(View.GONE);
			}
		});
		giftCountDropDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the quantity menu.
				if (giftCountMenu.getVisibility() == View.VISIBLE) {
					giftCountMenu.setVisibility(View.GONE);
				} else {
					giftCountMenu.setVisibility(View.VISIBLE);
				}
			}
		});
		giftCountDropDown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// The menu also closes when the drop-down loses focus.
				if (!b)
					giftCountMenu.setVisibility(View.GONE);

			}
		});
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes the menu before sending so it never stays open over the panel.
				giftCountMenu.setVisibility(View.GONE);
				sendGift();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only message 2 is handled, and it redraws the whole grid. Returning false lets the
		// Handler's own handleMessage run too, which for a plain Handler does nothing.
		switch (msg.what) {
		case 2:
			if (giftsAdapter != null) {
				giftsAdapter.notifyDataSetChanged();
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.diamond_arrow:
		case R.id.text_sliq_live_send_gifts_header_diamonds:
		case R.id.diamond:
			SliqLiveLauncher.openChooseWallet(getContext());
			break;
		}
	}

	public void refreshDiamonds() {
		long diamondsNumber = DiamondWallet.getBalance(getContext());
		// Looks up the header text view again and shows the current wallet balance.
		diamondsText = (TextView) rootView.findViewById(R.id.text_sliq_live_send_gifts_header_diamonds);
		diamondsText.setText(Long.toString(diamondsNumber));
	}

	/**
	 * Lists the quantities from SliqLiveConstants.amounts in their declared order. An item's id is
	 * its position.
	 */
	public final class GiftCountAdapter extends BaseAdapter {

		public GiftCountAdapter(Context context) {
			super();
			this.context = context;
			Collections.addAll(values, SliqLiveConstants.amounts);
		}

		@Override
		public Object getItem(int position) {
			return getValueAt(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// Reuses a recycled row through the holder stored in its tag, so findViewById runs
			// only when a row is first inflated.
			Integer value = getValueAt(position);
			View view = arg1;
			CountViewHolder holder = null;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.sliq_live_gift_count_number_item, arg2, false);
				holder = new CountViewHolder();

				holder.text = (TextView) view.findViewById(R.id.txt_gift_count);
				view.setTag(holder);
			} else {
				holder = (CountViewHolder) view.getTag();
			}
			holder.text.setText(value.toString());
			return view;
		}

		@Override
		public int getCount() {
			return values.size();
		}

		private Integer getValueAt(int position) {
			return values.get(position);
		}

		private Context context = null;
		List<Integer> values = new ArrayList<Integer>();

		final class CountViewHolder {
			TextView text;

		}
	}

	/**
	 * Gift tiles come straight from giftsSource. A selectedPosition of -1 means no tile is
	 * highlighted.
	 */
	final class GiftsAdapter extends RecyclerView.Adapter {

		private int selectedPosition = -1;

		public GiftsAdapter() {
			super();
		}

		private int layoutId = R.layout.sliq_live_gift_item;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View itemView = inflater.inflate(layoutId, parent, false);
			// Each tile is a square a quarter of the parent's measured width. For example, an 800
			// px wide list gives 200 × 200 tiles, about four tiles visible across.
			int size = parent.getMeasuredWidth() / 4;
			GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
			params.height = size;
			params.width = size;
			itemView.setLayoutParams(params);
			itemView.setMinimumWidth(size);
			itemView.setMinimumHeight(size);
			return new GiftViewHolder(itemView);
		}

		@Override
		public int getItemCount() {
			// Read from the model on each call, so a redraw after message 2 picks up newly loaded
			// gifts.
			return giftsSource.getGiftCount();
		}

		public SliqLiveThemeGroup getGift(int position) {
			SliqLiveThemeGroup gift;
			if (giftsSource != null)
				gift = giftsSource.getGift(position);
			else
				gift = null;

			return gift;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			
			final GiftViewHolder vh = (GiftViewHolder) holder;
			final SliqLiveThemeGroup gift = getGift(position);
			
			// The background is set on every bind because holders are recycled, so a reused tile
			// must drop an old highlight.
			if (selectedPosition == position) {
				vh.itemView.setBackgroundResource(R.drawable.sliq_live_gift_item_background_selected);
			} else {
				vh.itemView.setBackgroundResource(R.drawable.sliq_live_gift_item_background_normal);
			}

			vh.priceText.setText(Integer.toString(gift.getDiamondValue()));
			final ImageView view = vh.picView;
			// With a URL, loading waits until the first pre-draw so the image view has a measured
			// size to resize to. The listener removes itself, so it runs once per bind. With an
			// empty URL, any pending request on the recycled view is cancelled and the image
			// cleared.
			if (!gift.getImageUrl().isEmpty()) {
				
				vh.picView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						view.getViewTreeObserver().removeOnPreDrawListener(this);
						int tvHeight = view.getMeasuredHeight();
						int tvWidth = view.getMeasuredWidth();
						String fileName = gift.getImageUrl();
						Picasso icon = Picasso.with(getContext());
						icon.areIndicatorsEnabled();
						icon.isLoggingEnabled();
						icon.load(fileName).resize(tvWidth, tvHeight).centerInside().tag(this)
								.into(view, new Callback() {

									@Override
									public void onSuccess() {
										Logger2.logInfo("giftsPopupItem : profile pic downloaded success");
									}

									@Override
									public void onError() {
										Logger2.logInfo("giftsPopupItem : profile pic downloaded failed");
									}
								});
						// Returning true lets the pending draw go ahead.
						return true;

					}
				});
			} else {
				Picasso.with(getContext()).cancelRequest(view);
				view.setImageDrawable(null);
			}
			
		}

		/**
		 * For example, moving from tile 1 to tile 3 rebinds 1 with the normal background and 3
		 * with the selected one.
		 */
		public void setSelected(int position) {
			// This code is meant for single selection.
			
			// refresh / deselect previous selection:
			notifyItemChanged(selectedPosition); 
			
			// set new position
			selectedPosition = position;
			
			// set current selection
			notifyItemChanged(selectedPosition); 
		}

		public final class GiftViewHolder extends RecyclerView.ViewHolder {

			private ImageView picView;
			private TextView priceText;
			private View itemView;

			public GiftViewHolder(View itemView) {
				super(itemView);
				picView = (ImageView) itemView.findViewById(R.id.sliq_live_gift_pic);
				priceText = (TextView) itemView.findViewById(R.id.gift_item_price_in_diamond);
				this.itemView = itemView;
			}
		}
	}

	/**
	 * Sends only when a gift has been chosen, the count is above zero and a listener is set.
	 * Otherwise the call does nothing.
	 */
	public void sendGift() {

		if (selectedGift != null) {
			if (giftCount > 0) {
				if (listener != null) {
					listener.onGiftSend(selectedGift, giftCount);
				}
			}
		}

	}

	private SliqLiveGiftsModel giftsSource = null;
	private SliqLiveThemeGroup selectedGift = null;
	/**
	 * Starts at 1, so a gift can be sent without opening the quantity menu.
	 */
	private int giftCount = 1;
	private GiftsAdapter giftsAdapter = null;

	/**
	 * Sets the gift to send without moving the grid highlight. The click handler updates both.
	 */
	public void setSelectedGift(SliqLiveThemeGroup selectedGift) {
		this.selectedGift = selectedGift;
	}
}
