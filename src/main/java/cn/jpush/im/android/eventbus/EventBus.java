/*
 * One shared instance comes from getDefault. Subscribers are kept in a copy-on-write list, so a
 * register or unregister during post does not disturb the running loop, which walks a snapshot. A
 * subscriber added twice is called twice for each event, and unregister removes one of the copies.
 */
package cn.jpush.im.android.eventbus;

import cn.jpush.im.android.e.Logger;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the client's events to each registered subscriber's onEvent method that takes them. */
public final class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] parameters = method.getParameterTypes();
                // Matching uses isInstance, so onEvent(Object) receives every event, and one
                // subscriber can have several of its methods called for a single event.
                if (method.getName().equals("onEvent") && parameters.length == 1 && parameters[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        Logger.error("EventBus", "subscriber failed on " + event, e);
                    }
                }
            }
        }
    }
}
