/*
 * Shows the wallet balance kept in the "Cliyp" shared preferences above a list of transactions.
 * onResume draws the stored balance and registers the activity as the XMPP client's wallet
 * listener. When online, and when no web XMPP detail is waiting to be sent, it may ask for a fresh
 * balance behind a progress dialog. onWalletUpdated closes that dialog and redraws the balance and
 * the list. The listener is removed in onPause and in finish. A recharge amount passed in the
 * launch extras opens WalletRechargedActivity once.
 */
package com.selririx.android.cliyp;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.phone.contacts.TransactionListAdapter;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

public class WalletHistoryActivity extends BaseActivity implements View.OnClickListener, WalletListener {

    private ListView transationsList = null;
    private TransactionListAdapter transactionsAdapter = null;
    private ProgressDialog progressDialog6 = null;
    /**
     * Set from the "show_recharge_view" extra and cleared after the recharge screen has been
     * opened once.
     */
    private boolean showRechargeView = false;
    /**
     * Read only when showRechargeView is set. It is reset to zero together with the flag, so a
     * later resume does not open the recharge screen again.
     */
    private float rechargedAmount = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger2.logNotice("Enabling Action Bar...");
        // Fonts are loaded before the FontHelper.setOpenSansRegular calls below use them.
        FontHelper.loadFonts(getAssets());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_view);

        initActionBar(this);
        toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        titleView.setText(getResources().getString(R.string.str_wallet_title));
        if(searchButton != null) {
            searchButton.setVisibility(View.GONE);
        }
        this.enableSelectAll();
        selectAllButton.setBackgroundResource(R.drawable.action_bar_delete_multistate);
        selectAllButton.setVisibility(View.GONE);


        transationsList = (ListView) findViewById((R.id.transations_list));
        transactionsAdapter = new TransactionListAdapter(this);
        transationsList.setAdapter(transactionsAdapter);

        TextView tx = (TextView) findViewById(R.id.txt_credited_on);
        FontHelper.setOpenSansRegular(tx);
        tx = (TextView) findViewById(R.id.txt_ammount);
        FontHelper.setOpenSansRegular(tx);
        tx = (TextView) findViewById(R.id.txt_wallet_desc);
        FontHelper.setOpenSansRegular(tx);
        tx = (TextView) findViewById(R.id.txt_wallet_balance);
        FontHelper.setOpenSansRegular(tx);

        // The launch intent must carry extras, because b is used without a null check.
        Bundle b = getIntent().getExtras();
        showRechargeView = b.getBoolean("show_recharge_view", false);
        if(showRechargeView) {
            rechargedAmount = b.getFloat("recharged_amount", 0.0f);
        }
    }
    private void showProgressDialog()
    {
        String message = this.getString(R.string.msg_getting);

        // Any dialog already on screen is dismissed and replaced, so repeated calls leave exactly
        // one progress dialog.
        if (progressDialog6 != null && progressDialog6.isShowing())
            progressDialog6.dismiss();
        progressDialog6 = null;

        if (progressDialog6 == null)
        {
            progressDialog6 = new ProgressDialog(this);
            progressDialog6.setTitle(getResources().getString(R.string.app_name));
            progressDialog6.setMessage(message);
            if (this instanceof DialogInterface.OnDismissListener)
                progressDialog6.setOnDismissListener((DialogInterface.OnDismissListener)this);
            // Touching outside does not close the dialog; it stays until onWalletUpdated dismisses
            // it or it is cancelled.
            progressDialog6.setCanceledOnTouchOutside(false);
            progressDialog6.setOnCancelListener (new DialogInterface.OnCancelListener() {
                @Override
                public synchronized void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog6.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stored balance is drawn first; its value is used below to decide whether to ask the
        // server.
        float prepaidBalance = updateWalletBalanceView();
        NotificationManager  mNotifyManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancel(R.string.notification_number_recharge);
        XMPPClient.getInstanse().registerWalletListener(this);
        // A refresh is requested only when online and no web XMPP detail is pending. A non-null
        // result from checkAndUpdateWalletBalance shows the dialog; otherwise a negative stored
        // balance triggers getWalletBalance and shows the dialog.
        if(DevUtil.isNetworkConnected(this) && XMPPClient.getInstanse().getFriendsDataBase().aliasTable.getUnsentWebXmppDetail() == null) {
            if (XMPPClient.getInstanse().checkAndUpdateWalletBalance() != null) {
                showProgressDialog();
            } else {
                if(prepaidBalance < 0.0f) {
                    XMPPClient.getInstanse().getWalletBalance();
                    showProgressDialog();
                }
            }
        }

        if(showRechargeView) {
            // The recharge screen opens only for a positive amount; a set flag with a zero amount
            // does nothing.
            if(rechargedAmount > 0.0f) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("recharged_amount", rechargedAmount);
                intent.setClass(WalletHistoryActivity.this, WalletRechargedActivity.class);
                startActivity(intent);

                rechargedAmount = 0.0f;
                showRechargeView = false;
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        XMPPClient.getInstanse().unregisterWalletListener();

    }
    @Override
    public void finish() {
        super.finish();
        XMPPClient.getInstanse().unregisterWalletListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, whatever its codes, closes this screen as well.
        this.finish();
    }

    @Override
    public void onClick(View v) {
        Logger2.logInfo("here id is " + v.getId());
        switch (v.getId()) {
            case R.id.btn_action_bar_back: {
                finish();
                break;
            }
            default: {
                // Ids other than the back button are handled by BaseActivity's onClick.
                super.onClick(v);
                break;
            }
        }
    }

    /**
     * Reads the balance and the currency prefix from preferences, defaulting to 0.0 and "Rs. ".
     * The prefix is joined with "%.2f", so a balance of 12.5 shows as "Rs. 12.50". A negative
     * balance selects the negative description text. The balance is returned for onResume.
     */
    private float updateWalletBalanceView() {
        SharedPreferences settings = getSharedPreferences("Cliyp", 0);
        String currency = settings.getString("walletCurrencyType", "Rs. ");
        currency+="%.2f";
        float currentBalance = settings.getFloat("currentWalletBalance", (float)0.0);

        if(currentBalance >= 0.0f)
        ((TextView) findViewById(R.id.txt_wallet_desc)).setText(getResources().getString(R.string.str_wallet_desc));
        else
        ((TextView) findViewById(R.id.txt_wallet_desc)).setText(getResources().getString(R.string.str_wallet_desc_negitive));

        ((TextView) findViewById(R.id.txt_wallet_balance)).setText(String.format(currency,
                currentBalance));
        return  currentBalance;
    }

    @Override
    public final void onWalletUpdated() {

        // Dismisses the dialog only if it is showing, then redraws the balance from preferences
        // and refreshes the transaction list.
        if (progressDialog6 != null && progressDialog6.isShowing()) {
            progressDialog6.dismiss();
            progressDialog6 = null;

        }
        updateWalletBalanceView();
        transactionsAdapter.notifyDataSetChanged();
    }
}
