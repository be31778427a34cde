// Stand-in for the Play in-app billing helper's purchase record (the billing helper is not
// rebuilt; the stand-in never completes a purchase, so it hands out none).
package com.fenladex.yian.weatherit.util;

public class Purchase {

    private final String sku;

    /**
     * The library's constructor parses purchase JSON.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
