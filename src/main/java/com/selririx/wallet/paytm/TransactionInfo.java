/*
 * Holds the string fields of one payment gateway response and lets them cross Parcel boundaries.
 * fromBundle fills a new instance from the gateway's response keys; writeToParcel and the Parcel
 * constructor write and read the same fourteen strings in the same order, and CREATOR lets Android
 * rebuild an instance from a Parcel.
 */
package com.selririx.wallet.paytm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields of one payment gateway transaction response, carried between the payment task and
 * PaytmTransactionEndActivity.
 */
public class TransactionInfo implements Parcelable {

    /**
     * Every field is public and may be null when the gateway omitted its key.
     */
    public String orderId;
    public String merchantId;
    public String checksumHash;
    public String txnId;
    /**
     * The amount stays as the gateway's text; nothing here parses it.
     */
    public String txnAmount;
    public String paymentMode;
    public String currency;
    public String txnDate;
    public String status;
    public String respCode;
    public String respMsg;
    public String gatewayName;
    public String bankTxnId;
    public String bankName;

    /**
     * Leaves every field null, for callers that fill the fields directly.
     */
    public TransactionInfo() {
    }

    /** Reads the gateway's response bundle; keys that are absent stay null. */
    public static TransactionInfo fromBundle(Bundle bundle) {
        // The bundle must not be null; a missing key only leaves its field null.
        TransactionInfo info = new TransactionInfo();
        info.orderId = bundle.getString("ORDERID");
        info.merchantId = bundle.getString("MID");
        info.checksumHash = bundle.getString("CHECKSUMHASH");
        info.txnId = bundle.getString("TXNID");
        info.txnAmount = bundle.getString("TXNAMOUNT");
        info.paymentMode = bundle.getString("PAYMENTMODE");
        info.currency = bundle.getString("CURRENCY");
        info.txnDate = bundle.getString("TXNDATE");
        info.status = bundle.getString("STATUS");
        info.respCode = bundle.getString("RESPCODE");
        info.respMsg = bundle.getString("RESPMSG");
        info.gatewayName = bundle.getString("GATEWAYNAME");
        info.bankTxnId = bundle.getString("BANKTXNID");
        info.bankName = bundle.getString("BANKNAME");
        return info;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field has to go at the same
     * position in both or every later field shifts.
     */
    protected TransactionInfo(Parcel in) {
        orderId = in.readString();
        merchantId = in.readString();
        checksumHash = in.readString();
        txnId = in.readString();
        txnAmount = in.readString();
        paymentMode = in.readString();
        currency = in.readString();
        txnDate = in.readString();
        status = in.readString();
        respCode = in.readString();
        respMsg = in.readString();
        gatewayName = in.readString();
        bankTxnId = in.readString();
        bankName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null, so absent fields come back as null after the round trip.
        out.writeString(orderId);
        out.writeString(merchantId);
        out.writeString(checksumHash);
        out.writeString(txnId);
        out.writeString(txnAmount);
        out.writeString(paymentMode);
        out.writeString(currency);
        out.writeString(txnDate);
        out.writeString(status);
        out.writeString(respCode);
        out.writeString(respMsg);
        out.writeString(gatewayName);
        out.writeString(bankTxnId);
        out.writeString(bankName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(in);
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            // Every slot in the returned array starts as null.
            return new TransactionInfo[size];
        }
    };
}
