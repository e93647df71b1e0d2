/*
 * Robolectric tests of the main screen: its six list tabs, the screens its menu starts, the lock
 * alerts on backup, and the Buy Products alerts when billing is not set up. The tests also cover
 * the stored product and price dialogs, the hidden ad views, and text shared from another app.
 * Books and purchases are seeded through TestSupport, and the PRODUCTS, PRICES and LIMITS
 * preference files are read back to check what was or was not recorded. Menu items are picked
 * through the toolbar's own menu, tabs are switched on the ViewPager, and a list's fragment is
 * found by the tag its pager gives it.
 */
package com.dortelor.mybookslibrary;

import static com.dortelor.mybookslibrary.TestSupport.addBooks;
import static com.dortelor.mybookslibrary.TestSupport.buy;
import static com.dortelor.mybookslibrary.TestSupport.clickButton;
import static com.dortelor.mybookslibrary.TestSupport.idle;
import static com.dortelor.mybookslibrary.TestSupport.latestDialog;
import static com.dortelor.mybookslibrary.TestSupport.messageOf;
import static com.dortelor.mybookslibrary.TestSupport.nextStarted;
import static com.dortelor.mybookslibrary.TestSupport.startMain;
import static com.dortelor.mybookslibrary.TestSupport.texts;
import static com.dortelor.mybookslibrary.TestSupport.titleOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dortelor.mybookslibrary.Add_Edit.AddBook;
import com.dortelor.mybookslibrary.Add_Edit.EditBook;
import com.dortelor.mybookslibrary.CardView.ObjectBook;
import com.dortelor.mybookslibrary.Fragments.PerformActions;
import com.dortelor.mybookslibrary.MyDatabase.MyDatabaseActivity;
import com.dortelor.mybookslibrary.SearchDatabase.SearchDatabaseActivity;
import com.dortelor.mybookslibrary.SearchOnline.SearchActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The main screen: its six lists, its menu, purchases, ads and books shared from other apps. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The tab titles in order. An index here is the list number used by addBooks, countAllBooks
     * and the share dialog: 1 is Read, 2 is UnRead and 5 is Buy.
     */
    private static final String[] TAB_NAMES = {"Library List", "Read List", "UnRead List",
            "Purchased List", "Digital List", "Buy List"};

    // Buy Products' items, in menu order.
    private static final int[] BUY_ITEMS = {R.id.buy_full_product, R.id.buy_remove_ads, R.id.buy_back_up,
            R.id.buy_read_list, R.id.buy_unread_list, R.id.buy_purchased_list, R.id.buy_digital_list, R.id.buy_buy_list};

    /**
     * The application context: activities built in a test use the same preferences and database,
     * so writes made here are seen by them.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private String str(int id) {
        return ctx.getString(id);
    }

    // Picks a menu item the way a tap does: through the toolbar's menu, which main.xml filled.
    private static void menu(MainActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Fails with the item's resource name when the toolbar menu lacks it;
        // performIdentifierAction alone would just return false and the test would go on.
        assertNotNull("menu item " + activity.getResources().getResourceEntryName(id) + " is in the menu",
                toolbar.getMenu().findItem(id));
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void showTab(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        idle();
    }

    // The list fragment the ViewPager shows at a position.
    private static Fragment list(MainActivity activity, int position) {
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>, and the fragment exists only after the pager has created that page.
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        assertNotNull("list " + position + " is created", fragment);
        return fragment;
    }

    // Texts of the list at a position, once it is the tab on screen.
    private static String listTexts(MainActivity activity, int position) {
        showTab(activity, position);
        View view = list(activity, position).getView();
        // A fixed 480 by 800 measure and layout lets the list lay out its cards, so they exist as
        // children when texts walks the view.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return texts(view);
    }

    // 1. The six tabs and what each list shows.
    @Test
    public void sixTabsInOrderEachListShowsItsBooksOrItsEmptyMessage() {
        addBooks(ctx, 1, "Dune", "Emma", "Beloved");
        MainActivity activity = startMain();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        for (int i = 0; i < 6; i++) assertEquals(TAB_NAMES[i], String.valueOf(tabs.getTabAt(i).getText()));

        String library = listTexts(activity, 0);
        assertTrue(library, library.contains(str(R.string.no_book_in_list)));

        String read = listTexts(activity, 1);
        assertTrue(read, read.contains("Dune\n"));
        assertTrue(read, read.contains("Emma\n"));
        assertTrue(read, read.contains("Beloved\n"));
        assertFalse(read, read.contains(str(R.string.no_book_in_list)));
        // A to Z is the lists' first order.
        assertTrue(read, read.indexOf("Beloved") < read.indexOf("Dune") && read.indexOf("Dune") < read.indexOf("Emma"));

        String unread = listTexts(activity, 2);
        assertTrue(unread, unread.contains(str(R.string.no_book_in_list)));
        assertFalse(unread, unread.contains("Dune"));
        // The selected tab follows the last setCurrentItem call made by showTab.
        assertEquals(2, tabs.getSelectedTabPosition());

        // And back to the list with books: its cards, not the empty message.
        read = listTexts(activity, 1);
        assertTrue(read, read.contains("Dune\n"));
        assertFalse(read, read.contains(str(R.string.no_book_in_list)));
    }

    // 2. The menu's screens.
    @Test
    public void menuStartsSearchDatabaseMyDatabaseSearchOnlineAndSettings() {
        MainActivity activity = startMain();
        // On start the app asks for storage access, which export and import need.
        Intent permissions = nextStarted(activity);
        // The permission request is the only intent started at launch, so it is consumed here and
        // later checks see only the menu's intents.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", permissions.getAction());
        assertNull(nextStarted(activity));

        menu(activity, R.id.search_database);
        Intent intent = nextStarted(activity);
        assertEquals(SearchDatabaseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Search Entire Database", intent.getStringExtra("activityTitle"));
        assertEquals("Enter a query to search Entire Database", intent.getStringExtra("message"));
        // Code 100 is what the Search Database item sends, and the screen shows the title and
        // message extras as given.
        assertEquals(100, intent.getIntExtra("code", -1));
        SearchDatabaseActivity searchDatabase = Robolectric.buildActivity(SearchDatabaseActivity.class, intent).setup().get();
        assertEquals("Search Entire Database", String.valueOf(searchDatabase.getTitle()));
        assertEquals("Enter a query to search Entire Database",
                String.valueOf(((TextView) searchDatabase.findViewById(R.id.message)).getText()));

        menu(activity, R.id.my_books_database);
        intent = nextStarted(activity);
        assertEquals(MyDatabaseActivity.class.getName(), intent.getComponent().getClassName());
        MyDatabaseActivity myDatabase = Robolectric.buildActivity(MyDatabaseActivity.class, intent).setup().get();
        assertEquals(str(R.string.My_Books_Database), String.valueOf(myDatabase.getTitle()));

        menu(activity, R.id.search_books_online);
        intent = nextStarted(activity);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // Without a query extra, the search screen starts idle and shows its prompt instead of
        // searching.
        assertFalse(intent.hasExtra("query"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        TextView message = search.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Enter a query to search for books", String.valueOf(message.getText()));

        menu(activity, R.id.settings);
        intent = nextStarted(activity);
        assertEquals(ActivitySettings.class.getName(), intent.getComponent().getClassName());
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
        assertEquals(str(R.string.Settings), String.valueOf(settings.getTitle()));

        // A second screen started by any item would still be queued here.
        assertNull("each item started one screen", nextStarted(activity));
    }

    // 3. Export and import are locked until Back Up or the full product is bought.
    @Test
    public void exportAndImportShowTheLockAlertWithoutTheBackUpProduct() {
        MainActivity activity = startMain();
        for (int item : new int[]{R.id.export_backup, R.id.import_backup}) {
            // The earlier dialog is kept so that assertNotSame proves this menu item showed a new
            // alert.
            AlertDialog before = latestDialog();
            menu(activity, item);
            AlertDialog dialog = latestDialog();
            assertNotNull(dialog);
            assertNotSame(before, dialog);
            assertTrue(dialog.isShowing());
            assertEquals("Back Up is locked", titleOf(dialog));
            assertTrue(messageOf(dialog), messageOf(dialog).endsWith("Goto > Menu > Buy Products > Back Up"));
            clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
            assertFalse(dialog.isShowing());
        }
        // Dismissing the lock alerts records no product.
        assertTrue(ctx.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /**
     * Returns the message of the alert an item shows, after checking it is a new dialog and
     * dismissing it with its positive button.
     */
    private String buyAlert(MainActivity activity, int item) {
        AlertDialog before = latestDialog();
        menu(activity, item);
        AlertDialog dialog = latestDialog();
        assertNotSame("an alert for " + activity.getResources().getResourceEntryName(item), before, dialog);
        assertTrue(dialog.isShowing());
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        return messageOf(dialog);
    }

    // 6. Buy Products, with the billing stand-in that never sets up.
    @Test
    public void buyProductsAlertsAndRecordsNothing() {
        MainActivity activity = startMain();
        // Billing is not set up in these tests, so each Buy Products item can only show an alert.
        assertFalse(MainActivity.inAppBilling);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem buyProducts = toolbar.getMenu().findItem(R.id.buy_products);
        assertTrue(buyProducts.hasSubMenu());
        assertEquals(8, buyProducts.getSubMenu().size());
        for (int i = 0; i < BUY_ITEMS.length; i++)
            assertEquals(BUY_ITEMS[i], buyProducts.getSubMenu().getItem(i).getItemId());

        // Connected, but no billing: the store app is to be checked.
        for (int item : BUY_ITEMS) assertEquals(str(R.string.check_play_store), buyAlert(activity, item));

        // Offline.
        TestSupport.offline(activity);
        for (int item : BUY_ITEMS) assertEquals(str(R.string.check_internet_connection), buyAlert(activity, item));

        // A product recorded as bought says so; the others are still to be bought.
        buy(ctx, "buy_read_list");
        buy(ctx, "buy_back_up");
        assertEquals(str(R.string.already_bought), buyAlert(activity, R.id.buy_read_list));
        assertEquals(str(R.string.already_bought), buyAlert(activity, R.id.buy_back_up));
        assertEquals(str(R.string.check_internet_connection), buyAlert(activity, R.id.buy_unread_list));

        // With the full product, every item says it is bought.
        buy(ctx, "buy_full_product");
        // The full product overrides every other item, whether or not that item was bought alone.
        for (int item : BUY_ITEMS) assertEquals(str(R.string.bought_full_product), buyAlert(activity, item));

        // Only the three buy calls wrote to PRODUCTS; none of the alerts added a key.
        Map<String, Boolean> written = new HashMap<>();
        written.put("buy_read_list", true);
        written.put("buy_back_up", true);
        written.put("buy_full_product", true);
        assertEquals(written, ctx.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE).getAll());
        assertFalse(MainActivity.inAppBilling);
    }

    // 7. Check Products and Check Prices.
    @Test
    public void checkProductsAndCheckPricesShowWhatIsStored() {
        buy(ctx, "buy_digital_list");
        // A price is stored as text and shown unchanged, while a product with no stored price is
        // shown as null.
        ctx.getSharedPreferences("PRICES", Context.MODE_PRIVATE).edit().putString("price_back_up", "€1,99").commit();
        MainActivity activity = startMain();

        menu(activity, R.id.check_products);
        AlertDialog dialog = latestDialog();
        assertEquals("Check Products", titleOf(dialog));
        String products = messageOf(dialog);
        // Each line of the dialog reads name, two tabs, value.
        assertTrue(products, products.contains("Digital List:\t\ttrue"));
        assertTrue(products, products.contains("Full Product:\t\tfalse"));
        assertTrue(products, products.contains("Back Up:\t\tfalse"));
        assertTrue(products, products.contains("Buy List:\t\tfalse"));
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);

        menu(activity, R.id.check_prices);
        dialog = latestDialog();
        assertEquals("Check Prices", titleOf(dialog));
        String prices = messageOf(dialog);
        assertTrue(prices, prices.contains("Back Up:\t\t€1,99"));
        assertTrue(prices, prices.contains("Full Product:\t\tnull"));
        assertTrue(prices, prices.contains("Digital List:\t\tnull"));
    }

    // 8. Every screen with ads works with no ad.
    @Test
    public void screensWithAdsWorkWithNoAd() {
        addBooks(ctx, 3, "Persuasion");
        MainActivity activity = startMain();
        assertFalse(MainActivity.get());

        for (int i = 0; i < 6; i++) {
            showTab(activity, i);
            View view = list(activity, i).getView();
            // With no ad loaded, each list hides both its banner and its reward button.
            assertEquals("list " + i + "'s banner", View.GONE, view.findViewById(R.id.adView).getVisibility());
            assertEquals("list " + i + "'s reward button", View.GONE, view.findViewById(R.id.adButtonLayout).getVisibility());
        }
        assertTrue(listTexts(activity, 3).contains("Persuasion\n"));

        // A tap on the hidden reward button of the Read list.
        showTab(activity, 1);
        View reward = list(activity, 1).getView().findViewById(R.id.adButtonLayout);
        // performClick runs the click listener even on a hidden view, so the reward flow is
        // reached and reports that no ad is loaded.
        reward.performClick();
        idle();
        AlertDialog dialog = latestDialog();
        assertNotNull(dialog);
        assertEquals(str(R.string.Rewarded_ad_not_loaded), messageOf(dialog));
        assertEquals(View.GONE, reward.getVisibility());
        assertFalse(MainActivity.get());
        // An empty LIMITS file shows that the failed reward raised no list limit.
        assertTrue(ctx.getSharedPreferences("LIMITS", Context.MODE_PRIVATE).getAll().isEmpty());

        Activity addBook = Robolectric.buildActivity(AddBook.class,
                new Intent(ctx, AddBook.class).putExtra("fragmentNumber", 1)).setup().get();
        assertAdHidden(addBook);

        ArrayList<ObjectBook> purchased = new PerformActions(ctx).getAllList(3);
        // The edit screen is opened on the saved row's own id, taken from list 3 where Persuasion
        // was added.
        Intent edit = new Intent(ctx, EditBook.class).putExtra("id", purchased.get(0).getID())
                .putExtra("selectedBook", "Persuasion").putExtra("fragmentNumber", 3);
        EditBook editBook = Robolectric.buildActivity(EditBook.class, edit).setup().get();
        assertAdHidden(editBook);
        assertEquals("Persuasion", String.valueOf(((TextView) editBook.findViewById(R.id.editBook)).getText()));

        MyDatabaseActivity myDatabase = Robolectric.buildActivity(MyDatabaseActivity.class).setup().get();
        assertAdHidden(myDatabase);

        Intent searchDatabase = new Intent(ctx, SearchDatabaseActivity.class)
                .putExtra("activityTitle", "Search Entire Database")
                .putExtra("message", "Enter a query to search Entire Database").putExtra("code", 100);
        assertAdHidden(Robolectric.buildActivity(SearchDatabaseActivity.class, searchDatabase).setup().get());

        // The search screen is built without extras, the way the menu opens it.
        assertAdHidden(Robolectric.buildActivity(SearchActivity.class).setup().get());
        assertFalse(MainActivity.get());
    }

    /**
     * Idles first so any work the screen posted at start has run, then checks that the banner
     * exists, is not visible, and that the screen did not close itself.
     */
    private static void assertAdHidden(Activity activity) {
        idle();
        View adView = activity.findViewById(R.id.adView);
        assertNotNull(activity.getLocalClassName() + " has a banner", adView);
        assertFalse(activity.getLocalClassName() + "'s banner is hidden", adView.getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
    }

    // 10. A book shared as text from another app.
    @Test
    public void sharedTextIsAddedToThePickedList() {
        // Plain text shared with ACTION_SEND opens MainActivity with a dialog titled by that text,
        // offering the six lists.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "9780141439518");
        Robolectric.buildActivity(MainActivity.class, share).setup();
        idle();

        AlertDialog dialog = latestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("9780141439518", titleOf(dialog));
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals(6, shadow.getItems().length);
        for (int i = 0; i < 6; i++) assertEquals(TAB_NAMES[i], String.valueOf(shadow.getItems()[i]));

        // Index 2 picks the UnRead List, and confirming saves the text as a book title there and
        // nowhere else.
        shadow.clickOnItem(2);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("\"9780141439518\" is added to UnRead List", ShadowToast.getTextOfLatestToast());
        PerformActions actions = new PerformActions(ctx);
        assertEquals(1L, (long) actions.countAllBooks(2));
        assertTrue(actions.checkBook("9780141439518", 2));
        assertEquals(0L, (long) actions.countAllBooks(0));
    }

    @Test
    public void sharedTextAtTheFullBuyListShowsTheLockAlert() {
        // 50 books fill list 5, the Buy List, to its limit, so the shared text must be refused.
        String[] titles = new String[50];
        for (int i = 0; i < 50; i++) titles[i] = "Book " + i;
        addBooks(ctx, 5, titles);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "9780141439518");
        Robolectric.buildActivity(MainActivity.class, share).setup();
        idle();

        AlertDialog dialog = latestDialog();
        assertEquals("9780141439518", titleOf(dialog));
        shadowOf(dialog).clickOnItem(5);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);

        AlertDialog lock = latestDialog();
        assertNotSame(dialog, lock);
        assertEquals("Buy List is locked", titleOf(lock));
        assertTrue(messageOf(lock), messageOf(lock).contains("Limit is reached : 50 Books"));
        assertTrue(messageOf(lock), messageOf(lock).endsWith("Goto > Menu > Buy Products > Unlock Buy List"));
        // The lock alert replaces the save: the count stays 50 and the shared title is not in the
        // list.
        assertEquals(50L, (long) new PerformActions(ctx).countAllBooks(5));
        assertFalse(new PerformActions(ctx).checkBook("9780141439518", 5));
    }
}
