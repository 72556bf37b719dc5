// Stands in for the Paytm payment gateway SDK's PaytmOrder (com.paytm.pgsdk). Only the members the
// app calls.
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {

    public PaytmOrder(Map<String, String> requestParamMap) {
    }
}
