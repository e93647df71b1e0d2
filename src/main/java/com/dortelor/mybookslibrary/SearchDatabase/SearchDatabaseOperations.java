/*
 * Searches the six book tables read through DatabaseHelper for rows whose text fields contain a
 * query, ignoring case. It sorts the hits by title in the order kept under the "SORTING"
 * preferences and shows them in the given RecyclerView through a SearchDatabaseAdapter, or shows a
 * message in messageText when nothing matches. The same object builds the long-press option
 * dialogs for a result and routes each choice to delete, edit, copy or move, share, rename, online
 * search, Google book view or details. Changes made through these dialogs end by rerunning the
 * search that produced the list, chosen by listNumber: 100 means every table, a table number means
 * that table only. Copy and move hand the chosen target list from the list dialog's row tap to its
 * OK button through the "MOVETO" preferences.
 */
package com.dortelor.mybookslibrary.SearchDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dortelor.mybookslibrary.Add_Edit.EditBook;
import com.dortelor.mybookslibrary.CardView.ObjectBook;
import com.dortelor.mybookslibrary.DatabaseHelper;
import com.dortelor.mybookslibrary.Fragments.PerformActions;
import com.dortelor.mybookslibrary.GoogleBook.BookDetailActivity;
import com.dortelor.mybookslibrary.R;
import com.dortelor.mybookslibrary.SearchOnline.SearchActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds the context and views passed in once; each search call replaces arrayList and adapter, so
 * the object keeps only the latest results.
 */
public class SearchDatabaseOperations {

    /**
     * Supplies resources, preferences, toasts and activity starts, and owns every AlertDialog
     * built here.
     */
    private Context context;
    /**
     * Rebuilt as a new list at the start of each search and handed to the new adapter, so an older
     * adapter keeps its own earlier list.
     */
    private ArrayList<ObjectBook> arrayList;
    /**
     * Replaced on every search that finds rows; a search that finds none leaves this field as it
     * was but sets the RecyclerView's adapter to null.
     */
    private SearchDatabaseAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Shown with a "no records" text when a search is empty, hidden when it finds rows.
     */
    private TextView messageText;

