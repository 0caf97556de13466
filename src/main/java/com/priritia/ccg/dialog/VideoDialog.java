/*
 * Shows a video screen as a side-bar activity: it loads a layout holding a TheVideoFragment, gives
 * that fragment a fixed video id, and finishes when the back view is tapped.
 */
package com.priritia.ccg.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.priritia.ccg.R;
import com.priritia.ccg.activities.SideBarActivity;
import com.priritia.ccg.fragments.TheVideoFragment;

public class VideoDialog extends SideBarActivity {


    private TheVideoFragment videoFragment;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_video);

        // The layout must place a TheVideoFragment at this id, or the cast or the setVideoId call
        // fails.
        videoFragment = (TheVideoFragment) getSupportFragmentManager()
                .findFragmentById(R.id.video_fragment_container);

        videoFragment.setVideoId("9xDpIwQ1OUo");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int selectedIndex() {
        return 3;
    }
}
