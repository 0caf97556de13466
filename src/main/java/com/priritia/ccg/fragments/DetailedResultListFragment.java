/*
 * Shows a per-question breakdown of the user's answers in a sticky-header list, with a footer that
 * reports completion through a listener. setUp and setOnFinish store the data and the callback;
 * onCreateView then inflates the layout and calls loadAnswers, which picks an adapter by the
 * exercise type that PowerApp returns for the stored id and wraps it in fade-in and sticky-header
 * decorators. Because onCreateView reads the stored fields, setUp must run before the view is
 * created.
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
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.MultibleChoiceResultDetailsAdapter;
import com.priritia.ccg.adapter.ResultDetailsAdaper;
import com.priritia.ccg.adapter.SortingResultDetailsAdapter;
import com.priritia.ccg.database.QuestionWrapper;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DetailedResultListFragment extends Fragment {

    private StickyListHeadersListView resDetialsListView;
    private View rootView;
    private ResultDetailsAdaper adapter;
    private ArrayList<QuestionWrapper> myAnswers;
    private String exerID;
    private boolean isMine;
    private OnActionListener onFinish;

    public DetailedResultListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_details_list, null);
        resDetialsListView = (StickyListHeadersListView) rootView.findViewById(R.id.res_details_listview);
        loadAnswers();
        rootView.findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; with none set, tapping the footer does nothing, and
                // onAction always receives null here.
                if (onFinish != null)
                    onFinish.onAction(null);
            }
        });
        return rootView;
    }

    /**
     * Stores references only; the list and isMine are handed to the chosen adapter as they are.
     */
    public void setUp(ArrayList<QuestionWrapper> myAnswers, String exerID, boolean isMine) {
        this.myAnswers = myAnswers;
        this.exerID = exerID;
        this.isMine = isMine;
    }

    private void loadAnswers() {

        // For "yesorno" the footer is hidden, so onFinish cannot be triggered from this screen;
        // "bultiblechs" and "srting" keep it visible.
        if (PowerApp.getExerType(exerID).equals("yesorno")) {
            rootView.findViewById(R.id.footer).setVisibility(View.GONE);
            adapter = new ResultDetailsAdaper(getActivity(), myAnswers, isMine);
        } else if (PowerApp.getExerType(exerID).equals("bultiblechs")) {
            adapter = new MultibleChoiceResultDetailsAdapter(getActivity(), myAnswers, isMine);
        } else if (PowerApp.getExerType(exerID).equals("srting")) {
            adapter = new SortingResultDetailsAdapter(getActivity(), myAnswers, isMine);
        }

        // The base adapter is wrapped twice, first to fade each row in and then by a decorator
        // that adds sticky-header support, and both animators start after a 500 ms delay.
        AlphaInAnimationAdapter alphaInAdapter = new AlphaInAnimationAdapter(adapter);
        StickyListHeadersAdapterDecorator decorator = new StickyListHeadersAdapterDecorator(alphaInAdapter);
        // Gives the decorator the list whose rows it animates; this is attached before the adapter
        // is set on the list.
        decorator.setListViewWrapper(new StickyListHeadersListViewWrapper(resDetialsListView));
        alphaInAdapter.getViewAnimator().setInitialDelayMillis(500);
        decorator.getViewAnimator().setInitialDelayMillis(500);
        resDetialsListView.setAdapter(decorator);
        // Asks the base adapter to refresh once the whole decorated chain is installed.
        adapter.notifyDataSetChanged();

    }

    public void setOnFinish(OnActionListener onFinish) {
        this.onFinish = onFinish;
    }


}
