package com.galmelix.mall.fragments.home.bean;

import java.util.List;

/**
 * Comment figures of a product: the count of all comments, the share of good ones and the count
 * per rating (comment_status "0", "1", "2").
 */
public class CommentStaticsBean {

    private int count;
    /**
     * Kept as text, as the server sends it.
     */
    private String percent;
    private List<CountMapBean> countMap;

    public int getCount() {
        return count;
    }

    public String getPercent() {
        return percent;
    }

    public List<CountMapBean> getCountMap() {
        return countMap;
    }

    public static class CountMapBean {

        /**
         * A status code as text, "0" to "2". count is for that status only; the outer count covers
         * all comments.
         */
        private String comment_status;
        private int count;

        public String getComment_status() {
            return comment_status;
        }

        public int getCount() {
            return count;
        }
    }
}
