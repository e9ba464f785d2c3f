/*
 * Maintains the HiddenApp table. save replaces any row with the same label, package and user,
 * delete removes exactly that row, and deleteByPkg clears a package for every user and label.
 */
package database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class HiddenAppDao {

    /** Every hidden app; never null. */
    public List<HiddenApp> getAll() {
        return new Select().from(HiddenApp.class).orderBy("Id ASC").execute();
    }

    /** Stores the app (once) by label, package and user. */
    public void save(String name, String pkg, boolean isCurrentUser) {
        // Deleting a matching row first means saving the same app twice leaves one row, not two.
        delete(name, pkg, isCurrentUser);
        HiddenApp row = new HiddenApp();
        row.name = name;
        row.pkg = pkg;
        row.isCurrentUser = isCurrentUser;
        row.save();
    }

    public void delete(String name, String pkg, boolean isCurrentUser) {
        new Delete().from(HiddenApp.class).where("name = ? AND pkg = ? AND isCurrentUser = ?", name, pkg, isCurrentUser)
                .execute();
    }

    /** Forgets every row of the package (it was uninstalled). */
    public void deleteByPkg(String pkg) {
        new Delete().from(HiddenApp.class).where("pkg = ?", pkg).execute();
    }
}
