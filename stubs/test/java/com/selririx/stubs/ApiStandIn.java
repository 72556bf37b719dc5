// Stand-in for the app's own server api.example (and streams.example's stream parameters), part of
// AppServers: sign-up (register_user.php: activation codes sent by SMS, users, push tokens,
// operators, metadata), country parameters, the call wallet (user_wallet.php; recharges credited by
// the back office through AppServers.recharge), purchase
// verification (never verified: no purchase is paid here) and the Paytm checksums (no transaction is
// verified as paid). It answers from what the app sent, from the data folder
// (countries.json, stream_params.json, www/api.example/) and from what it keeps in memory.
package com.selririx.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ApiStandIn {

    /** A user as the server knows it, by the number the app sends (digits, calling code first). */
    static final class User {
        String code, password;
        boolean registered;
        final Map<String, String> pushTokens = new HashMap<>();
        final Map<String, String> metadata = new HashMap<>();
        String operator, circle, connectionType;
        double balance;
        final List<JSONObject> transactions = new ArrayList<>(); // newest first
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final JSONObject countries;
    private final String checksumKey = Long.toHexString(random.nextLong());
    private int transactions;

    ApiStandIn() throws IOException, JSONException {
        countries = new JSONObject(AppServers.read("countries.json"));
    }

    synchronized void handle(AppServers.Call call) throws Exception {
        String script = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (script.equals("get_stream_params.php")) {
            streamParams(call);
        } else if (script.equals("register_user.php")) {
            call.json(register(call));
        } else if (script.equals("get_country_params.php")) {
            call.json(countryParams(call.param("iso")));
        } else if (script.equals("user_wallet.php")) {
            call.json(wallet(call));
        } else if (script.equals("verify_purchases.php")) {
            call.json(verifyPurchase(call));
        } else if (script.equals("generateChecksum.php")) {
            call.json(paytmChecksum(call));
        } else if (script.equals("verifyChecksum.php")) {
            call.json(paytmVerify(call));
        } else {
            call.file();
        }
    }

    private User user(String number) {
        return users.computeIfAbsent(number, n -> new User());
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", Integer.toString(status));
    }

    private JSONObject register(AppServers.Call call) throws Exception {
        String method = String.valueOf(call.param("method"));
        String number = call.param("user");
        if (number == null || number.isEmpty()) {
            return status(-1);
        }
        User user = user(number);
        switch (method) {
            case "get_token":
                user.code = String.format("%04d", random.nextInt(10000));
                AppServers.sendSms(number, "Your activation code is " + user.code);
                return status(0);
            case "get_token_call":
                if (user.code == null) {
                    user.code = String.format("%04d", random.nextInt(10000));
                }
                AppServers.sendSms(number, "(call) Your activation code is " + user.code);
                return status(0);
            case "set_token":
                if (user.code == null || !user.code.equals(call.param("token"))) {
                    return status(-1);
                }
                user.code = null;
                if (!user.registered) {
                    user.registered = true;
                    user.password = Long.toHexString(random.nextLong());
                    String credit = signupCredit(call.param("cc"));
                    user.balance = Double.parseDouble(credit);
                    user.transactions.add(0, transaction(number, null, 0, user.balance, user.balance));
                }
                return status(0).put("pw", user.password).put("host", CoreSettings.get("core.host"))
                        .put("wallet_balance", amount(user.balance));
            case "set_push_dev_token":
                if (!user.registered) {
                    return status(-1);
                }
                user.pushTokens.put(String.valueOf(call.param("dev_type")), call.param("dev_token"));
                return status(0);
            case "delete_user":
                return status(users.remove(number) != null && user.registered ? 0 : -1);
            case "get_operator":
                JSONObject reply = status(user.registered ? 0 : -1);
                if (user.operator != null) {
                    reply.put("operator", user.operator).put("circle", user.circle);
                }
                return reply;
            case "set_operator":
                if (!user.registered) {
                    return status(-1);
                }
                user.operator = call.param("operator");
                user.circle = call.param("circle");
                user.connectionType = call.param("connection_type");
                return status(0);
            case "update_user_metadata":
                if (!user.registered) {
                    return status(-1);
                }
                user.metadata.putAll(call.params);
                return status(0);
            default:
                return status(-1);
        }
    }

    /** The wallet balance a new user of the calling code starts with. */
    private String signupCredit(String callingCode) throws JSONException {
        for (Iterator<String> isos = countries.keys(); isos.hasNext(); ) {
            JSONObject country = countries.optJSONObject(isos.next());
            if (country != null && country.getJSONObject("params").getString("ISDCode").equals(callingCode)) {
                return country.getString("signupCredit");
            }
        }
        return "0";
    }

    private JSONObject countryParams(String iso) throws JSONException {
        JSONObject country = iso == null ? null : countries.optJSONObject(iso.toUpperCase());
        if (country == null) {
            return status(-1);
        }
        JSONObject reply = status(0);
        JSONObject params = country.getJSONObject("params");
        for (Iterator<String> names = params.keys(); names.hasNext(); ) {
            String name = names.next();
            reply.put(name, params.get(name));
        }
        return reply;
    }

    private static String amount(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    /** A transaction of the wallet; one that is no call (a credit) goes by its own id. */
    private JSONObject transaction(String number, String callId, double deduced, double recharged, double balance)
            throws JSONException {
        String id = "T" + (++transactions);
        return new JSONObject().put("call_id", callId == null ? id : callId).put("user_id", number)
                .put("deduced_amt", amount(deduced)).put("recharge_amt", amount(recharged))
                .put("wallet_balance", amount(balance)).put("transaction_id", id)
                .put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
    }

    private JSONObject wallet(AppServers.Call call) throws JSONException {
        User user = users.get(String.valueOf(call.param("user_id")));
        if (user == null || !user.registered) {
            return new JSONObject().put("ret_code", "-1").put("ret_status", "unknown user");
        }
        JSONObject reply = new JSONObject().put("ret_code", "0").put("ret_status", "OK");
        String type = String.valueOf(call.param("request_type"));
        if (type.equals("get_wallet_balance")) {
            return reply.put("ret_param", new JSONObject().put("user_id", call.param("user_id"))
                    .put("wallet_balance", amount(user.balance)));
        } else if (type.equals("update_wallet")) {
            String callId = String.valueOf(call.param("call_id"));
            for (JSONObject done : user.transactions) {
                if (done.getString("call_id").equals(callId)) {
                    return reply.put("ret_param", done); // a call is charged once
                }
            }
            double deduced = Math.min(user.balance, Double.parseDouble(call.param("call_amount")));
            user.balance -= deduced;
            JSONObject charged = transaction(call.param("user_id"), callId, deduced, 0, user.balance);
            user.transactions.add(0, charged);
            return reply.put("ret_param", charged);
        } else if (type.equals("get_wallet_history")) {
            long from = Long.parseLong(call.params.getOrDefault("from_date", "0"));
            long to = Long.parseLong(call.params.getOrDefault("to_date", Long.toString(Long.MAX_VALUE)));
            JSONArray list = new JSONArray();
            for (JSONObject done : user.transactions) {
                long time = done.getLong("timestamp");
                if (time >= from && time <= to) {
                    list.put(done);
                }
            }
            return reply.put("ret_param", list);
        }
        return new JSONObject().put("ret_code", "1").put("ret_status", "unknown request_type");
    }

    /** A recharge the back office credits to a registered user's wallet (AppServers.recharge). */
    synchronized void recharge(String number, double amount) throws JSONException {
        User user = users.get(number);
        if (user == null || !user.registered) {
            throw new IllegalArgumentException(number + " is no user");
        }
        user.balance += amount;
        user.transactions.add(0, transaction(number, null, 0, amount, user.balance));
    }

    /** A store purchase: the server verifies none here, so none brings diamonds. */
    private JSONObject verifyPurchase(AppServers.Call call) throws JSONException {
        return status(-1);
    }

    private void streamParams(AppServers.Call call) throws Exception {
        String stream = call.param("streamName");
        if (stream == null || stream.isEmpty()) {
            call.notFound();
        } else {
            call.json(new JSONObject(AppServers.read("stream_params.json")));
        }
    }

    /** The checksum of an order's fields, which the app hands to the payment. */
    private JSONObject paytmChecksum(AppServers.Call call) throws Exception {
        TreeMap<String, String> fields = new TreeMap<>(call.params);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] digest = sha.digest((fields + checksumKey).getBytes("UTF-8"));
        StringBuilder checksum = new StringBuilder();
        for (byte b : digest) {
            checksum.append(String.format("%02x", b));
        }
        return new JSONObject().put("CHECKSUMHASH", checksum.toString()).put("ORDER_ID", call.param("ORDER_ID"))
                .put("payt_STATUS", "1");
    }

    /** No transaction is paid here: the answer is always FALSE. */
    private JSONObject paytmVerify(AppServers.Call call) throws JSONException {
        return new JSONObject().put("RESULT", "FALSE");
    }
}
