package com.galmelix.mall.fragments.my.bean;

/**
 * A province, city or district of the address picker: its area code and name.
 */
public class DataBean {

    /**
     * id is the area code, the same kind MyShippingAddressBean keeps for province, city and
     * district.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, which the options picker shows for each entry.
     */
    @Override
    public String toString() {
        return name;
    }
}
