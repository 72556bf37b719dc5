/*
 * Backs a country picker list, showing each country's name and dialing code with the current
 * filter text in bold and a check mark on the selected row. A row click does not select at once:
 * it shows a progress dialog and runs CountryParamsTask for the row's ISO code.
 * requestCountryParamsServerCompleted then either reports an error, or confirms the choice by
 * writing it into EnterPhoneNumberActivity's static country fields and preferences and notifying
 * the CountryCodeListener. selectedView and selectedPosition are shared by getView, onClick and
 * that callback to move the check mark between rows.
 */
package com.selririx.cliyp.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.CountryParamsTask;
import com.selririx.android.phone.util.DisplaySettings;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class	CountryCodeAdapter extends ArrayAdapter implements OnClickListener, CountryParamsListener
{
	private Activity 				activity;
	/**
	 * The row view carrying the check mark, or the row last clicked while validation is pending;
	 * the completion callback reads its holder.
	 */
	private View 					selectedView = null;
	private CountryCodeListener 	listener = null;
	/**
	 * Index into countries of the confirmed country, -1 when none.
	 */
	private int 					selectedPosition = -1;
	private ProgressDialog			progressDialog = null;
	/**
	 * Sorted copy of the countries passed in; getCount and getView read only this list.
	 */
	public ArrayList<DisplaySettings> countries;
	/**
	 * Text to show in bold inside names and codes; rows that do not match are still listed.
	 */
	private String filter = "";

	public	CountryCodeAdapter(Activity _activity, ArrayList<DisplaySettings> _countries, CountryCodeListener _listener)
	{
		super(_activity.getApplicationContext(), R.layout.country_code_view);
		activity = _activity;
		
		// Sorts the caller's list in place by name, ignoring case, before copying it, so the
		// preselection index found below matches the copy's order.
		Collections.sort(_countries, new Comparator<DisplaySettings>() {

			@Override
			public int compare(DisplaySettings lhs, DisplaySettings rhs) {
				return lhs.getCountryName().compareToIgnoreCase(rhs.getCountryName());
			}
		});
		
        if(countries == null){
        	countries = new ArrayList<DisplaySettings>();
        }
		for(int i=0; i< _countries.size(); i++)
        {
			countries.add(_countries.get(i));
        }
		listener = _listener;
		// Preselects the row whose dialing code (with any '+' removed) and name both match the
		// country already stored by EnterPhoneNumberActivity; for "+44" the comparison uses "44".
		if (EnterPhoneNumberActivity.countryCode != null)
		{
			String selecteCountryCode = new String(EnterPhoneNumberActivity.countryCode);
			String selecteCountryName = new String(EnterPhoneNumberActivity.countryName);
			selecteCountryCode = selecteCountryCode.replaceAll("[+]", "");
			for (int k = 0; k < _countries.size(); k++)
			{
				Logger2.logInfo("selecteCountryCode = " + selecteCountryCode);
				
				if (_countries.get(k).getIsdCode().equals(selecteCountryCode)&&_countries.get(k).getCountryName().equals(selecteCountryName))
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
		return getCountryAt(position);
	}
	
    private DisplaySettings getCountryAt(int i) 
    {
        // Positions past the end give null instead of throwing.
        return i >= countries.size() ? null : countries.get(i);
    }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
        CountryViewHolder	holder;
        LayoutInflater 		inflater;
        
		// Child views are inflated and cached only for a fresh row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null)
		{
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.country_code_view, null, false);
            holder = new CountryViewHolder();
            holder.countryNameView = (TextView)convertView.findViewById(R.id.txt_country_name);
            holder.countryCodeView = (TextView)convertView.findViewById(R.id.txt_country_code);
            holder.checkView = (ImageView)convertView.findViewById(R.id.img_country_selected);
            FontHelper.setOpenSansRegular(holder.countryNameView);
            FontHelper.setOpenSansRegular(holder.countryCodeView);
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
		}
		else
			holder = (CountryViewHolder)convertView.getTag();
		if (position < countries.size())
		{	
			DisplaySettings country = getCountryAt(position);
			// Bolds the first case-insensitive match while keeping the original casing; with
			// filter "ind", "India" becomes "<b>Ind</b>ia".
			if(filter != null && filter.length() > 0){
				String name = country.getCountryName();
				int filterStart = name.toLowerCase().indexOf(filter.toLowerCase());
				if(filterStart >= 0){
					name = country.getCountryName().substring(0,filterStart) + 
							"<b>" + country.getCountryName().substring(filterStart,filterStart+filter.length()) + "</b>"
							+ country.getCountryName().substring(filterStart+ filter.length());
					holder.countryNameView.setText(Html.fromHtml(name));
				} else {
					holder.countryNameView.setText(country.getCountryName());
				}
				String nick = "+" + country.getIsdCode();
				// En dashes in the code become hyphens before matching, so a typed hyphen can
				// match them.
				nick = nick.replace("\u2013","-");
				// The same highlight is applied to the code: filter "9" turns "+91" into
				// "+<b>9</b>1".
				int nickStart = nick.toLowerCase().indexOf(filter.toLowerCase());
				if(nickStart >= 0){
					nick = nick.substring(0,nickStart) + 
							"<b>" + nick.substring(nickStart,nickStart+filter.length()) + "</b>"
							+ nick.substring(nickStart + filter.length());
					holder.countryCodeView.setText(Html.fromHtml(nick));
				} else {
					holder.countryCodeView.setText(nick);							
				}
			} else {
				holder.countryNameView.setText(country.getCountryName());
				holder.countryCodeView.setText("+" + country.getIsdCode());
				
			}
			// The holder records the ISO code and position, so a click on a recycled view acts on
			// the row it now shows.
			holder.isoCode = country.getIsoCode();
			holder.position = position;
			if (selectedPosition == position)
			{
				// Clears the mark from the previously recorded view before claiming it, since that
				// view may now be showing another row.
				if (selectedView != null)
				{
					CountryViewHolder tag = (CountryViewHolder)selectedView.getTag();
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
		return countries.size();
	}

	/**
	 * Handles the CountryParamsTask result for the row that onClick stored in selectedView, so a
	 * click must come first. Status -1 means the country is unsupported: the selection is cleared
	 * and a toast names the row. Any other nonzero status shows the mapped error message. Status 0
	 * marks the row, stores the country with a '+' before its code, saves the preferences and
	 * notifies the listener.
	 */
	@Override
	public final void requestCountryParamsServerCompleted(int status, DisplaySettings countryInfo)
	{
		if (progressDialog != null)
		{
			// The dialog is left in place while the activity is finishing.
			if (progressDialog.isShowing() && !activity.isFinishing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		CountryViewHolder tag = (CountryViewHolder)selectedView.getTag();

		if (status == -1)
		{
			tag.checkView.setVisibility(View.INVISIBLE);
			selectedPosition = -1;
			Logger2.logNotice("CountryName = " + countryInfo.getCountryName());
			String text = String.format(activity.getResources().getString(R.string.str_unsupported_country), tag.countryNameView.getText());
			Toast toast = Toast.makeText(activity,
					text, Toast.LENGTH_LONG);
			toast.show();  
		}
		else if (status != 0)
		{
			int text_id = DevUtil.getErrorMessageResId(status);
			Toast toast = Toast.makeText(activity,
					text_id, Toast.LENGTH_LONG);
			toast.show();  
		}
		else
		{
			tag.checkView.setVisibility(View.VISIBLE);
			selectedPosition = tag.position;
			EnterPhoneNumberActivity.countryIsoCode = countryInfo.getIsoCode();
			EnterPhoneNumberActivity.countryCode = "+" + countryInfo.getIsdCode();
			EnterPhoneNumberActivity.countryName = countryInfo.getCountryName();
			EnterPhoneNumberActivity.saveCashbackPrefs(countryInfo, activity);
			if (listener != null)
				listener.onCountrySelected(EnterPhoneNumberActivity.countryCode,EnterPhoneNumberActivity.countryName, EnterPhoneNumberActivity.countryIsoCode);
		}
	}

	/**
	 * Hides the current check and records the clicked row without marking it; the mark appears
	 * only once requestCountryParamsServerCompleted reports success.
	 */
	@Override
	public final void onClick(View v)
	{
		if (selectedView != null)
		{
			CountryViewHolder tag = (CountryViewHolder)selectedView.getTag();
			tag.checkView.setVisibility(View.INVISIBLE);
		}
		CountryViewHolder tag = (CountryViewHolder)v.getTag();

		selectedView = v;
		String message = activity.getString(R.string.validating_country);
		// Only one progress dialog exists at a time; cancelling it clears the field, so the next
		// click creates a new one.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(activity.getResources().getString(R.string.app_name));
			progressDialog.setMessage(message);
			if (this instanceof OnDismissListener)
				progressDialog.setOnDismissListener((OnDismissListener)this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new OnCancelListener()
			{
				@Override
				synchronized public void onCancel(DialogInterface arg0)
				{
					progressDialog = null;
				}
			});
			// A finishing activity gets no dialog; the new one is dropped instead.
			if (!activity.isFinishing())
				progressDialog.show();
			else
				progressDialog = null;
		}
		// The row's isoCode, taken from getIsoCode, is what gets validated.
		new CountryParamsTask(this, activity, tag.isoCode).execute((Void)null, (Void)null, (Void)null);
	}

	/**
	 * Per-row view cache stored in each row view's tag.
	 */
	public final class CountryViewHolder
	{
		public TextView countryNameView;
		public TextView countryCodeView;
		public String isoCode;
		public ImageView checkView;
		public int position;
	}
	public final void setFilter(String _filter){
		filter = _filter;
	}
	public final int getSelectedPosition() {
		return selectedPosition;
	}
	/**
	 * Lets the owner close the validation dialog; a dialog that is not showing stays in the field.
	 */
	public final void dismissProgress(){
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
}
