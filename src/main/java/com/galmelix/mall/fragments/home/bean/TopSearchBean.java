package com.galmelix.mall.fragments.home.bean;

import java.util.List;

/**
 * The hot search words; a word shows when its status is "0".
 */
public class TopSearchBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        /**
         * A string, so compare with "0".equals(status), which also handles null.
         */
        private String status;
        private String value;

        public String getStatus() {
            return status;
        }

        public String getValue() {
            return value;
        }
    }
}
