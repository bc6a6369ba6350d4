package com.prisanex.belbetia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.d0_2;
import androidx.fragment.app.w_2;

import java.util.ArrayList;
import java.util.List;

public class FourTabPagerAdapter extends d0_2 {

    Integer pageCount=4;
    // Lists for fragments and their titles
    private final List fragments = new ArrayList();
    private final List titles = new ArrayList<>();

    @Override
    public int c() {
        return this.pageCount;
    }

    @Override
    public CharSequence e(int position)
    {
        return (CharSequence) titles.get(position);
    }

    @Override
    public Fragment p(int position)
    {
        return (Fragment) fragments.get(position);
    }

    // The fragment is added to the local list
    // and its related title is added as well
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public FourTabPagerAdapter(w_2 m) {
        super(m);
    }

}
