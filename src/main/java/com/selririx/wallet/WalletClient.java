/*
 * Builds form-encoded wallet requests (balance, update, history), hands each one to a
 * SecureConnection with itself as the ParseHandler, and parses the JSON reply into
 * WalletTransaction records plus a return code. Each request method overwrites requestName,
 * requestType and request, so one instance tracks only its latest request. Meanwhile responses
 * keeps every transaction ever parsed. parse() reads ret_code, ret_param and ret_status from the
 * top-level object and maps failures onto retCode. The WalletTransaction getters check requestType
 * and isRetCodeOk() when they are called and throw RuntimeException for fields that the current
 * request or code does not allow.
 */
package com.selririx.wallet;

import android.content.Context;
import android.os.Handler;
import android.util.JsonReader;
import android.util.JsonToken;

import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Class to handle responses for following types of user wallet requests:
 * 1) Get Wallet Balance
 * 2) Update the Wallet Balance
 * 3) Get Wallet History
 */

public final class WalletClient implements SecureConnection.ParseHandler {
    /**
     * Request kinds; they decide whether ret_param is an array and which WalletTransaction getters
     * may be used.
     */
    private static final int REQUEST_WALLET_BALANCE 	= 0;
    private static final int REQUEST_UPDATE_WALLET 		= 1;
    private static final int REQUEST_WALLET_HISTORY 	= 2;
    private SecureConnection request = null;
    private String requestName = null;
    private int requestType = -1;
    /**
     * Starts at 1, so isRetCodeOk() is false until a successful parse; 0 and -5 are success, 2
     * means no response stream, and 1 also marks parse errors.
     */
    private int retCode = 1;
    /**
     * Never cleared in this class, so parsing a second reply appends to the transactions of the
     * first.
     */
    private Vector<WalletTransaction> responses = new Vector<WalletTransaction>();

    /**
     * A non-static inner class, so its getters judge a transaction by the outer client's current
     * requestType and retCode, which a later request on the same client changes.
     */
    public final class WalletTransaction {
        private String callId = null;
        private String userId = null;
        private double deducedAmount = 0;
        private double rechargeAmount = 0;
        private double walletBalance = 0;
        private String transactionId = null;
        private long timestamp = 0;

        public void log() {
            Logger2.logError("call_id = " + callId +
                    " user_id = " + userId +
                    " deduced_amt = " + deducedAmount +
                    " recharge_amt = " + rechargeAmount +
                    " wallet_balance = " + walletBalance +
                    " transaction_id = " + transactionId +
                    " timestamp = " + timestamp);
        }

        public String getCallId() {
            // Unlike the other getters this does not look at retCode, only at a missing id and the
            // balance request type.
            if (callId == null || requestType == REQUEST_WALLET_BALANCE) {
                throw new RuntimeException(requestType + " :: " + retCode + " :: Call ID = " + callId);
            }
            return callId;
        }

        public double getRechargeAmount() {
            if (requestType == REQUEST_WALLET_BALANCE || !isRetCodeOk()) {
                throw new RuntimeException(requestType + " :: " + retCode + " :: Recharge Amount = " + rechargeAmount);
            }

            return rechargeAmount;
        }

        public double getWalletBalance() {
            // The only field allowed for balance requests, and still only when the return code is
            // a success.
            if (!isRetCodeOk()) {
                throw new RuntimeException(requestType + " :: " + retCode + " :: Wallet Balance = " + walletBalance);
            }

            return walletBalance;
        }

        public String getTransactionId() {
            if (transactionId == null || requestType == REQUEST_WALLET_BALANCE || !isRetCodeOk()) {
                throw new RuntimeException(requestType + " :: " + retCode +  " Transaction ID :: " + transactionId);
            }

            return transactionId;
        }

        public long getTimestamp() {
            // A timestamp of 0 is treated as missing.
            if (timestamp == 0 || requestType == REQUEST_WALLET_BALANCE || !isRetCodeOk()) {
                throw new RuntimeException(requestType + " :: " + retCode + " :: Timestamp = " + timestamp);
            }

            return timestamp;
        }
    }

    /**
     * Logs the Requests against this Responses
     */

