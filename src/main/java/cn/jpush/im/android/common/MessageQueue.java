/*
 * A first-in, first-out queue of pending items guarded by the object's lock; offer and poll copy
 * the new count into the volatile size field and clear zeroes it, so size can be read without
 * locking.
 */
package cn.jpush.im.android.common;

import java.util.LinkedList;

/** Messages waiting until the client dispatches them. */
final class MessageQueue {
    private final LinkedList<Object> items = new LinkedList<Object>();
    volatile int size;

    synchronized void offer(Object item) {
        items.add(item);
        size = items.size();
    }

    synchronized Object poll() {
        Object item = items.poll();
        size = items.size();
        return item;
    }

    synchronized boolean hasNext() {
        return !items.isEmpty();
    }

    synchronized void clear() {
        items.clear();
        size = 0;
    }
}
