package com.galmelix.mall.fragments.my.bean;

/**
 * Answer of the comment submit: whether the comment was stored.
 */
public class ResponseBean {

    /**
     * false both when storing failed and when the field is absent.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
