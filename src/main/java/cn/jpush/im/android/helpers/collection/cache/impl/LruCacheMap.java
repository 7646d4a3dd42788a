/*
 * Wraps an access-ordered LinkedHashMap and synchronizes every method on this; even get must take
 * the lock, because a lookup reorders the entries.
 */
package cn.jpush.im.android.helpers.collection.cache.impl;

import cn.jpush.im.android.helpers.collection.cache.CacheMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A cache that keeps the most recently used entries, up to a limit. */
public class LruCacheMap<K, V> implements CacheMap<K, V> {
    private static final int LIMIT = 500;
    /**
     * Once a put pushes the size past 500, the entry read or written least recently is evicted, so
     * the map never holds more than 500 entries.
     */
    private final Map<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > LIMIT;
        }
    };

    @Override
    public synchronized V get(Object key) {
        return map.get(key);
    }

    @Override
    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public synchronized Collection<V> values() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<V>(map.values());
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }
}
