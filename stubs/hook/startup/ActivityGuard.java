/*
 * Stand-in for hook.startup.ActivityGuard. LauncherSettingsActivity calls attach(this) once,
 * before super.onCreate. No registry serves a class of that name and the code does not show what
 * it does, so this stand-in deliberately does nothing: the settings screen starts as written.
 */
package hook.startup;

import android.app.Activity;

public final class ActivityGuard {

    private ActivityGuard() {
    }

    /** Does nothing (see the note at the top of this file). */
    public static void attach(Activity activity) {
    }
}
