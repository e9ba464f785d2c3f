package database;

import com.activeandroid.query.Select;

import java.util.List;

public class HiddenAppDao {

    /** Every hidden app; never null. */
    public List<HiddenApp> getAll() {
        return new Select().from(HiddenApp.class).orderBy("Id ASC").execute();
    }
}
