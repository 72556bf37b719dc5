package com.selririx.cliyp.registration;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.selririx.android.cliyp.BaseActivity;
import com.selririx.android.cliyp.CellularConnectionDetailsActivity;
import com.selririx.android.phone.util.StringPair;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

/**
 * Activity that displays the list of providers to choose from...
 */
public class SelectProviderActivity extends BaseActivity implements ProviderListener
{
	/**
	 * Provider list view
	 */
	private ListView providerList = null;
	/**
	 * Custom ListAdapter for displaying operator list.
	 */
	private ProviderAdapter providerAdapter = null;
	/**
	 * Boolean to Load the Operators List If True else the Zone List.
	 */
	private boolean loadOperator = true;
	/**
	 * Selected operator By the User.
	 */
	private String selectedProvider = null;
	
	/*
	 * (non-Javadoc)
	 * @see com.selririx.android.cliyp.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Logger2.logNotice("Enabling Action Bar...");
		setContentView(R.layout.provider_selection_view);
		/*
		 * Add back button to activity
		 */
		initActionBar(this);
		toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		/*
		 * Read the options from the Intent
		 */
		loadOperator = getIntent().getExtras().getBoolean("LoadOperater");
		selectedProvider = getIntent().getExtras().getString("selected");
		
		/*
		 * Initialize the list view and assign a list adapter...
		 */
		this.providerList = (ListView) findViewById(R.id.provider_selection_list);
		/*
		 * Use no adapter if there is no list to show..
		 */
		if(loadOperator)
		{
			// The lists come from the state returned by getInstance(). The title is set only when
			// the chosen list exists.
			if(CellularConnectionDetailsActivity.getInstance().getOperators() != null)
			{
				this.providerAdapter = new ProviderAdapter(this, CellularConnectionDetailsActivity.getInstance().getOperators(), this,loadOperator, selectedProvider); 
				fullParentTitleView.setText(getResources().getString(R.string.str_your_operator));
			}
			else 
			{
				// A null adapter leaves the list empty, and onResume then closes the screen.
				this.providerAdapter = null;
			}
		}
		else
		{
			if(CellularConnectionDetailsActivity.getInstance().getZones() != null)
			{
				this.providerAdapter = new ProviderAdapter(this, CellularConnectionDetailsActivity.getInstance().getZones(), this,loadOperator, selectedProvider);
				fullParentTitleView.setText(getResources().getString(R.string.str_your_zone));
			}
			else
			{
				this.providerAdapter = null;
			}
		}
		this.providerList.setAdapter(this.providerAdapter);
	}

	
	/**
	 * @see com.selririx.cliyp.registration.ProviderListener#onOperatorSelected
	 *
	 * */
	@Override
	public final void onOperatorSelected(final StringPair selectedValue)
	{
		// An operator pick is stored as the selected operator.
		CellularConnectionDetailsActivity.getInstance().setSelectedOperator(selectedValue);
		finish();
	}

	/**
	 * @see com.selririx.cliyp.registration.ProviderListener#onZoneSelected 
	 *
	 */
	@Override
	public final void onZoneSelected(final StringPair selectedValue)
	{
		// A zone pick is stored as the selected zone.
		CellularConnectionDetailsActivity.getInstance().setSelectedZone(selectedValue);
		finish();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		/*
		 * Close if there is nothing to display...
		 */
		if(providerAdapter == null)
		{
			// onResume always follows onCreate, so a screen with no list closes before the user
			// can act on it.
			finish();
		}
	}
	
}
