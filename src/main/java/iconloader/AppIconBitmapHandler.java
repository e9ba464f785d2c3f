package iconloader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.calroro.maclauncher.model.AppDetail;
import com.calroro.maclauncher.util.DrawableUtils;
import com.calroro.maclauncher.util.LauncherUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.util.HashMap;

/**
 * custom request handler for picasso to load apps icon from app detail hashmap using package name
 */
public class AppIconBitmapHandler extends RequestHandler {

    private final PackageManager mPackageManager;
    private final Activity context;
    private final HashMap<String, UserProfile> userManagerHashMap;
    private final HashMap<String, AppDetail> appDetailHashMap;
    private final static String SCHEME_APP_ICON = "app-icon";

    public AppIconBitmapHandler(Activity context, HashMap<String, UserProfile> userManagerHashMap, HashMap<String, AppDetail> appDetailHashMap) {
        this.context = context;
        this.mPackageManager = context.getPackageManager();
        this.userManagerHashMap = userManagerHashMap;
        this.appDetailHashMap = appDetailHashMap;
    }

    /**
     * use to load app icon using package name in place of image link
     */
    public static Uri getUri(String packageName) {
        return Uri.fromParts(SCHEME_APP_ICON, packageName, null);
    }

    /**
     * Whether or not this {@link RequestHandler} can handle a request with the given {@link Request}.
     *
     * @param data {@link Request} having uri to check if can be loaded by this request handler or not
     */
    @Override
    public boolean canHandleRequest(Request data) {
        // AppIconHandler uses the same "app-icon" scheme. When both are registered, Picasso uses
        // whichever accepts the request first.
        return SCHEME_APP_ICON.equals(data.uri.getScheme());
    }

    /**
     * load image for given request
     *
     * @param request {@link Request} having necessary data to load app icon
     */
    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) {
        String pkg = request.uri.getSchemeSpecificPart();
        // A package with no AppDetail entry leaves bmp null, so load returns null.
        AppDetail appDetail = appDetailHashMap.get(pkg);
        Bitmap bmp = null;
        if (appDetail != null) {
            // For another profile, the icon comes from LauncherApps using that profile's real
            // handle. A missing service or profile gives null.
            if (!appDetail.isCurrentUser) {
                LauncherApps launcherApps = (LauncherApps) this.context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                if (launcherApps != null) {
                    UserProfile userProfile = userManagerHashMap.get(appDetail.userId);
                    if (userProfile != null) {
                        // Only the first activity is used. An empty activity list throws
                        // IndexOutOfBoundsException instead of returning null.
                        LauncherActivityInfo launcherActivityInfo = launcherApps.getActivityList(appDetail.pkg, userProfile.getRealHandle()).get(0);
                        // Density 0 asks for the default density, and the icon comes back with the
                        // profile badge.
                        bmp = LauncherUtils.drawableToBmp(context, launcherActivityInfo.getBadgedIcon(0), 35);
                    }
                }
            } else if ("com.google.android.calendar".equals(appDetail.pkg)) {
                // The calendar package is resolved through DrawableUtils and skips the
                // ActivityInfo lookup.
                Drawable drawable = DrawableUtils.getDrawable(context, "com.google.android.calendar", appDetail.activityInfoName);
                bmp = LauncherUtils.drawableToBmp(context, drawable, 35);

            } else {
                ActivityInfo aInfo = LauncherUtils.getActivityInfo(context, appDetail.pkg, appDetail.activityInfoName);
                // If no ActivityInfo is found for the package and activity name, bmp stays null.
                if (aInfo != null) {
                    bmp = LauncherUtils.drawableToBmp(context, aInfo.loadIcon(mPackageManager), 35);
                }
            }
        }
        //creating result object
        return bmp != null ? new RequestHandler.Result(bmp, Picasso.LoadedFrom.DISK) : null;
    }
}
