// Stand-in for the infotainment listings server (api.vendor.example, api.service.example and
// media-service.example), part of AppServers: infotainment.php answers get_new_content_2 (the ids
// of the clips added after the ts the app sent, per category) and get_video_list (a category's
// clips), getvideo2.php a category's clip by index. The clips are the data folder's
// infotainment.json; their thumbnails are files of www/.
package com.selririx.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

/**
 * Loads the clips once at construction, dropping the top-level "_" entry, and answers every
 * request from that one in-memory object, which nothing here changes. handle picks the reply by
 * path and q. getvideo2.php counts its id from the newest clip through newestFirst, a selection
 * sort by descending ts: id 0 is the clip with the largest ts, and clips with equal ts keep their
 * list order.
 */
final class ListingsStandIn {

    private final JSONObject clips;

    ListingsStandIn() throws IOException, JSONException {
        clips = new JSONObject(AppServers.read("infotainment.json"));
        clips.remove("_");
    }

    void handle(AppServers.Call call) throws Exception {
        String query = String.valueOf(call.param("q"));
        if (call.path.endsWith("/infotainment.php") && query.equals("get_new_content_2")) {
            call.json(newContent(Long.parseLong(call.params.getOrDefault("ts", "-1"))));
        } else if (call.path.endsWith("/infotainment.php") && query.equals("get_video_list")) {
            call.json(videoList(String.valueOf(call.param("category"))));
        } else if (call.path.endsWith("/getvideo2.php")) {
            JSONArray list = clips.optJSONArray(String.valueOf(call.param("category")));
            int index = Integer.parseInt(call.params.getOrDefault("id", "0"));
            if (list == null || index < 0 || index >= list.length()) {
                call.notFound();
                return;
            }
            JSONObject clip = newestFirst(list).getJSONObject(index);
            call.json(new JSONObject().put("url", clip.getString("url"))
                    .put("count", Integer.toString(list.length())).put("epoch", clip.getString("ts")));
        } else {
            call.file();
        }
    }

    /** {"Ids": {category: [{"id": ...}]}, "ts": newest clip time}; only clips added after since. */
    private JSONObject newContent(long since) throws JSONException {
        JSONObject ids = new JSONObject();
        long newest = since;
        for (Iterator<String> categories = clips.keys(); categories.hasNext(); ) {
            String category = categories.next();
            JSONArray list = clips.getJSONArray(category);
            JSONArray added = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                long ts = list.getJSONObject(i).getLong("ts");
                if (ts > since) {
                    added.put(new JSONObject().put("id", list.getJSONObject(i).getString("id")));
                    newest = Math.max(newest, ts);
                }
            }
            if (added.length() > 0) {
                ids.put(category, added);
            }
        }
        return new JSONObject().put("Ids", ids).put("ts", Long.toString(newest));
    }

    /** {"videos": [...], "ts": the category's newest clip time}; ts is null for no such category. */
    private JSONObject videoList(String category) throws JSONException {
        JSONArray list = clips.optJSONArray(category);
        if (list == null) {
            return new JSONObject().put("videos", new JSONArray()).put("ts", JSONObject.NULL);
        }
        JSONArray videos = new JSONArray();
        long newest = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject clip = list.getJSONObject(i);
            newest = Math.max(newest, clip.getLong("ts"));
            videos.put(new JSONObject().put("id", clip.getString("id")).put("title", clip.getString("title"))
                    .put("url", clip.getString("url")).put("thumbnail", clip.getString("thumbnail"))
                    .put("duration", clip.getInt("duration")));
        }
        return new JSONObject().put("videos", videos).put("ts", Long.toString(newest));
    }

    private static JSONArray newestFirst(JSONArray list) throws JSONException {
        JSONArray sorted = new JSONArray();
        boolean[] taken = new boolean[list.length()];
        for (int n = 0; n < list.length(); n++) {
            int best = -1;
            for (int i = 0; i < list.length(); i++) {
                if (!taken[i] && (best < 0 || list.getJSONObject(i).getLong("ts") > list.getJSONObject(best).getLong("ts"))) {
                    best = i;
                }
            }
            taken[best] = true;
            sorted.put(list.getJSONObject(best));
        }
        return sorted;
    }
}
