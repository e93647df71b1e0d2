package com.dortelor.mybookslibrary.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortelor.mybookslibrary.Add_Edit.AddBook;
import com.dortelor.mybookslibrary.Add_Edit.EditBook;
import com.dortelor.mybookslibrary.CardView.AdapterBook;
import com.dortelor.mybookslibrary.CardView.ObjectBook;
import com.dortelor.mybookslibrary.GoogleBook.BookDetailActivity;
import com.dortelor.mybookslibrary.R;
import com.dortelor.mybookslibrary.SearchOnline.SearchActivity;

import java.util.ArrayList;

/**
 * Runs the book actions shared by the six list fragments: showing, searching, adding, deleting,
 * copying, moving, renaming and sharing. List numbers are 0 Library, 1 Read, 2 UnRead, 3
 * Purchased, 4 Digital and 5 Buy.
 */
public class Frag_Zoperations {

    private Context context;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    /**
     * Holds the results of the last deleteTitle search. The selection listener there reads from
     * this field, so its positions match the names shown.
     */
    private ArrayList<ObjectBook> deleteMatches = new ArrayList<ObjectBook>();

    // Constructor of the class
    public Frag_Zoperations(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }


    // To show list of books on the screen
    public void getListView(int which_list) {

        SharedPreferences sharedPrefNoBooksOK = context.getSharedPreferences("MESSAGE",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editNoBooksOK = sharedPrefNoBooksOK.edit();

        PerformActions db = new PerformActions(context);

        if (db.countAllBooks(which_list) > 0) {

            ArrayList<ObjectBook> data = db.getAllList(which_list);

            adapter = new AdapterBook(context, data, recyclerView, which_list, false, null);

            recyclerView.setAdapter(adapter);

            // Update the MESSAGE file that at least one book is found (so NO = FALSE)
            editNoBooksOK.putBoolean("message_main", false);
            editNoBooksOK.commit();

        } else {
            // Clearing the adapter empties the screen when the last book has gone. Without this,
            // the old rows would stay visible.
            recyclerView.setAdapter(null);

            // Update the MESSAGE file that no book is found (so YES = TRUE)
            editNoBooksOK.putBoolean("message_main", true);
            editNoBooksOK.commit();
        }
    }


    // To show list of books after a group search on the screen
    public void getSearchView(String search, int which_list) {

        SharedPreferences sharedPrefNoBooksOK = context.getSharedPreferences("MESSAGE",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editNoBooksOK = sharedPrefNoBooksOK.edit();

        PerformActions db = new PerformActions(context);
        ArrayList<ObjectBook> arrayList = db.doSearch(search, which_list);

        // For a null result the flag is left as it was. The adapter field keeps its earlier value,
        // and that value is set again below.
        if (arrayList != null) {

            if (arrayList.isEmpty()) {

                adapter = null;

                // update the MESSAGE file
                editNoBooksOK.putBoolean("message_search", true);
                editNoBooksOK.commit();

            } else {
                adapter = new AdapterBook(context, arrayList, recyclerView, which_list, true, search);

                // update the MESSAGE file
                editNoBooksOK.putBoolean("message_search", false);
                editNoBooksOK.commit();
            }
        }
        recyclerView.setAdapter(adapter);
    }


    // Display the options for a book
    public void showOptions(final String id, final String book, final int which_list) {

        // Options Menu
        final String[] items = {

                context.getResources().getString(R.string.Delete),
                context.getResources().getString(R.string.Edit),
                context.getResources().getString(R.string.Copy_To),
                context.getResources().getString(R.string.Move_to),
                context.getResources().getString(R.string.Share),
                context.getResources().getString(R.string.Rename),
                context.getResources().getString(R.string.Search_Google_Books),
                context.getResources().getString(R.string.Details)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Options);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Indices follow the order of items above. Adding or reordering a menu entry means
                // changing these numbers too.
                if (item == 0) {        // Delete
                    delete(id, book, which_list);
                } else if (item == 1) { // Edit
                    edit(id, book, which_list);
                } else if (item == 2) { // Copy To
                    move(id, book, which_list, 1);
                } else if (item == 3) { // Move to
                    move(id, book, which_list, 2);
                } else if (item == 4) { // Share
                    share(book);
                } else if (item == 5) { // Rename
                    rename(id, book, which_list);
                } else if (item == 6) { // Search Google Books
                    search(book);
                } else if (item == 7) { // Book Details
                    details(id, which_list);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    // Display the options for a book that also has a Google Books id
    public void showOptions2(final String id, final String book, final String google_id, final int which_list) {

        // Options Menu
        final String[] items = {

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

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Options);

        // The indices here differ from showOptions from 7 on, so the two handlers cannot be shared
        // as they stand.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {        // Delete
                    delete(id, book, which_list);
                } else if (item == 1) { // Edit
                    edit(id, book, which_list);
                } else if (item == 2) { // Copy To
                    move(id, book, which_list, 1);
                } else if (item == 3) { // Move to
                    move(id, book, which_list, 2);
                } else if (item == 4) { // Share
                    share(book);
                } else if (item == 5) { // Rename
                    rename(id, book, which_list);
                } else if (item == 6) { // Search Google Books
                    search(book);
                } else if (item == 7) { // View Google Book
                    view(book, google_id);
                } else if (item == 8) { // Book Details
                    details(id, which_list);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }



    // Delete a particular book by tapping it and selecting the option delete
    private void delete(final String id, final String book, final int which_list) {

        // Provide an opportunity to delete/cancel the operation
        AlertDialog.Builder alert_delete = new AlertDialog.Builder(context);

        alert_delete.setTitle(context.getResources().getString(R.string.Delete) + ": " + "\"" + book + "\"");
        alert_delete.setMessage(R.string.sure_delete_book);

        alert_delete.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Delete the book from the database
                PerformActions db = new PerformActions(context);
                int deleted = db.deleteID(id, which_list);

                // Any negative count shows neither message nor refresh.
                if (deleted == 0) {
                    // Book is not found
                    Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.is_not_found), Toast.LENGTH_SHORT).show();
                } else if (deleted >= 1) {

                    // Reload first, then restore the saved scroll place; the reload replaces the
                    // adapter.
                    getListView(which_list);

                    // To restore the position of listview
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(index(which_list), top(which_list));

                    // Provide feedback to user
                    Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.is_deleted), Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert_delete.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // If cancel is tapped
            }
        });
        alert_delete.create().show();
    }


    // Edit a particular book tapping it and then selecting the option edit
    private void edit(String id, String book, int which_list) {

        // Start activity to edit a book
        Intent iEdit = new Intent(context, EditBook.class);

        // Send some fields that are present in the database
        iEdit.putExtra("id", id);
        iEdit.putExtra("selectedBook", book);
        iEdit.putExtra("fragmentNumber", which_list);

        // To start activity
        context.startActivity(iEdit);
    }


    // Copy or move the book to another List
    private void move(final String id, final String book, final int which_list, final int copy_move) {

        String[] list_names = new String[]{

                // List of all display lists
                context.getResources().getString(R.string.Library_List),      // 0
                context.getResources().getString(R.string.Read_List),         // 1
                context.getResources().getString(R.string.UnRead_List),       // 2
                context.getResources().getString(R.string.Purchased_List),    // 3
                context.getResources().getString(R.string.Digital_List),      // 4
                context.getResources().getString(R.string.Buy_List)           // 5
        };

        String[] otherLists;
        // Deduct length of one element (selected element) from the list_names array
        otherLists = new String[list_names.length - 1];

        boolean arrange = false;
        // An unknown which_list keeps position 0, so the Library name is the one left out of the
        // choices.
        int which_list_position = 0;

        // which List is being watched now.
        if (which_list == 0) {              // Library
            which_list_position = 0;
        } else if (which_list == 1) {       // Read
            which_list_position = 1;
        } else if (which_list == 2) {       // Un_Read
            which_list_position = 2;
        } else if (which_list == 3) {       // Purchased
            which_list_position = 3;
        } else if (which_list == 4) {       // Digital
            which_list_position = 4;
        } else if (which_list == 5) {       // Buy
            which_list_position = 5;
        }

        for (int j = 0; j < list_names.length; j++) {

            // The last index is skipped because otherLists is one slot shorter. The j + 1 reads
            // still reach the last name. For which_list 5 the skip point is never reached, so
            // otherLists is simply the first five names.
            if (j != list_names.length - 1) {

                // Skip the selected element and shift the rest up
                if (j == which_list_position) {
                    otherLists[j] = list_names[j + 1];
                    arrange = true;

                } else if (arrange) {
                    otherLists[j] = list_names[j + 1];

                } else {
                    otherLists[j] = list_names[j];
                }
            }
        }

        AlertDialog.Builder alert_Move_to = new AlertDialog.Builder(context);

        // copy_move 1 means copy; any other value is treated as move (the menu passes 2).
        if (copy_move == 1) {
            alert_Move_to.setTitle("\"" + book + "\" " + context.getResources().getString(R.string.Copy_To) + ":");
        } else {
            alert_Move_to.setTitle("\"" + book + "\" " + context.getResources().getString(R.string.Move_to) + ":");
        }

        // No item is preselected (-1). The tapped name is only written to the MOVETO preferences
        // here. Nothing is copied or moved until OK is pressed.
        alert_Move_to.setSingleChoiceItems(otherLists, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Get preferences to save data
                SharedPreferences sharePref = context.getSharedPreferences("MOVETO", Context.MODE_PRIVATE);
                SharedPreferences.Editor editPref = sharePref.edit();

                // The display name is stored, not a list number. The OK handler maps it back by
                // comparing it with the same string resources, so the six list names must stay
                // distinct.
                editPref.putString("which_list", otherLists[item]);

                // Record that list slected properly
                editPref.putBoolean("selected", true);
                editPref.commit();
            }
        });

        alert_Move_to.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Get Move To Preferences
                SharedPreferences sharePref = context.getSharedPreferences("MOVETO", Context.MODE_PRIVATE);
                String new_which_list = sharePref.getString("which_list", "none");

                // If no list was tapped in this dialog, OK does nothing.
                if (sharePref.getBoolean("selected", false)) {

                    // Stays -1 if the stored name matches none of the six list names.
                    int temp_which_list = -1;

                    // Check temp_which_list for the next list
                    if (new_which_list.equals(context.getResources().getString(R.string.Library_List))) {
                        temp_which_list = 0;
                    } else if (new_which_list.equals(context.getResources().getString(R.string.Read_List))) {
                        temp_which_list = 1;
                    } else if (new_which_list.equals(context.getResources().getString(R.string.UnRead_List))) {
                        temp_which_list = 2;
                    } else if (new_which_list.equals(context.getResources().getString(R.string.Purchased_List))) {
                        temp_which_list = 3;
                    } else if (new_which_list.equals(context.getResources().getString(R.string.Digital_List))) {
                        temp_which_list = 4;
                    } else if (new_which_list.equals(context.getResources().getString(R.string.Buy_List))) {
                        temp_which_list = 5;
                    }

                    // The flag is cleared before the copy or move, so the next dialog's OK does
                    // nothing until a new list is tapped.
                    SharedPreferences.Editor editPref = sharePref.edit();
                    editPref.putBoolean("selected", false);
                    editPref.commit();

                    // temp_which_list is the target list and which_list is the list being shown,
                    // which the book comes from.
                    moveto(id, book, temp_which_list, which_list, copy_move);
                }
            }
        });

        alert_Move_to.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // If cancel is tapped
            }
        });
        // A list tapped in an earlier, cancelled dialog does not count for this one.
        context.getSharedPreferences("MOVETO", Context.MODE_PRIVATE).edit().putBoolean("selected", false).commit();
        alert_Move_to.create().show();
    }



    // Procedure to move the book to another list
    private void moveto(String id, String book, Integer temp_which_list, Integer which_list, int copy_move) {

        // Checking
        // is "temp_which_list" full?
        // is "temp_which_list" unlocked in the products downloaded?

        String list_name = null;
        String locked_list = null;
        String list_purchase = null;
        String buy_list_product = null;
        int limit_list = 0;


        // Limits of the target lists
        SharedPreferences sharePref = context.getSharedPreferences("LIMITS", Context.MODE_PRIVATE);

        // Name, lock message, product key and limit of the target list
        if (temp_which_list == 0) {
            list_name = context.getResources().getString(R.string.Library_List);
        } else if (temp_which_list == 1) {
            list_name = context.getResources().getString(R.string.Read_List);
            locked_list = list_name + " " + context.getResources().getString(R.string.is_locked);
            buy_list_product = context.getResources().getString(R.string.Buy_Read_List);
            list_purchase = "buy_read_list";
            // The default 50 applies while the LIMITS file has no "limit_read" entry; the same
            // holds for the other limit keys below.
            limit_list = sharePref.getInt("limit_read", 50);
        } else if (temp_which_list == 2) {
            list_name = context.getResources().getString(R.string.UnRead_List);
            locked_list = list_name + " " + context.getResources().getString(R.string.is_locked);
            buy_list_product = context.getResources().getString(R.string.Buy_UnRead_List);
            list_purchase = "buy_unread_list";
            limit_list = sharePref.getInt("limit_unread", 50);
        } else if (temp_which_list == 3) {
            list_name = context.getResources().getString(R.string.Purchased_List);
            locked_list = list_name + " " + context.getResources().getString(R.string.is_locked);
            buy_list_product = context.getResources().getString(R.string.Buy_Purchased_List);
            list_purchase = "buy_purchased_list";
            limit_list = sharePref.getInt("limit_purchased", 50);
        } else if (temp_which_list == 4) {
            list_name = context.getResources().getString(R.string.Digital_List);
            locked_list = list_name + " " + context.getResources().getString(R.string.is_locked);
            buy_list_product = context.getResources().getString(R.string.Buy_Digital_List);
            list_purchase = "buy_digital_list";
            limit_list = sharePref.getInt("limit_digital", 50);
        } else if (temp_which_list == 5) {
            list_name = context.getResources().getString(R.string.Buy_List);
            locked_list = list_name + " " + context.getResources().getString(R.string.is_locked);
            buy_list_product = context.getResources().getString(R.string.Buy_Buy_List);
            list_purchase = "buy_buy_list";
            limit_list = sharePref.getInt("limit_buy", 50);
        }

        // DB connectivity
        PerformActions db = new PerformActions(context);
        // The Library skips the purchase and limit checks but still refuses a duplicate title.
        if (temp_which_list == 0) {

            boolean copied_or_moved = false;

            // Check if same book is already added to the tapped list
            if (db.checkBook(book, temp_which_list)) {

                // If book is already present
                Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.is_already_present_in) + " " + list_name, Toast.LENGTH_LONG).show();

            } else {

                if (copy_move == 1) {   // Is it "Copy" operation?
                    copied_or_moved = db.copyBook(id, book, temp_which_list, which_list);
                } else {                // Is it "Move" operation?
                    copied_or_moved = db.moveBook(id, book, temp_which_list, which_list);
                }
            }

            // Stays false when the title is already present, so the view is refreshed only after
            // copyBook or moveBook reports success.
            if (copied_or_moved) {

                // Refresh the views after the copy or move
                getListView(which_list);

                // To restore the position of listview
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Setting a new adapter does not keep the old scroll place. The index and offset
                // saved by the list's fragment are applied again, so the view stays where the user
                // was.
                layoutManager.scrollToPositionWithOffset(index(which_list), top(which_list));

                // For feedback message to user
                if (copy_move == 1) {
                    Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.has_been_copied_to) + " " + list_name, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.has_been_moved_to) + " " + list_name, Toast.LENGTH_LONG).show();
                }
            }
        } else {

            // Check if whole product is downloaded or NOT
            SharedPreferences sharePrefPurchase = context.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE);
            boolean buy_full_product = sharePrefPurchase.getBoolean("buy_full_product", false);

            // Check if Specific List Product is downloaded or not
            boolean buy_list = sharePrefPurchase.getBoolean(list_purchase, false);

            // Check whether Complete Product is downloaded or not OR whether "new which list" is Bought or not
            if (buy_full_product || buy_list) {     // yes, COMPLETE PRODUCT is downloaded OR specific "New which list" is downloaded

                boolean copied_or_moved = false;

                // Check if same book is already added to "new which list"
                if (db.checkBook(book, temp_which_list)) {

                    // If book is already present
                    Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.is_already_present_in) + " " + list_name, Toast.LENGTH_LONG).show();

                } else {
                    if (copy_move == 1) {   // Is it "Copy" operation?
                        copied_or_moved = db.copyBook(id, book, temp_which_list, which_list);
                    } else {                // Is it "Move" operation?
                        copied_or_moved = db.moveBook(id, book, temp_which_list, which_list);
                    }
                }

                if (copied_or_moved) {

                    // Refresh the views after the copy or move
                    getListView(which_list);

                    // To restore the position of listview
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(index(which_list), top(which_list));

                    // For feedback message to user
                    if (copy_move == 1) {
                        Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.has_been_copied_to) + " " + list_name, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.has_been_moved_to) + " " + list_name, Toast.LENGTH_LONG).show();
                    }
                }

            } else {    // No, COMPLETE PRODUCT is NOT downloaded OR specific list is NOT downloaded

                // Check whether limit is reached?
                if (db.countAllBooks(temp_which_list) < limit_list) {

                    // Limit is not reached

                    boolean copied_or_moved = false;

                    // Check if same book is already added to "which new list"
                    if (db.checkBook(book, temp_which_list)) {

                        // If book is already present
                        Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.is_already_present_in) + " " + list_name, Toast.LENGTH_LONG).show();
                    } else {
                        if (copy_move == 1) {   // Is it "Copy" operation?
                            copied_or_moved = db.copyBook(id, book, temp_which_list, which_list);
                        } else {                // Is it "Move" operation?
                            copied_or_moved = db.moveBook(id, book, temp_which_list, which_list);
                        }
                    }

                    if (copied_or_moved) {

                        // Refresh the views after the copy or move
                        getListView(which_list);

                        // To restore the position of listview
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(index(which_list), top(which_list));

                        // For feedback message to user
                        if (copy_move == 1) {
                            Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.has_been_copied_to) + " " + list_name, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.has_been_moved_to) + " " + list_name, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {

                    // Limit is reached

                    // Provide an message dialog that required product is not bought
                    String reason = null;
                    if (copy_move == 1) {
                        reason = context.getResources().getString(R.string.Cannot_copy);
                    } else {
                        reason = context.getResources().getString(R.string.Cannot_move);
                    }

                    // The message tells the user which product unlocks the target list, by naming
                    // the menu path ending in buy_list_product.
                    alert(locked_list, reason + " " + "\"" + book + "\"" + "\n\n" + context.getResources().getString(R.string.limit_is_reached) + " : " + limit_list + " " + context.getResources().getString(R.string.Books) + "\n\n" + context.getResources().getString(R.string.buy_to_unlock) + "\n\n" + context.getResources().getString(R.string.Goto) + " > " + context.getResources().getString(R.string.Menu) + " > " + context.getResources().getString(R.string.Buy_Products) + " > " + buy_list_product);
                }
            }
        }
    }



    // Share the book to other apps with some message
    private void share(String selected_book) {

        // Send the book name
        String extra_text = context.getResources().getString(R.string.Book);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The title is sent in upper case after the localized "Book" label, for example Book:
        // "DUNE".
        shareIntent.putExtra(Intent.EXTRA_TEXT, extra_text + ":" + " " + "\"" + selected_book.toUpperCase() + "\"");
        shareIntent.setType("text/plain");

        // createChooser lets the user choose the app each time instead of using a default.
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.Share) + " " + "..."));
    }



    // Procedure to change name of Book.
    private void rename(final String id, final String selected_book, final int which_list) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final View textEntryView = inflater.inflate(R.layout.alert_dialog_rename_book, null);

        final AlertDialog.Builder alert_rename = new AlertDialog.Builder(context);

        TextView limit = textEntryView.findViewById(R.id.limits);
        limit.setText("\"" + selected_book + "\"");

        alert_rename.setView(textEntryView)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Get the new name of Book
                        EditText etRename = textEntryView.findViewById(R.id.renamed);
                        String new_book = etRename.getText().toString();

                        // Check if the new name is blank
                        boolean checkRename = new_book.trim().length() <= 0;

                        if (checkRename) {

                            // Rename box is empty
                            alert(context.getResources().getString(R.string.Rename), context.getResources().getString(R.string.no_book_for_rename));

                        } else {    // Name of book is present

                            PerformActions db = new PerformActions(context);

                            // Another book with the new name is already in the list
                            if (db.checkBook(new_book, which_list) && !selected_book.equalsIgnoreCase(new_book)) {

                                alert(context.getResources().getString(R.string.Rename), "\"" + new_book + "\"" + " " + context.getResources().getString(R.string.book_already_in_list));

                            } else {

                                // Update the book name
                                int updated = db.renameBook(id, new_book, which_list);
                                // An update count of 0 means no row with this id was changed.
                                if (updated > 0) {

                                    getListView(which_list);

                                    // To restore back the position
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                    layoutManager.scrollToPositionWithOffset(index(which_list), top(which_list));

                                    // Provide feedback to user
                                    Toast.makeText(context, context.getResources().getString(R.string.rename_successful), Toast.LENGTH_LONG).show();
                                } else {
                                    // Failed to Rename the Name
                                    Toast.makeText(context, context.getResources().getString(R.string.rename_failed), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert_rename.create().show();
    }


    // Search the book on Google Books
    private void search(String selected_book) {

        // Procedure to start SearchActivity
        Intent iSearch = new Intent(context, SearchActivity.class);

        // Provide code to SearchActivity for which activity is followed
        iSearch.putExtra("code", 1);

        // Provide the search query
        iSearch.putExtra("query", selected_book);

        // Start activity for google books search
        context.startActivity(iSearch);
    }


    // View the book on Google Books
    private void view(String book, String google_id) {

        // Procedure to start BookDetailActivity
        Intent iView = new Intent(context, BookDetailActivity.class);

        // Give the google books book id
        iView.putExtra("id", google_id);

        // Give the book name to display on the result
        iView.putExtra("title", book);

        // Start view book details
        context.startActivity(iView);
    }


    // Provide complete details of selected book (Options)
    private void details(String id, int which_list) {

        PerformActions db = new PerformActions(context);
        ObjectBook details = db.getDetails(id, which_list);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View textEntryView = inflater.inflate(R.layout.alert_dialog_details, null);

        // Designing the parameters
        final TextView limits = textEntryView.findViewById(R.id.limits);
        final TextView authors1 = textEntryView.findViewById(R.id.authors1);
        final TextView language1 = textEntryView.findViewById(R.id.language1);
        final TextView year1 = textEntryView.findViewById(R.id.year1);
        final TextView isbn1 = textEntryView.findViewById(R.id.isbn1);
        final TextView edition1 = textEntryView.findViewById(R.id.edition1);
        final TextView category1 = textEntryView.findViewById(R.id.category1);
        final TextView genre1 = textEntryView.findViewById(R.id.genre1);
        final TextView publisher1 = textEntryView.findViewById(R.id.publisher1);
        final TextView published_date1 = textEntryView.findViewById(R.id.published1);
        final TextView price1 = textEntryView.findViewById(R.id.price1);
        final TextView pages1 = textEntryView.findViewById(R.id.pages1);
        final TextView date1 = textEntryView.findViewById(R.id.date1);
        final TextView time1 = textEntryView.findViewById(R.id.time1);
        final TextView google_id1 = textEntryView.findViewById(R.id.bookID1);
        final TextView which_list1 = textEntryView.findViewById(R.id.list1);

        // Set the database fetched entries
        limits.setText(details.getBook());
        authors1.setText(details.getAuthors());
        language1.setText(details.getLanguage());
        year1.setText(details.getYear());
        isbn1.setText(details.getISBN());
        edition1.setText(details.getEdition());
        category1.setText(details.getCategory());
        genre1.setText(details.getGenre());
        publisher1.setText(details.getPublisher());
        published_date1.setText(details.getPublishedDate());
        // Price and currency are joined with no space, so 12.50 and USD show as "12.50USD".
        price1.setText(details.getPrice() + details.getCurrency());
        pages1.setText(details.getPages());
        date1.setText(details.getDate());
        time1.setText(details.getTime());
        google_id1.setText(details.getGoogleID());
        which_list1.setText(details.getList());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        builder.create().show();
    }


    // Method to add the books after limit check
    public void add(int which_list) {

        // Check the limits for user selected list
        SharedPreferences spLimits = context.getSharedPreferences("LIMITS", Context.MODE_PRIVATE);

        String list_name = "";
        String list_purchase = "";
        String list_buy_name = "";
        int limit_list = 0;

        // Name, product key and limit of the selected list
        if (which_list == 0) {
            list_name = context.getResources().getString(R.string.Library_List);
        } else if (which_list == 1) {
            list_name = context.getResources().getString(R.string.Read_List);
            list_buy_name = context.getResources().getString(R.string.Buy_Read_List);
            list_purchase = "buy_read_list";
            limit_list = spLimits.getInt("limit_read", 50);
        } else if (which_list == 2) {
            list_name = context.getResources().getString(R.string.UnRead_List);
            list_buy_name = context.getResources().getString(R.string.Buy_UnRead_List);
            list_purchase = "buy_unread_list";
            limit_list = spLimits.getInt("limit_unread", 50);
        } else if (which_list == 3) {
            list_name = context.getResources().getString(R.string.Purchased_List);
            list_buy_name = context.getResources().getString(R.string.Buy_Purchased_List);
            list_purchase = "buy_purchased_list";
            limit_list = spLimits.getInt("limit_purchased", 50);
        } else if (which_list == 4) {
            list_name = context.getResources().getString(R.string.Digital_List);
            list_buy_name = context.getResources().getString(R.string.Buy_Digital_List);
            list_purchase = "buy_digital_list";
            limit_list = spLimits.getInt("limit_digital", 50);
        } else if (which_list == 5) {
            list_name = context.getResources().getString(R.string.Buy_List);
            list_buy_name = context.getResources().getString(R.string.Buy_Buy_List);
            list_purchase = "buy_buy_list";
            limit_list = spLimits.getInt("limit_buy", 50);
        }

        if (which_list == 0) {

            // Send the which_list from fragment to add activity
            Intent iAdd = new Intent(context, AddBook.class);
            // AddBook receives the list number as "fragmentNumber", the same key EditBook uses.
            iAdd.putExtra("fragmentNumber", which_list);

            // Start the ADD BOOK
            context.startActivity(iAdd);

        } else {
            // Check if whole product is downloaded or NOT
            SharedPreferences sharePrefPurchase = context.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE);
            boolean buy_full_product = sharePrefPurchase.getBoolean("buy_full_product", false);

            // Check if Specific List Product is downloaded or not
            boolean buy_list = sharePrefPurchase.getBoolean(list_purchase, false);

            // Check whether Complete Product is downloaded or not OR "which_list" is Bought or not
            if (buy_full_product || buy_list) {   // yes, COMPLETE PRODUCT is downloaded OR specific "which list" is downloaded

                // Send the which_list from fragment to add activity
                Intent iAdd = new Intent(context, AddBook.class);
                iAdd.putExtra("fragmentNumber", which_list);

                // Start the ADD BOOK
                context.startActivity(iAdd);

            } else {    // No, COMPLETE PRODUCT is NOT downloaded OR specific list is NOT downloaded

                // Check whether limit is reached?
                PerformActions db = new PerformActions(context);
                // With the default limit of 50, adding is allowed up to the 50th book and blocked
                // when 50 are already stored.
                if (db.countAllBooks(which_list) < limit_list) {

                    // Limit is NOT reached

                    // Send the which_list from fragment to add activity
                    Intent iAdd = new Intent(context, AddBook.class);
                    iAdd.putExtra("fragmentNumber", which_list);

                    // Start the ADD BOOK
                    context.startActivity(iAdd);

                } else {

                    // Limit is reached

                    // Provide an message dialog that required product is not bought
                    alert(list_name + " " + context.getResources().getString(R.string.is_locked), context.getResources().getString(R.string.Limit_is_reached) + " : " + limit_list + " " + context.getResources().getString(R.string.Books) + "\n\n" + context.getResources().getString(R.string.Buy_to_unlock) + "\n\n" + context.getResources().getString(R.string.Goto) + " > " + context.getResources().getString(R.string.Menu) + " > " + context.getResources().getString(R.string.Buy_Products) + " > " + list_buy_name);
                }
            }
        }
    }


    // Method to delete the book
    public void deleteBook(final String title, String message, final int which_list) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final View textEntryView = inflater.inflate(R.layout.alert_dialog_delete_book, null);

        AlertDialog.Builder alertNew = new AlertDialog.Builder(context);
        alertNew.setTitle(title);
        alertNew.setMessage(message);
        alertNew.setView(textEntryView)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Enter the book search in this box
                        EditText etDeleteBook = textEntryView.findViewById(R.id.delete_book);

                        // Get the value from editText view
                        String search = etDeleteBook.getText().toString();

                        // To make sure user has entered something
                        boolean checkSearch = search.trim().length() <= 0;

                        if (checkSearch) {

                            // Search box is empty
                            alert(context.getResources().getString(R.string.Delete) + " " + context.getResources().getString(R.string.Book), context.getResources().getString(R.string.no_book_to_delete));

                        } else {    // Search entry in the box is present

                            // Delete the particular book
                            deleteTitle(title, search, which_list);
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alertNew.create().show();
    }


    // To delete the selected title
    private void deleteTitle(String title, String search, final int which_list) {

        PerformActions db = new PerformActions(context);
        deleteMatches = db.doSearch(search, which_list);

        // A null result is treated the same as no match.
        if (deleteMatches == null || deleteMatches.isEmpty()) {
            // Book is not found
            Toast.makeText(context, "\"" + search + "\" " + context.getResources().getString(R.string.is_not_found), Toast.LENGTH_SHORT).show();
        } else {

            String[] books_selected = null;
            if (deleteMatches.size() > 0) {

                books_selected = new String[deleteMatches.size()];
                for (int i = 0; i < deleteMatches.size(); i++) {
                    books_selected[i] = deleteMatches.get(i).getBook();
                }
            }

            // Show dialog box with books that needs to be deleted
            AlertDialog.Builder alert_new_book = new AlertDialog.Builder(context);
            alert_new_book.setTitle(title);

            // Position item indexes both books_selected and deleteMatches, which were built in the
            // same order.
            alert_new_book.setSingleChoiceItems(books_selected, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    // Selected book is saved
                    SharedPreferences sharePrefAccess = context.getSharedPreferences("DELETE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editAccess = sharePrefAccess.edit();

                    // The id is stored along with the title, so two books found with the same
                    // title are still deleted separately.
                    editAccess.putString("id", deleteMatches.get(item).getID());
                    editAccess.putString("book", deleteMatches.get(item).getBook());
                    editAccess.commit();
                }
            });

            alert_new_book.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    // Selected book is saved
                    SharedPreferences sharePref = context.getSharedPreferences("DELETE", Context.MODE_PRIVATE);

                    final String id = sharePref.getString("id", "");
                    final String book = sharePref.getString("book", "");

                    // Delete the book from the database
                    PerformActions db = new PerformActions(context);
                    int deleted = db.deleteID(id, which_list);

                    // Nothing is shown when no row was deleted.
                    if (deleted >= 1) {

                        getListView(which_list);

                        // To restore back the position of listview
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(index(which_list), top(which_list));

                        // Let the user know that the book is deleted
                        Toast.makeText(context, "\"" + book + "\" " + context.getResources().getString(R.string.is_deleted), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alert_new_book.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // If cancel is tapped
                }
            });
            // A book picked in an earlier, cancelled dialog does not count for this one.
            context.getSharedPreferences("DELETE", Context.MODE_PRIVATE).edit().remove("id").commit();
            alert_new_book.create().show();
        }
    }


    // Method to delete all books in the list selected
    public void deleteAllBooks(String title, String message, final int which_list) {

        AlertDialog.Builder alert_delete = new AlertDialog.Builder(context);

        alert_delete.setTitle(title);
        alert_delete.setMessage(message);
        alert_delete.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                PerformActions db = new PerformActions(context);

                // Delete from database
                int deleted = db.deleteAllBooks(which_list);

                if (deleted == 0) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_book_deleted), Toast.LENGTH_SHORT).show();
                } else {
                    // The saved scroll place is not applied here, unlike after a single delete.
                    getListView(which_list);

                    // Provide feedback to user
                    Toast.makeText(context, context.getResources().getString(R.string.all_books_deleted), Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert_delete.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // If cancel is tapped
            }
        });
        alert_delete.create().show();
    }




    // index & top position of recycler view
    // get the position of listview
    private int index(int which_list) {

        int index = -1;

        if (which_list == 0) {              // Library
            index = Frag_Library.libraryIndex;
        } else if (which_list == 1) {       // Read
            index = Frag_Read.readIndex;
        } else if (which_list == 2) {       // Un_Read
            index = Frag_UnRead.unReadIndex;
        } else if (which_list == 3) {       // Purchased
            index = Frag_Purchased.purchasedIndex;
        } else if (which_list == 4) {       // Digital
            index = Frag_Digital.digitalIndex;
        } else if (which_list == 5) {       // Buy
            index = Frag_Buy.buyIndex;
        }

        return index;
    }


    // get the position of listview
    private int top(int which_list) {

        int top = -1;

        if (which_list == 0) {              // Library
            top = Frag_Library.libraryTop;
        } else if (which_list == 1) {       // Read
            top = Frag_Read.readTop;
        } else if (which_list == 2) {       // Un_Read
            top = Frag_UnRead.unReadTop;
        } else if (which_list == 3) {       // Purchased
            top = Frag_Purchased.purchasedTop;
        } else if (which_list == 4) {       // Digital
            top = Frag_Digital.digitalTop;
        } else if (which_list == 5) {       // Buy
            top = Frag_Buy.buyTop;
        }

        return top;
    }


    // Display an alert (message) to provide some information to the user
    private void alert(String title, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setIcon(R.drawable.ic_lock_black_24dp);
        alert.setPositiveButton(R.string.alert_dialog_ok, null);
        alert.show();
    }
}
