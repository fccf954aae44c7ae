/*
 * Backs a FragmentPagerAdapter with a fragment list and a parallel title list, whose size sets the
 * page count. Both lists are kept by reference, not copied, so titles can be renamed in place
 * after creation.
 */
package com.galmelix.mall.fragments.my.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ListTabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public ListTabPagerAdapter(FragmentManager fm, List<Fragment> tabFragments, List<String> tabIndicators) {
        super(fm);
        fragments = tabFragments;
        titles = tabIndicators;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Ignores an index outside the title list. A valid change writes into the caller's own list,
     * so that list must be mutable. It then calls notifyDataSetChanged so that attached observers
     * read the new title.
     */
    public void setPageTitle(int index, String title) {
        if (index >= 0 && index < titles.size()) {
            titles.set(index, title);
            notifyDataSetChanged();
        }
    }
}
