/*
 * Keeps a position-to-fragment map beside FragmentStatePagerAdapter, so callers can reach the live
 * fragment of a page. instantiateItem records each fragment, and destroyItem drops the entry
 * before the superclass removes the page. getFragment returns null for any position whose page is
 * not instantiated at the moment.
 */
package com.elremex.musicplayer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A fragment pager adapter that remembers the fragment it instantiated at each position.
 */
public abstract class CoverPagerBase extends FragmentStatePagerAdapter {
    private final SparseArray<Fragment> instantiated = new SparseArray<>();

    public CoverPagerBase(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        instantiated.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        instantiated.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getFragment(int position) {
        return instantiated.get(position);
    }
}
