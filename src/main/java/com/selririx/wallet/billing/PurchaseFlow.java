/*
 * Drives in-app buying through the store billing service, then reports each consumed purchase to a
 * server. startSetup checks support and loadProductList collects owned purchases.
 * launchPurchaseFlow opens the store's buy screen and stores the listener and requested SKU;
 * handleActivityResult later reads the store's answer against that stored pair, so the activity
 * must forward its results to it after a launch. Both purchase paths go through verifiedPurchase,
 * which drops any data whose RSA signature fails against the app's key. consume starts
 * VerifyPurchase on a new thread to post the purchase to the server, and parse receives the answer
 * and closes the progress dialog consume may have opened.
 */
package com.selririx.wallet.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * The app's purchase flow with the store's billing service: setup, owned purchases, buying,
 * consuming, and server verification of each consumed purchase. A purchase counts only when the
 * store answers it as paid and its data carries a valid store signature for the app's key.
 */
public class PurchaseFlow implements SecureConnection.ParseHandler {

    public interface OnSetupListener {
        void onSetupFinished(int result, String message);
    }

    public interface OnConsumeListener {
        void onConsumeFinished(int result, String message);
    }

    public interface OnPurchaseListener {
        void onPurchaseFinished(int result, String message, Purchase purchase);
    }

    public interface OnProductListListener {
        void onInventoryLoaded(int result, PurchaseStore store);
    }

    static final int API_VERSION = 3;
    /**
     * The same code launches the buy screen and identifies its result in handleActivityResult;
     * results carrying any other code are passed over with false.
     */
    static final int REQUEST_CODE = 1000;
    /**
     * Zero is the store's own success code; the negative codes are local outcomes reported through
     * the same listeners alongside the store's response codes.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_VERIFICATION_FAILED = -1003;
    static final int RESULT_BAD_RESPONSE = -1002;
    static final int RESULT_USER_CANCELLED = -1005;

    Context context;
    ProgressDialog progressDialog;

    /**
     * Base64 text of an X.509-encoded RSA public key, decoded again on every signature check.
     */
    private final String publicKey;
    private BillingService service;
    private OnPurchaseListener purchaseListener;
    /**
     * Set only after a buy intent is accepted and read once by handleActivityResult. A second
     * launch before the first result arrives replaces both, so the earlier listener is never
     * called.
     */
    private String purchaseSku;

    public PurchaseFlow(Activity activity, String base64PublicKey) {
        this.context = activity;
        this.publicKey = base64PublicKey;
        this.service = new BillingService(activity.getApplicationContext());
    }

    public void startSetup(OnSetupListener listener) {
        // The store's code is passed through unchanged; any non-zero value gets the "not
        // supported" message.
        int result = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
        listener.onSetupFinished(result, result == RESULT_OK ? "Setup successful." : "Billing not supported.");
    }

