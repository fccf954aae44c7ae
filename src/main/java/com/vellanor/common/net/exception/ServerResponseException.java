package com.vellanor.common.net.exception;

/**
 * A server answer that is not a success, carrying its code and message.
 */
public class ServerResponseException extends RuntimeException {
    private final int code;

    public ServerResponseException(int code, String msg) {
        // The message is the text DefaultObserver toasts; code is the code from the envelope.
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
