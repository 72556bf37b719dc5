/*
 * Holds the server endpoints and local paths the app uses, as static strings built by joining a
 * base address with File.separator and path segments, which on Android is "/". Only xmppHost can
 * be changed at run time, and getPingUrl() reads it on every call.
 */
package com.selririx.transfer;

import android.os.Environment;

import java.io.File;

public final class ServerConfig {

    /**
     * Not final, so it can be reassigned; getPingUrl() picks up a new value, while GROUP_CHAT_HOST
     * keeps the value set at class load.
     */
    public static String xmppHost                       = "xmpp.example";
    /** The host of group chats: the core server's own, which addresses a group by its id. */
    public static final String GROUP_CHAT_HOST          = "xmpp.example";
    /**
     * Ends with "?" so callers append the query parameters.
     */
    public static final String verifyPurchasesUrl       = "https://api.example" + File.separator + "app" + File.separator + "verify_purchases.php?";
    /**
     * Ends with "streamName=" so callers append the stream name.
     */
    public static final String streamParamsUrl          = "https://api.example" + File.separator + "app" + File.separator + "get_stream_params.php?streamName=";


    public static final String uploadUrl                = "http://api.example" + File.separator + "app" + File.separator + "upload.php";
    public static final String profileUploadUrl         = "http://api.example" + File.separator + "app" + File.separator + "profile_upload.php";
    public static final String profileInfoUrl           = "http://api.example" + File.separator + "app" + File.separator + "profile_info.php";
    public static final String registerUserUrl          = "https://api.example" + File.separator + "app" + File.separator + "register_user.php";
    public static final String countryJsonUrl           = "http://api.example" + File.separator + "app" + File.separator + "country.json";
    /**
     * Computed once at class initialization from the external storage directory; it ends with a
     * separator so a file name can be appended directly, as with imagesUrl.
     */
    public static final String imageStorageDir          = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "app" + File.separator + "images" + File.separator;
    public static final String imagesUrl                = "http://api.example" + File.separator + "app" + File.separator + "images" + File.separator;
    public static final String countryParamsUrl         = "https://api.example" + File.separator + "app" + File.separator + "get_country_params.php?";
    public static final String userWalletUrl            = "https://api.example" + File.separator + "app" + File.separator + "user_wallet.php";
    public static final String operatorCircleUrl        = "https://api.example" + File.separator + "app" + File.separator + "operator_circle_IN.json?";
    /**
     * The checksum endpoints come in http and https pairs with the same path.
     */
    public static final String paytmGenerateChecksumHttps    = "https://api.example" + File.separator + "app" + File.separator + "paytm/prod/generateChecksum.php";
    public static final String paytmGenerateChecksumHttp    = "http://api.example" + File.separator + "app" + File.separator + "paytm/prod/generateChecksum.php";
    public static final String paytmVerifyChecksumHttp      = "http://api.example" + File.separator + "app" + File.separator + "paytm/prod/verifyChecksum.php";
    public static final String paytmVerifyChecksumHttps      = "https://api.example" + File.separator + "app" + File.separator + "paytm/prod/verifyChecksum.php";


    public static String getPingUrl() {
        return "http://" + xmppHost + ":5280" + File.separator + "ping";
    }
}
