package com.selririx.android.rintone;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selririx.android.cliyp.ThemeColors;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Custom Adapter to display the extra ringtones shipped with the app followed by all ringtones
 * available on the device, allowing the user to select one of them.
 */
public final class RingtoneAdapter extends ArrayAdapter implements OnClickListener {

	/**
	 * View holder pattern for performance reasons.
	 *
	 */
	public static final class ViewHolder {
		/**
		 * The TextView showing the summary of the ringtone associated with this row.
		 */
		public TextView summary;
		/**
		 * The RadioButton associated with this row allowing to select this ringtone.
		 */
		public RadioButton radio;

		/**
		 * The RadioGroup containing the RadioButton to allow selecting this ringtone.
		 */
		public RadioGroup group;

		/**
		 * The 0-based position of this ringtone in the list.
		 */
		public int position;
		/**
		 * The current row view used to handle the click events.
		 */
		View rowView = null;
	}


	/**
	 * The base Activity creating this adapter.
	 */
	Activity activity;

	/**
	 * The Context this adapter is operating under.
	 */
	Context context;

	/**
	 * The ListView showing this adapter.
	 */
	ListView listView;

	/**
	 * Map storing the entries in this adapter.
	 */
	Map<String, Uri> ringtoneMap = new TreeMap<String, Uri>();

	/**
	 * List of entries to be shown in this adapter. Each entry maps a ringtone title to the URI
	 * where the ringtone is stored on the device (or in the app itself as in the case for
	 * the extra ringtones).
	 */

	ArrayList<RingtoneEntry> entries = new ArrayList<RingtoneEntry>();

	/**
	 * The Ringtone object used to play a sound.
	 */
	private Ringtone player = null;

	/**
	 * Index of the selected ringtone in the list.
	 */
	private int selectedIndex = 0;

	/**
	 * The "doneButton" if it exist. This button may be included in the view holding this ListView.
	 */
	Button doneButton;

	/**
	 * The "cancelButton" if it exist. This button may be included in the view holding this ListView.
	 */

	Button cancelButton;

	/**
	 * The ringtone string stored in the ringtone database. This is the ringtone to be selected
	 * when opening this list view and is updated when the user picks another one.
	 */
	String savedRingtone;

	/**
	 * List of titles extracted from the resources for the extra ringtones shipped with the app.
	 */
	private CharSequence [] extraRingtoneTitles;

	/**
	 * List of file names for the extra ringtones shipped with the app.
	 */
	private CharSequence [] extraRingtoneNames;

