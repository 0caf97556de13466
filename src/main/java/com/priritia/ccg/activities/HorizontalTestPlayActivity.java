/*
 * Runs one exercise as a swipeable ViewPager of question cards, picking a card adapter from the
 * intent's exercise type and loading that exercise's questions into it. Each time a new page is
 * selected, the card that was on screen before is scored through addMarks, which saves the
 * question and keeps its mark in a per-question map. Reaching the page whose index equals the card
 * count leads either to a no-more-questions screen, if every question has an answer, or to a
 * dialog that sends the user back to the first unsolved card. From the no-more-questions screen
 * the user can open a results screen, which sums the map, and from there a detailed results
 * screen. A question grid can be toggled over the pager to jump to any card, and leaving the
 * activity is guarded by confirmation dialogs.
 */
package com.priritia.ccg.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.BaseCardAdapter;
import com.priritia.ccg.adapter.CardsAdapter;
import com.priritia.ccg.adapter.CardsPagerBaseAdapter;
import com.priritia.ccg.adapter.MultibleChoiceCardsAdapter;
import com.priritia.ccg.adapter.SortChoicesCardsAdapter;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.database.SettingsWrapper;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.dialog.EmptyDialog;
import com.priritia.ccg.dialog.InstructionsDialog;
import com.priritia.ccg.dialog.ShowResultConfirmDialog;
import com.priritia.ccg.fragments.DetailedResultFragment;
import com.priritia.ccg.fragments.NoMoreQuestionsFragment;
import com.priritia.ccg.fragments.QuestionsGridFragment;
import com.priritia.ccg.fragments.ResultFragment;
import com.priritia.ccg.interfaces.FadingZoomOutPageTransformer;
import com.priritia.ccg.interfaces.MyActionListener;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

public class HorizontalTestPlayActivity extends SideBarActivity implements ViewPager.OnPageChangeListener {
    private ViewPager flingContainer;
    /**
     * Maps question id to the user's mark; addMarks fills it, and showRes sums it. Keying by id
     * means revisiting a card replaces its mark rather than adding it again.
     */
    HashMap<String, Double> myScore = new HashMap<>();

    private CircleIndicator tipsIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks the activity to whatever orientation it started in, so rotating the device later
        // does not recreate it mid-test.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_horizontal_test_play);

