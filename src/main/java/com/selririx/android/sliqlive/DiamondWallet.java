package com.selririx.android.sliqlive;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Pair;
import android.widget.ImageView;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcastCategory;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers of the live area: plain HTTP GET/POST, the live-stream category list, the
 * diamond balance, picture cache invalidation and the live-stream notification.
 */
public final class DiamondWallet {

    private DiamondWallet() {
    }

    /** GET the URL; the response body, or null on any failure. */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            return readBody(connection);
        } catch (Exception e) {
            Logger2.logInfo("DiamondWallet get failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** POST the parameters as a URL-encoded form; the response body, or null on any failure. */
    public static String post(String url, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            return readBody(connection);
        } catch (Exception e) {
            Logger2.logInfo("DiamondWallet post failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readBody(HttpURLConnection connection) throws Exception {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        BaseHttpURLConnection.copyStream(in, body);
        return body.toString("UTF-8");
    }

    /**
     * The live-stream categories and their list version from the tags file under
     * SliqLiveConstants.tagsUrl: {"version": "N", "tags": [{"name", "thumbnail", "icon",
     * "sort_order"}]}. Null when the file cannot be had.
     */
    public static Pair<List<SliqLiveBroadcastCategory>, String> fetchTags(Context context) {
        String body = get(SliqLiveConstants.tagsUrl + "/tags.json");
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            JSONArray tags = json.getJSONArray("tags");
            List<SliqLiveBroadcastCategory> categories = new ArrayList<SliqLiveBroadcastCategory>();
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.getJSONObject(i);
                SliqLiveBroadcastCategory category = new SliqLiveBroadcastCategory(tag.getString("name"));
                category.setTagId(tag.optString("thumbnail", null));
                category.setDescription(tag.optString("icon", null));
                category.setSystemTag(tag.optInt("sort_order", 0));
                categories.add(category);
            }
            return new Pair<List<SliqLiveBroadcastCategory>, String>(categories, json.optString("version", ""));
        } catch (Exception e) {
            Logger2.logInfo("DiamondWallet fetchTags: bad tags file: " + e);
            return null;
        }
    }

    /** Drops the cached picture of the URL so the next load fetches it again. */
    public static boolean invalidateImage(Picasso picasso, ImageView view, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        picasso.invalidate(url);
        return true;
    }

    /** Removes the live-stream notification once the user has opened the broadcaster's stream. */
    public static void clearNotification(Context context, String broadcasterId) {
        Logger2.logInfo("DiamondWallet clearNotification for " + broadcasterId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(R.string.notification_sliq_live);
    }

    /** Removes the live-stream notification of a broadcaster whose stream has ended. */
    public static void removeNotification(Context context, String broadcasterId) {
        clearNotification(context, broadcasterId);
    }

    /** The user's diamond balance, as kept in the preferences. */
    public static long getBalance(Context context) {
        return context.getSharedPreferences("Cliyp", 0).getLong("myDiamondBalance", 0L);
    }
}