    /**
     * Only stores references; nothing is shown until getSearchResultsAll or getSearchResults runs.
     */
    public SearchDatabaseOperations(Context context, RecyclerView recyclerView, TextView messageText) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.messageText = messageText;
    }


    //Search results for all lists...
    public void getSearchResultsAll(String query) {

        //Open DatabaseHelper to retrieve and search each item...
        DatabaseHelper myDatabaseHelper = new DatabaseHelper(context);
        // A fresh list per call, so results from an earlier query never mix into this one.
        arrayList = new ArrayList<ObjectBook>();
        // Order matters: index x becomes the fragment number stored on each result, and the same 0
        // to 5 order is used by the list labels in move and the position values in moveto.
        String[] tableNames = {"TABLE_LIBRARY", "TABLE_READ", "TABLE_UNREAD", "TABLE_PURCHASED", "TABLE_DIGITAL", "TABLE_BUY"};

        for (int x = 0; x < tableNames.length; x++) {

            // The -1 and null starting values are replaced for every x from 0 to 5, so each result
            // carries a real number and label.
            int fragmentNumber = -1;
            String fragmentList = null;

            // Each index maps to the same fragment number and its label, for example x = 3 gives
            // fragment number 3 and the Purchased_List text.
            if (x == 0) {
                fragmentNumber = 0;
                fragmentList = context.getResources().getString(R.string.Library_List);
            } else if (x == 1) {
                fragmentNumber = 1;
                fragmentList = context.getResources().getString(R.string.Read_List);
            } else if (x == 2) {
                fragmentNumber = 2;
                fragmentList = context.getResources().getString(R.string.UnRead_List);
            } else if (x == 3) {
                fragmentNumber = 3;
                fragmentList = context.getResources().getString(R.string.Purchased_List);
            } else if (x == 4) {
                fragmentNumber = 4;
                fragmentList = context.getResources().getString(R.string.Digital_List);
            } else if (x == 5) {
                fragmentNumber = 5;
                fragmentList = context.getResources().getString(R.string.Buy_List);
            }

            //Retrieve cursor from DatabaseHelper...
            Cursor cursor = myDatabaseHelper.getAllBooks(tableNames[x]);

            // moveToFirst returns false for an empty table, so nothing is added; the do-while
            // reads the first row before the first moveToNext.
            if (cursor.moveToFirst()) {
                do {

                    //Retrieve search terms...
                    String retrieveBook = cursor.getString(1);
                    // Indexes follow the column order of the cursor from getAllBooks: columns 1 to
                    // 5 and 11 to 13 are searched, while 0, 6 to 10 and 14 to 16 are not.
                    String retrieveAuthors = cursor.getString(2);
                    String retrieveLanguage = cursor.getString(3);
                    String retrieveYear = cursor.getString(4);
                    String retrieveISBN = cursor.getString(5);
                    String retrievePrice = cursor.getString(11);
                    String retrieveCurrency = cursor.getString(12);
                    String retrievePages = cursor.getString(13);

                    // Turning null into "" keeps toLowerCase in the match test from throwing; a
                    // value that is already "" stays as it is, and an empty field can only match
                    // an empty query.
                    if (retrieveBook == null || retrieveBook.equals("")) {
                        retrieveBook = "";
                    }
                    if (retrieveAuthors == null || retrieveAuthors.equals("")) {
                        retrieveAuthors = "";
                    }
                    if (retrieveLanguage == null || retrieveLanguage.equals("")) {
                        retrieveLanguage = "";
                    }
                    if (retrieveYear == null || retrieveYear.equals("")) {
                        retrieveYear = "";
                    }
                    if (retrieveISBN == null || retrieveISBN.equals("")) {
                        retrieveISBN = "";
                    }
                    if (retrievePrice == null || retrievePrice.equals("")) {
                        retrievePrice = "";
                    }
                    if (retrieveCurrency == null || retrieveCurrency.equals("")) {
                        retrieveCurrency = "";
                    }
                    if (retrievePages == null || retrievePages.equals("")) {
                        retrievePages = "";
                    }

                    // A row matches when the query appears anywhere, ignoring case, in the title,
                    // authors, language, year, ISBN, price, currency or pages. An empty
                    // query matches every row, because every string contains "".
                    if (retrieveBook.toLowerCase().contains(query.toLowerCase()) ||
                            retrieveAuthors.toLowerCase().contains(query.toLowerCase()) ||
                            retrieveLanguage.toLowerCase().contains(query.toLowerCase()) ||
                            retrieveYear.toLowerCase().contains(query.toLowerCase()) ||
                            retrieveISBN.toLowerCase().contains(query.toLowerCase()) ||
                            retrievePrice.toLowerCase().contains(query.toLowerCase()) ||
                            retrieveCurrency.toLowerCase().contains(query.toLowerCase()) ||
                            retrievePages.toLowerCase().contains(query.toLowerCase())) {

                        // The object is filled from the cursor again rather than from the copies
                        // above, which serve only the match test; the ID from column 0 and the
                        // Google ID from column 16 are stored but never searched.
                        ObjectBook object = new ObjectBook(

                                cursor.getString(0),        //ID
                                cursor.getString(1),        //Book
                                cursor.getString(2),        //Authors
                                cursor.getString(3),        //Language
                                cursor.getString(4),        //Year
                                cursor.getString(5),        //ISBN
                                cursor.getString(11),       //Price
                                cursor.getString(12),       //Currency
                                cursor.getString(13),       //Pages
                                cursor.getString(16));      //Google ID

                        // Tagging each hit with its table's label and number lets a mixed result
                        // list still tell which table a row lives in; the number is stored as
                        // text, e.g. "4" for the digital table.
                        object.setList(fragmentList);
                        object.setFragmentNumber(Integer.toString(fragmentNumber));
                        arrayList.add(object);
                    }

                } while (cursor.moveToNext());
            }
            // Each table's cursor is closed before the next table is queried, while the helper
            // stays open until all six are read.
            cursor.close();
        }
        // The helper is closed only after the last table, so one helper instance serves all six
        // queries.
        myDatabaseHelper.close();

        //Sort ArrayList according to sorting preference...
        SharedPreferences sharedPreferences = context.getSharedPreferences("SORTING", context.MODE_PRIVATE);
        // A missing "searching" key reads as 0, so A to Z is the default; any value other than 0
        // sorts Z to A.
        int checked = sharedPreferences.getInt("searching", 0);

        if (checked == 0) {

            //Sort ArrayList A to Z according to Book field...
            Collections.sort(arrayList, new Comparator<ObjectBook>() {
                @Override
                public int compare(ObjectBook a, ObjectBook b) {
                    // compareToIgnoreCase puts "apple" before "Banana"; Collections.sort is
                    // stable, so equal titles from different tables keep table order, Library
                    // first.
                    return a.getBook().compareToIgnoreCase(b.getBook());
                }
            });

        } else {

            //Sort ArrayList Z to A according to Book field...
            Collections.sort(arrayList, new Comparator<ObjectBook>() {
                @Override
                public int compare(ObjectBook a, ObjectBook b) {
                    // Swapping the arguments reverses the order, so "Banana" now comes before
                    // "apple", while equal titles still keep table order.
                    return b.getBook().compareToIgnoreCase(a.getBook());
                }
            });
        }

        //Check ArrayList...
        if (arrayList.size() == 0) {

            // The message names the whole database because all six tables were searched.
            String name = context.getResources().getString(R.string.Entire_Database);
            messageText.setText(context.getResources().getString(R.string.No_records_found_in)
                    + " " + name);
            messageText.setVisibility(View.VISIBLE);

            //Reset and print adapter to RecyclerView...
            recyclerView.setAdapter(null);

        } else if (arrayList.size() > 0) {

            // Results exist: the message is hidden, and the adapter gets the query and the value
            // 100, which delete, moveto and rename read as "rerun getSearchResultsAll".
            messageText.setVisibility(View.GONE);

            //Print adapter to RecyclerView...
            adapter = new SearchDatabaseAdapter(

                    context, arrayList, recyclerView, messageText, query, 100);
            // Setting a new adapter replaces whatever rows the previous search showed.
            recyclerView.setAdapter(adapter);
        }
    }


    //Search results for individual list
    public void getSearchResults(String query, int number) {

        //Open database to retrieve and search each item...
        DatabaseHelper myDatabaseHelper = new DatabaseHelper(context);
        // Same matching and sorting as getSearchResultsAll, but over one table. number indexes
        // tableNames directly, so it must be 0 to 5, or the array lookup throws.
        arrayList = new ArrayList<ObjectBook>();
        String[] tableNames = {"TABLE_LIBRARY", "TABLE_READ", "TABLE_UNREAD", "TABLE_PURCHASED", "TABLE_DIGITAL", "TABLE_BUY"};
        // fragmentNumber ends equal to number and is paired with that table's label, which also
        // names the table in the no-results message.
        int fragmentNumber = -1;
        String fragmentList = null;

        if (number == 0) {
            fragmentNumber = 0;
            fragmentList = context.getResources().getString(R.string.Library_List);
        } else if (number == 1) {
            fragmentNumber = 1;
            fragmentList = context.getResources().getString(R.string.Read_List);
        } else if (number == 2) {
            fragmentNumber = 2;
            fragmentList = context.getResources().getString(R.string.UnRead_List);
        } else if (number == 3) {
            fragmentNumber = 3;
            fragmentList = context.getResources().getString(R.string.Purchased_List);
        } else if (number == 4) {
            fragmentNumber = 4;
            fragmentList = context.getResources().getString(R.string.Digital_List);
        } else if (number == 5) {
            fragmentNumber = 5;
            fragmentList = context.getResources().getString(R.string.Buy_List);
        }

        //Retrieve cursor from DatabaseHelper...
        Cursor cursor = myDatabaseHelper.getAllBooks(tableNames[number]);

        // An empty table makes moveToFirst false and leaves the list empty, which leads to the "no
        // records" message.
        if (cursor.moveToFirst()) {
            do {

                //Retrieve search terms...
                String retrieveBook = cursor.getString(1);
                // Same columns and null handling as in getSearchResultsAll, so a query finds the
                // same rows in one table as the all-tables search finds there.
                String retrieveAuthors = cursor.getString(2);
                String retrieveLanguage = cursor.getString(3);
                String retrieveYear = cursor.getString(4);
                String retrieveISBN = cursor.getString(5);
                String retrievePrice = cursor.getString(11);
                String retrieveCurrency = cursor.getString(12);
                String retrievePages = cursor.getString(13);

                if (retrieveBook == null || retrieveBook.equals("")) {
                    retrieveBook = "";
                }
                if (retrieveAuthors == null || retrieveAuthors.equals("")) {
                    retrieveAuthors = "";
                }
                if (retrieveLanguage == null || retrieveLanguage.equals("")) {
                    retrieveLanguage = "";
                }
                if (retrieveYear == null || retrieveYear.equals("")) {
                    retrieveYear = "";
                }
                if (retrieveISBN == null || retrieveISBN.equals("")) {
                    retrieveISBN = "";
                }
                if (retrievePrice == null || retrievePrice.equals("")) {
                    retrievePrice = "";
                }
                if (retrieveCurrency == null || retrieveCurrency.equals("")) {
                    retrieveCurrency = "";
                }
                if (retrievePages == null || retrievePages.equals("")) {
                    retrievePages = "";
                }

                // Same substring rule as the all-tables search: query "TOL" matches the authors
                // value "Tolkien" because both sides are lower-cased first.
                if (retrieveBook.toLowerCase().contains(query.toLowerCase()) ||
                        retrieveAuthors.toLowerCase().contains(query.toLowerCase()) ||
                        retrieveLanguage.toLowerCase().contains(query.toLowerCase()) ||
                        retrieveYear.toLowerCase().contains(query.toLowerCase()) ||
                        retrieveISBN.toLowerCase().contains(query.toLowerCase()) ||
                        retrievePrice.toLowerCase().contains(query.toLowerCase()) ||
                        retrieveCurrency.toLowerCase().contains(query.toLowerCase()) ||
                        retrievePages.toLowerCase().contains(query.toLowerCase())) {

                    // Built from the raw cursor values, as in the all-tables search, with columns
                    // 0 and 16 carried along unsearched.
                    ObjectBook object = new ObjectBook(

                            cursor.getString(0),        //ID
                            cursor.getString(1),        //Book
                            cursor.getString(2),        //Authors
                            cursor.getString(3),        //Language
                            cursor.getString(4),        //Year
                            cursor.getString(5),        //ISBN
                            cursor.getString(11),       //Price
                            cursor.getString(12),       //Currency
                            cursor.getString(13),       //Pages
                            cursor.getString(16));      //Google ID

                    // The label and number are the same for every hit, since only one table is
                    // read.
                    object.setList(fragmentList);
                    object.setFragmentNumber(Integer.toString(fragmentNumber));
                    arrayList.add(object);
                }

            } while (cursor.moveToNext());
        }
        // With one cursor only, cursor and helper are both closed right after the scan, before
        // sorting.
        cursor.close();
        myDatabaseHelper.close();



        //Sort ArrayList according to sorting preference...
        SharedPreferences sharedPreferences = context.getSharedPreferences("SORTING", context.MODE_PRIVATE);
        // Same preference file and key as the all-tables search, so one setting orders both kinds
        // of result.
        int checked = sharedPreferences.getInt("searching", 0);

        if (checked == 0) {

            //Sort ArrayList A to Z according to Book field...
            Collections.sort(arrayList, new Comparator<ObjectBook>() {
                @Override
                public int compare(ObjectBook a, ObjectBook b) {
                    return a.getBook().compareToIgnoreCase(b.getBook());
                }
            });

        } else {

            //Sort ArrayList Z to A according to Book field...
            Collections.sort(arrayList, new Comparator<ObjectBook>() {
                @Override
                public int compare(ObjectBook a, ObjectBook b) {
                    return b.getBook().compareToIgnoreCase(a.getBook());
                }
            });
        }


        //Check ArrayList...
        if (arrayList.size() == 0) {

            // Here the message names the searched list, e.g. the Read_List label for number 1.
            messageText.setText(context.getResources().getString(R.string.No_records_found_in)
                    + " " + fragmentList);
            messageText.setVisibility(View.VISIBLE);

            //Reset and print adapter to RecyclerView...
            recyclerView.setAdapter(null);

        } else if (arrayList.size() > 0) {

            // Passing number instead of 100 makes later refreshes call getSearchResults(query,
            // number) for this table only.
            messageText.setVisibility(View.GONE);

            //Print adapter to RecyclerView...
            adapter = new SearchDatabaseAdapter(context, arrayList, recyclerView, messageText, query, number);
            // The new adapter replaces the rows from any earlier search.
            recyclerView.setAdapter(adapter);
        }
    }


    //Open popup for longclick options in activity layouts...
    public void showOptions(final String id, final String selectedBook, final int fragmentNumber, final String query, final int listNumber) {

        // Positions in this array are the which values tested below; inserting or reordering an
        // entry shifts every later choice to a different action.
        String[] options = {

                context.getResources().getString(R.string.Delete),
                context.getResources().getString(R.string.Edit),
                context.getResources().getString(R.string.Copy_To),
                context.getResources().getString(R.string.Move_to),
                context.getResources().getString(R.string.Share),
                context.getResources().getString(R.string.Rename),
                context.getResources().getString(R.string.Search_Google_Books),
                context.getResources().getString(R.string.Details)
        };

        // An items dialog: a tap runs the matching action and closes the list.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.Options);
        alert.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {

                    // query and listNumber are passed on so a successful delete can rerun the same
                    // search and drop the row from the screen.
                    delete(id, selectedBook, fragmentNumber, query, listNumber);

                } else if (which == 1) {

                    edit(id, selectedBook, fragmentNumber);

                } else if (which == 2) {

                    // 1 marks copy; move and moveto treat only 1 as copy, so the 2 below, like any
                    // other value, means move.
                    int copy = 1;
                    move(id, selectedBook, fragmentNumber, query, copy, listNumber);

                } else if (which == 3) {

                    int move = 2;
                    move(id, selectedBook, fragmentNumber, query, move, listNumber);

                } else if (which == 4) {

                    // Share needs only the title; no table or id is involved.
                    share(selectedBook);

                } else if (which == 5) {

                    rename(id, selectedBook, fragmentNumber, query, listNumber);

                } else if (which == 6) {

                    search(selectedBook);

                } else if (which == 7) {

                    // Details reads the row again by id and fragment number rather than using the
                    // search result object.
                    details(id, fragmentNumber);

                }
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }


    //Open popup for longclick options in activity layouts...
    public void showOptions2(final String id, final String selectedBook, final String googleID, final int fragmentNumber, final String query, final int listNumber) {

        String[] options = {

                context.getResources().getString(R.string.Delete),
                context.getResources().getString(R.string.Edit),
                context.getResources().getString(R.string.Copy_To),
                context.getResources().getString(R.string.Move_to),
                context.getResources().getString(R.string.Share),
                context.getResources().getString(R.string.Rename),
                context.getResources().getString(R.string.Search_Google_Books),
                context.getResources().getString(R.string.View_Google_Book),
                context.getResources().getString(R.string.Details)
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.Options);
        alert.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Positions 0 to 6 run the same actions as in showOptions; only 7 and 8 differ.
                if (which == 0) {

                    delete(id, selectedBook, fragmentNumber, query, listNumber);

                } else if (which == 1) {

                    edit(id, selectedBook, fragmentNumber);

                } else if (which == 2) {

                    int copy = 1;
                    move(id, selectedBook, fragmentNumber, query, copy, listNumber);

                } else if (which == 3) {

                    int move = 2;
                    move(id, selectedBook, fragmentNumber, query, move, listNumber);

                } else if (which == 4) {

                    share(selectedBook);

                } else if (which == 5) {

                    rename(id, selectedBook, fragmentNumber, query, listNumber);

                } else if (which == 6) {

                    search(selectedBook);

                } else if (which == 7) {

                    // Opens the Google book page for the stored Google ID with the title passed
                    // along.
                    view(selectedBook, googleID);

                } else if (which == 8) {

                    details(id, fragmentNumber);

                }
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }


    //Options for longclick delete popup in activities layouts...
    private void delete(final String id, final String selectedBook, final int fragmentNumber, final String query, final int listNumber) {

        // Confirmation step: nothing is deleted unless OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.Delete) + ": " + "\"" + selectedBook + "\"");
        builder.setMessage(R.string.sure_delete_book);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                PerformActions performActions = new PerformActions(context);
                // deleteID returns a count: 0 means no row with this id in that table, 1 or more
                // means rows were removed; a negative value fits neither branch and shows nothing.
                int delete = performActions.deleteID(id, fragmentNumber);

                if (delete == 0) {

                    Toast.makeText(context, "\"" + selectedBook + "\"" + " "
                            + context.getResources().getString(R.string.is_not_found), Toast.LENGTH_SHORT).show();

                } else if (delete >= 1) {

                    // 100 reruns the all-tables search and a value from 0 to 6 reruns
                    // getSearchResults with it; any other listNumber skips the refresh but still
                    // shows the deleted toast.
                    if (listNumber == 100) {
                        getSearchResultsAll(query);
                    } else if (listNumber >= 0 && listNumber <= 6) {
                        getSearchResults(query, listNumber);
                    }

                    Toast.makeText(context, "\"" + selectedBook + "\"" + " "
                            + context.getResources().getString(R.string.is_deleted), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel only dismisses; the row stays.
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                //Don't do anything
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    //Options for longclick edit popup in activities layouts...
    private void edit(String id, String selectedBook, int fragmentNumber) {

        // Opens the edit screen with id and title as string extras and fragmentNumber as an int
        // extra; no refresh runs here, so the shown results stay as they are after editing.
        Intent intent = new Intent(context, EditBook.class);
        intent.putExtra("id", id);
        intent.putExtra("selectedBook", selectedBook);
        intent.putExtra("fragmentNumber", fragmentNumber);
        context.startActivity(intent);
    }


    //Options for longclick move popup in activities layouts...
    private void move(final String id, final String selectedBook, final int fragmentNumber, final String query, int which, final int listNumber) {

        String title;
        String[] fullLists = {

                context.getResources().getString(R.string.Library_List),
                context.getResources().getString(R.string.Read_List),
                context.getResources().getString(R.string.UnRead_List),
                context.getResources().getString(R.string.Purchased_List),
                context.getResources().getString(R.string.Digital_List),
                context.getResources().getString(R.string.Buy_List)
        };

        // selected equals fragmentNumber for 0 to 5; any other value leaves 0, so the Library list
        // is the one left out.
        int selected = 0;
        if (fragmentNumber == 0) {
            selected = 0;
        } else if (fragmentNumber == 1) {
            selected = 1;
        } else if (fragmentNumber == 2) {
            selected = 2;
        } else if (fragmentNumber == 3) {
            selected = 3;
        } else if (fragmentNumber == 4) {
            selected = 4;
        } else if (fragmentNumber == 5) {
            selected = 5;
        }

        //Build the target lists, leaving out the current list...
        String[] lists = new String[fullLists.length - 1];
        // index is 0 until x reaches the current list, then 1, so from there each slot takes the
        // next label. For selected = 2, slots 0 and 1 get labels 0 and 1, and slots 2, 3 and 4 get
        // labels 3, 4 and 5.
        int index = 0;
        for (int x = 0; x < fullLists.length; x++) {
            // The target array has one slot fewer than the full set, so the last x is skipped to
            // keep lists[x] in range.
            if (x == fullLists.length - 1) {
                break;
            }
            if (x == selected) {
                index = 1;
            }
            lists[x] = fullLists[x + index];
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // which only changes the title here; copy versus move is decided in moveto.
        if (which == 1) {
            title = "\"" + selectedBook + "\"" + " " + context.getResources().getString(R.string.Copy_To) + ":";
            alert.setTitle(title);
        } else {
            title = "\"" + selectedBook + "\"" + " " + context.getResources().getString(R.string.Move_to) + ":";
            alert.setTitle(title);
        }

        // -1 starts with no row checked. A row tap writes the chosen label and a selected flag to
        // "MOVETO" with commit, which writes at once, so the OK handler below can read them.
        alert.setSingleChoiceItems(lists, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                SharedPreferences sharedPreferences = context.getSharedPreferences("MOVETO", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("which_list", lists[item]);
                editor.putBoolean("selected", true);
                editor.commit();
            }
        });
        alert.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                SharedPreferences sharedPreferences = context.getSharedPreferences("MOVETO", Context.MODE_PRIVATE);
                // The label is stored and read back rather than the row index, because row indexes
                // in lists shift with the current list left out.
                String whichList = sharedPreferences.getString("which_list", "none");
                boolean check = sharedPreferences.getBoolean("selected", false);

                // If OK is pressed without any row tapped, the flag is false and nothing happens.
                if (check) {
                    int position = -1;

                    // The stored label is matched against the full label set to get the table
                    // number 0 to 5, e.g. the Digital_List text gives position 4.
                    if (whichList.equals(context.getResources().getString(R.string.Library_List))) {
                        position = 0;
                    } else if (whichList.equals(context.getResources().getString(R.string.Read_List))) {
                        position = 1;
                    } else if (whichList.equals(context.getResources().getString(R.string.UnRead_List))) {
                        position = 2;
                    } else if (whichList.equals(context.getResources().getString(R.string.Purchased_List))) {
                        position = 3;
                    } else if (whichList.equals(context.getResources().getString(R.string.Digital_List))) {
                        position = 4;
                    } else if (whichList.equals(context.getResources().getString(R.string.Buy_List))) {
                        position = 5;
                    }

                    // Clearing the flag means a later OK press needs a new row tap.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("selected", false);
                    editor.commit();

                    // which passes through unchanged: 1 copies, anything else moves.
                    moveto(id, selectedBook, position, fragmentNumber, query, which, listNumber);
                }
            }
        });
        alert.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                //Do nothing
            }
        });
        // A row tapped in an earlier, cancelled dialog does not count for this one.
        context.getSharedPreferences("MOVETO", Context.MODE_PRIVATE).edit().putBoolean("selected", false).commit();
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    //Perform move...
    private void moveto(String id, String selectedBook, Integer position, Integer fragmentNumber, String query, int which, int listNumber) {

        String listName = null;
        String alert0 = null;
        String list = null;
        int limit = 0;
        String destination = null;

        // "LIMITS" holds per-list book limits; a missing key gives the default of 50.
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMITS", Context.MODE_PRIVATE);

        // Library needs only its name: it has no limit, lock text, purchase destination or product
        // key.
        if (position == 0) {
            listName = context.getResources().getString(R.string.Library_List);
        } else if (position == 1) {
            listName = context.getResources().getString(R.string.Read_List);
            // alert0 becomes the lock dialog title, destination the purchase entry named in its
            // message, and list the key in "PRODUCTS" that records whether this list was bought.
            alert0 = listName + " " + context.getResources().getString(R.string.is_locked);
            destination = context.getResources().getString(R.string.Buy_Read_List);

            int defaultLimit = 50;
            limit = sharedPreferences.getInt("limit_read", defaultLimit);
            // Each locked list repeats this pattern with its own keys; 50 applies until a limit is
            // stored.
            list = "buy_read_list";

        } else if (position == 2) {
            listName = context.getResources().getString(R.string.UnRead_List);
            alert0 = listName + " " + context.getResources().getString(R.string.is_locked);
            destination = context.getResources().getString(R.string.Buy_UnRead_List);

            int defaultLimit = 50;
            limit = sharedPreferences.getInt("limit_unread", defaultLimit);
            list = "buy_unread_list";

        } else if (position == 3) {
            listName = context.getResources().getString(R.string.Purchased_List);
            alert0 = listName + " " + context.getResources().getString(R.string.is_locked);
            destination = context.getResources().getString(R.string.Buy_Purchased_List);

            int defaultLimit = 50;
            limit = sharedPreferences.getInt("limit_purchased", defaultLimit);
            list = "buy_purchased_list";

        } else if (position == 4) {
            listName = context.getResources().getString(R.string.Digital_List);
            alert0 = listName + " " + context.getResources().getString(R.string.is_locked);
            destination = context.getResources().getString(R.string.Buy_Digital_List);

            int defaultLimit = 50;
            limit = sharedPreferences.getInt("limit_digital", defaultLimit);
            list = "buy_digital_list";

        } else if (position == 5) {
            listName = context.getResources().getString(R.string.Buy_List);
            alert0 = listName + " " + context.getResources().getString(R.string.is_locked);
            destination = context.getResources().getString(R.string.Buy_Buy_List);

            int defaultLimit = 50;
            limit = sharedPreferences.getInt("limit_buy", defaultLimit);
            list = "buy_buy_list";
        }

        // One PerformActions instance serves the duplicate check, the count and the copy or move
        // below.
        PerformActions performActions = new PerformActions(context);

        // Library target: only the duplicate check applies, with no product or count test.
        if (position == 0) {
            boolean check = false;

            // checkBook looks for the title in the target table; a hit blocks the copy or move and
            // leaves check false.
            boolean alreadyPresent = performActions.checkBook(selectedBook, position);

            if (alreadyPresent) {

                Toast.makeText(context, "\"" + selectedBook + "\"" + " "
                        + context.getResources().getString(R.string.is_already_present_in) + " " + listName, Toast.LENGTH_LONG).show();

            } else {

                // which 1 copies the row, keeping the original; any other value moves it out of
                // fragmentNumber's table.
                if (which == 1) {

                    check = performActions.copyBook(id, selectedBook, position, fragmentNumber);

                } else {

                    check = performActions.moveBook(id, selectedBook, position, fragmentNumber);
                }
            }

            // check is true only when copyBook or moveBook reported success; otherwise neither a
            // refresh nor a success toast follows.
            if (check) {

                // Refresh rules match delete: 100 reruns all tables, a value from 0 to 6 reruns
                // that table's search.
                if (listNumber == 100) {
                    getSearchResultsAll(query);
                } else if (listNumber >= 0 && listNumber <= 6) {
                    getSearchResults(query, listNumber);
                }

                if (which == 1) {

                    Toast.makeText(context, "\"" + selectedBook + "\"" + " "
                            + context.getResources().getString(R.string.has_been_copied_to) + " " + listName, Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(context, "\"" + selectedBook + "\"" + " "
                            + context.getResources().getString(R.string.has_been_moved_to) + " " + listName, Toast.LENGTH_LONG).show();
                }
            }

        } else {

            // A list is unlocked when either the full product flag or this list's own flag in
            // "PRODUCTS" is true; both default to false.
            SharedPreferences sharedPreferences2 = context.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE);
            boolean fullProduct = sharedPreferences2.getBoolean("buy_full_product", false);
            boolean boughtList = sharedPreferences2.getBoolean(list, false);

            if (fullProduct == true || boughtList == true) {
                boolean check = false;

                // Unlocked: the same steps as the Library branch, with no count check.
                boolean alreadyPresent = performActions.checkBook(selectedBook, position);

                if (alreadyPresent) {

                    Toast.makeText(context, "\"" + selectedBook + "\"" + " "
                            + context.getResources().getString(R.string.is_already_present_in) + " " + listName, Toast.LENGTH_LONG).show();

                } else {

                    if (which == 1) {

                        check = performActions.copyBook(id, selectedBook, position, fragmentNumber);

                    } else {

                        check = performActions.moveBook(id, selectedBook, position, fragmentNumber);
                    }
                }

                // As above, a failed or blocked operation ends silently after any duplicate toast.
                if (check) {

                    if (listNumber == 100) {
                        getSearchResultsAll(query);
                    } else if (listNumber >= 0 && listNumber <= 6) {
                        getSearchResults(query, listNumber);
                    }

                    if (which == 1) {

                        Toast.makeText(context, "\"" + selectedBook + "\"" + " "
                                + context.getResources().getString(R.string.has_been_copied_to) + " " + listName, Toast.LENGTH_LONG).show();

                    } else {

                        Toast.makeText(context, "\"" + selectedBook + "\"" + " "
                                + context.getResources().getString(R.string.has_been_moved_to) + " " + listName, Toast.LENGTH_LONG).show();
                    }
                }

            } else {

                boolean check = false;
                // Locked: the target's current count is compared with its limit. With limit 50, 49
                // books allow one more, while 50 or more open the lock dialog instead.
                long books = performActions.countAllBooks(position);

                if (books < limit) {

                    // Under the limit: duplicate check, then copy or move, as in the other
                    // branches.
                    boolean alreadyPresent = performActions.checkBook(selectedBook, position);

                    if (alreadyPresent) {

                        Toast.makeText(context, "\"" + selectedBook + "\"" + " "
                                + context.getResources().getString(R.string.is_already_present_in) + " " + listName, Toast.LENGTH_LONG).show();

                    } else {

                        if (which == 1) {

                            check = performActions.copyBook(id, selectedBook, position, fragmentNumber);

                        } else {

                            check = performActions.moveBook(id, selectedBook, position, fragmentNumber);
                        }
                    }

                    if (check) {

                        if (listNumber == 100) {
                            getSearchResultsAll(query);
                        } else if (listNumber >= 0 && listNumber <= 6) {
                            getSearchResults(query, listNumber);
                        }

                        if (which == 1) {

                            Toast.makeText(context, "\"" + selectedBook + "\"" + " "
                                    + context.getResources().getString(R.string.has_been_copied_to) + " " + listName, Toast.LENGTH_LONG).show();

                        } else {

                            Toast.makeText(context, "\"" + selectedBook + "\"" + " "
                                    + context.getResources().getString(R.string.has_been_moved_to) + " " + listName, Toast.LENGTH_LONG).show();
                        }
                    }

                } else {

                    // Limit reached: the message names the action that failed, then the limit with
                    // the Books word, then the menu path to the purchase entry held in
                    // destination.
                    String title = "\"" + selectedBook + "\"";
                    String success = null;
                    if (which == 1) {
                        success = context.getResources().getString(R.string.Cannot_copy) + " " + title;
                    } else {
                        success = context.getResources().getString(R.string.Cannot_move) + " " + title;
                    }

                    // alert0, set for positions 1 to 5, is the title, e.g. the Read_List label
                    // followed by the is_locked text.
                    alert(alert0, success
                            + "\n" + "\n" + context.getResources().getString(R.string.limit_is_reached) + " : " + limit + " " + context.getResources().getString(R.string.Books)
                            + "\n" + "\n" + context.getResources().getString(R.string.buy_to_unlock)
                            + "\n" + "\n" + context.getResources().getString(R.string.Goto) + " > "
                            + context.getResources().getString(R.string.Menu) + " > "
                            + context.getResources().getString(R.string.Buy_Products) + " > "
                            + destination);
                }
            }
        }
    }


    //Options for longclick share popup in activities layouts...
    private void share(String selectedBook) {

        // The shared text is the Book label, a colon and the title in quotes and upper case, e.g.
        // "Dune" becomes the Book label followed by: "DUNE".
        String book = context.getResources().getString(R.string.Book);
        String title = "\"" + selectedBook.toUpperCase() + "\"";

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, book + ": " + title);
        shareIntent.setType("text/plain");
        // createChooser lets the user pick the receiving app on every share.
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.Share) + " ..."));
    }


    //Options for longclick rename popup in activities layouts...
    private void rename(final String id, final String selectedBook, final int fragmentNumber, final String query, final int listNumber) {

        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with no parent because the view becomes the dialog's content.
        final View textEntryView = li.inflate(R.layout.alert_dialog_rename_book, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // The limits id in this layout is the text view showing the current title in quotes.
        TextView message = textEntryView.findViewById(R.id.limits);

        String selected = "\"" + selectedBook + "\"";
        message.setText(selected);
        alert.setView(textEntryView)

                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The field is read when OK is pressed, so it holds what the user typed.
                        EditText bookText = textEntryView.findViewById(R.id.renamed);
                        String inputBook = bookText.getText().toString();

                        // A title of only spaces counts as blank and opens a message instead of
                        // renaming; a non-blank title is kept as typed, surrounding spaces
                        // included.
                        boolean blank = inputBook.trim().isEmpty();

                        if (blank) {

                            String title = context.getResources().getString(R.string.Rename);
                            String message = context.getResources().getString(R.string.no_book_for_rename);
                            showDialog(title, message);

                        } else {

                            PerformActions performActions = new PerformActions(context);
                            // checkBook looks for the new title in the same table. A hit blocks
                            // the rename unless the new title equals the old one ignoring case,
                            // e.g. "dune" to "Dune", so letter case alone can still be changed.
                            boolean check = performActions.checkBook(inputBook, fragmentNumber);

                            if (check && !selectedBook.equalsIgnoreCase(inputBook)) {

                                String title = context.getResources().getString(R.string.Rename);
                                String message = "\"" + inputBook + "\"" + " "
                                        + context.getResources().getString(R.string.book_already_in_list);
                                showDialog(title, message);

                            } else {

                                // renameBook returns a count: above 0 refreshes the search and
                                // shows success, 0 or less shows the failure toast without a
                                // refresh.
                                int rename = performActions.renameBook(id, inputBook, fragmentNumber);

                                if (rename > 0) {

                                    if (listNumber == 100) {
                                        getSearchResultsAll(query);
                                    } else if (listNumber >= 0 && listNumber <= 6) {
                                        getSearchResults(query, listNumber);
                                    }

                                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.rename_successful), Toast.LENGTH_LONG);
                                    toast.show();

                                } else {
                                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.rename_failed), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        //Do nothing
                    }
                });
        AlertDialog dialog = alert.create();
        dialog.show();
    }


    //Options for longclick search popup in activities layouts...
    private void search(String selectedBook) {

        // code 1 and the title as query are passed to the online search screen.
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("code", 1);
        intent.putExtra("query", selectedBook);
        context.startActivity(intent);
    }


    //Options for longclick view popup in activities layouts...
    private void view(String selectedBook, String googleID) {

        // The Google ID goes under "id" and the title under "title".
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("id", googleID);
        intent.putExtra("title", selectedBook);
        context.startActivity(intent);
    }


    //Options for longclick details popup in activities layouts...
    private void details(String id, int fragmentNumber) {

        PerformActions performActions = new PerformActions(context);
        // The row is read again by id from the table given by fragmentNumber, so the dialog shows
        // stored fields the search result lacks, such as edition, genre and publisher.
        ObjectBook object = performActions.getDetails(id, fragmentNumber);

        LayoutInflater li = LayoutInflater.from(context);
        View textEntryView = li.inflate(R.layout.alert_dialog_details, null);

        // As in the rename layout, limits is the id of the view that shows the title.
        TextView bookText = textEntryView.findViewById(R.id.limits);
        TextView authorsText = textEntryView.findViewById(R.id.authors1);
        TextView languageText = textEntryView.findViewById(R.id.language1);
        TextView yearText = textEntryView.findViewById(R.id.year1);
        TextView ISBNText = textEntryView.findViewById(R.id.isbn1);
        TextView editionText = textEntryView.findViewById(R.id.edition1);
        TextView categoryText = textEntryView.findViewById(R.id.category1);
        TextView genreText = textEntryView.findViewById(R.id.genre1);
        TextView publisherText = textEntryView.findViewById(R.id.publisher1);
        TextView publishedText = textEntryView.findViewById(R.id.published1);
        TextView priceText = textEntryView.findViewById(R.id.price1);
        TextView pagesText = textEntryView.findViewById(R.id.pages1);
        TextView dateText = textEntryView.findViewById(R.id.date1);
        TextView timeText = textEntryView.findViewById(R.id.time1);
        TextView idText = textEntryView.findViewById(R.id.bookID1);
        TextView listText = textEntryView.findViewById(R.id.list1);

        bookText.setText(object.getBook());
        authorsText.setText(object.getAuthors());
        languageText.setText(object.getLanguage());
        yearText.setText(object.getYear());
        ISBNText.setText(object.getISBN());
        editionText.setText(object.getEdition());
        categoryText.setText(object.getCategory());
        genreText.setText(object.getGenre());
        publisherText.setText(object.getPublisher());
        publishedText.setText(object.getPublishedDate());

        String price = object.getPrice();
        String currency = object.getCurrency();
        // Price and currency are joined with no separator, e.g. "12.50" and "EUR" give "12.50EUR".
        String combine = price + currency;
        priceText.setText(combine);

        pagesText.setText(object.getPages());
        dateText.setText(object.getDate());
        timeText.setText(object.getTime());
        idText.setText(object.getGoogleID());
        listText.setText(object.getList());

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // OK only closes the dialog; nothing is changed.
        alert.setView(textEntryView)

                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        //Do nothing
                    }
                });
        AlertDialog dialog = alert.create();
        dialog.show();
    }


    //Options for longclick move to popup alert in activities layouts...
    private void alert(String title, String message) {

        // Used by moveto when a locked list is full; the lock icon marks it.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setIcon(R.drawable.ic_lock_black_24dp);
        // A null listener means OK only dismisses the dialog.
        alert.setPositiveButton(R.string.alert_dialog_ok, null);
        alert.show();
    }


    //Options for longclick rename dialog in activities layouts...
    private void showDialog(String title, String message) {

        // Used by rename for the blank-title and duplicate-title messages; OK only dismisses.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(R.string.alert_dialog_ok, null);
        alert.show();
    }
}
