// Stand-in for in-app billing product details. No Play Store service is behind it.
package com.dortelor.mybookslibrary.InApp;

public class SkuDetails {

    private final String price;

    public SkuDetails(String sku, String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
