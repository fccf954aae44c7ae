package com.vellanor.common.bean;

/**
 * An EventBus event: an action and optional data. The action is also its message, so
 * subscribers of MessageEvent receive it too.
 */
public class BusEvent extends MessageEvent {
    private final Object data;

    public BusEvent(String action) {
        // An event without a payload carries null data.
        this(action, null);
    }

    public BusEvent(String action, Object data) {
        super(action);
        this.data = data;
    }

    public String getAction() {
        // The action is stored as the MessageEvent message.
        return getMessage();
    }

    public Object getData() {
        return data;
    }
}
