package com.vellanor.common.net.common;

/**
 * The server's answer envelope: {"code": int, "msg": String, "data": T}.
 */
public class BasicResponse<T> {
    /** The code of a successful answer. */
    private static final int SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // Any other code is a failure, including 0 when the JSON has no code field.
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
