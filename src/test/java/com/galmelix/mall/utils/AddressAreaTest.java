/*
 * Tests AddressArea after init() has loaded its data: selectByCodes fills name and index fields
 * that the asserts read directly, and codes with no match leave those fields as they were.
 */
package com.galmelix.mall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AddressArea reads assets/city2018.json and turns stored province/city/district codes into names
 * and picker indexes.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressAreaTest {

    private AddressArea area;

    @Before
    public void load() {
        // A fresh instance for each test, so a selection made in one test cannot carry into the
        // next.
        area = new AddressArea();
        area.init();
    }

    @Test
    public void resolvesNamesAndIndexesOfKnownCodes() {
        area.selectByCodes("110000", "110100", "110105");
        assertSelected(0, 0, 2, "北京市", "市辖区", "朝阳区");

        area.selectByCodes("440000", "440300", "440305");
        assertSelected(18, 2, 2, "广东省", "深圳市", "南山区");

        area.selectByCodes("510000", "510100", "510107");
        assertSelected(22, 0, 3, "四川省", "成都市", "武侯区");
    }

    @Test
    public void unknownCodesKeepThePreviousSelection() {
        area.selectByCodes("990000", "990100", "990101");
        // On an instance with nothing selected yet, unknown codes leave the names null and the
        // province index at its default 0.
        assertNull(area.provinceName);
        assertNull(area.districtName);
        assertEquals(0, area.provinceIndex);

        area.selectByCodes("110000", "110100", "110105");
        // After a valid selection, a lookup with unknown codes leaves the Beijing values in place
        // rather than clearing them.
        area.selectByCodes("990000", "990100", "990101");
        assertSelected(0, 0, 2, "北京市", "市辖区", "朝阳区");
    }

    /** Names as shown, and indexes that point the address picker's three lists at them. */
    private void assertSelected(int p, int c, int d, String province, String city, String district) {
        assertEquals(province, area.provinceName);
        assertEquals(city, area.cityName);
        assertEquals(district, area.districtName);
        assertEquals(p, area.provinceIndex);
        assertEquals(c, area.cityIndex);
        assertEquals(d, area.districtIndex);
        // The nested lists are indexed by province, then city, then district, so p and c pick the
        // same entries at every level; an index that is off fails here even when the name fields
        // are right.
        assertEquals(province, area.provinces.get(p).getName());
        assertEquals(city, area.cities.get(p).get(c).getName());
        assertEquals(district, area.districts.get(p).get(c).get(d).getName());
    }
}
