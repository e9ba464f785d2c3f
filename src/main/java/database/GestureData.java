/*
 * ActiveAndroid row for one gesture binding. It is written by GestureDataDAO.save, which keeps at
 * most one row per gestureName.
 */
package database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The action bound to one desktop gesture (e.g. "Double tap"): its type (e.g. "shortcut"), the
 * label shown for it, and the package and shortcut id it starts.
 */
@Table(name = "GestureData")
public class GestureData extends Model {
    @Column(name = "gestureName")
    public String gestureName;
    @Column(name = "type")
    public String type;
    /**
     * Holds the label passed to GestureDataDAO.save.
     */
    @Column(name = "appName")
    public String appName;
    @Column(name = "pkg")
    public String pkg;
    @Column(name = "shortcutId")
    public String shortcutId;

    public GestureData() {
        super();
    }
}
