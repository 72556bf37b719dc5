/*
 * Marker interface with no methods, implemented by PaytmTransactionEndActivity.
 */
package com.selririx.wallet.paytm;

interface PaytmTransactionListener {
}
