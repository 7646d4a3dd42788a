/*
 * Keeps static tables, shared by all callers, that link a message (message id, target id and app
 * key) to one or more request ids, and each request id to up to three callbacks: progress,
 * secondary progress and basic completion. register fills both tables. The single-id getters read
 * one slot of a request's callback array. The collection getters walk every request id under a
 * message key and gather the matching slot. unregister drops a message key together with the
 * callback arrays of all its request ids.
 */
package cn.jpush.im.android.e;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CallbackRegistry {
    /**
     * Log tag and message fragments, picked by index in the logging calls below; each entry is
     * passed through decode once when the class loads.
     */
    private static final String[]
            strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    /**
     * Message key from makeKey to the set of request ids registered under it; being a set, it
     * holds each id once.
     */
    private static Map<String, Set<Integer>> idsByMsgIdKey;
    /**
     * Request id to a three-slot array: 0 holds the progress callback, 1 the secondary progress
     * callback and 2 the basic callback; slots never set stay null.
     */
    private static SparseArray<Object[]> callbacksById;

    static {
        idsByMsgIdKey = new HashMap<String, Set<Integer>>();
        callbacksById = new SparseArray<Object[]>();
    }

    // XORs each char with the repeating key 3, 59, 77, 38, 13
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    public static ProgressUpdateCallback getProgressCallback(int requestId) {
        Object[] callbacks = callbacksById.get(requestId);
        // instanceof is false for a null slot, so a request registered without a progress callback
        // yields null here instead of failing the cast.
        if (callbacks != null && callbacks[0] instanceof ProgressUpdateCallback) {
            Logger.debug(strings[1], strings[5] + requestId + strings[4] + callbacks[0].toString());
            return (ProgressUpdateCallback) callbacks[0];
        }
        return null;
    }

    public static Collection<ProgressUpdateCallback> getProgressCallbacks(String msgId, String targetId, int appKey) {
        String msgIdKey = makeKey(msgId, targetId, appKey);
        Set<Integer> ids = idsByMsgIdKey.get(msgIdKey);
        // Null means no request ids are known for this message; a non-null but empty list means
        // ids exist but none has a progress callback. Result order follows HashSet iteration,
        // which is unspecified.
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        Collection<ProgressUpdateCallback> callbacks = new ArrayList<ProgressUpdateCallback>();
        for (Integer id : ids) {
            ProgressUpdateCallback callback = getProgressCallback(id);
            if (callback != null) {
                callbacks.add(callback);
            }
        }
        return callbacks;
    }

    /**
     * 描述：注册回调监听，用于接收执行好的结果
     */
    public static void register(String msgId, String targetId, int appKey, int requestId, ProgressUpdateCallback progressCallback, ProgressUpdateCallback secondaryProgressCallback, BasicCallback basicCallback) {
        Logger.debug(strings[1], strings[2] + msgId + strings[3] + appKey + strings[0] + requestId + strings[4] + progressCallback + secondaryProgressCallback + basicCallback);
        String msgIdKey = makeKey(msgId, targetId, appKey);
        Set<Integer> ids = idsByMsgIdKey.get(msgIdKey);
        // The first registration for a message key creates its id set; the put below stores the
        // set in both cases.
        if (ids == null) {
            ids = new HashSet<Integer>();
        }
        ids.add(requestId);
        idsByMsgIdKey.put(msgIdKey, ids);
        Object[] callbacks = callbacksById.get(requestId);
        // Reusing an existing array lets a later register call with the same request id add
        // callbacks without erasing earlier ones, since null arguments leave their slot untouched.
        // For example, registering request 5 with only a progress callback, then again with only a
        // basic callback, leaves slots 0 and 2 both filled.
        if (callbacks == null) {
            callbacks = new Object[3];
        }
        if (progressCallback != null) {
            callbacks[0] = progressCallback;
        }
        if (secondaryProgressCallback != null) {
            callbacks[1] = secondaryProgressCallback;
        }
        if (basicCallback != null) {
            callbacks[2] = basicCallback;
        }
        callbacksById.put(requestId, callbacks);
    }

    public static ProgressUpdateCallback getSecondaryProgressCallback(int requestId) {
        Object[] callbacks = callbacksById.get(requestId);
        // Same null-tolerant slot check as getProgressCallback, but on slot 1 and without logging.
        if (callbacks != null && callbacks[1] instanceof ProgressUpdateCallback) {
            return (ProgressUpdateCallback) callbacks[1];
        }
        return null;
    }

    public static Collection<ProgressUpdateCallback> getSecondaryProgressCallbacks(String msgId, String targetId, int appKey) {
        String msgIdKey = makeKey(msgId, targetId, appKey);
        Set<Integer> ids = idsByMsgIdKey.get(msgIdKey);
        // Same null-versus-empty contract as getProgressCallbacks, gathering slot 1 instead.
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        Collection<ProgressUpdateCallback> callbacks = new ArrayList<ProgressUpdateCallback>();
        for (Integer id : ids) {
            ProgressUpdateCallback callback = getSecondaryProgressCallback(id);
            if (callback != null) {
                callbacks.add(callback);
            }
        }
        return callbacks;
    }

    public static BasicCallback getBasicCallback(int requestId) {
        Object[] callbacks = callbacksById.get(requestId);
        if (callbacks != null && callbacks[2] instanceof BasicCallback) {
            Logger.debug(strings[1], strings[8] + requestId + strings[4] + callbacks[2].toString());
            return (BasicCallback) callbacks[2];
        }
        return null;
    }

    public static Collection<BasicCallback> getBasicCallbacks(String msgId, String targetId, int appKey) {
        String msgIdKey = makeKey(msgId, targetId, appKey);
        Set<Integer> ids = idsByMsgIdKey.get(msgIdKey);
        // Same null-versus-empty contract as getProgressCallbacks, gathering slot 2 instead.
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        Collection<BasicCallback> callbacks = new ArrayList<BasicCallback>();
        for (Integer id : ids) {
            BasicCallback callback = getBasicCallback(id);
            if (callback != null) {
                callbacks.add(callback);
            }
        }
        return callbacks;
    }

    /**
     * 描述：取消回调
     */
    public static void unregister(String msgId, String targetId, int appKey) {

        Logger.debug(strings[1], strings[7] + msgId + strings[3] + appKey);
        String key = makeKey(msgId, targetId, appKey);
        Set<Integer> ids = idsByMsgIdKey.get(key);
        // The key mapping is removed before the empty check, so an empty id set is also cleared
        // from the table.
        idsByMsgIdKey.remove(key);
        if (ids == null || ids.isEmpty()) {
            Logger.warn(strings[1],strings[6]);
            return;
        }

        // Removing by id drops the whole three-slot array, so every callback kind for that request
        // goes at once.
        for (Integer id : ids) {
            callbacksById.remove(id);
        }
    }

    private static String makeKey(String msgId, String targetId, int appKey) {
        // A null target id, or a null or empty message id, gives a null key, which HashMap accepts
        // as an ordinary key in register and in the lookups.
        if (targetId == null || TextUtils.isEmpty(msgId)) {
            Logger.debug(strings[1],strings[10] + targetId+strings[9] + msgId+strings[3] + appKey);
            return null;
        }
        // The key joins message id, target id and app key in that order, so the same three values
        // always produce the same key.
        return msgId + "" + targetId + "" + appKey;
    }

}
