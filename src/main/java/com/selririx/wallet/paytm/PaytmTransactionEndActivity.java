/*
 * Shows the outcome of a finished gateway payment. When the gateway reports success, it confirms
 * the payment with the app server before the user leaves. onCreate reads the extras sent by
 * PaytmPaymentTask.handleResult, then either starts PaytmVerifyTask or shows the failure at once.
 * The inner task posts the gateway's fields, plus product, token, diamonds and user, to the
 * verification URL. It then sets transactionResult and the status texts from the RESULT field.
 * onBackPressed, reached through the OK button or the back key, returns the collected values and a
 * TRANSACTION_RESULT flag to the caller.
 */
package com.selririx.wallet.paytm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selririx.android.sliqlive.DiamondWallet;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmTransactionEndActivity extends AppCompatActivity implements PaytmTransactionListener {

    // 0 = verified success, 1 = failure
    private int transactionResult = 1;
    /**
     * If the intent carries no transaction_info, nothing else is read, and the OK button stays
     * disabled with no listener.
     */
    private TransactionInfo transactionInfo = null;
    private String verificationUrl = "";
    private String custId = "";
    private String industryTypeId = "";
    private String channelId = "";
    private String website = "";
    private String callbackUrl = "";
    private String email = "";
    private String mobileNo = "";
    private String theme = "";
    private String productId = "";
    private String token = "";
    private String userId = "";
    private int diamonds = 0;
    private TextView mainStatusView;
    private TextView subStatusView;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_transaction_end);
        okButton = (Button) findViewById(R.id.btn_ok);
        // The button stays off until verification finishes or a failure is shown, so OK cannot
        // return a result before transactionResult settles.
        okButton.setEnabled(false);
        Bundle extras = getIntent().getExtras();
        transactionInfo = extras.getParcelable("transaction_info");
        if (transactionInfo != null) {
            verificationUrl = extras.getString("VERIFICATION_URL");
            custId = extras.getString("CUST_ID");
            industryTypeId = extras.getString("INDUSTRY_TYPE_ID");
            channelId = extras.getString("CHANNEL_ID");
            website = extras.getString("WEBSITE");
            callbackUrl = extras.getString("CALLBACK_URL");
            email = extras.getString("EMAIL");
            mobileNo = extras.getString("MOBILE_NO");
            theme = extras.getString("THEME");
            productId = extras.getString("PRODUCT_ID");
            token = extras.getString("TOKEN");
            userId = extras.getString("USER_ID");
            diamonds = extras.getInt("DIAMONDS");

            mainStatusView = (TextView) findViewById(R.id.txt_transaction_main_status);
            subStatusView = (TextView) findViewById(R.id.txt_transaction_sub_status);

            // Either test alone starts verification. For example, respCode "01" triggers it
            // whatever the status is.
            if (transactionInfo.respCode.equals("01") || transactionInfo.status.equals("TXN_SUCCESS")) {
                okButton.setEnabled(false);
                mainStatusView.setText("Verifying...");
                subStatusView.setText("Please Wait");

                PaytmVerifyTask verify = new PaytmVerifyTask(PaytmTransactionEndActivity.this, PaytmTransactionEndActivity.this);
                // The thread pool lets this run alongside other AsyncTasks instead of waiting
                // behind them on the serial executor.
                verify.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                okButton.setEnabled(true);
                mainStatusView.setText("Transaction Failed!");
                subStatusView.setText(transactionInfo.respCode + " - " + transactionInfo.respMsg);
            }


            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }
    }

    /**
     * The task is an inner class, so it reads the activity's fields directly. Its onPostExecute
     * runs on the UI thread and can update the views.
     */
    private final class PaytmVerifyTask extends AsyncTask<Void, Void, String> {
        public PaytmTransactionListener listener = null;
        private Context context;

        public PaytmVerifyTask(Context context, PaytmTransactionListener paytmTransactionListener) {
            this.listener = paytmTransactionListener;
            this.context = context;
        }

        @Override
        protected String doInBackground(Void[] voidArr) {
            return fetchVerification();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logger2.logNotice("PaytmHandler : PaytmVerifyHandler : onPostExecute : result : " + result);
            if (result == null || result.isEmpty()) {
                Logger2.logNotice("PaytmHandler : PaytmVerifyHandler : onPostExecute : Result is empty or null");
                mainStatusView.setText("Transaction Unknown Error!");
                subStatusView.setText("onPostExecute result is empty");
                transactionResult = 1;
                okButton.setEnabled(true);
            } else {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // A body without RESULT makes getString throw, and the catch below handles it.
                    String resultStr = jobj.getString("RESULT");
                    boolean transactionStatus = false;
                    // Together the tests accept any letter case. For example, "True" lowercases to
                    // "true".
                    if (resultStr != null && !resultStr.isEmpty() && (resultStr.equals("TRUE") || resultStr.toLowerCase().equals("true"))) {
                        transactionStatus = true;
                    }

                    if (transactionStatus) {
                        mainStatusView.setText("Transaction Successfull.");
                        subStatusView.setText("");
                        transactionResult = 0;
                        okButton.setEnabled(true);
                    } else {
                        mainStatusView.setText("Transaction Verification Failed!");
                        subStatusView.setText("");
                        transactionResult = 1;
                        okButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mainStatusView.setText("Transaction Unknown Error!");
                    subStatusView.setText("Unknown Exception Occured! Please try again.");
                    transactionResult = 1;
                    okButton.setEnabled(true);
                }
            }

        }

        /**
         * Sends the gateway's response fields back under their gateway key names, with the app's
         * own values added under lowercase keys. Any exception is logged and turned into null,
         * which onPostExecute shows as an empty result.
         */
        private String fetchVerification() {
            String jsonResponse = null;
            try {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("MID", PaytmTransactionEndActivity.this.transactionInfo.merchantId);
                paramMap.put("CHECKSUMHASH", PaytmTransactionEndActivity.this.transactionInfo.checksumHash);
                paramMap.put("ORDER_ID", PaytmTransactionEndActivity.this.transactionInfo.orderId);
                paramMap.put("TXNID", PaytmTransactionEndActivity.this.transactionInfo.txnId);
                paramMap.put("TXNAMOUNT", PaytmTransactionEndActivity.this.transactionInfo.txnAmount);
                paramMap.put("PAYMENTMODE", PaytmTransactionEndActivity.this.transactionInfo.paymentMode);
                paramMap.put("CURRENCY", PaytmTransactionEndActivity.this.transactionInfo.currency);
                paramMap.put("TXNDATE", PaytmTransactionEndActivity.this.transactionInfo.txnDate);
                paramMap.put("STATUS", PaytmTransactionEndActivity.this.transactionInfo.status);
                paramMap.put("RESPCODE", PaytmTransactionEndActivity.this.transactionInfo.respCode);
                paramMap.put("RESPMSG", PaytmTransactionEndActivity.this.transactionInfo.respMsg);
                paramMap.put("GATEWAYNAME", PaytmTransactionEndActivity.this.transactionInfo.gatewayName);
                paramMap.put("BANKTXNID", PaytmTransactionEndActivity.this.transactionInfo.bankTxnId);
                paramMap.put("BANKNAME", PaytmTransactionEndActivity.this.transactionInfo.bankName);

                paramMap.put("product", productId);
                paramMap.put("token", token);
                // diamonds is sent as text, so 50 becomes "50".
                paramMap.put("diamonds", Integer.toString(diamonds));
                paramMap.put("user", userId);


                jsonResponse = DiamondWallet.post(verificationUrl, paramMap);

                Logger2.logNotice("PaytmHandler : PaytmVerifyHandler : jsonResponse : " + jsonResponse);
            } catch (Exception e) {
                Logger2.logNotice("PaytmHandler : PaytmVerifyHandler : ERROR : " + e.getMessage());
                Logger2.logException(e);
                jsonResponse = null;
            }
            return jsonResponse;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        intent.putExtra("transaction_info", transactionInfo);
        intent.putExtra("CUST_ID", custId);
        intent.putExtra("THEME", theme);
        intent.putExtra("INDUSTRY_TYPE_ID", industryTypeId);
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("WEBSITE", website);
        intent.putExtra("CALLBACK_URL", callbackUrl);
        intent.putExtra("EMAIL", email);
        intent.putExtra("MOBILE_NO", mobileNo);
        intent.putExtra("VERIFICATION_URL", verificationUrl);
        intent.putExtra("PRODUCT_ID", productId);

        Logger2.logInfo("PaytmHandler : iTransactionResult == " + transactionResult);
        if (transactionResult == 0) {
            Logger2.logInfo("PaytmHandler : iTransactionResult == PAYTM_TRANSACTION_SUCCESS");
            intent.putExtra("TRANSACTION_RESULT", true);
        } else {
            Logger2.logInfo("PaytmHandler : iTransactionResult == PAYTM_TRANSACTION_FAILURE");
            intent.putExtra("TRANSACTION_RESULT", false);
        }

        // When this activity is embedded in a parent activity, the result is set on the parent
        // instead.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        finish();
    }
}