    public final void logResponses() {
        Logger2.logError("************************ Start ****************************");

        Logger2.logError("Request type = " + requestName  + " retCode = " + retCode);
        for (int iterator = 0; iterator < responses.size(); iterator++) {
            WalletTransaction res = responses.elementAt(iterator);
            res.log();
        }

        Logger2.logError("************************* End *****************************");
    }

    public final WalletTransaction getResponse(int index) {
        // An index past the end gives null, while a negative index throws from elementAt().
        return (index < responses.size()) ? responses.elementAt(index) : null;
    }

    public final boolean isRetCodeOk() {
        return (retCode == 0 || retCode == -5);
    }

    public final SecureConnection getRequest() {
        return request;
    }

    /**
     * Drops only the connection reference; parsed transactions and retCode stay.
     */
    public final void clearRequest() {
        request = null;
    }

    /**
     * Parses the http response from web server for Wallet Requests.
     */

    @Override
    public final Object parse(InputStreamReader responseStream, Exception e) {
        Logger2.logError(requestName + " :: Response received... time to parse it");

        JsonReader reader = null;

        try {
            if (responseStream == null) {
                // No reply to read, so the result is code 2 and no transactions.
                retCode = 2;
                return this;
            }

            reader = new JsonReader(responseStream);
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                Logger2.logError("111 Name = " + name);

                if (name.equalsIgnoreCase("ret_code")) {
                    // nextString() also accepts a JSON number; a non-numeric code makes parseInt
                    // throw, which ends the parse in the catch.
                    retCode = Integer.parseInt(reader.nextString());

                    if (!isRetCodeOk()) {
                        // Aborts on a failure code so no ret_param is read, e.g. "3" then becomes
                        // 1 in the catch while "-7" is kept as -7.
                        throw new IOException();
                    }

                    continue;
                }

                if (name.equalsIgnoreCase("ret_param")) {
                    if (requestType == REQUEST_WALLET_HISTORY) {
                        // History replies carry an array of objects; the other requests carry one
                        // object.
                        reader.beginArray();
                    }

                    // For a single object the loop stops after one pass, because the next token is
                    // a name or the end of the outer object.
                    while (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        WalletTransaction response = new WalletTransaction();
                        reader.beginObject();

                        while (reader.hasNext()) {
                            String lName = reader.nextName();
                            // Every field is read as a string; a JSON null, boolean or nested
                            // value throws and the parse ends in the catch.
                            String lValue = reader.nextString();

                            Logger2.logError("222 Name = " + lName + " lValue = " + lValue);

                            if (lName.equalsIgnoreCase("call_id")) {
                                response.callId = lValue;
                            } else if (lName.equalsIgnoreCase("user_id")) {
                                response.userId = lValue;
                            } else if (lName.equalsIgnoreCase("deduced_amt")) {
                                // Amounts go through float before being stored as double, e.g.
                                // "10.1" is kept as 10.100000381469727.
                                response.deducedAmount = Float.parseFloat(lValue);
                            } else if (lName.equalsIgnoreCase("recharge_amt")) {
                                response.rechargeAmount = Float.parseFloat(lValue);
                            } else if (lName.equalsIgnoreCase("wallet_balance")) {
                                response.walletBalance = Float.parseFloat(lValue);
                            } else if (lName.equalsIgnoreCase("transaction_id")) {
                                response.transactionId = lValue;
                            } else if (lName.equalsIgnoreCase("timestamp")) {
                                response.timestamp = Long.parseLong(lValue);
                            }
                        }

                        reader.endObject();
                        // A transaction is added only once its object closes, so one cut off
                        // midway is dropped while the earlier ones remain.
                        responses.add(response);
                    }

                    if (requestType == REQUEST_WALLET_HISTORY) {
                        reader.endArray();
                    }

                    continue;
                }

                if (name.equalsIgnoreCase("ret_status")) {
                    // The status value is read and discarded; any other top-level key leaves its
                    // value unread, so the next nextName() throws and the parse ends in the catch.
                    reader.nextString();
                }
            }

            reader.endObject();
        } catch (Exception e2) {
            Logger2.logException(e2);

            // Parse errors, including those after a success code, and non-negative server failure
            // codes become 1. Negative server failure codes are kept as sent.
            if (retCode >= 0 || isRetCodeOk()) {
                retCode = 1;
            }
        } finally {
            if (reader != null) {
                try {
                    // Closing the JsonReader also closes the underlying response reader.
                    reader.close();
                } catch (IOException e1) {
                    Logger2.logException(e1);
                }
            }
        }

