/*
 * One shared instance keeps the receivers; postEvent calls each in registration order and returns
 * after the last.
 */
package com.elvenor.advlib.__remote__.ui.incite;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted message to every registered receiver, on the posting thread.
 */
public class EventBus {

    public interface EventReceiver {
        void onEvent(EventMsg msg);
    }

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Copy-on-write lets a receiver register or unregister during postEvent without breaking the
     * loop; that post still goes to the old list.
     */
    private final List<EventReceiver> receivers = new CopyOnWriteArrayList<>();

    public static EventBus get() {
        return INSTANCE;
    }

    public void register(EventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregister(EventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void postEvent(EventMsg msg) {
        for (EventReceiver receiver : receivers) {
            receiver.onEvent(msg);
        }
    }
}
