/*
 * Runs a paged test: a ViewPager shows the cards that a HorizontalSelectWithCaptionCardsAdapter
 * loads for the exerID intent extra, and each page change saves the mark of the card that was
 * visible before it through addMarks. Arrow buttons, a local broadcast and a question grid
 * fragment all move the pager, and the arrows and grid first step through a nested exer_4_pager
 * inside the visible fragment. When the selected position equals the card count, the activity
 * either records completion and syncs, or offers to return to the first unsolved question. Back
 * presses and startActivity(Intent) calls wait behind a confirmation dialog.
 */
package com.priritia.ccg.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.BaseCardAdapter;
import com.priritia.ccg.adapter.CardsPagerBaseAdapter;
import com.priritia.ccg.adapter.HorizontalSelectWithCaptionCardsAdapter;
import com.priritia.ccg.adapter.SortChoicesCardsAdapter;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.dialog.EmptyDialog;
import com.priritia.ccg.dialog.EmptyDialogSmall;
import com.priritia.ccg.fragments.QuestionsGridFragment;
import com.priritia.ccg.sync_service.SyncService;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.HashMap;

public class HorizontalTestPlayActivityNEW extends SideBarActivity implements ViewPager.OnPageChangeListener {

    /**
     * Supplies the question cards; the pager's CardsPagerBaseAdapter wraps it, and its items also
     * feed the grid and the completion check.
     */
    private BaseCardAdapter<QuestionWrapper> arrayAdapter;
    private ViewPager flingContainer;
    /**
     * Latest mark per question id; a question saved again overwrites its earlier entry.
     */
    HashMap<String, Double> myScore = new HashMap<>();
    private QuestionsGridFragment gridF;
    private Fragment detailedResultFragment;
    /**
     * Index of the card whose mark is saved at the next page change; it trails the selected page
     * by one change.
     */
    private int currentVisibleIndex = 0;
    private BroadcastReceiver receiverNext;
    /**
     * True while the question grid fragment is shown, so back presses and grid clicks remove it
     * instead of doing their usual work.
     */
    private boolean fragmentIsVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks the orientation to the one the activity starts in, so turning the device later
        // does not rotate the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays, and it
        // is set before any content view exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_horizontal_test_play_new);
        flingContainer = findViewById(R.id.card_swipper);
        // The adapter is created here, but its cards load only in loadCards at the end of
        // onCreate.
        arrayAdapter = new HorizontalSelectWithCaptionCardsAdapter(this, R.id.single_card_container);
        flingContainer.addOnPageChangeListener(this);
        findViewById(R.id.downArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The nested exer_4_pager of a visible fragment is stepped first: from its page 0
                // it moves to page 1 and stops, and from any other page it resets to 0 while the
                // outer pager advances.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f != null && f.getUserVisibleHint() && f.getView() != null && f.getView().findViewById(R.id.exer_4_pager) != null && f.getView().findViewById(R.id.exer_4_pager) instanceof ViewPager) {
                        if (((ViewPager) f.getView().findViewById(R.id.exer_4_pager)).getCurrentItem() == 0) {
                            ((ViewPager) f.getView().findViewById(R.id.exer_4_pager)).setCurrentItem(1);
                            return;
                        } else {
                            ((ViewPager) f.getView().findViewById(R.id.exer_4_pager)).setCurrentItem(0);
                        }
                    }
                }
                // There is no wrap-around, so on the last page the down arrow does nothing.
                if (flingContainer.getCurrentItem() == flingContainer.getAdapter().getCount() - 1) {
                    return;
                }

                // For example, on outer page 2 with the inner pager on page 1, the inner pager
                // returns to 0 and the outer pager goes to page 3.
                flingContainer.setCurrentItem(flingContainer.getCurrentItem() + 1);
            }
        });
        findViewById(R.id.upArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the down arrow: an inner pager on page 1 goes back to 0 and the outer
                // pager stays; otherwise the outer pager moves back one page, stopping at page 0.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f != null && f.getUserVisibleHint() && f.getView() != null && f.getView().findViewById(R.id.exer_4_pager) != null && f.getView().findViewById(R.id.exer_4_pager) instanceof ViewPager) {
                        if (((ViewPager) f.getView().findViewById(R.id.exer_4_pager)).getCurrentItem() == 1) {
                            ((ViewPager) f.getView().findViewById(R.id.exer_4_pager)).setCurrentItem(0);
                            return;
                        }
                    }
                }
                if (flingContainer.getCurrentItem() == 0) {
                    return;
                }

                flingContainer.setCurrentItem(flingContainer.getCurrentItem() - 1);
            }
        });

        ((TextView) findViewById(R.id.title_tv)).setText(getTitle());

        // Runs after the pager, its listener and the arrows are set up, because loading selects
        // the first page and may jump ahead.
        loadCards();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        findViewById(R.id.info_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arrayAdapter.showInstructions();
            }
        });
        // On Android 5.0 and later the window draws its own system bar backgrounds instead of a
        // translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        findViewById(R.id.grid_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGrid();
            }
        });
    }

    /**
     * Casts data to QuestionWrapper, so any other type throws ClassCastException; the user's mark
     * is persisted for the exercise named by the exerID extra and then recorded in myScore under
     * the question id.
     */
    final void addMarks(Object data) {

        QuestionWrapper q = (QuestionWrapper) data;
        double mark = q.getUserMark();

        Log.d("RES QUESTION\t", "-------------------------------   + ");
        Log.d("RES MARK\t", "#" + q.getId() + "\t\t\t" + mark);

        QuestionWrapper.update(q, getIntent().getStringExtra("exerID"));
        myScore.put(q.getId(), mark);
    }

    private void noMoreQuestions() {

        // Stores "1" under the exerID key and asks SyncService to sync before the dialog appears,
        // and the dialog's only action closes the activity.
        PowerApp.save(this, getIntent().getStringExtra("exerID"), "1");
        SyncService.syncSurvey(this,null);

        EmptyDialogSmall dialogSmall = new EmptyDialogSmall();
        dialogSmall.setDisc(getString(R.string.survey_saved));
        dialogSmall.setMode("mono");
        dialogSmall.setOnButtonClicked(new OnActionListener() {
            @Override
            public void onAction(Object data) {
                finish();
            }
        });
        // The tag is the current time in milliseconds, so each dialog shown gets its own tag.
        dialogSmall.show(getSupportFragmentManager(), System.currentTimeMillis() + "");
    }

    private void showDet() {
    }

    private void showRes() {
    }

    /**
     * Builds a new grid fragment on each call, fills it with all cards and puts it in
     * fragment_holder with a slide animation, and fragmentIsVisible records that it is showing.
     */
    private void showGrid() {

        gridF = new QuestionsGridFragment();
        gridF.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Pages follow card group ids, not list positions, so a card in group 3 opens page
                // 2.
                int index = arrayAdapter.getItems().get(i).getGroupId() - 1;
                if (fragmentIsVisible) {
                    getSupportFragmentManager().beginTransaction().remove(gridF).commit();
                    fragmentIsVisible = false;
                }

                // Any detailed result fragment is removed as well, so it does not cover the chosen
                // page.
                if (detailedResultFragment != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top)
                            .remove(detailedResultFragment).commit();
                }

                flingContainer.setCurrentItem(index);

                // After the jump, an inner exer_4_pager still on page 0 is moved to page 1, the
                // same step the down arrow takes first.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f != null && f.getUserVisibleHint() && f.getView() != null && f.getView().findViewById(R.id.exer_4_pager) != null && f.getView().findViewById(R.id.exer_4_pager) instanceof ViewPager) {

                        if (((ViewPager) f.getView().findViewById(R.id.exer_4_pager)).getCurrentItem() == 0) {
                            ((ViewPager) f.getView().findViewById(R.id.exer_4_pager)).setCurrentItem(1);
                        }
                    }
                }

            }
        });
        gridF.setData(arrayAdapter.getItems());
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
                .replace(R.id.fragment_holder, gridF).commit();
        fragmentIsVisible = true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // The counter shows the total and then the current page, so 10 cards on page index 3 read
        // "10\4"; a failure here is printed and ignored so the mark saving below still runs.
        try {
            ((TextView) findViewById(R.id.counter)).setText(arrayAdapter.getCount() + "\\" + (position + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.d("RES split\t", "================================================================================");

        // Store the mark of the card that was visible before this page
        if (arrayAdapter instanceof SortChoicesCardsAdapter) {
            ((SortChoicesCardsAdapter) arrayAdapter).getItem(currentVisibleIndex).getListAdapter().refresh();
        }
        // Order matters: the previous card is saved before currentVisibleIndex moves, so the first
        // call from loadCards saves card 0 and each later call saves the card being left.
        addMarks(arrayAdapter.getItem(currentVisibleIndex));
        currentVisibleIndex = position;

        // Reached only when position equals the card count, one past the last card index.
        if (position == arrayAdapter.getCount()) {
            // Completion needs every question to have an answer other than QuestionAnswers.none,
            // and an empty card list counts as answered.
            boolean answered = true;
            for (QuestionWrapper q : arrayAdapter.getItems()) {
                if (q.getUserAnswer() == QuestionAnswers.none) {
                    answered = false;
                    break;
                }
            }
            if (answered) {
                noMoreQuestions();
            } else {
                final EmptyDialog dialog = new EmptyDialog();
                dialog.setAcceptButtonText("حفظ وخروج");
                dialog.setCancelButtonText("عودة للتمرين");
                dialog.setTitle(getString(R.string.finish_play_test));
                dialog.setDisc(getString(R.string.finish_play_test_desc));
                dialog.setOnButtonClicked(new OnActionListener() {
                    @Override
                    public void onAction(Object data) {
                        // "finish" closes without calling noMoreQuestions; any other button sends
                        // the user to the page of the first unsolved question.
                        if (data.equals("finish")) {
                            finish();
                        } else {
                            dialog.dismiss();
                            // Turns the first unsolved card into a page through its group id, as
                            // the grid does.
                            flingContainer.setCurrentItem(arrayAdapter.getItem(arrayAdapter.getFirstUnsolvedCardIndex()).getGroupId() - 1);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), System.currentTimeMillis() + "");
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // With the grid open, back only removes it; otherwise leaving needs confirmation, and only
        // the "finish" result runs the default back handling.
        if (fragmentIsVisible) {
            getSupportFragmentManager().beginTransaction().remove(gridF).commit();
            fragmentIsVisible = false;
        } else {
            EmptyDialog dialog = new EmptyDialog();
            dialog.setOnButtonClicked(new OnActionListener() {
                @Override
                public void onAction(Object data) {
                    if (data.equals("finish"))
                        HorizontalTestPlayActivityNEW.super.onBackPressed();
                }
            });
            dialog.setAcceptButtonText("حفظ وخروج");
            dialog.setCancelButtonText("عودة للتمرين");
            dialog.setTitle(getString(R.string.finish_play_test));
            dialog.setDisc(getString(R.string.finish_play_test_desc));
            dialog.show(getSupportFragmentManager(), System.currentTimeMillis() + "");
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        // Each startActivity(Intent) call made through this activity waits on the confirmation
        // dialog; only "finish" launches the intent, and other results drop it.
        EmptyDialog dialog = new EmptyDialog();
        dialog.setOnButtonClicked(new OnActionListener() {
            @Override
            public void onAction(Object data) {
                if (data.equals("finish"))
                    HorizontalTestPlayActivityNEW.super.startActivity(intent);
            }
        });
        dialog.setAcceptButtonText("حفظ وخروج");
        dialog.setCancelButtonText("عودة للتمرين");
        dialog.setTitle(getString(R.string.finish_play_test));
        dialog.setDisc(getString(R.string.finish_play_test_desc));
        dialog.show(getSupportFragmentManager(), System.currentTimeMillis() + "");
    }

    private void loadCards() {
        // Loads the cards for the exerID extra before the pager adapter that wraps arrayAdapter is
        // attached.
        arrayAdapter.loadForId(getIntent().getStringExtra("exerID"));


        flingContainer.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);
        flingContainer.setAdapter(new CardsPagerBaseAdapter(getSupportFragmentManager(), arrayAdapter, flingContainer));
        // onPageSelected is called by hand for page 0 so the counter is filled and card 0 is
        // saved, and it is skipped when there are no cards.
        if (arrayAdapter.getCount() > 0)
            onPageSelected(0);
        if (getIntent().getExtras() != null) {
            String skip = getIntent().getStringExtra("SKIP");
            if (skip != null && skip.equals("1")) {
                // With SKIP set to "1", the pager jumps to the first unsolved card and uses its
                // card index directly as the page index.
                flingContainer.setCurrentItem(arrayAdapter.getFirstUnsolvedCardIndex());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is made on each start and unregistered in onStop, so it is registered
        // only while the activity is started.
        receiverNext = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.namaa.leadership.nextsort")) {
                    // Each nextsort broadcast advances the pager by one page.
                    flingContainer.setCurrentItem(flingContainer.getCurrentItem() + 1);
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiverNext, new IntentFilter("com.namaa.leadership.nextsort"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiverNext);
    }

}
