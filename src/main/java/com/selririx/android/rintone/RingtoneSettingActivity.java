/*
 * Shows the ringtone picker screen. It sets the layout, then attaches a RingtoneAdapter that loads
 * the entries and wires up the done, cancel and back buttons, and finally applies the theme
 * colours.
 */
package com.selririx.android.rintone;

import android.app.ListActivity;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.selririx.android.cliyp.ThemeColors;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Map;

public class RingtoneSettingActivity extends ListActivity {

	private ListView listView = null;

	private RingtoneAdapter adapter= null;

	ArrayList<Map<String,Uri>> ringtones = new ArrayList<Map<String,Uri>>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ringtone_list_view);
		listView = getListView();

		// This comes after setContentView because the adapter's constructor finds its buttons in
		// this layout.
		adapter = new RingtoneAdapter(this, this, listView);

		listView.setAdapter(adapter);

		findViewById(R.id.mainview).setBackgroundColor(ThemeColors.currentTheme.shade1);
		findViewById(R.id.title_bar_top).setBackgroundDrawable(new ColorDrawable(-16740871));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger2.logError("RingtoneSettingActivity onResume() ringtoneAdapter.getSelectionIndex() = " + adapter.getSelectionIndex());
		// Scrolls the list so the saved or last picked entry is in view.
		listView.setSelection(adapter.getSelectionIndex());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any preview that would otherwise keep playing after the screen leaves the
		// foreground.
		adapter.stopPlayer();
	}
}
