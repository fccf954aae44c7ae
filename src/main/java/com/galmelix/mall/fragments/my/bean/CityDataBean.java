package com.galmelix.mall.fragments.my.bean;

/**
 * Declared value type of the parsed city2018.json map. Gson parses that file into plain maps, so
 * no instance of this class is ever made and it has no members.
 */
public class CityDataBean {
}
