/*
 * Builds screens directly from Intents with the extras they read and checks what they show and
 * save. The reports test first sets up state through helpers of other test classes: stored
 * GetBooks rows, a course page that downloads all books, synced answers and a played yes/no
 * exercise, so that PreviousReports has exactly one try to list. The settings tests compare the
 * six checkboxes with the stored settings and read back what saving sent to the server, once after
 * the activity is recreated. The remaining tests tap through the products, intro PDF and tips
 * screens.
 */
package com.priritia.ccg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.AppTestBase;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.sync_service.SyncService;
import com.priritia.ccg.views.RTLCheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J32 to J36: the screens nothing in the app starts, opened by an Intent with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTestBase {

    /** Stores the books' exercise rows from GetBooks, as TheLoginActivity.loadExers does after a sign-in. */
    private void storeGetBooks() {
        // Sends the stored token, AppNum "-1" and the stored user id, the parameters used at
        // sign-in.
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", PowerApp.get(app, "token")));
        params.add(new BasicNameValuePair("AppNum", "-1"));
        params.add(new BasicNameValuePair("user_id", PowerApp.get(app, "ID")));
        PowerApp.loadJsonListFromServerOrBackup(app, "https://api.example/api/GetBooks.php", params, "temp", exercisesDatabase.class, new AfterLoadListener() {
            @Override
            public void afterCall(Object reply) {
                // The reply is a map whose "exercises" entry is a list of maps; each one fills a
                // new exercisesDatabase row through fromMap before it is inserted.
                for (Object m : (List<?>) ((Map<?, ?>) reply).get("exercises")) {
                    exercisesDatabase exer = new exercisesDatabase();
                    exer.fromMap((Map<?, ?>) m);
                    exercisesDatabase.insert(exer);
                }
            }
        }, false, "exercises", null);
        settle();
    }

    @Test
    public void previousReportsShowABooksTriesWithTheirResultAndDetails() {
        signedInAs("student");
        storeGetBooks();
        CoursesActivity courses = open(CoursesActivity.class);
        FragmentActivity course = SurveyTest.openFirstCourse(courses);
        // Side-menu item 1 downloads all books, so exercise 105 exists before its answers are
        // saved.
        SurveyTest.tapSideMenu(course, 1); // download all books
        BookExercisesWrapper.saveYesNoAnswers(new ArrayList<>(Arrays.asList("1", "-1", "1")), BookExercisesWrapper.getExerWithId("105"));
        // The sync runs directly with a null second argument. The "at" value it records later
        // supplies the date shown for the try.
        SyncService.doSync(app, null); // as the course page does when it shows
        settle();
        // Opening the course page a second time stores the book again, now with its synced try;
        // the yes/no play data for book 11 is then stored and played.
        SurveyTest.openFirstCourse(courses); // the course page again stores the book with its try
        QuizTest.storePlayData("11", QuizTest.YES_NO);
        QuizTest.playYesNo("11", 100, 0, 0);

        PreviousReports reports = open(PreviousReports.class, new Intent(app, PreviousReports.class).putExtra("id", "11"));
        assertEquals("الكتاب الأول: أساسيات الإبداع", text(reports, R.id.exercise_name));
        ListView tries = reports.findViewById(R.id.reports_lv);
        assertEquals(1, tries.getCount());
        assertEquals("قمت بإنهاء المحاولة رقم 1 للتمرين", text(tries.getChildAt(0), R.id.desc_tv));
        // The try's date must equal the first ten characters of the recorded "at" value.
        assertEquals(server.records("sync").get(0).get("at").substring(0, 10), text(tries.getChildAt(0), R.id.date_tv));

        tries.getChildAt(0).findViewById(R.id.repo_tv).performClick();
        settle();
        View result = reports.findViewById(R.id.report_holder);
        assertEquals("الكتاب الأول: أساسيات الإبداع", text(result, R.id.exer_name));
        assertEquals("0 من 7", text(result, R.id.total_tv));
        assertEquals("تحتاج إلى تدريب", text(result, R.id.total_eval));
        // The details pager exists only after show_res_details_btn is tapped, and back_to_res
        // removes it again, so the lookup then returns null.
        click(reports, R.id.show_res_details_btn);
        ViewPager details = reports.findViewById(R.id.details_pager);
        assertEquals("أفكر قبل أن أتكلم", text(details.getChildAt(0), R.id.question_tv));
        click(reports, R.id.back_to_res);
        assertEquals(null, reports.findViewById(R.id.details_pager));
    }

    @Test
    public void settingsLoadAndSaveTheSixAppSettingsAndShowThePersonalTab() {
        signedInAs("student");
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals(settings.getString(R.string.settings), text(settings, R.id.title_tv));
        assertEquals("سارة أحمد", ((EditText) settings.findViewById(R.id.full_name_et)).getText().toString());

        ((ViewPager) settings.findViewById(R.id.settings_pager)).setCurrentItem(0);
        settle();
        int[] boxes = {R.id.email_not, R.id.share, R.id.req_login, R.id.network_sync, R.id.exer_not, R.id.app_noti};
        // The expected states follow the order of boxes: all checked except req_login. Clicking
        // share and req_login flips both, so the save sends share_result "0" and login "1", while
        // email_noti stays "1".
        boolean[] shown = {true, true, false, true, true, true};
        for (int i = 0; i < boxes.length; i++)
            assertEquals(shown[i], ((RTLCheckBox) settings.findViewById(boxes[i])).isChecked());
        click(settings, R.id.share);
        click(settings, R.id.req_login);
        click(settings, R.id.save_settings);
        @SuppressWarnings("unchecked")
        Map<String, Object> saved = (Map<String, Object>) server.user("student").get("settings");
        assertEquals("0", saved.get("share_result"));
        assertEquals("1", saved.get("login"));
        assertEquals("1", saved.get("email_noti"));
    }

    @Test
    public void settingsStillSaveOnceTheScreenIsRecreated() {
        signedInAs("student");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settle();
        // The clicks go to the recreated instance, whose save must still reach the server with
        // share_result "0".
        SettingsActivity settings = controller.recreate().get();
        settle();
        ((ViewPager) settings.findViewById(R.id.settings_pager)).setCurrentItem(0);
        settle();
        click(settings, R.id.share);
        click(settings, R.id.save_settings);
        @SuppressWarnings("unchecked")
        Map<String, Object> saved = (Map<String, Object>) server.user("student").get("settings");
        assertEquals("0", saved.get("share_result"));
    }

    @Test
    public void productsShowInBothForms() {
        signedInAs("student");
        ProductsActivity products = open(ProductsActivity.class);
        assertEquals(products.getString(R.string.our_products), text(products, R.id.title_tv));
        ViewPager pages = products.findViewById(R.id.prod_pager);
        // The products pager has 4 pages; the first page's grid holds 9 products, and at least one
        // of them is laid out.
        assertEquals(4, pages.getAdapter().getCount());
        RecyclerView grid = pages.getChildAt(0).findViewById(R.id.prod_recycler);
        assertEquals(9, grid.getAdapter().getItemCount());
        assertTrue(grid.getChildCount() > 0);

        OurProductsSimple simple = open(OurProductsSimple.class);
        assertEquals(simple.getString(R.string.our_products), text(simple, R.id.title_tv));
        assertNotNull(simple.findViewById(R.id.how_to_iv));
        // Tapping the footer finishes the simple products screen.
        click(simple, R.id.footer);
        assertTrue(simple.isFinishing());
    }

    @Test
    public void introPdfTurnsItsPagesWithTheArrows() {
        signedInAs("student");
        BookViewActivity book = open(BookViewActivity.class);
        // The page label reads "current / total". The left arrow is disabled on page 1 and the
        // right arrow on page 3, and each is enabled again once the view moves away from that end.
        assertEquals("1 / 3", text(book, R.id.book_view));
        assertFalse(book.findViewById(R.id.leftArrow).isEnabled());
        click(book, R.id.rightArrow);
        click(book, R.id.rightArrow);
        assertEquals("3 / 3", text(book, R.id.book_view));
        assertFalse(book.findViewById(R.id.rightArrow).isEnabled());
        click(book, R.id.leftArrow);
        assertEquals("2 / 3", text(book, R.id.book_view));
        assertTrue(book.findViewById(R.id.rightArrow).isEnabled());
    }

    @Test
    public void tipsScreenIsAPlainSideBarScreen() {
        signedInAs("student");
        TipsActivity tips = open(TipsActivity.class);
        assertEquals("سارة أحمد", text(tips, R.id.user_name));
        // Side-menu item 0 starts CoursesActivity and finishes the tips screen.
        SurveyTest.tapSideMenu(tips, 0);
        assertEquals(CoursesActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tips.isFinishing());
    }
}
