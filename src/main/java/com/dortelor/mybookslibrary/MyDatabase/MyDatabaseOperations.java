/*
 * Shows the books from all six list tables together in one sorted RecyclerView, and runs the
 * options menu for a single book. getListView reads each table through DatabaseHelper, tags each
 * row with its list name and table index, sorts the rows, then installs either a new
 * MyDatabaseAdapter or an empty-state message. showOptions and showOptions2 open a menu whose rows
 * call private actions. Delete, copy, move and rename change data through PerformActions and, on
 * success, call getListView again with the same sort code so the screen shows the change. Copy and
 * move pass the chosen target list from one dialog callback to the next through the "MOVETO"
 * shared preferences, and moveto checks purchase flags and per-list limits before adding to any
 * list other than the library.
 */
package com.dortelor.mybookslibrary.MyDatabase;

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
 * Holds the context plus the two views it redraws, so one instance serves one screen's combined
 * list and its empty-state message.
 */
public class MyDatabaseOperations {

    /**
     * Used for string resources, dialogs, shared preferences and starting activities; the
     * AlertDialogs built here need a context that can host a window, such as an Activity.
     */
    private Context context;
    /**
     * getListView replaces this view's adapter on every reload, or sets it to null when no book is
     * found.
     */
    private RecyclerView recyclerView;
    private TextView messageText;
    /**
     * Rebuilt from scratch on every getListView call, so rows never pile up across reloads.
     */
    private ArrayList<ObjectBook> arrayList;
    /**
     * Replaced on each non-empty load; on an empty load the field keeps the previous adapter while
     * the view itself is given a null adapter.
     */
    private MyDatabaseAdapter adapter;

    /**
     * Only stores the references; nothing is read or shown until getListView is called.
     */
    public MyDatabaseOperations(Context mContext, RecyclerView mRecyclerView, TextView mMessageText) {
        context = mContext;
        recyclerView = mRecyclerView;
        messageText = mMessageText;
    }

    //SHOW ALL LIST ITEMS
    public void getListView(final int sort) {
        // One helper serves all six reads and is closed only after every cursor has been closed.
        DatabaseHelper helper = new DatabaseHelper(context);
        arrayList = new ArrayList<>();
        // Array order defines the table index r, which becomes each book's fragment number; the
        // same 0 to 5 numbering is what PerformActions, move and moveto receive, so reordering
        // this array changes which table those calls touch.
        String[] databaseTables = {"TABLE_LIBRARY", "TABLE_READ", "TABLE_UNREAD", "TABLE_PURCHASED", "TABLE_DIGITAL", "TABLE_BUY"};
        String list;
        int fragmentNumber;

        for (int r = 0; r < databaseTables.length; r++) {
            // Reset on each pass so a value from the previous table can never carry over.
            list = null;
            fragmentNumber = -1;
            if (r == 0) {
                list = context.getResources().getString(R.string.Library_List);
                fragmentNumber = 0;
            } else if (r == 1) {
                list = context.getResources().getString(R.string.Read_List);
                fragmentNumber = 1;
            } else if (r == 2) {
                list = context.getResources().getString(R.string.UnRead_List);
                fragmentNumber = 2;
            } else if (r == 3) {
                list = context.getResources().getString(R.string.Purchased_List);
                fragmentNumber = 3;
            } else if (r == 4) {
                list = context.getResources().getString(R.string.Digital_List);
                fragmentNumber = 4;
            } else if (r == 5) {
                list = context.getResources().getString(R.string.Buy_List);
                fragmentNumber = 5;
            }
            // Each table is read in full; no paging or filtering happens here.
            Cursor cursor = helper.getAllBooks(databaseTables[r]);
            // moveToFirst returns false for an empty table, which skips the do-while so no row is
            // read from an invalid cursor position.
            if (cursor.moveToFirst()) {
                do {
                    // Reads by column index (0 to 5, 11, 12, 13 and 16), so the result depends on
                    // the table column order: reordering columns in the schema changes which value
                    // lands in each ObjectBook field.
                    ObjectBook objectBook = new ObjectBook(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(16));
                    objectBook.setList(list);
                    // Stored as text, e.g. "3" for a row from TABLE_PURCHASED.
                    objectBook.setFragmentNumber(Integer.toString(fragmentNumber));
                    arrayList.add(objectBook);
                } while (cursor.moveToNext());
            }
            // Each cursor is closed before the next table is queried.
            cursor.close();
        }
        helper.close();

        // Sorting runs on the merged list, so books from different tables are interleaved by title
        // or year rather than grouped by list.
        Collections.sort(arrayList, new Comparator<ObjectBook>() {
            public int compare(ObjectBook o1, ObjectBook o2) {
                String title1 = o1.getBook();
                String title2 = o2.getBook();
                String year1 = o1.getYear();
                String year2 = o2.getYear();
                // Codes 1 and 2 sort by title ascending and descending, 3 and 4 by year ascending
                // and descending; years compare as text, character by character, so "2001" comes
                // before "2010".
                if (sort == 1)
                    return title1.compareToIgnoreCase(title2);
                if (sort == 2)
                    return title2.compareToIgnoreCase(title1);
                if (sort == 3)
                    return year1.compareToIgnoreCase(year2);
                if (sort == 4)
                    return year2.compareToIgnoreCase(year1);
                return -1;
            }
        });

        // An empty result shows the "No records found in" message for the whole database and sets
        // a null adapter, which clears stale rows, for example after the last book is deleted.
        if (arrayList.size() == 0) {
            messageText.setText(context.getResources().getString(R.string.No_records_found_in) + " " + context.getResources().getString(R.string.Entire_Database));
            messageText.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(null);
        } else if (arrayList.size() > 0) {
            messageText.setVisibility(View.GONE);
            // The adapter also receives the views and the sort code.
            adapter = new MyDatabaseAdapter(context, arrayList, recyclerView, messageText, sort);
            recyclerView.setAdapter(adapter);
        }
    }

