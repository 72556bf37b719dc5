package com.selririx.wallet.billing;

/**
 * One store purchase: the product bought and the store's purchase token.
 */
public class Purchase {

    String productId;
    String token;

    Purchase(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }

    public String getSku() {
        return productId;
    }
}
