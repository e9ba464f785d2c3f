/*
 * ActiveAndroid row for one locked app, written through LockedAppDao; its three fields together
 * identify the row.
 */
package database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An app that opens only after the PIN, identified by label, package and user.
 */
@Table(name = "LockedApp")
public class LockedApp extends Model {
    @Column(name = "name")
    public String name;
    @Column(name = "pkg")
    public String pkg;
    @Column(name = "isCurrentUser")
    public boolean isCurrentUser;

    public LockedApp() {
        super();
    }
}
