package com.vellanor.common.bean;

/**
 * An EventBus event named by its message.
 */
public class MessageEvent {
    private final String message;

    /**
     * Protected, so only subclasses such as BusEvent create events.
     */
    protected MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
