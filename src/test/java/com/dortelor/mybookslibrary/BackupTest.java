package com.dortelor.mybookslibrary;

import static com.dortelor.mybookslibrary.TestSupport.addBooks;
import static com.dortelor.mybookslibrary.TestSupport.buy;
import static com.dortelor.mybookslibrary.TestSupport.clickButton;
import static com.dortelor.mybookslibrary.TestSupport.idle;
import static com.dortelor.mybookslibrary.TestSupport.idleUntil;
import static com.dortelor.mybookslibrary.TestSupport.latestDialog;
import static com.dortelor.mybookslibrary.TestSupport.messageOf;
import static com.dortelor.mybookslibrary.TestSupport.startMain;
import static com.dortelor.mybookslibrary.TestSupport.titleOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dortelor.mybookslibrary.Fragments.PerformActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Export of the database to external storage and import from it, behind the Back Up product. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private File storage;

    @Before
    public void setUp() {
        buy(ctx, "buy_back_up");
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
    }

    private String str(int id) {
        return ctx.getString(id);
    }

    private static void menu(MainActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(id));
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    // Export through the menu; name null presses Default, else the name is typed and OK pressed.
    private void export(MainActivity activity, String name) {
        menu(activity, R.id.export_backup);
        AlertDialog first = latestDialog();
        assertEquals(str(R.string.Export_database_internal), messageOf(first));
        clickButton(first, AlertDialog.BUTTON_POSITIVE);

        AlertDialog nameDialog = latestDialog();
        assertNotSame(first, nameDialog);
        assertEquals(str(R.string.Enter_file_name), titleOf(nameDialog));
        EditText fileName = nameDialog.findViewById(R.id.file_name);
        assertNotNull("the file-name dialog has its field", fileName);
        if (name == null) {
            clickButton(nameDialog, AlertDialog.BUTTON_NEUTRAL);
        } else {
            fileName.setText(name);
            clickButton(nameDialog, AlertDialog.BUTTON_POSITIVE);
        }
        AlertDialog done = latestDialog();
        assertNotSame(nameDialog, done);
        assertEquals(str(R.string.Database_exported_internal), messageOf(done));
        clickButton(done, AlertDialog.BUTTON_POSITIVE);
    }

    private static boolean isSqlite(File file) throws Exception {
        byte[] header = new byte[16];
        try (FileInputStream in = new FileInputStream(file)) {
            if (in.read(header) != 16) return false;
        }
        return Arrays.equals("SQLite format 3\0".getBytes(StandardCharsets.US_ASCII), header);
    }

    private static List<String> titles(File db, String table) {
        List<String> titles = new ArrayList<>();
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery("select TITLE from " + table + " order by TITLE", null)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        } finally {
            d.close();
        }
        return titles;
    }

    private static int version(File db) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return d.getVersion();
        } finally {
            d.close();
        }
    }

    // 4. Export with a typed name, then with the default one.
    @Test
    public void exportWritesTheDatabaseUnderTheTypedOrDefaultName() throws Exception {
        addBooks(ctx, 0, "Dune", "Emma");
        addBooks(ctx, 4, "Ulysses");
        MainActivity activity = startMain();

        export(activity, "shelf-2026");
        File typed = new File(storage, "shelf-2026.db");
        assertTrue(typed + " exists", typed.isFile());
        assertTrue(isSqlite(typed));
        assertEquals(2, version(typed));
        assertEquals(Arrays.asList("Dune", "Emma"), titles(typed, "TABLE_LIBRARY"));
        assertEquals(Arrays.asList("Ulysses"), titles(typed, "TABLE_DIGITAL"));

        export(activity, null);
        File byDefault = new File(storage, "mybookslibrary.db");
        assertTrue(byDefault + " exists", byDefault.isFile());
        assertTrue(isSqlite(byDefault));
        assertEquals(Arrays.asList("Dune", "Emma"), titles(byDefault, "TABLE_LIBRARY"));

        // Cancel on the first dialog exports nothing.
        menu(activity, R.id.export_backup);
        clickButton(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        String[] names = storage.list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"mybookslibrary.db", "shelf-2026.db"}, names);
    }

    // Import through the menu up to the list of files found; returns that list's dialog.
    private AlertDialog openImportList(MainActivity activity) throws InterruptedException {
        menu(activity, R.id.import_backup);
        AlertDialog first = latestDialog();
        assertEquals(str(R.string.Import_database), messageOf(first));
        clickButton(first, AlertDialog.BUTTON_POSITIVE);
        String choose = str(R.string.Choose_Import_File);
        idleUntil(() -> latestDialog() != null && choose.equals(titleOf(latestDialog())) && latestDialog().isShowing());
        AlertDialog list = latestDialog();
        assertEquals("the list of files found shows", choose, titleOf(list));
        return list;
    }

    private static int indexOf(AlertDialog list, String fileName) {
        CharSequence[] items = shadowOf(list).getItems();
        for (int i = 0; i < items.length; i++)
            if (String.valueOf(items[i]).contains(") " + fileName + " (")) return i;
        fail(fileName + " is not in " + Arrays.toString(items));
        return -1;
    }

    // Picks a file in the list and waits for the import's closing alert; returns its message.
    private String pick(AlertDialog list, String fileName) throws InterruptedException {
        shadowOf(list).clickOnItem(indexOf(list, fileName));
        idle();
        idleUntil(() -> {
            AlertDialog d = latestDialog();
            return d != list && d.isShowing() && !(d instanceof android.app.ProgressDialog);
        });
        AlertDialog result = latestDialog();
        assertNotSame("an alert closes the import", list, result);
        assertFalse(result instanceof android.app.ProgressDialog);
        String message = messageOf(result);
        clickButton(result, AlertDialog.BUTTON_POSITIVE);
        return message;
    }

    // Texts of a created list, at its position in the ViewPager (0 Library, 1 Read beside it).
    private static String listTexts(MainActivity activity, int position) {
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        assertNotNull("list " + position + " is created", fragment);
        View view = fragment.getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return TestSupport.texts(view);
    }

    // 5. Export, delete, import: the books come back, once.
    @Test
    public void importBringsBackTheExportedBooksOnce() throws Exception {
        addBooks(ctx, 0, "Dune", "Emma");
        addBooks(ctx, 2, "Middlemarch");
        MainActivity activity = startMain();
        export(activity, null);
        PerformActions actions = new PerformActions(ctx);
        actions.deleteAllBooks(0);
        actions.deleteAllBooks(2);
        assertEquals(0L, (long) actions.countAllBooks(0));
        assertEquals(0L, (long) actions.countAllBooks(2));

        AlertDialog list = openImportList(activity);
        CharSequence[] items = shadowOf(list).getItems();
        assertEquals(Arrays.toString(items), 1, items.length);
        assertEquals("1) mybookslibrary.db (ver=2)", String.valueOf(items[0]));

        assertEquals(str(R.string.Database_imported_successfully), pick(list, "mybookslibrary.db"));
        assertEquals(2L, (long) actions.countAllBooks(0));
        assertEquals(1L, (long) actions.countAllBooks(2));
        assertTrue(actions.checkBook("Dune", 0));
        assertTrue(actions.checkBook("Emma", 0));
        assertTrue(actions.checkBook("Middlemarch", 2));
        // The list on screen shows them again. (Its empty message: see
        // afterImportEachListShowsItsOwnEmptyMessage.)
        String library = listTexts(activity, 0);
        assertTrue(library, library.contains("Dune\n"));
        assertTrue(library, library.contains("Emma\n"));

        // The same file again adds no second copy.
        list = openImportList(activity);
        assertEquals(str(R.string.Database_imported_successfully), pick(list, "mybookslibrary.db"));
        assertEquals(2L, (long) actions.countAllBooks(0));
        assertEquals(1L, (long) actions.countAllBooks(2));
        assertEquals(0L, (long) actions.countAllBooks(1));
    }

    @Test
    public void importListsEveryDbFileWithItsVersion() throws Exception {
        addBooks(ctx, 0, "Dune");
        MainActivity activity = startMain();
        export(activity, "first");
        export(activity, "second");
        File sub = new File(storage, "Download");
        sub.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(sub, "notes.db"))) {
            out.write("just some notes, not a database".getBytes(StandardCharsets.US_ASCII));
        }
        try (FileOutputStream out = new FileOutputStream(new File(storage, "photo.jpg"))) {
            out.write(1);
        }

        AlertDialog list = openImportList(activity);
        CharSequence[] items = shadowOf(list).getItems();
        assertEquals(Arrays.toString(items), 3, items.length);
        assertTrue(String.valueOf(items[indexOf(list, "first.db")]).endsWith(" (ver=2)"));
        assertTrue(String.valueOf(items[indexOf(list, "second.db")]).endsWith(" (ver=2)"));
        indexOf(list, "notes.db");
        for (int i = 0; i < items.length; i++)
            assertTrue(String.valueOf(items[i]), String.valueOf(items[i]).startsWith((i + 1) + ") "));
    }

    @Test
    public void importWithNoDbFileSaysNoneWasFound() throws Exception {
        MainActivity activity = startMain();
        menu(activity, R.id.import_backup);
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        String none = str(R.string.No_database_found_imported);
        idleUntil(() -> none.equals(messageOf(latestDialog())));
        assertEquals(none, messageOf(latestDialog()));
    }

    // The files that cannot be imported, each with its message. notes.db gives e2 (an
    // SQLiteException: not a database, or, as now, gone: see importLeavesAFileThatIsNotADatabaseInPlace).
    @Test
    public void importOfAFileThatIsNotADatabaseOrLacksTheColumnsGivesItsError() throws Exception {
        addBooks(ctx, 0, "Dune");
        try (FileOutputStream out = new FileOutputStream(new File(storage, "notes.db"))) {
            out.write("These are my notes about books, not a database at all.\n".getBytes(StandardCharsets.US_ASCII));
        }
        SQLiteDatabase broken = SQLiteDatabase.openOrCreateDatabase(new File(storage, "broken.db"), null);
        for (String table : new String[]{"TABLE_LIBRARY", "TABLE_READ", "TABLE_UNREAD", "TABLE_PURCHASED", "TABLE_DIGITAL", "TABLE_BUY"})
            broken.execSQL("create table " + table + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, AUTHORS TEXT)");
        broken.execSQL("insert into TABLE_LIBRARY (TITLE, AUTHORS) values ('Emma', 'Jane Austen')");
        broken.setVersion(2);
        broken.close();
        // Passes the check, then fails while its rows are read: a title stored as bytes.
        SQLiteDatabase bytes = SQLiteDatabase.openOrCreateDatabase(new File(storage, "bytes.db"), null);
        for (String table : new String[]{"TABLE_LIBRARY", "TABLE_READ", "TABLE_UNREAD", "TABLE_PURCHASED", "TABLE_DIGITAL", "TABLE_BUY"})
            bytes.execSQL("create table " + table + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, AUTHORS TEXT, LANGUAGE TEXT, YEAR TEXT, "
                    + "ISBN TEXT, EDITION TEXT, CATEGORY TEXT, GENRE TEXT, PUBLISHER TEXT, PUBLISHDATE TEXT, PRICE TEXT, CURRENCY TEXT, "
                    + "PAGES TEXT, DATE TEXT, TIME TEXT, GOOGLEID TEXT)");
        bytes.execSQL("insert into TABLE_LIBRARY (TITLE) values (x'00ff')");
        bytes.setVersion(2);
        bytes.close();
        MainActivity activity = startMain();
        AlertDialog list = openImportList(activity);
        assertEquals(str(R.string.e2), pick(list, "notes.db"));

        list = openImportList(activity);
        assertTrue(String.valueOf(shadowOf(list).getItems()[indexOf(list, "broken.db")]).endsWith(" (ver=2)"));
        assertEquals(str(R.string.Database_is_corrupt), pick(list, "broken.db"));

        list = openImportList(activity);
        assertEquals(str(R.string.e3), pick(list, "bytes.db"));

        PerformActions actions = new PerformActions(ctx);
        assertEquals(1L, (long) actions.countAllBooks(0));
        assertFalse(actions.checkBook("Emma", 0));
    }
}
