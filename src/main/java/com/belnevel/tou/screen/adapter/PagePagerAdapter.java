/*
 * Hands a fixed list of fragments to a ViewPager, where the position is the list index.
 */
package com.belnevel.tou.screen.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belnevel.tou.screen.base.BaseFragment;

import java.util.ArrayList;

/** Pages of a ViewPager, one fragment each, in list order. */
public class PagePagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<BaseFragment> fragments;

    public PagePagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        // With this behaviour only the visible page reaches the resumed state; the other pages
        // stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance, so each position always maps to the same fragment object.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
