/*
 * Runs a card-swiping test for the exercise whose id comes in the "exerID" extra, choosing the
 * card adapter from the "exrtyp" extra. Every card that leaves the stack goes through addMarks,
 * which saves the answer and keeps the question's mark in myScore. When the stack empties, it
 * shows either NoMoreQuestionsFragment or a dialog to restart with "SKIP" set. From there the user
 * can open the question grid or confirm showing the score (ResultFragment) and then the
 * per-question answers (DetailedResultFragment). The grid is toggled through fragmentIsVisible,
 * which both the grid icon and the back button rely on.
 */
package com.priritia.ccg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.priritia.ccg.CardsSwipper.CardSwipListener;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.BaseCardAdapter;
import com.priritia.ccg.adapter.CardsAdapter;
import com.priritia.ccg.adapter.MultibleChoiceCardsAdapter;
import com.priritia.ccg.adapter.SortChoicesCardsAdapter;
import com.priritia.ccg.database.QuestionResultWrapper;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.dialog.EmptyDialog;
import com.priritia.ccg.dialog.ShowResultConfirmDialog;
import com.priritia.ccg.fragments.DetailedResultFragment;
import com.priritia.ccg.fragments.NoMoreQuestionsFragment;
import com.priritia.ccg.fragments.QuestionsGridFragment;
import com.priritia.ccg.fragments.ResultFragment;
import com.priritia.ccg.interfaces.MyActionListener;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;
import java.util.HashMap;

public class TestPlayActivity extends SideBarActivity {

