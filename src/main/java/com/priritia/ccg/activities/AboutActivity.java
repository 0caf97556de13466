/*
 * Shows the app name and installed version in a single centred text view built in code inside the
 * side-bar screen.
 */
package com.priritia.ccg.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.priritia.ccg.R;

/**
 * The "about" screen of the side menu: the app's name and version.
 */
public class AboutActivity extends SideBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            // Reads the version of this very package; if the lookup fails, the version part is
            // shown empty.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        TextView about = new TextView(this);
        about.setGravity(Gravity.CENTER);
        about.setTextSize(20);
        // The text has two lines: the name, then about_version filled with the version.
        about.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_version, version));
        setContentView(about);
    }

    @Override
    protected int selectedIndex() {
        return 9;
    }
}
