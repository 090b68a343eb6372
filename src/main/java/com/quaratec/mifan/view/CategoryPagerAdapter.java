/*
 * Pager adapter that builds one fragment per category up front, in list order, through the
 * subclass's getFragment. Page i then returns fragment i and takes its title from category i via
 * getTitle.
 */
package com.quaratec.mifan.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CategoryPagerAdapter<T extends Fragment, V> extends FragmentPagerAdapter {
    private List<T> fragments = new ArrayList<T>();
    /**
     * Kept by reference, so later edits to the caller's list change titles but not the page count,
     * which comes from fragments.
     */
    private List<V> mCategories;

    public CategoryPagerAdapter(FragmentManager fm, List<V> categories) {
        super(fm);
        mCategories = categories;
        // This runs in the base constructor, before the subclass's own field initialisers, so
        // getFragment must not depend on subclass fields.
        for (int i = 0; i < mCategories.size(); i++) {
            fragments.add(getFragment(i, mCategories.get(i)));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(mCategories.get(position));
    }

    public List<T> getFragments() {
        return fragments;
    }

    public abstract T getFragment(int i, V category);

    protected abstract CharSequence getTitle(V category);
}
