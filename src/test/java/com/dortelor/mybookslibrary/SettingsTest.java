/*
 * Robolectric test of the settings screen, where each of the six lists has a local/online radio
 * group. The parallel arrays pair each list's preference key with its group and its two buttons by
 * index. Clicking a button stores a boolean under that key in the "SETTINGS" preferences, true
 * meaning local. The screen is opened again to check that the stored choice is shown.
 */
package com.dortelor.mybookslibrary;

import static com.dortelor.mybookslibrary.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: each list searches locally or online, and the choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Index i of KEYS, GROUPS, LOCAL and ONLINE all refer to the same list, so the four arrays
     * must keep the same order and length.
     */
    private static final String[] KEYS = {"library", "read", "unread", "purchased", "digital", "buy"};
    private static final int[] GROUPS = {R.id.radioLibrary, R.id.radioRead, R.id.radioUnRead,
            R.id.radioPurchased, R.id.radioDigital, R.id.radioBuy};
    private static final int[] LOCAL = {R.id.library_local, R.id.read_local, R.id.unread_local,
            R.id.purchased_local, R.id.digital_local, R.id.buy_local};
    private static final int[] ONLINE = {R.id.library_online, R.id.read_online, R.id.unread_online,
            R.id.purchased_online, R.id.digital_online, R.id.buy_online};

    /**
     * The same preferences file the settings screen writes; the test expects it to be empty when
     * it starts.
     */
    private final SharedPreferences settings =
            RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

    private static ActivitySettings open() {
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Checks both buttons and the group's checked id, so a group with both buttons or neither
     * button checked fails.
     */
    private static void assertShown(ActivitySettings activity, boolean local) {
        for (int i = 0; i < 6; i++) {
            RadioButton localButton = activity.findViewById(LOCAL[i]);
            RadioButton onlineButton = activity.findViewById(ONLINE[i]);
            assertEquals(KEYS[i] + " local", local, localButton.isChecked());
            assertEquals(KEYS[i] + " online", !local, onlineButton.isChecked());
            assertEquals(KEYS[i] + " group", local ? LOCAL[i] : ONLINE[i],
                    ((RadioGroup) activity.findViewById(GROUPS[i])).getCheckedRadioButtonId());
        }
    }

    @Test
    public void eachGroupsChoiceIsStoredAndShownAgain() {
        ActivitySettings activity = open();
        // Nothing stored yet: every list searches online.
        assertShown(activity, false);
        assertTrue(settings.getAll().isEmpty());

        for (int i = 0; i < 6; i++) {
            ((RadioButton) activity.findViewById(LOCAL[i])).performClick();
            idle();
            assertTrue(KEYS[i] + " is stored as local", settings.getBoolean(KEYS[i], false));
        }
        assertShown(activity, true);
        // One entry for each of the six keys, and no others.
        assertEquals(6, settings.getAll().size());

        activity = open();
        assertShown(activity, true);

        for (int i = 0; i < 6; i++) {
            ((RadioButton) activity.findViewById(ONLINE[i])).performClick();
            idle();
            assertTrue(KEYS[i] + " is stored", settings.contains(KEYS[i]));
            assertFalse(KEYS[i] + " is stored as online", settings.getBoolean(KEYS[i], true));
        }
        assertShown(activity, false);

        activity = open();
        assertShown(activity, false);
    }
}
