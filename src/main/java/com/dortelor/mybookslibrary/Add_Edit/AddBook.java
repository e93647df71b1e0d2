/*
 * Activity with a form for entering a book's details and saving it into one of six lists, picked
 * by the integer intent extra "fragmentNumber" (0 to 5). onCreate binds the views, fills three
 * spinners from string-array resources, shows the target list name as the heading and registers a
 * connectivity receiver that onDestroy unregisters. Save runs in order: onClick requires a
 * non-blank title and asks PerformActions.checkBook about it; proceed() then validates year, ISBN
 * and price/currency, stamps the current date and time, stores the book and closes the screen.
 * Spinner positions are written to the "SPINNERS" preferences, and a banner ad is requested when
 * the network comes up unless a purchase flag is set.
 */
package com.dortelor.mybookslibrary.Add_Edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
 * The activity is its own listener for button clicks, connectivity changes and spinner selections,
 * so one instance handles all three kinds of callbacks declared below.
 */
public class AddBook extends AppCompatActivity implements View.OnClickListener,
        NetworkStateReceiver.NetworkStateReceiverListener, AdapterView.OnItemSelectedListener{

    private Button btnSave, btnReset, btnCancel, btnShowAll;
    private EditText editBook, editAuthors, editYear, editISBN, editEdition,
            editCategory, editPublisher, editPublishedDate, editPrice, editPages, editGoogleID;
    private Spinner spinnerLanguage, spinnerGenres, spinnerCurrencies;

    /**
     * The m* date and time fields are filled by getCurrentDate and getCurrentTime just before
     * saving and read back in proceed(). fragmentNumber selects the target list and stays -1 when
     * the extra is missing.
     */
    int mYear, mMonth, mDay, mHour, mMinute, mSecond, fragmentNumber;
    private String book, currentList;
    private TextView addToLibrary;
    private CheckBox checkLibrary;

    /**
     * showAll mirrors whether the extra-fields layout is visible. proceedPrice is a field, but
     * proceed() reassigns it on every branch before reading it.
     */
    private boolean showAll = false, proceedPrice = false;
    private LinearLayout showAllLayout;
    private TextView textHeading;

    private AdView adView;
    private NetworkStateReceiver networkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_book);

        // With the default -1, or any value above 5, no branch below matches, so the heading text
        // and currentList stay null.
        fragmentNumber = getIntent().getIntExtra("fragmentNumber", -1);

        btnSave = (Button) findViewById(R.id.buttonSave);
        btnReset = (Button) findViewById(R.id.buttonReset);
        btnCancel = (Button) findViewById(R.id.buttonCancel);
        btnShowAll = (Button) findViewById(R.id.buttonShow);

        btnSave.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnShowAll.setOnClickListener(this);

        editBook = (EditText) findViewById(R.id.editBook);
        editAuthors = (EditText) findViewById(R.id.editAuthors);
        editYear = (EditText) findViewById(R.id.editYear);
        editISBN = (EditText) findViewById(R.id.editISBN);
        editEdition = (EditText) findViewById(R.id.editEdition);
        editCategory = (EditText) findViewById(R.id.editCategory);
        editPublisher = (EditText) findViewById(R.id.editPublisher);
        editPublishedDate = (EditText) findViewById(R.id.editPublishedDate);
        editPrice = (EditText) findViewById(R.id.editPrice);
        editPages = (EditText) findViewById(R.id.editPages);
        editGoogleID = (EditText) findViewById(R.id.editGoogleID);

        spinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguage);
        spinnerGenres = (Spinner) findViewById(R.id.spinnerGenres);
        spinnerCurrencies = (Spinner) findViewById(R.id.spinnerCurrencies);

        addToLibrary = (TextView) findViewById(R.id.addToLibrary);
        checkLibrary = (CheckBox) findViewById(R.id.checkLibrary);
        showAllLayout = (LinearLayout) findViewById(R.id.showAllLayout);

        // List 0 is the list that the "also add" checkbox writes to in proceed(), so the checkbox
        // and its label are hidden when that list is already the target.
        if(fragmentNumber == 0){
            addToLibrary.setVisibility(View.GONE);
            checkLibrary.setVisibility(View.GONE);
        }

        String[] languageArray = getResources().getStringArray(R.array.array_languages);
        String[] genresArray = getResources().getStringArray(R.array.array_genres);
        String[] currencyArray = getResources().getStringArray(R.array.array_currency);

        ArrayAdapter<String> languagesAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_dropdown_item, languageArray);
        ArrayAdapter<String> genresAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_dropdown_item, genresArray);
        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_dropdown_item, currencyArray);

        languagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLanguage.setAdapter(languagesAdapter);
        spinnerLanguage.setOnItemSelectedListener(this);

        genresAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGenres.setAdapter(genresAdapter);
        spinnerGenres.setOnItemSelectedListener(this);

        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrencies.setAdapter(currencyAdapter);
        spinnerCurrencies.setOnItemSelectedListener(this);

        // The same number-to-list-name mapping is repeated in onClick for currentList; both must
        // be changed together if a list is added.
        String list = null;
        if(fragmentNumber == 0){
            list = getResources().getString(R.string.Library_List);

        }else if(fragmentNumber == 1){
            list = getResources().getString(R.string.Read_List);

        }else if(fragmentNumber == 2){
            list = getResources().getString(R.string.UnRead_List);

        }else if(fragmentNumber == 3){
            list = getResources().getString(R.string.Purchased_List);

        }else if(fragmentNumber == 4){
            list = getResources().getString(R.string.Digital_List);

        }else if(fragmentNumber == 5){
            list = getResources().getString(R.string.Buy_List);

        }

        textHeading = (TextView) findViewById(R.id.rename);
        textHeading.setText(list);

        // Registration here is paired with unregisterReceiver in onDestroy; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The listener is detached before the receiver is unregistered, so no callback reaches
        // this activity after it is destroyed.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void onClick(View view) {

        // currentList is recomputed on every click because the duplicate dialog and the result
        // toasts build their messages from it.
        if(fragmentNumber == 0){
            currentList = getResources().getString(R.string.Library_List);

        }else if(fragmentNumber == 1){
            currentList = getResources().getString(R.string.Read_List);

        }else if(fragmentNumber == 2){
            currentList = getResources().getString(R.string.UnRead_List);

        }else if(fragmentNumber == 3){
            currentList = getResources().getString(R.string.Purchased_List);

        }else if(fragmentNumber == 4){
            currentList = getResources().getString(R.string.Digital_List);

        }else if(fragmentNumber == 5){
            currentList = getResources().getString(R.string.Buy_List);

        }

        // Cancel closes the screen. The saved currency index is reset to 0 before leaving.
        if(view == btnCancel){
            // Only the currency position is cleared here; the language and genre positions stored
            // by onItemSelected are left as they were.
            SharedPreferences sharedPreferences = getSharedPreferences("SPINNERS", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("currencies", 0);
            editor.commit();
            finish();
        }

        // Reset clears every text field, returns each spinner to position 0 and unticks the
        // library checkbox, without leaving the screen.
        if(view == btnReset){
            editBook.setText("");
            editAuthors.setText("");

            spinnerLanguage.setSelection(0);
            editYear.setText("");
            editISBN.setText("");
            editEdition.setText("");

            editCategory.setText("");
            spinnerGenres.setSelection(0);
            editPublisher.setText("");
            editPublishedDate.setText("");
            editPrice.setText("");
            spinnerCurrencies.setSelection(0);
            editPages.setText("");
            editGoogleID.setText("");
            checkLibrary.setChecked(false);
        }

        // Each press flips showAll and swaps the button label between the Show_All and Show_Less
        // strings.
        if(view == btnShowAll){
            if(showAll == false){
                showAll = true;
                showAllLayout.setVisibility(View.VISIBLE);
                btnShowAll.setText(getResources().getString(R.string.Show_Less));
            }
            else{
                showAll = false;
                showAllLayout.setVisibility(View.GONE);
                btnShowAll.setText(getResources().getString(R.string.Show_All));
            }
        }

        if(view == btnSave){
            book = editBook.getText().toString();
            boolean empty;
            // The title is trimmed before the length test, so a title of only spaces, such as "
            // ", counts as empty and shows the alert instead of saving.
            if(book.trim().length() <= 0){
                empty = true;
            }
            else{
                empty = false;
            }

            if (empty == true){
                alert(getResources().getString(R.string.Add_Book),
                        getResources().getString(R.string.Please_enter_a_book));
            }
            else{
                PerformActions performActions = new PerformActions(this);
                // A true result is treated as "title already in this list": the dialog's positive
                // button still calls proceed(), so a duplicate is saved once the user confirms,
                // while the negative button does nothing and leaves the form open.
                boolean check = performActions.checkBook(book, fragmentNumber);
                if (check == false){
                    proceed();

                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.Add_Book));
                    builder.setMessage("\"" + book + "\" " + getResources()
                            .getString(R.string.is_already_saved_in) + " " + currentList);
                    builder.setPositiveButton(R.string.alert_dialog_duplicate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            proceed();
                        }
                    });
                    builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }

            }
        }
    }

    /**
     * The three checks run independently and each failure opens its own alert, so one save attempt
     * can stack up to three dialogs; the book is stored only when all three pass.
     */
    private void proceed(){
        boolean proceedYear, proceedISBN;

        String year = editYear.getText().toString();

        // Only the length is checked: "" and "1999" pass, while "199" or "19990" fail.
        if (year.length() == 0 || year.length() == 4) {
            proceedYear = true;
        }
        else{
            proceedYear = false;
            alert(getResources().getString(R.string.Invalid_Year), getResources().getString(R.string.Enter_valid_year));
        }

        String ISBN = editISBN.getText().toString();

        // An empty ISBN is allowed; otherwise only lengths 10 or 13 are accepted, so a
        // 12-character entry is rejected.
        if(ISBN.length() == 0){
            proceedISBN = true;
        }
        else if(ISBN.length() == 10 || ISBN.length() == 13){
            proceedISBN = true;
        }
        else{
            alert(getResources().getString(R.string.Invalid_ISBN), getResources().getString(R.string.Enter_valid_ISBN));
            proceedISBN = false;
        }

        String price = editPrice.getText().toString();
        String currency = spinnerCurrencies.getSelectedItem().toString();

        // Price and currency must both be set or both be left blank. A blank price with "select"
        // passes, a blank price with a currency fails, a price with "select" fails, and a price
        // with a currency passes. The placeholder is matched case-insensitively.
        if(price.length() == 0){
            if(currency.equalsIgnoreCase("select")){
                proceedPrice = true;
            }
            else{
                proceedPrice = false;
                alert(getResources().getString(R.string.Invalid_Price), getResources().getString(R.string.Enter_valid_price));
            }
        }
        else if(price.length() > 0){
            if(currency.equalsIgnoreCase("select")) {
                proceedPrice = false;
                alert(getResources().getString(R.string.Invalid_Currency), getResources().getString(R.string.Enter_valid_currency));
            }
            else proceedPrice = true;
        }

        // When any check fails, the alerts are already showing and the activity stays open with
        // the user's input intact.
        if(proceedYear == true && proceedISBN == true && proceedPrice == true){

            String tempBook = editBook.getText().toString();
            String writer = editAuthors.getText().toString();
            String tempLanguage = spinnerLanguage.getSelectedItem().toString();
            String tempYear = editYear.getText().toString();
            String tempISBN = editISBN.getText().toString();
            String tempEdition = editEdition.getText().toString();
            String tempCategory = editCategory.getText().toString();
            String tempGenres = spinnerGenres.getSelectedItem().toString();
            String publisher = editPublisher.getText().toString();
            String publishDate = editPublishedDate.getText().toString();
            String tempPrice = editPrice.getText().toString();
            String tempCurrencies = spinnerCurrencies.getSelectedItem().toString();
            String tempPages = editPages.getText().toString();
            String tempGoogleId = editGoogleID.getText().toString();
            getCurrentDate();
            getCurrentTime();
            // Calendar.MONTH is zero-based, hence the +1: January (mMonth 0) is written as 1.
            // Parts are not zero-padded, so 09:05 becomes the time string "9:5".
            String date = mDay + "/" + (mMonth+1) + "/" + mYear;
            String time = mHour + ":" + mMinute;

            // Spinner placeholders are stored as empty strings. Category comes from a text field,
            // so a typed "select" in any letter case is blanked too.
            if(tempLanguage.equalsIgnoreCase("select")){
                tempLanguage = "";
            }
            if(tempCategory.equalsIgnoreCase("select")){
                tempCategory = "";
            }
            if(tempGenres.equalsIgnoreCase("select")){
                tempGenres = "";
            }
            if(tempCurrencies.equalsIgnoreCase("select")){
                tempCurrencies = "";
            }

            PerformActions performActions = new PerformActions(this);
            // The book is stored in the list chosen by fragmentNumber; the boolean result only
            // decides which toast is shown.
            boolean success = performActions.addBook(tempBook, writer, tempLanguage, tempYear,
                    tempISBN, tempEdition, tempCategory, tempGenres, publisher, publishDate,
                    tempPrice, tempCurrencies, tempPages, date, time,
                    tempGoogleId, fragmentNumber);
            if(success == true){
                // The toast quotes the book field captured in onClick, not tempBook; both come
                // from the same title field.
                Toast.makeText(AddBook.this, "\"" + book +
                        "\" " + getResources().getString(R.string.is_added_to) + " " +
                        currentList, Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(AddBook.this, "\"" + book +
                        "\" " + getResources().getString(R.string.is_not_added_to) + " " +
                        currentList, Toast.LENGTH_SHORT).show();
            }

            // The copy for list 0 reuses the same values, including the same date and time stamp.
            // Its result is not checked, so the toast above reports only the first insert.
            if(checkLibrary.isChecked()){
                performActions.addBook(tempBook, writer, tempLanguage, tempYear,
                        tempISBN, tempEdition, tempCategory, tempGenres, publisher,
                        publishDate, tempPrice, tempCurrencies, tempPages, date, time, tempGoogleId, 0);
            }
            // The screen closes whether or not the insert succeeded.
            finish();
        }
    }

    @Override
    public void networkAvailable() {
        // The ad is requested only when neither purchase flag in "PRODUCTS" is true. This runs on
        // each connectivity callback, so the request can be repeated while the activity is alive.
        SharedPreferences sharedPreferences = getSharedPreferences("PRODUCTS", MODE_PRIVATE);
        boolean buys = sharedPreferences.getBoolean("buy_full_product", false);
        boolean pur = sharedPreferences.getBoolean("buy_remove_ads", false);

        if(buys == false && pur == false){//Request For Ad
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad view becomes visible only after an ad has actually loaded; until then it
            // keeps whatever visibility the layout gives it.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded(){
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
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The selected position is stored under a per-spinner key in "SPINNERS" and written
        // synchronously with commit(). An adapter view with any other id just commits an empty
        // edit.
        SharedPreferences sharedPreferences = getSharedPreferences("SPINNERS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        switch (adapterView.getId()){
            case R.id.spinnerLanguage:
                editor.putInt("languages", i);
                break;

            case  R.id.spinnerGenres:
                editor.putInt("genres", i);
                break;

            case R.id.spinnerCurrencies:
                editor.putInt("currencies", i);
                break;
        }
        editor.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * A fresh Calendar in the default time zone is read on each call, so the date reflects the
     * moment Save is confirmed.
     */
    private void getCurrentDate(){
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Uses a second Calendar instance separate from getCurrentDate; only hour and minute go into
     * the stored time string.
     */
    private void getCurrentTime(){
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        mSecond = c.get(Calendar.SECOND);
    }

    /**
     * The helper shows the dialog and returns immediately without waiting for the user; its OK
     * button has no listener and only dismisses the dialog.
     */
    private void alert(String title, String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(R.string.alert_dialog_ok, null);

        alertDialog.show();
    }
}
