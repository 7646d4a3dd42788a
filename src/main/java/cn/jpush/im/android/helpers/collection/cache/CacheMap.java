/*
 * Minimal cache contract: lookup, insert, snapshot of values, and clear.
 */
package cn.jpush.im.android.helpers.collection.cache;

import java.util.Collection;

public interface CacheMap<K, V> {
    V get(Object key);

    V put(K key, V value);

    Collection<V> values();

    void clear();
}
