package com.selririx.wallet.billing;

import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends one purchase to the verify-purchases URL as form parameters, together with the current
 * user's id.
 */
final class PurchaseFlow$8 implements Runnable {

    final PurchaseFlow this$0;
    final Purchase    purchase;


    PurchaseFlow$8(PurchaseFlow purchaseflow, Purchase purchase1) {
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
                new SecureConnection(this.this$0.context, this.this$0, "clientcert.p12", "CLIENT_CERT_PASSWORD", "root_ca.crt", ServerConfig.verifyPurchasesUrl, s2, true);
            } catch (UnsupportedEncodingException unsupportedencodingexception) {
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
