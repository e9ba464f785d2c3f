/*
 * Exercises the static query helpers of DesktopItemRecord, an ActiveAndroid model, and
 * GestureDataDAO, with ActiveAndroid initialised on the Robolectric application before each test.
 * row() saves a record with a parent folder, type, label and page number. labels() joins the
 * labels of a result in order, so one string comparison checks both which rows came back and their
 * order.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import model.DesktopItem;

@RunWith(RobolectricTestRunner.class)
public class DesktopItemRecordTest {

    @Before
    public void setUp() {
        // ActiveAndroid has to be initialised before any record is saved or queried.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    private static DesktopItemRecord row(String parent, String type, String label, int page) {
        DesktopItemRecord r = new DesktopItemRecord();
        r.parentFolder = parent;
        r.type = type;
        r.label = label;
        r.pageNo = page;
        // Saving assigns the id, and ids follow insertion order, which the ASC and DESC orderings
        // below rely on.
        r.save();
        return r;
    }

    private static String labels(List<DesktopItemRecord> rows) {
        StringBuilder sb = new StringBuilder();
        for (DesktopItemRecord r : rows) {
            sb.append(r.label).append(' ');
        }
        // trim drops the trailing space, and an empty list gives "".
        return sb.toString().trim();
    }

    @Test
    public void pageFinders_filterByParentAndPage_andOrderById() {
        row("Desktop", "AppIcon", "a", 0);
        row("Desktop", "AppEmpty", "e1", 0);
        row("Folder", "AppIcon", "child", 0);
        row("Desktop", "AppIcon", "other", 1);
        row("Desktop", "AppEmpty", "e2", 0);

        // Insertion order is a, e1, child, other, e2. Desktop page 0 is a, e1, e2 ascending and
        // the reverse descending. getEmptySlots keeps only the AppEmpty rows, and getFolderApps
        // filters on the AppIcon type.
        assertEquals("a e1 e2", labels(DesktopItemRecord.getAllPageData("Desktop", "ASC", 0)));
        assertEquals("e2 e1 a", labels(DesktopItemRecord.getAllPageData("Desktop", "DESC", 0)));
        assertEquals("e1 e2", labels(DesktopItemRecord.getEmptySlots("Desktop", 0)));
        assertEquals("child", labels(DesktopItemRecord.getAllPageData("Folder", "ASC", 0)));
        assertEquals("a", labels(DesktopItemRecord.getFolderApps("Desktop", "AppIcon", "ASC", 0)));
    }

    @Test
    public void getItemByLabel_overloadsKeepTheirArgumentOrder() {
        DesktopItemRecord folder = row("Desktop", "AppFolderIcon", "Games", 2);
        DesktopItemRecord renamed = row("Desktop", "AppIcon", "Mail", 2);
        renamed.rename = "Post";
        renamed.save();

        // This form takes type, label and page, so swapping type and label finds nothing.
        assertEquals(1, DesktopItemRecord.getItemByLabel("AppFolderIcon", "Games", 2).size());
        assertEquals(0, DesktopItemRecord.getItemByLabel("Games", "AppFolderIcon", 2).size());
        // The four-argument form takes label, parent, type and page, and the page must match.
        assertEquals(folder.getId(),
                DesktopItemRecord.getItemByLabel("Games", "Desktop", "AppFolderIcon", 2).get(0).getId());
        assertEquals(0, DesktopItemRecord.getItemByLabel("Games", "Desktop", "AppFolderIcon", 1).size());
        // The five-argument form first names the column to match. "rename" finds the row renamed
        // to Post, while "label" does not, because that row's label is still Mail.
        assertEquals(1, DesktopItemRecord.getItemByLabel("rename", "Post", "Desktop", "AppIcon", 2).size());
        assertEquals(0, DesktopItemRecord.getItemByLabel("label", "Post", "Desktop", "AppIcon", 2).size());
    }

    @Test
    public void deletePageItems_thenUpdatePageNo_shiftsLaterPages() {
        row("Desktop", "AppIcon", "p0", 0);
        row("Desktop", "AppIcon", "p1", 1);
        row("Widgets", "Widget", "w1", 1);
        row("Desktop", "AppIcon", "p2", 2);

        // deletePageItems removes page 1 under every parent, Widgets included. updatePageNo(2, 1)
        // then moves page 2 into the gap and leaves page 2 empty.
        DesktopItemRecord.deletePageItems(1);
        DesktopItemRecord.updatePageNo(2, 1);

        assertEquals("p0", labels(DesktopItemRecord.getAllPageData("Desktop", "ASC", 0)));
        assertEquals("p2", labels(DesktopItemRecord.getAllPageData("Desktop", "ASC", 1)));
        assertTrue(DesktopItemRecord.getAllPageData("Widgets", "ASC", 1).isEmpty());
        assertTrue(DesktopItemRecord.getAllPageData("Desktop", "ASC", 2).isEmpty());
    }

    @Test
    public void widgetsAndDeletes() {
        DesktopItemRecord clock = row("Widgets", "Widget", "clock", 3);
        clock.widgetId = 10001;
        // The second save updates the same row, which now carries the widget id.
        clock.save();
        assertNotNull(DesktopItemRecord.getPageWidget("Widgets", false, 10001, 3));
        // With the flag set to true, the same widget is not found.
        assertNull(DesktopItemRecord.getPageWidget("Widgets", true, 10001, 3));
        assertNotNull(DesktopItemRecord.getWidget("Widgets", false, 10001, "ASC"));
        DesktopItemRecord.removeWidget(10001, 3);
        assertNull(DesktopItemRecord.getWidget("Widgets", false, 10001, "ASC"));

        row("Desktop", "AppFolderIcon", "Tools", 0);
        row("Tools", "AppIcon", "calc", 0);
        DesktopItemRecord keep = row("Desktop", "AppIcon", "keep", 0);
        // Deletes the folder's own Desktop entry and its children, whose parent is "Tools", and
        // leaves "keep".
        DesktopItemRecord.deleteAppFolder("Tools", 0);
        assertEquals("keep", labels(DesktopItemRecord.getAllPageData("Desktop", "ASC", 0)));
        assertTrue(DesktopItemRecord.getAllData("Tools", "ASC").isEmpty());

        DesktopItem item = new DesktopItem();
        // deleteItem finds the row by mID alone, so no other field of the item is set.
        item.mID = keep.getId();
        DesktopItemRecord.deleteItem(item);
        assertTrue(DesktopItemRecord.getAllPageData("Desktop", "ASC", 0).isEmpty());
    }

    @Test
    public void gestureSave_replacesTheGesturesRow() {
        GestureDataDAO dao = new GestureDataDAO();
        dao.save("Double tap", "shortcut", "Mail", "com.mail", "s1");
        dao.save("Swipe up", "shortcut", "Maps", "com.maps", "s2");
        dao.save("Double tap", "shortcut", "Camera", "com.cam", "s3");

        List<GestureData> all = dao.getAll();
        assertEquals(2, all.size());
        // getAll lists "Swipe up" before the replaced "Double tap", whose row holds the third
        // save's app name and shortcut id.
        assertEquals("Swipe up", all.get(0).gestureName);
        assertEquals("Camera", all.get(1).appName);
        assertEquals("s3", all.get(1).shortcutId);
        dao.deleteItemByGesture("Swipe up");
        assertEquals(1, dao.getAll().size());
    }
}
