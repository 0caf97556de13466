/*
 * Hosts the personal settings form. onCreate shows a warning when no network is active, puts a
 * PersonalSettingsFragment into personal_holder, and makes the footer call that fragment's submit.
 * The one-argument onPostCreate sets the title, and selectedIndex reports 2 to the base class.
 */
package com.priritia.ccg.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.priritia.ccg.R;
import com.priritia.ccg.fragments.AppSettingsFragment;
import com.priritia.ccg.fragments.PersonalSettingsFragment;

public class PersonalSettingsActivity extends SideBarActivity implements View.OnClickListener {

    private PersonalSettingsFragment personalSettingsFragment;
    private AppSettingsFragment appSettingsFragment;
    private ViewPager pager;
    private SmartTabLayout indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard is kept hidden when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_settings_per);
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        // Connected or connecting counts as online, and a null active network counts as offline.
        // The warning is only a toast, and the form still loads.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!isConnected) {
            Toast.makeText(this, R.string.no_internet_settings, Toast.LENGTH_SHORT).show();
        }
        final PersonalSettingsFragment f = new PersonalSettingsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.personal_holder, f).commit();
        findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer works as the save button, calling submit on the same fragment
                // instance captured as f.
                f.submit();
            }
        });
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        enableSlideToOpen();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.personal_settings));
    }

    @Override
    public void onClick(View v) {
        if (appSettingsFragment != null)
            appSettingsFragment.saveSettings();
    }

    @Override
    protected int selectedIndex() {
        return 2;
    }
}
