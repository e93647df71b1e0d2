/*
 * Runs a search screen over the app's book lists. An integer code, from the launching intent or
 * the navigation drawer, sets the scope: 100 for the whole database, 0 to 5 for one list. Each
 * query from the toolbar's SearchView goes to a new SearchDatabaseOperations, together with the
 * RecyclerView and the message TextView. The last query is kept in queryGlobal so that onResume
 * and the sort dialog's OK button can repeat the same search. A NetworkStateReceiver, registered
 * in onCreate and removed in onDestroy, calls networkAvailable, which loads a banner and a delayed
 * interstitial ad unless a purchase flag is set in the PRODUCTS preferences.
 */
package com.dortelor.mybookslibrary.SearchDatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.dortelor.mybookslibrary.Constants;
import com.dortelor.mybookslibrary.NetworkStateReceiver;
import com.dortelor.mybookslibrary.R;
import com.pluscubed.recyclerfastscroll.RecyclerFastScroller;

public class SearchDatabaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, NetworkStateReceiver.NetworkStateReceiverListener {
    private Toolbar toolbar;
    private String activityTitle;
    private String message;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerFastScroller recyclerFastScroller;
    private TextView messageText;
    /**
     * Search scope: 100 means the whole database and 0 to 5 mean one list each, matching the
     * drawer items. Any other value, including the -1 default, makes every search call site in
     * this class skip the search.
     */
    int code = -1;
    /**
     * Starts empty, so onResume and the sort dialog run no search until the user has typed or
     * submitted something.
     */
    private String queryGlobal = "";
    private DrawerLayout drawer;
    boolean valid = false;
    private EditText searchEditText;
    private NetworkStateReceiver networkStateReceiver;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private Handler handlerInterstitial;
    private NavigationView navigationView;
    /**
     * True only between onResume and onPause. The delayed interstitial callback reads it on the
     * main thread to decide whether to show.
     */
    private boolean isInForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_database);
        Intent intent = getIntent();
        // Title, first prompt text and scope code all come from the launching intent. If the code
        // extra is missing, code stays -1 and no search runs until a drawer item sets one.
        activityTitle = intent.getStringExtra("activityTitle");
        message = intent.getStringExtra("message");
        code = intent.getIntExtra("code", -1);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(activityTitle);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerFastScroller = findViewById(R.id.fast_scroller);
        // The fast scroller follows the same RecyclerView whose adapter is replaced by each
        // search.
        recyclerFastScroller.attachRecyclerView(recyclerView);
        recyclerFastScroller.setHandleNormalColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        messageText = findViewById(R.id.message);
        messageText.setText(message);
        drawer = findViewById(R.id.drawerLayoutDatabase);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view_database);
        // A null tint list keeps the menu icons' own colours instead of applying the default tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        // Paired with unregisterReceiver in onDestroy. Without that call the receiver leaks, and
        // unregistering a receiver that was never registered throws.
        this.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Created on the main thread, so runnables posted to it from the ad thread in
        // showInterstitial run on the main thread.
        handlerInterstitial = new Handler();
    }
    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
        // Repeats the last search every time the activity resumes. On the first resume after
        // onCreate, queryGlobal is still empty, so nothing is searched and the prompt text stays.
        SearchDatabaseOperations operations=new SearchDatabaseOperations(this, recyclerView, messageText);
        if (code == 100) {
            if (!queryGlobal.equals(""))operations.getSearchResultsAll(queryGlobal);
        } else if (code >= 0 && code <= 5) {
            if (!queryGlobal.equals(""))operations.getSearchResults(queryGlobal,code);
        }
    }
    @Override
    public void onPause() {
        isInForeground = false;
        super.onPause();
        valid = true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }
    @Override
    public void networkAvailable() {
        // Ads load only when both purchase flags in PRODUCTS are false. Both default to false, so
        // missing entries mean ads are shown.
        SharedPreferences prefsOptions = getSharedPreferences("PRODUCTS", 0);
        boolean fullProduct = prefsOptions.getBoolean("buy_full_product", false);
        boolean noAds = prefsOptions.getBoolean("buy_remove_ads", false);
        if (!fullProduct && !noAds) {
            adView = findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder().build();
            // The banner is made visible only in onAdLoaded, so it appears only after an ad has
            // actually loaded.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);
            // A new interstitial is created and a new delayed show is started each time the
            // network becomes available, so repeated connectivity changes each schedule one more
            // show.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_SEARCH_DATABASE));
            AdRequest adRequest2 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest2);
            showInterstitial();
        }
    }
    @Override
    public void networkUnavailable() {
    }
    private void showInterstitial() {
        // Waits INTERSTITIAL_AD_DELAY (45 s) on a background thread, then posts to the handler created in
        // onCreate, so show() runs on the main thread. If the sleep is interrupted, the post still
        // happens, just early.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(Constants.INTERSTITIAL_AD_DELAY);
                    handlerInterstitial.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handlerInterstitial.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the delay ends, the show is skipped if the activity is paused or
                        // the ad has not finished loading. Nothing here retries it later.
                        if (isInForeground && interstitialAd != null) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }
                });
            }
        };
        t.start();
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each list item clears the shown results, sets the title and prompt, and switches code to
        // that list's scope. Results reappear only on the next query change, submit, sort OK or
        // resume.
        int id = item.getItemId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.search_entire_database) {
            recyclerView.setAdapter(null);
            setTitle(getResources().getString(R.string.Search) + " " + getResources().getString(R.string.Entire_Database));
            // 100 is the whole-database scope that onResume, the query listeners and the sort
            // dialog test for.
            code = 100;
            messageText.setText(getResources().getString(R.string.Enter_query_to_search) + " " + getResources().getString(R.string.Entire_Database));
            messageText.setVisibility(View.VISIBLE);
            drawer.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.search_library_list) {
            recyclerView.setAdapter(null);
            setTitle(getResources().getString(R.string.Library_List));
            // Codes 0 to 5 go to the library, read, unread, purchased, digital and buy lists, in
            // drawer order, and are passed unchanged to getSearchResults.
            code = 0;
            messageText.setText(getResources().getString(R.string.Enter_query_to_search) + " " + getResources().getString(R.string.Library_List));
            messageText.setVisibility(View.VISIBLE);
            drawer.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.search_read_list) {
            recyclerView.setAdapter(null);
            setTitle(getResources().getString(R.string.Read_List));
            code = 1;
            messageText.setText(getResources().getString(R.string.Enter_query_to_search) + " " + getResources().getString(R.string.Read_List));
            messageText.setVisibility(View.VISIBLE);
            drawer.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.search_unread_list) {
            recyclerView.setAdapter(null);
            setTitle(getResources().getString(R.string.UnRead_List));
            code = 2;
            messageText.setText(getResources().getString(R.string.Enter_query_to_search) + " " + getResources().getString(R.string.UnRead_List));
            messageText.setVisibility(View.VISIBLE);
            drawer.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.search_purchased_list) {
            recyclerView.setAdapter(null);
            setTitle(getResources().getString(R.string.Purchased_List));
            code = 3;
            messageText.setText(getResources().getString(R.string.Enter_query_to_search) + " " + getResources().getString(R.string.Purchased_List));
            messageText.setVisibility(View.VISIBLE);
            drawer.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.search_digital_list) {
            recyclerView.setAdapter(null);
            setTitle(getResources().getString(R.string.Digital_List));
            code = 4;
            messageText.setText(getResources().getString(R.string.Enter_query_to_search) + " " + getResources().getString(R.string.Digital_List));
            messageText.setVisibility(View.VISIBLE);
            drawer.closeDrawer(Gravity.LEFT);
        } else if (id == R.id.search_buy_list) {
            recyclerView.setAdapter(null);
            setTitle(getResources().getString(R.string.Buy_List));
            code = 5;
            messageText.setText(getResources().getString(R.string.Enter_query_to_search) + " " + getResources().getString(R.string.Buy_List));
            messageText.setVisibility(View.VISIBLE);
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            // Any other item only closes the drawer. START and LEFT are the same edge in
            // left-to-right layouts.
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // search_src_text is the id of the SearchView's inner text field, looked up here so it can
        // be restyled. searchEditText stays null until the options menu has been created.
        searchEditText =  searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        searchEditText.setHintTextColor(Color.GRAY);
        searchEditText.setBackgroundResource(R.drawable.search_edit_rounded);
        searchEditText.setTextSize(16);
        // The hint is chosen when the search icon is tapped, so it follows the scope at that
        // moment. Any code outside 100 and 0 to 5 leaves the previous hint in place.
        searchView.setOnSearchClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (code == 100) {
                    searchEditText.setHint(getResources().getString(R.string.search_entire_database));
                } else if (code == 0) {
                    searchEditText.setHint(getResources().getString(R.string.search_library_list));
                } else if (code == 1) {
                    searchEditText.setHint(getResources().getString(R.string.search_read_list));
                } else if (code == 2) {
                    searchEditText.setHint(getResources().getString(R.string.search_unread_list));
                } else if (code == 3) {
                    searchEditText.setHint(getResources().getString(R.string.search_purchased_list));
                } else if (code == 4) {
                    searchEditText.setHint(getResources().getString(R.string.search_digital_list));
                } else if (code == 5) {
                    searchEditText.setHint(getResources().getString(R.string.search_buy_list));
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                queryGlobal = query;
                if (code == 100) {
                    SearchDatabaseOperations operations=new SearchDatabaseOperations(SearchDatabaseActivity.this, recyclerView, messageText);
                    operations.getSearchResultsAll(query);
                } else if (code >= 0 && code <= 5) {
                    SearchDatabaseOperations operations=new SearchDatabaseOperations(SearchDatabaseActivity.this, recyclerView, messageText);
                    operations.getSearchResults(query,code);
                }
                return true;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                if (TextUtils.isEmpty(query)) {
                    queryGlobal = query;
                } else {
                    queryGlobal = query;
                    if (code == 100) {
                        SearchDatabaseOperations operations=new SearchDatabaseOperations(SearchDatabaseActivity.this, recyclerView, messageText);
                        operations.getSearchResultsAll(query);
                    } else if (code >= 0 && code <= 5) {
                        SearchDatabaseOperations operations=new SearchDatabaseOperations(SearchDatabaseActivity.this, recyclerView, messageText);
                        operations.getSearchResults(query,code);
                    }
                }
                return false;
            }
        });
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sort) {
            sort();
        }
        return false;
    }
    /**
     * Shows Ascending and Descending as a single-choice dialog, preselected from SORTING/searching
     * (0 or 1, default 0). Each tap commits the choice at once and synchronously, before OK is
     * pressed. OK then repeats the last non-empty search for the current scope; Cancel closes the
     * dialog without searching.
     */
    private void sort() {
        final String[] options = {getResources().getString(R.string.Ascending), getResources().getString(R.string.Descending)};
        SharedPreferences prefsOptions = getSharedPreferences("SORTING", 0);
        int sort = prefsOptions.getInt("searching", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.Sort));
        builder.setSingleChoiceItems(options, sort, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                SharedPreferences.Editor editor = getSharedPreferences("SORTING", 0).edit();
                editor.putInt("searching", item);
                editor.commit();
            }
        });
        builder.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SearchDatabaseOperations operations=new SearchDatabaseOperations(SearchDatabaseActivity.this, recyclerView, messageText);
                if (code == 100) {
                    if (!queryGlobal.equals("")) operations.getSearchResultsAll(queryGlobal);
                } else if (code >= 0 && code <= 5) {
                    if (!queryGlobal.equals("")) operations.getSearchResults(queryGlobal,code);
                }
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
