/*
 * Shows the products screen as a vertical pager of four product pages and sets the screen title.
 * It also returns a fixed index to the SideBarActivity hook selectedIndex.
 */
package com.priritia.ccg.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.priritia.ccg.R;
import com.priritia.ccg.fragments.ProductsFragment;
import com.priritia.ccg.views.DirectionalViewPager;

public class ProductsActivity extends SideBarActivity {
	private DirectionalViewPager prodPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products);
		prodPager = (DirectionalViewPager) findViewById(R.id.prod_pager);
		// 1 = vertical paging
		prodPager.setOrientation(1);
		prodPager.setAdapter(new ProductsFragmentAdapter(getSupportFragmentManager()));
	}
	
	/**
	 * Every position gets a fresh, identical ProductsFragment, and no position is passed to it, so
	 * the pages differ only by their place in the pager.
	 */
	private class ProductsFragmentAdapter extends FragmentPagerAdapter {
		
		public ProductsFragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int i) {
			return new ProductsFragment();
		}
		
		@Override
		public int getCount() {
			// This fixed count alone decides how many pages the pager shows.
			return 4;
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		((TextView) findViewById(R.id.title_tv)).setText(R.string.our_products);
	}
	
	@Override
	protected int selectedIndex() {
		// The value of the base class hook for this screen.
		return 8;
	}
}
