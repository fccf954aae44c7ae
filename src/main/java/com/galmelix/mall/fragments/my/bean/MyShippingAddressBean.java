/*
 * Holds one shipping address as a mutable record. Every field except postalCode has a setter, so
 * an edit screen can fill a new object or change a received one before sending it on. Region
 * fields hold codes only, and display names come from the area data.
 */
package com.galmelix.mall.fragments.my.bean;

import java.io.Serializable;

/**
 * A member's shipping address; also the default address. The codes are the area codes of
 * city2018.json. Serializable because screens hand it on in a Bundle.
 */
public class MyShippingAddressBean implements Serializable {

    /**
     * The address's own id, with a setter so a record built on the client can carry it.
     */
    private int id;
    private String receiver;
    private String phone;
    /**
     * Province, city and district are codes, not names. Showing them means looking each one up in
     * the area data in that order, because each level lies under the one before.
     */
    private String provinceCode;
    private String cityCode;
    private String districtCode;
    private String address;
    /**
     * The only field without a setter, so client edits leave it as received.
     */
    private String postalCode;
    /**
     * "1" for the default address, "0" otherwise.
     */
    private String isDefault;

    /**
     * Getter and setter pairs follow, one per field, except that postalCode has only a getter.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
