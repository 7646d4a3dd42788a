package sing.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the sing utility library: the app's own version. */
public class AppUtil {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
