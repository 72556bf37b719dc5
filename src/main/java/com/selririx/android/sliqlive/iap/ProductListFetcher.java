/*
 * Fetches the in-app product list from the Android Publisher API on a background thread and
 * reports it to a ProductListCallback on the UI thread. doInBackground calls fetchProducts, which
 * builds service-account credentials from a key stored as a raw resource and lists the products of
 * one application package. The outcome is kept in the products and resultCode fields, which
 * onPostExecute then hands to the listener. The class also implements
 * SecureConnection.StreamHandler, whose handle method only reads a stream into text and logs it.
 */
package com.selririx.android.sliqlive.iap;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.selririx.android.sliqlive.BaseHttpURLConnection;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.model.InAppProduct;
import com.google.api.services.androidpublisher.model.InappproductsListResponse;
import com.sliq.android.sliq.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;

/**
 * As with any AsyncTask, an instance can be executed only once, so each fetch needs a new fetcher.
 */
public final class ProductListFetcher extends AsyncTask<Void, Void, Void> implements SecureConnection.StreamHandler {

    private static final String[] GRANT_TYPES = "authorization_code:refresh_token:password, client_credentials:saml2-bearer:validate_bearer"
            .split(":");

    Context context;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
     * AsyncTask orders these two steps, so no locking is used.
     */
    private List<InAppProduct> products = null;
    private ProductListCallback listener = null;

    /**
     * 0 when a list was fetched and -1 when fetchProducts returned null; the value reaches the
     * callback as its status.
     */
    int resultCode = 0;

    @Override
    protected Void doInBackground(Void... params) {
        // fetchProducts catches its own exceptions and returns null instead, so a null here is the
        // only sign of failure.
        products = fetchProducts();
        if (products != null) {
            Logger2.logNotice("GoogleApiTokenGenerator GGG IAP Products List = " + products.size());
            for (int count = 0; count < products.size(); count++) {
                Logger2.logNotice("GoogleApiTokenGenerator GGG IAP Product SKU = " + products.get(count).getSku());
            }
            resultCode = 0;
        } else {
            resultCode = -1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null) {
            listener.onProductsLoaded(resultCode, products);
        }
    }

    /**
     * The listener may be null; the fetch still runs, but its result is then never delivered.
     */
    public ProductListFetcher(Context context, ProductListCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the product list, or null if a security or I/O exception is thrown along the way.
     * Those exceptions are printed, not rethrown.
     */
    private List<InAppProduct> fetchProducts() {
        List<InAppProduct> products = null;

        File mediaFile = new File(Environment.getExternalStorageDirectory() + File.separator + "SliQ" + File.separator + "infotainment");
        // The .nomedia marker is created only when this call made the folder, so an existing
        // folder is left as it is.
        if (!mediaFile.exists() && mediaFile.mkdirs()) {
            // keeps the folder out of the media scanner
            File file = new File(mediaFile.getPath(), ".nomedia");
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger2.logNotice("GoogleApiTokenGenerator Create file .nomedia exception = " + e);
                e.printStackTrace();
            }
        }

        File tmpKeyFile = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.sliqiap);
            // The credential builder reads the private key from a file, so the raw resource is
            // first copied into a temporary .p12 file.
            tmpKeyFile = File.createTempFile("tmpkey", ".p12");
            BaseHttpURLConnection.copyStream(inputStream, new FileOutputStream(tmpKeyFile));
            NetHttpTransport httpTransport = new NetHttpTransport();

            Logger2.logNotice("sliqlive : getPurchaseList : MYPRINT ... LOG1 ");

            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            Logger2.logNotice("sliqlive : getPurchaseList : MYPRINT ... LOG2 ");
            // Requests are signed as a service account whose access is limited to the Android
            // Publisher scope.
            GoogleCredential credential = new GoogleCredential.Builder().setTransport(httpTransport).setJsonFactory(jsonFactory)
                    .setServiceAccountId("service-account@iap-project.example")
                    .setServiceAccountScopes(Collections.singleton("https://www.googleapis.com/auth/androidpublisher"))
                    .setServiceAccountPrivateKeyFromP12File(tmpKeyFile).build();
            Logger2.logNotice("sliqlive : getPurchaseList : MYPRINT ... HTTRANS = " + httpTransport + " Json FAc = " + jsonFactory + " mediaFile = " + tmpKeyFile);

            AndroidPublisher androidPublisher = new AndroidPublisher.Builder(httpTransport, jsonFactory, credential).setApplicationName("SliQ").build();
            Logger2.logNotice("sliqlive : getPurchaseList : MYPRINT ... LOG 3");
            // Only builds the list request for the given package; no network call happens until
            // execute runs on the next step, which blocks the worker thread.
            AndroidPublisher.Inappproducts.List list = androidPublisher.inappproducts().list("com.sliq.android.sliq");
            Logger2.logNotice("sliqlive : getPurchaseList : MYPRINT ... LOG 4");
            InappproductsListResponse response = list.execute();
            products = response.getInappproduct();
            if (inputStream != null) {
                inputStream.close();
            }
            if (tmpKeyFile != null) {
                tmpKeyFile.delete();
            }

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return products;
    }

    @Override
    public Object handle(InputStream inputStream, Exception error) {
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                Logger2.logNotice("GoogleApiTokenGenerator Data = " + sb);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger2.logNotice("GoogleApiTokenGenerator stream reader is NULL");

        }
        return null;
    }


    /**
     * Called on the UI thread with status 0 and the list, or with -1 and null.
     */
    public interface ProductListCallback {
        void onProductsLoaded(int status, List<InAppProduct> products);
    }
}
