/*
 * Robolectric tests that pin down how DesktopItemUtils stores desktop rows in the
 * DesktopItemRecord table. Each test seeds rows with the row helper, which saves at once. It then
 * calls saveData, addItems or addPage and reads back through getAllPageData, getEmptySlots or
 * AppPrefs. Rows are read in ascending order, and that is the order saveData and addItems pair
 * with the list.
 */
package app.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import database.DesktopItemRecord;
import model.DesktopItem;

/** The storing rules the desktop rests on: saveData, addItems, addPage. */
@RunWith(RobolectricTestRunner.class)
public class DesktopItemUtilsRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Saves the row immediately with all four coordinates set to 1, so a test can tell which ones
     * a later save overwrote.
     */
    private static DesktopItemRecord row(String type, String label, int page) {
        DesktopItemRecord r = new DesktopItemRecord();
        r.parentFolder = "Desktop";
        r.type = type;
        r.label = label;
        r.pageNo = page;
        r.xP = r.yP = r.xL = r.yL = 1;
        r.save();
        return r;
    }

    /**
     * Builds an unsaved app item with both coordinate pairs set to (x, y); mID stays null and
     * pageNo stays 0.
     */
    private static DesktopItem item(String label, int x, int y) {
        DesktopItem i = new DesktopItem();
        i.parentFolder = "Desktop";
        i.type = "AppIcon";
        i.label = label;
        i.xP = i.xL = x;
        i.yP = i.yL = y;
        return i;
    }

    @Test
    public void saveData_pairsRowsByIndex_writesOnlyThatOrientation_andInsertsTheRest() {
        // Page 0 gets two rows, an icon and an empty slot; page 1 gets one row that must stay
        // untouched.
        row("AppIcon", "a", 0);
        row("AppEmpty", "", 0);
        row("AppIcon", "other page", 1);
        DesktopItem extra = item("c", 90, 91);
        extra.pageNo = 0;
        extra.userId = "10"; // an app of a work profile
        // Three items against two stored rows on page 0: x and y pair with rows 0 and 1, and c has
        // no row so it is inserted.
        ArrayList<DesktopItem> items = new ArrayList<>(Arrays.asList(item("x", 10, 11), item("y", 20, 21), extra));

        // With false only xP/yP are written: row "a" keeps its label and xL of 1 but takes x's 10
        // and 11, and the empty slot keeps type AppEmpty.
        DesktopItemUtils.saveData(items, false, 4, 0);

        List<DesktopItemRecord> rows = DesktopItemRecord.getAllPageData("Desktop", "ASC", 0);
        assertEquals(3, rows.size());
        assertEquals("a", rows.get(0).label);
        assertEquals(10, rows.get(0).xP);
        assertEquals(11, rows.get(0).yP);
        assertEquals(1, rows.get(0).xL);
        assertEquals(20, rows.get(1).xP);
        assertEquals("AppEmpty", rows.get(1).type);
        assertEquals("c", rows.get(2).label);
        // The inserted row's id is written back into the item, and the second saveData below still
        // finds exactly three rows.
        assertEquals(rows.get(2).getId(), extra.mID);
        assertEquals("10", rows.get(2).userId);
        assertFalse(rows.get(2).isCurrentUser);
        assertEquals(1, DesktopItemRecord.getAllPageData("Desktop", "ASC", 1).get(0).xP);

        // With true the other pair is written: row 1 now has xL 20 and yL 21 from item y.
        DesktopItemUtils.saveData(items, true, 4, 0);
        rows = DesktopItemRecord.getAllPageData("Desktop", "ASC", 0);
        assertEquals(3, rows.size());
        assertEquals(20, rows.get(1).xL);
        assertEquals(21, rows.get(1).yL);
    }

    @Test
    public void addItems_fillsEmptySlotsInOrder_andIsFalseWithoutOne() {
        row("AppIcon", "full", 0);
        ArrayList<DesktopItem> items = new ArrayList<>(Arrays.asList(item("p", 0, 0), item("q", 0, 0)));
        // Page 0 holds only a full row, so there is no empty slot; the call returns false and
        // stores nothing.
        assertFalse(DesktopItemUtils.addItems(items, "Desktop", 0));
        assertEquals(1, DesktopItemRecord.getAllPageData("Desktop", "ASC", 0).size());

        // Two empty slots for three items: p and q fill them in list order, r is not stored at
        // all, and the call still returns true.
        row("AppEmpty", "", 1);
        row("AppEmpty", "", 1);
        items.add(item("r", 0, 0));
        for (DesktopItem i : items) {
            i.pageNo = 1;
        }
        assertTrue(DesktopItemUtils.addItems(items, "Desktop", 1));
        List<DesktopItemRecord> page1 = DesktopItemRecord.getAllPageData("Desktop", "ASC", 1);
        assertEquals(2, page1.size());
        assertEquals("p", page1.get(0).label);
        assertEquals("q", page1.get(1).label);
        assertEquals(0, DesktopItemRecord.getEmptySlots("Desktop", 1).size());
        assertEquals(0, DesktopItemRecord.getItemsByType("AppIcon").stream().filter(r -> "r".equals(r.label)).count());
    }

    @Test
    public void addPage_addsUpToFivePages_thenOnlyToasts() {
        // Starts from four pages, so one addPage reaches the limit of five.
        AppPrefs.setPageCount(ctx, 4);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // One call raises the stored count and the pager's page count, and marks the new fifth
        // page, keyed "4", as first-time.
        DesktopItemUtils.addPage(activity);
        assertEquals(5, AppPrefs.getPageCount(ctx));
        assertEquals(5, activity.view_pager_desktop.getAdapter().getCount());
        assertTrue(AppPrefs.getPortFirstTime(ctx, "4"));

        // At five pages the call changes no count and only shows the limit toast.
        DesktopItemUtils.addPage(activity);
        assertEquals(5, AppPrefs.getPageCount(ctx));
        assertEquals(5, activity.viewPagerCount);
        assertEquals("Maximum Desktop page limit reached", ShadowToast.getTextOfLatestToast());
    }
}