    /** Reports the owned purchases whose signature checks out. */
    public void loadProductList(OnProductListListener listener) {
        // A null continuation token asks for the first batch; no continuation token in the reply
        // is followed.
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), "inapp", null);
        int result = owned.getInt("RESPONSE_CODE");
        PurchaseStore store = new PurchaseStore();
        if (result == RESULT_OK) {
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures are paired by index, and the loop does nothing if either list is
            // missing.
            for (int i = 0; data != null && signatures != null && i < data.size(); i++) {
                Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
                if (purchase != null) {
                    // Keyed by product id, so a later verified purchase of the same product
                    // replaces an earlier one.
                    store.purchases.put(purchase.productId, purchase);
                }
            }
        }
        // The listener always gets a store; on a non-zero code it is empty.
        listener.onInventoryLoaded(result, store);
    }

    public void launchPurchaseFlow(Activity activity, String sku, String type, OnPurchaseListener listener, String developerPayload) {
        Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, type, developerPayload);
        int result = buyIntent.getInt("RESPONSE_CODE");
        PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
        if (result != RESULT_OK || pendingIntent == null) {
            Logger2.logNotice("PurchaseFlow: buy request not accepted, result = " + result);
            // When the code is OK but no intent came back, RESULT_BAD_RESPONSE is reported so the
            // listener never sees success without a purchase.
            listener.onPurchaseFinished(result != RESULT_OK ? result : RESULT_BAD_RESPONSE, "Unable to buy item", null);
            return;
        }
        // Stored before the buy screen starts so they are in place when the result arrives.
        purchaseListener = listener;
        purchaseSku = sku;
        try {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so a later result with REQUEST_CODE is absorbed without calling this
            // listener a second time.
            purchaseListener = null;
            listener.onPurchaseFinished(RESULT_BAD_RESPONSE, "Unable to send buy intent", null);
        }
    }

    /**
     * Handles the store's answer to a buy intent. Only a paid answer whose data is signed by the
     * store for the app's key and names the product asked for is reported as a purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        // Taken and cleared before any check, so each launch is answered at most once whatever the
        // outcome.
        OnPurchaseListener listener = purchaseListener;
        purchaseListener = null;
        if (listener == null) {
            // No purchase pending, for example after dispose; the result is claimed but nobody is
            // told.
            return true;
        }
        if (data == null || resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(RESULT_USER_CANCELLED, "Purchase not completed", null);
            return true;
        }
        // A missing code defaults to RESULT_BAD_RESPONSE, so an answer without one never counts as
        // paid.
        int responseCode = data.getIntExtra("RESPONSE_CODE", RESULT_BAD_RESPONSE);
        if (responseCode != RESULT_OK) {
            listener.onPurchaseFinished(responseCode, "Purchase not paid", null);
            return true;
        }
        Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        // A validly signed purchase of another product is rejected: asking for "500_pack" and
        // receiving signed data for "100_pack" gives RESULT_VERIFICATION_FAILED.
        if (purchase == null || !purchase.productId.equals(purchaseSku)) {
            listener.onPurchaseFinished(RESULT_VERIFICATION_FAILED, "Purchase signature verification failed", null);
            return true;
        }
        listener.onPurchaseFinished(RESULT_OK, "Success", purchase);
        return true;
    }

    /** Consumes the purchase at the store, then has the server verify it and credit the diamonds. */
    public void consume(Purchase purchase, OnConsumeListener listener) {
        int result = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
        if (result == RESULT_OK) {
            // The dialog is only shown when the context is an Activity.
            if (context instanceof Activity) {
                progressDialog = ProgressDialog.show(context, "", "Verifying purchase...", true);
            }
            // Any exception thrown while verifying, such as a product id that does not parse, is
            // only logged by LogUncaught.
            Thread thread = new Thread(new VerifyPurchase(this, purchase));
            thread.setUncaughtExceptionHandler(new LogUncaught(this));
            thread.start();
            // Success is reported as soon as the thread starts, before the server answers; the
            // server's answer only reaches parse.
            listener.onConsumeFinished(RESULT_OK, "Successful consume of sku " + purchase.productId);
        } else {
            listener.onConsumeFinished(result, "Error consuming sku " + purchase.productId);
        }
    }

    public void handleError(int result, boolean setupFailed, Activity activity) {
        String message = setupFailed ? "In-app billing is not available (" + result + ")"
                : "Purchase failed (" + result + ")";
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * startSetup, loadProductList, launchPurchaseFlow and consume all call service, so none of
     * them can follow dispose.
     */
    public void dispose() {
        purchaseListener = null;
        service = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** The server's answer to the purchase verification. */
    @Override
    public Object parse(InputStreamReader in, Exception e) {
        // Lines are joined without separators, so the answer comes back as one string.
        StringBuilder answer = new StringBuilder();
        if (in != null) {
            try {
                BufferedReader reader = new BufferedReader(in);
                String line;
                while ((line = reader.readLine()) != null) {
                    answer.append(line);
                }
            } catch (Exception readError) {
                // A read failure replaces the incoming exception for the log line below.
                e = readError;
            }
        }
        Logger2.logNotice("PurchaseFlow: verify purchase answer = " + answer + " error = " + e);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Returns whatever text was read, which is empty when the stream was null or failed at
        // once.
        return answer.toString();
    }

    /** Parses the store's purchase data and returns it only when the signature is valid. */
    private Purchase verifiedPurchase(String purchaseData, String signature) {
        // A null field or a failed signature both yield null, so callers need only one check.
        if (purchaseData == null || signature == null || !verifySignature(purchaseData, signature)) {
            Logger2.logNotice("PurchaseFlow: purchase signature verification failed");
            return null;
        }
        try {
            JSONObject json = new JSONObject(purchaseData);
            // Uses "token" if present, else "purchaseToken", else the empty string that optString
            // gives for a missing key.
            String token = json.optString("token", json.optString("purchaseToken"));
            // getString throws when productId is absent, which the catch turns into null.
            return new Purchase(json.getString("productId"), token);
        } catch (JSONException e) {
            return null;
        }
    }

    private boolean verifySignature(String signedData, String signature) {
        try {
            // The key is rebuilt on every call; a bad key, bad Base64 or wrong signature all end
            // in false rather than an exception.
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the data string exactly as received, so the
            // data must not be re-serialized before checking.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Logs any exception that escapes a thread using this handler; nothing is rethrown.
     */
    static final class LogUncaught implements Thread.UncaughtExceptionHandler {

        /**
         * Held but not read; uncaughtException uses only the throwable.
         */
        final PurchaseFlow this$0;


        LogUncaught(PurchaseFlow purchaseflow) {
            this.this$0 = purchaseflow;

        }

        @Override
        public final void uncaughtException(Thread thread, Throwable throwable) {
            Logger2.logNotice(" Uncaught exception: " + throwable);
        }
    }

    /**
     * Sends one purchase to the verify-purchases URL as form parameters, together with the current
     * user's id.
     */
    static final class VerifyPurchase implements Runnable {

        final PurchaseFlow this$0;
        /**
         * The purchase whose product id and token are sent to the server.
         */
        final Purchase    purchase;


        VerifyPurchase(PurchaseFlow purchaseflow, Purchase purchase1) {
            this.this$0 = purchaseflow;
            this.purchase = purchase1;

        }


        @Override
        public final void run() {
            Logger2.logNotice("FFFFF ......  product Id .... " + this.purchase.productId);
            // The diamond count is the product id's prefix before the '_'
            int i = this.purchase.productId.indexOf('_');
            Logger2.logNotice("FFFFF ......  Index .... " + i);
            // Throws if the product id has no '_' or its prefix is not a number. For example,
            // "500_pack" gives 500 diamonds.
            long l = Long.parseLong(this.purchase.productId.substring(0, i));
            // Without a client there is no user id to send, so the request is skipped and the dialog
            // closed.
            if (XMPPClient.getInstanse() != null) {
                // The user id sent with the purchase is the XMPP client's own id.
                String s = XMPPClient.getInstanse().getMyID();
                Logger2.logNotice("PURCHASEDATAAAA  --- " + this.purchase.productId + " " + this.purchase.token + " " + Long.toString(l) + " "
                                  + s);
                try {
                    // Each name and value is URL-encoded in UTF-8, so an '&' or '=' inside an id
                    // cannot split the form.
                    String s1 = URLEncoder.encode("product", "UTF-8") + "=" + URLEncoder.encode(this.purchase.productId, "UTF-8");
                    s1 = s1 + "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(this.purchase.token, "UTF-8");
                    s1 = s1 + "&" + URLEncoder.encode("diamonds", "UTF-8") + "=" + URLEncoder.encode(Long.toString(l), "UTF-8");
                    String s2 = s1 + "&" + URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(s, "UTF-8");
                    Logger2.logError("FFFFF Parameter = " + ServerConfig.verifyPurchasesUrl + " :: " + s2);
                    // The flow is passed as the parse handler, so the server's answer and any
                    // connection error arrive in parse.
                    new SecureConnection(this.this$0.context, this.this$0, "clientcert.p12", "CLIENT_CERT_PASSWORD", "root_ca.crt", ServerConfig.verifyPurchasesUrl, s2, true);
                } catch (UnsupportedEncodingException unsupportedencodingexception) {
                    // On an encoding failure no request is made, so the dialog is closed here
                    // instead of in parse.
                    if (this.this$0.progressDialog != null) {
                        this.this$0.progressDialog.dismiss();
                    }
                    unsupportedencodingexception.printStackTrace();
                }
            } else {

                if (this.this$0.progressDialog != null) {
                    this.this$0.progressDialog.dismiss();
                }
                Logger2.logNotice("FFFFF ......  XMPP instance is NULL ");

            }
        }
    }
}
