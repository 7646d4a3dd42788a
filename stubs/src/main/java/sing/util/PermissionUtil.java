package sing.util;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the sing utility library: checks one runtime permission; when it is missing, asks
 * for it from the screen in front, which is then told in onRequestPermissionsResult.
 */
public class PermissionUtil {
    private static final PermissionUtil INSTANCE = new PermissionUtil();
    private static Application application;
    private static Activity resumed;

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { resumed = activity; }
            public void onActivityPaused(Activity activity) { if (resumed == activity) resumed = null; }
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static PermissionUtil getInstance() {
        return INSTANCE;
    }

    /** 1 when granted; otherwise the permission is requested and 0 is returned. */
    public int checkSinglePermission(String permission) {
        if (application.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        if (resumed != null) {
            resumed.requestPermissions(new String[]{permission}, 0);
        }
        return 0;
    }
}
