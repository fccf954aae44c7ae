/*
 * Holds one page of comments in list and the count across all pages in total, so total can exceed
 * the list's size. ListBean is one comment; every field has a getter and no setter.
 */
package com.galmelix.mall.fragments.home.bean;

import java.util.List;

/**
 * One page of a product's comments, with the count of all of them.
 */
public class CommentsListBean {

    private int total;
    private List<ListBean> list;

    public int getTotal() {
        return total;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String memberHeadUrl;
        private String memberName;
        /**
         * Stars, 1 to 5.
         */
        private int commentSatisfaction;
        private String commentTime;
        /**
         * Picture URLs joined by commas, or null.
         */
        private String commentImg;
        private String commentDetail;

        public String getMemberHeadUrl() {
            return memberHeadUrl;
        }

        public String getMemberName() {
            return memberName;
        }

        public int getCommentSatisfaction() {
            return commentSatisfaction;
        }

        public String getCommentTime() {
            return commentTime;
        }

        public String getCommentImg() {
            return commentImg;
        }

        public String getCommentDetail() {
            return commentDetail;
        }
    }
}