    private SwipeFlingAdapterView flingContainer;
    private BaseCardAdapter arrayAdapter;
    /**
     * True while the question grid is in fragment_holder. onBackPressed and grid item clicks close
     * the grid first when it is set.
     */
    private boolean fragmentIsVisible;
    private QuestionsGridFragment gridF;
    /**
     * Holds the last result-area fragment. showGrid checks whether it is a NoMoreQuestionsFragment
     * to decide between single-card mode and swiping.
     */
    private Fragment detailedResultFragment;
    /**
     * Marks keyed by question id, so answering a question again replaces its mark: swiping q1 for
     * 1.0 and later for 0.5 leaves 0.5, not 1.5.
     */
    HashMap<String,Double> myScore = new HashMap<String,Double>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_play);

        flingContainer = (SwipeFlingAdapterView) findViewById(R.id.card_swipper);
        // Picks the adapter for yes/no, sorting or multiple-choice cards from the exact "exrtyp"
        // string.
        if(getIntent().getStringExtra("exrtyp").equals("yesorno"))
            arrayAdapter = new CardsAdapter(this);
        else if(getIntent().getStringExtra("exrtyp").equals("srting"))
            arrayAdapter = new SortChoicesCardsAdapter(this);
        else if(getIntent().getStringExtra("exrtyp").equals("bultiblechs"))
            arrayAdapter = new MultibleChoiceCardsAdapter(this);

        flingContainer.setAdapter(arrayAdapter);
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                // Drops the card that just left the top. A failed removal is ignored, and the
                // adapter is still notified so the stack redraws.
                try {
                    arrayAdapter.remove(arrayAdapter.getItem(0));
                }catch (Exception e){}
                arrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                addMarks(dataObject);
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                // A right exit records the mark as a left exit does, then also calls the adapter's
                // undoTwoSwip on the container.
                addMarks(dataObject);
                BaseCardAdapter adapter = (BaseCardAdapter) flingContainer.getAdapter();
                adapter.undoTwoSwip(flingContainer);
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {

                // Acts only once the stack is fully empty. Any question whose user answer is still
                // none blocks the finish: with five questions and one unanswered, the restart
                // dialog appears.
                if(itemsInAdapter==0){
                    boolean solvedAll = true;
                    ArrayList<QuestionWrapper> qaw = arrayAdapter.getitems();
                    for(QuestionWrapper qw : qaw){
                        if(qw.getUserAnswer() == QuestionAnswers.none)
                            solvedAll = false;
                    }
                    if(solvedAll)
                    noMoreQuestions();
                    else
                    {
                        // some questions are unanswered: offer to restart the test skipping ahead
                        EmptyDialog ed = new EmptyDialog();
                        ed.setTitle(getString(R.string.didnt_answer_all));
                        ed.setDisc(getString(R.string.didnt_answer_all_desc));
                        ed.setOnButtonClicked(new OnActionListener() {
                            @Override
                            public void onAction(Object param) {
                                // Reuses the launching intent with SKIP set to "1", finishing this
                                // instance before starting the new one with the same exercise
                                // extras.
                                Intent i = getIntent();
                                i.putExtra("SKIP","1");
                                finish();
                                startActivity(i);
                            }
                        });
                        ed.setMode("mono");
                        ed.show(getSupportFragmentManager(), ""+System.currentTimeMillis());

                    }


                     }

            }

            @Override
            public void onScroll(float scrollProgressPercent) {
            }
        });

        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
            }
        });

        // Hands the container to the adapter's undoSwip to step back through the stack.
        findViewById(R.id.downArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseCardAdapter adapter = (BaseCardAdapter) flingContainer.getAdapter();
                adapter.undoSwip(flingContainer);
            }
        });

        // Flings the top card to the left, so it goes through onLeftCardExit and is marked like a
        // manual swipe.
        findViewById(R.id.upArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flingContainer.getTopCardListener().selectLeft();
            }
        });

        findViewById(R.id.grid_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGrid();
            }
        });

        // Cards are loaded before the title is set from the exercise with the same "exerID".
        loadCards();
        ((TextView)findViewById(R.id.title_tv)).setText(exercisesDatabase.getExerciseWithId(getIntent().getStringExtra("exerID")).toString());

    }


    /**
     * Saves the card's current answer through QuestionWrapper.update under this exercise id and
     * keeps the mark read just before that call.
     */
    private void addMarks(Object data){
        QuestionWrapper qw = (QuestionWrapper) data;
        double usermark = qw.getUserMark();
        QuestionWrapper.update(qw, getIntent().getStringExtra("exerID"));
        myScore.put(qw.getId(),usermark);


    }

    /**
     * Kept in detailedResultFragment so that grid clicks afterwards open single cards instead of
     * swiping the now-empty stack.
     */
    private void noMoreQuestions(){
        detailedResultFragment = new NoMoreQuestionsFragment();
        ((NoMoreQuestionsFragment)detailedResultFragment).setActionListener(new MyActionListener(){

            @Override
            public void onAction(Object param) {
                if(NoMoreQuestionsFragment.SHOW_GRID.equals(param))
                    showGrid();
                else if(NoMoreQuestionsFragment.SHOW_RES.equals(param))
                {
                    ShowResultConfirmDialog dialog = new ShowResultConfirmDialog();
                    dialog.setListener(new OnActionListener() {
                        @Override
                        public void onAction(Object param) {
                            // Only the dialog result "inish" goes on to the score screen, and any
                            // other result leaves the no-more-questions screen in place.
                            if(param.equals("inish")){
                                showRes();
                            }
                        }
                    });
                    dialog.show(getSupportFragmentManager(), ""+System.currentTimeMillis());
                }
            }
        });
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom,
                        R.anim.abc_slide_out_top)
                .replace(R.id.under_fragment_holder, detailedResultFragment)
                .commit();

    }
    
    /**
     * Builds the score from myScore rather than from the adapter's list, so only questions that
     * left the stack count.
     */
    private void showRes(){
        ResultFragment fragment = new ResultFragment();
        ArrayList<QuestionWrapper> qaw = arrayAdapter.getitems();
        double totalAnswers = 0;
        String eId = getIntent().getStringExtra("exerID");
        double tm = QuestionResultWrapper.getMaxMark(eId);

        // Adds up the kept marks: 1.0, 0.5 and 1.0 give 2.5.
        for(double x : myScore.values()){
            totalAnswers+=x;
        }

        // The maximum mark is cut to an int, so 3.0 becomes 3 and 7.9 would become 7.
        fragment.setExerID(eId, totalAnswers, new Double(tm).intValue());
        fragment.setOnActionListener(new MyActionListener(){
            @Override
            public void onAction(Object param) {
                // DISMIS closes the activity and SHOW_DEt opens the per-question view. Other
                // values do nothing.
                if("DISMIS".equals(param)){
                    finish();
                }
                if("SHOW_DEt".equals(param)){
                    showDet();
                }
            }
        });

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom,
                        R.anim.abc_slide_out_top)
                .replace(R.id.under_fragment_holder, fragment)
                .commit();
    }

    /**
     * Replaces detailedResultFragment, so later grid clicks fall back to swiping instead of
     * single-card mode.
     */
    private void showDet(){
        detailedResultFragment = new DetailedResultFragment();
        ((DetailedResultFragment)detailedResultFragment).setMyAnswers(arrayAdapter.getitems(), getIntent().getStringExtra("exerID"));
        ((DetailedResultFragment)detailedResultFragment).setOnActionListener(new MyActionListener(){
            @Override
            public void onAction(Object param) {
                if("DISMIS".equals(param)){
                    finish();
                }
                if("BACK".equals(param)){
                    finish();
                }
            }
        });
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom,
                        R.anim.abc_slide_out_top)
                .replace(R.id.under_fragment_holder, detailedResultFragment)
                .commit();

    }

    /**
     * Puts the question grid in fragment_holder and turns the grid icon into a close button that
     * goes through onBackPressed.
     */
    private void showGrid() {
        gridF = new QuestionsGridFragment();
        gridF.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int index, long l) {
                final BaseCardAdapter adapter = (BaseCardAdapter) flingContainer.getAdapter();
                if (adapter instanceof BaseCardAdapter) {

                    // A click while the grid is open first closes it and restores the grid icon
                    // and its handler, as onBackPressed does.
                    if (fragmentIsVisible) {
                        getSupportFragmentManager().beginTransaction()
                                .remove(gridF)
                                .commit();
                        ((ImageView) findViewById(R.id.grid_icon)).setImageDrawable(getResources().getDrawable(R.drawable.grid_icon));
                        findViewById(R.id.grid_icon).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showGrid();
                            }
                        });

                        fragmentIsVisible = false;

                    }

                    // after all questions were answered, show the picked card on its own instead of swiping to it
                    if(detailedResultFragment != null && detailedResultFragment instanceof NoMoreQuestionsFragment){
                        // Inflates the chosen question's card on its own in single_card_container
                        // with the card margins. Its own swipe listener then records the mark
                        // through addMarks when it is swiped away.
                        View card = adapter.getView(index, null, null, adapter.getitems().get(index));
                        ((FrameLayout)findViewById(R.id.single_card_container)).addView(card);
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) card.getLayoutParams();
                        lp.setMargins((int)getResources().getDimension(R.dimen.card_hori_margin)
                                ,(int)getResources().getDimension(R.dimen.card_ver_margin)
                                ,(int)getResources().getDimension(R.dimen.card_hori_margin)
                                ,(int)getResources().getDimension(R.dimen.card_ver_margin));



                        CardSwipListener csl = new CardSwipListener(card);
                        // The counter is hidden because this card stands alone, outside the stack.
                        card.findViewById(R.id.counter_tv).setVisibility(View.GONE);
                        csl.setOnSwipAway(new MyActionListener() {
                            @Override
                            public void onAction(Object param) {
                                addMarks(adapter.getitems().get(index));
                            }
                        });
                        card.setOnTouchListener(csl);
                    }

                    else
                    adapter.swipToIndex(flingContainer, index, true);
                }

            }
        });
        // The grid shows the adapter's full question list, including the cards already swiped
        // away.
        gridF.setData(arrayAdapter.getitems());
        ((ImageView) findViewById(R.id.grid_icon)).setImageDrawable(getResources().getDrawable(R.drawable.no_mark));
        findViewById(R.id.grid_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.abc_slide_in_bottom,
                        R.anim.abc_slide_out_top)
                .replace(R.id.fragment_holder, gridF)
                .commit();

        // Set after the commit is queued, so a click or back press right away still sees the grid
        // as open.
        fragmentIsVisible = true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open grid. Only when no grid is open does it ask before leaving the
        // test.
        if (fragmentIsVisible) {
            getSupportFragmentManager().beginTransaction()
                    .remove(gridF)
                    .commit();
            ((ImageView) findViewById(R.id.grid_icon)).setImageDrawable(getResources().getDrawable(R.drawable.grid_icon));
            findViewById(R.id.grid_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGrid();
                }
            });
            fragmentIsVisible = false;
        }

        else {
            EmptyDialog ed = new EmptyDialog();

            ed.setOnButtonClicked(new OnActionListener() {
                @Override
                public void onAction(Object param) {
                    // Only the dialog result "finish" runs the default back handling that leaves
                    // the activity.
                    if(param.equals("finish"))
                        TestPlayActivity.super.onBackPressed();
                }
            });
            ed.setTitle(getString(R.string.finish_play_test));
            ed.setDisc(getString(R.string.finish_play_test_desc));

            ed.show(getSupportFragmentManager(), ""+System.currentTimeMillis());


        }
    }

    /**
     * Loads this exercise's questions into the adapter, then one second later asks it to move the
     * stack to the first unsolved question.
     */
    private void loadCards() {
        arrayAdapter.loadForId(getIntent().getStringExtra("exerID"));
        flingContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                arrayAdapter.swipToUnSolvedQuest(flingContainer);
            }
        }, 1000);
    }


}
