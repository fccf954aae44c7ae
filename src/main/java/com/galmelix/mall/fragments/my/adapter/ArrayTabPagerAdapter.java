/*
 * Hands a FragmentPagerAdapter a fixed list of fragments and a parallel array of tab titles. The
 * page count comes from the title array alone, so the fragment list must have at least that many
 * entries, or getItem throws for the extra positions.
 */
package com.galmelix.mall.fragments.my.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ArrayTabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private String[] titleArray;

    public ArrayTabPagerAdapter(FragmentManager fm, List<Fragment> tabFragments, String[] tabIndicators) {
        super(fm);
        fragments = tabFragments;
        titleArray = tabIndicators;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titleArray.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleArray[position];
    }
}
