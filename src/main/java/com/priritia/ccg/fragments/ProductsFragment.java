/*
 * Shows products in a three-column RecyclerView grid. The adapter is created with no arguments, so
 * its items come from ProductsRecyclerAdapter itself; nothing in this fragment feeds or updates
 * them.
 */
package com.priritia.ccg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priritia.ccg.R;
import com.priritia.ccg.adapter.ProductsRecyclerAdapter;

public class ProductsFragment extends Fragment {
	private View rootView;
	private RecyclerView prodRecycler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_products, null);
		prodRecycler = (RecyclerView) rootView.findViewById(R.id.prod_recycler);
		// The second argument is the span count, three items per row.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
				3);
		prodRecycler.setLayoutManager(layoutManager);
		prodRecycler.setAdapter(new ProductsRecyclerAdapter());
		return rootView;
	}
}
