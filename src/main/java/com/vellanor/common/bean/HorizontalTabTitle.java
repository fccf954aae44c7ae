package com.vellanor.common.bean;

/**
 * The title of a tab page and the page's index.
 */
public class HorizontalTabTitle {
    private final String title;
    private final int index;

    public HorizontalTabTitle(String title, int index) {
        this.title = title;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }
}
