/*
 * Adds a book to one of six lists, indexed 0 to 5 in the order library, read, unread, purchased,
 * digital and buy. The twelve-argument addBook asks the user for a list in a single-choice dialog
 * and passes the chosen index to the thirteen-argument addBook. That method uses the "PRODUCTS"
 * purchase flags and the "LIMITS" counts to decide whether the list may take another book. Allowed
 * books go to saveBook, which asks before saving a title that is already in the list, stores the
 * book through PerformActions and reports the result in a toast. Blocked books get a lock dialog
 * from alert instead.
 */
package com.dortelor.mybookslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dortelor.mybookslibrary.Fragments.PerformActions;

import java.util.Calendar;

/**
 * Every dialog, toast, resource lookup and preference read below goes through this context.
 */
public class Add {
    private Context context;

    public Add(Context context) {
        this.context = context;
    }

    /**
     * The ISBN is passed as the title, so it becomes the dialog heading and the value checked for
     * duplicates. Every other field, including the ISBN field itself, is empty.
     */
    public void addBookFromIntent(final String isbn) {
        addBook(isbn, "", "", "", "", "", "", "", "", "", "", "");
    }

    public void addBook(final String title, final String authors, final String publisher,
                        final String publishedDate, final String description, final String ISBN,
                        final String pages, final String categories, final String rating,
                        final String thumbnail, final String language, final String googleID) {

        // The order of these names fixes the list index, because the tapped position is passed on
        // unchanged; reordering this array would file books into a different list.
        final String [] listNames = {context.getResources().getString(R.string.Library_List), context.getResources().getString(R.string.Read_List), context.getResources().getString(R.string.UnRead_List), context.getResources().getString(R.string.Purchased_List), context.getResources().getString(R.string.Digital_List), context.getResources().getString(R.string.Buy_List)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // -1 starts with no item checked, so the list view's tag stays null until the user taps
        // one.
        builder.setSingleChoiceItems(listNames, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                ((AlertDialog) dialog).getListView().setTag(new Integer(item));
            }
        });
        builder.setPositiveButton(R.string.Add, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // The chosen list position is stored as the list view's tag
                Integer selectedPosition = (Integer) ((AlertDialog) dialog).getListView().getTag();

                // If Add is pressed without picking a list, the tag is null and the dialog closes
                // with nothing saved. Each branch passes the position as the list index; for
                // example, tapping the third name (position 2) targets the unread list.
                if (selectedPosition != null) {
                    if (selectedPosition == 0) {
                        addBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, 0);
                    } else if (selectedPosition == 1) {
                        addBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, 1);
                    } else if (selectedPosition == 2) {
                        addBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, 2);
                    } else if (selectedPosition == 3) {
                        addBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, 3);
                    } else if (selectedPosition == 4) {
                        addBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, 4);
                    } else if (selectedPosition == 5) {
                        addBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, 5);
                    }
                }
            }
        });
        // Cancel has an empty handler because the dialog dismisses itself when the button is
        // pressed.
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * An index outside 0 to 5 leaves listName and limitTitle empty and bookLimit at 0. Unless the
     * full product has been bought, such a book then reaches the count test, which a non-negative
     * count can never pass.
     */
    public void addBook(String title, String authors, String publisher, String publishedDate, String description, String ISBN, String pages, String categories, String rating, String thumbnail, String language, String googleID, int fragment) {
        SharedPreferences productPrefs = context.getSharedPreferences("PRODUCTS", Context.MODE_PRIVATE);
        SharedPreferences limitPrefs = context.getSharedPreferences("LIMITS", Context.MODE_PRIVATE);

        String listName = "";
        int bookLimit = 0;
        String limitTitle = "";

        if (fragment == 0) {
            listName = context.getResources().getString(R.string.Library_List);
            bookLimit = 0;
            limitTitle = "";
        } else if (fragment == 1) {
            listName = context.getResources().getString(R.string.Read_List);
            limitTitle = context.getResources().getString(R.string.Buy_Read_List);
            // Limits come from the "LIMITS" store and fall back to 50 when the key has never been
            // written.
            bookLimit = limitPrefs.getInt("limit_read", 50);
        } else if (fragment == 2) {
            listName = context.getResources().getString(R.string.UnRead_List);
            limitTitle = context.getResources().getString(R.string.Buy_UnRead_List);
            bookLimit = limitPrefs.getInt("limit_unread", 50);
        } else if (fragment == 3) {
            listName = context.getResources().getString(R.string.Purchased_List);
            limitTitle = context.getResources().getString(R.string.Buy_Purchased_List);
            bookLimit = limitPrefs.getInt("limit_purchased", 50);
        } else if (fragment == 4) {
            listName = context.getResources().getString(R.string.Digital_List);
            limitTitle = context.getResources().getString(R.string.Buy_Digital_List);
            bookLimit = limitPrefs.getInt("limit_digital", 50);
        } else if (fragment == 5) {
            listName = context.getResources().getString(R.string.Buy_List);
            limitTitle = context.getResources().getString(R.string.Buy_Buy_List);
            bookLimit = limitPrefs.getInt("limit_buy", 50);
        }


        // All purchase flags default to false, so before any purchase only the library list and
        // the count test decide whether a book is saved.
        boolean buyFullProduct = productPrefs.getBoolean("buy_full_product", false);
        boolean buyList = productPrefs.getBoolean("buy_read_list", false);
        boolean buyListUnread = productPrefs.getBoolean("buy_unread_list", false);
        boolean buyListPurchased = productPrefs.getBoolean("buy_purchased_list", false);
        boolean buyListDigital = productPrefs.getBoolean("buy_digital_list", false);
        boolean buyListBuy = productPrefs.getBoolean("buy_buy_list", false);

        if(buyFullProduct) {
            saveBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, fragment);

        } else if (fragment == 0) {
            saveBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, fragment);

        } else if (fragment == 1 && buyList) {
            saveBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, fragment);

        } else if (fragment == 2 && buyListUnread) {
            saveBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, fragment);

        } else if (fragment == 3 && buyListPurchased) {
            saveBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, fragment);

        } else if (fragment == 4 && buyListDigital) {
            saveBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, fragment);

        } else if (fragment == 5 && buyListBuy) {
            saveBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, fragment);

        } else {

            PerformActions actions = new PerformActions(context);
            // The comparison is strict: with a limit of 50, a list holding 49 books accepts one
            // more, while at 50 the lock dialog appears instead. A stored limit of 0 blocks every
            // add.
            if (actions.countAllBooks(fragment) < bookLimit) {
                saveBook(title, authors, publisher, publishedDate, description, ISBN, pages, categories, rating, thumbnail, language, googleID, fragment);

            }else {
                // The message states the limit and the menu path to the purchase that unlocks this
                // list, ending with limitTitle.
                alert(listName + " "
                                + context.getResources().getString(R.string.is_locked ),
                        context.getResources().getString(R.string.limit_is_reached)
                                + " : " + bookLimit + " "
                                + context.getResources().getString(R.string.Books) + "\n\n"
                                + context.getResources().getString(R.string.buy_to_unlock) + "\n\n"
                                + context.getResources().getString(R.string.Goto) + " > "
                                + context.getResources().getString(R.string.Menu) + " > "
                                + context.getResources().getString(R.string.Buy_Products) + " > "
                                + limitTitle);
            }
        }
    }

    /**
     * Parameters are copied into final locals so the duplicate dialog's click listener below can
     * capture them.
     */
    private void saveBook(String title, String authors, String publisher, String publishedDate, String description, String ISBN, String pages, String categories, String rating, String thumbnail, String language, String googleID, int fragment) {
        final String book_title = title;
        final String book_authors = authors;
        final String book_publisher = publisher;
        final String book_publishedDate = publishedDate;
        final String book_ISBN = ISBN;
        final String book_pages = pages;
        final String book_categories = categories;
        final String book_language = language;
        final String book_googleID = googleID;
        final int book_fragment = fragment;

        PerformActions actions = new PerformActions(context);
        // checkBook receives only the title and the list index; when it returns true, the user
        // must confirm before a second copy is stored.
        boolean check = actions.checkBook(book_title, fragment);

        if (check) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.Add_Book));
            builder.setMessage("\"" + book_title + "\" " + context.getResources().getString(R.string.is_already_saved_in) + " " + getList(fragment));
            builder.setPositiveButton(R.string.alert_dialog_duplicate, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The timestamp is taken when the user confirms, not when the dialog opened.
                    // Calendar.MONTH is zero-based, hence the +1, and no part is zero-padded, so
                    // 9:05 is written as "9:5".
                    Calendar cal = Calendar.getInstance();
                    String year = String.valueOf(cal.get(Calendar.YEAR));
                    String date = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
                    String time = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);

                    PerformActions actions = new PerformActions(context);
                    // The year argument is the current calendar year, while the published date is
                    // passed separately; the empty strings fill fields this path does not supply.
                    boolean add = actions.addBook(book_title, book_authors, book_language, year, book_ISBN, "", book_categories, "", book_publisher, book_publishedDate, "", "", book_pages, date, time, book_googleID, book_fragment);

                    if (add) {
                        Toast.makeText(context, "\"" + book_title + "\" " + context.getResources().getString(R.string.is_added_to) + " " + getList(book_fragment), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, "\"" + book_title + "\" " + context.getResources().getString(R.string.is_not_added_to) + " " + getList(book_fragment), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();

        } else {

            // Same timestamp format as the duplicate branch, but here the book is added at once
            // without a prompt.
            Calendar cal = Calendar.getInstance();
            String year = String.valueOf(cal.get(Calendar.YEAR));
            String date = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
            String time = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);

            // Reuses the PerformActions instance from the duplicate check, and reports either
            // outcome in a toast naming the title and the list.
            boolean added = actions.addBook(book_title, book_authors, book_language, year, book_ISBN, "", book_categories, "", book_publisher, book_publishedDate, "", "", book_pages, date, time, book_googleID, book_fragment);
            if (added) {
                Toast.makeText(context, "\"" + book_title + "\" " + context.getResources().getString(R.string.is_added_to) + " " + getList(book_fragment), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "\"" + book_title + "\" " + context.getResources().getString(R.string.is_not_added_to) + " " + getList(book_fragment), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps a list index to its display name and returns an empty string for any index outside 0 to
     * 5, which leaves a blank list name in the messages.
     */
    private String getList(int fragment) {
        String listName = "";
        if (fragment == 0) {
            listName = context.getResources().getString(R.string.Library_List);
        } else if (fragment == 1) {
            listName = context.getResources().getString(R.string.Read_List);
        } else if (fragment == 2) {
            listName = context.getResources().getString(R.string.UnRead_List);
        } else if (fragment == 3) {
            listName = context.getResources().getString(R.string.Purchased_List);
        } else if (fragment == 4) {
            listName = context.getResources().getString(R.string.Digital_List);
        } else if (fragment == 5) {
            listName = context.getResources().getString(R.string.Buy_List);
        }
        return listName;
    }

    /**
     * Shows a dialog with a lock icon and only an OK button; the null listener means OK just
     * dismisses it.
     */
    private void alert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_lock_black_24dp);
        builder.setPositiveButton(R.string.alert_dialog_ok, null);

        builder.show();
    }
}
