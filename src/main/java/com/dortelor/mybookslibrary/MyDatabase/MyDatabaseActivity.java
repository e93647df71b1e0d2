/*
 * Shows every book stored in the local database in a RecyclerView with a fast-scroll handle, in
 * one of four orders picked from a bottom navigation bar. The navigation listener saves the chosen
 * order as an int from 1 to 4 under "sort" in the "SORTING" preferences, and onResume reads it
 * back. Each list refresh builds a new MyDatabaseOperations around the shared recyclerView and
 * messageText. A NetworkStateReceiver, registered in onCreate and unregistered in onDestroy, calls
 * networkAvailable, which loads a banner and a delayed interstitial unless a purchase flag is set
 * in "PRODUCTS". The options menu shows the total record count in a Snackbar, or a dialog of
 * per-list counts against their limits.
 */
package com.dortelor.mybookslibrary.MyDatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.dortelor.mybookslibrary.Constants;
import com.dortelor.mybookslibrary.Fragments.PerformActions;
import com.dortelor.mybookslibrary.NetworkStateReceiver;
import com.dortelor.mybookslibrary.R;
import com.pluscubed.recyclerfastscroll.RecyclerFastScroller;

public class MyDatabaseActivity extends AppCompatActivity implements
        NetworkStateReceiver.NetworkStateReceiverListener {

    private Toolbar toolbar;

    private NetworkStateReceiver networkStateReceiver;

    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Set true in onResume and false in onPause. The delayed interstitial check reads it on the
     * main thread, so the ad is shown only while this screen is visible.
     */
    private boolean isInForeground;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the background delay
     * thread run on the UI thread.
     */
    private Handler handler;

    private TextView messageText;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerFastScroller recyclerFastScroller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_database);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow this enables arrives in onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.My_Books_Database);

        messageText = findViewById(R.id.message);

        recyclerView = findViewById(R.id.recycler_view_my_database);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerFastScroller = findViewById(R.id.fast_scroller);
        recyclerFastScroller.attachRecyclerView(recyclerView);
        recyclerFastScroller.setHandleNormalColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        bottomNavigation.setSelectedItemId(R.id.title_asc);

        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        // CONNECTIVITY_ACTION broadcasts drive the networkAvailable and networkUnavailable
        // callbacks. This registration is paired with removeListener and unregisterReceiver in
        // onDestroy.
        registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        handler = new Handler();
    }

    @Override
    public void onResume() {

        super.onResume();
        isInForeground = true;

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        // A fresh operations object is built on every resume, so the list is rebuilt each time the
        // screen comes back, using the order saved by the navigation listener.
        MyDatabaseOperations operations = new MyDatabaseOperations(this, recyclerView, messageText);

        SharedPreferences getSortingPreferences = getSharedPreferences("SORTING", 0);
        // -1 is returned when no order has been saved yet. It matches none of the branches below,
        // so no list is loaded here and the navigation bar keeps the item set in onCreate.
        final int sort = getSortingPreferences.getInt("sort", -1);

        // Codes 1 to 4 select title ascending, title descending, year ascending and year
        // descending. The navigation listener writes the same mapping.
        if (sort == 1) {

            bottomNavigation.setSelectedItemId(R.id.title_asc);
            operations.getListView(1);

        } else if (sort == 2) {

            bottomNavigation.setSelectedItemId(R.id.title_desc);
            operations.getListView(2);

        } else if (sort == 3) {

            bottomNavigation.setSelectedItemId(R.id.year_asc);
            operations.getListView(3);

        } else if (sort == 4) {

            bottomNavigation.setSelectedItemId(R.id.year_desc);
            operations.getListView(4);

        }

    }

    @Override
    public void onPause() {

        isInForeground = false;
        super.onPause();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The listener is detached before the receiver is unregistered, so no network callback
        // reaches this activity once it is destroyed.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);

    }

    @Override
    public void networkAvailable() {

        SharedPreferences productsPreferences = getSharedPreferences("PRODUCTS", 0);
        boolean buy_full_product = productsPreferences.getBoolean("buy_full_product", false);
        boolean buy_remove_ads = productsPreferences.getBoolean("buy_remove_ads", false);

        // Ads are requested only when neither the full-product flag nor the remove-ads flag is
        // stored. Each connectivity broadcast that reaches this point builds a new interstitial
        // and starts another delayed show.
        if (!buy_full_product && !buy_remove_ads) {

            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The banner is made visible only once an ad has actually loaded.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_MY_DATABASE));
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialAdRequest);

            // Called right after loadAd. The delay inside showInterstitial gives the ad time to
            // load, and the final step still checks isLoaded in case it has not.
            showInterstitial();

        }

    }

    @Override
    public void networkUnavailable() {
    }

    // Waits 45 seconds, then shows the interstitial if the activity is still in the foreground
    private void showInterstitial() {

        // The wait runs on a plain thread so the UI thread is not blocked. The show step is posted
        // back through handler because it touches the UI.
        Thread showInterstitialThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(Constants.INTERSTITIAL_AD_DELAY);
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Posted even when the sleep is interrupted, so in that case the foreground and
                // loaded checks simply run early.
                handler.post(new Runnable() {
                    public void run() {
                        if (isInForeground && interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                });
            }
        };
        showInterstitialThread.start();

    }

    /**
     * Each selection saves its order code with commit, which writes synchronously, so the next
     * onResume reads the same value. It then reloads the list in that order. Returning true marks
     * the tapped item as selected. An unknown item returns false and leaves the selection
     * unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            SharedPreferences setSortingPreferences = getSharedPreferences("SORTING", 0);
            SharedPreferences.Editor editor = setSortingPreferences.edit();

            switch (item.getItemId()) {

                case R.id.title_asc:

                    editor.putInt("sort", 1);
                    editor.commit();
                    new MyDatabaseOperations(MyDatabaseActivity.this, recyclerView, messageText).getListView(1);
                    return true;

                case R.id.title_desc:

                    editor.putInt("sort", 2);
                    editor.commit();
                    new MyDatabaseOperations(MyDatabaseActivity.this, recyclerView, messageText).getListView(2);
                    return true;

                case R.id.year_asc:

                    editor.putInt("sort", 3);
                    editor.commit();
                    new MyDatabaseOperations(MyDatabaseActivity.this, recyclerView, messageText).getListView(3);
                    return true;

                case R.id.year_desc:

                    editor.putInt("sort", 4);
                    editor.commit();
                    new MyDatabaseOperations(MyDatabaseActivity.this, recyclerView, messageText).getListView(4);
                    return true;

            }
            return false;

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_options, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        final String[] limits;

        // Home finishes the activity, and control still falls through to the super call at the
        // end.
        if (item.getItemId() == android.R.id.home)
            finish();

        else if (id == R.id.count) {

            PerformActions actions = new PerformActions(MyDatabaseActivity.this);
            // At most one of the three messages below is shown: no records, one record, or the
            // number followed by the plural text. For example, a count of 7 gives "7 " plus
            // records_in_database. A negative count shows nothing.
            int countAllBooksInDatabase = actions.countAllBooksInDatabase();

            if (countAllBooksInDatabase == 0)
                Snackbar.make(
                        findViewById(android.R.id.content),
                        getResources().getString(R.string.No_records_in_database),
                        Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            if (countAllBooksInDatabase == 1)
                Snackbar.make(
                        findViewById(android.R.id.content),
                        getResources().getString(R.string.One_record_in_database),
                        Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            if (countAllBooksInDatabase > 1)
                Snackbar.make(
                        findViewById(android.R.id.content),
                        (countAllBooksInDatabase + " " + getResources().getString(R.string.records_in_database)),
                        Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

        } else if (id == R.id.limits) {

            final SharedPreferences limitsPreferences = getSharedPreferences("LIMITS", 0);
            final SharedPreferences productsPreferences = getSharedPreferences("PRODUCTS", 0);

            boolean buy_full_product = productsPreferences.getBoolean("buy_full_product", false);
            boolean buy_read_list = productsPreferences.getBoolean("buy_read_list", false);
            boolean buy_unread_list = productsPreferences.getBoolean("buy_unread_list", false);
            boolean buy_purchased_list = productsPreferences.getBoolean("buy_purchased_list", false);
            boolean buy_digital_list = productsPreferences.getBoolean("buy_digital_list", false);
            boolean buy_buy_list = productsPreferences.getBoolean("buy_buy_list", false);

            PerformActions actions = new PerformActions(MyDatabaseActivity.this);
            // Each entry has the form "(count/limit)". Index 0 is the whole library and is always
            // shown as unlimited. Indexes 1 to 5 pass the same number to countAllBooks and pair,
            // in order, with the buy_read_list … buy_buy_list flags and the limit_read … limit_buy
            // keys. A list shows its stored limit, defaulting to 50, unless the full product or
            // that list's own flag is set. For example, 12 books in list 1 with no purchases and
            // no stored limit give "(12/50)".
            limits = new String[]{
                    "(" + actions.countAllBooks(0) + "/" + getResources().getString(R.string.unlimited) + ")",
                    (!buy_full_product && !buy_read_list)
                            ? "(" + actions.countAllBooks(1) + "/" + limitsPreferences.getInt("limit_read", 50) + ")"
                            : "(" + actions.countAllBooks(1) + "/" + getResources().getString(R.string.unlimited) + ")",
                    (!buy_full_product && !buy_unread_list)
                            ? "(" + actions.countAllBooks(2) + "/" + limitsPreferences.getInt("limit_unread", 50) + ")"
                            : "(" + actions.countAllBooks(2) + "/" + getResources().getString(R.string.unlimited) + ")",
                    (!buy_full_product && !buy_purchased_list)
                            ? "(" + actions.countAllBooks(3) + "/" + limitsPreferences.getInt("limit_purchased", 50) + ")"
                            : "(" + actions.countAllBooks(3) + "/" + getResources().getString(R.string.unlimited) + ")",
                    (!buy_full_product && !buy_digital_list)
                            ? "(" + actions.countAllBooks(4) + "/" + limitsPreferences.getInt("limit_digital", 50) + ")"
                            : "(" + actions.countAllBooks(4) + "/" + getResources().getString(R.string.unlimited) + ")",
                    (!buy_full_product && !buy_buy_list)
                            ? "(" + actions.countAllBooks(5) + "/" + limitsPreferences.getInt("limit_buy", 50) + ")"
                            : "(" + actions.countAllBooks(5) + "/" + getResources().getString(R.string.unlimited) + ")"
            };

            LayoutInflater inflaterView = LayoutInflater.from(MyDatabaseActivity.this);
            // Inflated with a null parent because the view is handed to the dialog, which supplies
            // its own container.
            final View myLimitsView = inflaterView.inflate(R.layout.alert_dialog_my_limits, null);

            TextView library_list = myLimitsView.findViewById(R.id.library_list1);
            TextView read_list = myLimitsView.findViewById(R.id.read_list1);
            TextView unread_list = myLimitsView.findViewById(R.id.unread_list1);
            TextView purchased_list = myLimitsView.findViewById(R.id.purchased_list1);
            TextView digital_list = myLimitsView.findViewById(R.id.digital_list1);
            TextView buy_list = myLimitsView.findViewById(R.id.buy_list1);

            // The six array entries map one-to-one, in order, onto the six text views found above.
            library_list.setText(limits[0]);
            read_list.setText(limits[1]);
            unread_list.setText(limits[2]);
            purchased_list.setText(limits[3]);
            digital_list.setText(limits[4]);
            buy_list.setText(limits[5]);

            AlertDialog.Builder limitsAlertDialog = new AlertDialog.Builder(MyDatabaseActivity.this);
            // The OK handler is empty because AlertDialog dismisses itself when a button is
            // pressed.
            limitsAlertDialog.setView(myLimitsView)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog alert = limitsAlertDialog.create();
            alert.show();

        }

        // Returned for every item, including those handled above, so the framework's default
        // handling still runs after finish or after a dialog.
        return super.onOptionsItemSelected(item);
    }

}