    //SHOW OPTIONS
    public void showOptions(final String id, final String selectedBook, final int fragmentNumber, final int sort) {
        // Row order here must match the index checks in the listener below, so inserting a row
        // means renumbering those checks.
        String[] items = {context.getResources().getString(R.string.Delete),
                context.getResources().getString(R.string.Edit),
                context.getResources().getString(R.string.Copy_To),
                context.getResources().getString(R.string.Move_to),
                context.getResources().getString(R.string.Share),
                context.getResources().getString(R.string.Rename),
                context.getResources().getString(R.string.Search_Google_Books),
                context.getResources().getString(R.string.Details)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Options);
        // which is the tapped row's index in items, counted from 0.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    delete(id, selectedBook, fragmentNumber, sort);
                } else if (which == 1) {
                    edit(id, selectedBook, fragmentNumber);
                } else if (which == 2) {
                    // Copy passes 1 and move passes 2; moveto treats 1 as copy and any other value
                    // as move.
                    move(id, selectedBook, fragmentNumber, sort, 1);
                } else if (which == 3) {
                    // Same target dialog as copy; only the final PerformActions call and the
                    // wording differ.
                    move(id, selectedBook, fragmentNumber, sort, 2);
                } else if (which == 4) {
                    share(selectedBook);
                } else if (which == 5) {
                    rename(id, selectedBook, fragmentNumber, sort);
                } else if (which == 6) {
                    search(selectedBook);
                } else if (which == 7) {
                    details(id, fragmentNumber);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //SHOW OPTIONS - HAVE "VIEW" AS AN ADDITIONAL OPTION
    public void showOptions2(final String id, final String selectedBook, final String google_id, final int fragmentNumber, final int sort) {
        // Same menu as showOptions with "View Google Book" inserted at index 7, which pushes
        // Details to index 8; google_id is used only by that extra row.
        String[] items = {context.getResources().getString(R.string.Delete),
                context.getResources().getString(R.string.Edit),
                context.getResources().getString(R.string.Copy_To),
                context.getResources().getString(R.string.Move_to),
                context.getResources().getString(R.string.Share),
                context.getResources().getString(R.string.Rename),
                context.getResources().getString(R.string.Search_Google_Books),
                context.getResources().getString(R.string.View_Google_Book),
                context.getResources().getString(R.string.Details)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Options);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    delete(id, selectedBook, fragmentNumber, sort);
                } else if (which == 1) {
                    edit(id, selectedBook, fragmentNumber);
                } else if (which == 2) {
                    move(id, selectedBook, fragmentNumber, sort, 1);
                } else if (which == 3) {
                    move(id, selectedBook, fragmentNumber, sort, 2);
                } else if (which == 4) {
                    share(selectedBook);
                } else if (which == 5) {
                    rename(id, selectedBook, fragmentNumber, sort);
                } else if (which == 6) {
                    search(selectedBook);
                } else if (which == 7) {
                    // google_id goes to view as its id argument, while the book's own id is used
                    // by the other rows.
                    view(selectedBook, google_id);
                } else if (which == 8) {
                    details(id, fragmentNumber);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //DELETE BOOK
    private void delete(final String id, final String selectedBook, final int fragmentNumber, final int sort) {
        // Asks for confirmation; nothing is deleted unless OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.Delete) + ": \"" + selectedBook + "\"");
        builder.setMessage(R.string.sure_delete_book);
        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PerformActions actions = new PerformActions(context);
                        // deleteID returns a count for the table chosen by fragmentNumber; 0 is
                        // reported as not found, and any positive count reloads the list.
                        int deleted = actions.deleteID(id, fragmentNumber);
                        if (deleted == 0) {
                            Toast.makeText(context, "\"" + selectedBook + "\" " + context.getResources().getString(R.string.is_not_found), Toast.LENGTH_SHORT).show();
                        } else if (deleted >= 1) {
                            // Reloads before the toast so the deleted row is already gone when the
                            // message appears.
                            getListView(sort);
                            Toast.makeText(context, "\"" + selectedBook + "\" " + context.getResources().getString(R.string.is_deleted), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        // Cancel only closes the dialog.
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }
        );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //EDIT BOOK
    private void edit(String id, String selectedBook, int fragmentNumber) {
        // Opens the editor for this row; fragmentNumber is put as an int extra, so the receiver
        // has to read it as an int.
        Intent intent = new Intent(context, EditBook.class);
        intent.putExtra("id", id);
        intent.putExtra("selectedBook", selectedBook);
        intent.putExtra("fragmentNumber", fragmentNumber);
        context.startActivity(intent);
    }

    //MOVE BOOK TO A LIST
    private void move(final String id, final String selectedBook, final int fragmentNumber, final int sort, final int which) {
        // remove ends up equal to fragmentNumber for values 0 to 5; any other value leaves it at
        // 0, which hides the library entry.
        int remove = 0;
        String[] totalLists =
                {
                        context.getResources().getString(R.string.Library_List),
                        context.getResources().getString(R.string.Read_List),
                        context.getResources().getString(R.string.UnRead_List),
                        context.getResources().getString(R.string.Purchased_List),
                        context.getResources().getString(R.string.Digital_List),
                        context.getResources().getString(R.string.Buy_List),
                };

        //REMOVE THE LIST IF WE CLICKED FROM IT IN THE FIRST PLACE
        if (fragmentNumber == 0)
            remove = 0;
        else if (fragmentNumber == 1)
            remove = 1;
        else if (fragmentNumber == 2)
            remove = 2;
        else if (fragmentNumber == 3)
            remove = 3;
        else if (fragmentNumber == 4)
            remove = 4;
        else if (fragmentNumber == 5)
            remove = 5;

        // One slot fewer than the full list, because the list the book came from is left out.
        final String[] viewLists = new String[totalLists.length - 1];

        boolean flag = false;
        // Copies every label except index remove, shifting later ones down one slot; for
        // fragmentNumber 2 the result is Library, Read, Purchased, Digital, Buy, and the i != last
        // check stops the shifted copy from writing past the fifth slot.
        for (int i = 0; i < totalLists.length; i++) {

            if (i == remove)
                flag = true;

            if (i != totalLists.length - 1) {
                if (!flag)
                    viewLists[i] = totalLists[i];
                else if (flag)
                    viewLists[i] = totalLists[i + 1];
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (which == 1) {
            builder.setTitle("\"" + selectedBook + "\" " + context.getResources().getString(R.string.Copy_To) + ":");
        } else {
            builder.setTitle("\"" + selectedBook + "\" " + context.getResources().getString(R.string.Move_to) + ":");
        }

        // -1 means no row starts checked, so OK does nothing until a row is tapped.
        builder.setSingleChoiceItems(
                viewLists,
                -1,
                new DialogInterface.OnClickListener() {
                    // Here which is the tapped row's index in viewLists; it hides the method's
                    // copy/move flag of the same name.
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is saved to the "MOVETO" file because the OK listener reads
                        // it back from there; commit writes it at once, before OK can be pressed.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("MOVETO", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("which_list", viewLists[which]);
                        // Every viewLists slot is filled, so this is true whenever a row has been
                        // tapped.
                        editor.putBoolean("selected", viewLists[which] != null);
                        editor.commit();
                    }
                }
        );

        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    // Because this listener's parameter is named whichButton, which here refers to
                    // the method's copy/move flag.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("MOVETO", Context.MODE_PRIVATE);
                        String moveTo = sharedPreferences.getString("which_list", "none");
                        Boolean selected = sharedPreferences.getBoolean("selected", false);
                        // If no row was tapped, OK just closes the dialog without any change.
                        if (selected) {
                            int position = -1;
                            // Maps the label back to its table index rather than its row index;
                            // from the UnRead screen, tapping Purchased (row 2) gives position 3.
                            if (moveTo.equals(context.getResources().getString(R.string.Library_List)))
                                position = 0;
                            else if (moveTo.equals(context.getResources().getString(R.string.Read_List)))
                                position = 1;
                            else if (moveTo.equals(context.getResources().getString(R.string.UnRead_List)))
                                position = 2;
                            else if (moveTo.equals(context.getResources().getString(R.string.Purchased_List)))
                                position = 3;
                            else if (moveTo.equals(context.getResources().getString(R.string.Digital_List)))
                                position = 4;
                            else if (moveTo.equals(context.getResources().getString(R.string.Buy_List)))
                                position = 5;

                            //RESET
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Cleared after use so a later OK in another dialog cannot reuse this
                            // choice.
                            editor.putBoolean("selected", false);
                            editor.commit();

                            // position is the target table, fragmentNumber the source table.
                            moveto(id, selectedBook, position, fragmentNumber, sort, which);
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }
        );
        // A row tapped in an earlier, cancelled dialog does not count for this one.
        context.getSharedPreferences("MOVETO", Context.MODE_PRIVATE).edit().putBoolean("selected", false).commit();
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Adds the book to table listType by copy (which == 1) or move; the library (0) only checks
     * for duplicates, while lists 1 to 5 also need a purchase or room under their limit.
     */
    private void moveto(String id, String selectedBook, Integer listType, Integer fragmentNumber, int sort, int which) {
        // Each list's limit comes from the "LIMITS" file and defaults to 50 when no value is
        // stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMITS", Context.MODE_PRIVATE);
        int limit = 0;
        String limitMessage = null;
        String list = null;
        String unlocks = null;
        String preference = null;

        // The library has no limit, so unlocks and preference stay null and limit stays 0; its
        // branch below never reads them.
        if (listType == 0) {
            list = context.getResources().getString(R.string.Library_List);
            limitMessage = null;
        } else if (listType == 1) {
            list = context.getResources().getString(R.string.Read_List);
            limitMessage = list + " " + context.getResources().getString(R.string.is_locked);
            unlocks = context.getResources().getString(R.string.Buy_Read_List);
            limit = sharedPreferences.getInt("limit_read", 50);
            preference = "buy_read_list";
        } else if (listType == 2) {
            list = context.getResources().getString(R.string.UnRead_List);
            limitMessage = list + " " + context.getResources().getString(R.string.is_locked);
            unlocks = context.getResources().getString(R.string.Buy_UnRead_List);
            limit = sharedPreferences.getInt("limit_unread", 50);
            preference = "buy_unread_list";
        } else if (listType == 3) {
            list = context.getResources().getString(R.string.Purchased_List);
            limitMessage = list + " " + context.getResources().getString(R.string.is_locked);
            unlocks = context.getResources().getString(R.string.Buy_Purchased_List);
            limit = sharedPreferences.getInt("limit_purchased", 50);
            preference = "buy_purchased_list";
        } else if (listType == 4) {
            list = context.getResources().getString(R.string.Digital_List);
            limitMessage = list + " " + context.getResources().getString(R.string.is_locked);
            unlocks = context.getResources().getString(R.string.Buy_Digital_List);
            limit = sharedPreferences.getInt("limit_digital", 50);
            preference = "buy_digital_list";
        } else if (listType == 5) {
            list = context.getResources().getString(R.string.Buy_List);
            limitMessage = list + " " + context.getResources().getString(R.string.is_locked);
            unlocks = context.getResources().getString(R.string.Buy_Buy_List);
            limit = sharedPreferences.getInt("limit_buy", 50);
            preference = "buy_buy_list";
        }

        boolean additionResult = false;
        PerformActions actions = new PerformActions(context);

        // The three add paths that follow run the same steps: reject a duplicate title, otherwise
        // copy or move, then reload and toast only on success.
        if (listType == 0) {
            // checkBook is given the title and the target table, so a book already in the target
            // list is refused for both copy and move.
            if (actions.checkBook(selectedBook, listType)) {
                additionResult = false;
                Toast.makeText(context, "\"" + selectedBook + "\" " + context.getResources().getString(R.string.is_already_present_in) + " " + list, Toast.LENGTH_LONG).show();
            } else {
                if (which == 1) {
                    additionResult = actions.copyBook(id, selectedBook, listType, fragmentNumber);
                } else {
                    additionResult = actions.moveBook(id, selectedBook, listType, fragmentNumber);
                }
            }
            // A false result from copyBook or moveBook shows no message and leaves the list as it
            // is.
            if (additionResult) {
                getListView(sort);
                if (which == 1)
                    Toast.makeText(context, "\"" + selectedBook + "\" " + context.getResources().getString(R.string.has_been_copied_to) + " " + list, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, "\"" + selectedBook + "\" " + context.getResources().getString(R.string.has_been_moved_to) + " " + list, Toast.LENGTH_LONG).show();
            }
        }

        else {
            // Either the full-product flag or the flag for this list in the "PRODUCTS" file
            // removes the limit.
            SharedPreferences purchases = context.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE);
            boolean purchased = purchases.getBoolean("buy_full_product", false);
            boolean purchasedList = purchases.getBoolean(preference, false);

            // Unlocked lists skip the count check entirely.
            if (purchased || purchasedList) {
                if (actions.checkBook(selectedBook, listType)) {
                    additionResult = false;
                    Toast.makeText(context, "\"" + selectedBook + "\" " + context.getResources().getString(R.string.is_already_present_in) + " " + list, Toast.LENGTH_LONG).show();
                } else {
                    if (which == 1) {
                        additionResult = actions.copyBook(id, selectedBook, listType, fragmentNumber);
                    } else {
                        additionResult = actions.moveBook(id, selectedBook, listType, fragmentNumber);
                    }
                }
                if (additionResult) {
                    getListView(sort);
                    if (which == 1)
                        Toast.makeText(context, "\"" + selectedBook + "\" " + context.getResources().getString(R.string.has_been_copied_to) + " " + list, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context, "\"" + selectedBook + "\" " + context.getResources().getString(R.string.has_been_moved_to) + " " + list, Toast.LENGTH_LONG).show();
                }
            } else {
                // Strictly less than: with limit 50 a list of 49 books accepts one more, and at 50
                // the next attempt shows the lock alert instead.
                if (actions.countAllBooks(listType) < limit) {
                    if (actions.checkBook(selectedBook, listType)) {
                        additionResult = false;
                        Toast.makeText(context, "\"" + selectedBook + "\" " + context.getResources().getString(R.string.is_already_present_in) + " " + list, Toast.LENGTH_LONG).show();
                    } else {
                        if (which == 1) {
                            additionResult = actions.copyBook(id, selectedBook, listType, fragmentNumber);
                        } else {
                            additionResult = actions.moveBook(id, selectedBook, listType, fragmentNumber);
                        }
                    }
                    if (additionResult) {
                        getListView(sort);
                        if (which == 1)
                            Toast.makeText(context, "\"" + selectedBook + "\" " + context.getResources().getString(R.string.has_been_copied_to) + " " + list, Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(context, "\"" + selectedBook + "\" " + context.getResources().getString(R.string.has_been_moved_to) + " " + list, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The message states the action, the limit and the menu path to the matching
                    // product (unlocks).
                    String message;
                    if (which == 1) {
                        message = context.getResources().getString(R.string.Cannot_copy) + " \"" + selectedBook + "\"\n\n" + context.getResources().getString(R.string.limit_is_reached) + " : " + limit + " " + context.getResources().getString(R.string.Books) + "\n\n" + context.getResources().getString(R.string.buy_to_unlock) + "\n\n" + context.getResources().getString(R.string.Goto) + " > " + context.getResources().getString(R.string.Menu) + " > " + context.getResources().getString(R.string.Buy_Products) + " > " + unlocks;
                    } else {
                        message = context.getResources().getString(R.string.Cannot_move) + " \"" + selectedBook + "\"\n\n" + context.getResources().getString(R.string.limit_is_reached) + " : " + limit + " " + context.getResources().getString(R.string.Books) + "\n\n" + context.getResources().getString(R.string.buy_to_unlock) + "\n\n" + context.getResources().getString(R.string.Goto) + " > " + context.getResources().getString(R.string.Menu) + " > " + context.getResources().getString(R.string.Buy_Products) + " > " + unlocks;
                    }
                    // alert shows the lock icon with limitMessage, the list name followed by the
                    // "is locked" text, as its title.
                    alert(limitMessage, message);
                }
            }
        }
    }

    //SHARE BOOK
    private void share(String selectedBook) {
        // Sends plain text through the system chooser rather than a fixed app.
        String title = context.getResources().getString(R.string.Book);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The title is upper-cased with the default locale, so "Dune" is shared as Book: "DUNE".
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + ": " + "\"" + selectedBook.toUpperCase() + "\"");
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.Share) + " ..."));
    }

    //RENAME BOOK
    private void rename(final String id, final String selectedBook, final int fragmentNumber, final int sort) {
        // Inflated without a parent because the dialog becomes its container.
        final View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_rename_book, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The view with id limits shows the current title in quotes above the input field.
        TextView limits = (TextView) view.findViewById(R.id.limits);
        String message = "\"" + selectedBook + "\"";
        limits.setText(message);

        builder.setView(view)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText text = (EditText) view.findViewById(R.id.renamed);
                        String name = text.getText().toString();
                        // Whitespace-only input such as "   " counts as empty and is refused with
                        // the lock-icon alert.
                        boolean empty1 = name.trim().length() <= 0;
                        if (empty1) {
                            alert(context.getResources().getString(R.string.Rename), context.getResources().getString(R.string.no_book_for_rename));
                        } else {
                            PerformActions actions = new PerformActions(context);
                            // The check uses the name as typed, untrimmed, in the book's own list.
                            boolean nameTaken = actions.checkBook(name, fragmentNumber);
                            // A name equal to the old one ignoring case is let through even if
                            // checkBook reports it taken, so a case-only change like "dune" to
                            // "Dune" can be saved.
                            boolean sameTitle = selectedBook.equalsIgnoreCase(name);
                            if (nameTaken && !sameTitle) {
                                // showDialog is used here instead of alert so this notice has no
                                // lock icon.
                                showDialog(context.getResources().getString(R.string.Rename), "\"" + name + "\" " + context.getResources().getString(R.string.book_already_in_list));
                            } else {
                                // renameBook returns a count; only a positive count reloads the
                                // list.
                                int renamed = actions.renameBook(id, name, fragmentNumber);
                                if (renamed > 0) {
                                    getListView(sort);
                                    Toast.makeText(context, context.getResources().getString(R.string.rename_successful), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.rename_failed), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //DO NOTHING
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //SEARCH BOOK IN GOOGLE BOOKS DATABASE
    private void search(String selectedBook) {
        // code 1 and the title as query are the extras SearchActivity receives; no online lookup
        // happens here.
        int code = 1;
        String query = selectedBook;
        Intent searchIntent = new Intent(context, SearchActivity.class);
        searchIntent.putExtra("code", code);
        searchIntent.putExtra("query", query);
        context.startActivity(searchIntent);
    }

    //PREVIEW BOOK IN GOOGLE BOOKS
    private void view(String title, String id) {
        // id here is the Google id passed from showOptions2, not the database row id.
        Intent openIntent = new Intent(context, BookDetailActivity.class);
        openIntent.putExtra("id", id);
        openIntent.putExtra("title", title);
        context.startActivity(openIntent);
    }

    //BOOK DETAILS
    private void details(String id, int fragmentNumber) {
        // Reads the full row for this id from the table chosen by fragmentNumber, including fields
        // not shown in the list.
        PerformActions actions = new PerformActions(context);
        ObjectBook objectBook = actions.getDetails(id, fragmentNumber);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_details, null);

        // The title goes in the view with id limits, the same id the rename layout uses for its
        // title.
        TextView book1 = (TextView) view.findViewById(R.id.limits);
        TextView authors1 = (TextView) view.findViewById(R.id.authors1);
        TextView language1 = (TextView) view.findViewById(R.id.language1);
        TextView year1 = (TextView) view.findViewById(R.id.year1);
        TextView isbn1 = (TextView) view.findViewById(R.id.isbn1);
        TextView edition1 = (TextView) view.findViewById(R.id.edition1);
        TextView category1 = (TextView) view.findViewById(R.id.category1);
        TextView genre1 = (TextView) view.findViewById(R.id.genre1);
        TextView publisher1 = (TextView) view.findViewById(R.id.publisher1);
        TextView published1 = (TextView) view.findViewById(R.id.published1);
        TextView price1 = (TextView) view.findViewById(R.id.price1);
        TextView pages1 = (TextView) view.findViewById(R.id.pages1);
        TextView date1 = (TextView) view.findViewById(R.id.date1);
        TextView time1 = (TextView) view.findViewById(R.id.time1);
        TextView google_id1 = (TextView) view.findViewById(R.id.bookID1);
        TextView list1 = (TextView) view.findViewById(R.id.list1);

        book1.setText(objectBook.getBook());
        authors1.setText(objectBook.getAuthors());
        language1.setText(objectBook.getLanguage());
        year1.setText(objectBook.getYear());
        isbn1.setText(objectBook.getISBN());
        edition1.setText(objectBook.getEdition());
        category1.setText(objectBook.getCategory());
        genre1.setText(objectBook.getGenre());
        publisher1.setText(objectBook.getPublisher());
        published1.setText(objectBook.getPublishedDate());
        // Price and currency are joined with no separator, so "9.99" and "€" display as "9.99€".
        price1.setText(objectBook.getPrice() + objectBook.getCurrency());
        pages1.setText(objectBook.getPages());
        date1.setText(objectBook.getDate());
        time1.setText(objectBook.getTime());
        google_id1.setText(objectBook.getGoogleID());
        list1.setText(objectBook.getList());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //ALERT METHOD
    private void alert(String title, String message) {
        // Shows the lock icon; used for limit refusals and for blank rename input.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_lock_black_24dp);
        // A null listener means OK only closes the dialog.
        builder.setPositiveButton(R.string.alert_dialog_ok, null);
        builder.show();
    }

    //DIALOG METHOD
    private void showDialog(String title, String message) {
        // Same as alert but without an icon, for notices that are not about locked lists.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.alert_dialog_ok, null);
        builder.show();
    }

}
