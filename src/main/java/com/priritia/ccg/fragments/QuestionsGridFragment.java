/*
 * Shows QuestionWrapper items in a grid and passes item clicks on to a listener set from outside.
 * setData may come before or after onCreateView: items is kept and used when the view is built,
 * and an existing grid gets a new adapter at once.
 */
package com.priritia.ccg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.priritia.ccg.R;
import com.priritia.ccg.adapter.QuestionsGridAdapter;
import com.priritia.ccg.database.QuestionWrapper;

import java.util.ArrayList;

public class QuestionsGridFragment extends Fragment implements
		OnItemClickListener {
	private View rootView;
	private GridView questionsGrid;
	private ArrayList<QuestionWrapper> items;
	private OnItemClickListener onItemClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_questions_grid, null);
		questionsGrid = (GridView) rootView.findViewById(R.id.questions_grid);
		questionsGrid.setOnItemClickListener(this);
		// items is still null here if setData has not been called yet.
		questionsGrid.setAdapter(new QuestionsGridAdapter(getActivity(), items));
		return rootView;
	}

	public void setData(ArrayList<QuestionWrapper> wrappers) {
		items = wrappers;
		if (questionsGrid != null)
			questionsGrid.setAdapter(new QuestionsGridAdapter(getActivity(),
					items));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are dropped while no listener is set.
		if (onItemClickListener != null)
			onItemClickListener.onItemClick(parent, view, position, id);
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener=onItemClickListener;
	}
}
