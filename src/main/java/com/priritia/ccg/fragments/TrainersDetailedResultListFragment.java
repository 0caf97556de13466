/*
 * Shows the stored answers of one exercise in a sticky-header list whose rows fade in. setUp hands
 * over the answers and also saves the exercise id and flag as arguments. When the system recreates
 * the fragment without setUp, onCreateView reads the answers again through ExerWrapper.
 * onCreateView then builds the adapter chain in loadAnswers and picks a plain background for
 * exercise "40" or when nothing was answered.
 */
package com.priritia.ccg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.TrainersResultDetailsAdaper;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TrainersDetailedResultListFragment extends Fragment {

    private String exerID;
    private View rootView;
    /**
     * Passed unchanged to the adapter; also kept in the arguments under "mine" so it survives
     * recreation.
     */
    private boolean isMine;
    private StickyListHeadersListView resDetialsListView;
    /**
     * Null until setUp runs or onCreateView restores it; the same list object is handed to the
     * adapter.
     */
    private ArrayList<ExerWrapper> myAnswers;
    private TrainersResultDetailsAdaper adapter;
    private OnActionListener onFinish;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_details_list, null);

        resDetialsListView = rootView.findViewById(R.id.res_details_listview);

        // Recreated by the system (rotation, process restore) without setUp: the kept arguments
        // name the exercise, whose stored answers are read again.
        if (myAnswers == null) {
            exerID = getArguments().getString("exerID");
            isMine = getArguments().getBoolean("mine");
            myAnswers = ExerWrapper.getQuestionForExercise(exerID);
        }
        // Must run after the list view lookup above and after myAnswers is non-null, since
        // loadAnswers uses both.
        loadAnswers();
        // exerID must be non-null here; exercise "40" always gets the plain background.
        if (this.exerID.equals("40")) {
            rootView.setBackgroundResource(R.drawable.base_bg);
        }

        // Plain background when no question was answered at all
        int noweCount = 0;
        // An empty list also counts as nothing answered: 0 == 0 gives the plain background. Three
        // answers all equal to none also give it.
        for (int i = 0; i < myAnswers.size(); i++) {
            if (myAnswers.get(i).getUserAnswer() == QuestionAnswers.none) {
                noweCount++;
            }
        }
        if (noweCount == myAnswers.size()) {
            rootView.setBackgroundResource(R.drawable.base_bg);
        }
        return rootView;
    }

    /**
     * Stores references, and the exercise id and flag as arguments; call before the fragment's
     * view is created.
     */
    public void setUp(ArrayList<ExerWrapper> myAnswers, String exerID, boolean mine) {
        this.myAnswers = myAnswers;
        this.exerID = exerID;
        this.isMine = mine;
        Bundle args = new Bundle();
        args.putString("exerID", exerID);
        args.putBoolean("mine", mine);
        setArguments(args);
    }


    private void loadAnswers() {

        // Adapter chain: the base adapter is wrapped by AlphaInAnimationAdapter, then by the
        // sticky-header decorator. The decorator needs the list view wrapper so its animator can
        // work against this list.
        adapter = new TrainersResultDetailsAdaper(getActivity(), myAnswers, isMine);
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);

        StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animAdapter);
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(resDetialsListView));

        // Both animators delay their first animation by 500 ms, so the delay is not left at the
        // library default on either layer.
        animAdapter.getViewAnimator().setInitialDelayMillis(500);
        stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);

        resDetialsListView.setAdapter(stickyListHeadersAdapterDecorator);


        adapter.notifyDataSetChanged();

    }


}
