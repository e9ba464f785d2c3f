/*
 * Wraps a user handle and its serial number so other code can tell the current user apart from
 * other profiles and build keys per profile. The constructor folds a null handle and the calling
 * process's own handle into one form, serial 0 with no handle, and getRealHandle, isCurrentUser
 * and addUserSuffixToString all read that form.
 */
package iconloader;

import android.os.Process;
import android.os.UserHandle;

/**
 * A user profile (the owner, a work profile, ...) that apps are listed for. The current user is
 * kept without a handle, so its keys get no suffix.
 */
public class UserProfile {

    private final long serialNumber;
    private final UserHandle handle;

    /**
     * @param serialNumber UserManager.getSerialNumberForUser(user)
     */
    public UserProfile(long serialNumber, UserHandle user) {
        // Both null and the process's own handle end up here, so they compare and key the same
        // way.
        if (user == null || Process.myUserHandle().equals(user)) {
            this.serialNumber = 0;
            this.handle = null;
        } else {
            this.serialNumber = serialNumber;
            this.handle = user;
        }
    }

    /** The profile's handle; the current user's for the current user. */
    public UserHandle getRealHandle() {
        return handle != null ? handle : Process.myUserHandle();
    }

    public boolean isCurrentUser() {
        return handle == null;
    }

    /**
     * base unchanged for the current user, otherwise base + separator + the profile's serial
     * number, so the same app in two profiles gets two keys.
     */
    public String addUserSuffixToString(String base, char separator) {
        if (handle == null) {
            return base;
        }
        // Example: base "com.a/.Main", separator '#' and serial 10 give "com.a/.Main#10".
        return base + separator + serialNumber;
    }
}
