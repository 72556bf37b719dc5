// Stand-in for the Play Developer API as google-api-client 1.23.0 reaches it for ProductListFetcher,
// part of AppServers: the token server (accounts.google.com/o/oauth2/token) grants an access token
// for the service account's assertion, and the API (www.googleapis.com/androidpublisher/
// v2/applications/<package>/inappproducts) lists the package's products of play/products.json.
package com.selririx.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;

final class PlayApiStandIn {

    private static final String PRODUCTS = "/androidpublisher/v2/applications/([^/]+)/inappproducts";

    private final SecureRandom random = new SecureRandom();

    synchronized void handle(AppServers.Call call) throws Exception {
        if (call.host.equals("accounts.google.com") && call.path.equals("/o/oauth2/token")) {
            String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            call.json(new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600));
        } else if (call.host.equals("www.googleapis.com") && call.path.matches(PRODUCTS)) {
            String packageName = call.path.replaceFirst(PRODUCTS, "$1");
            JSONArray products = new JSONObject(AppServers.read("play/products.json")).getJSONArray(packageName);
            call.json(new JSONObject().put("kind", "androidpublisher#inappproductsListResponse").put("inappproduct", products)
                    .put("pageInfo", new JSONObject().put("totalResults", products.length())));
        } else {
            call.notFound();
        }
    }
}
