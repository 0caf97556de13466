/*
 * Plays exercises of a downloaded book as a signed-in student, then opens each exercise's report
 * from the course page and checks that every report row shows the answer that was synced next to
 * the key's verdict. The base class's helpers have to run in order: sign in, download, play,
 * leave, and only then open the reports, because the synced values and the report rows come from
 * the play that came before. Icons are compared by the name of the drawable resource they were
 * made from, joined into one space-separated string, so each assertion covers several rows at
 * once.
 */
package com.priritia.ccg.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.R;
import com.priritia.ccg.dialog.EmptyDialog;
import com.priritia.ccg.fragments.ExerReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: the reports of a downloaded book's exercises show the user's answers against the key. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends ExerciseScreensBase {

    /** The drawables that these rows of the report show in the view with that id. */
    private static String icons(Activity report, int id, int... rows) {
        // Rows are read with getChildAt, which only sees list rows that are laid out, so every row
        // index asked for must be on screen or the lookup gives null and the test fails with a
        // NullPointerException.
        ListView list = report.findViewById(R.id.rep_listview);
        StringBuilder shown = new StringBuilder();
        for (int row : rows) {
            ImageView icon = list.getChildAt(row).findViewById(id);
            // The shadow reports the resource id the drawable was inflated from, and
            // getResourceEntryName turns it into a name such as check_box_checked; the trailing
            // space is dropped at the return.
            shown.append(report.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void multipleChoiceAndTrueFalseReportsShowTheSyncedAnswersAgainstTheKey() {
        signedInAs("student");
        downloaded("1", 0);
        Activity choice = play(2);
        // Ticking options 0 and 1 of the four-option question is what gives the synced result
        // {"1","1","0","0"} checked below.
        check(choice.getWindow().getDecorView(), 0);
        check(choice.getWindow().getDecorView(), 1);
        leave();
        Activity cards = play(4);
        // Only cards 0 and 1 are slid and card 2 is left alone, so the synced result for 105 has
        // three entries with the last one "0".
        slide(card(cards, 0), true);
        slide(card(cards, 1), true);
        leave();
        // The sync assertions come after the return to the course page, which is the point where
        // the answers are expected to have been sent.
        backToCoursePage();
        assertSynced("103", "{\"1\",\"1\",\"0\",\"0\"}");
        assertSynced("105", "{\"1\",\"1\",\"0\"}");

        Activity report = popupItem(0, R.id.repos, 2);
        // The check boxes mirror the synced 1s for rows 0 and 1, while the thumbs compare each row
        // with the key, so a ticked row can still get thumb_down and an unticked one thumb_up.
        assertEquals("check_box_checked check_box_checked check_box_normal check_box_normal", icons(report, R.id.rep_check, 0, 1, 2, 3));
        assertEquals("thumb_up thumb_down thumb_down thumb_up", icons(report, R.id.rep_valid_iv, 0, 1, 2, 3));
        report = popupItem(0, R.id.repos, 4);
        // The card that was never slid gets the wait icon instead of a thumb, and its text reads
        // didnt_answer instead of you_answered.
        assertEquals("thumb_up thumb_down wait", icons(report, R.id.rep_valid_iv, 0, 1, 2));
        ListView rows = report.findViewById(R.id.rep_listview);
        assertEquals(report.getString(R.string.you_answered), ((TextView) rows.getChildAt(1).findViewById(R.id.repo_desc_text)).getText().toString());
        assertEquals(report.getString(R.string.didnt_answer), ((TextView) rows.getChildAt(2).findViewById(R.id.repo_desc_text)).getText().toString());
    }

    @Test
    public void mixReportShowsTheGroupScoresAndOpensTheAnswersAndTheAnswersPdf() {
        signedInAs("student");
        downloaded("1", 0);
        Activity mix = play(5);
        slide(card(mix, 0), true);
        check(card(mix, 1), 0);
        check(card(mix, 1), 2);
        slide(card(mix, 2), true);
        check(card(mix, 3), 1);
        // Saving the mixed exercise brings up an EmptyDialog, and its finish button has to be
        // pressed before leave() so that the result is stored.
        mix.findViewById(R.id.save_button).performClick();
        settle();
        fragment((FragmentActivity) mix, EmptyDialog.class).getView().findViewById(R.id.finish_button).performClick();
        leave();

        Activity report = popupItem(0, R.id.repos, 5);
        LinearLayout groups = fragment((FragmentActivity) report, ExerReportFragment.class).getView().findViewById(R.id.rep_list);
        // Each child of rep_list is one group of questions; the score text is compared exactly,
        // after trimming, with the number, the Arabic word and the total.
        assertEquals("5 من 5", ((TextView) groups.getChildAt(0).findViewById(R.id.myscore_tv)).getText().toString().trim());
        assertEquals("1 من 5", ((TextView) groups.getChildAt(1).findViewById(R.id.myscore_tv)).getText().toString().trim());

        // The show_answers_correct control has to be visible; clicking it opens the answers PDF,
        // while show_answers_btn opens a separate per-question answers screen.
        assertEquals(View.VISIBLE, report.findViewById(R.id.show_answers_correct).getVisibility());
        report.findViewById(R.id.show_answers_correct).performClick();
        assertOpenedTheAnswersPdf(report);
        report.findViewById(R.id.show_answers_btn).performClick();
        Activity answers = next(report);
        ListView rows = answers.findViewById(R.id.rep_listview);
        // The answers screen lists eight rows for the four cards played: row 0 is a description
        // row with the approve marker, and rows 1 to 3 are the option rows of card 1, where
        // options 0 and 2 were ticked.
        assertEquals(8, rows.getCount());
        assertEquals(answers.getString(R.string.you_answered), ((TextView) rows.getChildAt(0).findViewById(R.id.repo_desc_text)).getText().toString());
        assertEquals("approve", icons(answers, R.id.marck_desc_iv, 0));
        assertEquals("check_box_checked check_box_normal check_box_checked", icons(answers, R.id.rep_check, 1, 2, 3));
    }
}
