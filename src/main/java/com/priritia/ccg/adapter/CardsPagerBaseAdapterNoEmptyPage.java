/*
 * Turns each row of an ArrayAdapter into a pager page, with one page per row and no trailing end
 * page. Each page is a new CardFragment holding the adapter's row view, built without a recycled
 * view and given a Y rotation of 180, which mirrors it. Fragments are recorded by position when
 * instantiated and dropped when destroyed, so getRegisteredFragment returns null for any page not
 * currently held.
 */
package com.priritia.ccg.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.priritia.ccg.fragments.CardFragment;

public class CardsPagerBaseAdapterNoEmptyPage extends FragmentStatePagerAdapter {
    private final ArrayAdapter theAdapter;
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private final ViewPager pager;


    public CardsPagerBaseAdapterNoEmptyPage(FragmentManager fragmentManager, ArrayAdapter srcAdapter, ViewPager pager) {
        super(fragmentManager);
        theAdapter = srcAdapter;
        this.pager=pager;
    }

    @Override
    public Fragment getItem(int position) {
        CardFragment frag= new CardFragment();
        View view;
        view = theAdapter.getView(position, null, pager);
        view.setRotationY(180);

        frag.setRootView(view);
        return frag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may restore a saved fragment instead of calling getItem, so registering
        // here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
    @Override
    public int getCount() {
        // An empty adapter gives a pager with no pages.
        return theAdapter.getCount();
    }
}
