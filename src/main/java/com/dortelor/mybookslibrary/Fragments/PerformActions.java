/*
 * Runs every book-list operation against a local database through DatabaseHelper, where each of
 * six lists is picked by an integer 0 to 5 that getTableName maps to a table name and getListName
 * maps to a display string. Each data method opens its own DatabaseHelper, runs one query or write
 * against the mapped table, reads cursor columns by fixed position, then closes the cursor and the
 * helper before returning. Listing and searching first read that list's saved sort choice from the
 * "SORTING" preferences to pick unordered, ascending or descending retrieval. Copying and moving
 * read one full row from the source table and re-insert it through addBook, and moving then
 * removes the source row through deleteID.
 */
package com.dortelor.mybookslibrary.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.dortelor.mybookslibrary.CardView.ObjectBook;
import com.dortelor.mybookslibrary.DatabaseHelper;
import com.dortelor.mybookslibrary.R;

import java.util.ArrayList;

public class PerformActions {

	/**
	 * Supplies the preferences file, the string resources and the constructor argument for every
	 * DatabaseHelper this class opens.
	 */
	private Context context;

	public PerformActions(Context context) {
        super();
		this.context = context;
	}


	/****************************
	 *	SORTS AND RETURNS ALL BOOKS FROM DESIRED LIST
	 ***************************/
	public ArrayList getAllList(Integer listType){

		// Each list keeps its own preference key, and when nothing is saved the default of 1
		// selects A-Z ordering below.
		Integer sort = -1;
		SharedPreferences savedValue = context.getSharedPreferences("SORTING", Context.MODE_PRIVATE);
		if (listType == 0){
			sort = savedValue.getInt("sort_library", 1);
		}else if (listType == 1){
			sort = savedValue.getInt("sort_read", 1);
		}else if (listType == 2){
			sort = savedValue.getInt("sort_unread", 1);
		}else if (listType == 3){
			sort = savedValue.getInt("sort_purchased", 1);
		}else if (listType == 4){
			sort = savedValue.getInt("sort_digital", 1);
		}else if (listType == 5){
			sort = savedValue.getInt("sort_buy", 1);
		}

		DatabaseHelper database = new DatabaseHelper(context);
		// Uses the same listType as the sort key above, so the preference and the table always
		// refer to the same list.
		String tableName = getTableName(listType);

		Cursor cursor = null;
		if (sort == 0){							// SORT = NO ORDER
			cursor = database.getAllBooks(tableName);
		}else if (sort == 1){ 					// SORT = A-Z
			cursor = database.getAllBooks(tableName,"asc");
		}else if (sort == 2){  					// SORT = Z-A
			cursor = database.getAllBooks(tableName,"desc");
		}
		// An empty table makes moveToFirst return false, so callers get null rather than an empty
		// list and must check for it.
		if (cursor.moveToFirst()) {
			ArrayList gridArray = new ArrayList();
			do {
				// Reads columns by position: 0 to 5, then 11 to 13 and 16. Columns 6 to 10, 14 and
				// 15 (edition through time, as laid out in getDetails) are not carried into the
				// grid item.
				gridArray.add(new ObjectBook(
						cursor.getString(0), // ID
						cursor.getString(1), // BookName
						cursor.getString(2), // Authors
						cursor.getString(3), // Language
						cursor.getString(4), // Year
						cursor.getString(5), // ISBN
						cursor.getString(11), // Price
						cursor.getString(12), // Currency
						cursor.getString(13), // Pages
						cursor.getString(16) // GoogleID

				));
			} while (cursor.moveToNext());
			// The cursor is closed before its helper on both return paths.
			cursor.close();
			database.close();
			return gridArray;
		}
		else{
			cursor.close();
			database.close();
			return null;
		}
	}

