package sing.util;

/** Stand-in for the sing utility library: text checks. */
public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
