/*
 * Shows the digital book list in a RecyclerView and sends every list action (add, delete one,
 * delete all, search, sort) to a Frag_Zoperations built around that RecyclerView, passing
 * fragmentNumber so the shared code knows which list to act on. Book counts for the empty message,
 * the count snackbar and the limits dialog come from PerformActions. Changes made elsewhere in the
 * app reach this screen through SharedPreferences listeners on MESSAGE, PRODUCTS, DATABASE and
 * ADSTATUS and through a connectivity broadcast receiver, all registered in onCreateView and
 * removed in onDestroyView. Scroll position is kept in static fields so onResume can restore it
 * after the list is rebuilt. A rewarded-ad button, shown when MainActivity.get() is true or
 * ADSTATUS "loaded" becomes true, has its two texts pulse in colour.
 */
package com.dortelor.mybookslibrary.Fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortelor.mybookslibrary.MainActivity;
import com.dortelor.mybookslibrary.NetworkStateReceiver;
import com.dortelor.mybookslibrary.R;
import com.dortelor.mybookslibrary.SearchOnline.SearchActivity;
import com.pluscubed.recyclerfastscroll.RecyclerFastScroller;

public class Frag_Digital extends Fragment implements NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Selects this list in the shared operations; sort() maps 4 to "sort_digital", and the reward
     * button stores it in REWARD.
     */
    private int fragmentNumber = 4;

    /**
     * Index of the first visible row, written by the scroll listener and read in onResume. It is
     * static, so it outlives this fragment instance; it stays -1 until the list is first scrolled.
     */
    public static int digitalIndex = -1;
    /**
     * Pixel offset passed with digitalIndex to scrollToPositionWithOffset. It is the first child's
     * top minus 6, so a top of -40 is stored as -46; with no child it is 0.
     */
    public static int digitalTop = -1;

    /**
     * Created in onCreateView, so it exists for every click, menu and listener callback that
     * follows.
     */
    private Frag_Zoperations fo;

    private RecyclerFastScroller recyclerFastScroller;
    private FloatingActionButton buttonAdd;
    /**
     * limitText and freeText sit inside the reward button and are the two views that
     * startAnimation colours.
     */
    private TextView messageMain, messageSearch, limitText, freeText;
    private AdView adView;
    private LinearLayout adButtonLayout;

    private RecyclerView.LayoutManager layoutManager;

    private RecyclerView recyclerView;

    private NetworkStateReceiver networkStateReceiver;
    private MenuItem menuItem;
    private EditText searchEditText;
    /**
     * The running colour animators, kept so startAnimation and onDestroyView can cancel them; each
     * one repeats without end until it is cancelled.
     */
    private ObjectAnimator anim, anim2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every findViewById below depends on the ids in this layout; Frag_Library inflates the
        // same layout.
        View view = inflater.inflate(R.layout.frag_unread, container, false);

        adView = (AdView) view.findViewById(R.id.adView);
        messageMain = (TextView) view.findViewById(R.id.message_main);
        messageSearch = (TextView) view.findViewById(R.id.message_search);
        adButtonLayout = (LinearLayout) view.findViewById(R.id.adButtonLayout);
        limitText = (TextView) view.findViewById(R.id.limitText);
        freeText = (TextView) view.findViewById(R.id.freeText);
        buttonAdd = (FloatingActionButton) view.findViewById(R.id.buttonAdd);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The scroll listener and onResume cast the layout manager to LinearLayoutManager, so it
        // must stay this type.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerFastScroller = (RecyclerFastScroller) view.findViewById(R.id.fast_scroller);
        // The fast scroller draws its handle from the attached RecyclerView's scroll state.
        recyclerFastScroller.attachRecyclerView(recyclerView);
        recyclerFastScroller.setHandleNormalColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        // Paired with the unregister in onDestroyView; the receiver calls networkAvailable and
        // networkUnavailable below.
        getActivity().registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        // The listeners are fields, not inline objects, so they stay strongly referenced while
        // registered and the same instances can be unregistered in onDestroyView.
        getActivity().getSharedPreferences("MESSAGE", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listenerMessage);
        getActivity().getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listenerProducts);
        getActivity().getSharedPreferences("DATABASE", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listenerDatabase);
        getActivity().getSharedPreferences("ADSTATUS", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listenerStatus);

        // Built only after recyclerView has its layout manager, since the operations fill that
        // RecyclerView.
        fo = new Frag_Zoperations(getActivity(), recyclerView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button does the same as the "add" menu item.
                fo.add(fragmentNumber);
            }
        });

        adButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Only when MainActivity.get() is true, this list's number is committed under
                // REWARD "fragmentNumber" before showRewardedVideoAd is called, so the value is
                // stored before the ad starts. The button is then hidden; otherwise the user gets
                // the "not loaded" alert.
                if (MainActivity.get()) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("REWARD", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("fragmentNumber", fragmentNumber);
                    editor.commit();
                    ((MainActivity) getActivity()).showRewardedVideoAd();
                    adButtonLayout.setVisibility(View.GONE);
                } else {
                    ((MainActivity) getActivity()).alert(getResources().getString(R.string.Rewarded_ad_not_loaded));
                }

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView lvw, int dx, int dy) {
                super.onScrolled(lvw, dx, dy);
                // Runs on every scroll, so the static fields always hold the latest position when
                // the view is destroyed.
                digitalIndex = ((LinearLayoutManager) lvw.getLayoutManager()).findFirstVisibleItemPosition();
                View v = lvw.getChildAt(0);
                digitalTop = (v == null) ? 0 : (v.getTop() - 6);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // With no books the empty message is shown and the list is not loaded; the stored scroll
        // position is only applied after getListView has filled the list, so the target row can
        // exist.
        long count = new PerformActions(getActivity()).countAllBooks(fragmentNumber);
        if (count < 1) {
            messageMain.setVisibility(View.VISIBLE);
        } else {
            messageMain.setVisibility(View.INVISIBLE);
            fo.getListView(fragmentNumber);
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(digitalIndex, digitalTop);
        }

        // Closes a search left open, since the list has just been reloaded unfiltered.
        if (menuItem != null) menuItem.collapseActionView();

        MainActivity mainActivity = (MainActivity) getActivity();
        // The reward button is shown only while MainActivity.get() is true; the animation is
        // restarted because onDestroyView cancelled the previous pair.
        if (mainActivity.get()) {
            adButtonLayout.setVisibility(View.VISIBLE);
            startAnimation();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        networkStateReceiver.removeListener(this);
        // Undoes each registration from onCreateView, so a recreated view does not add a second
        // receiver or listener set that would touch views of a destroyed layout.
        getActivity().unregisterReceiver(networkStateReceiver);
        getActivity().getSharedPreferences("MESSAGE", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listenerMessage);
        getActivity().getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listenerProducts);
        getActivity().getSharedPreferences("DATABASE", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listenerDatabase);
        getActivity().getSharedPreferences("ADSTATUS", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listenerStatus);
        // The animators repeat forever, so they are cancelled here.
        if (anim != null) anim.cancel();
        if (anim2 != null) anim2.cancel();
    }

    /**
     * Makes messageMain and messageSearch follow their MESSAGE flags: true shows the text, false
     * makes it INVISIBLE, which keeps its layout space.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listenerMessage = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key.equals("message_main")) {
                boolean value = prefs.getBoolean("message_main", false);
                if (value) {
                    messageMain.setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("message_main", false);
                } else {
                    messageMain.setVisibility(View.INVISIBLE);
                    prefs.edit().putBoolean("message_main", true);
                }
            }

            if (key.equals("message_search")) {
                boolean value = prefs.getBoolean("message_search", false);
                if (value) {
                    messageSearch.setVisibility(View.VISIBLE);
                    prefs.edit().putBoolean("message_search", true);
                } else {
                    messageSearch.setVisibility(View.INVISIBLE);
                    prefs.edit().putBoolean("message_search", false);
                }
            }

        }
    };

    /**
     * Once either purchase flag is true the banner is set GONE; nothing in this listener ever
     * shows it again.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listenerProducts = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key.equals("buy_full_product") || key.equals("buy_remove_ads")) {
                boolean full = prefs.getBoolean("buy_full_product", false);
                boolean ads = prefs.getBoolean("buy_remove_ads", false);
                if (full || ads) adView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A write to DATABASE "import" reloads this list; the flag is then reset to false, so a later
     * write of true is again a change that reaches the listeners.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listenerDatabase = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key.equals("import")) {
                fo.getListView(fragmentNumber);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("import", false);
                editor.commit();
            }
        }

    };

    /**
     * Shows the reward button and restarts its animation when ADSTATUS "loaded" is true, and hides
     * it when false.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listenerStatus = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key.equals("loaded")) {
                boolean status = prefs.getBoolean("loaded", false);
                if (status) {
                    adButtonLayout.setVisibility(View.VISIBLE);
                    startAnimation();
                } else {
                    adButtonLayout.setVisibility(View.GONE);
                }
            }
        }

    };

    @Override
    public void networkUnavailable() {
        // Committing loaded=false, when it was true, also fires listenerStatus here and in every
        // other fragment registered on ADSTATUS.
        adButtonLayout.setVisibility(View.GONE);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ADSTATUS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("loaded", false);
        editor.commit();
    }

    @Override
    public void networkAvailable() {
        // A banner is requested only when neither buy_full_product nor buy_remove_ads is set; it
        // becomes VISIBLE only in onAdLoaded, so a failed load leaves it as it was.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE);
        boolean buy_full_product = sharedPreferences.getBoolean("buy_full_product", false);
        boolean buy_remove_ads = sharedPreferences.getBoolean("buy_remove_ads", false);
        if (!buy_full_product && !buy_remove_ads) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);
        }
    }

    /**
     * Called from onResume and listenerStatus, each time only after the reward button has been
     * made visible.
     */
    public void startAnimation() {
        // ArgbEvaluator blends each colour channel; a plain int evaluator would step through
        // unrelated colours. With 4000 ms and REVERSE, one white-black-white cycle takes 8 seconds
        // and repeats forever.
        // The last pair is stopped first, so one pair runs at a time.
        if (anim != null) anim.cancel();
        if (anim2 != null) anim2.cancel();
        // ofInt with the "textColor" property drives setTextColor(int) on limitText.
        anim = ObjectAnimator.ofInt(limitText, "textColor", Color.WHITE, Color.BLACK);
        anim.setDuration(4000);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.start();

        // The second animator runs the same cycle on freeText; both start together, so the two
        // texts change in step.
        anim2 = ObjectAnimator.ofInt(freeText, "textColor", Color.WHITE, Color.BLACK);
        anim2.setDuration(4000);
        anim2.setEvaluator(new ArgbEvaluator());
        anim2.setRepeatCount(Animation.INFINITE);
        anim2.setRepeatMode(ValueAnimator.REVERSE);
        anim2.start();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        menuInflater.inflate(R.menu.options, menu);

        // Kept in a field so onResume and the sort dialog can collapse the search view.
        menuItem = menu.findItem(R.id.action_search);

        // The SearchView uses the action bar's themed context, so this fragment must be hosted by
        // MainActivity with a support action bar.
        SearchView searchView = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());

        // search_src_text is the SearchView's own query field; styling it here changes text
        // colour, size, hint colour and background.
        searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        searchEditText.setTextSize(16);
        searchEditText.setHintTextColor(Color.GRAY);
        searchEditText.setBackgroundResource(R.drawable.search_edit_rounded);

        // The collapse-action-view flag is what lets collapseActionView close the search from
        // onResume and sort.
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(menuItem, searchView);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SETTINGS "digital" flag decides whether the search filters this list or searches
                // online; the hint follows the same flag.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                boolean digitalList = sharedPreferences.getBoolean("digital", false);
                if (digitalList) searchEditText.setHint(getResources().getString(R.string.search_digital_list));
                else searchEditText.setHint(getResources().getString(R.string.search_online));

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                boolean digitalList = sharedPreferences.getBoolean("digital", false);
                // In local mode the submitted text filters this list; otherwise SearchActivity
                // opens with code 1 and the query. Returning false leaves SearchView's default
                // handling in place.
                if (digitalList) fo.getSearchView(query, fragmentNumber);
                else {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("code", 1);
                    intent.putExtra("query", query);
                    startActivity(intent);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only local mode reacts to typing: clearing the text runs an empty search and
                // then reloads the full list, and any other text filters as it is typed. Online
                // mode waits for submit.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                boolean digitalList = sharedPreferences.getBoolean("digital", false);
                if (digitalList) {
                    if (TextUtils.isEmpty(newText)) {
                        fo.getSearchView("", fragmentNumber);
                        fo.getListView(fragmentNumber);
                    } else fo.getSearchView(newText, fragmentNumber);
                }
                return false;
            }

        });

    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection

        int itemId = item.getItemId();
        // Every list action passes fragmentNumber, so Frag_Zoperations applies it to the digital
        // list.
        if (itemId == R.id.sort) {
            sort(fragmentNumber);

        } else if (itemId == R.id.add) {
            fo.add(fragmentNumber);

        } else if (itemId == R.id.delete) {
            // The dialog title is built from two strings, as in "Delete" + " " + "Book".
            String deletetitle = getResources().getString(R.string.Delete) + " " + getResources().getString(R.string.Book);
            String exactstring = getResources().getString(R.string.exact_title);
            fo.deleteBook(deletetitle, exactstring, fragmentNumber);

        } else if (itemId == R.id.delete_all) {
            String deleteAllBooks = getResources().getString(R.string.Delete_All_Books);
            String areyousure = getResources().getString(R.string.sure_delete_all_books);
            fo.deleteAllBooks(deleteAllBooks, areyousure, fragmentNumber);

        } else if (itemId == R.id.count) {
            // The three tests choose a message by count: 0 gives the no-book text, 1 the
            // single-book text, and 7 gives "7 " followed by the books_in_list text.
            Long count = new PerformActions(getActivity()).countAllBooks(fragmentNumber);
            if (count == 0)
                Snackbar.make(getView(), getResources().getString(R.string.no_book_in_list), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            if (count == 1)
                Snackbar.make(getView(), getResources().getString(R.string.one_book_in_list), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            if (count > 1)
                Snackbar.make(getView(), count + " " + getResources().getString(R.string.books_in_list), Snackbar.LENGTH_LONG).setAction("Action", null).show();

        } else if (itemId == R.id.limits) {

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE);
            boolean buy_full_product = sharedPreferences.getBoolean("buy_full_product", false);
            boolean buy_digital_list = sharedPreferences.getBoolean("buy_digital_list", false);
            SharedPreferences LimitsPref = getActivity().getSharedPreferences("LIMITS", Context.MODE_PRIVATE);
            Long bookCount = new PerformActions(getActivity()).countAllBooks(fragmentNumber);
            String[] limitsMessage;
            // Either purchase shows the count against "unlimited"; otherwise the limit is
            // limit_digital, default 50, as in "(12/50)".
            if (buy_full_product || buy_digital_list) {
                String unlimited = getResources().getString(R.string.unlimited);
                String listdigital = getResources().getString(R.string.Digital_List) + " = (" + bookCount + "/" + unlimited + ")";
                limitsMessage = new String[]{listdigital};
            } else {
                // Without either purchase the limit comes from LIMITS "limit_digital", 50 if that
                // key was never written.
                int digitallimit = LimitsPref.getInt("limit_digital", 50);
                String listdigital = getResources().getString(R.string.Digital_List) + " = (" + bookCount + "/" + digitallimit + ")";
                limitsMessage = new String[]{listdigital};
            }

            // create the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.Limits));
            builder.setItems(limitsMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                }
            });

            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }

        // Returns false for handled items as well, so none is reported as consumed.
        return false;
    }

    /**
     * Opens a single-choice dialog whose index is stored per list under SORTING: 0 Created, 1
     * Ascending, 2 Descending.
     */
    private void sort(final int fragmentNumber) {
        final String[] items = new String[]{getResources().getString(R.string.Created),
                getResources().getString(R.string.Ascending),
                getResources().getString(R.string.Descending)};

        SharedPreferences sortingPref = getActivity().getSharedPreferences("SORTING", Context.MODE_PRIVATE);
        String sortKey = null;
        // Maps lists 0 to 5 to their sorting keys; this fragment always passes 4.
        if (fragmentNumber == 0) sortKey = "sort_library";
        else if (fragmentNumber == 1) sortKey = "sort_read";
        else if (fragmentNumber == 2) sortKey = "sort_unread";
        else if (fragmentNumber == 3) sortKey = "sort_purchased";
        else if (fragmentNumber == 4) sortKey = "sort_digital";
        else if (fragmentNumber == 5) sortKey = "sort_buy";

        // A list that was never sorted reads 0, so Created is preselected.
        int sort = sortingPref.getInt(sortKey, 0);

        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setTitle(getResources().getString(R.string.Sort) + " " + getResources().getString(R.string.Digital_List));
        // Each tap commits the chosen index at once; OK reloads the list with it, and Cancel only
        // closes the dialog.
        build.setSingleChoiceItems(items, sort,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        SharedPreferences.Editor sorting = getActivity().getSharedPreferences("SORTING", Context.MODE_PRIVATE).edit();
                        if (fragmentNumber == 0) sorting.putInt("sort_library", item);
                        else if (fragmentNumber == 1) sorting.putInt("sort_read", item);
                        else if (fragmentNumber == 2) sorting.putInt("sort_unread", item);
                        else if (fragmentNumber == 3) sorting.putInt("sort_purchased", item);
                        else if (fragmentNumber == 4) sorting.putInt("sort_digital", item);
                        else if (fragmentNumber == 5) sorting.putInt("sort_buy", item);
                        sorting.commit();
                    }
                });
        build.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reloads with the new order and closes any open search, so the sorted full list
                // is shown.
                fo.getListView(fragmentNumber);
                if (menuItem != null) menuItem.collapseActionView();
            }
        });
        build.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog options = build.create();
        options.show();
    }

}
