/*
 * Shows detailed answers for an exercise in a two-page ViewPager with a SmartTabLayout tab strip;
 * page 0 is titled with the your_answers string and page 1 with correct_answers. Each page is a
 * TrainersDetailedResultListFragment given the answer list and exercise ID from setMyAnswers, plus
 * a flag that is true only for page 0. setMyAnswers must be called before the pages are created,
 * because getItem reads those fields when it builds each page.
 */
package com.priritia.ccg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.priritia.ccg.R;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.interfaces.MyActionListener;

import java.util.ArrayList;

public class TrainersDetailedResultFragment extends Fragment {
    public static final String DISMIS = "DISMIS",
            BACK = "BACK";


    private View rootView;
    private MyActionListener onActionListener;
    private ViewPager pager;
    private SmartTabLayout indicator;

    public TrainersDetailedResultFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_result_det_trainers, null);
        pager = (ViewPager) rootView.findViewById(R.id.details_pager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pager.setAdapter(new DetailedResultFragmentAdapter(getChildFragmentManager()));

        indicator = (SmartTabLayout) rootView.findViewById(R.id.details_pager_indicator);
        indicator.setViewPager(pager);

        return rootView;
    }

    private class DetailedResultFragmentAdapter extends FragmentPagerAdapter {

        public DetailedResultFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for the
            // position, so later setMyAnswers calls do not reach pages already built.
            TrainersDetailedResultListFragment fragment = new TrainersDetailedResultListFragment();
            fragment.setUp(myAnswers, exerID, position == 0);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.your_answers) : getString(R.string.correct_answers);
        }

        @Override
        public int getCount() {
            // Fixed at two pages; getPageTitle and the flag in getItem rely on positions 0 and 1.
            return 2;
        }
    }


    public void setOnActionListener(MyActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }


    private ArrayList<ExerWrapper> myAnswers;
    private String exerID;

    public void setMyAnswers(ArrayList<ExerWrapper> answers, String exerID) {
        this.myAnswers = answers;
        this.exerID = exerID;
    }
}
