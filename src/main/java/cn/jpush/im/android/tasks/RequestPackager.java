package cn.jpush.im.android.tasks;

import java.util.HashMap;
import java.util.Map;

/** How many requests each session's batch still waits for. */
public class RequestPackager {
    /**
     * Keyed by session id. Each session keeps one count.
     */
    private final Map<Long, Integer> totalCounts = new HashMap<Long, Integer>();

    public synchronized void updateTotalCount(long sessionId, int count) {
        // A new count for a session replaces the old one rather than adding to it.
        totalCounts.put(sessionId, count);
    }

    public synchronized void clearCache() {
        // Drops the counts of every session at once.
        totalCounts.clear();
    }
}
