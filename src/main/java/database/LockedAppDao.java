/*
 * Maintains the LockedApp table the same way HiddenAppDao maintains HiddenApp, plus deleteAll,
 * which empties it. save can be repeated without creating duplicates, because it deletes the
 * matching row before inserting.
 */
package database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class LockedAppDao {

    /** Every locked app; never null. */
    public List<LockedApp> getAll() {
        return new Select().from(LockedApp.class).orderBy("Id ASC").execute();
    }

    /** Stores the app (once) by label, package and user. */
    public void save(String name, String pkg, boolean isCurrentUser) {
        // Without this delete, a second save of the same app would add a duplicate row.
        delete(name, pkg, isCurrentUser);
        LockedApp row = new LockedApp();
        row.name = name;
        row.pkg = pkg;
        row.isCurrentUser = isCurrentUser;
        row.save();
    }

    public void delete(String name, String pkg, boolean isCurrentUser) {
        new Delete().from(LockedApp.class).where("name = ? AND pkg = ? AND isCurrentUser = ?", name, pkg, isCurrentUser)
                .execute();
    }

    /** Forgets every row of the package (it was uninstalled). */
    public void deleteByPkg(String pkg) {
        new Delete().from(LockedApp.class).where("pkg = ?", pkg).execute();
    }

    /** Unlocks every app. */
    public void deleteAll() {
        // There is no where clause, so rows for every user and package are deleted.
        new Delete().from(LockedApp.class).execute();
    }
}
