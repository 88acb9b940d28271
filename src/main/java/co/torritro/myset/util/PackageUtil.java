/*
 * Reads the app's own version name from the package manager, returning an empty string if the
 * lookup fails.
 */
package co.torritro.myset.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
