/*
 * Lets the user pick, for each of six book lists, between a local and an online option, and stores
 * each choice as a boolean in the private "SETTINGS" preferences. onCreate first binds the
 * toolbar, the six radio groups and their twelve buttons. It then reads the stored flags to check
 * the matching buttons, and only after that attaches one change listener per group. Each listener
 * writes true under its list's key when the local button is chosen and false when the online one
 * is, into the same store that onCreate reads.
 */
package com.dortelor.mybookslibrary;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * An activity whose state lives entirely in SharedPreferences; nothing is put into or read from
 * the saved instance bundle.
 */
public class ActivitySettings extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * One radio group per list, each holding a local and an online button; the group's change
     * listener is where the choice gets saved.
     */
    private RadioGroup radioLibrary;
    private RadioGroup radioRead;
    private RadioGroup radioUnread;
    private RadioGroup radioPurchased;
    private RadioGroup radioDigital;
    private RadioGroup radioBuy;
    /**
     * Buttons come in local/online pairs, one pair per group above; a checked local button
     * corresponds to a stored value of true.
     */
    private RadioButton libraryLocal;
    private RadioButton libraryOnline;
    private RadioButton readLocal;
    private RadioButton readOnline;
    private RadioButton unReadLocal;
    private RadioButton unReadOnline;
    private RadioButton purchasedLocal;
    private RadioButton purchasedOnline;
    private RadioButton digitalLocal;
    private RadioButton digitalOnline;
    private RadioButton buyLocal;
    private RadioButton buyOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise each lookup
        // returns null.
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was just given the
        // toolbar; the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.Settings);

        radioLibrary = findViewById(R.id.radioLibrary);
        radioRead = findViewById(R.id.radioRead);
        radioUnread = findViewById(R.id.radioUnRead);
        radioPurchased = findViewById(R.id.radioPurchased);
        radioDigital = findViewById(R.id.radioDigital);
        radioBuy = findViewById(R.id.radioBuy);
        libraryLocal = findViewById(R.id.library_local);
        libraryOnline = findViewById(R.id.library_online);
        readLocal = findViewById(R.id.read_local);
        readOnline = findViewById(R.id.read_online);
        unReadLocal = findViewById(R.id.unread_local);
        unReadOnline = findViewById(R.id.unread_online);
        purchasedLocal = findViewById(R.id.purchased_local);
        purchasedOnline = findViewById(R.id.purchased_online);
        digitalLocal = findViewById(R.id.digital_local);
        digitalOnline = findViewById(R.id.digital_online);
        buyLocal = findViewById(R.id.buy_local);
        buyOnline = findViewById(R.id.buy_online);


        // Each key defaults to false when it has never been written, so on first launch every
        // group shows its online button checked.
        SharedPreferences perf = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        boolean library = perf.getBoolean("library", false);
        boolean read = perf.getBoolean("read", false);
        boolean unread = perf.getBoolean("unread", false);
        boolean purchased = perf.getBoolean("purchased", false);
        boolean digital = perf.getBoolean("digital", false);
        boolean buy = perf.getBoolean("buy", false);

        // Exactly one button of each pair is checked from the stored flag: true selects local, and
        // false (including an absent key) selects online. For example, library stored as true
        // checks libraryLocal and clears libraryOnline.
        if (library) {
            libraryLocal.setChecked(true);
            libraryOnline.setChecked(false);
        } else {
            libraryLocal.setChecked(false);
            libraryOnline.setChecked(true);
        }
        if (read) {
            readLocal.setChecked(true);
            readOnline.setChecked(false);
        } else {
            readLocal.setChecked(false);
            readOnline.setChecked(true);
        }
        if (unread) {
            unReadLocal.setChecked(true);
            unReadOnline.setChecked(false);
        } else {
            unReadLocal.setChecked(false);
            unReadOnline.setChecked(true);
        }
        if (purchased) {
            purchasedLocal.setChecked(true);
            purchasedOnline.setChecked(false);
        } else {
            purchasedLocal.setChecked(false);
            purchasedOnline.setChecked(true);
        }
        if (digital) {
            digitalLocal.setChecked(true);
            digitalOnline.setChecked(false);
        } else {
            digitalLocal.setChecked(false);
            digitalOnline.setChecked(true);
        }
        if (buy) {
            buyLocal.setChecked(true);
            buyOnline.setChecked(false);
        } else {
            buyLocal.setChecked(false);
            buyOnline.setChecked(true);
        }


        // Listeners are attached only after the initial checks above. setChecked on a button
        // inside a group fires the group's listener, so attaching earlier would write each value
        // straight back to the store as it was read.
        radioLibrary.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Preferences are fetched again on each change instead of reusing perf from
                // onCreate; both refer to the same "SETTINGS" store.
                SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
                // checkedId is -1 when the group is cleared; neither case matches, so nothing is
                // stored.
                switch (checkedId) {
                    case R.id.library_local:
                        SharedPreferences.Editor editorLocal = prefs.edit();
                        editorLocal.putBoolean("library", true);
                        // commit writes synchronously and returns whether it succeeded; that
                        // result is not checked here.
                        editorLocal.commit();
                        libraryLocal.setChecked(true);
                        libraryOnline.setChecked(false);
                        break;
                    case R.id.library_online:
                        SharedPreferences.Editor editorOnline = prefs.edit();
                        editorOnline.putBoolean("library", false);
                        editorOnline.commit();
                        libraryLocal.setChecked(false);
                        libraryOnline.setChecked(true);
                        break;
                }
            }
        });

        // Same pattern for the read list under the key "read": read_local stores true and
        // read_online stores false.
        radioRead.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
                switch (checkedId) {
                    case R.id.read_local:
                        SharedPreferences.Editor editorLocal = prefs.edit();
                        editorLocal.putBoolean("read", true);
                        editorLocal.commit();
                        readLocal.setChecked(true);
                        readOnline.setChecked(false);
                        break;
                    case R.id.read_online:
                        SharedPreferences.Editor editorOnline = prefs.edit();
                        editorOnline.putBoolean("read", false);
                        editorOnline.commit();
                        readLocal.setChecked(false);
                        readOnline.setChecked(true);
                        break;
                }
            }
        });

        radioUnread.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
                switch (checkedId) {
                    case R.id.unread_local:
                        SharedPreferences.Editor editorLocal = prefs.edit();
                        editorLocal.putBoolean("unread", true);
                        editorLocal.commit();
                        unReadLocal.setChecked(true);
                        unReadOnline.setChecked(false);
                        break;
                    case R.id.unread_online:
                        SharedPreferences.Editor editorOnline = prefs.edit();
                        editorOnline.putBoolean("unread", false);
                        editorOnline.commit();
                        unReadLocal.setChecked(false);
                        unReadOnline.setChecked(true);
                        break;
                }
            }
        });

        // Unlike the first three listeners, this one and the two after it only store the flag and
        // leave the checked state to the group itself.
        radioPurchased.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
                switch (checkedId) {
                    case R.id.purchased_local:
                        SharedPreferences.Editor editorLocal = prefs.edit();
                        editorLocal.putBoolean("purchased", true);
                        editorLocal.commit();
                        break;
                    case R.id.purchased_online:
                        SharedPreferences.Editor editorOnline = prefs.edit();
                        editorOnline.putBoolean("purchased", false);
                        editorOnline.commit();
                        break;
                }
            }
        });

        // Key "digital": digital_local stores true and digital_online stores false.
        radioDigital.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
                switch (checkedId) {
                    case R.id.digital_local:
                        SharedPreferences.Editor editorLocal = prefs.edit();
                        editorLocal.putBoolean("digital", true);
                        editorLocal.commit();
                        break;
                    case R.id.digital_online:
                        SharedPreferences.Editor editorOnline = prefs.edit();
                        editorOnline.putBoolean("digital", false);
                        editorOnline.commit();
                        break;
                }
            }
        });

        radioBuy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
                switch (checkedId) {
                    case R.id.buy_local:
                        SharedPreferences.Editor editorLocal = prefs.edit();
                        editorLocal.putBoolean("buy", true);
                        editorLocal.commit();
                        break;
                    case R.id.buy_online:
                        SharedPreferences.Editor editorOnline = prefs.edit();
                        editorOnline.putBoolean("buy", false);
                        editorOnline.commit();
                        break;
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home, and finishing returns to the
        // previous screen. The item is still passed to super, so other items keep their default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
