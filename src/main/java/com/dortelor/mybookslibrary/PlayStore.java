/*
 * Checks for and records in-app purchases of eight feature products, keeping the results in two
 * private SharedPreferences files: PRODUCTS for ownership flags and PRICES for price strings.
 * queryInventory starts an asynchronous inventory query, and its listener then chains a
 * product-details query whose listener stores prices. purchase checks stored ownership and
 * connectivity before starting the purchase flow, and the purchase listener unlocks the product
 * once the returned payload matches the stored one. The remaining methods read those preference
 * files or show dialogs built on the shared context.
 */
package com.dortelor.mybookslibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dortelor.mybookslibrary.InApp.IabHelper;
import com.dortelor.mybookslibrary.InApp.IabResult;
import com.dortelor.mybookslibrary.InApp.Inventory;
import com.dortelor.mybookslibrary.InApp.Purchase;

import java.util.ArrayList;

public class PlayStore {

    /**
     * Stays null when the one-argument constructor is used; every listener returns early when it
     * is null.
     */
    private IabHelper helper;

    /**
     * Used both for preference access and for building dialogs, so it must be able to show an
     * AlertDialog.
     */
    private Context context;

    /**
     * Random token created by purchase and checked by verifyDeveloperPayload, so a purchase result
     * is only accepted after purchase has set it in this same instance.
     */
    private String payload;

    /**
     * These flags mirror the most recent successful inventory result; the stored PRODUCTS
     * preferences are what the rest of the class reads.
     */
    private boolean isFullProduct = false;
    private boolean isRemoveAds = false;
    private boolean isBackUp = false;
    private boolean isReadList = false;
    private boolean isUnReadList = false;
    private boolean isPurchasedList = false;
    private boolean isDigitalList = false;
    private boolean isBuyList = false;

    /**
     * Builds an instance without a billing helper, suited to showing stored products, prices or
     * alerts.
     */
    public PlayStore(Context context) {
        this.context = context;
    }

