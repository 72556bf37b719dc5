/*
 * Backs a list of providers held as string pairs, shown by their first element in case-insensitive
 * order, with a check mark on the selected row. A click selects the row at once, moves the mark
 * and passes the pair to the ProviderListener as either an operator or a zone selection.
 * selectedView and selectedPosition are shared by getView and onClick to move the mark between
 * rows.
 */
package com.selririx.cliyp.registration;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.android.phone.util.StringPair;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class	ProviderAdapter extends ArrayAdapter implements OnClickListener
{
	private Activity 		activity;
	/**
	 * The row view currently showing the check mark.
	 */
	private View 			selectedView = null;
	private ProviderListener listener = null;
	/**
	 * Index of the selected pair, -1 when none is selected.
	 */
	private int 			selectedPosition = -1;
	/**
	 * Chooses which ProviderListener callback a click fires.
	 */
	private boolean			isSelectAction;
	private ArrayList<StringPair> providers;
	
	
	public	ProviderAdapter(Activity _activity, ArrayList<StringPair> _providers, ProviderListener _listener,
			boolean _isSelectAction, String selected)
	{
		super(_activity.getApplicationContext(), R.layout.provider_cell_view);
		
		// Sorts the caller's list in place and keeps that same list, so later changes the caller
		// makes to it show up in the adapter.
		Collections.sort(_providers, new Comparator<StringPair>() {

			@Override
			public int compare(StringPair lhs, StringPair rhs) {
				return lhs.getFirst().compareToIgnoreCase(rhs.getFirst());
			}
		});
		
		activity = _activity;
		providers = _providers;
		listener = _listener;
		isSelectAction = _isSelectAction;
		// Preselects the first pair whose first element equals the given name exactly, case
		// included.
		if (selected != null)
		{
			Logger2.logInfo("selected provider = " + selected);
			for (int k = 0; k < _providers.size(); k++)
			{
				if (_providers.get(k).getFirst().equals(selected))
				{
					selectedPosition = k;
					break;
				}
			}
		}
	}

	@Override
	public final Object getItem(int position)
	{
		return getProviderAt(position);
	}
	
    private StringPair getProviderAt(int i) 
    {
        // Positions past the end give null rather than throwing.
        return i >= providers.size() ? null : providers.get(i);
    }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
        ProviderViewHolder	holder;
        LayoutInflater 		inflater;
        
		// A row and its holder are built only when no recycled view is given.
		if (convertView == null)
		{
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.provider_cell_view, null, false);
            holder = new ProviderViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.txt_provider_name);
            holder.checkView = (ImageView)convertView.findViewById(R.id.img_provider_selected);
            FontHelper.setOpenSansRegular(holder.nameView);
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
		}
		else
			holder = (ProviderViewHolder)convertView.getTag();
		if (position < providers.size())
		{	
			StringPair provider = getProviderAt(position);
			holder.nameView.setText(provider.getFirst());
			holder.position = position;
			if (selectedPosition == position)
			{
				// Clears the mark from the last recorded view first, since a recycled view may now
				// hold another row.
				if (selectedView != null)
				{
					ProviderViewHolder tag = (ProviderViewHolder)selectedView.getTag();
					tag.checkView.setVisibility(View.INVISIBLE);
				}
				holder.checkView.setVisibility(View.VISIBLE);
				selectedView = convertView;
			}
			else
				holder.checkView.setVisibility(View.INVISIBLE);
		}
        
        return convertView;
	}

	@Override
	public final int getCount()
	{
		return providers.size();
	}


	@Override
	public final void onClick(View v)
	{
		// Selection is immediate here: the old mark is hidden, the new one shown, and the index is
		// taken from the holder's position.
		if (selectedView != null)
		{
			ProviderViewHolder tag = (ProviderViewHolder)selectedView.getTag();
			tag.checkView.setVisibility(View.INVISIBLE);
		}
		ProviderViewHolder tag = (ProviderViewHolder)v.getTag();
		tag.checkView.setVisibility(View.VISIBLE);
		selectedPosition = tag.position;
		StringPair provider = getProviderAt(selectedPosition);
		selectedView = v;
		Logger2.logInfo("provider name = " + provider.getFirst() + "  code = " + provider.getSecond());
		if (listener != null)
		{
			// isSelectAction picks the callback, either onOperatorSelected or onZoneSelected.
			// Both receive the same pair.
			if (isSelectAction)
				listener.onOperatorSelected(provider);
			else
				listener.onZoneSelected(provider);
		}
	}

	/**
	 * Cached child views and the position of the row a view currently shows.
	 */
	public final class ProviderViewHolder
	{
		public TextView nameView;
		public ImageView checkView;
		public int position;
	}
	
}
