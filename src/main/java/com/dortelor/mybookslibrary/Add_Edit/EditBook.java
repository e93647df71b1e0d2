/*
 * Screen for editing one saved book in the list that `fragmentNumber` selects. `onCreate` fills
 * the form by reading each field of the record through `PerformActions.getBookWithID`, using the
 * `id` and list number passed in the launching Intent. It then matches the stored language, genre
 * and currency text against the resource arrays to preselect the spinners. Save runs a title check
 * and an optional duplicate dialog, then `proceed()`, which validates year, ISBN and
 * price/currency and writes the record back with a fresh date and time. Spinner positions are
 * mirrored into the "SPINNERS" preferences, and ads load only when the network receiver reports
 * connectivity and no purchase flag is set.
 */
package com.dortelor.mybookslibrary.Add_Edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dortelor.mybookslibrary.Fragments.PerformActions;
import com.dortelor.mybookslibrary.NetworkStateReceiver;
import com.dortelor.mybookslibrary.R;

import java.util.Calendar;

/**
 * The activity is its own click listener for all four buttons, its own network listener, and its
 * own item listener for all three spinners, so each callback tells its sources apart by view
 * identity or view id.
 */
public class EditBook extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener, AdapterView.OnItemSelectedListener {

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private NetworkStateReceiver networkStateReceiver;
    private AdView adView;
    /**
     * Currency spinner position read from "SPINNERS" before this screen's spinner callbacks can
     * overwrite it, written back on Cancel.
     */
    private int rememberCurrency;
    /**
     * Record key passed in the Intent and used for every read and for the final update.
     */
    private String id;
    private Button btnSave, btnReset, btnCancel, btnShowAll;
    private EditText updateBook, updateAuthors, updateYear, updateISBN, updateEdition, updateCategory, updatePublisher;
    private EditText updatePublishedDate, updatePrice, updatePages, updateGoogleID;
    /**
     * `selectedBook` is the title passed in from the list, compared with the edited title so
     * keeping the same name does not count as a duplicate.
     */
    private String selectedBook, updatedBook;
    /**
     * Which list the book belongs to; values 0 to 5 pick a heading, and -1 is the default when the
     * extra is absent.
     */
    private int fragmentNumber;
    /**
     * Previous stored date and time values; `proceed()` writes new ones instead.
     */
    private String updateDate, updateTime;
    private TextView textHeading, textTitle;
    private Spinner updateSpinnerLanguage, updateSpinnerGenres, updateSpinnerCurrencies;
    private String currentList;
    /**
     * Filled by getCurrentDate and getCurrentTime just before saving.
     */
    private int mYear, mMonth, mDay, mHour, mMinute, mSecond;
    /**
     * `proceedPrice` outlives `proceed()`: Cancel reads it to decide whether to restore the
     * remembered currency preference.
     */
    private boolean showAll = false, proceedPrice = false;
    private LinearLayout showAllLayout;
    private TextView addToLibrary;
    private CheckBox checkLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_book);

        // get Intents
        Intent broughtIntent = getIntent();
        id = broughtIntent.getStringExtra("id");
        selectedBook = broughtIntent.getStringExtra("selectedBook");
        fragmentNumber = broughtIntent.getIntExtra("fragmentNumber", -1);

        // set up button references and implement onClickListener
        btnSave = (Button) findViewById(R.id.buttonSave);
        btnReset = (Button) findViewById(R.id.buttonReset);
        btnCancel = (Button) findViewById(R.id.buttonCancel);
        btnShowAll = (Button) findViewById(R.id.buttonShow);
        btnSave.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnShowAll.setOnClickListener(this);

        // set up other references
        updateBook = (EditText) findViewById(R.id.editBook);
        updateAuthors = (EditText) findViewById(R.id.editAuthors);
        updateYear = (EditText) findViewById(R.id.editYear);
        updateISBN = (EditText) findViewById(R.id.editISBN);
        updateEdition = (EditText) findViewById(R.id.editEdition);
        updateCategory = (EditText) findViewById(R.id.editCategory);
        updatePublisher = (EditText) findViewById(R.id.editPublisher);
        updatePublishedDate = (EditText) findViewById(R.id.editPublishedDate);
        updatePrice = (EditText) findViewById(R.id.editPrice);
        updatePages = (EditText) findViewById(R.id.editPages);
        updateGoogleID = (EditText) findViewById(R.id.editGoogleID);

        updateSpinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguage);
        updateSpinnerGenres = (Spinner) findViewById(R.id.spinnerGenres);
        updateSpinnerCurrencies = (Spinner) findViewById(R.id.spinnerCurrencies);

        addToLibrary = (TextView) findViewById(R.id.addToLibrary);
        checkLibrary = (CheckBox) findViewById(R.id.checkLibrary);
        // The library checkbox and its label stay hidden on this screen, so Reset's unchecking has
        // no visible effect.
        addToLibrary.setVisibility(View.GONE);
        checkLibrary.setVisibility(View.GONE);

        showAllLayout = (LinearLayout) findViewById(R.id.showAllLayout);

        // The same three arrays back the spinners and the later text matching, so spinner
        // positions line up with array indexes.
        String[] languages = getResources().getStringArray(R.array.array_languages);
        String[] genres = getResources().getStringArray(R.array.array_genres);
        String[] currencies = getResources().getStringArray(R.array.array_currency);
        ArrayAdapter<String> languagesAdapter = new ArrayAdapter<>(EditBook.this, android.R.layout.simple_spinner_dropdown_item, languages);
        ArrayAdapter<String> genresAdapter = new ArrayAdapter<>(EditBook.this, android.R.layout.simple_spinner_dropdown_item, genres);
        ArrayAdapter<String> currenciesAdapter = new ArrayAdapter<>(EditBook.this, android.R.layout.simple_spinner_dropdown_item, currencies);

        languagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        updateSpinnerLanguage.setAdapter(languagesAdapter);
        updateSpinnerLanguage.setOnItemSelectedListener(this);
        genresAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        updateSpinnerGenres.setAdapter(genresAdapter);
        updateSpinnerGenres.setOnItemSelectedListener(this);
        currenciesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        updateSpinnerCurrencies.setAdapter(currenciesAdapter);
        updateSpinnerCurrencies.setOnItemSelectedListener(this);

        // Any `fragmentNumber` outside 0 to 5 leaves the heading null, which a TextView shows as
        // empty text.
        String listHeading = null;
        if (fragmentNumber == 0) {
            listHeading = getResources().getString(R.string.Library_List);
        } else if (fragmentNumber == 1) {
            listHeading = getResources().getString(R.string.Read_List);
        } else if (fragmentNumber == 2) {
            listHeading = getResources().getString(R.string.UnRead_List);
        } else if (fragmentNumber == 3) {
            listHeading = getResources().getString(R.string.Purchased_List);
        } else if (fragmentNumber == 4) {
            listHeading = getResources().getString(R.string.Digital_List);
        } else if (fragmentNumber == 5) {
            listHeading = getResources().getString(R.string.Buy_List);
        }
        textHeading = (TextView) findViewById(R.id.rename);
        textHeading.setText(listHeading);

        textTitle = (TextView) findViewById(R.id.addBook);
        textTitle.setText(getResources().getString(R.string.Edit_Book));

        // PerformActions class object
        PerformActions performActions = new PerformActions(EditBook.this);

        // Each form field makes its own `getBookWithID` call with a numeric field index; the
        // indexes skipped here (3, 8, 12) are spinner values resolved below.
        updateBook.setText(performActions.getBookWithID(id, fragmentNumber, 1));
        updateAuthors.setText(performActions.getBookWithID(id, fragmentNumber, 2));
        updateYear.setText(performActions.getBookWithID(id, fragmentNumber, 4));
        updateISBN.setText(performActions.getBookWithID(id, fragmentNumber, 5));
        updateEdition.setText(performActions.getBookWithID(id, fragmentNumber, 6));
        updateCategory.setText(performActions.getBookWithID(id, fragmentNumber, 7));
        updatePublisher.setText(performActions.getBookWithID(id, fragmentNumber, 9));
        updatePublishedDate.setText(performActions.getBookWithID(id, fragmentNumber, 10));
        updatePrice.setText(performActions.getBookWithID(id, fragmentNumber, 11));
        updatePages.setText(performActions.getBookWithID(id, fragmentNumber, 13));
        // Date and time are kept only in fields, not shown in the form.
        updateDate = performActions.getBookWithID(id, fragmentNumber, 14);
        updateTime = performActions.getBookWithID(id, fragmentNumber, 15);
        updateGoogleID.setText(performActions.getBookWithID(id, fragmentNumber, 16));

        // spinner selections
        SharedPreferences getSpinners = getSharedPreferences("SPINNERS", Context.MODE_PRIVATE);
        // Read before the setSelection calls below, whose listener callbacks write to the same
        // "currencies" key.
        int selectionCurrency = getSpinners.getInt("currencies", 0);
        String[] loadLanguages = getResources().getStringArray(R.array.array_languages);
        String storedLanguage = performActions.getBookWithID(id, fragmentNumber, 3);
        int language = 0;
        // Case-insensitive match of stored text against the array; if nothing matches, index 0
        // stays selected, as it does for an empty stored value unless an array entry is itself
        // empty.
        for(int i=0; i<loadLanguages.length; i++)
            if (storedLanguage.equalsIgnoreCase(loadLanguages[i])) {
                language = i;
                break;
            }
        String[] loadGenres = getResources().getStringArray(R.array.array_genres);
        String storedGenre = performActions.getBookWithID(id, fragmentNumber, 8);
        int genre= 0;
        for(int i=0; i<loadGenres.length; i++)
            if (storedGenre.equalsIgnoreCase(loadGenres[i])) {
                genre = i;
                break;
            }
        String[] loadCurrencies = getResources().getStringArray(R.array.array_currency);
        String storedCurrency = performActions.getBookWithID(id, fragmentNumber, 12);
        int currency = 0;
        for(int i=0; i<loadCurrencies.length; i++)
            if (storedCurrency.equalsIgnoreCase(loadCurrencies[i])) {
                currency = i;
                break;
            }

        // Setting these selections makes onItemSelected store the positions into "SPINNERS".
        updateSpinnerLanguage.setSelection(language);
        updateSpinnerGenres.setSelection(genre);
        updateSpinnerCurrencies.setSelection(currency);
        // `rememberCurrency` holds the preference value from before editing, not the book's
        // currency index.
        rememberCurrency = selectionCurrency;

        // start network state receiver
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        // Connectivity broadcasts drive networkAvailable / networkUnavailable through the listener
        // added just above.
        this.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onResume() { super.onResume(); }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener and unregistering here matches the registration in onCreate, so
        // the receiver does not outlive the activity.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void onClick(View v) {

        // `currentList` is used only in the duplicate-title message; the chain mirrors the heading
        // choice in onCreate.
        if (fragmentNumber == 0)
            currentList = getResources().getString(R.string.Library_List);
        if (fragmentNumber == 1)
            currentList = getResources().getString(R.string.Read_List);
        else if (fragmentNumber == 2)
            currentList = getResources().getString(R.string.UnRead_List);
        else if (fragmentNumber == 3)
            currentList = getResources().getString(R.string.Purchased_List);
        else if (fragmentNumber == 4)
            currentList = getResources().getString(R.string.Digital_List);
        else if (fragmentNumber == 5)
            currentList = getResources().getString(R.string.Buy_List);

        // Cancel discards edits; nothing is written to the book record.
        if (v == btnCancel) {
            // When `proceedPrice` is false, the currency preference is put back to its value from
            // before this screen, undoing writes made by the spinner callbacks. `commit()` writes
            // synchronously before the activity closes.
            if (!proceedPrice) {

                // restore the remembered currency selection
                SharedPreferences getSpinners = getSharedPreferences("SPINNERS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editSpinners = getSpinners.edit();
                editSpinners.putInt("currencies", rememberCurrency);
                editSpinners.commit();

                finish();
            }
            finish();
        }

        // Reset clears only the form; the stored record is unchanged until Save. Setting the
        // spinners back to 0 also resets their stored preference positions.
        if (v == btnReset) {
            updateBook.setText("");
            updateAuthors.setText("");
            updateSpinnerLanguage.setSelection(0);
            updateYear.setText("");
            updateISBN.setText("");
            updateEdition.setText("");
            updateCategory.setText("");
            updateSpinnerGenres.setSelection(0);
            updatePublisher.setText("");
            updatePublishedDate.setText("");
            updatePrice.setText("");
            updateSpinnerCurrencies.setSelection(0);
            updatePages.setText("");
            updateGoogleID.setText("");
            checkLibrary.setChecked(false);
        }

        // Toggles the extra-fields section and flips the button label between Show All and Show
        // Less.
        if (v == btnShowAll) {
            if (!showAll) {
                showAll = true;
                showAllLayout.setVisibility(View.VISIBLE);
                btnShowAll.setText(getResources().getString(R.string.Show_Less));
            }
            else {
                showAll = false;
                showAllLayout.setVisibility(View.GONE);
                btnShowAll.setText(getResources().getString(R.string.Show_All));
            }
        }

        // Save runs in stages: non-blank title, then the duplicate check, then `proceed()`'s field
        // validation.
        if (v == btnSave) {

            updatedBook = updateBook.getText().toString();
            // A title of only spaces counts as empty, because of `trim()`.
            boolean check = updatedBook.trim().length() <= 0;
            if (check) {
                alert(getResources().getString(R.string.Edit_Book), getResources().getString(R.string.Please_enter_a_book));
            } else {
                boolean chk = new PerformActions(EditBook.this).checkBook(updatedBook, fragmentNumber);
                // A dialog appears only if `checkBook` reports the title in this list and the
                // title was actually changed. Because the comparison ignores case, renaming "dune"
                // to "Dune" skips the dialog.
                if (chk && !selectedBook.equalsIgnoreCase(updatedBook)) {

                    // Duplicate book dialog
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditBook.this);
                    alertDialog.setTitle(getResources().getString(R.string.Edit_Book));
                    alertDialog.setMessage("\"" + updatedBook + "\" " + getResources().getString(R.string.is_already_saved_in) + " " + currentList);
                    // The positive button saves anyway, so duplicates are allowed once confirmed;
                    // the negative button leaves the form open.
                    alertDialog.setPositiveButton(R.string.alert_dialog_duplicate, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            proceed();
                        }
                    });
                    alertDialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing
                        }
                    });
                    alertDialog.create().show();
                } else {
                    proceed();
                }
            }
        }
    }

    /**
     * Each failed check shows its own alert, so several dialogs can stack. The update runs only
     * when all three checks pass.
     */
    public void proceed() {

        // validate year, isbn, price and currency
        boolean proceedYear = false, proceedISBN = false;
        String year = updateYear.getText().toString();
        // Only the length is checked: empty or exactly 4 characters, e.g. "1999" passes and "99"
        // fails.
        if (year.length() == 0 || year.length() == 4)
            proceedYear = true;
        else
            alert(getResources().getString(R.string.Invalid_Year), getResources().getString(R.string.Enter_valid_year));
        String isbn = updateISBN.getText().toString();
        // Accepts empty, 10 or 13 characters by length alone; no check digit or character check is
        // made.
        if (isbn.length() == 0 || isbn.length() == 10 || isbn.length() == 13)
            proceedISBN = true;
        else
            alert(getResources().getString(R.string.Invalid_ISBN), getResources().getString(R.string.Enter_valid_ISBN));
        String price = updatePrice.getText().toString();
        String currency = updateSpinnerCurrencies.getSelectedItem().toString();
        // Price and currency must be given together. Empty price with "select" passes, as does
        // "12" with a real currency. "12" with "select" raises the currency alert, and an empty
        // price with a chosen currency raises the price alert.
        if (price.length() == 0 && currency.equalsIgnoreCase("select"))
            proceedPrice = true;
        else if (price.length() > 0 && !currency.equalsIgnoreCase("select"))
            proceedPrice = true;
        else if (price.length() > 0 && currency.equalsIgnoreCase("select")) {
            proceedPrice = false;
            alert(getResources().getString(R.string.Invalid_Currency), getResources().getString(R.string.Enter_valid_currency));
        }
        else if (price.length() == 0 && !currency.equalsIgnoreCase("select")){
            proceedPrice = false;
            alert(getResources().getString(R.string.Invalid_Price), getResources().getString(R.string.Enter_valid_price));
        }

        // On failure, nothing is saved and the screen stays open for correction.
        if (proceedYear && proceedISBN && proceedPrice) {

            String addbook = updateBook.getText().toString();
            String addauthors = updateAuthors.getText().toString();
            String addlanguage = updateSpinnerLanguage.getSelectedItem().toString();
            String addyear = updateYear.getText().toString();
            String addisbn = updateISBN.getText().toString();
            String addedition = updateEdition.getText().toString();
            String addcategory = updateCategory.getText().toString();
            String addgenre = updateSpinnerGenres.getSelectedItem().toString();
            String addpublisher = updatePublisher.getText().toString();
            String addpublisheddate = updatePublishedDate.getText().toString();
            String addprice = updatePrice.getText().toString();
            String addcurrency = updateSpinnerCurrencies.getSelectedItem().toString();
            String addpages = updatePages.getText().toString();
            String addgoogleid = updateGoogleID.getText().toString();

            // get current date and time
            getCurrentDate();
            getCurrentTime();
            // Calendar.MONTH is zero-based, hence +1; January (0) is stored as 1. Parts are not
            // zero-padded, so a minute of 5 is stored as "5", not "05".
            final String currentDate = mDay + "/" + (mMonth + 1) + "/" + mYear;
            final String currentTime = mHour + ":" + mMinute;

            // store "select" placeholders as empty values
            if (addlanguage.equalsIgnoreCase("select"))
                addlanguage = "";
            if (addcategory.equalsIgnoreCase("select"))
                addcategory = "";
            if (addgenre.equalsIgnoreCase("select"))
                addgenre = "";
            if (addcurrency.equalsIgnoreCase("select"))
                addcurrency = "";

            // `updateBook` returns a long; a value above 0 is treated as success.
            long updateByID = new PerformActions(EditBook.this).updateBook(id, addbook, addauthors, addlanguage, addyear, addisbn, addedition,
                    addcategory, addgenre, addpublisher, addpublisheddate, addprice, addcurrency, addpages, currentDate, currentTime, addgoogleid,
                    fragmentNumber);

            // The activity finishes whether the update succeeded or failed; only the toast text
            // differs.
            if (updateByID > 0) {
                Toast.makeText(EditBook.this, getResources().getString(R.string.edit_successful), Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(EditBook.this, getResources().getString(R.string.edit_failed), Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    @Override
    public void networkAvailable() {
        // Purchase flags default to false, so ads show until either flag has been saved as true.
        SharedPreferences products = getSharedPreferences("PRODUCTS", MODE_PRIVATE);
        boolean removeAds = products.getBoolean("buy_remove_ads", false);
        boolean buyDigital = products.getBoolean("buy_full_product", false);

        // Ads are requested on each connectivity-available callback, and only when neither
        // purchase has been made.
        if (!buyDigital && !removeAds) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad view is made visible only after an ad actually loads.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void networkUnavailable() {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Stores the chosen position under a key per spinner. This runs for user picks and for
        // programmatic `setSelection` calls alike, and the switch relies on the spinner view ids.
        SharedPreferences getSpinners = getSharedPreferences("SPINNERS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editSpinners = getSpinners.edit();
        switch (adapterView.getId()) {
            case R.id.spinnerLanguage:
                editSpinners.putInt("languages", position);
                break;
            case R.id.spinnerGenres:
                editSpinners.putInt("genres", position);
                break;
            case R.id.spinnerCurrencies:
                editSpinners.putInt("currencies", position);
                break;
        }
        // `commit()` writes synchronously, so the value is in place before Cancel or another
        // screen reads it.
        editSpinners.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Takes year, zero-based month and day of month from the device's default calendar and time
     * zone.
     */
    private void getCurrentDate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Uses the 24-hour hour field; `mSecond` is set but not used in the stored time string.
     */
    private void getCurrentTime() {
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        mSecond = c.get(Calendar.SECOND);
    }

    /**
     * Non-blocking dialog with a single OK button whose null listener just dismisses it; code
     * after the call keeps running.
     */
    private void alert(String title, String alert) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(alert);
        alertDialog.setPositiveButton(R.string.alert_dialog_ok, null);
        alertDialog.show();
    }
}
