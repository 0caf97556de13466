/*
 * Hosts the settings screen as a two-tab pager, with AppSettingsFragment at item 0 and
 * PersonalSettingsFragment at item 1; the screen opens on item 1. Connectivity is checked once at
 * creation and only produces a toast, so both tabs load regardless. A click routed to this
 * activity saves the app settings through the fragment field. The adapter keeps that field
 * pointing at the pager's current instance.
 */
package com.priritia.ccg.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.priritia.ccg.R;
import com.priritia.ccg.fragments.AppSettingsFragment;
import com.priritia.ccg.fragments.PersonalSettingsFragment;

public class SettingsActivity extends SideBarActivity implements View.OnClickListener {

    private ViewPager pager;

    private SmartTabLayout indicator;

    private PersonalSettingsFragment personalSettingsFragment;
    private AppSettingsFragment appSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_settings);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, getActiveNetworkInfo can return null, and that case counts as offline
        // here.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
            Toast.makeText(this, R.string.no_internet_settings, Toast.LENGTH_SHORT).show();
        }

        pager = (ViewPager) findViewById(R.id.settings_pager);
        indicator = (SmartTabLayout) findViewById(R.id.indicator);
        pager.setAdapter(new SettingsPagerAdapter(getSupportFragmentManager()));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The tab strip is bound after the adapter is set, so it can take its tab titles from
        // getPageTitle.
        indicator.setViewPager(pager);
        pager.setCurrentItem(1);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.settings));
    }

    private class SettingsPagerAdapter extends FragmentPagerAdapter {
        public SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Both fragments are created on the first getItem call and then reused; later calls only
         * pick one by position.
         */
        @Override
        public Fragment getItem(int position) {
            if (appSettingsFragment == null)
                appSettingsFragment = new AppSettingsFragment();
            if (personalSettingsFragment == null)
                personalSettingsFragment = new PersonalSettingsFragment();
            return position == 0 ? appSettingsFragment : personalSettingsFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated screen gets back its pages without getItem, so the fields follow them.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0)
                appSettingsFragment = (AppSettingsFragment) fragment;
            else
                personalSettingsFragment = (PersonalSettingsFragment) fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.app_settings)
                    : getString(R.string.personal_settings);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Only the app settings page is saved here. If that page was never created, the click does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        if (appSettingsFragment != null)
            appSettingsFragment.saveSettings();
    }

    @Override
    protected int selectedIndex() {
        return 6;
    }
}
