/*
 * Stores books in one SQLite database file that holds six tables with the same 17-column layout,
 * one table per list. Every query method takes the table name as a parameter, so the same code
 * serves all six lists. Reads return a Cursor already moved to its first row, and writes return a
 * row count or a success flag. The COL_ constants name the columns in the order onCreate defines
 * them. Every column except ID is TEXT.
 */
package com.dortelor.mybookslibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database name.
    public static final String DATABASE_NAME = "freebookslibrary.db";

    // All the tables for the database.
    public static final String TABLE_LIBRARY = "TABLE_LIBRARY";
    public static final String TABLE_PURCHASED = "TABLE_PURCHASED";
    public static final String TABLE_UNREAD = "TABLE_UNREAD";
    public static final String TABLE_READ = "TABLE_READ";
    public static final String TABLE_BUY = "TABLE_BUY";
    public static final String TABLE_DIGITAL = "TABLE_DIGITAL";

    // All the keys for the books tables.
    public static final String COL_1 = "ID";
    public static final String COL_2 = "TITLE";
    public static final String COL_3 = "AUTHORS";
    public static final String COL_4 = "LANGUAGE";
    public static final String COL_5 = "YEAR";
    public static final String COL_6 = "ISBN";
    public static final String COL_7 = "EDITION";
    public static final String COL_8 = "CATEGORY";
    public static final String COL_9 = "GENRE";
    public static final String COL_10 = "PUBLISHER";
    public static final String COL_11 = "PUBLISHDATE";
    public static final String COL_12 = "PRICE";
    public static final String COL_13 = "CURRENCY";
    public static final String COL_14 = "PAGES";
    public static final String COL_15 = "DATE";
    public static final String COL_16 = "TIME";
    public static final String COL_17 = "GOOGLEID";

    // Database version used for the database creation.
    public DatabaseHelper(Context context) {
        // Version 2 is passed here, but onUpgrade does nothing. A database file created at an
        // older version keeps its old schema and only gets the new version number. onCreate runs
        // only when no database file exists yet.
        super(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the different tables in the database.
        db.execSQL("create table " + TABLE_LIBRARY +" (ID INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, AUTHORS TEXT, LANGUAGE TEXT, YEAR TEXT, ISBN TEXT, EDITION TEXT, CATEGORY TEXT, GENRE TEXT, PUBLISHER TEXT, PUBLISHDATE TEXT, PRICE TEXT, CURRENCY TEXT, PAGES TEXT, DATE TEXT, TIME TEXT, GOOGLEID TEXT);");
        db.execSQL("create table " + TABLE_READ +" (ID INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, AUTHORS TEXT, LANGUAGE TEXT, YEAR TEXT, ISBN TEXT, EDITION TEXT, CATEGORY TEXT, GENRE TEXT, PUBLISHER TEXT, PUBLISHDATE TEXT, PRICE TEXT, CURRENCY TEXT, PAGES TEXT, DATE TEXT, TIME TEXT, GOOGLEID TEXT);");
        db.execSQL("create table " + TABLE_UNREAD +" (ID INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, AUTHORS TEXT, LANGUAGE TEXT, YEAR TEXT, ISBN TEXT, EDITION TEXT, CATEGORY TEXT, GENRE TEXT, PUBLISHER TEXT, PUBLISHDATE TEXT, PRICE TEXT, CURRENCY TEXT, PAGES TEXT, DATE TEXT, TIME TEXT, GOOGLEID TEXT);");
        db.execSQL("create table " + TABLE_DIGITAL +" (ID INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, AUTHORS TEXT, LANGUAGE TEXT, YEAR TEXT, ISBN TEXT, EDITION TEXT, CATEGORY TEXT, GENRE TEXT, PUBLISHER TEXT, PUBLISHDATE TEXT, PRICE TEXT, CURRENCY TEXT, PAGES TEXT, DATE TEXT, TIME TEXT, GOOGLEID TEXT);");
        db.execSQL("create table " + TABLE_PURCHASED +" (ID INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, AUTHORS TEXT, LANGUAGE TEXT, YEAR TEXT, ISBN TEXT, EDITION TEXT, CATEGORY TEXT, GENRE TEXT, PUBLISHER TEXT, PUBLISHDATE TEXT, PRICE TEXT, CURRENCY TEXT, PAGES TEXT, DATE TEXT, TIME TEXT, GOOGLEID TEXT);");
        db.execSQL("create table " + TABLE_BUY +" (ID INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, AUTHORS TEXT, LANGUAGE TEXT, YEAR TEXT, ISBN TEXT, EDITION TEXT, CATEGORY TEXT, GENRE TEXT, PUBLISHER TEXT, PUBLISHDATE TEXT, PRICE TEXT, CURRENCY TEXT, PAGES TEXT, DATE TEXT, TIME TEXT, GOOGLEID TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Do nothing.
    }

    // Method to fetch all the books in the books table.
    public Cursor getAllBooks(String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The table name is concatenated into the SQL rather than bound, so it must be one of the
        // TABLE_ constants. The caller owns the returned Cursor and must close it.
        return db.rawQuery("select * from " + table, null);
    }

    // Method to fetch all the books in the books table, ordered by title.
    public Cursor getAllBooks(String table, String order) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The order argument is appended right after the collation, so it must be ASC, DESC or
        // empty, which gives the default ascending order. NOCASE makes "apple" and "Banana" sort
        // alphabetically regardless of case.
        return db.rawQuery("select * from " + table + " order by TITLE COLLATE NOCASE " + order, null);
    }

    // Method to fetch the book in the books table with the given name.
    public Cursor getBook(String name, String table) throws SQLException {
        // The match ignores case, so "dune" finds "Dune". If several rows share a title, all are
        // returned, because distinct does not merge rows whose IDs differ, and no order is set.
        Cursor mCursor =
                this.getWritableDatabase().query(true, table, new String[] {COL_1,
                                COL_2, COL_3, COL_4, COL_5, COL_6, COL_7, COL_8, COL_9, COL_10, COL_11, COL_12, COL_13, COL_14, COL_15, COL_16, COL_17},
                        "TITLE = ? COLLATE NOCASE", new String[] {name}, null, null, null, null);
        if (mCursor != null) {
            // On no match, moveToFirst returns false and the cursor is empty, so callers must
            // check getCount before reading columns.
            mCursor.moveToFirst();
        }
        return mCursor;

    }
    // Method to fetch the book in the books table with the given ID.
    public Cursor getBookWithID(String ID, String table) throws SQLException {
        // ID is passed as text, but the column has integer affinity, so SQLite converts numeric
        // text such as "12" to 12 before comparing. NOCASE has no effect on that comparison. At
        // most one row can match because ID is the primary key.
        Cursor mCursor =
                this.getWritableDatabase().query(true, table, new String[] {COL_1,
                                COL_2, COL_3, COL_4, COL_5, COL_6, COL_7, COL_8, COL_9, COL_10, COL_11, COL_12, COL_13, COL_14, COL_15, COL_16, COL_17},
                        "ID = ? COLLATE NOCASE", new String[] {ID}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    // Method to fetch the details of the book in the books table.
    public Cursor getDetails(String ID, String table) throws SQLException {
        // This runs exactly the same query as getBookWithID, so both return the same row for the
        // same ID and table.
        Cursor mCursor =
                this.getWritableDatabase().query(true, table, new String[] {COL_1,
                                COL_2, COL_3, COL_4, COL_5, COL_6, COL_7, COL_8, COL_9, COL_10, COL_11, COL_12, COL_13, COL_14, COL_15, COL_16, COL_17},
                        "ID = ? COLLATE NOCASE", new String[] {ID}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    // Method to add new books to the given books table.
    public boolean addBook(String title, String authors, String language, String year,
                           String isbn, String edition, String category, String genre,
                           String publisher, String publishDate, String price, String currency, String pages, String date, String time, String googleID, String table){
        SQLiteDatabase db = this.getWritableDatabase();
        // ID is left out, so AUTOINCREMENT assigns the next key. A null argument is stored as SQL
        // NULL.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_2, title);
        contentValues.put(COL_3, authors);
        contentValues.put(COL_4, language);
        contentValues.put(COL_5, year);
        contentValues.put(COL_6, isbn);
        contentValues.put(COL_7, edition);
        contentValues.put(COL_8, category);
        contentValues.put(COL_9, genre);
        contentValues.put(COL_10, publisher);
        contentValues.put(COL_11, publishDate);
        contentValues.put(COL_12, price);
        contentValues.put(COL_13, currency);
        contentValues.put(COL_14, pages);
        contentValues.put(COL_15, date);
        contentValues.put(COL_16, time);
        contentValues.put(COL_17, googleID);
        long result = db.insert(table, null, contentValues);
        // insert returns the new row ID, or -1 on failure, which becomes false here.
        return result != -1;
    }

    // Method to rename the book with the given ID.
    public int renameBook(String ID, String newTitle, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues updatedValues = new ContentValues();
        updatedValues.put(COL_2, newTitle);
        // Only the title changes. The result is the number of rows updated: 0 if no row has that
        // ID.
        return db.update(table, updatedValues, "ID = ?", new String[]{ID});
    }

    // Method to update a books details in the given books table.
    public int updateBook(String ID, String title, String authors, String language, String year,
                          String isbn, String edition, String category, String genre,
                          String publisher, String publishDate, String price, String currency, String pages, String date, String time, String googleID, String table){
        SQLiteDatabase db = this.getWritableDatabase();
        // All 16 data columns are overwritten, so a caller changing one field must pass the
        // current values of the rest, or they become NULL.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_2, title);
        contentValues.put(COL_3, authors);
        contentValues.put(COL_4, language);
        contentValues.put(COL_5, year);
        contentValues.put(COL_6, isbn);
        contentValues.put(COL_7, edition);
        contentValues.put(COL_8, category);
        contentValues.put(COL_9, genre);
        contentValues.put(COL_10, publisher);
        contentValues.put(COL_11, publishDate);
        contentValues.put(COL_12, price);
        contentValues.put(COL_13, currency);
        contentValues.put(COL_14, pages);
        contentValues.put(COL_15, date);
        contentValues.put(COL_16, time);
        contentValues.put(COL_17, googleID);
        return db.update(table, contentValues, "ID = ?", new String[]{ID});
    }

    // Method to delete the given book from the books table.
    public Integer deleteBook(String title, String table){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row whose title matches ignoring case, so both "Dune" and "dune" go. The
        // result is the number deleted, or 0 if none matched.
        return db.delete(table, "TITLE = ? COLLATE NOCASE", new String[]{title});
    }

    public Integer deleteID(String id, String table){
        SQLiteDatabase db = this.getWritableDatabase();
        // This is an exact ID match, so it removes at most one row, unlike deleteBook above.
        return db.delete(table, "ID=?", new String[]{id});
    }

    // Method to delete all the books in the books table.
    public int deleteAllBooks(String table){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes all rows and returns how many. AUTOINCREMENT keeps its
        // counter, so rows added later do not reuse old IDs.
        return db.delete(table, null, null);
    }

    // Method to count the number of the books in the table.
    public long countAllBooks(String table) {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries runs a count over the whole table. It returns 0 for an empty table.
        return DatabaseUtils.queryNumEntries(db, table);
    }

}
