/*
 * Shows a swipeable finish card with two buttons that pass the user's next choice to the listener
 * set through setActionListener. The results button sends SHOW_RES and the answers button sends
 * SHOW_GRID. A tap made before any listener is set does nothing.
 */
package com.priritia.ccg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.priritia.ccg.CardsSwipper.CardSwipListener;
import com.priritia.ccg.R;
import com.priritia.ccg.interfaces.MyActionListener;

public class NoMoreQuestionsFragment extends Fragment {
    private View rootView;
    /**
     * Action tokens handed to onAction so the receiver can tell the two buttons apart.
     */
    public static final Object SHOW_RES = "SHOW_RES";
    public static final Object SHOW_GRID = "SHOW_GRID";
    private MyActionListener actionListener;
    private View finishCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_no_more_quest, null);
        finishCard = rootView.findViewById(R.id.finish_card);
        // attaches swipe handling to the card
        new CardSwipListener(finishCard);

        rootView.findViewById(R.id.show_res_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAction(SHOW_RES);
                }
            }
        });
        rootView.findViewById(R.id.show_answers_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAction(SHOW_GRID);
                }
            }
        });
        return rootView;
    }

    /**
     * The listener is read at tap time, so it may be set before or after onCreateView runs.
     */
    public void setActionListener(MyActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
