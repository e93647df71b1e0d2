/*
 * Robolectric tests of the My Books Database screen, which lists the books of all six lists
 * together. Each test starts a fresh MainActivity, seeds books straight through PerformActions on
 * its context, then opens the database screen from MainActivity's menu and builds it from the
 * captured intent. The cards, Snackbars and dialogs are then read back and compared with strings
 * from the app's resources. The looper is idled after each UI step so that posted work has run
 * before anything is asserted. From the expectations, list numbers 0, 1, 2, 3, 4 and 5 stand for
 * Library, Read, UnRead, Purchased, Digital and Buy.
 */
package com.dortelor.mybookslibrary;

import static com.dortelor.mybookslibrary.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortelor.mybookslibrary.Fragments.PerformActions;
import com.dortelor.mybookslibrary.MyDatabase.MyDatabaseActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** My Books Database, opened from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {

    /**
     * Clicks the menu item and takes the intent MainActivity queued, instead of launching the
     * class directly, so the menu wiring and any extras are checked too; setup() then runs the
     * activity through create, start and resume.
     */
    private MyDatabaseActivity openMyDatabase(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.my_books_database);
        Intent intent = nextStarted(main);
        assertEquals(MyDatabaseActivity.class.getName(), intent.getComponent().getClassName());
        MyDatabaseActivity activity = Robolectric.buildActivity(MyDatabaseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The year goes into the fourth string slot of addBook and the list number into the last; the
     * year sorts in the first test depend on that slot.
     */
    private static void add(MainActivity main, int list, String title, String year) {
        new PerformActions(main).addBook(title, "", "", year, "", "", "", "", "", "", "", "", "", "", "", "", list);
    }

    // "title / list label" of the first cards (at most 10), in screen order.
    private static List<String> cards(MyDatabaseActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_view_my_database);
        List<String> cards = new ArrayList<>();
        // The cap of 10 keeps the walk short when a test seeds 50 extra books, and the null check
        // ends the loop if no adapter is set yet.
        for (int i = 0; recycler.getAdapter() != null && i < Math.min(10, recycler.getAdapter().getItemCount()); i++) {
            recycler.scrollToPosition(i);
            idle();
            View card = recycler.findViewHolderForAdapterPosition(i).itemView;
            // By the expectations below, the view with id limits carries the book's title and the
            // view with id list carries its list's label.
            cards.add(((TextView) card.findViewById(R.id.limits)).getText() + " / " + ((TextView) card.findViewById(R.id.list)).getText());
        }
        return cards;
    }

    /**
     * Returns the newest dialog, which is the Options dialog the card's click opened.
     */
    private static AlertDialog tapCard(MyDatabaseActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_view_my_database);
        recycler.scrollToPosition(position);
        idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return latestDialog();
    }

    /**
     * The item's view inside the BottomNavigationView is clicked, so the sort runs through the
     * view's own selection handling.
     */
    private static void sortBy(MyDatabaseActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).findViewById(item).performClick();
        idle();
    }

    @Test
    public void showsAllListsBooksSortedByTitleOrYear() {
        MainActivity main = startMain();
        add(main, 1, "dune", "1965");
        add(main, 5, "Emma", "1815");
        add(main, 0, "Beloved", "1987");
        add(main, 3, "Ulysses", "1922");
        MyDatabaseActivity activity = openMyDatabase(main);
        assertEquals(activity.getString(R.string.My_Books_Database), String.valueOf(activity.getTitle()));

        String library = main.getString(R.string.Library_List), read = main.getString(R.string.Read_List),
                purchased = main.getString(R.string.Purchased_List), buy = main.getString(R.string.Buy_List);
        List<String> byTitle = Arrays.asList("Beloved / " + library, "dune / " + read, "Emma / " + buy, "Ulysses / " + purchased);
        assertEquals(byTitle, cards(activity));

        sortBy(activity, R.id.title_desc);
        List<String> reversed = new ArrayList<>(byTitle);
        Collections.reverse(reversed);
        assertEquals(reversed, cards(activity));

        sortBy(activity, R.id.year_asc);
        List<String> byYear = Arrays.asList("Emma / " + buy, "Ulysses / " + purchased, "dune / " + read, "Beloved / " + library);
        assertEquals(byYear, cards(activity));

        sortBy(activity, R.id.year_desc);
        reversed = new ArrayList<>(byYear);
        Collections.reverse(reversed);
        assertEquals(reversed, cards(activity));
    }

    // The text of the Snackbar on screen (the newest one when an older one is still leaving).
    private static String snackbar(MyDatabaseActivity activity) {
        // The whole window is searched because the Snackbar is attached somewhere under the decor
        // view. The last match in depth-first order is taken as the newest, and null means that no
        // Snackbar is shown.
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found.isEmpty() ? null : String.valueOf(((TextView) found.get(found.size() - 1)).getText());
    }

    /**
     * Pre-order walk: a view is checked before its children, so later-added views come later in
     * the list.
     */
    private static void collect(View view, List<View> found) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void countsRecordsOfAllListsAndShowsEachListsLimit() {
        MainActivity main = startMain();
        MyDatabaseActivity activity = openMyDatabase(main);
        shadowOf(activity).clickMenuItem(R.id.count);
        idle();
        assertEquals(main.getString(R.string.No_records_in_database), snackbar(activity));
        addBooks(main, 0, "A");
        shadowOf(activity).clickMenuItem(R.id.count);
        idle();
        assertEquals(main.getString(R.string.One_record_in_database), snackbar(activity));

        addBooks(main, 0, "B");
        addBooks(main, 1, "C");
        addBooks(main, 5, "D", "E", "F");
        shadowOf(activity).clickMenuItem(R.id.count);
        idle();
        assertEquals("6 " + main.getString(R.string.records_in_database), snackbar(activity));

        buy(main, Constants.SKU_BUY_LIST);
        // A rewarded ad raises a limit under the key MainActivity writes.
        main.getSharedPreferences("LIMITS", 0).edit().putInt(Constants.LIMIT_UNREAD, 55).commit();
        shadowOf(activity).clickMenuItem(R.id.limits);
        idle();
        View limits = shadowOf(latestDialog()).getView();
        String unlimited = main.getString(R.string.unlimited);
        int[] ids = {R.id.library_list1, R.id.read_list1, R.id.unread_list1, R.id.purchased_list1, R.id.digital_list1, R.id.buy_list1};
        // Each entry is "(books in the list/limit)". Library shows unlimited here without any
        // purchase, Buy shows unlimited with its product recorded as bought, UnRead shows the 55
        // written above, and the rest show 50.
        String[] expected = {"(2/" + unlimited + ")", "(1/50)", "(0/55)", "(0/50)", "(0/50)", "(3/" + unlimited + ")"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(expected[i], String.valueOf(((TextView) limits.findViewById(ids[i])).getText()));
    }

    @Test
    public void cardOptionsActOnTheBookInItsOwnList() {
        MainActivity main = startMain();
        addBooks(main, 0, "Emma");                 // Library row 1
        addBooks(main, 1, "Dune", "Hamlet");       // Read rows 1 and 2
        for (int i = 0; i < 50; i++) addBooks(main, 2, "UnRead " + (10 + i));
        MyDatabaseActivity activity = openMyDatabase(main);
        String library = main.getString(R.string.Library_List), read = main.getString(R.string.Read_List);
        PerformActions actions = new PerformActions(main);

        // Delete the Read list's row 1: the Library's row 1 stays.
        AlertDialog options = tapCard(activity, 0);
        assertEquals(main.getString(R.string.Options), titleOf(options));
        // In the Options dialog, item 0 is delete, item 2 is copy and item 3 is move.
        shadowOf(options).clickOnItem(0);
        idle();
        AlertDialog confirm = latestDialog();
        assertEquals(main.getString(R.string.Delete) + ": \"Dune\"", titleOf(confirm));
        clickButton(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("\"Dune\" " + main.getString(R.string.is_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Emma / " + library, "Hamlet / " + read), cards(activity).subList(0, 2));
        // The per-list counts prove that only Read lost a book: Library still has 1 and Read has 1
        // (Hamlet).
        assertEquals(1L, (long) actions.countAllBooks(0));
        assertEquals(1L, (long) actions.countAllBooks(1));

        // A list tapped in a cancelled dialog is not the target of a later OK.
        shadowOf(tapCard(activity, 1)).clickOnItem(3);
        idle();
        AlertDialog cancelled = latestDialog();
        // A list is picked and the dialog is cancelled; the next Move dialog is confirmed with
        // nothing picked, and Read's count stays at 1.
        shadowOf(cancelled).clickOnItem(2);
        clickButton(cancelled, AlertDialog.BUTTON_NEGATIVE);
        shadowOf(tapCard(activity, 1)).clickOnItem(3);
        idle();
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1L, (long) actions.countAllBooks(1));

        // Move offers the other five lists; Hamlet goes from Read to Library and the card says so.
        shadowOf(tapCard(activity, 1)).clickOnItem(3);
        idle();
        AlertDialog move = latestDialog();
        assertEquals("\"Hamlet\" " + main.getString(R.string.Move_to) + ":", titleOf(move));
        List<String> targets = new ArrayList<>();
        // The choices are read from the dialog's list adapter. They leave out Read, which is
        // Hamlet's own list, and keep the order of the rest.
        for (int i = 0; i < move.getListView().getAdapter().getCount(); i++) targets.add(String.valueOf(move.getListView().getAdapter().getItem(i)));
        assertEquals(Arrays.asList(library, main.getString(R.string.UnRead_List), main.getString(R.string.Purchased_List),
                main.getString(R.string.Digital_List), main.getString(R.string.Buy_List)), targets);
        shadowOf(move).clickOnItem(0);
        clickButton(move, AlertDialog.BUTTON_POSITIVE);
        assertEquals("\"Hamlet\" " + main.getString(R.string.has_been_moved_to) + " " + library, ShadowToast.getTextOfLatestToast());
        // The card keeps its place in the title order, but its label now names the new list.
        assertEquals(Arrays.asList("Emma / " + library, "Hamlet / " + library), cards(activity).subList(0, 2));
        assertEquals(2L, (long) actions.countAllBooks(0));
        assertEquals(0L, (long) actions.countAllBooks(1));

        // Copying into the full UnRead list is refused with its lock alert.
        shadowOf(tapCard(activity, 0)).clickOnItem(2);
        idle();
        AlertDialog copy = latestDialog();
        shadowOf(copy).clickOnItem(1);
        clickButton(copy, AlertDialog.BUTTON_POSITIVE);
        AlertDialog lock = latestDialog();
        assertEquals(main.getString(R.string.UnRead_List) + " " + main.getString(R.string.is_locked), titleOf(lock));
        // The message starts with the refusal naming the book, then a blank line, then the limit
        // of 50; the text between that start and the buy prompt at the end is not checked.
        assertTrue(messageOf(lock).startsWith(main.getString(R.string.Cannot_copy) + " \"Emma\"\n\n" + main.getString(R.string.limit_is_reached) + " : 50 "));
        assertTrue(messageOf(lock).endsWith(main.getString(R.string.Buy_UnRead_List)));
        // The UnRead count stays at 50, so the refused copy wrote nothing.
        assertEquals(50L, (long) actions.countAllBooks(2));
    }
}