        // Every path returns the client itself, with retCode and responses showing the outcome.
        return this;
    }

    /**
     * Initiates the Connection with webserver for Get Wallet Balance Request
     * @return the SecureConnection object class for the requests initiated
     */

    public final SecureConnection getWalletBalance(Context context, Handler handler,
                                                                         String userId, String countryIsoCode) throws UnsupportedEncodingException {

        requestName = "get_wallet_balance";
        requestType = REQUEST_WALLET_BALANCE;

        // Keys and values are URL-encoded as UTF-8 and joined as key=value pairs with "&", so a
        // value "a b" is sent as "a+b".
        String data = URLEncoder.encode("request_type", "UTF-8") + "=" + URLEncoder.encode("get_wallet_balance", "UTF-8");
        data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
        data += "&" + URLEncoder.encode("user_country_isocode", "UTF-8") + "=" + URLEncoder.encode(countryIsoCode, "UTF-8");


        Logger2.logError("Requesting Parameter = " + ServerConfig.userWalletUrl + " :: " + data);

        // All three requests pass the same fixed arguments and userWalletUrl; the connection is
        // kept so getRequest() can return it.
        request = new SecureConnection(context, handler, this, "clientcert.p12", "CLIENT_CERT_PASSWORD",
                "root_ca.crt", ServerConfig.userWalletUrl, data);

        return request;
    }

    /**
     * Initiates the Connection with webserver for Update Wallet Request
     * @return the SecureConnection object class for the requests initiated
     */

    public final SecureConnection updateWallet(Context context, Handler handler,
                                                                 String userId, String callId, String countryIsoCode, float callAmount)
            throws UnsupportedEncodingException {
        requestName = "update_wallet";
        requestType = REQUEST_UPDATE_WALLET;

        String data = URLEncoder.encode("request_type", "UTF-8") + "=" + URLEncoder.encode("update_wallet", "UTF-8");
        data += "&" + URLEncoder.encode("call_id", "UTF-8") + "=" + URLEncoder.encode(callId, "UTF-8");
        data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
        data += "&" + URLEncoder.encode("user_country_isocode", "UTF-8") + "=" + URLEncoder.encode(countryIsoCode, "UTF-8");
        // The amount is formatted with String.valueOf(float), e.g. 2.5f is sent as "2.5".
        data += "&" + URLEncoder.encode("call_amount", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(callAmount), "UTF-8");

        Logger2.logError("Requesting Parameter = " + ServerConfig.userWalletUrl + " :: " + data);

        request = new SecureConnection(context, handler, this, "clientcert.p12", "CLIENT_CERT_PASSWORD",
                "root_ca.crt", ServerConfig.userWalletUrl, data);

        return request;
    }

    /**
     * Initiates the Connection with webserver for Get Wallet History Request
     * @return the SecureConnection object class for the requests initiated
     */

    public final SecureConnection getWalletHistory(Context context, Handler handler,
                                                                         String userId, long fromDate, long toDate, String countryIsoCode)
            throws UnsupportedEncodingException {
        requestName = "get_wallet_history";
        requestType = REQUEST_WALLET_HISTORY;

        String data = URLEncoder.encode("request_type", "UTF-8") + "=" + URLEncoder.encode("get_wallet_history", "UTF-8");
        data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
        data += "&" + URLEncoder.encode("user_country_isocode", "UTF-8") + "=" + URLEncoder.encode(countryIsoCode, "UTF-8");

        // A date of 0 leaves that parameter out of the body.
        if (fromDate != 0) {
            data += "&" + URLEncoder.encode("from_date", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(fromDate), "UTF-8");
        }

        if (toDate != 0) {
            data += "&" + URLEncoder.encode("to_date", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(toDate), "UTF-8");
        }

        Logger2.logError("Requesting Parameter = " + ServerConfig.userWalletUrl + " :: " + data);

        request = new SecureConnection(context, handler, this, "clientcert.p12", "CLIENT_CERT_PASSWORD",
                "root_ca.crt", ServerConfig.userWalletUrl, data);

        return request;
    }
}
