// Stand-in for the Play Developer API as google-api-client 1.23.0 reaches it for ProductListFetcher,
// part of AppServers: the token server (accounts.google.com/o/oauth2/token) grants an access token
// for a service account's signed JWT assertion when the signature verifies with that account's
// certificate (data folder play/<account>.crt), and the API (www.googleapis.com/androidpublisher/
// v2/applications/<package>/inappproducts) lists the package's products of play/products.json to a
// caller with such a token.
package com.selririx.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

final class PlayApiStandIn {

    private static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
    private static final String PRODUCTS = "/androidpublisher/v2/applications/([^/]+)/inappproducts";

    private final Set<String> tokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    synchronized void handle(AppServers.Call call) throws Exception {
        if (call.host.equals("accounts.google.com") && call.path.equals("/o/oauth2/token") && call.method.equals("POST")) {
            String token = grant(call.param("grant_type"), call.param("assertion"));
            if (token == null) {
                call.json(400, new JSONObject().put("error", "invalid_grant"));
            } else {
                call.json(new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600));
            }
        } else if (call.host.equals("www.googleapis.com") && call.path.matches(PRODUCTS)) {
            String authorization = String.valueOf(call.header("Authorization"));
            if (!authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
                call.json(401, new JSONObject().put("error", new JSONObject().put("code", 401).put("message", "Invalid Credentials")));
                return;
            }
            String packageName = call.path.replaceFirst(PRODUCTS, "$1");
            JSONArray products = new JSONObject(AppServers.read("play/products.json")).optJSONArray(packageName);
            if (products == null) {
                call.json(404, new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "No application was found for the given package name.")));
                return;
            }
            call.json(new JSONObject().put("kind", "androidpublisher#inappproductsListResponse").put("inappproduct", products)
                    .put("pageInfo", new JSONObject().put("totalResults", products.length())));
        } else {
            call.notFound();
        }
    }

    /** A new access token for a valid, unexpired JWT bearer assertion of a known account; else null. */
    private String grant(String grantType, String assertion) throws Exception {
        if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(grantType) || assertion == null) {
            return null;
        }
        String[] parts = assertion.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        Base64.Decoder base64 = Base64.getUrlDecoder();
        JSONObject claims = new JSONObject(new String(base64.decode(parts[1]), StandardCharsets.UTF_8));
        File certificate = new File(AppServers.DATA, "play/" + claims.optString("iss") + ".crt");
        if (!certificate.isFile() || !TOKEN_URL.equals(claims.optString("aud"))
                || claims.optLong("exp") < System.currentTimeMillis() / 1000) {
            return null;
        }
        X509Certificate account;
        try (InputStream in = new FileInputStream(certificate)) {
            account = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        Signature rs256 = Signature.getInstance("SHA256withRSA");
        rs256.initVerify(account.getPublicKey());
        rs256.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!rs256.verify(base64.decode(parts[2]))) {
            return null;
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.add(token);
        return token;
    }
}
