/*
 * Checks the course catalogue on the main screen for a signed-in student: the text of each grid
 * row, where taps on free and paid courses lead, how purchases reach the server and move a course
 * into the mine list, and how a first load without network is retried. The helpers find a list
 * fragment by its IS_MINE argument, read each grid child as "title | buy button text", and tap
 * grid or side-menu children by child index, settling each time. The activity's billing processor
 * is wrapped to record the product ids it is asked for, and purchase callbacks are called
 * directly; the server's records then show what was reported.
 */
package com.priritia.ccg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.priritia.ccg.AppTestBase;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.courseDatabase;
import com.priritia.ccg.dialog.BuyDescriptoinDialog;
import com.priritia.ccg.dialog.SuccessDialog;
import com.priritia.ccg.fragments.CoursesListFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** J7 the course catalogue and J8 buying a course, on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * FREE is shown as already bought for this student, and PAID shows its price until it is
     * bought.
     */
    private static final String FREE = "مدخل إلى التفكير الإبداعي", PAID = "مهارات حل المشكلات";

    /**
     * Fails the test with an AssertionError, rather than returning null, when no list has that
     * IS_MINE value.
     */
    static CoursesListFragment list(CoursesActivity main, boolean mine) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CoursesListFragment && f.getArguments().getBoolean(CoursesListFragment.IS_MINE) == mine)
                return (CoursesListFragment) f;
        throw new AssertionError("no list");
    }

    /** Each row as the user reads it: title | buy button. */
    private static List<String> rows(CoursesListFragment list) {
        List<String> rows = new ArrayList<>();
        // Only the grid's attached children are read, so rows that are not laid out are missing
        // from the result.
        for (int i = 0; i < list.coursesGV.getChildCount(); i++) {
            View row = list.coursesGV.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.course_title_tv)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.buy_button)).getText());
        }
        return rows;
    }

    static void tap(CoursesListFragment list, int position) {
        GridView grid = list.coursesGV;
        // The view is taken by child index, so the position must be among the laid-out rows.
        grid.performItemClick(grid.getChildAt(position), position, position);
        settle();
    }

    /** Taps an item of the side menu, as the user does once it is open. */
    static void menuItem(Activity screen, int position) {
        ListView menu = screen.findViewById(R.id.sidemenu_list);
        menu.performItemClick(menu.getChildAt(position), position, position);
        settle();
    }

    @Test
    public void catalogueShowsAllCoursesJumpsFromAnEmptyMineAndOpensAFreeCourse() {
        signedInAs("student");
        CoursesActivity main = open(CoursesActivity.class);

        // With nothing owned, the pager sits on item 0 and the mine list shows its empty-state
        // layout; after a purchase, the reloaded screen opens on item 1.
        assertEquals(0, main.coursesPager.getCurrentItem());
        assertEquals(View.VISIBLE, list(main, true).rootView.findViewById(R.id.mine_no_lay).getVisibility());
        CoursesListFragment all = list(main, false);
        assertEquals(Arrays.asList(FREE + " | تم الشراء", PAID + " | شراء 4.99$"), rows(all));
        ImageView photo = all.coursesGV.getChildAt(1).findViewById(R.id.course_pic);
        // The second course's picture arrives later than its row; up to 50 settles are allowed for
        // the view to hold a BitmapDrawable.
        for (int i = 0; i < 50 && !(photo.getDrawable() instanceof BitmapDrawable); i++)
            settle();
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        tap(all, 0);
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseActivitiesActivity.class.getName(), course.getComponent().getClassName());
        // The free course's tap passes its id, book count, exercise count, last update, title and
        // progress, all as string extras.
        assertEquals(Arrays.asList("1", "2", "9", "2024-03-01", FREE, "0"), Arrays.asList(course.getStringExtra("crsid"),
                course.getStringExtra("bokcount"), course.getStringExtra("EXRcount"), course.getStringExtra("lstupdt"),
                course.getStringExtra("title"), course.getStringExtra("prgrspcnt")));

        // the side menu's "main" reloads the screen; the stored courses are updated, not added again
        assertEquals(2, courseDatabase.getExercises().size());
        // Menu item 0 finishes this screen and starts a new one, which follow opens. Loading the
        // courses again must update the 2 stored rows rather than add 2 more.
        menuItem(main, 0);
        assertTrue(main.isFinishing());
        CoursesActivity again = (CoursesActivity) follow(main);
        assertEquals(2, rows(list(again, false)).size());
        assertEquals(2, courseDatabase.getExercises().size());
    }

    @Test
    public void aPaidCourseShowsItsBuyDialogWhoseCloseButtonBuysNothing() {
        signedInAs("student");
        CoursesActivity main = open(CoursesActivity.class);
        final List<String> asked = new ArrayList<>();
        // The anonymous subclass records each product id passed to purchase and then still runs
        // the inherited purchase.
        main.bp = new BillingProcessor(main, "", main) {
            @Override
            public boolean purchase(Activity activity, String productId, String payload) {
                asked.add(productId);
                return super.purchase(activity, productId, payload);
            }
        };
        CoursesListFragment all = list(main, false);

        tap(all, 1);
        // The buy dialog is a child fragment of the list fragment and the first fragment in its
        // child manager.
        DialogFragment buy = (DialogFragment) all.getChildFragmentManager().getFragments().get(0);
        assertTrue(buy instanceof BuyDescriptoinDialog);
        assertEquals(PAID, ((TextView) buy.getDialog().findViewById(R.id.title_tv)).getText().toString());
        buy.getDialog().findViewById(R.id.close_button).performClick();
        settle();
        // Closing dismisses the dialog, so getDialog returns null, and no purchase was requested.
        assertEquals(null, buy.getDialog());
        assertEquals(0, asked.size());

        // buy asks the store, which owns nothing here: the course stays unpaid
        tap(all, 1);
        buy = (DialogFragment) all.getChildFragmentManager().getFragments().get(0);
        buy.getDialog().findViewById(R.id.buy).performClick();
        settle();
        assertEquals(Arrays.asList("course_problem_solving"), asked);
        // Restoring purchase history with nothing owned reports no purchase, and the student's
        // owned list stays empty.
        main.onPurchaseHistoryRestored();
        settle();
        assertEquals(0, server.records("purchases").size());
        assertEquals(0, ((List<?>) server.user("student").get("owned")).size());
    }

    @Test
    public void aPurchaseIsReportedAndTheCourseThenListsUnderMine() {
        signedInAs("student");
        CoursesActivity main = open(CoursesActivity.class);

        // The purchase callback gets TransactionDetails built from a JSON receipt and the
        // signature "sig-1". The report then carries user_id "1", course_id "2", that orderId and
        // signature, and is_recovered "0".
        main.onProductPurchased("course_problem_solving", new TransactionDetails(new PurchaseInfo(
                "{\"orderId\":\"GPA.1234\",\"productId\":\"course_problem_solving\",\"purchaseToken\":\"tk\",\"purchaseTime\":1700000000000}",
                "sig-1")));
        settle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SuccessDialog));
        Map<String, String> bought = server.records("purchases").get(0);
        assertEquals(Arrays.asList("1", "2", "GPA.1234", "sig-1", "0"), Arrays.asList(bought.get("user_id"),
                bought.get("course_id"), bought.get("orderId"), bought.get("signature"), bought.get("is_recovered")));

        menuItem(main, 0);
        CoursesActivity again = (CoursesActivity) follow(main);
        // After the reload the pager opens on item 1, since the mine list now holds the paid
        // course, and both lists show it as bought.
        assertEquals(1, again.coursesPager.getCurrentItem());
        assertEquals(Arrays.asList(PAID + " | تم الشراء"), rows(list(again, true)));
        assertEquals(Arrays.asList(FREE + " | تم الشراء", PAID + " | تم الشراء"), rows(list(again, false)));
    }

    /**
     * Counts the list fragment's log lines that announce a load try for the named list; retries
     * are observed only through these lines.
     */
    private static long tries(String list) {
        return ShadowLog.getLogsForTag(CoursesListFragment.class.getName()).stream()
                .filter(log -> log.msg.equals("Trying to load for " + list)).count();
    }

    @Test
    public void aFirstLoadWithoutNetworkTriesAgainSecondsLaterUntilTheCoursesCome() throws Exception {
        signedInAs("student");
        server.stop();
        // two main screens wait for the network, one of which the user then leaves
        ActivityController<CoursesActivity> left = Robolectric.buildActivity(CoursesActivity.class).setup();
        CoursesActivity main = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, tries("All"));

        // The left screen is destroyed before the server returns, so after five seconds of looper
        // time only the remaining screen tries again: the count rises by one to 3, and its list
        // fills. The restarted server's base address is saved first, so that try reaches it.
        left.pause().stop().destroy();
        server = StubServer.start(0);
        PowerApp.save(app, PowerApp.SERVER, server.base());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertEquals(3, tries("All"));
        assertEquals(Arrays.asList(FREE + " | تم الشراء", PAID + " | شراء 4.99$"), rows(list(main, false)));
    }
}
