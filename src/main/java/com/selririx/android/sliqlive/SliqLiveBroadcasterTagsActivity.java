/*
 * Shows a read-only list of tag strings passed in through the launching intent's extras under
 * "broadcast_tags_list". onCreate stores that list in the tags field, puts the tag count in the
 * toolbar title, and gives a TagsAdapter to the ListView. The adapter reads the same field on
 * every call, so the rows show whatever list onCreate stored.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.android.cliyp.BaseActivity;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.List;

public class SliqLiveBroadcasterTagsActivity extends BaseActivity {
	private static final class TagViewHolder {
        TextView tagName;
    }
	/**
	 * Replaced as a whole in onCreate by the intent's list, which may be null; the adapter is only
	 * attached when it is not.
	 */
	private List<String> tags = new ArrayList<String>();
	private final class TagsAdapter extends BaseAdapter {
		Context context;
		public TagsAdapter(Context context) {
			this.context = context;
		}
		@Override
		public final int getCount() {
			return tags.size();
		}
		@Override
		public final Object getItem(int position) {
			return getTag(position);
		}
		private String getTag(int position) {
			return tags.get(position);
		}
		@Override
		public final long getItemId(int position) {
			return position;
		}
		@Override
		public final View getView(int position, View view, ViewGroup parent) {
			String vod = getTag(position);
			if (view == null) {
				// Inflation and view lookup happen only for a fresh row; a recycled row already
				// carries its TagViewHolder in the view tag, so it only needs its text set again.
				view = LayoutInflater.from(context).inflate(R.layout.sliq_live_broadcaster_tags_listview_item, parent, false);
				TagViewHolder viewHolder = new TagViewHolder();
				viewHolder.tagName = (TextView) view.findViewById(R.id.sliq_live_broadcaster_tag_name);
				view.setTag(viewHolder);
			}
			TagViewHolder holder = (TagViewHolder) view.getTag();
			// Each tag is shown with a leading hash, e.g. "music" becomes "#music".
			holder.tagName.setText("#" + vod);
			return view;
		}
	}
	
    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	tags = getIntent().getExtras().getStringArrayList("broadcast_tags_list");
        // When the extra holds no list, no layout is set and the screen stays empty.
        if (tags != null) {
	        setContentView(R.layout.sliq_live_broadcaster_tags_activity);
	        initActionBar(this);
	        toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(RelativeLayout.VISIBLE);
	        // For three tags this gives "Tags (3)".
	        String title = "Tags" + " (" + tags.size() + ")";
	        titleView.setText(title);
	        backButton.setVisibility(RelativeLayout.VISIBLE);
	        
	        ListView listView = (ListView) findViewById(R.id.sliq_live_broadcaster_tags_listview);
	        listView.setAdapter(new TagsAdapter(this));
        }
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

}
