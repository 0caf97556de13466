/*
 * Shows the tips for one exercise, whose id comes from the EXERCISE_ID extra, in a pager. Page 0
 * is a start page, and each page p from 1 up shows setting p-1 from getQuestionForExercise. The
 * pager opens on the last page and the user steps back toward page 0 with the arrows, or jumps
 * there with skip. On page 0, onPageSelected turns the left arrow into an approve button that
 * starts HorizontalTestPlayActivity and closes this screen.
 */
package com.priritia.ccg.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.RotatingPagesTransformation;
import com.priritia.ccg.database.SettingsWrapper;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.fragments.ExerciseTipsFragment;
import com.priritia.ccg.fragments.StartExerciseFragment;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class ExerciseTipsActivity extends SideBarActivity implements ViewPager.OnPageChangeListener {
    public static final String EXERCISE_ID = "excid";
    /**
     * Page count is settings.size() + 1; with 3 settings there are pages 0 to 3, and page 3 shows
     * settings.get(2).
     */
    private ArrayList<SettingsWrapper> settings;
    private ViewPager tipsPager;
    private CircleIndicator tipsIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Locks the orientation to whatever it is at creation, so the screen does not rotate while
        // shown.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercises_tips);

        settings = SettingsWrapper.getQuestionForExercise(getIntent().getStringExtra(EXERCISE_ID));

        tipsPager = (ViewPager) findViewById(R.id.tipsPager);

        tipsPager.setAdapter(new TipsPager(getSupportFragmentManager()));
        tipsPager.setPageTransformer(true, new RotatingPagesTransformation());

        tipsIndicator = (CircleIndicator) findViewById(R.id.tipsIndicator);
        tipsIndicator.setViewPager(tipsPager);

        tipsPager.addOnPageChangeListener(this);

        findViewById(R.id.leftArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page, clamped at 0.
                tipsPager.setCurrentItem(tipsPager.getCurrentItem() - 1 < 0 ? 0 : tipsPager.getCurrentItem() - 1);
            }
        });

        findViewById(R.id.rightArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one page, clamped at the last index; with 4 pages, pressing while
                // on page 3 stays on page 3.
                tipsPager.setCurrentItem(tipsPager.getCurrentItem() + 1 >= tipsPager.getAdapter().getCount() ? tipsPager.getAdapter().getCount() - 1
                        : tipsPager.getCurrentItem() + 1);
            }
        });
        ((TextView) findViewById(R.id.title_tv)).setText(settings.get(tipsPager.getAdapter().getCount() - 2).getTitle());
        // The title just set reads settings.get(count - 2), the setting on the last page that the
        // pager now jumps to; with no settings that index is -1 and get throws.
        tipsPager.setCurrentItem(tipsPager.getAdapter().getCount() - 1);

        // Lets layouts without a skip view still work here.
        if (findViewById(R.id.skip_tv) != null)
            findViewById(R.id.skip_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip jumps straight to the start page.
                    tipsPager.setCurrentItem(0);
                }
            });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 shows the exercise name, hides skip, and rewires the left arrow as the start
        // button; other pages restore the arrow's image, padding and one-step-back click handler.
        if (position == 0) {
            ((TextView) findViewById(R.id.title_tv)).setText(exercisesDatabase.getExerciseWithId(getIntent().getStringExtra(EXERCISE_ID)).toString());
            findViewById(R.id.skip_tv).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.leftArrow)).setImageResource(R.drawable.approve);
            ((ImageView) findViewById(R.id.leftArrow)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent exercise = new Intent(ExerciseTipsActivity.this, HorizontalTestPlayActivity.class);
                    exercise.putExtra("exerID", getIntent().getStringExtra(EXERCISE_ID));
                    exercise.putExtra("exrtyp", PowerApp.getExerType(getIntent().getStringExtra(EXERCISE_ID)));
                    startActivity(exercise);
                    // Finishing after the launch takes the tips screen off the back stack.
                    finish();
                }

            });

            // Enlarges the approve icon's padding from the right arrow's left padding; for
            // example, 20 gives 38 on three sides and 36 at the bottom.
            int padding = (int) (((ImageView) findViewById(R.id.rightArrow)).getPaddingLeft() * 1.9);
            ((ImageView) findViewById(R.id.leftArrow)).setPadding(padding, padding, padding, (int) (padding * .95));
        } else {
            ((TextView) findViewById(R.id.title_tv)).setText(settings.get(position - 1).getTitle());
            ((ImageView) findViewById(R.id.leftArrow)).setImageResource(R.drawable.left_arrow);
            findViewById(R.id.skip_tv).setVisibility(View.VISIBLE);
            int padding = ((ImageView) findViewById(R.id.rightArrow)).getPaddingLeft();

            ((ImageView) findViewById(R.id.leftArrow)).setPadding(0, padding, padding, padding);

            // This handler replaces the start-exercise handler installed on page 0.
            findViewById(R.id.leftArrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsPager.setCurrentItem(tipsPager.getCurrentItem() - 1 < 0 ? 0 : tipsPager.getCurrentItem() - 1);
                }
            });
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class TipsPager extends FragmentPagerAdapter {
        public TipsPager(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            if (position == 0) {
                StartExerciseFragment startExerciseFragment = new StartExerciseFragment();
                startExerciseFragment.setExerId(getIntent().getStringExtra(EXERCISE_ID));
                return startExerciseFragment;
            } else {
                ExerciseTipsFragment exerciseTipsFragment = new ExerciseTipsFragment();
                // Valid positions 1..size give indexes 0..size-1, so the modulo leaves them
                // unchanged.
                exerciseTipsFragment.setup(settings.get((position - 1) % settings.size()));
                return exerciseTipsFragment;
            }
        }

        @Override
        public int getCount() {
            return settings.size() + 1;
        }
    }
}
