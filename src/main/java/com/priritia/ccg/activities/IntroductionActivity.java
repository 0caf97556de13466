/*
 * Shows an introduction screen with a video and three controls: a skip button hands off to
 * PowerApp.checkLogin, a second button opens an external web page in the browser through an
 * ACTION_VIEW intent, and a checkbox stores the skip-intro choice with PowerApp.save. The video
 * fragment comes from the layout and receives its video id in onCreate.
 */
package com.priritia.ccg.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.fragments.TheVideoFragment;

public class IntroductionActivity extends SideBarActivity {

    private TheVideoFragment videoFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        findViewById(R.id.skip_intro_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PowerApp.checkLogin(IntroductionActivity.this);
            }
        });

        findViewById(R.id.measurement_idea_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://intro-site.example/ar/"));
                startActivity(browserIntent);
            }
        });

        ((CheckBox) findViewById(R.id.skip_intro_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves on every toggle under the skpintro key, "1" when checked and "0" when not.
                PowerApp.save(IntroductionActivity.this, "skpintro", isChecked ? "1" : "0");
            }
        });

        // The fragment must be declared in the layout under this id; without it the next line
        // fails on null.
        videoFragment = (TheVideoFragment) getSupportFragmentManager().findFragmentById(R.id.video_fragment_container);
        videoFragment.setVideoId("9xDpIwQ1OUo");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
