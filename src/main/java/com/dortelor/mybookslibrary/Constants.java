/*
 * Holds compile-time constants shared across the app: two API key strings, advertisement settings,
 * a start limit, and string keys grouped by book list for sorting, limits, product SKUs and
 * prices. Nothing here is computed. Because every field is a static final primitive or string
 * literal, the compiler copies each value into the classes that use it, so changing one means
 * recompiling those callers as well.
 */
package com.dortelor.mybookslibrary;

public class Constants {

    public static final String BOOKS_API = "YOUR_BOOKS_API_KEY";

    public static final String PLAY_API = "YOUR_PLAY_LICENSE_KEY";

    // Advertisement settings.
    public static final boolean SHOW_ADS = true;
    /**
     * The two interstitial values are the same number, and no unit is stated here; check each
     * caller before changing one of them.
     */
    public static final int INTERSTITIAL_AD_MAIN = 45000;
    public static final int INTERSTITIAL_AD_DELAY = 45000;
    public static final int REWARDED_AD_CHECK_DELAY = 500;

    public static final int START_LIMIT = 50;

    // Sorting options.
    public static final String SORT_LIBRARY = "sort_library";
    public static final String SORT_PURCHASED = "sort_purchased";
    public static final String SORT_UNREAD = "sort_unread";
    public static final String SORT_READ = "sort_read";
    public static final String SORT_BUY = "sort_buy";
    public static final String SORT_DIGITAL = "sort_digital";

    // Limit keys for items.
    public static final String LIMIT_PURCHASED = "limit_purchased";
    public static final String LIMIT_UNREAD = "limit_unread";
    public static final String LIMIT_READ = "limit_read";
    public static final String LIMIT_BUY = "limit_buy";
    public static final String LIMIT_DIGITAL = "limit_digital";

    // SKU for products.
    public static final String SKU_REMOVE_ADS = "buy_remove_ads";
    public static final String SKU_PURCHASED_LIST = "buy_purchased_list";
    public static final String SKU_UNREAD_LIST = "buy_unread_list";
    public static final String SKU_READ_LIST = "buy_read_list";
    public static final String SKU_BUY_LIST = "buy_buy_list";
    public static final String SKU_DIGITAL_LIST = "buy_digital_list";
    public static final String SKU_BACK_UP = "buy_back_up";
    public static final String SKU_FULL_PRODUCT = "buy_full_product";

    // Price for product.
    public static final String PRICE_REMOVE_ADS = "price_remove_ads";
    public static final String PRICE_PURCHASED_LIST = "price_purchased_list";
    public static final String PRICE_UNREAD_LIST = "price_unread_list";
    public static final String PRICE_READ_LIST = "price_read_list";
    public static final String PRICE_BUY_LIST = "price_buy_list";
    public static final String PRICE_DIGITAL_LIST = "price_digital_list";
    public static final String PRICE_BACK_UP = "price_back_up";
    public static final String PRICE_FULL_PRODUCT = "price_full_product";

}
