/*
 * Signs in, marks a book as downloaded and drives each kind of exercise screen of that book:
 * tables, check tables, multiple choice, true/false cards, the mixed card set and free text. Each
 * test enters answers, leaves the screen, often reopens it to see the answers kept, and goes back
 * to the course page. Going back sends the stored answers, and assertSynced compares them with the
 * server's records. Read-only screens opened from the repos list show the same answers disabled.
 */
package com.priritia.ccg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.dialog.EmptyDialog;
import com.priritia.ccg.dialog.InputDialog;
import com.priritia.ccg.fragments.QuestionsGridFragmentTrainers;
import com.priritia.ccg.views.RTLCheckBox;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J15 to J20: a downloaded book's exercises, answered on their screens, kept, and sent at the next sync. */
@RunWith(RobolectricTestRunner.class)
public class BookExercisesTest extends ExerciseScreensBase {

    /**
     * Each item of the exers list opens a hint screen whose start button launches the screen for
     * that exercise's type, passing the id as xrid. Ids start at 101, so item i starts exercise
     * 101 + i, and the hint screen finishes.
     */
    @Test
    public void hintShowsTheNoteAndStartsTheScreenOfTheExerciseType() {
        signedInAs("student");
        downloaded("1", 0);
        Class<?>[] screens = {BookExerPlayActivity.class, BookExerPlayActivity.class, BookMultibleChoiceActivity.class,
                BookExerPlayActivity.class, BookYesNoCardsActivity.class, com.priritia.ccg.adapter.BookYesNoCardsActivity.class,
                WowTextActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Activity hint = popupItem(0, R.id.exers, i);
            hint.findViewById(R.id.start_exer).performClick();
            Intent started = shadowOf(hint).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(String.valueOf(101 + i), started.getStringExtra("xrid"));
            assertTrue(hint.isFinishing());
        }
        // The hint of item 2 shows the exercise note as HTML loaded with a base URL. The test
        // checks that the note text is inside that data.
        Activity hint = popupItem(0, R.id.exers, 2);
        assertTrue(shadowOf((WebView) hint.findViewById(R.id.contents_wv)).getLastLoadDataWithBaseURL().data.contains("اختر إجابتين فقط"));
    }

