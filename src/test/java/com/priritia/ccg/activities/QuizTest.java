/*
 * Plays stored quizzes end to end under Robolectric. storeQuiz writes an exercise row and, through
 * storePlayData, the tips, the questions padded out to full question maps, and two result bands,
 * all keyed by the quiz number. Tests then open either the tips screen or the card-stack screen
 * directly. Helpers drive the controls as a finger would: slide releases a seek bar, drag and
 * dragDown send raw touch events, and showResult confirms the result dialog. Each test checks the
 * score against the stored max of 6, the band it falls in and the per-card detail marks.
 */
package com.priritia.ccg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.priritia.ccg.AppTestBase;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.CardsPagerBaseAdapter;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.wrapper.ExerciseWrapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J30 and J31: a quiz's tips, then its cards (as pages or as a stack), grid, result band and details. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends AppTestBase {

    /**
     * Template holding every key a stored question carries, all blank or zero. storePlayData lays
     * each test question over a fresh copy, so keys a test leaves out still exist.
     */
    private static final String QUESTION = """
            {"photo": "", "if_true": "0", "if_false": "0", "best_result": "", "answers": "", "overview": "", "q1": "",
             "selection_1": "", "selection_2": "", "selection_3": "", "selection_4": "", "selection_5": "",
             "selection_6": "", "selection_7": "", "selection_8": "", "selection_9": "",
             "check_1": "", "check_2": "", "check_3": "", "check_4": "", "check_5": "", "check_6": "", "check_7": "",
             "check_8": "", "check_9": "", "check_10": "", "not_check_1": "", "not_check_2": "", "not_check_3": "",
             "not_check_4": "", "not_check_5": "", "not_check_6": "", "not_check_7": "", "not_check_8": "",
             "not_check_9": "", "not_check_10": "", "group_no": "0"}""";

    /**
     * A yes answer scores if_true and a no answer scores if_false. The yes, no, no played in these
     * tests therefore adds 2 + 2 + 1 = 5.
     */
    static final String YES_NO = """
            [{"id": "1", "order": "1", "question": "أفكر قبل أن أتكلم", "if_true": "2", "if_false": "0"},
             {"id": "2", "order": "2", "question": "أستسلم عند أول عقبة", "if_true": "0", "if_false": "2"},
             {"id": "3", "order": "3", "question": "أطلب المساعدة عند الحاجة", "if_true": "2", "if_false": "1"}]""";

    /**
     * Read check_n as the points choice n earns in each of the three slots. The best_result order
     * 2, 1, 3 puts choice 2 in slot 1 (first value of check_2, 2), choice 1 in slot 2 (second
     * value of check_1, 2) and choice 3 in slot 3 (third value of check_3, 2), for a total of 6.
     */
    static final String SORTING = """
            [{"id": "1", "order": "1", "question": "رتب خطوات حل المشكلة", "overview": "حل المشكلات",
              "selection_1": "اجمع المعلومات", "selection_2": "حدد المشكلة", "selection_3": "نفذ الحل", "best_result": "{2,1,3}",
              "check_1": "{1,2,0}", "check_2": "{2,1,0}", "check_3": "{0,0,2}"}]""";

    /** Stores a quiz: its exercise row as the app stores GetBooks rows, and its play data. */
    @SuppressWarnings("unchecked")
    static void storeQuiz(String num, String type, String questions) {
        exercisesDatabase exer = new exercisesDatabase();
        // The row is written as single-quoted JSON, which Gson reads. max 6 is the total every
        // result is shown against, and reports holds a JSON string nested inside.
        exer.fromMap(new Gson().fromJson("{'id': '" + num + "', 'num': '" + num + "', 'app_name': 'اختبار " + num + "', 'type': '" + type
                + "', 'max': '6', 'min': '0', 'exer_result': '0', 'reports': '{\"reports\":[]}'}", Map.class));
        exercisesDatabase.insert(exer);
        storePlayData(num, questions);
    }

    /** Stores a quiz's tips, questions and result bands as the app stores the survey's. */
    @SuppressWarnings("unchecked")
    static void storePlayData(String num, String questions) {
        Gson gson = new Gson();
        ArrayList<Map<String, Object>> full = new ArrayList<>();
        // putAll lets the test's values replace the template's, while keys the test omits keep
        // their blank defaults.
        for (Map<String, Object> q : (List<Map<String, Object>>) gson.fromJson(questions, List.class)) {
            Map<String, Object> question = gson.fromJson(QUESTION, Map.class);
            question.putAll(q);
            full.add(question);
        }
        // The two tips are stored with orders 1 and 2, and the tips screen opens on the second.
        // The bands split the range 0 to 6 into 0 to 3 and 4 to 6, so a score of 5 lands in the
        // second band and a score of 1 in the first.
        ExerciseWrapper.saveExercise(gson.fromJson("""
                [{"type": "1", "order": "1", "title": "قبل أن تبدأ", "html": "<body><p>اقرأ كل بطاقة.</p></body>"},
                 {"type": "0", "order": "2", "title": "طريقة الإجابة", "html": "<body><p>أجب عن كل بطاقة.</p></body>"}]""", ArrayList.class),
                full, gson.fromJson("""
                [{"id": "1", "mark1": "0", "mark2": "3", "mark_text": "منخفض", "evaluation": "تحتاج إلى تدريب", "advice": "أعد قراءة الكتاب."},
                 {"id": "2", "mark1": "4", "mark2": "6", "mark_text": "مرتفع", "evaluation": "ممتاز", "advice": "واصل التقدم."}]""",
                        ArrayList.class), num);
    }

    /** Plays a yes/no quiz from its tips, one slide per card (100 yes, 0 no), to its result. */
    static FragmentActivity playYesNo(String num, int... answers) {
        FragmentActivity quiz = startFromTips(num);
        // Each answer is slid on the current page, then downArrow moves on. After the last card,
        // downArrow reaches the "no more questions" card that showResult expects.
        for (int answer : answers) {
            slide(card(quiz), answer);
            click(quiz, R.id.downArrow);
        }
        showResult(quiz);
        return quiz;
    }

    /** Opens the quiz's tips as an Intent with "excid" would, skips to the start page and starts. */
    private static FragmentActivity startFromTips(String num) {
        // skip_tv jumps past the tips to the start page, and leftArrow leaves that page by
        // starting the play screen, which follow returns.
        FragmentActivity tips = open(ExerciseTipsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExerciseTipsActivity.class).putExtra("excid", num));
        click(tips, R.id.skip_tv);
        click(tips, R.id.leftArrow);
        return (FragmentActivity) follow(tips);
    }

    private static View card(FragmentActivity quiz) {
        ViewPager pager = quiz.findViewById(R.id.card_swipper);
        // The pager adapter keeps its live fragments by position, so the current card's view is
        // taken from there rather than from the pager's children.
        return ((CardsPagerBaseAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem()).getView();
    }

    /** Slides the yes/no bar in view and lets go: 100 is yes, 0 is no. */
    private static void slide(View card, int progress) {
        SeekBar bar = card.findViewById(R.id.progress);
        // setProgress alone does not count as the user letting go. Calling the listener's
        // onStopTrackingTouch by hand plays the release, and settle runs whatever that posts.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
    }

    /** Slides each answer on the top card of the stack, then sends that card up. */
    private static void answerTopCards(FragmentActivity quiz, ViewGroup stack, int... answers) {
        for (int answer : answers) {
            // The top card of the stack is the last child, the one drawn over the others.
            slide(stack.getChildAt(stack.getChildCount() - 1), answer);
            // upArrow sends the top card away. Idling a second lets its animation finish before
            // the next top card is read.
            click(quiz, R.id.upArrow);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    private static String rows(ListView list) {
        // Items are read from the adapter, so the string follows the data order rather than which
        // rows happen to be laid out.
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getItem(i));
        return rows.toString();
    }

    /** Drags a row of a sortable list onto another row. */
    private static void drag(ListView list, int from, int to) {
        View a = list.getChildAt(from), b = list.getChildAt(to);
        long now = SystemClock.uptimeMillis();
        // A down at the vertical middle of row a and an up at the middle of row b, with no move in
        // between, moves row a into row b's place, as the sorting tests assert.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, (a.getTop() + a.getBottom()) / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, (b.getTop() + b.getBottom()) / 2f, 0));
        settle();
    }

    /** The texts of the views with this id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        // The walk is depth-first, parent before children, so results follow layout order. A view
        // counts only if it is a TextView with that id, so View.NO_ID collects every unnamed text.
        if (root.getId() == id && root instanceof TextView)
            found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    /** From the "no more questions" card: asks for the result and confirms. */
    private static void showResult(FragmentActivity quiz) {
        click(quiz, R.id.show_res_btn);
        // show_res_btn opens a confirm dialog, and its finish_button brings up the result under
        // the cards.
        SurveyTest.dialog(quiz).getView().findViewById(R.id.finish_button).performClick();
        settle();
    }

    @Test
    public void yesNoQuizFromItsTipsToTheResultBandAndTheDetails() {
        signedInAs("student");
        storeQuiz("501", "yesorno", YES_NO);
        FragmentActivity tips = open(ExerciseTipsActivity.class, new Intent(app, ExerciseTipsActivity.class).putExtra("excid", "501"));
        assertEquals("طريقة الإجابة", text(tips, R.id.title_tv));
        click(tips, R.id.leftArrow);
        assertEquals("قبل أن تبدأ", text(tips, R.id.title_tv));
        click(tips, R.id.leftArrow);
        assertEquals("اختبار 501", text(tips, R.id.title_tv));
        click(tips, R.id.leftArrow);
        FragmentActivity quiz = (FragmentActivity) follow(tips);
        // A yesorno quiz started from the tips plays in the paged HorizontalTestPlayActivity.
        assertEquals(HorizontalTestPlayActivity.class, quiz.getClass());
        assertEquals("اختبار 501", text(quiz, R.id.title_tv));

        assertEquals("أفكر قبل أن أتكلم", text(card(quiz), R.id.test_text));
        // A positive height shows the question text was actually laid out, not just set.
        assertTrue(card(quiz).findViewById(R.id.test_text).getHeight() > 0);
        slide(card(quiz), 100);
        click(quiz, R.id.downArrow);
        slide(card(quiz), 0);
        click(quiz, R.id.downArrow);
        click(quiz, R.id.grid_icon);
        GridView grid = quiz.findViewById(R.id.questions_grid);
        // Cell 1 (second card, answered no) shows cart_overlay; cell 2 (third card, not yet
        // answered) hides it.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.cart_overlay).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.cart_overlay).getVisibility());
        // Tapping cell 2 closes the grid and moves the pager to the third card.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        settle();
        assertNull(quiz.findViewById(R.id.questions_grid));
        assertEquals("أطلب المساعدة عند الحاجة", text(card(quiz), R.id.test_text));
        slide(card(quiz), 0);
        click(quiz, R.id.downArrow);

        showResult(quiz);
        View result = quiz.findViewById(R.id.under_fragment_holder);
        // Yes, no, no scores 2 + 2 + 1 = 5 of max 6. That falls in the 4 to 6 band, and the same 5
        // is written back to the exercise row.
        assertEquals("5 من 6", text(result, R.id.total_tv));
        assertEquals("ممتاز", text(result, R.id.total_eval));
        assertEquals("واصل التقدم.", text(result, R.id.advice_tv));
        assertEquals(5, exercisesDatabase.getExerciseWithId("501").getResult());

        click(quiz, R.id.show_res_details_btn);
        ViewPager details = quiz.findViewById(R.id.details_pager);
        String answered = quiz.getString(R.string.you_answered);
        // The first details page marks both listed cards as answered; the second marks them
        // correct and then incorrect.
        assertEquals(List.of(answered, answered), texts(details.getChildAt(0), R.id.mark_desc_tv));
        assertEquals(List.of(quiz.getString(R.string.context_correct), quiz.getString(R.string.context_incorrect)),
                texts(details.getChildAt(1), R.id.mark_desc_tv));
    }

    @Test
    public void endingWithAnUnansweredCardOffersToGoBackToIt() {
        signedInAs("student");
        storeQuiz("501", "yesorno", YES_NO);
        FragmentActivity quiz = startFromTips("501");
        slide(card(quiz), 100);
        click(quiz, R.id.downArrow);
        // Two more downArrow presses pass cards 2 and 3 unanswered. The third runs off the end,
        // which brings up the didnt_answer_all dialog instead of the result card.
        click(quiz, R.id.downArrow);
        click(quiz, R.id.downArrow);

        DialogFragment unanswered = SurveyTest.dialog(quiz);
        assertEquals(quiz.getString(R.string.didnt_answer_all), text(unanswered.getView(), R.id.title_tv));
        // Confirming goes back to index 1, the first card left unanswered, and the result button
        // is not shown.
        unanswered.getView().findViewById(R.id.finish_button).performClick();
        settle();
        assertEquals(1, ((ViewPager) quiz.findViewById(R.id.card_swipper)).getCurrentItem());
        assertEquals(null, quiz.findViewById(R.id.show_res_btn));
    }

    @Test
    public void sortingCardScoresTheOrderTheUserDrags() {
        signedInAs("student");
        storeQuiz("502", "srting", SORTING);
        FragmentActivity quiz = startFromTips("502");
        ListView choices = card(quiz).findViewById(R.id.sort_choices_listview);
        assertEquals("[اجمع المعلومات, حدد المشكلة, نفذ الحل]", rows(choices));
        // Dropping the first row on the second gives the best order, worth 6 as traced at SORTING.
        drag(choices, 0, 1);
        assertEquals("[حدد المشكلة, اجمع المعلومات, نفذ الحل]", rows(choices));
        click(quiz, R.id.downArrow);

        showResult(quiz);
        assertEquals("6 من 6", text(quiz.findViewById(R.id.under_fragment_holder), R.id.total_tv));
    }

    /**
     * The taller screen gives the list room to lay out all three rows, which drag needs because it
     * finds rows with getChildAt.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void sortingDetailsMarkEachSlotByTheChoiceTheUserPutThere() {
        signedInAs("student");
        storeQuiz("502", "srting", SORTING);
        FragmentActivity quiz = startFromTips("502");
        ListView choices = card(quiz).findViewById(R.id.sort_choices_listview);
        // Moving row 2 to the top gives choice order 3, 1, 2. Only slot 2 holds a choice with
        // points there (second value of check_1, 2), so the marks read wrong, right, wrong.
        drag(choices, 2, 0);
        assertEquals("[نفذ الحل, اجمع المعلومات, حدد المشكلة]", rows(choices));
        click(quiz, R.id.downArrow);
        showResult(quiz);

        click(quiz, R.id.show_res_details_btn);
        ViewPager details = quiz.findViewById(R.id.details_pager);
        String right = quiz.getString(R.string.correct_sort), wrong = quiz.getString(R.string.incorrect_sort);
        assertEquals(List.of(wrong, right, wrong), texts(details.getChildAt(0), R.id.mark_desc_tv));
    }

    @Test
    public void multipleChoiceCardScoresTheTickedAndUntickedChoices() {
        signedInAs("student");
        storeQuiz("503", "bultiblechs", """
                [{"id": "1", "order": "1", "question": "ما الذي يساعد على الإبداع؟", "overview": "الإبداع",
                  "selection_1": "العصف الذهني", "selection_2": "الحفظ فقط", "selection_3": "طرح الأسئلة", "best_result": "{1,0,1}",
                  "check_1": "2", "not_check_1": "0", "check_2": "-1", "not_check_2": "1", "check_3": "2", "not_check_3": "0"}]""");
        FragmentActivity quiz = startFromTips("503");
        ListView choices = card(quiz).findViewById(R.id.multible_choices_listview);
        assertEquals(3, choices.getChildCount());
        // Ticking choices 1 and 2 and leaving 3 unticked scores check_1 2 + check_2 -1 +
        // not_check_3 0 = 1, which falls in the 0 to 3 band.
        choices.getChildAt(0).findViewById(R.id.cb).performClick();
        choices.getChildAt(1).findViewById(R.id.cb).performClick();
        settle();
        click(quiz, R.id.downArrow);

        showResult(quiz);
        View result = quiz.findViewById(R.id.under_fragment_holder);
        assertEquals("1 من 6", text(result, R.id.total_tv));
        assertEquals("تحتاج إلى تدريب", text(result, R.id.total_eval));
    }

    @Test
    public void cardStackQuizIsAnsweredCardByCardToItsResult() {
        signedInAs("student");
        storeQuiz("501", "yesorno", YES_NO);
        // TestPlayActivity takes the quiz id as "exerID" and the type as "exrtyp", skipping the
        // tips.
        FragmentActivity quiz = open(TestPlayActivity.class, new Intent(app, TestPlayActivity.class).putExtra("exerID", "501").putExtra("exrtyp", "yesorno"));
        assertEquals("اختبار 501", text(quiz, R.id.title_tv));

        ViewGroup stack = quiz.findViewById(R.id.card_swipper);
        answerTopCards(quiz, stack, 100, 0, 0);
        // Each answered card leaves the stack, so after three answers none remain.
        assertEquals(0, stack.getChildCount());
        showResult(quiz);
        View result = quiz.findViewById(R.id.under_fragment_holder);
        assertEquals("5 من 6", text(result, R.id.total_tv));
        assertEquals("ممتاز", text(result, R.id.total_eval));
        click(quiz, R.id.show_res_details_btn);
        // Here the details pager indicator holds two unnamed labels, one for the user's answers
        // and one for the correct answers.
        assertEquals(List.of(quiz.getString(R.string.your_answers), quiz.getString(R.string.correct_answers)),
                texts(quiz.findViewById(R.id.details_pager_indicator), View.NO_ID));
    }

    /** Drags the card down by that much and lets go. */
    private static void dragDown(View card, float by) {
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // One move and then an up, both at x 10 and y 10 + by. The second of idling that follows
        // lets any snap-back or exit animation finish before the position is read.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 10 + by, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10 + by, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aCardPickedAfterTheLastOneSnapsBackFromAShortDragAndLeavesPastTheLowerBorder() {
        signedInAs("student");
        storeQuiz("501", "yesorno", YES_NO);
        FragmentActivity quiz = open(TestPlayActivity.class, new Intent(app, TestPlayActivity.class).putExtra("exerID", "501").putExtra("exrtyp", "yesorno"));
        ViewGroup stack = quiz.findViewById(R.id.card_swipper);
        answerTopCards(quiz, stack, 100, 0, 0);
        // With every card gone, show_answers_btn brings back the grid, and tapping cell 0 places
        // that card in single_card_container.
        click(quiz, R.id.show_answers_btn);
        GridView grid = quiz.findViewById(R.id.questions_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();

        ViewGroup single = quiz.findViewById(R.id.single_card_container);
        View card = single.getChildAt(0);
        float top = card.getY();
        dragDown(card, 30);
        // A 30-pixel drag is too short to send the card away, so it returns to its start within
        // half a pixel.
        assertEquals(top, card.getY(), 0.5f);
        // Dragging by the container's full height carries the card past the lower edge, and it
        // stays there.
        dragDown(card, single.getHeight());
        assertTrue(card.getY() >= single.getHeight());
    }
}