	/****************************
	 *	SORTS, SEARCHES AND RETURNS PARTICULAR BOOKS FROM DESIRED LIST
	 ***************************/
	public ArrayList doSearch(String condition, Integer listType) {
		// Repeats the sort lookup from getAllList, so a renamed preference key has to be changed
		// in both methods.
		Integer sort = -1;
		SharedPreferences savedValue = context.getSharedPreferences("SORTING", Context.MODE_PRIVATE);
		if (listType == 0){
			sort = savedValue.getInt("sort_library", 1);
		}else if (listType == 1){
			sort = savedValue.getInt("sort_read", 1);
		}else if (listType == 2){
			sort = savedValue.getInt("sort_unread", 1);
		}else if (listType == 3){
			sort = savedValue.getInt("sort_purchased", 1);
		}else if (listType == 4){
			sort = savedValue.getInt("sort_digital", 1);
		}else if (listType == 5){
			sort = savedValue.getInt("sort_buy", 1);
		}

		DatabaseHelper database = new DatabaseHelper(context);
		String tableName = getTableName(listType);
		Cursor cursor = null;
		if (sort == 0){							// SORT = NO ORDER
			cursor = database.getAllBooks(tableName);
		}else if (sort == 1){				    // SORT = A-Z
			cursor = database.getAllBooks(tableName,"asc");
		}else if (sort == 2){				// SORT = Z-A
			cursor = database.getAllBooks(tableName,"desc");
		}

		// Filtering happens here in Java over every row the query returned, not in SQL.
		if (cursor.moveToFirst()) {
			ArrayList gridArray = new ArrayList();
			do {
				String name = cursor.getString(1);
				String authors = cursor.getString(2);
				String language = cursor.getString(3);
				String year = cursor.getString(4);
				String isbn = cursor.getString(5);
				String price = cursor.getString(11);
				String currency = cursor.getString(12);
				String pages = cursor.getString(13);

				// Null columns become empty strings so the toLowerCase and contains calls below do
				// not throw on a missing field.
				if (name == null || name.equals("")) { name = ""; }
				if (authors == null || authors.equals("")) { authors = ""; }
				if (language == null || language.equals("")) { language = ""; }
				if (year == null || year.equals("")) { year = ""; }
				if (isbn == null || isbn.equals("")) { isbn = ""; }
				if (price == null || price.equals("")) { price = ""; }
				if (currency == null || currency.equals("")) { currency = ""; }
				if (pages == null || pages.equals("")) { pages = ""; }

				// A row matches when the condition is a case-insensitive substring of any of eight
				// fields. For example "tol" matches author "Tolkien" because
				// "tolkien".contains("tol") is true. The ID and GoogleID are not searched, and an
				// empty condition matches every row because every string contains "".
				if ((name.toLowerCase().contains(condition.toLowerCase())) || (authors.toLowerCase().contains(condition.toLowerCase())) || (language.toLowerCase().contains(condition.toLowerCase())) || (year.toLowerCase().contains(condition.toLowerCase())) || (isbn.toLowerCase().contains(condition.toLowerCase())) || (price.toLowerCase().contains(condition.toLowerCase())) || (currency.toLowerCase().contains(condition.toLowerCase())) || (pages.toLowerCase().contains(condition.toLowerCase()))) {
					// Builds the item from raw cursor values, so a field that was matched as "" is
					// still null in the result.
					gridArray.add(new ObjectBook(
							cursor.getString(0), // ID
							cursor.getString(1), // BookName
							cursor.getString(2), // Authors
							cursor.getString(3), // Language
							cursor.getString(4), // Year
							cursor.getString(5), // ISBN
							cursor.getString(11), // Price
							cursor.getString(12), // Currency
							cursor.getString(13), // Pages
							cursor.getString(16) // GoogleID

					));
				}
			} while (cursor.moveToNext());
			cursor.close();
			database.close();
			// A table with rows but no matches returns an empty list, while an empty table returns
			// null.
			return gridArray;
		}
		cursor.close();
		database.close();
		return null;
	}

