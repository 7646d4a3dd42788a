package cn.jpush.im.android.userdb;

import java.io.File;

public final class FileHelper {
    /** Deletes a file, or a directory with all it holds. */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles gives null for a plain file or an unreadable directory, which is then deleted
        // directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children's results are ignored; if one stays, the directory's delete fails and
                // false is returned.
                delete(child);
            }
        }
        return file.delete();
    }
}
