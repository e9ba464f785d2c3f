/*
 * ActiveAndroid row for one hidden app, written by HiddenAppDao; DesktopView builds the items of
 * the hidden-apps folder from these rows.
 */
package database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An app hidden from the app lists, identified by label, package and user.
 */
@Table(name = "HiddenApp")
public class HiddenApp extends Model {
    @Column(name = "name")
    public String name;
    @Column(name = "pkg")
    public String pkg;
    @Column(name = "isCurrentUser")
    public boolean isCurrentUser;

    public HiddenApp() {
        super();
    }
}
