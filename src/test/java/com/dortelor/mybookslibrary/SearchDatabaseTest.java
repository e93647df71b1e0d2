/*
 * Robolectric tests of the Search Database screen. openSearchDatabase, which every test calls
 * first, starts MainActivity and seeds five books across four lists, one of them with null fields.
 * It then opens the search screen from the menu and stores both activities in the shared fields.
 * Queries go in through the toolbar's SearchView, hits are read from the RecyclerView's cards, and
 * the status text is read only while it is visible. Each option step taps a result card, picks an
 * entry in its Options dialog and hands back the dialog that opened next.
 */
package com.dortelor.mybookslibrary;

import static com.dortelor.mybookslibrary.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dortelor.mybookslibrary.Fragments.PerformActions;
import com.dortelor.mybookslibrary.SearchDatabase.SearchDatabaseActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Search Database, opened from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchDatabaseTest {

    /**
     * Set by openSearchDatabase; each test must call it before any helper that uses these fields.
     */
    private MainActivity main;
    private SearchDatabaseActivity activity;

    private void openSearchDatabase() {
        main = startMain();
        addBooks(main, 0, "Dune");
        addBooks(main, 1, "Emma");
        addBooks(main, 3, "Children of Dune");
        addBooks(main, 5, "Dune Messiah");
        // Fields left null, as an imported backup may hold them.
        new PerformActions(main).addBook("Ivanhoe", null, "", "", "", "", "", "", "", "", null, null, "", "", "", "", 1);
        shadowOf(main).clickMenuItem(R.id.search_database);
        Intent intent = nextStarted(main);
        assertEquals(SearchDatabaseActivity.class.getName(), intent.getComponent().getClassName());
        // The launching intent must carry the int extra "code" set to 100; the default of -1 makes
        // a missing extra fail.
        assertEquals(100, intent.getIntExtra("code", -1));
        activity = Robolectric.buildActivity(SearchDatabaseActivity.class, intent).setup().get();
        idle();
    }

    /**
     * The search action is expanded first so that its SearchView is live, and setQuery with true
     * submits the query as if the user pressed enter.
     */
    private void submit(String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        idle();
    }

    /**
     * Returns null while the message view is not visible; the tests use that to check that the
     * message is hidden once there are hits.
     */
    private String message() {
        TextView message = activity.findViewById(R.id.message);
        return message.getVisibility() == View.VISIBLE ? String.valueOf(message.getText()) : null;
    }

    // "title / list label" of each result card, in screen order.
    private List<String> cards() {
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        List<String> cards = new ArrayList<>();
        for (int i = 0; recycler.getAdapter() != null && i < recycler.getAdapter().getItemCount(); i++) {
            recycler.scrollToPosition(i);
            idle();
            View card = recycler.findViewHolderForAdapterPosition(i).itemView;
            cards.add(((TextView) card.findViewById(R.id.limits)).getText() + " / " + ((TextView) card.findViewById(R.id.list)).getText());
        }
        return cards;
    }

    /**
     * The item index is a choice in the card's Options dialog (0 is delete, 3 is move). The
     * returned dialog is the one that choice opened.
     */
    private AlertDialog option(int position, int item) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        recycler.scrollToPosition(position);
        idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        shadowOf(latestDialog()).clickOnItem(item);
        idle();
        return latestDialog();
    }

    @Test
    public void searchesEntireDatabaseAndSortsTheHits() {
        openSearchDatabase();
        assertEquals(main.getString(R.string.Search) + " " + main.getString(R.string.Entire_Database), String.valueOf(activity.getTitle()));
        assertEquals(main.getString(R.string.Enter_query_to_search) + " " + main.getString(R.string.Entire_Database), message());

        submit("dune");
        List<String> hits = Arrays.asList("Children of Dune / " + main.getString(R.string.Purchased_List),
                "Dune / " + main.getString(R.string.Library_List), "Dune Messiah / " + main.getString(R.string.Buy_List));
        assertEquals(hits, cards());
        assertNull(message());

        shadowOf(activity).clickMenuItem(R.id.sort);
        idle();
        AlertDialog sort = latestDialog();
        assertEquals(main.getString(R.string.Sort), titleOf(sort));
        shadowOf(sort).clickOnItem(1);
        clickButton(sort, AlertDialog.BUTTON_POSITIVE);
        List<String> descending = new ArrayList<>(hits);
        Collections.reverse(descending);
        assertEquals(descending, cards());

        submit("ivan");
        // Ivanhoe's null fields do not stop it from being found.
        assertEquals(Arrays.asList("Ivanhoe / " + main.getString(R.string.Read_List)), cards());

        submit("tolstoy");
        // With no hits, the message names the scope and no cards are shown.
        assertEquals(main.getString(R.string.No_records_found_in) + " " + main.getString(R.string.Entire_Database), message());
        assertEquals(new ArrayList<String>(), cards());
    }

    @Test
    public void drawerNarrowsTheSearchToOneList() {
        openSearchDatabase();
        NavigationView drawer = activity.findViewById(R.id.nav_view_database);
        drawer.getMenu().performIdentifierAction(R.id.search_read_list, 0);
        idle();
        String read = main.getString(R.string.Read_List);
        assertEquals(read, String.valueOf(activity.getTitle()));
        assertEquals(main.getString(R.string.Enter_query_to_search) + " " + read, message());

        submit("dune");
        assertEquals(main.getString(R.string.No_records_found_in) + " " + read, message());
        submit("EMM");
        assertEquals(Arrays.asList("Emma / " + read), cards());

        drawer.getMenu().performIdentifierAction(R.id.search_entire_database, 0);
        idle();
        submit("dune");
        assertEquals(3, cards().size());
    }

    @Test
    public void resultOptionsChangeTheHitsListAndRerunTheSearch() {
        openSearchDatabase();
        submit("dune");
        PerformActions actions = new PerformActions(main);

        AlertDialog confirm = option(0, 0);
        assertEquals(main.getString(R.string.Delete) + ": \"Children of Dune\"", titleOf(confirm));
        clickButton(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("\"Children of Dune\" " + main.getString(R.string.is_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0L, (long) actions.countAllBooks(3));

        // A list tapped in a cancelled dialog is not the target of a later OK.
        AlertDialog cancelled = option(1, 3);
        // A list is picked and the dialog is cancelled; the next Move dialog is confirmed with
        // nothing picked, and Buy still has the book.
        shadowOf(cancelled).clickOnItem(0);
        clickButton(cancelled, AlertDialog.BUTTON_NEGATIVE);
        clickButton(option(1, 3), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1L, (long) actions.countAllBooks(5));

        // A Buy-list hit moves to any of the other five lists.
        AlertDialog move = option(1, 3);
        assertEquals("\"Dune Messiah\" " + main.getString(R.string.Move_to) + ":", titleOf(move));
        List<String> targets = new ArrayList<>();
        for (int i = 0; i < move.getListView().getAdapter().getCount(); i++) targets.add(String.valueOf(move.getListView().getAdapter().getItem(i)));
        assertEquals(Arrays.asList(main.getString(R.string.Library_List), main.getString(R.string.Read_List), main.getString(R.string.UnRead_List),
                main.getString(R.string.Purchased_List), main.getString(R.string.Digital_List)), targets);
        // The Buy list is left out of the choices, so item 4 is Digital.
        shadowOf(move).clickOnItem(4);
        clickButton(move, AlertDialog.BUTTON_POSITIVE);
        String digital = main.getString(R.string.Digital_List);
        assertEquals("\"Dune Messiah\" " + main.getString(R.string.has_been_moved_to) + " " + digital, ShadowToast.getTextOfLatestToast());
        // The rerun search shows the two remaining hits, with Dune Messiah's card now labelled
        // Digital.
        assertEquals(Arrays.asList("Dune / " + main.getString(R.string.Library_List), "Dune Messiah / " + digital), cards());
        assertEquals(0L, (long) actions.countAllBooks(5));
        assertEquals(1L, (long) actions.countAllBooks(4));
    }
}
