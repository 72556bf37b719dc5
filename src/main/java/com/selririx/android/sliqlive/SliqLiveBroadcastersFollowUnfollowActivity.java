/*
 * Lists the accounts a user follows, or the accounts that follow the user, as chosen by the
 * "broadcasters_following" extra, for the account id in "sliq_live_user_id". An AccountInfoLoader,
 * built with that flag, that id and a main-looper Handler, supplies the entries. Messages to the
 * handler toggle a loading overlay, and on code 2 refresh the FollowAdapter and the title count.
 * Each row shows a Picasso-loaded profile picture, a name, and a follow button that appears only
 * on one's own followings list. Clicking the button sends a follow or unfollow request through
 * XMPPClient, records the row locally and adjusts a stored followings count.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.cliyp.BaseActivity;
import com.selririx.android.sliqlive.DataStructure.SliqLiveTimedLabel;
import com.selririx.android.uicommons.CircleImageView;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class SliqLiveBroadcastersFollowUnfollowActivity extends BaseActivity {
    /**
     * True for the followings list and false for the followers list; it picks the title wording
     * and decides whether rows can show a follow button.
     */
    private boolean following = true;
	private AccountInfoLoader broadcasters;
	private ListView listView = null;
	private FollowAdapter adapter = null;
    private String broadcasterId;
	/**
	 * Bound to the main looper, so the view changes made for loader messages run on the UI thread.
	 */
	private Handler handler4 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        following = extras.getBoolean("broadcasters_following");
        broadcasterId = extras.getString("sliq_live_user_id");
        setContentView(R.layout.sliq_live_broadcasters_follow_unfollow_activity);
        initActionBar(this);
        toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(RelativeLayout.VISIBLE);
        backButton.setVisibility(RelativeLayout.VISIBLE);
        listView = (ListView)findViewById(R.id.sliq_live_broadcasters_follow_unfollow_listView);
        adapter = new FollowAdapter(this);
        handler4 = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message inputMessage) {
                switch (inputMessage.what) {
                case 1:
                	findViewById(R.id.loading_overlay_screen).setVisibility(View.VISIBLE);
                    break;
                case 2:
                	adapter.notifyDataSetChanged();
                    findViewById(R.id.loading_overlay_screen).setVisibility(View.GONE);
                    // The count is read from the loader when the message is handled, e.g. 12
                    // entries on the followings list give "Following (12)".
                    int count = broadcasters.getEntryCount();
                    String title = following ? "Following (" + Integer.toString(count) + ")" : "Followers (" + Integer.toString(count) + ")";
                    titleView.setText(title);
                    break;
                case 4:
                    findViewById(R.id.loading_overlay_screen).setVisibility(View.GONE);
                    break;
                }
                super.handleMessage(inputMessage);
            }
        };
        // The adapter is created above but attached only below, after the loader exists, so its
        // first getCount reads from the loader.
        broadcasters = new AccountInfoLoader(following, handler4, broadcasterId);
        // This first title uses the count the loader reports right after construction; message 2
        // later rewrites it with the count at that time.
        int count = broadcasters.getEntryCount();
        String title = following ? "Following (" + Integer.toString(count) + ")" : "Followers (" + Integer.toString(count) + ")";
        titleView.setText(title);
        listView.setAdapter(adapter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Shows a long toast naming the broadcaster, "Follow : name" when show is true and "Unfollow :
     * name" otherwise; it always returns true.
     */
    public final boolean toggleFollowToast(SliqLiveTimedLabel broadcaster, boolean show) {
        if (show) {
            String message = "Follow : " + broadcaster.getValue();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        else {
            String message = "Unfollow : " + broadcaster.getValue();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    private static final class FollowViewHolder {
        CircleImageView profileImage;
        TextView nameView;
        Button followButton;
    }

    final class FollowAdapter extends BaseAdapter {
        /**
         * Rows unfollowed on this screen, keyed by the entry id narrowed to int; a present key
         * means the button reads "Follow". The map belongs to the adapter, so it starts empty
         * whenever the activity is created again.
         */
        private HashMap<Integer, SliqLiveTimedLabel> unfollowed = new HashMap<Integer, SliqLiveTimedLabel>();
        private Context context;
        public FollowAdapter(Context context) {
            this.context = context;
        }
        @Override
        public final int getCount() {
            int entryCount = 0;
            // Returns 0 while the loader field is still unassigned.
            if (broadcasters != null)
                entryCount = broadcasters.getEntryCount();
            return entryCount;
        }
        @Override
        public final Object getItem(int position) {
            return getBroadcaster(position);
        }
        private SliqLiveTimedLabel getBroadcaster(int position) {
            SliqLiveTimedLabel broadcaster = null;
            if (broadcasters != null)
                broadcaster = broadcasters.getEntry(position);
            return broadcaster;
        }
        @Override
        public final long getItemId(int position) {
            return getBroadcaster(position).getId();
        }
        @Override
        public final View getView(int position, View view, ViewGroup parent) {
        	final SliqLiveTimedLabel broadcaster = getBroadcaster(position);
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.sliq_live_broadcaster_follow_unfollow_listview_item, parent, false);
                FollowViewHolder viewHolder = new FollowViewHolder();
                viewHolder.nameView = (TextView)view.findViewById(R.id.sliq_live_broadcaster_name);
                viewHolder.profileImage = (CircleImageView)view.findViewById(R.id.sliq_live_broadcaster_profile_image);
                viewHolder.followButton = (Button)view.findViewById(R.id.sliq_live_broadcaster_button_follow_unfollow);
                view.setTag(viewHolder);
            }
            FollowViewHolder holder = (FollowViewHolder) view.getTag();
            // Compares the XMPP client's own id with the id from the extras; the button shows only
            // when both match and the followings list is open.
            boolean mine = XMPPClient.getInstanse().getMyID().equals(broadcasterId);
            if (following && mine)
                holder.followButton.setVisibility(Button.VISIBLE);
            else
                holder.followButton.setVisibility(Button.GONE);
            String userId = broadcaster.getKey();
            final String fileName = userId + "_thumb_1"; 
            // The thumbnail URL is built from the entry key, e.g. key u42 gives u42_thumb_1.jpg
            // under the profile bucket's Live/u42 folder.
            final String pictureUrl = "https://media-cdn.example/" + XMPPClient.getInstanse().xmppGetProfileBucketName() + "/Live/" + userId + "/" + fileName + ".jpg" ;
            Logger2.logInfo("giftsPopupItem : thumbPathSmall : " + pictureUrl);
            final ImageView imageView = holder.profileImage;
            // Loading waits until pre-draw because resize needs the view's measured width and
            // height, which are zero before the first measure pass.
            imageView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public final boolean onPreDraw() {
                            // Remove after the first run so it doesn't fire forever
                            imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            int imageViewHeight = imageView.getMeasuredHeight();
                            int imageViewWidth = imageView.getMeasuredWidth();
                            Picasso imageLoader = Picasso.with(SliqLiveBroadcastersFollowUnfollowActivity.this);
                            imageLoader.areIndicatorsEnabled();
                            imageLoader.isLoggingEnabled();
                            imageLoader.load(pictureUrl)
                                .error(R.drawable.error)
                                .resize(imageViewWidth, imageViewHeight)
                                .centerCrop().tag(this).into(imageView);
                            return true;
                        }
                    });			
            holder.nameView.setText(broadcaster.getValue());
            // The click handler below reads the entry back from this button tag.
            holder.followButton.setTag((Object)broadcaster);
            // The label is set again from the unfollowed map on every bind, because a recycled row
            // would otherwise keep the previous row's text.
            if (unfollowed.get((int)broadcaster.getId()) == null) {
                holder.followButton.setText("Unfollow");
            }
            else {
                holder.followButton.setText("Follow");
            }
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SliqLiveTimedLabel broadcaster = (SliqLiveTimedLabel)view.getTag();
                    if (unfollowed.get((int)broadcaster.getId()) == null) {
                        toggleFollowToast(broadcaster, false);
                        ((Button)view).setText("Follow");
                        // Recording the id makes later binds and the next click on this row treat
                        // it as unfollowed.
                        unfollowed.put((int)broadcaster.getId(), broadcaster);
                        XMPPClient.getInstanse().sendUnfollowUser(broadcaster.getKey());
						SharedPreferences preferences = getSharedPreferences("Cliyp", 0);
						SharedPreferences.Editor editor = preferences.edit();
						// The stored count defaults to 0, e.g. a stored 5 becomes 4 and the title
						// reads "Following (4)"; the title shows this stored count, not the list
						// size.
						int myFollowingsCount = preferences.getInt("myFollowingsCount", 0);
						myFollowingsCount--;
						editor.putInt("myFollowingsCount", myFollowingsCount);
				        String title = following ? "Following (" + Integer.toString(myFollowingsCount) + ")" : "Followers (" + Integer.toString(myFollowingsCount) + ")";
				        titleView.setText(title);
				        // commit writes the new count synchronously, after the title has already
				        // been changed.
				        editor.commit();
                    }
                    else {
                        toggleFollowToast(broadcaster, true);
                        ((Button)view).setText("Unfollow");
                        // Removing the id puts the row back in the followed state for later binds
                        // and clicks.
                        unfollowed.remove((int)broadcaster.getId());
                        // Following sends both the key and the display name, while unfollowing
                        // sends only the key.
                        XMPPClient.getInstanse().sendFollowUser(broadcaster.getKey(), broadcaster.getValue());
						SharedPreferences preferences = getSharedPreferences("Cliyp", 0);
						SharedPreferences.Editor editor = preferences.edit();
						int myFollowingsCount = preferences.getInt("myFollowingsCount", 0);
						// e.g. a stored 4 becomes 5 and the title reads "Following (5)".
						myFollowingsCount++;
						editor.putInt("myFollowingsCount", myFollowingsCount);
				        String title = following ? "Following (" + Integer.toString(myFollowingsCount) + ")" : "Followers (" + Integer.toString(myFollowingsCount) + ")";
				        titleView.setText(title);
				        editor.commit();
                    }
                }
            });

            return view;
        }
    }

}
