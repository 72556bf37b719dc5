/*
 * Keeps purchases in a map keyed by string and returns a new list of its values, in no fixed
 * order.
 */
package com.selririx.wallet.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PurchaseStore {

    Map<String, Purchase> purchases;

    public PurchaseStore() {
        this.purchases = new HashMap<String, Purchase>();
    }

    public final List<Purchase> getPurchases() {
        return new ArrayList<Purchase>(this.purchases.values());
    }

}
