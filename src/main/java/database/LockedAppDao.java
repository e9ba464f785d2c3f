package database;

import com.activeandroid.query.Select;

import java.util.List;

public class LockedAppDao {

    /** Every locked app; never null. */
    public List<LockedApp> getAll() {
        return new Select().from(LockedApp.class).orderBy("Id ASC").execute();
    }
}