    @Test
    public void tableAndCheckTableKeepInputWhenLeftAndReopenedAndTheReadOnlyTableShowsItWithTheAnswersPdf() {
        signedInAs("student");
        downloaded("1", 0);
        Activity table = play(0);
        // enter puts text into a cell at an adapter position. Here position 4 holds the typed text
        // on screen and after reopening.
        enter(table, 4, "فكرة");
        assertEquals("فكرة", cellText(table, 4).getText().toString());
        leave();
        assertEquals("فكرة", cellText(reopen(), 4).getText().toString());
        leave();
        enter(play(1), 4, "ساعة");
        leave();

        Activity checks = play(3);
        cell(checks, 4).performClick();
        settle();
        assertEquals(View.VISIBLE, cell(checks, 4).findViewById(R.id.check_ind).getVisibility());
        leave();
        assertEquals(View.VISIBLE, cell(reopen(), 4).findViewById(R.id.check_ind).getVisibility());
        leave();

        // Each exercise syncs one brace list with an entry per input cell. The text at position 4
        // of 101 is entry 1 of 10. In 102 it is entry 2 of 6. The check at position 4 of 104 sets
        // entry 0 to "1" and leaves the rest "0".
        backToCoursePage();
        assertSynced("101", "{\"\",\"فكرة\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"}");
        assertSynced("102", "{\"\",\"\",\"ساعة\",\"\",\"\",\"\"}");
        assertSynced("104", "{\"1\",\"0\",\"0\",\"0\",\"0\",\"0\"}");

        // The first repos item opens the same table read-only: the cell shows the kept text and is
        // disabled, and clicking it opens no InputDialog. save_button there leads to the answers
        // PDF.
        Activity answers = popupItem(0, R.id.repos, 0);
        assertEquals("فكرة", cellText(answers, 4).getText().toString());
        assertFalse(cellText(answers, 4).isEnabled());
        cell(answers, 4).performClick();
        settle();
        assertTrue(((FragmentActivity) answers).getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof InputDialog));
        answers.findViewById(R.id.save_button).performClick();
        assertOpenedTheAnswersPdf(answers);
    }

    /**
     * Book 2's table types take cell text through the dialog. In exercise 2, a cell typed into
     * directly while focused must also be kept on leaving, next to the dialog text.
     */
    @Test
    public void everyTextTableTypeTakesTheDialogsTextAndATypedCellIsKeptOnLeaving() {
        signedInAs("teacher");
        downloaded("2", 0);
        Activity table = play(0);
        enter(table, 4, "ضيق الوقت");
        leave();
        assertEquals("ضيق الوقت", cellText(reopen(), 4).getText().toString());
        leave();

        table = play(2);
        enter(table, 4, "مراجعة");
        TextView typed = cellText(table, 5);
        typed.requestFocus();
        typed.setText("مساءً");
        leave();
        table = reopen();
        assertEquals("مراجعة", cellText(table, 4).getText().toString());
        assertEquals("مساءً", cellText(table, 5).getText().toString());
    }

    /**
     * The choice limit is 2. Checking choices 0 and 2 and then 1 rejects the third with the
     * cannot_select_more_than toast ending in " 2" and leaves row 1 unchecked. The four choices
     * sync as 1,0,1,0.
     */
    @Test
    public void multipleChoiceTakesChoicesUpToTheLimitAndSavesThemOnLeaving() {
        signedInAs("student");
        downloaded("1", 0);
        Activity choice = play(2);
        check(choice.getWindow().getDecorView(), 0);
        check(choice.getWindow().getDecorView(), 2);
        check(choice.getWindow().getDecorView(), 1);
        ListView list = choice.findViewById(R.id.multible_choices_listview);
        assertEquals(choice.getString(R.string.cannot_select_more_than) + " 2", ShadowToast.getTextOfLatestToast());
        assertFalse(((RTLCheckBox) row(list, 1).findViewById(R.id.cb)).isChecked());
        leave();
        list = reopen().findViewById(R.id.multible_choices_listview);
        assertTrue(((RTLCheckBox) row(list, 2).findViewById(R.id.cb)).isChecked());
        leave();
        backToCoursePage();
        assertSynced("103", "{\"1\",\"0\",\"1\",\"0\"}");
    }

    /**
     * Sliding card 0 one way stores "1", the other way stores "-1" for card 1, and the untouched
     * third card stays "0".
     */
    @Test
    public void trueFalseCardsAndTheListFormSaveTheAnswersOnLeaving() {
        signedInAs("student");
        downloaded("1", 0);
        Activity cards = play(4);
        slide(card(cards, 0), true);
        slide(card(cards, 1), false);
        leave();
        backToCoursePage();
        assertSynced("105", "{\"1\",\"-1\",\"0\"}");

        ListView rows = show(BookYesNoActivity.class, new Intent(app, BookYesNoActivity.class).putExtra("xrid", "105"))
                .findViewById(R.id.yes_no_lost);
        // In the list form, rows answered "1" and "-1" get two different fixed backgrounds. A
        // swipe on row 2 turns its "0" into "1".
        assertEquals(0xFF04BD5A, ((ColorDrawable) row(rows, 0).getBackground()).getColor());
        assertEquals(0xFFF04F4F, ((ColorDrawable) row(rows, 1).getBackground()).getColor());
        swipe(row(rows, 2), true);
        leave();
        backToCoursePage();
        assertSynced("105", "{\"1\",\"-1\",\"1\"}");
    }

    /** The answers of a mix exercise the server got, by answer id: the marks and the score (waiting for the count). */
    private Map<String, String> answersSent(int count) {
        Map<String, String> sent = new HashMap<>();
        // Polls up to 40 rounds, settling between them, until count distinct answer ids have
        // records. A later record for the same id overwrites the earlier one. With fewer ids than
        // count, it returns what it has after 40 rounds instead of failing.
        for (int i = 0; i < 40 && sent.size() < count; i++, settle())
            for (Map<String, String> r : server.records("answers"))
                sent.put(r.get("answer_id"), r.get("questions") + " " + r.get("result"));
        return sent;
    }

    /**
     * Exercise 6 mixes true/false and choice cards. The grid shows cart_overlay on answered card 0
     * but not on untouched card 3, and clicking grid item 3 moves the pager to card 3.
     */
    @Test
    public void mixCardsAndGridAreAnsweredAndTheFinishDialogSavesAllAnswersItsCloseButtonOnlyCloses() {
        signedInAs("student");
        downloaded("1", 0);
        Activity mix = play(5);
        assertEquals("تمرين ٦: تمرين شامل", text(mix, R.id.title_tv));
        slide(card(mix, 0), true);
        check(card(mix, 1), 0);
        check(card(mix, 1), 2);
        mix.findViewById(R.id.grid_icon).performClick();
        settle();
        GridView grid = fragment((FragmentActivity) mix, QuestionsGridFragmentTrainers.class).getView().findViewById(R.id.questions_grid);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.cart_overlay).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(3).findViewById(R.id.cart_overlay).getVisibility());
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        settle();
        assertEquals(3, ((ViewPager) mix.findViewById(R.id.card_swipper)).getCurrentItem());
        check(card(mix, 3), 0);
        slide(card(mix, 2), true);
        card(mix, 3); // the last card shows the finish button

        // The finish dialog's close button only dismisses it, so the screen stays open. Its finish
        // button saves and finishes the screen.
        mix.findViewById(R.id.save_button).performClick();
        settle();
        fragment((FragmentActivity) mix, EmptyDialog.class).getView().findViewById(R.id.close_button).performClick();
        settle();
        assertFalse(mix.isFinishing());
        mix.findViewById(R.id.save_button).performClick();
        settle();
        fragment((FragmentActivity) mix, EmptyDialog.class).getView().findViewById(R.id.finish_button).performClick();
        settle();
        assertTrue(mix.isFinishing());
        leave();
        backToCoursePage();
        // Waits for all four answer ids. Each comes back as a 12-entry marks array and a score,
        // which in id order are 2.0, 3.0, 0.0 and 3.0.
        Map<String, String> sent = answersSent(4);
        assertEquals("[\"1\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"] 2.0", sent.get("5001"));
        assertEquals("[\"1\",\"0\",\"1\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"] 3.0", sent.get("5002"));
        assertEquals("[\"1\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"] 0.0", sent.get("5003"));
        assertEquals("[\"1\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"] 3.0", sent.get("5004"));
    }

    /**
     * The free text in cell_tv syncs as entry 0 of a two-entry list. save_button finishes the
     * screen at once, without waiting for settle.
     */
    @Test
    public void freeTextIsSavedOnLeavingAndShownReadOnlyAsAReport() {
        signedInAs("student");
        downloaded("1", 0);
        Activity text = play(6);
        ((TextView) text.findViewById(R.id.cell_tv)).setText("تطبيق يذكّر بالأفكار");
        text.findViewById(R.id.save_button).performClick();
        assertTrue(text.isFinishing());
        leave();
        backToCoursePage();
        assertSynced("107", "{\"تطبيق يذكّر بالأفكار\",\"\"}");

        // Item 6 of repos opens the same WowTextActivity as a report: the kept text in a disabled
        // cell_tv and no save button.
        Activity report = popupItem(0, R.id.repos, 6);
        assertEquals(WowTextActivity.class, report.getClass());
        assertEquals("تطبيق يذكّر بالأفكار", ((TextView) report.findViewById(R.id.cell_tv)).getText().toString());
        assertFalse(report.findViewById(R.id.cell_tv).isEnabled());
        assertEquals(View.GONE, report.findViewById(R.id.save_button).getVisibility());
    }

    /** The tint of the decoration with that id in the table's cell at the position. */
    private static ColorFilter tint(Activity table, int position, int id) {
        return cell(table, position).findViewById(id).getBackground().getColorFilter();
    }

    /**
     * In each table type, the header cell at position 0 must be tinted differently from the other
     * cell checked. That decoration is below_ic in book 2's exercise 0 and book 1's exercises 0
     * and 3, and left_ic at positions 0 and 3 in book 1's exercise 1.
     */
    @Test
    public void headerCellsOfEveryTableTypeKeepTheirOwnColours() {
        signedInAs("teacher");
        downloaded("2", 0);
        Activity table = play(0);
        assertNotEquals(tint(table, 0, R.id.below_ic), tint(table, 1, R.id.below_ic));
        leave();
        downloaded("1", 0);
        for (int exercise : new int[]{0, 3}) {
            table = play(exercise);
            assertNotEquals(tint(table, 0, R.id.below_ic), tint(table, 1, R.id.below_ic));
            leave();
        }
        table = play(1);
        assertNotEquals(tint(table, 0, R.id.left_ic), tint(table, 3, R.id.left_ic));
    }

    /** Stores a check table of book 11 with these statements and column titles, as a download does, and opens it. */
    private Activity checkTable(String id, String statements, String columns) {
        // The row and column counts are the numbers of comma-separated names, so two statements
        // and three column titles give row 2 and column 3. The JSON goes through Gson into a Map,
        // then into fromMap, and is stored under book 11 with empty user inputs and selections.
        BookExercisesWrapper.insert((BookExercisesWrapper) new BookExercisesWrapper().fromMap(new Gson().fromJson("{'id': '" + id
                + "', 'book_id': '11', 'type': '4', 'name': 'جدول', 'row': '" + statements.split(",").length + "', 'column': '"
                + columns.split(",").length + "', 'row_name': '" + statements + "', 'column_name': '" + columns
                + "', 'user_inputs': '', 'user_selections': ''}", Map.class)), "11");
        return show(BookExerPlayActivity.class, new Intent(app, BookExerPlayActivity.class).putExtra(BookExerPlayActivity.EXER_ID, id));
    }

    @Test
    public void checkTableShowsEveryColumnTitleAndAllItsCellsAfterScrolling() {
        signedInAs("student");
        // The third column title shows at cell position 2, so every title is drawn.
        assertEquals("أحياناً", cellText(checkTable("131", "أطرح أسئلة,أخاف من الخطأ", "العبارة,دائماً,أحياناً"), 2).getText().toString());
        leave();
        // Twelve statements make more rows than the RecyclerView can show. After a 2000-pixel
        // scroll, every child laid out must be visible.
        RecyclerView cells = checkTable("132", String.join(",", Collections.nCopies(12, "عبارة")), "العبارة,نعم,لا").findViewById(R.id.exer_table);
        cells.scrollBy(0, 2000);
        settle();
        for (int i = 0; i < cells.getChildCount(); i++)
            assertEquals(View.VISIBLE, cells.getChildAt(i).getVisibility());
    }
}
