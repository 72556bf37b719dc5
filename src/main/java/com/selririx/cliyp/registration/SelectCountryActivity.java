package com.selririx.cliyp.registration;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.cliyp.BaseActivity;
import com.selririx.android.phone.util.DisplaySettings;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

/**
 * Activity that displays the list of countries to choose from...
 */
public class SelectCountryActivity extends BaseActivity implements
		View.OnClickListener, CountryCodeListener
{
	/**
	 * Static array holding the available values for Country 
	 */
	public static ArrayList<DisplaySettings> countries = null;
	/**
	 * Country list view
	 */
	private ListView countryList = null;
	/**
	 * Custom ListAdapter for displaying country list.
	 */
	private CountryCodeAdapter countryAdapter = null;
	
	/*
	 * (non-Javadoc)
	 * @see com.selririx.android.cliyp.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Logger2.logNotice("Enabling Action Bar...");
		
		setContentView(R.layout.country_selection_view);
		
		/*
		 * Enable back button...
		 */
		initActionBar(this);
		toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		fullParentTitleView.setText(getResources().getString(R.string.str_your_country));
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);		
		/*
		 * Load country list if it has not been initialized...
		 */
		if (countries == null)
		{
			// The country list is static and loaded only when still null, so it is shared by every
			// later instance in the same process. The adapter built below reads from it.
			EnterPhoneNumberActivity.loadCountryList(getApplicationContext());
		}
		
		
		/*
		 * Handle search functionality
		 */
		
		final EditText search = (EditText) findViewById(R.id.search_country_edit_text);
		// The activity is its own TextWatcher, so every edit, including the setText("") below,
		// runs afterTextChanged.
		search.setOnClickListener(this);
		search.addTextChangedListener(this);

		final View searchButton = findViewById(R.id.search_country_clear_button);
		searchButton.setOnClickListener(this);
		/*
		 * Clear the search box.
		 */
		search.setText("");
		/*
		 * Initialize the list view and assign a list adapter...
		 */
		this.countryList = (ListView) findViewById(R.id.country_selection_list);

		// The adapter is created only after the setText("") above, so that first afterTextChanged
		// call sees a null adapter.
		this.countryAdapter = new CountryCodeAdapter(this , countries, this);
		this.countryList.setAdapter(this.countryAdapter);
	}
	
	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after)
	{
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count)
	{
	}

	@Override
	public void afterTextChanged(final Editable s)
	{
		final String ed = s.toString();
		Logger2.logInfo("CountrySearch ed = " + ed);
		
		final TextView matchText = (TextView) findViewById(R.id.search_country_list_hint_text);
		matchText.setText(ed);
		
		// This can be null when onCreate calls setText("") before the adapter is built.
		if(this.countryAdapter != null)
		{
			this.countryAdapter.setFilter(ed);
		}
		
		// An empty query rebuilds the adapter's own list in place from the full static list, then
		// hides the no-match text.
		if (ed == null || ed.equals(""))
		{
			Logger2.logInfo("CountrySearch  Search string Empty ... Show All ");
			if (this.countryAdapter != null)
			{
				if(countryAdapter.countries != null)
				{
					this.countryAdapter.countries.clear();
					for (int i = 0; i < countries.size(); ++i)
					{
						this.countryAdapter.countries.add(countries.get(i));
					}
					this.countryAdapter.notifyDataSetChanged();
				}
				/*
				 * Hide the no-match text...
				 */
				final TextView text = (TextView) findViewById(R.id.text_no_country_match);
				text.setVisibility(View.GONE);
			}
		}
		else
		{
			filterCountries(ed);
		}
	}
	
	/*
	 * Filter the country list..
	 */
	private void filterCountries(final String filterPattern)
	{
		// The adapter's list is emptied and refilled from the static list on each keystroke, so
		// the order of matches follows the static list.
		Logger2.logInfo("CountrySearch  modifyCountryCodesList");
		this.countryAdapter.countries.clear();
		Logger2.logInfo("CountrySearch  countryCodesList.size() = " + countries.size());
		int matches = 0;
		// iterate through the country code list
		for (int i = 0; i < countries.size(); ++i)
		{
			// countryNickname holds getCountryName(), the name that is matched without regard to case.
			final String countryNickname = countries.get(i).getCountryName();
			final String countryCode = ("+" + countries.get(i).getIsdCode()).replace("\u2013", "-");
			Logger2.logInfo("CountrySearch  iterate through country code list");
		
			/*
			 * 1. If the string contains in the country Name.
			 * 2. If the string contains in country code.
			 */
			if(countryNickname.toLowerCase().contains(filterPattern
					.toLowerCase()) || countryCode.contains(filterPattern))
			{
				Logger2.logInfo("CountrySearch  matched pattern = " + countries.get(i).getCountryName());
				this.countryAdapter.countries.add(countries.get(i));
				matches = matches + 1;
			}	
		}
		this.countryAdapter.notifyDataSetChanged();
		/*
		 * If there is no matches Show not found text ...
		 */
		
		if(matches == 0)
		{
			final TextView text = (TextView) findViewById(R.id.text_no_country_match);
			text.setVisibility(View.VISIBLE);
		}
		else
		{
				final TextView text = (TextView) findViewById(R.id.text_no_country_match);
				text.setVisibility(View.GONE);
		}
	}
	

	/**
	 * @see com.selririx.cliyp.registration.CountryCodeListener#onCountrySelected
	 */
	@Override
	public final void onCountrySelected(final String countryName,
			String countryCode, String countryISO)
	{
		// This only closes the screen and does nothing with the given values.
		finish();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		/*
		 * Select the current Items in the list view..
		 */
		countryList.setSelection(countryAdapter.getSelectedPosition());
	}

	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId())
		{
		case R.id.search_country_clear_button:
			hideSoftInput();
			
			// Clearing fires afterTextChanged, which restores the full list.
			if (((EditText) findViewById(R.id.search_country_edit_text))
					.getText().toString().length() > 0)
			{
				((EditText) findViewById(R.id.search_country_edit_text))
						.setText("");
			}
			((TextView) findViewById(R.id.text_no_country_match))
					.setVisibility(View.GONE);
			break;
		case R.id.search_country_edit_text:
			EditText countySearch = (EditText) findViewById(R.id.search_country_edit_text);
			// Focus the search box and show the keyboard
			countySearch.setFocusableInTouchMode(true);
			countySearch.requestFocus();
			showKeyboard();

			break;

		case R.id.btn_action_bar_back:
			// The back button is left to BaseActivity.
			super.onClick(view);
			break;
		default:
			break;
		}
		
	}

	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Open dialogs are dismissed here so none outlives the activity window.
		if(countryAdapter != null)
		{
			countryAdapter.dismissProgress();
		}
		if (progressDialog != null && progressDialog.isShowing()) 
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
