/*
 * Drives MainActivity and its add and edit activities under Robolectric, and checks each list job
 * against both the screen and the stored rows. Each test seeds lists straight through
 * TestSupport's addBooks, PerformActions.addBook and the purchase flags set by buy. It then opens
 * a page with showList, taps cards, options, menu items and dialog buttons, and reads results back
 * from toasts, dialogs, started intents, the visible cards and the database. As used here, list 0
 * is Library, 1 Read, 2 UnRead, 3 Purchased and 4 Digital. The main field is built by the first
 * showList and reused for the rest of a test, so helpers such as current, menu and searchView need
 * showList to have run first.
 */
package com.dortelor.mybookslibrary;

import static com.dortelor.mybookslibrary.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dortelor.mybookslibrary.Add_Edit.AddBook;
import com.dortelor.mybookslibrary.Add_Edit.EditBook;
import com.dortelor.mybookslibrary.Fragments.PerformActions;
import com.dortelor.mybookslibrary.GoogleBook.BookDetailActivity;
import com.dortelor.mybookslibrary.SearchOnline.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of the six lists, driven from MainActivity: adding, editing, a book's options and a list's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BookListsTest {

    /**
     * Application context for strings and preferences, and for writing and reading the database
     * directly, apart from any activity.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Null at the start of each test, since JUnit builds a fresh instance per test method; the
     * first showList sets it.
     */
    private MainActivity main;

    // ---- 1. Adding a book ----

    @Test
    public void plusButtonAddsBookToListAndLibrary() {
        // List 2 is UnRead; the + button starts AddBook with the list number as the fragmentNumber
        // extra.
        Intent intent = clickAdd(2);
        assertEquals(AddBook.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("fragmentNumber", -1));

        AddBook add = Robolectric.buildActivity(AddBook.class, intent).setup().get();
        // The rename view of AddBook shows the name of the list the book goes to.
        assertEquals(add.getString(R.string.UnRead_List), text(add, R.id.rename));
        type(add, R.id.editBook, "Dune");
        type(add, R.id.editAuthors, "Frank Herbert");
        // Ticking checkLibrary also stores the book in the Library, list 0, which rows(0) checks
        // below.
        add.findViewById(R.id.checkLibrary).performClick();
        save(add);

        assertEquals("\"Dune\" " + add.getString(R.string.is_added_to) + " " + add.getString(R.string.UnRead_List),
                ShadowToast.getTextOfLatestToast());
        assertEquals("Frank Herbert", row(2, "Dune")[2]);
        assertEquals(Arrays.asList("Dune"), rows(0));
        assertTrue(add.isFinishing());
    }

    @Test
    public void addBookChecksItsFieldsAndAsksBeforeDuplicate() {
        // Seeds Read with "Emma" so that a duplicate in another case can be tried later.
        addBooks(ctx, 1, "Emma");
        AddBook add = addBook(1);

        // The checks come one at a time, and each alert is dismissed with OK before the next field
        // is fixed: an empty title, then a two-digit year, then an eight-digit ISBN, then a price
        // with no currency, then a currency with no price.
        save(add);
        assertAlert(add, R.string.Add_Book, add.getString(R.string.Please_enter_a_book));
        type(add, R.id.editBook, "Dune");
        type(add, R.id.editYear, "65");
        save(add);
        assertAlert(add, R.string.Invalid_Year, add.getString(R.string.Enter_valid_year));
        type(add, R.id.editYear, "1965");
        type(add, R.id.editISBN, "04410135");
        save(add);
        assertAlert(add, R.string.Invalid_ISBN, add.getString(R.string.Enter_valid_ISBN));
        type(add, R.id.editISBN, "0441013597");
        type(add, R.id.editPrice, "9.99");
        save(add);
        assertAlert(add, R.string.Invalid_Currency, add.getString(R.string.Enter_valid_currency));
        type(add, R.id.editPrice, "");
        ((Spinner) add.findViewById(R.id.spinnerCurrencies)).setSelection(1);
        // The spinner position 1 chosen above is USD, as the saved row shows; position 0 counts as
        // no currency.
        save(add);
        assertAlert(add, R.string.Invalid_Price, add.getString(R.string.Enter_valid_price));
        // None of the failed saves wrote a row.
        assertEquals(Arrays.asList("Emma"), rows(1));

        type(add, R.id.editPrice, "9.99");
        save(add);
        String[] dune = row(1, "Dune");
        // The assertions read column 4 as year, 5 as ISBN, 11 as price, 12 as currency and 3 as
        // language, which is empty because no language was chosen.
        assertEquals(Arrays.asList("1965", "0441013597", "9.99", "USD", ""),
                Arrays.asList(dune[4], dune[5], dune[11], dune[12], dune[3]));

        // The same title in another case asks; "Add Anyway" saves a second row.
        add = addBook(1);
        type(add, R.id.editBook, "EMMA");
        save(add);
        AlertDialog ask = latestDialog();
        assertEquals("\"EMMA\" " + add.getString(R.string.is_already_saved_in) + " " + add.getString(R.string.Read_List), messageOf(ask));
        assertEquals(Arrays.asList("Emma", "Dune"), rows(1));
        // BUTTON_POSITIVE is the Add Anyway choice, which stores the duplicate as its own row.
        clickButton(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Emma", "Dune", "EMMA"), rows(1));

        // Cancel still leaves after a save that failed on the year alone.
        add = addBook(1);
        type(add, R.id.editBook, "Ivanhoe");
        type(add, R.id.editYear, "65");
        save(add);
        assertAlert(add, R.string.Invalid_Year, add.getString(R.string.Enter_valid_year));
        add.findViewById(R.id.buttonCancel).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void fullListLocksUntilItsProductIsBought() {
        // Read holds exactly its limit of 50, UnRead holds one under it, and the Library holds
        // more than either to show that it has no cap.
        addBooks(ctx, 1, titles("R", 50));
        addBooks(ctx, 2, titles("U", 49));
        addBooks(ctx, 0, titles("L", 60));

        // The Library has no limit; the list menu's add goes the same way as the + button.
        showList(0);
        shadowOf(main).clickMenuItem(R.id.add);
        idle();
        // The Library add goes through, and nextStarted pops the AddBook intent.
        assertEquals(0, nextStarted(main).getIntExtra("fragmentNumber", -1));

        // Null means that no activity started, because the lock dialog was shown instead.
        assertNull(clickAdd(1));
        AlertDialog lock = latestDialog();
        assertEquals(ctx.getString(R.string.Read_List) + " " + ctx.getString(R.string.is_locked), titleOf(lock));
        assertTrue(messageOf(lock), messageOf(lock).contains(ctx.getString(R.string.Limit_is_reached) + " : 50 "));
        assertTrue(messageOf(lock), messageOf(lock).endsWith(ctx.getString(R.string.Buy_Read_List)));
        // Buying the list's own product lifts the limit of that list alone.
        buy(ctx, "buy_read_list");
        assertEquals(1, clickAdd(1).getIntExtra("fragmentNumber", -1));

        // The 50th book may be added, the 51st not, unless the full product is bought.
        assertEquals(2, clickAdd(2).getIntExtra("fragmentNumber", -1));
        // UnRead held 49 books, so the + above still worked; adding "U50" brings it to 50.
        addBooks(ctx, 2, "U50");
        assertNull(clickAdd(2));
        // The full product also lifts UnRead's limit, with no purchase for that list.
        buy(ctx, "buy_full_product");
        assertEquals(2, clickAdd(2).getIntExtra("fragmentNumber", -1));
    }

    // ---- 2. Editing a book ----

    @Test
    public void editFromCardChangesTheRow() {
        // addFull fills every field, so the edit form can be checked field by field.
        addFull(1, "Dune", "");
        addBooks(ctx, 1, "Emma");
        // The id is kept to prove that the edit later updates this same row.
        String id = row(1, "Dune")[0];
        showList(1);
        option("Dune", R.string.Edit);
        Intent intent = nextStarted(main);
        assertEquals(EditBook.class.getName(), intent.getComponent().getClassName());

        EditBook edit = Robolectric.buildActivity(EditBook.class, intent).setup().get();
        assertEquals(edit.getString(R.string.Edit_Book), text(edit, R.id.addBook));
        assertEquals("Dune", text(edit, R.id.editBook));
        assertEquals("Frank Herbert", text(edit, R.id.editAuthors));
        assertEquals("1965", text(edit, R.id.editYear));
        assertEquals("9.99", text(edit, R.id.editPrice));
        assertEquals("English", ((Spinner) edit.findViewById(R.id.spinnerLanguage)).getSelectedItem());
        assertEquals("USD", ((Spinner) edit.findViewById(R.id.spinnerCurrencies)).getSelectedItem());

        // Taking another book's title asks first.
        type(edit, R.id.editBook, "emma");
        save(edit);
        AlertDialog ask = latestDialog();
        assertEquals("\"emma\" " + edit.getString(R.string.is_already_saved_in) + " " + edit.getString(R.string.Read_List), messageOf(ask));
        // The negative button keeps the form open and the row unchanged, so the next save can try
        // another title.
        clickButton(ask, AlertDialog.BUTTON_NEGATIVE);

        type(edit, R.id.editBook, "Dune Messiah");
        type(edit, R.id.editYear, "1969");
        ((Spinner) edit.findViewById(R.id.spinnerCurrencies)).setSelection(2);
        // The currency spinner position 2 chosen above is EUR, as row[12] shows.
        save(edit);
        assertEquals(edit.getString(R.string.edit_successful), ShadowToast.getTextOfLatestToast());
        String[] row = row(1, "Dune Messiah");
        // The id is unchanged and the row keeps its place in rows(1), so the edit updated the row
        // in place rather than adding a new one.
        assertEquals(Arrays.asList(id, "Frank Herbert", "English", "1969", "EUR"), Arrays.asList(row[0], row[2], row[3], row[4], row[12]));
        assertEquals(Arrays.asList("Dune Messiah", "Emma"), rows(1));
    }

    // ---- 3. A book's options ----

    @Test
    public void deleteFromOptionsAfterConfirm() {
        addBooks(ctx, 2, "Dune", "Emma");
        showList(2);
        AlertDialog confirm = option("Dune", R.string.Delete);
        assertEquals(ctx.getString(R.string.Delete) + ": \"Dune\"", titleOf(confirm));
        assertEquals(ctx.getString(R.string.sure_delete_book), messageOf(confirm));
        clickButton(confirm, AlertDialog.BUTTON_POSITIVE);
        // The delete removes both the stored row and its card.
        assertEquals(Arrays.asList("Emma"), rows(2));
        assertEquals(Arrays.asList("Emma"), cards());
        assertEquals("\"Dune\" " + ctx.getString(R.string.is_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyAndMoveToOtherLists() {
        addFull(2, "Dune", "");
        // Fills Digital, list 4, up to its limit of 50 so that a copy there is refused.
        addBooks(ctx, 4, titles("D", 50));
        showList(2);

        // The target dialog leaves out UnRead, the list being shown, so index 1 is Read, 2 is
        // Purchased and 3 is Digital.
        AlertDialog to = option("Dune", R.string.Copy_To);
        assertEquals(Arrays.asList(ctx.getString(R.string.Library_List), ctx.getString(R.string.Read_List),
                ctx.getString(R.string.Purchased_List), ctx.getString(R.string.Digital_List), ctx.getString(R.string.Buy_List)),
                items(to));
        pick(to, 1);
        assertEquals("\"Dune\" " + ctx.getString(R.string.has_been_copied_to) + " " + ctx.getString(R.string.Read_List),
                ShadowToast.getTextOfLatestToast());
        assertEquals("Frank Herbert", row(1, "Dune")[2]);
        assertEquals(Arrays.asList("Dune"), rows(2));

        // A second copy to the same list is refused with a toast, and Read still holds one row.
        pick(option("Dune", R.string.Copy_To), 1);
        assertEquals("\"Dune\" " + ctx.getString(R.string.is_already_present_in) + " " + ctx.getString(R.string.Read_List),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(1).size());

        // A list tapped in a cancelled dialog is not the target of a later OK.
        AlertDialog cancelled = option("Dune", R.string.Copy_To);
        shadowOf(cancelled).clickOnItem(0);
        clickButton(cancelled, AlertDialog.BUTTON_NEGATIVE);
        // An OK with no pick in a fresh dialog must copy nowhere, so the Library stays empty.
        clickButton(option("Dune", R.string.Copy_To), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, rows(0).size());

        pick(option("Dune", R.string.Copy_To), 3);
        AlertDialog lock = latestDialog();
        assertEquals(ctx.getString(R.string.Digital_List) + " " + ctx.getString(R.string.is_locked), titleOf(lock));
        assertTrue(messageOf(lock), messageOf(lock).startsWith(ctx.getString(R.string.Cannot_copy) + " \"Dune\""));
        assertTrue(messageOf(lock), messageOf(lock).contains(ctx.getString(R.string.limit_is_reached) + " : 50 "));
        // The refused copy left Digital at 50 rows.
        assertEquals(50, rows(4).size());

        // The move carries the full row, price included, to Purchased and removes it from UnRead.
        pick(option("Dune", R.string.Move_to), 2);
        assertEquals("\"Dune\" " + ctx.getString(R.string.has_been_moved_to) + " " + ctx.getString(R.string.Purchased_List),
                ShadowToast.getTextOfLatestToast());
        assertEquals("9.99", row(3, "Dune")[11]);
        assertEquals(0, rows(2).size());
        assertEquals(0, cards().size());
    }

    @Test
    public void shareSendsTheTitleThroughAChooser() {
        addBooks(ctx, 2, "Dune");
        showList(2);
        option("Dune", R.string.Share);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text carries the title in upper case.
        assertEquals(ctx.getString(R.string.Book) + ": \"DUNE\"", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void renameChecksTheNewName() {
        addBooks(ctx, 2, "Dune", "Emma");
        showList(2);
        // A name made only of spaces counts as no name.
        rename("Dune", "  ");
        assertAlert(main, R.string.Rename, ctx.getString(R.string.no_book_for_rename));
        // The clash check ignores case, so "emma" matches "Emma".
        rename("Dune", "emma");
        assertAlert(main, R.string.Rename, "\"emma\" " + ctx.getString(R.string.book_already_in_list));
        assertEquals(Arrays.asList("Dune", "Emma"), rows(2));

        rename("Dune", "Dune Messiah");
        assertEquals(ctx.getString(R.string.rename_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Dune Messiah", "Emma"), rows(2));
        assertEquals(Arrays.asList("Dune Messiah", "Emma"), cards());
    }

    @Test
    public void detailsAndGoogleBookOptions() {
        addFull(2, "Dune", "");
        addFull(2, "Emma", "gid42");
        showList(2);

        // texts gathers the dialog's text, and each expected value must end a line; price and
        // currency appear run together as "9.99USD", and the list name is shown too.
        String details = texts(option("Dune", R.string.Details).getWindow().getDecorView());
        for (String shown : new String[]{"Dune", "Frank Herbert", "English", "1965", "0441013597", "Chilton", "9.99USD", "412",
                ctx.getString(R.string.UnRead_List)})
            assertTrue(shown + " in " + details, details.contains(shown + "\n"));
        // Dune was stored with an empty Google id, so its options lack the View Google Book entry.
        assertFalse(items(tapCard("Dune")).contains(ctx.getString(R.string.View_Google_Book)));

        // A book with a Google id gets one more option; Details still opens after it.
        assertTrue(texts(option("Emma", R.string.Details).getWindow().getDecorView()).contains("gid42\n"));
        // Emma was stored with Google id "gid42", which both Details and this option use.
        option("Emma", R.string.View_Google_Book);
        Intent view = nextStarted(main);
        assertEquals(BookDetailActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("gid42", view.getStringExtra("id"));
    }

    // ---- 4. A list's menu ----

    @Test
    public void sortChangesTheOrderOfCards() {
        // Created order is b, C, a.
        addBooks(ctx, 2, "b", "C", "a");
        showList(2);
        // The default order is ascending and ignores case, giving "a", "b", "C".
        assertEquals(Arrays.asList("a", "b", "C"), cards());

        AlertDialog sort = menu(R.id.sort);
        assertEquals(ctx.getString(R.string.Sort) + " " + ctx.getString(R.string.UnRead_List), titleOf(sort));
        assertEquals(Arrays.asList(ctx.getString(R.string.Created), ctx.getString(R.string.Ascending), ctx.getString(R.string.Descending)),
                items(sort));
        // Index 2 is Descending, and it is stored as 2 under UnRead's own preference key.
        pick(sort, 2);
        assertEquals(Arrays.asList("C", "b", "a"), cards());
        assertEquals(2, ctx.getSharedPreferences("SORTING", Context.MODE_PRIVATE).getInt("sort_unread", -1));

        // Created brings back the insertion order, and Ascending returns to the default.
        pick(menu(R.id.sort), 0);
        assertEquals(Arrays.asList("b", "C", "a"), cards());
        pick(menu(R.id.sort), 1);
        assertEquals(Arrays.asList("a", "b", "C"), cards());
    }

    @Test
    public void deleteBookFoundByTitle() {
        addBooks(ctx, 2, "Dune", "Emma", "Dune Messiah");
        showList(2);
        AlertDialog find = menu(R.id.delete);
        assertEquals(ctx.getString(R.string.Delete) + " " + ctx.getString(R.string.Book), titleOf(find));
        assertEquals(ctx.getString(R.string.exact_title), messageOf(find));
        // An OK with an empty title shows an alert instead of searching.
        clickButton(find, AlertDialog.BUTTON_POSITIVE);
        assertEquals(ctx.getString(R.string.no_book_to_delete), messageOf(latestDialog()));

        search(menu(R.id.delete), "Zorro");
        assertEquals("\"Zorro\" " + ctx.getString(R.string.is_not_found), ShadowToast.getTextOfLatestToast());

        // Titles containing "dune" in any case match, so both Dune books are offered.
        search(menu(R.id.delete), "dune");
        AlertDialog found = latestDialog();
        assertEquals(Arrays.asList("Dune", "Dune Messiah"), items(found));
        pick(found, 1);
        assertEquals("\"Dune Messiah\" " + ctx.getString(R.string.is_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Dune", "Emma"), rows(2));
        assertEquals(Arrays.asList("Dune", "Emma"), cards());

        // A book picked in a cancelled dialog is not deleted by a later OK with no pick.
        search(menu(R.id.delete), "dune");
        shadowOf(latestDialog()).clickOnItem(0);
        clickButton(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        // "emma" finds one book, but an OK with nothing picked deletes nothing.
        search(menu(R.id.delete), "emma");
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Dune", "Emma"), rows(2));
    }

    @Test
    public void deleteAllAfterConfirm() {
        addBooks(ctx, 2, "Dune", "Emma");
        showList(2);
        AlertDialog confirm = menu(R.id.delete_all);
        assertEquals(ctx.getString(R.string.Delete_All_Books), titleOf(confirm));
        assertEquals(ctx.getString(R.string.sure_delete_all_books), messageOf(confirm));
        clickButton(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rows(2).size());

        // Once confirmed, the list empties and the empty-list message shows.
        clickButton(menu(R.id.delete_all), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ctx.getString(R.string.all_books_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(2).size());
        assertEquals(0, cards().size());
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.message_main).getVisibility());

        // A second delete-all on the empty list reports that no book was deleted.
        clickButton(menu(R.id.delete_all), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ctx.getString(R.string.no_book_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countShowsASnackbar() {
        showList(1);
        menu(R.id.count);
        // Count has three wordings: none, one, and the number followed by books_in_list.
        assertEquals(ctx.getString(R.string.no_book_in_list), snackbar());
        addBooks(ctx, 1, "Dune");
        menu(R.id.count);
        assertEquals(ctx.getString(R.string.one_book_in_list), snackbar());
        addBooks(ctx, 1, "Emma");
        menu(R.id.count);
        assertEquals("2 " + ctx.getString(R.string.books_in_list), snackbar());
    }

    @Test
    public void limitsShowCountAgainstLimit() {
        addBooks(ctx, 1, "Dune", "Emma");
        addBooks(ctx, 0, "Ivanhoe");
        showList(1);
        String read = ctx.getString(R.string.Read_List);
        AlertDialog limits = menu(R.id.limits);
        assertEquals(ctx.getString(R.string.Limits), titleOf(limits));
        // Only the shown list appears, with its count over its limit: 2 of the default 50.
        assertEquals(Arrays.asList(read + " = (2/50)"), items(limits));

        // A reward raises the limit under the key the list reads.
        ctx.getSharedPreferences("LIMITS", Context.MODE_PRIVATE).edit().putInt(Constants.LIMIT_READ, 53).commit();
        assertEquals(Arrays.asList(read + " = (2/53)"), items(menu(R.id.limits)));
        // After the purchase the limit reads as unlimited.
        buy(ctx, "buy_read_list");
        assertEquals(Arrays.asList(read + " = (2/" + ctx.getString(R.string.unlimited) + ")"), items(menu(R.id.limits)));

        // The Library reads as unlimited with no purchase.
        showList(0);
        assertEquals(Arrays.asList(ctx.getString(R.string.Library_List) + " = (1/" + ctx.getString(R.string.unlimited) + ")"),
                items(menu(R.id.limits)));
    }

    @Test
    public void searchFiltersTheListWhenSetToLocal() {
        addBooks(ctx, 1, "Dune", "Emma", "Dune Messiah");
        // Fields left null, as an imported backup may hold them.
        new PerformActions(ctx).addBook("Ivanhoe", null, "", "", "", "", "", "", "", "", null, null, "", "", "", "", 1);
        // Setting "read" to true makes the toolbar search filter the shown list instead of going
        // online.
        ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putBoolean("read", true).commit();
        showList(1);
        View noHit = current().getView().findViewById(R.id.message_search);

        // Matching ignores case and takes any part of the title: "dUN" finds both Dune books, and
        // "ivan" finds Ivanhoe despite its null fields.
        searchView().setQuery("dUN", false);
        idle();
        assertEquals(Arrays.asList("Dune", "Dune Messiah"), cards());
        searchView().setQuery("ivan", false);
        idle();
        assertEquals(Arrays.asList("Ivanhoe"), cards());
        searchView().setQuery("Zorro", false);
        idle();
        assertEquals(0, cards().size());
        // When nothing matches, message_search is shown.
        assertEquals(View.VISIBLE, noHit.getVisibility());
        searchView().setQuery("", false);
        idle();
        assertEquals(Arrays.asList("Dune", "Dune Messiah", "Emma", "Ivanhoe"), cards());
        // Filtering never started SearchActivity.
        assertNull(nextStarted(main));
    }

    @Test
    public void searchGoesOnlineByDefault() {
        addBooks(ctx, 1, "Dune", "Emma");
        showList(1);
        // With SETTINGS left unset, submitting starts SearchActivity with code 1, the shown list,
        // and the query, and leaves the cards as they were.
        searchView().setQuery("Dune", true);
        idle();
        Intent intent = nextStarted(main);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("code", -1));
        assertEquals("Dune", intent.getStringExtra("query"));
        assertEquals(Arrays.asList("Dune", "Emma"), cards());
    }

    // ---- 5. The fast scroller ----

    @Test
    public void draggingTheFastScrollerMovesTheList() {
        // Forty books are more than the 1200dp-high screen lays out, so the list has room to
        // scroll.
        addBooks(ctx, 2, titles("Book ", 40));
        showList(2);
        View scroller = current().getView().findViewById(R.id.fast_scroller);
        LinearLayoutManager layout = (LinearLayoutManager) list().getLayoutManager();
        assertEquals(0, layout.findFirstVisibleItemPosition());

        long t = SystemClock.uptimeMillis();
        float x = scroller.getWidth() / 2f, h = scroller.getHeight();
        // A press at mid-height, then a drag to 2 pixels above the bottom, should bring the list
        // near its end, past position 30 of 40.
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.5f, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, h - 2, 0));
        idle();
        assertTrue("first visible " + layout.findFirstVisibleItemPosition(), layout.findFirstVisibleItemPosition() > 30);
    }

    // ---- helpers ----

    private Fragment showList(int list) {
        // MainActivity starts once per test; later calls only switch the page.
        if (main == null) {
            main = startMain();
            while (nextStarted(main) != null) ; // drops the storage permission request
        }
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(list);
        // Running idle after setCurrentItem lets the pager build the page's fragment before
        // current reads it.
        idle();
        return current();
    }

    private Fragment current() {
        int list = ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
        // The tag has the FragmentPagerAdapter form "android:switcher:<pager id>:<position>",
        // which finds the page's fragment without reaching the adapter.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + list);
    }

    private RecyclerView list() {
        return current().getView().findViewById(R.id.recycler_view);
    }

    // Titles on the cards shown, top to bottom.
    private List<String> cards() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list();
        // Only attached children are read, so cards below the screen are left out; each card's
        // title sits in the view with id limits.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.limits)).getText().toString());
        return titles;
    }

    private AlertDialog tapCard(String title) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.limits)).getText().toString().equals(title)) {
                // Tapping the card_view_book inside the matching card opens the options dialog.
                list.getChildAt(i).findViewById(R.id.card_view_book).performClick();
                idle();
                return latestDialog();
            }
        // Fails and lists the shown titles when no card matches.
        throw new AssertionError("no card " + title + " in " + cards());
    }

    // Taps the card, then the option with the given text; returns the dialog that follows.
    private AlertDialog option(String title, int option) {
        AlertDialog options = tapCard(title);
        assertEquals(ctx.getString(R.string.Options), titleOf(options));
        // The option is found by its text, so the lookup holds whatever order or number of options
        // a book gets.
        int index = items(options).indexOf(ctx.getString(option));
        assertTrue(index >= 0);
        shadowOf(options).clickOnItem(index);
        idle();
        return latestDialog();
    }

    private void rename(String title, String newName) {
        AlertDialog dialog = option(title, R.string.Rename);
        // The rename dialog quotes the old title in its limits view.
        assertEquals("\"" + title + "\"", ((TextView) dialog.findViewById(R.id.limits)).getText().toString());
        ((EditText) dialog.findViewById(R.id.renamed)).setText(newName);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private AlertDialog menu(int id) {
        // clickMenuItem fires the activity's menu item directly, without opening the menu.
        shadowOf(main).clickMenuItem(id);
        idle();
        return latestDialog();
    }

    /**
     * Types into the delete dialog's delete_book field and presses OK.
     */
    private void search(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.delete_book)).setText(text);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        // getItems gives the dialog's list items as the shadow holds them.
        for (CharSequence item : shadowOf(dialog).getItems()) items.add(item.toString());
        return items;
    }

    // Picks an item of a single-choice dialog, then OK.
    private static void pick(AlertDialog dialog, int index) {
        // Running idle between the item click and OK lets pending main-looper work from the click
        // finish first.
        shadowOf(dialog).clickOnItem(index);
        idle();
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private SearchView searchView() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search view is the action view of action_search in the toolbar's menu.
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    private String snackbar() {
        List<TextView> found = new ArrayList<>();
        // Searches the whole decor view for snackbar_text, the id Material gives a snackbar's
        // message.
        find(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, found);
        assertFalse(found.isEmpty());
        // Takes the last match in depth-first order, because earlier snackbars may still be in the
        // tree.
        return found.get(found.size() - 1).getText().toString();
    }

    private static void find(View view, int id, List<TextView> found) {
        // Recursion visits each child of every ViewGroup, depth first, so matches are gathered in
        // tree order.
        if (view.getId() == id) found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, found);
    }

    // Taps the list's + button; returns the started activity's intent, or null.
    private Intent clickAdd(int list) {
        // showList(list) also starts MainActivity if it has not run yet.
        showList(list).getView().findViewById(R.id.buttonAdd).performClick();
        idle();
        return nextStarted(main);
    }

    private AddBook addBook(int list) {
        // Builds AddBook directly with the list extra the + button would pass, so no limit check
        // takes place.
        Intent intent = new Intent(ctx, AddBook.class).putExtra("fragmentNumber", list);
        return Robolectric.buildActivity(AddBook.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.buttonSave).performClick();
        idle();
    }

    /**
     * Checks that the newest dialog is showing with the given title and message, then dismisses it
     * with OK so that the next step starts without it.
     */
    private static void assertAlert(Activity activity, int title, String message) {
        AlertDialog alert = latestDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(title), titleOf(alert));
        assertEquals(message, messageOf(alert));
        clickButton(alert, AlertDialog.BUTTON_POSITIVE);
    }

    private void addFull(int list, String title, String googleId) {
        // The assertions read these values back as authors in column 2, language 3, year 4, ISBN
        // 5, price 11 and currency 12; the list number comes last.
        new PerformActions(ctx).addBook(title, "Frank Herbert", "English", "1965", "0441013597", "1", "SF", "Fiction", "Chilton",
                "1965-08-01", "9.99", "USD", "412", "1/8/2020", "10:5", googleId, list);
    }

    private static String[] titles(String prefix, int n) {
        String[] titles = new String[n];
        // For example, titles("R", 3) gives R0, R1 and R2.
        for (int i = 0; i < n; i++) titles[i] = prefix + i;
        return titles;
    }

    // Titles of a list's rows in the order they were stored.
    private List<String> rows(int list) {
        List<String> titles = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(ctx);
        // getTableName maps the list number to its table; column 1 of each row holds the title,
        // and the cursor closes before the helper does.
        try (Cursor c = db.getAllBooks(new PerformActions(ctx).getTableName(list))) {
            while (c.moveToNext()) titles.add(c.getString(1));
        }
        db.close();
        return titles;
    }

    private String[] row(int list, String title) {
        DatabaseHelper db = new DatabaseHelper(ctx);
        // getBook looks up the row by title in the list's table.
        try (Cursor c = db.getBook(title, new PerformActions(ctx).getTableName(list))) {
            // Fails with the title and list number when no row matches.
            assertTrue(title + " in list " + list, c.getCount() > 0);
            String[] row = new String[c.getColumnCount()];
            // Each column is read as a string at its own index, so callers pick fields by column
            // number.
            for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
            return row;
        } finally {
            // The helper closes even when the assertion throws.
            db.close();
        }
    }
}
