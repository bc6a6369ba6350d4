/*
 * Supplies a FragmentPagerAdapter with fragments and tab titles that addFragment appends in order
 * and that are returned by position. getCount reports a fixed 4 rather than the list size, so
 * callers must add exactly four fragments before the pager asks for pages, because getItem and
 * getPageTitle index the lists directly.
 */
package com.prisanex.belbetia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class FourTabPagerAdapter extends FragmentPagerAdapter {

    Integer pageCount=4;
    // Lists for fragments and their titles
    private final List fragments = new ArrayList();
    private final List titles = new ArrayList<>();

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return (CharSequence) titles.get(position);
    }

    @Override
    public Fragment getItem(int position)
    {
        return (Fragment) fragments.get(position);
    }

    // The fragment is added to the local list
    // and its related title is added as well
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public FourTabPagerAdapter(FragmentManager m) {
        super(m);
    }

}
