/*
 * Shows online book search results in a scrolling list and fetches further pages as the user nears
 * the bottom. A query comes either from the launching intent, when its "code" extra is 1, or from
 * the toolbar search view. Both paths reset the paging state, show a spinner dialog and call
 * loadSearchResults. That method fetches one page on a worker thread and posts the response to the
 * main thread, where it is appended to searchResults, the list the adapter also holds. A
 * network-state receiver starts banner and timed interstitial ads when the network is available,
 * unless a stored purchase flag turns them off.
 */
package com.dortelor.mybookslibrary.SearchOnline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dortelor.mybookslibrary.Constants;
import com.dortelor.mybookslibrary.NetworkConnection;
import com.dortelor.mybookslibrary.NetworkStateReceiver;
import com.dortelor.mybookslibrary.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements NetworkStateReceiver.NetworkStateReceiverListener {

    private String query;
    private TextView message, search;
    private RecyclerView searchResultsRecyclerView;
    private List<Book> searchResults;
    private SearchAdapter searchResultsAdapter;
    /**
     * Launch mode read from the intent extra "code"; -1 when the extra is absent, and only 1
     * starts a search in onCreate.
     */
    private int code = 0;
    /**
     * 1-based number of the next page to request; it is advanced only after a page arrives that is
     * not the last one.
     */
    private int presentPage = 1;
    /**
     * Item count recorded when the last page arrived; the scroll listener compares against it to
     * see that new items came in.
     */
    private int previousTotal = 0;
    /**
     * A load starts once no more than this many items lie past the visible ones.
     */
    private int visibleThreshold = 5;
    /**
     * Set when a response reports its page as the last; loadSearchResults then returns at once.
     */
    private boolean pagesOver = false;
    /**
     * True while a page is awaited; it starts true so scroll events do nothing until the first
     * items arrive.
     */
    private boolean loading = true;
    private ProgressDialog progressDialog;
    /**
     * Created on the main thread in onCreate, so runnables posted to it from the worker run on the
     * UI thread.
     */
    private Handler handler;

    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Updated in onResume and onPause; the interstitial check reads it so an ad is shown only
     * while the screen is visible.
     */
    private boolean isInForeground;

    private NetworkStateReceiver networkStateReceiver;

    private Handler handlerInterstitial;
    private Thread interstitialThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_online);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.Search_Books_Online);

        search = (TextView) findViewById(R.id.search);
        message = (TextView) findViewById(R.id.message);
        message.setText(getResources().getString(R.string.Enter_query_to_search_book));

        // network state change detector
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        searchResultsRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_search);
        searchResults = new ArrayList<>();
        searchResultsAdapter = new SearchAdapter(this, searchResults);
        searchResultsRecyclerView.setAdapter(searchResultsAdapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        searchResultsRecyclerView.setLayoutManager(linearLayoutManager);
        searchResultsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: 20 items, 6 visible, first visible at 10. Then 20 - 6 = 14 <= 10 + 5 =
                // 15, so the next page is requested.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // A higher item count than last recorded means the awaited page has been
                    // appended, so loading can clear.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // load more data
                    loadSearchResults();
                    // Set after the call so further scroll events start no second request until
                    // the item count grows again.
                    loading = true;
                }
            }
        });

        handler = new Handler();

        Intent intent = getIntent();
        // Any value other than 1 leaves the list empty and shows the prompt message set above.
        code = intent.getIntExtra("code", -1);
        if (code == 1) {
            query = intent.getStringExtra("query");
            search.setText(getResources().getString(R.string.Search) + ": \"" + query + "\"");
            search.setVisibility(View.VISIBLE);
            // Same paging reset as in onQueryTextSubmit; the page counter and item totals must
            // start over for a new query.
            searchResults.clear();
            searchResultsRecyclerView.removeAllViewsInLayout();
            pagesOver = false;
            presentPage = 1;
            previousTotal = 0;
            progressDialog = new ProgressDialog(SearchActivity.this, R.style.MyAlertDialogStyle);
            progressDialog.setTitle(getResources().getString(R.string.Searching));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.Looking_for) + ": \"" + query + "\"");
            progressDialog.show();
            loadSearchResults();
        }

        handlerInterstitial = new Handler();

    }

    // BACKGROUND THREAD TO LOAD MORE SEARCH RESULTS CALL
    private void loadSearchResults() {
        // Returns after the last page, so scrolling to the end then makes no more requests.
        if (pagesOver)
            return;
        // The query and page are captured at request time so the main-thread callback can tell
        // whether its answer is still current.
        final String requestQuery = query;
        final int requestPage = presentPage;
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The network call blocks, so it runs on this worker thread and not on the main
                // thread.
                final SearchResponse searchResponse = new SearchManually(query, String.valueOf(presentPage)).loadInBackground();
                // The list, adapter and views are only touched on the main thread, through
                // handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The answer to an earlier query or page is dropped.
                        if (!TextUtils.equals(requestQuery, query) || requestPage != presentPage)
                            return;
                        // A null response is treated as a failed request. The error is shown, the
                        // spinner is dismissed, and a later scroll may ask for the page again.
                        if (searchResponse == null) {
                            loading = false;
                            message.setText(R.string.Unknown_error_occured);
                            message.setVisibility(View.VISIBLE);
                            if (progressDialog != null && progressDialog.isShowing())
                                try {
                                    progressDialog.dismiss();
                                } catch (RuntimeException re) {
                                    // A failure to dismiss the dialog is caught here, so the error
                                    // handling still reaches its return.
                                    StringWriter sw = new StringWriter();
                                    re.printStackTrace(new PrintWriter(sw));
                                }
                            return;
                        }
                        // With no results at all nothing is appended, and the paging state is left
                        // unchanged.
                        if (searchResponse.getTotalItems() == 0) {
                            message.setText(R.string.No_results_found);
                            message.setVisibility(View.VISIBLE);
                            if (progressDialog != null && progressDialog.isShowing())
                                try {
                                    progressDialog.dismiss();
                                } catch (RuntimeException re) {
                                    StringWriter sw = new StringWriter();
                                    re.printStackTrace(new PrintWriter(sw));
                                }
                            return;
                        }
                        // Null entries in the response are skipped, so the list holds only
                        // non-null books.
                        for (Book book : searchResponse.getResults()) {
                            if (book != null) {
                                searchResults.add(book);
                            }
                        }
                        searchResultsAdapter.notifyDataSetChanged();
                        message.setVisibility(View.GONE);
                        // Example: page 3 of 3 sets pagesOver; page 2 of 3 moves presentPage to 3
                        // for the next scroll-triggered load.
                        if (searchResponse.getPage() == searchResponse.getTotalPages())
                            pagesOver = true;
                        else
                            presentPage++;
                        if (progressDialog != null && progressDialog.isShowing())
                            try {
                                progressDialog.dismiss();
                            } catch (RuntimeException re) {
                                StringWriter sw = new StringWriter();
                                re.printStackTrace(new PrintWriter(sw));
                            }
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
    }

    @Override
    public void onPause() {
        isInForeground = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
        // Interrupting wakes the interstitial thread from its sleep and makes it return.
        if (interstitialThread != null) interstitialThread.interrupt();
    }

    @Override
    public void networkAvailable() {
        // Purchase flags default to false, so ads are shown when no purchase has been stored.
        final SharedPreferences preferences = getSharedPreferences("PRODUCTS", MODE_PRIVATE);
        boolean product_buy_full_version = preferences.getBoolean("buy_full_product", false);
        boolean product_buy_remove_ads = preferences.getBoolean("buy_remove_ads", false);

        // show ads unless a purchase removed them
        if (!product_buy_full_version && !product_buy_remove_ads) {

            // The banner becomes visible only once onAdLoaded fires.
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(AdView.VISIBLE);
                }
            });
            adView.loadAd(adRequest);

            // Each call builds a new interstitial and restarts the timer, so repeated network
            // callbacks do not stack timers.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_SEARCH_ONLINE));
            AdRequest adInterstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adInterstitialRequest);

            showInterstitial();
        }
    }

    /**
     * Loops on a background thread. Every 45 seconds it posts a check to the main thread, which
     * shows the interstitial only if the activity is in the foreground and the ad has loaded. A new
     * timer replaces the last one, and onDestroy stops it.
     */
    private void showInterstitial() {
        if (interstitialThread != null) interstitialThread.interrupt();
        interstitialThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Interruption during the sleep lands in the InterruptedException branch
                        // and ends the loop.
                        sleep(Constants.INTERSTITIAL_AD_DELAY);
                        handlerInterstitial.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handlerInterstitial.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isInForeground && interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                }
            }
        };
        interstitialThread.start();
    }

    @Override
    public void networkUnavailable() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // search_src_text is the id of the SearchView's inner text field, which is styled directly
        // here.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        searchEditText.setHintTextColor(Color.GRAY);
        searchEditText.setHint(getResources().getString(R.string.search_books) + " ...");
        searchEditText.setBackgroundResource(R.drawable.search_edit_rounded);
        searchEditText.setTextSize(16);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // When offline, only the error dialog is shown; the current query and results stay
                // as they are.
                if (NetworkConnection.isNetworkConnected(SearchActivity.this)) {
                    query = newText;
                    searchResults.clear();
                    // The adapter is notified right after the clear so it does not report the old
                    // item count.
                    searchResultsAdapter.notifyDataSetChanged();
                    searchResultsRecyclerView.removeAllViewsInLayout();
                    pagesOver = false;
                    presentPage = 1;
                    previousTotal = 0;
                    // The search field closes before the spinner appears over the list.
                    searchMenuItem.collapseActionView();
                    progressDialog = new ProgressDialog(SearchActivity.this, R.style.MyAlertDialogStyle);
                    progressDialog.setTitle(getResources().getString(R.string.Searching));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getResources().getString(R.string.Looking_for) + ": \"" + newText + "\"");
                    progressDialog.show();
                    search.setText(getResources().getString(R.string.Search) + ": \"" + newText + "\"");
                    search.setVisibility(View.VISIBLE);

                    loadSearchResults();
                } else {
                    networkError();
                }
                // Returning true marks the submit as handled, so the SearchView takes no default
                // action on it.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // With the field emptied, the label shows the last submitted query, with null
                // turned into "" so the label has no "null".
                if (TextUtils.isEmpty(newText)) {
                    if (query == null) query = "";
                    search.setText(getResources().getString(R.string.Search) + ": \"" + query + "\""); // fall back to the last submitted query
                } else {
                    search.setText(getResources().getString(R.string.Search) + ": \"" + newText + "\"");
                    search.setVisibility(View.VISIBLE);
                }
                // Returning false leaves text changes to the SearchView's default handling.
                return false;
            }
        });
        return true;
    }

    // ACTIONS (MENU) ITEM CLICKS
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow closes this screen and returns to the previous one.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // NETWORK ERROR DIALOG
    private void networkError() {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.Network_Error));
        alertDialogBuilder.setMessage(getResources().getString(R.string.check_internet_connection));
        alertDialogBuilder.setIcon(R.drawable.ic_error_outline_black_24dp);
        alertDialogBuilder.setPositiveButton(R.string.alert_dialog_ok, null);
        alertDialogBuilder.show();
    }
}
