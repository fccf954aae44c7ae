/*
 * Wraps one row for a multi-type list adapter, where getItemType tells the adapter which layout to
 * use: CONTENTTYPE is 1 and MORETYPE is 2. Each constructor sets the type plus at most one
 * payload, either a title or a ShoopingBean, and leaves the other null, so code that binds a row
 * by its type must read the matching field.
 */
package com.galmelix.mall.fragments.home.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultipleItem implements MultiItemEntity {
    public static final int CONTENTTYPE = 1;
    public static final int MORETYPE = 2;
    private int itemType;
    private String title;
    private ShoopingBean systemBean;

    public MultipleItem(int itemType){
        this.itemType=itemType;
    }

    public  MultipleItem(int itemType,String title){
        this.itemType=itemType;
        this.title=title;
    }

    public  MultipleItem(int itemType, ShoopingBean systemBean){
        this.itemType=itemType;
        this.systemBean=systemBean;
    }


   public void setItemType(int itemType){
        this.itemType=itemType;
   }

    public ShoopingBean getSystemBean() {
        return systemBean;
    }

    public void setSystemBean(ShoopingBean systemBean) {
        this.systemBean = systemBean;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