	/****************************
	 *	CHECKS AND RETURNS A BOOK FROM DESIRED LIST
	 ***************************/
	public boolean checkBook(String bookName, Integer listType) {
		String tableName = getTableName(listType);
		boolean trueOrFalse = false;
		DatabaseHelper database = new DatabaseHelper(context);
		Cursor cursor = database.getBook(bookName, tableName);
		if (cursor.moveToFirst()) {
			do {
				// Re-checks the name column itself, so the result is true only if some returned
				// row's name equals bookName ignoring case. For example "dune" matches "Dune" but
				// not "Dune Messiah".
				if (bookName.equalsIgnoreCase(cursor.getString(1))){
					trueOrFalse = true;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return trueOrFalse;
	}

	/****************************
	 *	CHECKS AND RETURNS A COLUMN VALUE FROM DESIRED LIST, GET BOOK WITH ITS ID
	 ***************************/
	public String getBookWithID(String bookID, int listType, int column) {
		// column is a raw cursor index using the same layout as getDetails, for example 16 for the
		// GoogleID.
		String tableName = getTableName(listType);
		String value = null;
		DatabaseHelper database = new DatabaseHelper(context);
		Cursor cursor = database.getBookWithID(bookID, tableName);
		if (cursor.moveToFirst()) {
			// Only the first row is read, and value stays null when no row has this ID.
			value = cursor.getString(column);
		}
		cursor.close();
		database.close();
		return value;
	}

	/****************************
	 *	ADDS A BOOK TO DESIRED LIST
	 ***************************/
	public boolean addBook(String name, String author, String language, String year, String isbn, String edition, String category, String genre, String publisher, String publishedDate, String price, String currency, String pages, String date, String time, String googleID, int listType){
		DatabaseHelper database = new DatabaseHelper(context);
		String tableName = getTableName(listType);
		// The helper's success flag is returned unchanged.
		boolean value = database.addBook(name, author, language, year, isbn, edition, category, genre, publisher, publishedDate, price, currency, pages, date, time, googleID, tableName);
		database.close();
		return value;
	}

	/****************************
	 *	COPIES BOOK INFO FROM ONE LIST TO OTHER
	 ***************************/
	public boolean copyBook(String bookID, String newBookName, Integer listTo, Integer listFrom){
		boolean trueFalse;
		DatabaseHelper database = new DatabaseHelper(context);
		String sourceTable = getTableName(listFrom);

		// Column 1, the stored name, is never read here because the copy takes newBookName
		// instead.
		Cursor cursor_copy = database.getBookWithID(bookID, sourceTable);
		String bookAuthor, bookISBN, bookEdition,  bookCategory, bookGenre, bookPublisher, bookPublished, bookPrice, bookCurrency, bookPages, bookDate, bookTime, bookGoogleID, bookLanguage, bookYear;

		if (cursor_copy.moveToFirst()) {
			bookAuthor = cursor_copy.getString(2);
			bookLanguage = cursor_copy.getString(3);
			bookYear = cursor_copy.getString(4);
			bookISBN = cursor_copy.getString(5);
			bookEdition = cursor_copy.getString(6);
			bookCategory = cursor_copy.getString(7);
			bookGenre = cursor_copy.getString(8);
			bookPublisher = cursor_copy.getString(9);
			bookPublished = cursor_copy.getString(10);
			bookPrice = cursor_copy.getString(11);
			bookCurrency = cursor_copy.getString(12);
			bookPages = cursor_copy.getString(13);
			bookDate = cursor_copy.getString(14);
			bookTime = cursor_copy.getString(15);
			bookGoogleID = cursor_copy.getString(16);
		}
		else{
			bookAuthor = null;
			bookISBN = null;
			bookEdition = null;
			bookCategory = null;
			bookGenre = null;
			bookPublisher = null;
			bookPublished = null;
			bookPrice = null;
			bookCurrency = null;
			bookPages = null;
			bookDate = null;
			bookTime = null;
			bookGoogleID = null;
			bookLanguage = null;
			bookYear = null;
		}

		// addBook opens a second DatabaseHelper while this one is still open, and its flag becomes
		// the result.
		trueFalse = addBook(newBookName, bookAuthor, bookLanguage, bookYear, bookISBN, bookEdition,  bookCategory, bookGenre,  bookPublisher, bookPublished, bookPrice, bookCurrency, bookPages, bookDate, bookTime, bookGoogleID, listTo);
		cursor_copy.close();
		database.close();
		return trueFalse;
	}

	/****************************
	 *	MOVES BOOK INFO FROM ONE LIST TO OTHER AND DELETES BOOK FROM SOURCE LIST
	 ***************************/
	public boolean moveBook(String bookID, String newBookName, Integer listTo, Integer listFrom){
		boolean trueFalse;
		DatabaseHelper database = new DatabaseHelper(context);
		String sourceTable = getTableName(listFrom);

		// Reads the source row the same way copyBook does, with the same null fallback when the ID
		// is missing.
		Cursor cursor_copy = database.getBookWithID(bookID, sourceTable);
		String bookAuthor, bookISBN, bookEdition,  bookCategory, bookGenre, bookPublisher, bookPublished, bookPrice, bookCurrency, bookPages, bookDate, bookTime, bookGoogleID, bookLanguage, bookYear;

		if (cursor_copy.moveToFirst()) {
			bookAuthor = cursor_copy.getString(2);
			bookLanguage = cursor_copy.getString(3);
			bookYear = cursor_copy.getString(4);
			bookISBN = cursor_copy.getString(5);
			bookEdition = cursor_copy.getString(6);
			bookCategory = cursor_copy.getString(7);
			bookGenre = cursor_copy.getString(8);
			bookPublisher = cursor_copy.getString(9);
			bookPublished = cursor_copy.getString(10);
			bookPrice = cursor_copy.getString(11);
			bookCurrency = cursor_copy.getString(12);
			bookPages = cursor_copy.getString(13);
			bookDate = cursor_copy.getString(14);
			bookTime = cursor_copy.getString(15);
			bookGoogleID = cursor_copy.getString(16);
		}
		else{
			bookAuthor = null;
			bookISBN = null;
			bookEdition = null;
			bookCategory = null;
			bookGenre = null;
			bookPublisher = null;
			bookPublished = null;
			bookPrice = null;
			bookCurrency = null;
			bookPages = null;
			bookDate = null;
			bookTime = null;
			bookGoogleID = null;
			bookLanguage = null;
			bookYear = null;
		}

		int delete_value;

		boolean copy_value = addBook(newBookName, bookAuthor, bookLanguage, bookYear, bookISBN, bookEdition,  bookCategory, bookGenre,  bookPublisher, bookPublished, bookPrice, bookCurrency, bookPages, bookDate, bookTime, bookGoogleID, listTo);
		cursor_copy.close();
		// The source row is deleted only after the insert reports success, so a failed insert
		// leaves the source list untouched.
		if (copy_value){
			delete_value = deleteID(bookID, listFrom);
		}else {
			delete_value = -1;
		}
		// 0 or -1
		if ((delete_value != -1) && (delete_value != 0)){
			trueFalse = true;
		}else{
			trueFalse = false;
		}

		database.close();

		return trueFalse;
	}

	/****************************
	 *	SHOWS DETAILS OF A BOOK FROM DESIRED LIST
	 ***************************/
	public ObjectBook getDetails(String bookID, int listType){

		String bookName, bookAuthor, bookISBN, bookEdition,  bookCategory, bookGenre, bookPublisher, bookPublished, bookPrice, bookCurrency, bookPages, bookDate, bookTime, bookLanguage, bookYear, bookGoogle, currentList;
		// The empty ObjectBook is returned as-is when no row matches, so callers never receive
		// null here.
		ObjectBook book = new ObjectBook();

		String tableName = getTableName(listType);

		DatabaseHelper database = new DatabaseHelper(context);

		// The localized list name is stored on the book only when the row is found.
		currentList = getListName(listType);
		Cursor cursor = database.getDetails(bookID, tableName);

		if (cursor.moveToFirst()) {
			// Column order here (1 name through 16 GoogleID) is the layout that the index-based
			// reads elsewhere in this class assume.
			bookName = cursor.getString(1); // bookName
			bookAuthor = cursor.getString(2); // bookAuthor
			bookLanguage = cursor.getString(3); // bookLanguage
			bookYear = cursor.getString(4); // bookYear
			bookISBN = cursor.getString(5); // bookISBN
			bookEdition = cursor.getString(6);
			bookCategory = cursor.getString(7);
			bookGenre = cursor.getString(8);
			bookPublisher = cursor.getString(9);
			bookPublished = cursor.getString(10);
			bookPrice = cursor.getString(11);
			bookCurrency = cursor.getString(12);
			bookPages = cursor.getString(13);
			bookDate = cursor.getString(14);
			bookTime = cursor.getString(15);
			bookGoogle = cursor.getString(16);

			book.setBook(bookName);
			book.setAuthors(bookAuthor);
			book.setLanguage(bookLanguage);
			book.setYear(bookYear);
			book.setISBN(bookISBN);
			book.setEdition(bookEdition);
			book.setCategory(bookCategory);
			book.setGenre(bookGenre);
			book.setPublisher(bookPublisher);
			book.setPublishedDate(bookPublished);
			book.setPrice(bookPrice);
			book.setCurrency(bookCurrency);
			book.setPages(bookPages);
			book.setDate(bookDate);
			book.setTime(bookTime);
			book.setGoogleID(bookGoogle);
			book.setList(currentList);

		}
		cursor.close();
		database.close();
		return book;
	}

	/****************************
	 *	RENAMES A BOOK FROM DESIRED LIST
	 ***************************/
	public int renameBook(String bookID, String newBookName, Integer listType) {
		DatabaseHelper database = new DatabaseHelper(context);
		String tableName = getTableName(listType);
		// The helper's int result is passed through unchanged.
		int value = database.renameBook(bookID, newBookName, tableName);
		database.close();
		return value;
	}

	/****************************
	 *	UPDATES A BOOK FROM DESIRED LIST
	 ***************************/
	public int updateBook(String bookID, String name, String author, String language, String year, String isbn, String edition, String category, String genre, String publisher, String publishedDate, String price, String currency, String pages, String date, String time, String googleID, Integer listType){
		DatabaseHelper database = new DatabaseHelper(context);
		String tableName = getTableName(listType);
		// Every field is passed as given, and the helper's int result is returned without
		// interpretation.
		int value = database.updateBook(bookID, name, author, language, year, isbn, edition, category, genre, publisher, publishedDate, price, currency, pages, date, time, googleID, tableName);
		database.close();
		return value;
	}

	/****************************
	 *	DELETES A BOOK FROM DESIRED LIST
	 ***************************/
	public Integer deleteID(String bookID, Integer listType){
		DatabaseHelper database = new DatabaseHelper(context);
		String tableName = getTableName(listType);
		// moveBook treats this value as a removed-row count, where 0 means nothing matched the ID.
		int value = database.deleteID(bookID, tableName);
		database.close();
		return value;
	}

	/****************************
	 *	DELETES ALL BOOKS FROM DESIRED LIST
	 ***************************/
	public Integer deleteAllBooks(Integer listType){
		DatabaseHelper database = new DatabaseHelper(context);
		String tableName = getTableName(listType);
		// Clears only the table mapped from listType; the other lists are untouched.
		int value = database.deleteAllBooks(tableName);
		database.close();
		return value;
	}

	/****************************
	 *	RETURNS THE TOTAL NO. OF BOOKS IN THE DESIRE LIST
	 ***************************/
	public Long countAllBooks(Integer listType){
		DatabaseHelper database = new DatabaseHelper(context);
		String tableName = getTableName(listType);
		// Count for one list, returned as the helper's Long.
		Long count = database.countAllBooks(tableName);
		database.close();
		return count;
	}

	/****************************
	 *	RETURNS THE TOTAL NO. OF BOOKS IN THE DATABASE
	 ***************************/
	public int countAllBooksInDatabase(){
		DatabaseHelper database = new DatabaseHelper(context);
		int value = 0;
		// These names must stay identical to the strings in getTableName, since this list repeats
		// them instead of calling it.
		String[] allTable = {
				"TABLE_LIBRARY",
				"TABLE_READ",
				"TABLE_UNREAD",
				"TABLE_PURCHASED",
				"TABLE_DIGITAL",
				"TABLE_BUY"
		};
		for (String eachTable : allTable) {
			// Each Long count is added into an int through compound assignment, which narrows it
			// implicitly.
			value += database.countAllBooks(eachTable);
		}
		database.close();
		return value;
	}

	/****************************
	 *	RETURNS THE LIST NAME ACCORDING TO ITS ID
	 ***************************/
	public String getListName(int listType){
		String name;
		// Values outside 0 to 5 yield null rather than a default name.
		if (listType == 0) {
			name = context.getResources().getString(R.string.Library_List);
		} else if (listType == 1) {
			name = context.getResources().getString(R.string.Read_List);
		} else if (listType == 2) {
			name = context.getResources().getString(R.string.UnRead_List);
		} else if (listType == 3) {
			name = context.getResources().getString(R.string.Purchased_List);
		} else if (listType == 4) {
			name = context.getResources().getString(R.string.Digital_List);
		} else if (listType == 5) {
			name = context.getResources().getString(R.string.Buy_List);
		} else {
			name = null;
		}
		return name;
	}

	/****************************
	 *	RETURNS THE TABLE NAME OF THE LIST
	 ***************************/
	public String getTableName(int listType){
		String name;
		// These strings are the table names handed to DatabaseHelper by every data method, and any
		// other listType yields null.
		if (listType == 0) {
			name = "TABLE_LIBRARY";
		} else if (listType == 1) {
			name = "TABLE_READ";
		} else if (listType == 2) {
			name = "TABLE_UNREAD";
		} else if (listType == 3) {
			name = "TABLE_PURCHASED";
		} else if (listType == 4) {
			name = "TABLE_DIGITAL";
		} else if (listType == 5) {
			name = "TABLE_BUY";
		} else {
			name = null;
		}
		return name;
	}


}
