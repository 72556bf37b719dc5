/*
 * Shows the broadcasters of a single category, received as a parcelable under
 * "broadcast_category". onCreate wraps that category in a list, hands the list to a
 * SliqLiveBroadcastersListView for display, and titles the toolbar with the category name. When no
 * category is passed, nothing is laid out.
 */
package com.selririx.android.sliqlive;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.selririx.android.cliyp.BaseActivity;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcastCategory;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.List;

public class SliqLiveBroadcastersCategoryActivity extends BaseActivity {
	private List<SliqLiveBroadcastCategory> categories = null;
	private SliqLiveBroadcastersListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SliqLiveBroadcastCategory category = (SliqLiveBroadcastCategory)getIntent().getExtras().getParcelable("broadcast_category");
        if (category != null) {
	        // categories starts null, so the list handed on holds just the category from this
	        // intent.
	        if (categories == null)
	        	categories = new ArrayList<SliqLiveBroadcastCategory>();
	        categories.add(category);
	        setContentView(R.layout.sliq_live_broadcasters_category_activity);
	        initActionBar(this);
	        // The list view only exists after setContentView has inflated the layout, so this
	        // lookup and initialize must follow it.
	        listView = (SliqLiveBroadcastersListView)findViewById(R.id.sliq_live_broadcasters_listView);
	        listView.initialize(categories);
	        toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(RelativeLayout.VISIBLE);
	        titleView.setText(category.getName());
	        backButton.setVisibility(RelativeLayout.VISIBLE);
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
