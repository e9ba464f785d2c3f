/*
 * Reads and replaces gesture bindings in the GestureData table. save deletes by gesture name
 * before inserting, and that ordering is what keeps a single row per gesture.
 */
package database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Gesture to action rows, at most one per gesture.
 */
public class GestureDataDAO {

    /** Every gesture row in a mutable list. */
    public List<GestureData> getAll() {
        return new Select().from(GestureData.class).orderBy("Id ASC").execute();
    }

    public void deleteItemByGesture(String gestureName) {
        new Delete().from(GestureData.class).where("gestureName = ?", gestureName).execute();
    }

    /** Binds the action to the gesture, replacing the gesture's previous row. */
    public void save(String gestureName, String type, String label, String pkg, String shortcutId) {
        // Delete first, then insert: a rebound gesture gets a new row with a higher Id instead of
        // an updated old one, so getAll lists it after older bindings.
        deleteItemByGesture(gestureName);
        GestureData data = new GestureData();
        data.gestureName = gestureName;
        data.type = type;
        data.appName = label;
        data.pkg = pkg;
        data.shortcutId = shortcutId;
        data.save();
    }
}
