/*
 * Shows answer details on two swipeable pages under a tab strip: page 0 lists the user's answers
 * and page 1 the correct answers. Both pages are DetailedResultListFragments built from the same
 * answer list and exercise id, differing only by a flag. The footer and back_to_res buttons report
 * DISMIS and BACK to the listener, which must be set before either is tapped. setMyAnswers must
 * run before the pager builds its pages, because getItem reads those fields at that time.
 */
package com.priritia.ccg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.ResultDetailsAdaper;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.interfaces.MyActionListener;

import java.util.ArrayList;

public class DetailedResultFragment extends Fragment {


    public static final String DISMIS = "DISMIS";
    public static final String BACK = "BACK";
    private ViewPager pager;
    private SmartTabLayout indicator;
    private MyActionListener onActionListener;
    private String exerID;
    private ArrayList<QuestionWrapper> myAnswers;
    private View finishCard;
    private ListView resDetialsListView;
    private ResultDetailsAdaper adapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_result_det, null);
        pager = (ViewPager) rootView.findViewById(R.id.details_pager);
        // The child fragment manager nests the pages under this fragment, so they are removed
        // along with it.
        pager.setAdapter(new DetailedResultFragmentAdapter(getChildFragmentManager()));

        indicator = (SmartTabLayout) rootView.findViewById(R.id.details_pager_indicator);
        rootView.findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionListener.onAction(DISMIS);
            }
        });
        rootView.findViewById(R.id.back_to_res).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionListener.onAction(BACK);
            }
        });
        // Called after the adapter is set; the tabs take their titles from getPageTitle.
        indicator.setViewPager(pager);
        return rootView;
    }

    public void setOnActionListener(MyActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public void setMyAnswers(ArrayList<QuestionWrapper> answers, String exerId) {
        myAnswers = answers;
        exerID = exerId;
    }

    private class DetailedResultFragmentAdapter extends FragmentPagerAdapter {
        public DetailedResultFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // so pages already built keep the answers set earlier.
            DetailedResultListFragment fargment = new DetailedResultListFragment();
            // The flag is true only for position 0, the "your answers" page.
            fargment.setUp(myAnswers, exerID, 0 == position);
            return fargment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.your_answers : R.string.correct_answers);
        }

        @Override
        public int getCount() {
            // Always two pages, matching the two titles in getPageTitle.
            return 2;
        }
    }
}
