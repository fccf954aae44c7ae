/*
 * Holds one store's detail read-only. It has coordinates as doubles, an open flag as a String,
 * weekday and weekend hours as begin and end strings, three separate phone fields, and a gallery
 * of picture URLs wrapped in ImgListBean.
 */
package com.galmelix.mall.fragments.shop.bean;

import java.util.List;

/**
 * One store: where it is, whether it is open ("0" open, "1" closed), its hours, phones and
 * pictures.
 */
public class ShopDetailBean {

    private String name;
    private String address;
    /**
     * A single picture URL, apart from the imgList gallery.
     */
    private String kvUrl;
    /**
     * Coordinates of the store; a map or route uses latitude and longitude together.
     */
    private double latitude;
    private double longitude;
    /**
     * A String flag, so it is compared as the text "0" or "1".
     */
    private String isOpen;
    /**
     * Hours stay as text; the workday and weekend pairs are separate begin and end values.
     */
    private String workDayBegin;
    private String workDayEnd;
    private String weekendBegin;
    private String weekendEnd;
    /**
     * Three contact numbers arrive separately; none is derived from another.
     */
    private String hotline;
    private String phone;
    private String tel;
    /**
     * Each picture is an object wrapping its url, not a bare string.
     */
    private List<ImgListBean> imgList;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getKvUrl() {
        return kvUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public String getWorkDayBegin() {
        return workDayBegin;
    }

    public String getWorkDayEnd() {
        return workDayEnd;
    }

    public String getWeekendBegin() {
        return weekendBegin;
    }

    public String getWeekendEnd() {
        return weekendEnd;
    }

    public String getHotline() {
        return hotline;
    }

    public String getPhone() {
        return phone;
    }

    public String getTel() {
        return tel;
    }

    public List<ImgListBean> getImgList() {
        return imgList;
    }

    public static class ImgListBean {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