    public PlayStore(Context context, IabHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    /**
     * Returns at once; the result arrives later in mGotInventoryListener, and any exception thrown
     * while starting the query is only printed.
     */
    public void queryInventory() {
        try {
            helper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * productName is the PRODUCTS key for the item and msg is the alert shown when that key is
     * already true.
     */
    public void purchase(String productID, String productName, String msg, Activity activity) {

        SharedPreferences products = context.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE);
        boolean fullProduct = products.getBoolean("buy_full_product", false);
        boolean product = products.getBoolean(productName, false);

        // The full product is checked first, so owning it stops every other purchase with the same
        // message.
        if (fullProduct) {
            alert(context.getResources().getString(R.string.bought_full_product));
        } else if (product) {
            alert(msg);
        } else {
            // Both not-connected cases give the connection message whatever the billing state; for
            // example inAppBilling true with no network still shows check_internet_connection, and
            // only inAppBilling false with a network shows check_play_store.
            boolean isConnected = NetworkConnection.isNetworkConnected(context);

            if (!MainActivity.inAppBilling && !isConnected) {
                alert(context.getResources().getString(R.string.check_internet_connection));
            } else if (!MainActivity.inAppBilling && isConnected) {
                alert(context.getResources().getString(R.string.check_play_store));
            } else if (MainActivity.inAppBilling && !isConnected) {
                alert(context.getResources().getString(R.string.check_internet_connection));
            } else if (MainActivity.inAppBilling && isConnected) {
                // A new payload is made for every purchase attempt, replacing any earlier one, so
                // only the most recent flow can pass verification.
                payload = (new RandomString(36)).nextString();
                try {
                    helper.launchPurchaseFlow(activity, productID, 10001, mPurchaseFinishedListener, payload);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure to start the flow is shown as a titled error dialog; nothing is
                    // written to preferences.
                    alert(
                            context.getResources().getString(R.string.purchase_error),
                            context.getResources().getString(R.string.purchase_error_msg),
                            context.getResources().getString(R.string.please_try_again));
                }
            }
        }
    }

    /**
     * Reads every ownership flag straight from PRODUCTS, defaulting to false, so it reflects the
     * last write whether it came from an inventory query or a purchase.
     */
    public void checkProducts() {

        SharedPreferences products = context.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE);

        display("Check Products",
                "Full Product:\t\t" + products.getBoolean("buy_full_product", false) +
                        "\n\nRemove Ads:\t\t" + products.getBoolean("buy_remove_ads", false) +
                        "\n\n" + context.getResources().getString(R.string.Back_Up) + ":\t\t" + products.getBoolean("buy_back_up", false) +
                        "\n\n" + context.getResources().getString(R.string.Read_List) + ":\t\t" + products.getBoolean("buy_read_list", false) +
                        "\n\n" + context.getResources().getString(R.string.UnRead_List) + ":\t\t" + products.getBoolean("buy_unread_list", false) +
                        "\n\n" + context.getResources().getString(R.string.Purchased_List) + ":\t\t" + products.getBoolean("buy_purchased_list", false) +
                        "\n\n" + context.getResources().getString(R.string.Digital_List) + ":\t\t" + products.getBoolean("buy_digital_list", false) +
                        "\n\n" + context.getResources().getString(R.string.Buy_List) + ":\t\t" + products.getBoolean("buy_buy_list", false)
        );
    }

    /**
     * Missing prices show the literal text "null", which happens until a details query has stored
     * that key.
     */
    public void checkPrices() {

        SharedPreferences prices = context.getSharedPreferences("PRICES", Context.MODE_PRIVATE);

        display("Check Prices",
                "Full Product:\t\t" + prices.getString("price_full_product", "null") +
                        "\n\nRemove Ads:\t\t" + prices.getString("price_remove_ads", "null") +
                        "\n\n" + context.getResources().getString(R.string.Back_Up) + ":\t\t" + prices.getString("price_back_up", "null") +
                        "\n\n" + context.getResources().getString(R.string.Read_List) + ":\t\t" + prices.getString("price_read_list", "null") +
                        "\n\n" + context.getResources().getString(R.string.UnRead_List) + ":\t\t" + prices.getString("price_unread_list", "null") +
                        "\n\n" + context.getResources().getString(R.string.Purchased_List) + ":\t\t" + prices.getString("price_purchased_list", "null") +
                        "\n\n" + context.getResources().getString(R.string.Digital_List) + ":\t\t" + prices.getString("price_digital_list", "null") +
                        "\n\n" + context.getResources().getString(R.string.Buy_List) + ":\t\t" + prices.getString("price_buy_list", "null")
        );
    }

    // Inventory Finished Listener
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Ignores results delivered after the helper has been cleared.
            if (helper == null) return;

            if (result.isFailure()) { // Handle failure
                return;
            } else {
                SharedPreferences products = context.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE);

                // Each of the eight products follows the same pattern: owned in the inventory
                // writes true; not owned writes false only when the stored flag is true, so a
                // stale true is cleared without rewriting an already-false key.
                Purchase fullProductPurchase = inventory.getPurchase("buy_full_product");
                isFullProduct = (fullProductPurchase != null);
                if (isFullProduct) {
                    writeProduct("buy_full_product", true);
                } else if (products.getBoolean("buy_full_product", false)) {
                    writeProduct("buy_full_product", false);
                }

                Purchase removeAdsPurchase = inventory.getPurchase("buy_remove_ads");
                isRemoveAds = (removeAdsPurchase != null);
                if (isRemoveAds) {
                    writeProduct("buy_remove_ads", true);
                } else if (products.getBoolean("buy_remove_ads", false)) {
                    writeProduct("buy_remove_ads", false);
                }

                Purchase backUpPurchase = inventory.getPurchase("buy_back_up");
                isBackUp = (backUpPurchase != null);
                if (isBackUp) {
                    writeProduct("buy_back_up", true);
                } else if (products.getBoolean("buy_back_up", false)) {
                    writeProduct("buy_back_up", false);
                }

                Purchase readListPurchase = inventory.getPurchase("buy_read_list");
                isReadList = (readListPurchase != null);
                if (isReadList) {
                    writeProduct("buy_read_list", true);
                } else if (products.getBoolean("buy_read_list", false)) {
                    writeProduct("buy_read_list", false);
                }

                Purchase unReadListPurchase = inventory.getPurchase("buy_unread_list");
                isUnReadList = (unReadListPurchase != null);
                if (isUnReadList) {
                    writeProduct("buy_unread_list", true);
                } else if (products.getBoolean("buy_unread_list", false)) {
                    writeProduct("buy_unread_list", false);
                }

                Purchase purchasedListPurchase = inventory.getPurchase("buy_purchased_list");
                isPurchasedList = (purchasedListPurchase != null);
                if (isPurchasedList) {
                    writeProduct("buy_purchased_list", true);
                } else if (products.getBoolean("buy_purchased_list", false)) {
                    writeProduct("buy_purchased_list", false);
                }

                Purchase digitalListPurchase = inventory.getPurchase("buy_digital_list");
                isDigitalList = (digitalListPurchase != null);
                if (isDigitalList) {
                    writeProduct("buy_digital_list", true);
                } else if (products.getBoolean("buy_digital_list", false)) {
                    writeProduct("buy_digital_list", false);
                }

                Purchase buyListPurchase = inventory.getPurchase("buy_buy_list");
                isBuyList = (buyListPurchase != null);
                if (isBuyList) {
                    writeProduct("buy_buy_list", true);
                } else if (products.getBoolean("buy_buy_list", false)) {
                    writeProduct("buy_buy_list", false);
                }

                // Prices are only requested after a successful inventory query, so a failed
                // inventory query also leaves the stored prices unchanged.
                try {
                    // Query Product Details
                    ArrayList<String> additionalSkuList = new ArrayList<>();
                    additionalSkuList.add("buy_full_product");
                    additionalSkuList.add("buy_remove_ads");
                    additionalSkuList.add("buy_back_up");
                    additionalSkuList.add("buy_read_list");
                    additionalSkuList.add("buy_unread_list");
                    additionalSkuList.add("buy_purchased_list");
                    additionalSkuList.add("buy_digital_list");
                    additionalSkuList.add("buy_buy_list");
                    helper.querySkuDetailsAsync(additionalSkuList, mQuerySkuDetailsListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // Query Details Finished Listener
    IabHelper.QuerySkuDetailsFinishedListener mQuerySkuDetailsListener = new IabHelper.QuerySkuDetailsFinishedListener() {

        @Override
        public void onQuerySkuDetailsFinished(IabResult result, Inventory inventory) {

            // Same guard as the inventory listener.
            if (helper == null) return;

            if (result.isFailure()) { // Handle failure
                return;
            } else {
                // A price is only written when the details include that product, so a missing
                // product keeps its previous stored price or the "null" default.
                if (inventory.hasDetails("buy_full_product")) {
                    // getPrice returns the formatted price text, which is stored as-is and shown
                    // by checkPrices.
                    String productPrice = inventory.getSkuDetails("buy_full_product").getPrice();
                    writePrice("price_full_product", productPrice);
                }
                if (inventory.hasDetails("buy_remove_ads")) {
                    String productPrice = inventory.getSkuDetails("buy_remove_ads").getPrice();
                    writePrice("price_remove_ads", productPrice);
                }
                if (inventory.hasDetails("buy_back_up")) {
                    String productPrice = inventory.getSkuDetails("buy_back_up").getPrice();
                    writePrice("price_back_up", productPrice);
                }
                if (inventory.hasDetails("buy_read_list")) {
                    String productPrice = inventory.getSkuDetails("buy_read_list").getPrice();
                    writePrice("price_read_list", productPrice);
                }
                if (inventory.hasDetails("buy_unread_list")) {
                    String productPrice = inventory.getSkuDetails("buy_unread_list").getPrice();
                    writePrice("price_unread_list", productPrice);
                }
                if (inventory.hasDetails("buy_purchased_list")) {
                    String productPrice = inventory.getSkuDetails("buy_purchased_list").getPrice();
                    writePrice("price_purchased_list", productPrice);
                }
                if (inventory.hasDetails("buy_digital_list")) {
                    String productPrice = inventory.getSkuDetails("buy_digital_list").getPrice();
                    writePrice("price_digital_list", productPrice);
                }
                if (inventory.hasDetails("buy_buy_list")) {
                    String productPrice = inventory.getSkuDetails("buy_buy_list").getPrice();
                    writePrice("price_buy_list", productPrice);
                }
            }
        }
    };

    // Purchase Finished Listener
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Ignores results delivered after the helper has been cleared.
            if (helper == null) return;

            if (result.isFailure()) { // Handle error
                return;
            } else if (!verifyDeveloperPayload(purchase)) { // Developer Payload Verification
                Toast.makeText(context, context.getResources().getString(R.string.authenticity_verification_failed),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Buying the full product sets all eight flags true, not only its own, so each
                // feature check sees it as owned.
                if (purchase.getSku().equals("buy_full_product")) {
                    alert(context.getResources().getString(R.string.thanks_full_product));
                    writeProduct("buy_full_product", true);
                    writeProduct("buy_remove_ads", true);
                    writeProduct("buy_back_up", true);
                    writeProduct("buy_read_list", true);
                    writeProduct("buy_unread_list", true);
                    writeProduct("buy_purchased_list", true);
                    writeProduct("buy_digital_list", true);
                    writeProduct("buy_buy_list", true);
                }
                // The checks are separate ifs, but the eight product ids are distinct, so at most
                // one of them matches a given purchase.
                if (purchase.getSku().equals("buy_remove_ads")) {
                    alert(context.getResources().getString(R.string.thanks_remove_ads));
                    writeProduct("buy_remove_ads", true);
                }
                if (purchase.getSku().equals("buy_back_up")) {
                    alert(context.getResources().getString(R.string.thanks_back_up));
                    writeProduct("buy_back_up", true);
                }
                if (purchase.getSku().equals("buy_read_list")) {
                    alert(context.getResources().getString(R.string.thanks_read));
                    writeProduct("buy_read_list", true);
                }
                if (purchase.getSku().equals("buy_unread_list")) {
                    alert(context.getResources().getString(R.string.thanks_unread));
                    writeProduct("buy_unread_list", true);
                }
                if (purchase.getSku().equals("buy_purchased_list")) {
                    alert(context.getResources().getString(R.string.thanks_purchased));
                    writeProduct("buy_purchased_list", true);
                }
                if (purchase.getSku().equals("buy_digital_list")) {
                    alert(context.getResources().getString(R.string.thanks_digital));
                    writeProduct("buy_digital_list", true);
                }
                if (purchase.getSku().equals("buy_buy_list")) {
                    alert(context.getResources().getString(R.string.thanks_buy));
                    writeProduct("buy_buy_list", true);
                }
            }
        }
    };

    // Developer Payload Verification
    boolean verifyDeveloperPayload(Purchase purchase) {
        // Compares against the payload set by the last purchase call in this instance.
        String developerPayload = purchase.getDeveloperPayload();
        return payload.equals(developerPayload);
    }

    /**
     * Titled dialog with an OK button that does nothing beyond closing it; used by checkProducts
     * and checkPrices.
     */
    private void display(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * commit writes to disk before returning, so a later read of PRODUCTS in the same flow sees
     * the new value.
     */
    private void writeProduct(String key, boolean value) {
        SharedPreferences products = context.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = products.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Writes to the PRICES file even though the local variable is named products; commit is
     * synchronous here too.
     */
    private void writePrice(String key, String value) {
        SharedPreferences products = context.getSharedPreferences("PRICES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = products.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Public so callers can reuse the same untitled single-button dialog; a null click listener
     * just closes it.
     */
    public void alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.alert_dialog_ok, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Joins the two message parts with a blank line and adds the error icon; builder.show()
     * creates and shows the dialog in one call.
     */
    private void alert(String title, String msg1, String msg2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(msg1 + "\n\n" + msg2);
        builder.setIcon(R.drawable.ic_error_outline_black_24dp);
        builder.setPositiveButton(R.string.alert_dialog_ok, null);
        builder.show();
    }

}
