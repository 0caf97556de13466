/*
 * Drives the course survey end to end under Robolectric. Each test signs in as student, opens the
 * first course from the course grid, and taps side-menu row SURVEY_ITEM to reach
 * HorizontalTestPlayActivityNEW. On the survey screen, down presses the downArrow to open a card's
 * questions and again to leave the card. answer clicks a choice inside each question row of the
 * visible card, and dialog finds the dialog shown at the end. What the app sent is read back from
 * the stub server's survey records, and settle follows every UI step before anything is checked.
 */
package com.priritia.ccg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.priritia.ccg.AppTestBase;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.fragments.CoursesListFragment;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J22: the course survey from the side menu, played, sent and then shown as done. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends AppTestBase {

    /**
     * Row position of the survey in the course page's side-menu list; tapSideMenu passes it as
     * both position and id.
     */
    private static final int SURVEY_ITEM = 4;

    /** The first course's page, reached from the course list as the user does. */
    static FragmentActivity openFirstCourse(CoursesActivity courses) {
        // Of the course-list fragments, only the one whose IS_MINE argument is false gets clicked,
        // at grid position 0. Every CoursesListFragment here must have arguments, or getBoolean
        // throws on null.
        for (Fragment f : courses.getSupportFragmentManager().getFragments())
            if (f instanceof CoursesListFragment && !f.getArguments().getBoolean(CoursesListFragment.IS_MINE))
                ((GridView) f.getView().findViewById(R.id.courses_gv)).performItemClick(null, 0, 0);
        // The cast throws ClassCastException if follow yields an Activity that is not a
        // FragmentActivity.
        return (FragmentActivity) follow(courses);
    }

    static void tapSideMenu(Activity activity, int item) {
        ((ListView) activity.findViewById(R.id.sidemenu_list)).performItemClick(null, item, item);
        // Callers inspect toasts, dialogs and started activities only after this settle.
        settle();
    }

    /** The dialog on show, if any. */
    static DialogFragment dialog(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The walk runs from the end of the list, so when several dialogs are attached the
        // last-added showing one wins. A DialogFragment whose getDialog() is null or not showing
        // is skipped. Null means no dialog is on show, and the download test asserts exactly that
        // after its second click.
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (fragments.get(i) instanceof DialogFragment && ((DialogFragment) fragments.get(i)).getDialog() != null
                    && ((DialogFragment) fragments.get(i)).getDialog().isShowing())
                return (DialogFragment) fragments.get(i);
        return null;
    }

    /** The view of the card on show. */
    private static View card(FragmentActivity survey) {
        // Card fragments are told apart from the other attached fragments by holding
        // hori_select_lv. The user-visible hint then picks the current page, and the first match
        // in fragment-manager order is returned.
        for (Fragment f : survey.getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().findViewById(R.id.hori_select_lv) != null)
                return f.getView();
        // Throwing here makes a missing card fail at the call rather than as a
        // NullPointerException later.
        throw new AssertionError("no card");
    }

    /** Picks the given choice for the first count questions of the card on show. */
    private static void answer(FragmentActivity survey, int choice, int count) {
        ListView questions = card(survey).findViewById(R.id.hori_select_lv);
        // getChildAt sees only rows the ListView has laid out, so count must not exceed its child
        // count. choice indexes the children of each row's hori_choice_wheel; for example, choice
        // 3 clicks the fourth child.
        for (int i = 0; i < count; i++)
            ((ViewGroup) questions.getChildAt(i).findViewById(R.id.hori_choice_wheel)).getChildAt(choice).performClick();
        settle();
    }

    private static void down(FragmentActivity survey) {
        survey.findViewById(R.id.downArrow).performClick();
        settle();
    }

    /** Opens the questions of the card on show, picks the given choice for each, and moves on. */
    private static void answerCard(FragmentActivity survey, int choice) {
        // The first down opens the card's questions so their rows exist. The count is then taken
        // from the laid-out rows, so every shown question gets the choice, and the second down
        // leaves the card.
        down(survey);
        answer(survey, choice, ((ListView) card(survey).findViewById(R.id.hori_select_lv)).getChildCount());
        down(survey);
    }

    @Test
    public void surveyFromTheSideMenuIsAnsweredSentAndThenShownAsDone() {
        signedInAs("student");
        FragmentActivity course = openFirstCourse(open(CoursesActivity.class));

        tapSideMenu(course, SURVEY_ITEM);
        FragmentActivity survey = (FragmentActivity) follow(course);
        assertTrue(survey instanceof HorizontalTestPlayActivityNEW);
        // Choice indices 1 and then 3 on two cards. The expected result {1,1,3,3} below means two
        // questions per card, each sent as the index picked.
        answerCard(survey, 1);
        answerCard(survey, 3);

        // Leaving the last card shows a dialog whose desc_tv holds survey_saved. By then the
        // server must hold exactly one survey record, for course 1.
        DialogFragment saved = dialog(survey);
        assertEquals(survey.getString(R.string.survey_saved), ((TextView) saved.getView().findViewById(R.id.desc_tv)).getText().toString());
        List<Map<String, String>> sent = server.records("survey");
        assertEquals(1, sent.size());
        assertEquals("1", sent.get(0).get("course_id"));
        assertEquals("{1,1,3,3}", sent.get(0).get("result"));
        // Closing the saved dialog must finish the survey activity, which returns the test to the
        // course page.
        saved.getView().findViewById(R.id.close_button).performClick();
        settle();
        assertTrue(survey.isFinishing());

        // Tapping the same row again must now raise the done_survey_already toast as the latest
        // toast.
        tapSideMenu(course, SURVEY_ITEM);
        assertEquals(course.getString(R.string.done_survey_already), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachPageShowsItsOwnPromptAndBackFromTheEndGoesToThePageOfTheFirstUnansweredQuestion() {
        signedInAs("student");
        FragmentActivity course = openFirstCourse(open(CoursesActivity.class));
        tapSideMenu(course, SURVEY_ITEM);
        FragmentActivity survey = (FragmentActivity) follow(course);
        down(survey);
        // Only the first question of page one gets an answer, so the first unanswered question is
        // that page's second.
        answer(survey, 1, 1); // the page's second question stays unanswered
        down(survey);
        // test_text is looked up inside title_tv's parent, so both texts must sit in the same row
        // view of the second page.
        View title = (View) card(survey).findViewById(R.id.title_tv).getParent();
        assertEquals("التطبيق", text(title, R.id.title_tv));
        assertEquals("قيّم تجربة الاستخدام", text(title, R.id.test_text));
        // The first down opens the second page's questions, and the next one goes past the end,
        // where a dialog with back_button shows.
        down(survey);
        down(survey);

        dialog(survey).getView().findViewById(R.id.back_button).performClick();
        settle();
        // Back must land on pager page 0, because the unanswered question left above is on the
        // first page.
        assertEquals(0, ((ViewPager) survey.findViewById(R.id.card_swipper)).getCurrentItem());
    }

    @Test
    public void surveyNotPreloadedIsDownloadedThroughTheProgressDialog() {
        signedInAs("student");
        CoursesActivity courses = open(CoursesActivity.class);
        server.stop(); // the course page opens offline, so its survey preload gets nothing
        FragmentActivity course = openFirstCourse(courses);
        // The restarted server's base() is saved under PowerApp.SERVER so the tap below reaches it
        // and not the stopped one.
        server = StubServer.start(0);
        PowerApp.save(app, PowerApp.SERVER, server.base());

        tapSideMenu(course, SURVEY_ITEM);
        // With nothing preloaded, the tap shows a dialog instead of the survey. The same
        // download_btn is clicked twice: once to download, and again, after the title reads
        // done_loading, to go on.
        View button = dialog(course).getView().findViewById(R.id.download_btn);
        button.performClick();
        settle();
        assertEquals(course.getString(R.string.done_loading), ((TextView) dialog(course).getView().findViewById(R.id.title_tv)).getText().toString());
        button.performClick();
        settle();
        assertEquals(null, dialog(course));
        // The started intent is only inspected, not followed, so the survey never runs here. Its
        // exerID must be 1288431_1.
        Intent next = shadowOf(course).getNextStartedActivity();
        assertEquals(HorizontalTestPlayActivityNEW.class.getName(), next.getComponent().getClassName());
        assertEquals("1288431_1", next.getStringExtra("exerID"));
    }

    @Test
    public void choicesPickedWithTheArrowsAreSentLikeTappedOnes() {
        signedInAs("student");
        FragmentActivity course = openFirstCourse(open(CoursesActivity.class));
        tapSideMenu(course, SURVEY_ITEM);
        FragmentActivity survey = (FragmentActivity) follow(course);
        down(survey);
        ListView questions = card(survey).findViewById(R.id.hori_select_lv);
        // leftArrow is clicked once on every laid-out row of page one. The result below shows this
        // gives the same value as tapping choice 1.
        for (int i = 0; i < questions.getChildCount(); i++)
            questions.getChildAt(i).findViewById(R.id.leftArrow).performClick();
        settle();
        // down leaves page one; answerCard then opens page two and picks choice 3, as in the first
        // test's second card.
        down(survey);
        answerCard(survey, 3);
        // Exactly one record, with the same {1,1,3,3} as the tapped run.
        List<Map<String, String>> sent = server.records("survey");
        assertEquals(1, sent.size());
        assertEquals("{1,1,3,3}", sent.get(0).get("result"));
    }
}
