/*
 * Adds nothing to SideBarActivity: onCreate only calls the parent's onCreate.
 */
package com.priritia.ccg.activities;

import android.os.Bundle;

public class TipsActivity extends SideBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