        flingContainer = (ViewPager) findViewById(R.id.card_swipper);
        if (getIntent().getStringExtra("exrtyp").equals("yesorno")) {
            flingContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d("TOUCH", event.toString());
                    // touches over the seek bar area at the bottom are cancelled for the pager
                    double bottom = flingContainer.getHeight() - getResources().getDimension(R.dimen.seek_height) * 1.2;
                    if (event.getY() >= bottom) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    return false;
                }
            });
            // The exercise type extra picks the card adapter, and arrayAdapter must be set here
            // because loadCards and the page listener both use it.
            arrayAdapter = new CardsAdapter(HorizontalTestPlayActivity.this);

        } else if (getIntent().getStringExtra("exrtyp").equals("srting")) {
            arrayAdapter = new SortChoicesCardsAdapter(HorizontalTestPlayActivity.this);
        } else if (getIntent().getStringExtra("exrtyp").equals("bultiblechs")) {
            arrayAdapter = new MultibleChoiceCardsAdapter(HorizontalTestPlayActivity.this);

            // Only exercise id "2" turns on the how-to-act hint for the multiple-choice cards.
            if (getIntent().getStringExtra("exerID").equals("2")) {
                ((MultibleChoiceCardsAdapter) arrayAdapter).setShowHowToAct(true);
            }
        }
        flingContainer.addOnPageChangeListener(HorizontalTestPlayActivity.this);
        findViewById(R.id.downArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The down arrow does nothing on the last page, so it never asks the pager for an
                // index past its count.
                if (flingContainer.getCurrentItem() == flingContainer.getAdapter().getCount() - 1) {
                    return;
                }
                flingContainer.setCurrentItem(flingContainer.getCurrentItem() + 1);
            }
        });
        findViewById(R.id.upArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flingContainer.getCurrentItem() == 0) {
                    return;
                }
                flingContainer.setCurrentItem(flingContainer.getCurrentItem() - 1);
            }
        });
        findViewById(R.id.grid_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGrid();
            }
        });

        // When the exercise is flagged as having report details, its stored result history is
        // cleared and the flag is reset and saved, so this attempt starts with no history.
        exercisesDatabase exer = exercisesDatabase.getExerciseWithId(getIntent().getStringExtra("exerID"));
        if (exer.isReportDetailsAvailable()) {
            PowerApp.clearResultHisory(exer.getId());
            exer.setReportDetailsUnavailable();
            exercisesDatabase.update(exer);
        }
        ((TextView) findViewById(R.id.title_tv)).setText(exer.toString());
        // Must run after the adapter is chosen above, since it loads questions into that adapter
        // and builds the pager around it.
        loadCards();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        findViewById(R.id.info_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info icon goes to the adapter's own instruction display, not to this
                // activity's showInstructions.
                arrayAdapter.showInstructions();
            }
        });
    }


    /**
     * Holds whichever of the no-more-questions or detailed-result fragments was shown last, so the
     * grid click and the BACK action can remove it.
     */
    private Fragment detailedResultFragment;
    private QuestionsGridFragment gridF;
    private BaseCardAdapter arrayAdapter;

    private void showInstructions() {
        // Concatenates the HTML of every instruction entry for this exercise, in list order, into
        // one string for the dialog.
        ArrayList<SettingsWrapper> instructionsForExercise = SettingsWrapper.getInstructionsForExercise((getIntent().getStringExtra("exerID")));
        String html = "";
        for (int i = 0; i < instructionsForExercise.size(); i++) {
            html += instructionsForExercise.get(i).getHtml();
        }
        InstructionsDialog dialog = new InstructionsDialog();
        dialog.setHtml(html);
        dialog.show(getSupportFragmentManager(), System.currentTimeMillis() + "");

    }

    /**
     * Reads the user's mark from the question, saves the question under the current exercise id,
     * then records the mark by question id, replacing any earlier mark for it.
     */
    final void addMarks(Object item) {
        QuestionWrapper QW = (QuestionWrapper) item;
        Double myAns = QW.getUserMark();
        Log.d("RES QUESTION\t", "-------------------------------   + ");
        Log.d("RES MARK\t", "#" + QW.getId() + "\t\t\t" + myAns);
        QuestionWrapper.update(QW, getIntent().getStringExtra("exerID"));
        myScore.put(QW.getId(), myAns);

    }

    /**
     * Shows the end-of-questions screen in the lower holder; its SHOW_GRID action opens the grid
     * and its SHOW_RES action asks for confirmation first.
     */
    private void noMoreQuestions() {
        NoMoreQuestionsFragment noMoreQuestionsFragment = new NoMoreQuestionsFragment();
        detailedResultFragment = noMoreQuestionsFragment;
        noMoreQuestionsFragment.setActionListener(new MyActionListener() {

            @Override
            public void onAction(Object item) {

                if (NoMoreQuestionsFragment.SHOW_GRID.equals(item)) {
                    showGrid();
                } else if (NoMoreQuestionsFragment.SHOW_RES.equals(item)) {
                    final ShowResultConfirmDialog dialog = new ShowResultConfirmDialog();
                    dialog.setListener(new OnActionListener() {
                        @Override
                        public void onAction(Object item) {
                            // Only the "inish" action from the confirmation dialog goes on to the
                            // results screen; any other action leaves the current screen as it is.
                            if (item.equals("inish")) {
                                showRes();
                            }
                        }
                    });
					dialog.show(getSupportFragmentManager(),  System.currentTimeMillis() + "");
                }

            }
        });
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top).replace(R.id.under_fragment_holder, detailedResultFragment).commit();
    }

    /**
     * Adds up every stored mark and passes it with the exercise's maximum, converted to int, to
     * the result screen; marks 1.0 and 0.5 with a maximum of 10.0 give 1.5 out of 10.
     */
    private void showRes() {
        ResultFragment RS = new ResultFragment();
        arrayAdapter.getitems();
        String EID = getIntent().getStringExtra("exerID");
		double totalMark = exercisesDatabase.getExerciseWithId(EID).getMax();

        Double mymarks = 0.0;
        for (Double d : myScore.values()) {
            mymarks += d;
        }
        RS.setExerID(EID, mymarks, new Double(totalMark).intValue());
        RS.setOnActionListener(new MyActionListener() {

            @Override
            public void onAction(Object item) {
                // DISMIS closes the whole activity, while SHOW_DEt opens the detailed view over
                // the results.
                if ("DISMIS".equals(item)) {
                    finish();
                }
                if ("SHOW_DEt".equals(item)) {
                    showDet();
                }

            }
        });
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top).replace(R.id.under_fragment_holder, RS).commit();
    }

    /**
     * The detailed view goes into its own holder, separate from the results, so BACK can remove it
     * and leave the results screen showing beneath.
     */
    private void showDet() {
        DetailedResultFragment drf = new DetailedResultFragment();
        detailedResultFragment = drf;
        ArrayList<QuestionWrapper> items = arrayAdapter.getitems();
        String EID = getIntent().getStringExtra("exerID");
        drf.setMyAnswers(items, EID);
        drf.setOnActionListener(new MyActionListener() {
            @Override
            public void onAction(Object item) {
                if ("DISMIS".equals(item)) {
                    finish();
                }
                if ("BACK".equals(item)) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top).remove(detailedResultFragment).commit();
                }

            }
        });
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top).replace(R.id.det_fragment_holder, detailedResultFragment).commit();
    }

    /**
     * Tracks whether the question grid is showing; it decides whether the grid icon opens the grid
     * or closes it, and what back does.
     */
    private boolean fragmentIsVisible;

    /**
     * Builds a new grid fragment on each call, fills it with the current cards, and switches the
     * grid icon into a close button that goes through onBackPressed.
     */
    private void showGrid() {
        gridF = new QuestionsGridFragment();
        gridF.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(arrayAdapter instanceof BaseCardAdapter)) {
                    return;
                }
                // Picking a grid cell first closes the grid and puts the icon back to its opening
                // state, then removes any result fragment, so the chosen card is not left hidden
                // behind them.
                if (fragmentIsVisible) {
                    getSupportFragmentManager().beginTransaction().remove(gridF).commit();
                    ((ImageView) findViewById(R.id.grid_icon)).setImageDrawable(getResources().getDrawable(R.drawable.grid_icon));
                    findViewById(R.id.grid_icon).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showGrid();
                        }
                    });
                    fragmentIsVisible = false;
                }
                if (detailedResultFragment != null) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top).remove(detailedResultFragment).commit();
                }
                // Grid positions map directly to pager pages, which assumes the grid lists cards
                // in the adapter's order.
                flingContainer.setCurrentItem(position);
            }
        });
        gridF.setData(arrayAdapter.getitems());
        ((ImageView) findViewById(R.id.grid_icon)).setImageDrawable(getResources().getDrawable(R.drawable.no_mark));
        findViewById(R.id.grid_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top).replace(R.id.fragment_holder, gridF).commit();
        fragmentIsVisible = true;
    }

    @Override
    public void onBackPressed() {
        // With the grid open, back only closes it and restores the icon's opening behaviour;
        // otherwise the user is asked before leaving.
        if (fragmentIsVisible) {
            getSupportFragmentManager().beginTransaction().remove(gridF).commit();
            ((ImageView) findViewById(R.id.grid_icon)).setImageDrawable(getResources().getDrawable(R.drawable.grid_icon));
            findViewById(R.id.grid_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGrid();
                }
            });
            fragmentIsVisible = false;
        } else {
            final EmptyDialog emptyDialog = new EmptyDialog();
            emptyDialog.setOnButtonClicked(new OnActionListener() {
                @Override
                public void onAction(Object action) {
                    // Any dialog action other than "finish" performs the real back navigation;
                    // "finish" keeps the user in the exercise.
                    if(!action.equals("finish")){

                        HorizontalTestPlayActivity.super.onBackPressed();
                    }
                }
            });
            emptyDialog.setCancelButtonText("حفظ وخروج");
            emptyDialog.setAcceptButtonText("عودة للتمرين");
            emptyDialog.setTitle(getString(R.string.finish_play_test));
            emptyDialog.setDisc(getString(R.string.finish_play_test_desc));
            emptyDialog.show(getSupportFragmentManager(), System.currentTimeMillis() + "");
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        final EmptyDialog emptyDialog = new EmptyDialog();
        emptyDialog.setOnButtonClicked(new OnActionListener() {
            @Override
            public void onAction(Object action) {
                if(!action.equals("finish")){
                    HorizontalTestPlayActivity.super.startActivity(intent);
                }
            }
        });
        emptyDialog.setCancelButtonText("حفظ وخروج");
        emptyDialog.setAcceptButtonText("عودة للتمرين");
        emptyDialog.setTitle(getString(R.string.finish_play_test));
        emptyDialog.setDisc(getString(R.string.finish_play_test_desc));
        emptyDialog.show(getSupportFragmentManager(), System.currentTimeMillis() + "");
    }

    private void loadCards() {
        // Questions are loaded into the card adapter before the pager adapter wraps it, so the
        // pager sees the loaded cards.
        arrayAdapter.loadForId(getIntent().getStringExtra("exerID"));

        flingContainer.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);

        flingContainer.setPageTransformer(true, new FadingZoomOutPageTransformer());
        flingContainer.setAdapter(new CardsPagerBaseAdapter(getSupportFragmentManager(), arrayAdapter, flingContainer));
        tipsIndicator = (CircleIndicator) findViewById(R.id.indic);
        // The page indicator is attached only after the pager has its adapter.
        tipsIndicator.setViewPager(flingContainer);

        if (getIntent().getExtras() != null) {
            String skip = getIntent().getStringExtra("SKIP");
            // A "SKIP" extra of "1" opens the pager at the first unsolved card instead of the
            // first card.
            if (skip != null && skip.equals("1")) {
				int firstUnsolvedCardIndex = arrayAdapter.getFirstUnsolvedCardIndex();
				flingContainer.setCurrentItem(firstUnsolvedCardIndex);
            }
        }

    }

    /**
     * Index of the page that was showing before the latest selection; onPageSelected scores that
     * card and then updates this to the new page.
     */
    private int currentVisibleIndex = 0;

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("RES split\t", "================================================================================");
        // For sorting cards, the list of the card being left is refreshed before its mark is read,
        // so addMarks sees the current order.
        if (arrayAdapter instanceof SortChoicesCardsAdapter) {
			((SortChoicesCardsAdapter) arrayAdapter).getItem(currentVisibleIndex).getListAdapter().refresh();
        } 
		// Scores the card being left, not the new one; moving from page 2 to page 3 saves card 2's
		// mark and then sets the index to 3.
		addMarks(arrayAdapter.getItem(currentVisibleIndex));
        
        currentVisibleIndex = position;
        // Selecting the page whose index equals the card count starts the end-of-exercise check.
        if (position == arrayAdapter.getCount()) {

            boolean allAnswered = true;
            for (QuestionWrapper question : (ArrayList<QuestionWrapper>) arrayAdapter.getitems()) {
                // One question still marked none is enough to stop the check and count the
                // exercise as unfinished.
                if (question.getUserAnswer() == QuestionAnswers.none) {
                    allAnswered = false;
                    break;
                }
            }
            if (allAnswered) {
                noMoreQuestions();
            } else {

                final EmptyDialog ed = new EmptyDialog();
                ed.setTitle(getString(R.string.didnt_answer_all));
				ed.setDisc("- العودة الآن لإتمام الأسئلة المتبقية.\n- الخروج والعودة لاحقاً لإكمال التمرين، (سيتم حفظ إجاباتك الحالية).");
                ed.setOnButtonClicked(
				new OnActionListener() {
									@Override
									public void onAction(Object action) {
                    // Here any action other than "finish" closes the activity, and the answers
                    // already saved by addMarks stay stored; "finish" closes the dialog and goes
                    // back to the first unsolved card.
                    if(!action.equals("finish")){

                        HorizontalTestPlayActivity.this.finish();
                    }else {
                        ed.dismiss();
                        flingContainer.setCurrentItem(arrayAdapter.getFirstUnsolvedCardIndex());
                    }

                }
            });
                ed.setCancelButtonText("حفظ وخروج");
                ed.setAcceptButtonText("عودة للتمرين");
                ed.show(getSupportFragmentManager(), System.currentTimeMillis() + "");
            }
        }

    }

}
