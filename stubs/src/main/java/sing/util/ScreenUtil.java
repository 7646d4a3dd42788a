package sing.util;

import android.content.Context;

/** Stand-in for the sing utility library: screen size. */
public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
