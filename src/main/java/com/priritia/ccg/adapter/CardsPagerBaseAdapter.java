/*
 * Turns each row of an ArrayAdapter into a pager page by wrapping the row view in a new
 * CardFragment, and adds one final page built from the end layout. Each page view is given a Y
 * rotation of 180, which mirrors it. Fragments are recorded by position when instantiated and
 * dropped when destroyed, so getRegisteredFragment returns null for any page not currently held.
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

import com.priritia.ccg.R;
import com.priritia.ccg.fragments.CardFragment;

public class CardsPagerBaseAdapter extends FragmentStatePagerAdapter {
    private final ArrayAdapter theAdapter;
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private final ViewPager pager;


    public CardsPagerBaseAdapter(FragmentManager fragmentManager, ArrayAdapter srcAdapter, ViewPager pager) {
        super(fragmentManager);
        theAdapter = srcAdapter;
        this.pager=pager;
    }

    @Override
    public Fragment getItem(int position) {
        // the page after the last card shows the end screen
        if(position==theAdapter.getCount())
        {
            // With 5 cards, positions 0 to 4 are cards and position 5 is this end page.
            CardFragment frag= new CardFragment();
            View view;
            view = View.inflate(theAdapter.getContext(), R.layout.the_end, null);
            view.setRotationY(180);

            frag.setRootView(view);
            return frag;
        }
        CardFragment frag= new CardFragment();
        View view;
        // Passing null as convertView makes the adapter build a fresh view for each page.
        view = theAdapter.getView(position, null, pager);
        view.setRotationY(180);

        frag.setRootView(view);
        return frag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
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
        // The extra page is the end page, so an empty adapter still yields one page.
        return theAdapter.getCount()+1;
    }
}
