/*
 * Shows the purchasable diamond packs and starts a purchase through the gateway chosen by the
 * walletType extra. onCreate starts a ProductListFetcher, and its onProductsLoaded callback picks
 * a price country, sorts the products by that country's price and fills the list through
 * ProductAdapter. For the google gateway it then asks the billing helper for its list, and
 * onInventoryLoaded and onConsumeFinished consume owned purchases one after another, sharing
 * ownedPurchases, consumeIndex and the consuming flag. A finished purchase is consumed at once.
 * Results for the other gateway come back through onActivityResult, where the pack size is added
 * to a diamond balance kept in SharedPreferences.
 */
package com.selririx.android.sliqlive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.cliyp.BaseActivity;
import com.selririx.android.sliqlive.iap.ProductListFetcher;
import com.selririx.sdk.Logger2;
import com.selririx.wallet.billing.PurchaseFlow;
import com.selririx.wallet.billing.PurchaseStore;
import com.selririx.wallet.billing.Purchase;
import com.selririx.wallet.paytm.PaytmPaymentTask;
import com.selririx.xmpp.XMPPClient;
import com.google.api.services.androidpublisher.model.InAppProduct;
import com.google.api.services.androidpublisher.model.InAppProductListing;
import com.google.api.services.androidpublisher.model.Price;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BuyMoreDiamonds extends BaseActivity 
											implements View.OnClickListener,
											ProductListFetcher.ProductListCallback, 
											PurchaseFlow.OnSetupListener,
											PurchaseFlow.OnConsumeListener,
											PurchaseFlow.OnPurchaseListener,
											PurchaseFlow.OnProductListListener
{
	/**
	 * Holds the checkout path that onCreate picks from the walletType extra. It stays
	 * ePaymentGateway_unknown when the extra matches neither known value, and a tapped product
	 * then starts no purchase.
	 */
	public enum PaymentGateway {
		ePaymentGateway_unknown,
		ePaymentGateway_google,
		ePaymentGateway_paytm
	}
	
	/**
	 * Created at the end of onCreate, then disposed and set to null in onDestroy.
	 */
	PurchaseFlow walletHelper;
	PurchaseStore inventory;
	/**
	 * onKeyDown ignores back presses while this flag or consuming is true, and the purchase and
	 * consume callbacks clear them.
	 */
	boolean purchaseInProgress;
	boolean consuming;
	/**
	 * Holds the purchases still owned when the inventory loads, consumed in order.
	 * onInventoryLoaded consumes index 0 and sets consumeIndex to 1, and each onConsumeFinished
	 * consumes the item at consumeIndex and then increments it.
	 */
	ArrayList<Purchase> ownedPurchases;
	int consumeIndex;
	/*
	 * 
	 * wallet type = googleWallet or paytmWallet
	 */
	String walletType = null;
	/**
	 * The sorted product list that ProductAdapter reads directly. It is null until
	 * onProductsLoaded succeeds, so the adapter reports zero rows before that.
	 */
	private List<InAppProduct>  products = null;
	ListView productListView = null;
	
	LinearLayout progressLayout = null;
	TextView errorText = null;
	ProgressBar progressBar = null;
	
	private BuyMoreDiamonds.PaymentGateway paymentGateway = BuyMoreDiamonds.PaymentGateway.ePaymentGateway_unknown;
	
	public BuyMoreDiamonds() {
		purchaseInProgress = false;
		consuming = false;
		ownedPurchases = new ArrayList<Purchase>();
		consumeIndex = 0;
	}
	
	/**
	 * The key used to look up prices in each product's price map. onProductsLoaded fills it,
	 * falling back to IN when the saved ISO code is not a key of the first product's prices.
	 */
	String countryCode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_more_diamonds);
		
		initActionBar(this);
		toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
		productListView = (ListView) findViewById(R.id.in_app_product_listview);
		progressLayout = (LinearLayout) findViewById(R.id.layoutProgress);
		errorText = (TextView)findViewById(R.id.txt_error_message);
		progressBar = (ProgressBar)findViewById(R.id.circularProgress); 
		
		// The launching intent must carry extras with a walletType string, because getExtras and
		// equals are called on the results without null checks; only googleWallet and paytmWallet
		// are recognised.
		walletType = this.getIntent().getExtras().getString("walletType");
		if(walletType.equals("googleWallet")) {
			titleView.setText(getResources().getString(R.string.google_wallet));
			this.paymentGateway = BuyMoreDiamonds.PaymentGateway.ePaymentGateway_google;
		}
		if(walletType.equals("paytmWallet")) {
			titleView.setText(getResources().getString(R.string.paytm_wallet));
			this.paymentGateway = BuyMoreDiamonds.PaymentGateway.ePaymentGateway_paytm;
		}
		
		// The progress panel stays up until the product list arrives and, for the google gateway,
		// until the consumption of owned purchases ends.
		progressLayout.setVisibility(View.VISIBLE);
		errorText.setText("");
		progressBar.setVisibility(View.VISIBLE);
		
		// Runs the product fetch on the shared thread pool; its result is delivered to
		// onProductsLoaded, since this activity is passed as the callback.
		ProductListFetcher productListFetcher = new ProductListFetcher(this, this);
		productListFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		String googleWalletPublicKey = getResources().getString(R.string.app_public_key);
		// The helper is given the app public key from resources; onProductsLoaded only calls it
		// when it is non-null.
		walletHelper = new PurchaseFlow(this, googleWalletPublicKey);
	}
	
	/*
	 *  IN_APP BILLING CALLBACK METHODS
	 */
	
	// -------------------------------------------------------------    START   
	
	@Override
	public final void
	 onSetupFinished(int result, String errMsg) 
	{
		// A nonzero result means setup failed. handleError reports it, and a toast is the fallback
		// if reporting itself throws.
		if (result != 0) {
			Logger2.logNotice(" GoogleInAppPurchaseNot able to setup In-app Billing: " + errMsg + " res = " + result);
			try {
				walletHelper.handleError(result, true, this);
			}
			catch (Exception e) {
				Toast.makeText(this, " Could not connect to In App Purchase Service ", Toast.LENGTH_SHORT).show();
				
			}
		}
		else {
			Logger2.logNotice("GETPURCHASES -- START");
			walletHelper.startSetup((PurchaseFlow.OnSetupListener)this);
		}
	}
	
	
	@Override
	public final void
	onInventoryLoaded(int result, PurchaseStore inventory) 
	{
        Logger2.logNotice(" GETPURCHASES ... Inventory ...");
        // The cast requires getPurchases to return an ArrayList.
        ArrayList<Purchase> purchases = (ArrayList<Purchase>) inventory.getPurchases();
        Logger2.logNotice(" GETPURCHASES ... Inventory ...Count = " + purchases.size());
        // Consuming starts only after a successful load that found at least one purchase. Example:
        // with three owned purchases, index 0 is consumed here, the first and second
        // onConsumeFinished consume indexes 1 and 2, and the third hides the progress panel.
        if((result == 0) && (purchases.size() > 0)) {
        	this.inventory = inventory;
        	ownedPurchases = purchases;
        	Logger2.logNotice(" GETPURCHASES ... Inventory ..item 0 = " + purchases.get(0).getSku());
			consuming = true;
			consumeIndex = 1;
			try {
				walletHelper.consume(purchases.get(0), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        else if(result != 0) {
        	Logger2.logNotice(" GETPURCHASES ... Error while getting owned item list " + result);
        	try { 
    			walletHelper.handleError(result, false, this);
    		}
    		catch (Exception e) {
    			Toast.makeText(this, " IAP Setup Not ready ", Toast.LENGTH_SHORT).show();
    		}
        	progressLayout.setVisibility(View.GONE);
        }
        else {
        	Logger2.logNotice(" GETPURCHASES ... All owned purchases already consumed");
        	progressLayout.setVisibility(View.GONE);
        }
        
	}
	
	
	// On consume listener .. 
	@Override
	public final void 
	onConsumeFinished(int result, String errMsg) 
	{
		// The flag is cleared even on failure so the back key works again, and a failed consume
		// does not stop the chain below.
		consuming = false;
		Logger2.logNotice("PurchaseResult ...... consume finished..");
		
		if(result == 0) {
			Logger2.logNotice(" PURCHASE CONSUMED !!!!!!");
			
		}
		else {
			Logger2.logNotice(" PURCHASE NOT CONSUMED !!!!!! . WHY ? " + errMsg);
			try { 
    			walletHelper.handleError(result, false, this);
    		}
    		catch (Exception e) {
    			Toast.makeText(this, " IAP Setup Not ready ", Toast.LENGTH_SHORT).show();
    		}
		}
		
		// Consume all remaining.. 
		if((consumeIndex >= 0) && (ownedPurchases != null) && (consumeIndex < ownedPurchases.size())) {
			try {
				walletHelper.consume(ownedPurchases.get(consumeIndex), this);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			// Advanced after the request so the next callback moves on to the following item.
			consumeIndex++;
		}
		else {
			Logger2.logNotice(" GETPURCHASES ... All owned purchases consumed");
			progressLayout.setVisibility(View.GONE);
		}
	}
	
	
	//When user buys an item.. -- START
	@Override
	public final void
	onPurchaseFinished(int result, String errMsg, Purchase myPurchase) 
	{
		purchaseInProgress = false;
		Logger2.logNotice("PurchaseResult ...... purchase finished..");
		
		// A successful purchase is consumed right away so the same pack can be bought again;
		// setting consuming first keeps the back key blocked until onConsumeFinished.
		if(result == 0) {
			Logger2.logNotice(" ITEM PURCHASED  SUCCESSFULLY !!!!!!");
			// Automatically consume the purchase.. 
			try {
				consuming = true;
				walletHelper.consume(myPurchase, this);
			}
			catch(Exception e) {
				Logger2.logNotice(" Exception while Consuming an item ...." + e);
				e.printStackTrace();
			}
		}
		else {
			Logger2.logNotice(" ITEM PURCHASE FAILED !!!!!! . WHY ? " + errMsg + " res code = " + result);
			try { 
    			walletHelper.handleError(result, false, this);
    		}
    		catch (Exception e) {
    			Toast.makeText(this, " IAP Setup Not ready ", Toast.LENGTH_SHORT).show();
    		}
		}
	}
	
	// -------------------------------------------------------------    END   
	
	
	
	@Override
	public void onClick(View arg0) {
		Logger2.logInfo("here id is "+arg0.getId());
		switch (arg0.getId()) {
		case R.id.btn_action_bar_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returning activity ends the purchase-in-progress state, whatever its request code.
		purchaseInProgress = false;
		
		// Request code 1000 is handed to the billing helper; 1002 carries the other gateway's
		// result in the TRANSACTION_RESULT and PRODUCT_ID extras.
		if (requestCode == 1000) {
			walletHelper.handleActivityResult(requestCode, resultCode, data);
			
		} else if (requestCode == 1002) {

			// Process paytm gateway result

			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					// Handle transaction failure
					Logger2.logInfo("PaytmHandler : onActivityResult : data == null");
				} else {
					boolean transactionResult = data.getExtras().getBoolean(
							"TRANSACTION_RESULT");
					String productId = data.getExtras().getString("PRODUCT_ID");

					Logger2.logNotice("PaytmHandler : onActivityResult : transactionResult : "
							+ transactionResult + " productId : " + productId);

					if (transactionResult) {
						//Add diamond in myDiamond's balance
						int diamondValueParseIndex = productId.indexOf('_');
						Logger2.logNotice("PaytmHandler : diamondValueParseIndex : " + diamondValueParseIndex);
						
						String diamondValueStr = productId.substring(0, diamondValueParseIndex);
						Long diamondValue = Long.parseLong(diamondValueStr);
						Logger2.logNotice("PaytmHandler : diamondValue : " + diamondValue);
						
						// The balance lives under myDiamondBalance in the Cliyp preferences and
						// defaults to 0; commit writes it synchronously before returning.
						SharedPreferences sharedPreferences = getSharedPreferences("Cliyp", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						
						// Credit diamond to my diamond balance
						long myDiamond = sharedPreferences.getLong("myDiamondBalance", 0);
						
						Long diamondBalance = myDiamond +diamondValue;
						Logger2.logNotice("PaytmHandler : new Diamond Balance : " + diamondBalance);
						editor.putLong("myDiamondBalance", diamondBalance);
						editor.commit();
					} else {
						Logger2.logNotice("PaytmHandler : onActivityResult : FAILED transactionResult : " + transactionResult);
					}
				}
			} else {
				Logger2.logNotice("PaytmHandler : onActivityResult : FAILED resultCode : " + resultCode);
			}
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// dispose may throw; the exception is caught so destruction goes on, and the field is
		// cleared afterwards.
		if(walletHelper != null) {
			try {
				walletHelper.dispose();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		walletHelper = null;
	}
	
	
	
	@Override
	public final void 
	onProductsLoaded(int status, List<InAppProduct> productList) 
	{
		/*
		 * Select country based on ISO code.. 
		 */
		
		String countryISOCode = getApplicationContext().getSharedPreferences("Cliyp",MODE_PRIVATE).getString("countryISOCode", "");
		
		// No list came (status -1): only the error is shown.
		if(status != 0) {
			// The panel stays visible, but the spinner is swapped for the error text.
			progressLayout.setVisibility(View.VISIBLE);
			errorText.setText("Unable to get product list. Please check your internet connection");
			progressBar.setVisibility(View.GONE);
			return;
		}
		
		// Only the first product's price map is searched for the saved ISO code, so a successful
		// status must come with a non-empty list, or get(0) throws.
		InAppProduct aProduct = productList.get(0);
		
		Iterator priceIter = aProduct.getPrices().entrySet().iterator();
		while(priceIter.hasNext()) {
			Map.Entry elem = (Map.Entry)priceIter.next();
			Object key = elem.getKey();
			Object value = elem.getValue();
			
			if((countryISOCode != null) && countryISOCode.equals(key)) {
				Logger2.logNotice("PRCLS Key Matched .. " + countryISOCode);
				countryCode = countryISOCode;
				break;
			}
		}
		
		// Falls back to IN when no key of that map matched the saved code.
		if(countryCode.equals("")) {
			Logger2.logNotice("PRCLS Key Not Matched  .. ");
			countryCode = "IN"; //India as default
		}
		
		// Sorts ascending by the price in micros for countryCode. Example: packs at 80000000 and
		// 16000000 micros end up as 16000000 then 80000000. Every product needs a price for that
		// country, or get returns null and the comparator throws.
		Collections.sort(productList, new Comparator<InAppProduct>() {
		    @Override
		    public final int compare(
		    		final InAppProduct first, final InAppProduct second) {
		    	String sCountryCode = BuyMoreDiamonds.this.countryCode;
		    	final long toipierPrice = Long.parseLong(first
				    	                                   .getPrices().get(sCountryCode)
				    	                                   .getPriceMicros());
				final long freeemiumPrice = Long.parseLong(second
				      	                                   .getPrices().get(sCountryCode)
						                                      .getPriceMicros());				                
		        
		        // Comparing the two longs avoids the overflow that subtracting two micro amounts
		        // could cause.
		        return Long.valueOf(toipierPrice).compareTo(freeemiumPrice);
		    }
		});
		
		/*
		 * Populate in app items into the list here 
		 */
		if(status == 0) {
			if(productList != null) {
				products = productList;
				// The adapter reads the products field rather than its own storage, so the field
				// must be assigned before the adapter is set.
				ProductAdapter productAdapter = new ProductAdapter(this);
				productListView.setAdapter(productAdapter);
				
				progressLayout.setVisibility(View.GONE);
				errorText.setText("");
				progressBar.setVisibility(View.VISIBLE);
				
				// Only the google gateway asks the billing helper for its list, and the helper
				// reports back to this activity's listener callbacks.
				if((paymentGateway == BuyMoreDiamonds.PaymentGateway.ePaymentGateway_google) && walletHelper != null) {
					walletHelper.loadProductList(this);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// Build.VERSION.SDK is the API level as a string, so this handling applies above level 5.
		// The back key is always consumed, but it finishes the activity only when no purchase or
		// consume is pending; other keys go to the superclass.
		if ((Integer.parseInt(Build.VERSION.SDK) > 5) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
            if((purchaseInProgress == false) && (consuming == false)) {
            	finish();
            }
            // Always return true for the back key
            retValue = true;
		}
		
		if (!retValue)
			retValue = super.onKeyDown(keyCode, event);
		
		return retValue;
	}
	
	
	/**
	 * The constructor passes no items, so getCount is overridden to report the size of the outer
	 * products list.
	 */
	final class ProductAdapter extends ArrayAdapter<InAppProduct> implements 
																View.OnClickListener
	{
		Context context;
		public
		ProductAdapter(Context ctx) {
			super(ctx, R.layout.in_app_product_item);
			context = ctx;
		}
		
		@Override
		public final int 
		getCount() {
			int count = 0;
			if(products != null)
				count = products.size();
			return count;
		}

		@Override
		public final View 
		getView(int position, View view, ViewGroup parent) 
		{
			// Inflate a new view and set up view holder
			ViewHolder vHolder = null;
			try {
				// Rows are recycled: a new row is inflated only when none is passed in. The
				// ViewHolder is stored as the tag of the row and of each clickable child, so
				// onClick finds it from whichever view was tapped.
				if(view == null) {
					LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view  = inflator.inflate(R.layout.in_app_product_item, null, false);
					vHolder = new ViewHolder();
					vHolder.view = view;
					vHolder.icon = (ImageView)view.findViewById(R.id.diamond_icon);
					vHolder.diamondVal = (TextView)view.findViewById(R.id.diamond_val);
					vHolder.moneyVal = (TextView)view.findViewById(R.id.money_val);
					
					vHolder.view.setOnClickListener(this);
					vHolder.moneyVal.setOnClickListener(this);
					vHolder.icon.setOnClickListener(this);
					vHolder.diamondVal.setOnClickListener(this);
					
					view.setTag(vHolder);
					
					vHolder.icon.setTag(vHolder);
					vHolder.diamondVal.setTag(vHolder);
					vHolder.moneyVal.setTag(vHolder);
				}
				else {
					vHolder = (ViewHolder)view.getTag();
				}

				Logger2.logInfo("position = " + position + " viewHolder = " + vHolder);
				// Storing the position on a recycled holder lets onClick map a tap back to the
				// product now shown in that row.
				vHolder.position = position;
				if(vHolder.position == position) {
					InAppProduct product  = products.get(position);
					if(product != null) {
						// A product without an en-US listing, or without a price for countryCode,
						// throws here, and the catch leaves the row's earlier content in place.
						InAppProductListing productListing = product.getListings().get("en-US"); // TODO: Fix for multi-language based on locale
						vHolder.diamondVal.setText(productListing.getDescription());
						Logger2.logNotice("PRCLS show prices  " + product.getPrices().get(countryCode).getPriceMicros());
						// Micros are divided by 1000000 for display. Example: currency INR with
						// 79000000 micros shows INR 79.0.
						vHolder.moneyVal.setText(product.getPrices().get(countryCode).getCurrency()+" "+Double.toString(Double.parseDouble(product.getPrices().get(countryCode).getPriceMicros())/1000000));
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
		
		public final class ViewHolder {
			public View view = null;
			public ImageView icon = null;
			public TextView diamondVal = null;
			public TextView moneyVal = null;
			public int position = -1;
		}

		@Override
		public final void 
		onClick(View view) {
			// Every clickable view in a row carries the same ViewHolder tag, so the view id only
			// decides whether to act.
			ViewHolder holder = (ViewHolder)view.getTag();
			
			switch (view.getId()) {
			case R.id.root_item:
			case R.id.diamond_icon:
			case R.id.diamond_val:
			case R.id.money_val:
				InAppProduct inAppProduct = products.get(holder.position);
				Logger2.logNotice("GGGG .... sku to buy = " + inAppProduct.getSku());
				try {
					if (paymentGateway == BuyMoreDiamonds.PaymentGateway.ePaymentGateway_paytm) {
						// This gateway needs the user's id from the XMPP client; without one, only
						// a toast is shown.
						String userId = XMPPClient.getInstanse().getMyID();
						if(userId == null || userId.isEmpty()) {
							Toast.makeText(BuyMoreDiamonds.this, "Failed transaction as you are not registered user.", Toast.LENGTH_LONG).show();
						} else {
							PaytmPaymentTask.SessionInfo sessionInfo = new PaytmPaymentTask.SessionInfo();
							sessionInfo.custId = "CUSTID" + userId.toString();
							sessionInfo.userId = userId;
							sessionInfo.token = "";
							
							// customTxnAmount is the sku's prefix before the first underscore, and
							// txnAmount is the default price in micros divided by 1000000,
							// truncated to an int. Example: sku 500_pack at 79500000 micros gives
							// 500 and 79.
							int index = inAppProduct.getSku().indexOf('_');
							int customTxnAmount = Integer.parseInt(inAppProduct.getSku().substring(0, index));
							int txnAmount = (int) (Long.valueOf(inAppProduct.getDefaultPrice().getPriceMicros())/1000000);
							
							// The error listener only logs the result code and product id.
							PaytmPaymentTask paytmPaymentTask = new PaytmPaymentTask(BuyMoreDiamonds.this, txnAmount, inAppProduct.getSku(), customTxnAmount, sessionInfo, new PaytmPaymentTask.PaymentErrorListener() {
								@Override
								public void onError(int result, String id) {
									Logger2.logNotice("PaytmHandler : OnResult : " + result + " productId : " + id);
								}
							});
							paytmPaymentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						}
					} else if(paymentGateway == BuyMoreDiamonds.PaymentGateway.ePaymentGateway_google) {
						
						// The same fixed payload string goes with every purchase.
						String developerPayload = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";

						// Launches the billing flow for the sku as an inapp item with this
						// activity as purchase listener, so the outcome arrives in
						// onPurchaseFinished.
						walletHelper.launchPurchaseFlow(
									BuyMoreDiamonds.this, inAppProduct.getSku(), "inapp", BuyMoreDiamonds.this, developerPayload);
						}
					}
					catch(Exception e) {
						Logger2.logInfo(" Exception While Buying ----" + e);

						// One specific exception message sends error code 3 to handleError; any
						// other exception is only logged.
						if(e.getMessage()  == "IAP SERIVICE IS NOT SETUP") {
							walletHelper.handleError(3, false, BuyMoreDiamonds.this);
						}
					
						e.printStackTrace();
					}
				break;
			default:
				break;
			}
		}
	}
	
}
