/*
 * Robolectric tests of the online book search, adding a search result to a list, and the volume
 * detail screen, all run against a local BooksServer that is started once for the class. Each test
 * starts from MainActivity or a saved book and follows the intents each screen starts, building
 * each next activity with build. The submit helper types a query into the toolbar's search view.
 * The idle and idleUntil helpers let the looper run until the asynchronous answers have been
 * shown. One test points the system property books.api at a bad path to make a page request fail,
 * then puts it back so the retry succeeds.
 */
package com.dortelor.mybookslibrary;

import static com.dortelor.mybookslibrary.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortelor.mybookslibrary.CardView.ObjectBook;
import com.dortelor.mybookslibrary.Fragments.Frag_Library;
import com.dortelor.mybookslibrary.Fragments.PerformActions;
import com.dortelor.mybookslibrary.GoogleBook.BookDetailActivity;
import com.dortelor.mybookslibrary.SearchOnline.SearchActivity;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Jobs C, D and E: searching Google Books, adding a result to a list and viewing a volume. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBooksTest {

    /**
     * The server is shared by every test in the class, so it is started once before the first test
     * and stopped once after the last.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BooksServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BooksServer.stop();
    }

    private static void submit(Activity activity, String query) {
        // The search box is the action view of the toolbar's action_search item, so the item is
        // expanded first to open its SearchView. setQuery with true then submits the query as
        // pressing enter would.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        // Submitting only posts work to the main looper, so idle is needed before any result or
        // started intent can be seen.
        idle();
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected screen before building it, so a wrong screen
        // fails here with the class names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, and get returns the live activity that the helpers
        // then read.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    // Main menu > Search Books Online, then a query submitted there; waits for its answer.
    private static SearchActivity searchOnline(MainActivity main, String query) throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.search_books_online);
        SearchActivity search = build(SearchActivity.class, nextStarted(main));
        submit(search, query);
        // The screen shows its message view while a query is pending, so this waits until that
        // view is hidden again.
        idleUntil(() -> search.findViewById(R.id.message).getVisibility() != View.VISIBLE);
        return search;
    }

    private static RecyclerView results(Activity search) {
        return search.findViewById(R.id.recycler_view_search);
    }

    private static View card(Activity search, int position) {
        // RecyclerView only binds holders for laid-out positions, and
        // findViewHolderForAdapterPosition returns null for the rest, so the position is scrolled
        // into view and laid out first.
        results(search).scrollToPosition(position);
        idle();
        return results(search).findViewHolderForAdapterPosition(position).itemView;
    }

    // "number title" as the result card shows them.
    private static String cardText(Activity search, int position) {
        View card = card(search, position);
        return ((TextView) card.findViewById(R.id.book_number)).getText() + " " + ((TextView) card.findViewById(R.id.book_title)).getText();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A hidden view counts as absent: tests use a null result to check that a detail field
        // without data is not shown.
        return view.getVisibility() == View.VISIBLE ? String.valueOf(view.getText()) : null;
    }

    // Taps a saved book's card in the Library tab and picks an option.
    private static void libraryOption(MainActivity main, int position, int item) {
        Fragment library = null;
        // Searches the attached fragments for the Library tab's fragment, because the pager
        // creates the tabs without this test holding references to them.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof Frag_Library) library = fragment;
        RecyclerView list = library.getView().findViewById(R.id.recycler_view);
        // Tapping a saved book's card opens an options list, and item is its index there; 6 and 7
        // are used below for the two Google Books options.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        shadowOf(latestDialog()).clickOnItem(item);
        idle();
    }

    // Add's list dialog from a result's options button: pick a list, press Add.
    private static void addTo(Activity search, int list) {
        // The result's options button opens a dialog listing the lists by index, as in the tests:
        // 1 adds to the Read list and 2 to the UnRead list.
        card(search, 0).findViewById(R.id.book_options).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        shadowOf(dialog).clickOnItem(list);
        // The positive button is Add, which saves the book into the list picked by clickOnItem.
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void libraryTabSearchesOnlineAndLoadsTheNextPageNearTheEnd() throws Exception {
        MainActivity main = startMain();
        submit(main, "the");
        Intent intent = nextStarted(main);
        // A search started from the Library tab carries code 1 and the typed query, and the search
        // screen echoes that query in its header.
        assertEquals(1, intent.getIntExtra("code", -1));
        assertEquals("the", intent.getStringExtra("query"));
        SearchActivity search = build(SearchActivity.class, intent);
        assertEquals(main.getString(R.string.Search) + ": \"the\"", text(search, R.id.search));

        RecyclerView results = results(search);
        // The first page holds 20 volumes.
        idleUntil(() -> results.getAdapter().getItemCount() == 20);
        assertEquals(20, results.getAdapter().getItemCount());
        assertEquals("1 The Hobbit", cardText(search, 0));

        // A next page that fails once is asked for again on a later scroll.
        String api = System.getProperty("books.api");
        // Appending missing/ to the base makes the next-page request fail, so the screen shows its
        // error message. The base is restored afterwards so the retry reaches the server.
        System.setProperty("books.api", api + "missing/");
        results.scrollToPosition(19);
        idle();
        idleUntil(() -> search.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.Unknown_error_occured), text(search, R.id.message));
        System.setProperty("books.api", api);
        // Scrolling back to the top and down again gives a fresh scroll to the end, which is what
        // makes the screen ask for the failed page again.
        results.scrollToPosition(0);
        idle();
        results.scrollToPosition(19);
        idle();
        // 27 is the 20 volumes of the first page plus the 7 of the second page, and the card
        // numbers continue from 21.
        idleUntil(() -> results.getAdapter().getItemCount() == 27);
        assertEquals(27, results.getAdapter().getItemCount());
        assertEquals("21 The C Programming Language", cardText(search, 20));
        assertEquals("27 The Da Vinci Code", cardText(search, 26));
    }

    @Test
    public void queryWithoutMatchSaysSoAndOfflineQueryIsNotSent() throws Exception {
        MainActivity main = startMain();
        SearchActivity search = searchOnline(main, "dune herbert");
        assertEquals("1 Dune", cardText(search, 0));

        submit(search, "zzyzx");
        idleUntil(() -> search.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.No_results_found), text(search, R.id.message));
        // No laid-out children means that no stale cards from the Dune search remain after an
        // empty answer.
        assertEquals(0, results(search).getChildCount());

        // The answer to the query before is dropped when it comes after a new one.
        MenuItem item = ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The two queries are submitted without idling in between, so the answer for tolkien can
        // arrive after austen was sent.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("tolkien", true);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("austen", true);
        idleUntil(() -> results(search).getAdapter().getItemCount() >= 3);
        // The sleep gives the earlier request time to post a late answer, which the idle then
        // runs; the count of 3 and the first card show that austen's results were not replaced.
        Thread.sleep(500);
        idle();
        assertEquals(3, results(search).getAdapter().getItemCount());
        // Once offline, submitting shows the Network Error dialog and sends no query, so the
        // austen results stay on screen.
        offline(search);
        submit(search, "tolkien");
        assertEquals(main.getString(R.string.Network_Error), titleOf(latestDialog()));
        assertEquals(3, results(search).getAdapter().getItemCount());
        assertEquals("1 Pride and Prejudice", cardText(search, 0));
    }

    // The screen's own threads still running: the interstitial timer and any page request.
    private static long screenThreads() {
        // Counts live threads whose classes are nested in SearchActivity. The tests compare this
        // count with one taken before the screen opened, so threads from elsewhere cancel out.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == SearchActivity.class).count();
    }

    @Test
    public void reconnectingKeepsOneInterstitialTimerAndLeavingStopsIt() throws Exception {
        MainActivity main = startMain();
        long before = screenThreads();
        shadowOf(main).clickMenuItem(R.id.search_books_online);
        // Building the screen starts exactly one such thread, the interstitial timer, as the next
        // assert checks.
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, nextStarted(main)).setup();
        assertEquals(before + 1, screenThreads());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so the test can restore it after going offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        offline(main);
        // The CONNECTIVITY_ACTION broadcast tells the screen the network changed. Going offline
        // and then back online must leave one timer thread, not start a second.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        idleUntil(() -> screenThreads() == before + 1);
        assertEquals(before + 1, screenThreads());

        // Destroying the screen must end its timer; idleUntil waits for the thread to finish
        // before the count is checked.
        screen.pause().stop().destroy();
        idleUntil(() -> screenThreads() == before);
        assertEquals(before, screenThreads());
    }

    @Test
    public void resultOptionsAddTheBookToTheChosenList() throws Exception {
        MainActivity main = startMain();
        // 50 books in list 2 bring the UnRead list to its limit, which the last part of this test
        // relies on.
        for (int i = 0; i < 50; i++) addBooks(main, 2, "UnRead " + i);
        SearchActivity search = searchOnline(main, "dune herbert");
        PerformActions actions = new PerformActions(main);
        String read = main.getString(R.string.Read_List), unread = main.getString(R.string.UnRead_List);

        addTo(search, 1);
        assertEquals("\"Dune\" " + main.getString(R.string.is_added_to) + " " + read, ShadowToast.getTextOfLatestToast());
        ObjectBook row = (ObjectBook) actions.getAllList(1).get(0);
        // Joining the five saved fields checks in one assert that title, authors, ISBN, language
        // and volume id were all copied from the result.
        assertEquals("Dune|Frank Herbert|9780441172719|English|hRLeos47wGJk",
                String.join("|", row.getBook(), row.getAuthors(), row.getISBN(), row.getLanguage(), row.getGoogleID()));

        // The same title again: asked first, then saved as a second copy.
        addTo(search, 1);
        AlertDialog duplicate = latestDialog();
        assertEquals(main.getString(R.string.Add_Book), titleOf(duplicate));
        assertEquals("\"Dune\" " + main.getString(R.string.is_already_saved_in) + " " + read, messageOf(duplicate));
        // Confirming the duplicate prompt saves a second row, so the Read list now counts 2.
        clickButton(duplicate, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2L, (long) actions.countAllBooks(1));

        // A list at its limit of 50 locks, until its product is bought.
        addTo(search, 2);
        AlertDialog lock = latestDialog();
        assertEquals(unread + " " + main.getString(R.string.is_locked), titleOf(lock));
        // The lock message states the limit of 50, and the count stays at 50 because nothing was
        // saved.
        assertTrue(messageOf(lock).startsWith(main.getString(R.string.limit_is_reached) + " : 50 "));
        assertEquals(50L, (long) actions.countAllBooks(2));
        // Recording the UnRead product as bought lifts the limit, so the same add now saves a 51st
        // book.
        buy(main, Constants.SKU_UNREAD_LIST);
        addTo(search, 2);
        assertEquals("\"Dune\" " + main.getString(R.string.is_added_to) + " " + unread, ShadowToast.getTextOfLatestToast());
        assertEquals(51L, (long) actions.countAllBooks(2));
    }

    @Test
    public void savedBookSearchesAndViewsItsGoogleBook() throws Exception {
        // The book is saved before MainActivity starts, so the Library tab's list shows it as its
        // first card.
        new PerformActions(RuntimeEnvironment.getApplication()).addBook("Dune", "Frank Herbert", "English", "1990", "9780441172719",
                "", "", "", "", "", "", "", "", "", "", "hRLeos47wGJk", 0);
        MainActivity main = startMain();

        libraryOption(main, 0, 6);   // Search Google Books
        Intent intent = nextStarted(main);
        // The saved book's title becomes the query, sent with the same code 1 as a search from the
        // Library tab.
        assertEquals(1, intent.getIntExtra("code", -1));
        assertEquals("Dune", intent.getStringExtra("query"));
        SearchActivity search = build(SearchActivity.class, intent);
        idleUntil(() -> results(search).getAdapter().getItemCount() > 0);
        assertEquals("1 Dune", cardText(search, 0));

        // The result's card opens the volume's details.
        card(search, 0).performClick();
        // Tapping a result's card starts the detail screen with the volume's id and its title as
        // extras.
        Intent open = nextStarted(search);
        assertEquals("hRLeos47wGJk", open.getStringExtra("id"));
        assertEquals("Dune", open.getStringExtra("title"));
        BookDetailActivity detail = build(BookDetailActivity.class, open);
        // The details load asynchronously, so the test waits until the title field has text.
        idleUntil(() -> text(detail, R.id.detail_title).length() > 0);
        assertEquals("Dune", String.valueOf(detail.getTitle()));
        assertEquals("Dune", text(detail, R.id.detail_title));
        assertEquals("Frank Herbert", text(detail, R.id.detail_authors));
        assertEquals(main.getString(R.string.Publisher) + ": Ace Books", text(detail, R.id.detail_publisher));
        assertEquals(main.getString(R.string.Pages) + ": 535", text(detail, R.id.detail_pages));
        assertEquals(main.getString(R.string.ISBN) + ": 9780441172719", text(detail, R.id.detail_isbn));
        assertTrue(text(detail, R.id.detail_description).startsWith("Paul Atreides"));
        // On a successful load the message view stays hidden.
        assertNull(text(detail, R.id.detail_message));

        // The saved book's own option opens the same screen.
        libraryOption(main, 0, 7);   // View Google Book
        Intent view = nextStarted(main);
        assertEquals(BookDetailActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("hRLeos47wGJk", view.getStringExtra("id"));
        assertEquals("Dune", view.getStringExtra("title"));
    }

    @Test
    public void detailHidesMissingFieldsAndReportsAnUnknownVolume() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        // Each screen gets its own copy of the base intent, so extras put for one do not carry
        // over to the other.
        BookDetailActivity quijote = build(BookDetailActivity.class, new Intent(intent).putExtra("id", "71KdrUiR2JHt").putExtra("title", "Don Quijote"));
        idleUntil(() -> text(quijote, R.id.detail_title).length() > 0);
        // The shown title comes from the loaded volume, not from the title extra, which differs
        // here.
        assertEquals("Don Quijote de la Mancha", text(quijote, R.id.detail_title));
        assertEquals(quijote.getString(R.string.Language) + ": es", text(quijote, R.id.detail_language));
        // Publisher, pages and ISBN are absent from this volume's data, so their views are hidden
        // and text returns null.
        assertNull(text(quijote, R.id.detail_publisher));
        assertNull(text(quijote, R.id.detail_pages));
        assertNull(text(quijote, R.id.detail_isbn));

        BookDetailActivity unknown = build(BookDetailActivity.class, new Intent(intent).putExtra("id", "noSuchVolume").putExtra("title", "?"));
        idleUntil(() -> text(unknown, R.id.detail_message) != null);
        // A volume id the server does not know ends in the Unknown error message instead of any
        // details.
        assertEquals(unknown.getString(R.string.Unknown_error_occured), text(unknown, R.id.detail_message));
    }
}
