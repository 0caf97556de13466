/*
 * Shows the yes/no questions of one book exercise as swipeable cards and saves the answers
 * whenever the screen is paused. onCreate looks up the exercise from the "xrid" intent extra,
 * fills a BookYesNoCardsAdapter with its questions and wraps that adapter in a
 * CardsPagerBaseAdapterNoEmptyPage, which feeds the ViewPager and its circle indicator. The page
 * listener shows the save button only on the last card. Answers are written back in onPause, so
 * leaving by the button, by back or by going to the background all save.
 */
package com.priritia.ccg.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.priritia.ccg.R;
import com.priritia.ccg.adapter.BookYesNoCardsAdapter;
import com.priritia.ccg.adapter.CardsPagerBaseAdapterNoEmptyPage;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.interfaces.FadingZoomOutPageTransformer;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class BookYesNoCardsActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private ViewPager flingContainer;
    private BookYesNoCardsAdapter arrayAdapter;
    private BookExercisesWrapper exer;
    private CircleIndicator tipsIndicator;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // exer is needed by the title, the adapter and onPause, so it has to be set before
        // anything else here.
        exer = BookExercisesWrapper.getExerWithId(getIntent().getStringExtra("xrid"));

        setContentView(R.layout.activity_yes_no_book_cards);

        flingContainer = (ViewPager) findViewById(R.id.card_swipper);
        flingContainer.setPageTransformer(true, new FadingZoomOutPageTransformer());

        ((TextView) findViewById(R.id.title_tv)).setText(exer.toString());

        arrayAdapter = new BookYesNoCardsAdapter(this, exer);
        // The pager adapter draws its pages from arrayAdapter and is handed the pager it serves.
        CardsPagerBaseAdapterNoEmptyPage cardsPagerBaseAdapterNoEmptyPage = new CardsPagerBaseAdapterNoEmptyPage(getSupportFragmentManager(), arrayAdapter, flingContainer);

        flingContainer.setAdapter(cardsPagerBaseAdapterNoEmptyPage);

        ArrayList<String> yesNoQuestions = exer.getYesNoQuestions();
        // Questions are added after setAdapter, so both adapters are notified below for the pager
        // to see the new count.
        arrayAdapter.addAll(yesNoQuestions);

        arrayAdapter.notifyDataSetChanged();
        cardsPagerBaseAdapterNoEmptyPage.notifyDataSetChanged();

        tipsIndicator = (CircleIndicator) findViewById(R.id.indic);

        tipsIndicator.setViewPager(flingContainer);

        flingContainer.addOnPageChangeListener(this);


        // With more than one page the first card is not the last one, so the button starts hidden
        // until onPageSelected reaches the end.
        if (cardsPagerBaseAdapterNoEmptyPage.getCount() > 1) {
            hideFinishFab();
        }

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the screen; the answers are saved by onPause, which runs on finish.
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so answers given so far are kept even if the user never reaches the
        // last card.
        BookExercisesWrapper.saveYesNoAnswers(arrayAdapter.getYesNoList(), exer);
    }

    @Override
    public void onPageScrollStateChanged(int position) {


    }

    @Override
    public void onPageSelected(int position) {
        // Example: with 3 questions in arrayAdapter, selecting page 2 shows the button and pages 0
        // and 1 hide it.
        if (position == arrayAdapter.getCount() - 1) {
            showFinishFab();
        } else {
            hideFinishFab();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private void hideFinishFab() {
        findViewById(R.id.save_button).setVisibility(View.GONE);
    }

    private void showFinishFab() {
        findViewById(R.id.save_button).setVisibility(View.VISIBLE);
    }
}