	/**
	 * Creates a new instance.
	 * @param activity	the activity holding the list and its buttons
	 * @param context	the context used to load and play ringtones
	 * @param listView	the list showing this adapter
	 */
	public RingtoneAdapter(Activity activity, Context context, ListView listView) {
		// Rows are inflated in getView, and the row count and items come from entries, not from
		// ArrayAdapter's own storage.
		super(context, R.layout.ringtone_item);

		this.activity = activity;
		this.context = context;
		this.listView = listView;

		extraRingtoneNames = this.activity.getResources().getStringArray(R.array.extraRingtones);
		extraRingtoneTitles = this.activity.getResources().getStringArray(R.array.extraRingtoneTitles);

		// Add the extra ringtones first to show up on top of the list.
		loadExtraRingtones();

		// Load the ringtones available on the device.
		loadSystemRingtones();
		Uri []savedRingtones = new Uri[entries.size()];
		for (int j = 0; j < entries.size(); ++j)
		{
			savedRingtones[j] = entries.get(j).uri;
		}
		
		// The saved URI is matched by its string form against each entry. The first match wins,
		// and with no match selectedIndex stays 0, the first extra ringtone.
		savedRingtone =  RingtoneHelper.getInstance(context).getRingtoneUrl();


		Logger2.logError("RingToneAdapter RingToneAdapter savedRingtoneString = "+ savedRingtone);
		Logger2.logError("RingToneAdapter RingToneAdapter saved_ringtones.size() = "+ entries.size());

		// In silent mode no search is made and row 1 is preselected.
		if((!RingtoneHelper.getInstance(context).isSilent()))
		{
			for (int i = 0 ; i<entries.size();i++)
			{
				if(savedRingtone.equals(entries.get(i).uri.toString()))
				{
					selectedIndex = i;
					Logger2.logInfo("RingToneAdapter Saved Ringtone Index = " + selectedIndex);
					break;
				}
			}
		}
		else
		{
			Logger2.logError("RingToneAdapter RingToneAdapter isRingToneNull = "+  true);
			selectedIndex = 1;
		}

		if (selectedIndex == -1)
			selectedIndex = 0;

		// Get reference to cancel and done buttons.
		cancelButton = (Button) activity.findViewById(R.id.cancel);
		doneButton = (Button) activity.findViewById(R.id.done);

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});
		// The "done" button stops the player, stores the selected ringtone and closes the view.
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stopPlayer();

				// An empty or missing selection is stored as silence.
				if((savedRingtone != null) && ((savedRingtone == null) || !savedRingtone.equals("")))
				{
					// Stores the last URI picked in onClick, or the one loaded at start if the
					// user picked none.
					RingtoneHelper.getInstance(context).setRingtone(Uri.parse(savedRingtone));
				}
				else
					RingtoneHelper.getInstance(context).setRingtone(null);

				activity.finish();
			}

		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes without storing; savedRingtone is dropped with the adapter.
				stopPlayer();
				activity.finish();
			}
		});

		// The back button stops the ringtones player before leaving this view.
		ImageButton backButton =
				(ImageButton)this.activity.findViewById(R.id.button_ringtone_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Back behaves like cancel: it stops the preview and closes without storing.
				if(RingtoneAdapter.this.player != null){
					RingtoneAdapter.this.player.stop();
				}
				RingtoneAdapter.this.activity.finish();
			}
		});
	}

	/**
	 * Loads all ringtones available on this device into the ringtone list.
	 */
	private void loadSystemRingtones() {
		// Get all ringtones and store their title along with their URI.
		RingtoneManager manager = new RingtoneManager(context);

		// Set the manager to type ringtones only.
		manager.setType(RingtoneManager.TYPE_RINGTONE);
		// System ringtones are appended after the extras, so the extras keep indices 0 to n-1.
		Cursor tempCursor = manager.getCursor();

		// Loop through all the ringtones available on the phone and store the title/URI pairs in the list.
		while (tempCursor.moveToNext()) {
			String title = tempCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
			Uri ring = manager.getRingtoneUri(tempCursor.getPosition());
			RingtoneEntry entry = new RingtoneEntry(title, ring );
			entries.add(entry);
		}
		tempCursor.close();

	}

	/**
	 * Loads all extra ringtones included in the application into the ringtone list.
	 */
	private void loadExtraRingtones() {
		// Start creating the list of extra ringtones. These ringtones should be added at the top
		// of the list.
		// We build the Uri based on the resource id.
		if (extraRingtoneNames != null) {
			for (CharSequence current : extraRingtoneNames) {
				String ringtoneName = current.toString();
				// getIdentifier returns 0 when no raw resource has that name, which gives a URI
				// ending in "/0".
				int id = context.getResources().getIdentifier(ringtoneName, "raw",
						context.getPackageName());
				Uri ringtoneUri = Uri.parse("android.resource://"
						+ context.getPackageName()
						+ "/" + id);

				// Get the associated title. Make sure the arrays are not null and if they are, we
				// handle gracefully by just passing a null title.
				String title;
				if ((extraRingtoneNames != null) && (extraRingtoneTitles != null)) {
					// indexOf returns the first equal name, so a repeated name takes the first
					// one's title. The titles array must be at least as long as the names array,
					// or this index throws.
					int index = Arrays.asList(extraRingtoneNames).indexOf(current);
					title = extraRingtoneTitles[index].toString();
				} else {
					title = null;
				}

				// Add this extra ringtone to the list.
				RingtoneEntry entry = new RingtoneEntry(title, ringtoneUri);
				entries.add(entry);
			}
		}

	}

	/**
	 * Stops playing a ringtone.
	 */
	public void stopPlayer() {
		// Only the last started Ringtone is held. onClick stops it before starting another, so at
		// most one preview plays.
		if (player != null) {
			player.stop();
		}
	}

	/**
	 * Gets the index of the selected ringtone in the list.
	 * @return	the index of the selected ringtone in the list.
	 */
	public int getSelectionIndex()
	{
		return selectedIndex;
	}

	/**
	 * Rows are recycled, so the title, position and check state are rewritten on every call.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder = null;

		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


			convertView = inflater.inflate(R.layout.ringtone_item, parent, false);
			((TextView)convertView.findViewById(R.id.textViewSummary)).setText(getEntry(position).title);

			viewHolder = new ViewHolder();
			viewHolder.rowView = convertView;

			viewHolder.radio = (RadioButton) convertView.findViewById(R.id.ringtoneSel);
			viewHolder.radio.setOnClickListener(this);
			// Each clickable view carries the holder as its tag, so onClick finds the row
			// whichever part was tapped.
			viewHolder.radio.setTag(viewHolder);
			viewHolder.group = (RadioGroup) convertView.findViewById(R.id.ringtoneSelectionGrp);
			viewHolder.group.setOnClickListener(this);
			viewHolder.group.setTag(viewHolder);
			viewHolder.summary = (TextView) convertView.findViewById(R.id.textViewSummary);
			viewHolder.summary.setOnClickListener(this);
			viewHolder.summary.setTag(viewHolder);
			
			viewHolder.position = position;
			convertView.setTag(viewHolder);
			convertView.setOnClickListener(this);
		} 
		else 
		{
			((TextView)convertView.findViewById(R.id.textViewSummary)).setText(getEntry(position).title);
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A recycled holder still holds the position it was last bound to.
		viewHolder.position = position;

		// Only the row at selectedIndex is checked. clearCheck on the group unchecks the radio
		// left over in a recycled row.
		if (viewHolder.position == selectedIndex) {
			viewHolder.radio.setChecked(true);
		} else {
			viewHolder.group.clearCheck();
		}

		convertView.findViewById(R.id.row_partition_strip).setBackgroundColor(ThemeColors.currentTheme.shade2);		
		return convertView;
	}

	@Override
	public final void onClick(View v) 
	{
		
		Logger2.logInfo("RingToneAdapter Clicked View = " + v);
		ViewHolder holder = (ViewHolder) v.getTag();
		switch (v.getId()) 
		{

		case R.id.textViewSummary:
		case R.id.ringtoneSelectionGrp:
		case R.id.ringtoneSel:
			Logger2.logInfo("RingToneAdapter onCLick for text and radio Button is called");
			// Stop the current preview first so two sounds never overlap.
			stopPlayer();
			// Load the ringtone object corresponding to the selected row.
			Uri ringtoneUri = getEntry(holder.position).uri;

			// Only entries with a URI can be selected.
			if (ringtoneUri != null) 
			{
				// Play the ringtone if it is not silent.
				if (ringtoneUri.toString().length() > 0) 
				{
					// Log the audio manager mode to help debug ringtone playback.
					AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					int nAaudioManagerMode = audioManager.getMode();
					Logger2.logInfo("RingToneAdapter onClick():  audioManager.getMode() = " + nAaudioManagerMode);
					// Start playing the selected ring tone
					player = RingtoneManager.getRingtone(context, ringtoneUri);
					// getRingtone returns null when the URI cannot be resolved; the row is still
					// selected below.
					if (player != null) 
					{
						player.play();
					}
				}

				// Clear the previously selected ringtone entry.
				View child = listView.getChildAt(selectedIndex - listView.getFirstVisiblePosition());
				if (child != null) 
				{
					Logger2.logInfo("RingToneAdapter PKK Child is not null for selRingtoneIdx = " + selectedIndex);
					((ViewHolder) child.getTag()).group.clearCheck();
				} 
				else 
				{
					Logger2.logInfo("RingToneAdapter PKK Child is not null for selRingtoneIdx = " + selectedIndex);
				}

				// Show the new selection and highlight the new enabled ringtone.
				holder.radio.setChecked(true);
				// Replaced only after the old row has been unchecked, since that lookup uses the
				// old index.
				selectedIndex = holder.position;

				// Remember the selected ringtone until it is saved with the "done" button.
				savedRingtone = ringtoneUri.toString();				
			}
	
			break;
		default:
			break;
		}
		Logger2.logInfo("RingToneAdapter  Do Not Capture this OnClick ");
	}

	@Override
	public final int getCount() {
		Logger2.logInfo("RingToneAdapter Calling Get COunt");
		// Extras first, then system ringtones.
		return entries.size();
	}

	@Override
	public final Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public final boolean hasStableIds() {
		// ArrayAdapter uses the position as the id. Entries are only added in the constructor, so
		// positions never change afterwards.
		return true;
	}

	@Override
	public final int getPosition(Object o) {
		RingtoneEntry entry = (RingtoneEntry) o;
		Logger2.logInfo("RingToneAdapter Caliing Get POSITION");
		// RingtoneEntry does not override equals, so only the same instance is found; otherwise
		// this returns -1.
		return entries.indexOf(entry);
	}

	private RingtoneEntry getEntry(int position) {
		Logger2.logInfo("RingToneAdapter Calling Get ITEM");
		// Throws for a position outside 0 to size-1.
		return entries.get(position);
	}



}
