/*
 * Gives book exercise and report tests a course page with one downloaded book and the steps to
 * reach and work its exercise screens. downloaded builds the page for a course id and runs the
 * download. popupItem and play then open an exercise's hint and its screen from that page, and the
 * static helpers work the screens' widgets: table cells, choice lists, card pagers, yes/no bars
 * and swipe rows. The page controller stays in page, while screen always holds the controller of
 * the screen shown last, which leave and reopen act on. downloaded must run before popupItem, play
 * or backToCoursePage, since all three use page.
 */
package com.priritia.ccg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.priritia.ccg.AppTestBase;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.CardsPagerBaseAdapterNoEmptyPage;
import com.priritia.ccg.dialog.InputDialog;
import com.priritia.ccg.dialog.ProgressDialog;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the book exercise and report tests: a book downloaded on its course page, its exercises' screens. */
abstract class ExerciseScreensBase extends AppTestBase {

    /**
     * Set only by downloaded; until then the methods that use it throw a NullPointerException.
     */
    private ActivityController<CourseActivitiesActivity> page;
    /**
     * Replaced by every show call, so after play it holds the exercise screen rather than the
     * hint.
     */
    protected ActivityController<? extends Activity> screen;

    /** Opens the course page and downloads the book in the given row through it. */
    protected void downloaded(String courseId, int row) {
        // The page is built straight from an intent carrying COURSE_ID and a fixed TITLE, without
        // going through the catalogue.
        page = Robolectric.buildActivity(CourseActivitiesActivity.class, new Intent(app, CourseActivitiesActivity.class)
                .putExtra(CourseActivitiesActivity.COURSE_ID, courseId).putExtra(CourseActivitiesActivity.TITLE, "course")).setup();
        settle();
        View item = page.get().exersListView.getChildAt(row);
        item.findViewById(R.id.open_button).performClick();
        item.findViewById(R.id.download_contents).performClick();
        settle();
        ProgressDialog progress = fragment(page.get(), ProgressDialog.class);
        progress.getView().findViewById(R.id.download_btn).performClick();
        TextView state = progress.getView().findViewById(R.id.title_tv);
        // The download finishes over several settles. The loop polls the title up to 40 times and
        // stops once it reads done_loading, and it does not fail if the text never comes, so the
        // following tap may then close an unfinished dialog.
        for (int i = 0; i < 40 && !state.getText().toString().equals(app.getString(R.string.done_loading)); i++)
            settle();
        progress.getView().findViewById(R.id.download_btn).performClick();
        settle();
    }

    /** Taps the entry at the position in the row's exercises or reports popup: the screen it opens. */
    protected Activity popupItem(int row, int button, int position) {
        page.get().exersListView.getChildAt(row).findViewById(button).performClick();
        settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView list = popup.findViewById(R.id.pop_rv);
        // Without a measure and layout pass the popup's RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click has already recorded the screen's intent, so dismissing first leaves the page
        // clear for the next popup, and next then builds that screen.
        popup.dismiss();
        return next(page.get());
    }

    /** Shows the hint of the book's exercise at the position and starts it: the exercise's screen. */
    protected Activity play(int position) {
        // Always uses row 0, the first book on the page.
        Activity hint = popupItem(0, R.id.exers, position);
        hint.findViewById(R.id.start_exer).performClick();
        return next(hint);
    }

    /** Opens the screen that activity started last, keeping it so the test can leave it. */
    @SuppressWarnings("unchecked")
    protected Activity next(Activity from) {
        // The class is resolved by name from the intent's component and built with that same
        // intent, so every extra the page set reaches the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return show((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller;
        settle();
        return controller.get();
    }

    /** Leaves the open screen: the system pauses and ends it. */
    protected void leave() {
        // The controller stays in screen after it is destroyed, so reopen can still read its class
        // and intent.
        screen.pause().stop().destroy();
        settle();
    }

    /** Opens the left screen again, with the same intent. */
    protected Activity reopen() {
        // Builds a new instance from the left screen's class and intent; show then replaces screen
        // with it.
        return show(screen.get().getClass(), screen.getIntent());
    }

