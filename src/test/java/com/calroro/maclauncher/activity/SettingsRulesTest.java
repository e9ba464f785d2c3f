/*
 * Checks the rules beneath the settings screens under Robolectric: how the settings search filters
 * its list, which flags a PIN dialog writes, the two-entry PIN create and change flow of
 * HideAppSetPin, and that saving a gesture replaces its earlier row. Each test builds its own
 * activity or DAO and drives it through helpers imported statically from SettingsJobsTest. It then
 * compares what it can observe, such as adapter counts, preference values and toast text, with
 * expected strings.
 */
package com.calroro.maclauncher.activity;

import static com.calroro.maclauncher.activity.SettingsJobsTest.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.dialogs.PinEntryDialog;
import com.calroro.maclauncher.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import database.GestureData;
import database.GestureDataDAO;

/** The rules under the settings screens' jobs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void searchMatchesAnyPartIgnoringCase() {
        LauncherSettingsActivity a = settings();
        RecyclerView rv = a.findViewById(R.id.rv_quick_access);
        // Each case is a query and the quick-access count it should leave, split on the space.
        // Uppercase "REMOVE" still finds one entry. " 5" splits into an empty query and 5, so a
        // cleared search shows five items, and "x" matches none.
        for (String c : new String[]{"REMOVE 1", "apps 2", "lock 3", "restore 1", "s 16", "x 0", " 5"}) {
            ((TextView) a.findViewById(R.id.ac_tv_search_settings)).setText(c.split(" ")[0]);
            // The whole case string is the assertion message, so a failure names the query that
            // broke.
            assertEquals(c, Integer.parseInt(c.split(" ")[1]), rv.getAdapter().getItemCount());
        }
    }

    @Test
    public void pinEntryStoresOnlyItsOwnSettingWithTheRightPin() {
        LauncherSettingsActivity a = settings();
        // The stored PIN that every dialog below compares the entry against.
        AppPrefs.setAppPin(a, "4321");
        // Each case pairs a setting key with the expected values of showHiddenApps, reloadApps,
        // lockFileManager and lockLauncher, in that order. "hide_apps" turns on the first two, and
        // each lock key turns on only its own flag.
        String[][] cases = {{"hide_apps", "true true false false"}, {"lock_file_manager", "false false true false"},
                {"lock_launcher", "false false false true"}};
        for (String[] c : cases) {
            // All four flags are reset for every case, so a flag left true by an earlier case
            // cannot satisfy a later expectation by accident.
            AppPrefs.setShowHiddenApps(a, false);
            AppPrefs.setReloadApps(a, false);
            AppPrefs.setLockFileManager(a, false);
            AppPrefs.setLockLauncher(a, false);
            ToggleButton toggle = new ToggleButton(a);
            toggle.setChecked(true);
            new PinEntryDialog(a, toggle, c[0], "msg", true).showDialog();
            // Cancelling must uncheck the toggle that was checked just before, and it writes no
            // flag.
            button(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(toggle.isChecked());
            // A fresh dialog on the now unchecked toggle; entering the right PIN writes the flags
            // the case expects.
            new PinEntryDialog(a, toggle, c[0], "msg", true).showDialog();
            enterPin("4321");
            assertEquals(c[0], c[1], AppPrefs.getShowHiddenApps(a) + " " + AppPrefs.getReloadApps(a) + " "
                    + AppPrefs.getLockFileManager(a) + " " + AppPrefs.getLockLauncher(a));
        }
    }

    @Test
    public void setPinNeedsTwoEqualEntriesAndChangeNeedsTheOldPin() {
        // Built with no extras, the activity takes a new PIN twice, with no old PIN.
        HideAppSetPin create = Robolectric.buildActivity(HideAppSetPin.class).setup().get();
        fill(create, null, "1111", "2222");
        assertEquals("Pin doesn't match", toast());
        // Two empty entries are equal, yet nothing is stored and the activity stays open.
        fill(create, null, "", "");
        assertEquals("", AppPrefs.getAppPin(create));
        assertFalse(create.isFinishing());
        fill(create, null, "1111", "1111");
        assertEquals("App pin created successfully", toast());

        // isSetPin set to false switches to change mode, which also asks for the old PIN.
        Intent changeMode = new Intent(create, HideAppSetPin.class).putExtra("isSetPin", false);
        HideAppSetPin change = Robolectric.buildActivity(HideAppSetPin.class, changeMode).setup().get();
        fill(change, "1111", "3333", "4444");
        assertEquals("New Pin doesn't match", toast());
        // A wrong old PIN is refused even though both new entries agree, and the stored PIN stays
        // 1111.
        fill(change, "9999", "3333", "3333");
        assertEquals("Incorrect old Pin", toast());
        assertEquals("1111", AppPrefs.getAppPin(change));
        fill(change, "1111", "3333", "3333");
        assertEquals("App pin updated successfully", toast());
        assertEquals("3333", AppPrefs.getAppPin(change));
    }

    @Test
    public void gestureSaveReplacesTheGesturesRow() {
        // Saves are keyed by gesture name: the second "Double tap" replaces the first, so three
        // saves leave two rows.
        GestureDataDAO dao = new GestureDataDAO();
        dao.save("Double tap", "app", "Clock", "com.clock", "");
        dao.save("Swipe up", "notifications", "Notification Panel", null, null);
        dao.save("Double tap", "shortcut", "Compose", "com.mail", "compose");
        assertEquals(2, dao.getAll().size());
        for (GestureData d : dao.getAll()) {
            // The surviving "Double tap" row holds every field of the later save. The null
            // shortcutId of "Swipe up" reads back as the text "null" through string concatenation.
            String expected = "Double tap".equals(d.gestureName) ? "shortcut Compose compose" : "notifications Notification Panel null";
            assertEquals(expected, d.type + " " + d.appName + " " + d.shortcutId);
        }
        // Deleting by gesture name removes only that gesture's row.
        dao.deleteItemByGesture("Double tap");
        assertEquals(1, dao.getAll().size());
        assertEquals("Swipe up", dao.getAll().get(0).gestureName);
    }
}
