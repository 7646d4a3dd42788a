/*
 * Maps a conversation to a directory of its media under the app's files dir, and deletes that
 * directory with its contents.
 */
package cn.jpush.im.android.utils;

import cn.jpush.im.android.ImContext;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.userdb.FileHelper;

import java.io.File;

/** Where a conversation's downloaded media are kept. */
public final class ConversationFiles {
    public static File dir(ConversationType type, String targetId, String appKey) {
        // Target "bob" with app key "k" gives conversations/<type>/bob_k, and a null key leaves
        // off the suffix.
        File dir = new File(ImContext.context.getFilesDir(), "conversations/" + type + "/" + targetId
                + (appKey == null ? "" : "_" + appKey));
        dir.mkdirs();
        return dir;
    }

    public static void remove(ConversationType type, String targetId, String appKey) {
        FileHelper.delete(dir(type, targetId, appKey).getPath());
    }
}