    /** Goes back to the course page, which syncs. */
    protected void backToCoursePage() {
        page.pause().resume();
        settle();
    }

    /** Asserts what the server got at the last sync of the exercise, giving the sync some time. */
    protected void assertSynced(String exerId, String expected) {
        // Waits up to 40 settles for the exercise's latest sync record to match, then asserts. If
        // the record never matches, the failure shows the last result seen, or null.
        for (int i = 0; i < 40 && !expected.equals(result(exerId)); i++)
            settle();
        assertEquals(expected, result(exerId));
    }

    protected static View cell(Activity table, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // itemView then throws.
        return ((RecyclerView) table.findViewById(R.id.exer_table)).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static TextView cellText(Activity table, int position) {
        return cell(table, position).findViewById(R.id.cell_tv);
    }

    /** Taps a table cell and enters the text in the dialog it opens. */
    protected static void enter(Activity table, int position, String text) {
        cell(table, position).performClick();
        settle();
        // The input dialog is looked up as a fragment of the table screen, so the screen must be a
        // FragmentActivity.
        InputDialog input = fragment((FragmentActivity) table, InputDialog.class);
        ((TextView) input.getView().findViewById(R.id.field_et)).setText(text);
        input.getView().findViewById(R.id.finish_button).performClick();
        settle();
    }

    /** The row of a list on screen at the position. */
    protected static View row(ListView list, int position) {
        // Converts an adapter position to a child index by subtracting the first visible position.
        // For example, position 5 with 3 first visible gives child 2; a row scrolled out of view
        // gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Ticks the choice in the row of the choices list inside that view. */
    protected static void check(View choices, int row) {
        row((ListView) choices.findViewById(R.id.multible_choices_listview), row).findViewById(R.id.cb).performClick();
    }

    /** The card of a card pager at the position, after showing it. */
    protected static View card(Activity cards, int position) {
        ViewPager pager = cards.findViewById(R.id.card_swipper);
        pager.setCurrentItem(position);
        settle();
        // The pager is moved to the card first so that its fragment exists; getRegisteredFragment
        // then returns it, and that fragment's view is the card.
        return ((CardsPagerBaseAdapterNoEmptyPage) pager.getAdapter()).getRegisteredFragment(position).getView();
    }

    /** Slides a card's yes/no bar to its end: yes to the right, no to the left. */
    protected static void slide(View card, boolean yes) {
        SeekBar bar = card.findViewById(R.id.progress);
        // The touch goes down at the bar's middle and moves to x = width for yes or 0 for no, at
        // half the bar's height. For a bar 200 wide, that is from 100 to 200, or from 100 to 0.
        float y = bar.getHeight() / 2f, to = yes ? bar.getWidth() : 0;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }

    /** Swipes a yes/no row: yes to the left, no to the right. */
    protected static void swipe(View row, boolean yes) {
        float y = row.getHeight() / 2f, x = row.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down at the row's centre and an up 100 pixels to its left means yes, and 100 to its
        // right means no, with no move events between. For a row 300 wide, the up lands at 50 or
        // 250.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, yes ? x - 100 : x + 100, y, 0));
        settle();
    }

    /**
     * Scans all sync records and keeps the last match, so the newest sync of the exercise wins;
     * returns null if the exercise was never synced.
     */
    private String result(String exerId) {
        String result = null;
        for (Map<String, String> r : server.records("sync"))
            if (exerId.equals(r.get("exer_id"))) result = r.get("exer_result");
        return result;
    }

    /** Asserts that the activity started last is the reader of the exercise's answers PDF. */
    protected static void assertOpenedTheAnswersPdf(Activity from) {
        Intent pdf = shadowOf(from).getNextStartedActivity();
        assertEquals(BookReader2.class.getName(), pdf.getComponent().getClassName());
        // Only the URL's ending is checked, because its start comes from the server's base
        // address.
        assertTrue(pdf.getStringExtra("book_url").endsWith("/files/answers.pdf"));
    }
}
