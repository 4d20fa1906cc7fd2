/*
 * An immutable pair of an int kind and any payload for EventBus receivers.
 */
package com.elvenor.advlib.__remote__.ui.incite;

public class EventMsg {

    public final int type;
    public final Object data;

    public EventMsg(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
