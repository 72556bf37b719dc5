/*
 * Runs one gateway payment. The constructor fixes the order parameters, and doInBackground asks
 * the app server for a checksum over them. onPostExecute then passes a non-empty CHECKSUMHASH to
 * startPayment, which hands the same parameters to the production payment service. Every gateway
 * callback except back-press cancellation leads to handleResult. That method either reports an
 * error through the listener and a dialog, or launches PaytmTransactionEndActivity to verify the
 * payment on the server. handle and parseReader offer a second route, from a raw response stream,
 * to the same checksum test and payment start.
 */
package com.selririx.wallet.paytm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.selririx.android.sliqlive.DiamondWallet;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.sliq.android.sliq.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaytmPaymentTask extends AsyncTask<Void, Void, String> implements SecureConnection.StreamHandler  {
    private Activity activity = null;
    private PaymentErrorListener errorListener = null;
    /**
     * Neither value enters the checksum or the payment request. productId goes back through the
     * error listener, and both go forward to the end activity.
     */
    private String productId = "";
    private int diamonds = 0;
    /**
     * Must be non-null: the constructor reads custId from it, and the success path reads userId.
     */
    private SessionInfo userInfo = null;
    /**
     * The order parameters below are set once in the constructor and reused unchanged by
     * fetchChecksum, startPayment and the handoff intent.
     */
    String merchantId = "";
    String orderId = "";
    String custId = "";
    String industryTypeId = "";
    String channelId = "";
    String txnAmount = "";
    String website = "";
    String callbackUrl = "";
    String email = "";
    String mobileNo = "";
    String theme = "";

    /**
     * Never sent to the gateway. It is only forwarded to the end activity, which posts the
     * transaction there for verification.
     */
    String verificationUrl;

    public final static class SessionInfo {
        public String custId = "";
        public String userId = "";
        public String token = "";
    }

    public static interface PaymentErrorListener {
        /**
         * This class passes code -1 on every call.
         */
        public void onError(int errorCode, String productId);
    }

    /**
     * billableAmount becomes txnAmount through Integer.toString, so 99 is sent as "99".
     */
    public PaytmPaymentTask(Activity activity, int billableAmount, String productId, int diamonds, SessionInfo userInfo, PaymentErrorListener errorListener) {
        this.diamonds = diamonds;
        this.userInfo = userInfo;
        this.activity = activity;
        this.errorListener = errorListener;
        this.productId = productId;

        verificationUrl = ServerConfig.paytmVerifyChecksumHttp;
        theme = "";
        merchantId = "YOUR_MERCHANT_ID";

        SecureRandom random = new SecureRandom();
        int randomId = random.nextInt(2) + 1;
        // randomId is 1 or 2, and the parts are joined as strings, not added. For example,
        // randomId 2 and nextInt 37 give "SLORDER" + "20000" + "37" = "SLORDER2000037".
        orderId = "SLORDER" + (randomId * 10000) + random.nextInt(10000);
        custId = userInfo.custId;
        industryTypeId = "Retail109";
        channelId = "WAP";
        website = "YOUR_WEBSITE_NAME";
        callbackUrl = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=<ORDER_ID>";
        // The callback URL carries the generated order id, for example
        // ...?ORDER_ID=SLORDER2000037.
        callbackUrl = callbackUrl.replace("<ORDER_ID>", orderId);
        txnAmount = Integer.toString(billableAmount);
        email = "";
        mobileNo = "";
    }

    @Override
    protected String doInBackground(Void[] voidArr) {
        // Runs on a worker thread. fetchChecksum returns null on any failure.
        return fetchChecksum();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Logger2.logNotice("PaytmHandler : onPostExecute : result : " + result);
        if (result == null || result.isEmpty()) {
            Logger2.logNotice("PaytmHandler : onPostExecute : Result is empty or null");
            handleResult(-1, R.string.paytm_transaction_unknown_checksum, null);
        } else {
            try {
                JSONObject jObj = new JSONObject(result);
                String checksumHash = jObj.getString("CHECKSUMHASH");

                if (checksumHash == null || checksumHash.isEmpty()) {
                    handleResult(-1, R.string.paytm_transaction_unknown_checksum, null);
                } else {
                    startPayment(checksumHash);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handleResult(-1, R.string.failed_due_to_internet_conn, null);
            }
        }

    }

    private void startPayment(String checksumHash) {
        // The context is set before initialize and startPaymentTransaction use the service.
        final PaytmPGService pgService = PaytmPGService.getProductionService();
        PaytmPGService.setContext(this.activity);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("MID", merchantId);
        paramMap.put("ORDER_ID", orderId);
        paramMap.put("CUST_ID", custId);
        paramMap.put("INDUSTRY_TYPE_ID", industryTypeId);
        paramMap.put("CHANNEL_ID", channelId);
        paramMap.put("TXN_AMOUNT", txnAmount);
        paramMap.put("WEBSITE", website);
        paramMap.put("CALLBACK_URL", callbackUrl);
        // These three optional fields use the same non-empty tests as in fetchChecksum, so the
        // payment carries the same parameters the checksum was computed over.
        if (!email.isEmpty())
            paramMap.put("EMAIL", email);
        if (!mobileNo.isEmpty())
            paramMap.put("MOBILE_NO", mobileNo);
        if (!theme.isEmpty())
            paramMap.put("THEME", theme);
        // The hash is added last because it was computed over the other fields and is not one of
        // them.
        paramMap.put("CHECKSUMHASH", checksumHash);

        Logger2.logNotice("PaytmHandler : paramMap : " + paramMap.toString());

        pgService.initialize(new PaytmOrder(paramMap));

        // Success passes code 0 with message id -1 and a filled TransactionInfo, which sends
        // handleResult down the handoff path. Each failure callback passes -1 and its own message
        // resource.
        pgService.startPaymentTransaction(this.activity, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle inResponse) {
                Logger2.logNotice("PaytmHandler : Payment Transaction : " + inResponse);
                TransactionInfo transactionInfo = TransactionInfo.fromBundle(inResponse);
                handleResult(0, -1, transactionInfo);
            }

            @Override
            public void networkNotAvailable() {

                Logger2.logNotice("PaytmHandler : networkNotAvailable : ");
                handleResult(-1, R.string.paytm_transaction_network_not_available, null);
            }

            @Override
            public void someUIErrorOccurred(String label) {

                Logger2.logNotice("PaytmHandler : someUIErrorOccurred : " + label);
                handleResult(-1, R.string.paytm_transaction_error_ui_loading, null);
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMsg) {

                Logger2.logNotice("PaytmHandler : someUIErrorOccurred : " + inErrorMsg);
                handleResult(-1, R.string.paytm_transaction_client_authentication_failed, null);
            }

            @Override
            public void onErrorLoadingWebPage(int iError, String s, String s1) {
                Logger2.logNotice("PaytmHandler : onErrorLoadingWebPage : i : " + iError + " s : " + s + " s1 : " + s1);
                handleResult(-1, R.string.paytm_transaction_error_loading_webpage, null);
            }

            @Override
            public void onBackPressedCancelTransaction() {

                Logger2.logNotice("PaytmHandler : onBackPressedCancelTransaction : ");
            }
        });
    }

    /**
     * MID is appended as is, while every other value is URL-encoded as UTF-8, so the ':', '/', '?'
     * and '=' in the callback URL become percent escapes. Any exception is logged and swallowed,
     * and the method returns null.
     */
    private String fetchChecksum() {
        String response = null;
        try {
            final StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("MID=" + merchantId);
            urlBuilder.append("&ORDER_ID=" + URLEncoder.encode(orderId, "UTF-8"));
            urlBuilder.append("&CUST_ID=" + URLEncoder.encode(custId, "UTF-8"));
            urlBuilder.append("&INDUSTRY_TYPE_ID=" + URLEncoder.encode(industryTypeId, "UTF-8"));
            urlBuilder.append("&CHANNEL_ID=" + URLEncoder.encode(channelId, "UTF-8"));
            urlBuilder.append("&TXN_AMOUNT=" + URLEncoder.encode(txnAmount, "UTF-8"));
            urlBuilder.append("&WEBSITE=" + URLEncoder.encode(website, "UTF-8"));
            urlBuilder.append("&CALLBACK_URL=" + URLEncoder.encode(callbackUrl, "UTF-8"));
            if (!theme.isEmpty())
                urlBuilder.append("&THEME=" + URLEncoder.encode(theme, "UTF-8"));
            if (!email.isEmpty())
                urlBuilder.append("&EMAIL=" + URLEncoder.encode(email, "UTF-8"));
            if (!mobileNo.isEmpty())
                urlBuilder.append("&MOBILE_NO=" + URLEncoder.encode(mobileNo, "UTF-8"));
            String query = ServerConfig.paytmGenerateChecksumHttp + "?" + urlBuilder.toString();
            Logger2.logNotice("PaytmHandler : " + query);

            // The body returned here is parsed as JSON in onPostExecute.
            response = DiamondWallet.get(query);
            Logger2.logNotice("PaytmHandler : jsonResponse new : " + response);
        } catch (Exception e) {
            Logger2.logNotice("PaytmHandler : parse : " + e.getMessage());
            Logger2.logException(e);
        }
        return response;
    }

    /**
     * A null transactionInfo selects the error path. A non-null one selects the handoff to the end
     * activity.
     */
    private void handleResult(int code, int messageResId, TransactionInfo transactionInfo) {
        if (transactionInfo == null) {
            if (errorListener != null) {
                errorListener.onError(code, productId);
            }

            // This fallback stays when messageResId is -1 or there is no activity. The dialog then
            // reads "Unknown Error! Code : -1".
            String message = "Unknown Error!";
            if (this.activity != null && messageResId != -1) {
                message = this.activity.getResources().getString(messageResId);
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(message + " Code : " + code);
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();

            alert.show();
        } else {
            // These extra keys must match the ones read in PaytmTransactionEndActivity.onCreate.
            Intent intent = new Intent(activity, PaytmTransactionEndActivity.class);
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

            // TOKEN carries the order id returned by the gateway, not a session token.
            intent.putExtra("TOKEN", transactionInfo.orderId);
            intent.putExtra("USER_ID", userInfo.userId);
            intent.putExtra("DIAMONDS", diamonds);

            if (activity != null) {
                // The end activity sends back TRANSACTION_RESULT through setResult, and the result
                // arrives under request code 1002.
                this.activity.startActivityForResult(intent, 1002);
            }
        }
    }

    @Override
    public final Object handle(InputStream inputStream, Exception exp) {
        return parseReader(new InputStreamReader(inputStream), exp);
    }

    private Object parseReader(InputStreamReader reader, Exception exp) {
        if (exp != null) {
            Logger2.logNotice("PaytmHandler : parse2 : " + exp.getMessage());
        } else
            Logger2.logNotice("PaytmHandler : parse2");

        String checksumHash = null;
        try {
            BufferedReader reader1 = new BufferedReader(reader);
            String line;
            StringBuilder builder = new StringBuilder();
            // Reads the whole body, keeping one newline per line, before parsing it as JSON.
            while ((line = reader1.readLine()) != null) {
                builder.append(line).append('\n');
            }
            JSONObject json = new JSONObject(builder.toString());
            checksumHash = json.getString("CHECKSUMHASH");
            Logger2.logNotice("PaytmHandler : CHECKSUMHASH : " + checksumHash);
            Logger2.logNotice("PaytmHandler : Json Response : " + json.toString());

            if (checksumHash == null || checksumHash.isEmpty()) {
                handleResult(-1, R.string.paytm_transaction_unknown_checksum, null);
            } else {
                startPayment(checksumHash);
            }
        } catch (Exception e) {
            // Any failure is only logged here. If it happens before the assignment, checksumHash
            // stays null.
            Logger2.logException(e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Logger2.logException(e);
            }
        }

        // Reports an error only when no hash was obtained. An empty hash was already reported
        // above, so the dialog is not shown twice.
        if (checksumHash == null)
            handleResult(-1, R.string.paytm_transaction_unknown_checksum, null);

        // Always returns null. The outcome is delivered through startPayment or handleResult
        // instead.
        return null;
    }
}
