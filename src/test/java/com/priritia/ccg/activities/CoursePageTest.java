/*
 * Drives the course page in Robolectric as a signed-in student and checks what it shows, which
 * files reach disk, what the local wrappers store, what the server records and which intents
 * start. Every test starts from openFirstCourse, which taps the first course of the catalogue's
 * non-mine list and builds the page from the intent that tap recorded. The other helpers build on
 * each other: row picks a book's list child, tap clicks and then settles, shown returns the newest
 * added dialog fragment of a type, and downloadBook joins these into the full download flow.
 * Settling after each click puts its dialogs, files and started intents in place before the next
 * lookup.
 */
package com.priritia.ccg.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.priritia.ccg.AppTestBase;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.dialog.BookCodeInputDialog;
import com.priritia.ccg.dialog.CardInstructions;
import com.priritia.ccg.dialog.EmptyDialogSmall;
import com.priritia.ccg.dialog.ProgressDialog;
import com.priritia.ccg.dialog.ProgressDialog2;
import com.priritia.ccg.enums.BookExercisesState;
import com.priritia.ccg.fragments.CoursesListFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11 the course page, and J12 a book's content: download, code, delete, exercises and reports popup. */
@RunWith(RobolectricTestRunner.class)
public class CoursePageTest extends AppTestBase {

    /** Opens the catalogue (signed in already), taps the first course of the "all" tab and opens its page. */
    static ActivityController<CourseActivitiesActivity> openFirstCourse() {
        // Two CoursesListFragment instances are present, and only the one whose IS_MINE argument
        // is false is clicked. If both lists matched, the catalogue would record two intents and
        // only the first would be read below.
        CoursesActivity courses = open(CoursesActivity.class);
        for (Fragment f : courses.getSupportFragmentManager().getFragments())
            if (f instanceof CoursesListFragment && !f.getArguments().getBoolean(CoursesListFragment.IS_MINE)) {
                GridView grid = ((CoursesListFragment) f).coursesGV;
                // getView(0, null, grid) builds a new view for position 0, so the click does not
                // depend on the grid having laid out its children.
                grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            }
        // Robolectric records the started intent but does not launch it, so the page is built from
        // that same intent, and setup takes it to the resumed state.
        Intent next = shadowOf(courses).getNextStartedActivity();
        ActivityController<CourseActivitiesActivity> page = Robolectric.buildActivity(CourseActivitiesActivity.class, next).setup();
        settle();
        return page;
    }

    /**
     * The position is a child index of the list view, so it matches the adapter position only
     * while the list is scrolled to its top.
     */
    static View row(CourseActivitiesActivity page, int position) {
        return page.exersListView.getChildAt(position);
    }

    /** The last dialog fragment of that type on screen, or null. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // The loop keeps the last match rather than the first, so a newer dialog wins over an
        // older one of the same type. Fragments that are not added are skipped, which is why a
        // dismissed code dialog gives null in the code test.
        T last = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded()) last = (T) f;
        return last;
    }

    /**
     * Works only while the fragment is added; a removed dialog fragment has no view, and the
     * lookup then throws.
     */
    static void tap(Fragment dialog, int id) {
        tap(dialog.getView(), id);
    }

    static void tap(View root, int id) {
        // A missing id makes findViewById return null, and the click then throws a
        // NullPointerException.
        root.findViewById(id).performClick();
        settle();
    }

    /** Swipes the row open, taps download, starts it in the progress dialog and closes the dialog when done. */
    static void downloadBook(CourseActivitiesActivity page, int position) {
        // The row is looked up again for each step because each tap settles, and the list may
        // rebind its children in between.
        row(page, position).findViewById(R.id.open_button).performClick();
        tap(row(page, position), R.id.download_contents);
        ProgressDialog progress = shown(page, ProgressDialog.class);
        // The same download_btn first starts the download and, once the title reads done_loading,
        // closes the dialog. The assertion between the two taps ensures that the second tap is the
        // closing one.
        tap(progress, R.id.download_btn);
        assertEquals(page.getString(R.string.done_loading), text(progress.getView(), R.id.title_tv));
        tap(progress, R.id.download_btn);
    }

    /** Types the code into the code dialog the last tap showed and confirms it. */
    static void enterCode(FragmentActivity activity, String code) {
        // Needs a code dialog from the previous tap; if there is none, shown returns null and
        // getView throws.
        BookCodeInputDialog dialog = shown(activity, BookCodeInputDialog.class);
        ((TextView) dialog.getView().findViewById(R.id.field_et)).setText(code);
        tap(dialog, R.id.finish_button);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first, checking the root before its children, and returns the first match
        // in child order, or null when the tree holds none.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Only the RecyclerView's attached children are read, so items outside the laid-out area are
     * missing; the exercises test therefore compares only the first six names.
     */
    private static List<String> popupItems(Dialog popup) {
        RecyclerView list = popup.findViewById(R.id.pop_rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.pop_text));
        return names;
    }

    /**
     * Sharing and opening a saved file both go through a chooser. This asserts that the started
     * intent is ACTION_CHOOSER and returns the target intent wrapped in EXTRA_INTENT.
     */
    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void coursePageListsTheBooksSharesAndDownloadsAnAttachment() throws Exception {
        signedInAs("student");
        CourseActivitiesActivity page = openFirstCourse().get();
        assertEquals("مدخل إلى التفكير الإبداعي", text(page, R.id.title_tv));
        // The header counts must agree with the rows: 9 exercises are the first book's 7 plus the
        // second book's 2.
        assertEquals("2", text(page, R.id.books_count));
        assertEquals("9", text(page, R.id.exers_cnt));
        assertEquals("2", text(page, R.id.attachs));
        assertEquals("الكتاب الأول: أساسيات الإبداع", text(row(page, 0), R.id.exer_name));
        assertEquals("4", text(row(page, 0), R.id.pages_count));
        assertEquals("7", text(row(page, 0), R.id.exer_count));
        assertEquals("الكتاب الثاني: أدوات التفكير", text(row(page, 1), R.id.exer_name));
        assertEquals("2", text(row(page, 1), R.id.exer_count));
        // The course's survey questions must already be stored when the page opens, before any
        // book is downloaded.
        assertFalse("the survey is preloaded", QuestionWrapper.getQuestionForExercise("1288431_1").isEmpty());

        page.findViewById(R.id.share_iv).performClick();
        String shared = chosen(page).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must start with the signed-in user's name and include the course title.
        assertTrue(shared, shared.startsWith("student") && shared.contains("مدخل إلى التفكير الإبداعي"));
        click(page, R.id.info_iv);
        assertEquals("tip_boox.png", shown(page, CardInstructions.class).getInstructionsFileName());

        // The attachment download is exercised with the network-state and external storage
        // permissions already granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(page, R.id.attachs_button);
        // The attachments list sits in a plain Dialog rather than a fragment, so it is found by
        // walking the latest dialog's decor view for its first ListView.
        ListView attachs = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("دليل الدورة", attachs.getAdapter().getItem(0).toString());
        attachs.performItemClick(attachs.getChildAt(0), 0, 0);
        settle();
        // The file is saved as Downloads/ccg/<course title>/<attachment name>.pdf, and its bytes
        // must equal the served guide.pdf exactly.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ccg/مدخل إلى التفكير الإبداعي/دليل الدورة.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/guide.pdf")), Files.readAllBytes(saved.toPath()));
        ProgressDialog2 progress = shown(page, ProgressDialog2.class);
        // The progress title names the folder relative to the device, Downloads/ccg/<course
        // title>. Its button then opens the saved file through a chooser whose data is the file's
        // URI.
        assertEquals(page.getString(R.string.you_find_under_path) + "\nDownloads/ccg/مدخل إلى التفكير الإبداعي",
                text(progress.getView(), R.id.title_tv));
        tap(progress, R.id.download_btn);
        assertEquals(Uri.fromFile(saved), chosen(page).getData());
    }

    @Test
    public void aBookDownloadsItsContentAndListsItsExercisesAndReports() throws Exception {
        signedInAs("student");
        CourseActivitiesActivity page = openFirstCourse().get();
        downloadBook(page, 0);

        // The download of book 11 stores its PDF as files/trkde11, sets "down11" to "1", saves the
        // book's 7 exercise rows and 4 question rows for exercise 106, and hides the row's
        // download button.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/book11.pdf")),
                Files.readAllBytes(new File(app.getFilesDir(), "trkde11").toPath()));
        assertEquals("1", PowerApp.get(app, "down11"));
        assertEquals(7, BookExercisesWrapper.getQuestionForExercise("11").size());
        assertEquals(4, ExerWrapper.getQuestionForExercise("106").size());
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.download_contents).getVisibility());

        tap(row(page, 0), R.id.exers);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.exers), text(popup.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(Arrays.asList("تمرين ١: الفكرة وسببها ونتيجتها", "تمرين ٢: خطوات الحل", "تمرين ٣: اختيار من متعدد",
                "تمرين ٤: جدول التحقق", "تمرين ٥: صح أم خطأ", "تمرين ٦: تمرين شامل"), popupItems(popup).subList(0, 6));
        ((RecyclerView) popup.findViewById(R.id.pop_rv)).getChildAt(1).performClick();
        Intent hint = shadowOf(page).getNextStartedActivity();
        assertEquals(BookExerciseHintActivity.class.getName(), hint.getComponent().getClassName());
        assertEquals("102", hint.getStringExtra("xrid"));
        popup.dismiss();

        tap(row(page, 0), R.id.repos);
        popup = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.reports), text(popup.getWindow().getDecorView(), R.id.title_tv));
        ((RecyclerView) popup.findViewById(R.id.pop_rv)).getChildAt(2).performClick();
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(ReposCCGActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("103", report.getStringExtra("xrid"));
        ((RecyclerView) popup.findViewById(R.id.pop_rv)).getChildAt(0).performClick();
        Intent table = shadowOf(page).getNextStartedActivity();
        assertEquals(BookExerPlayActivity.class.getName(), table.getComponent().getClassName());
        assertTrue(table.getBooleanExtra("ISPREP", false));
    }

    @Test
    public void aBookWithACodeOpensOnlyWithTheRightCode() {
        signedInAs("student");
        CourseActivitiesActivity page = openFirstCourse().get();
        // Book 12, in row 1, downloads without a code; the code is asked for only when its content
        // is opened.
        downloadBook(page, 1);

        tap(row(page, 1), R.id.exers);
        enterCode(page, "1111");
        // A wrong code shows the wrong_code toast and closes the code dialog without opening the
        // exercises popup. The latest dialog is then one without pop_rv.
        assertEquals(page.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
        assertNull(shown(page, BookCodeInputDialog.class));
        assertNull("no exercises shown", ShadowDialog.getLatestDialog().findViewById(R.id.pop_rv));

        tap(row(page, 1), R.id.exers);
        enterCode(page, "2468");
        // With the right code, the popup lists just the book's two exercises.
        assertEquals(Arrays.asList("تمرين ١: أدوات التفكير", "تمرين ٢: صح أم خطأ"), popupItems(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        tap(row(page, 1), R.id.books);
        // Once the code has been accepted, opening the book itself asks for no code and starts a
        // screen for book_id "12".
        assertNull("no second code asked", shown(page, BookCodeInputDialog.class));
        assertEquals("12", shadowOf(page).getNextStartedActivity().getStringExtra("book_id"));
    }

    @Test
    public void longPressDeletesTheDownloadedContent() {
        signedInAs("student");
        CourseActivitiesActivity page = openFirstCourse().get();
        // Before any download the long press is not consumed, and performLongClick returns false.
        assertFalse("nothing to delete yet", row(page, 0).findViewById(R.id.swip_layout).performLongClick());
        downloadBook(page, 0);

        // After a download, the long press asks for confirmation with want_delete. Confirming
        // deletes files/trkde11, empties the book's exercise rows and resets "down11" to "0".
        row(page, 0).findViewById(R.id.swip_layout).performLongClick();
        settle();
        EmptyDialogSmall confirm = shown(page, EmptyDialogSmall.class);
        assertEquals(page.getString(R.string.want_delete), text(confirm.getView(), R.id.desc_tv));
        tap(confirm, R.id.finish_button);
        assertFalse(new File(app.getFilesDir(), "trkde11").exists());
        assertTrue(BookExercisesWrapper.getQuestionForExercise("11").isEmpty());
        assertEquals("0", PowerApp.get(app, "down11"));
    }

    @Test
    public void answersSentOnResumeComeBackWithTheNextDownload() {
        signedInAs("student");
        ActivityController<CourseActivitiesActivity> controller = openFirstCourse();
        CourseActivitiesActivity page = controller.get();
        downloadBook(page, 0);
        // The answers for exercise 105 are only stored locally here; the page's pause and resume
        // below is what sends them.
        BookExercisesWrapper.saveYesNoAnswers(new ArrayList<>(Arrays.asList("1", "-1", "1")), BookExercisesWrapper.getExerWithId("105"));

        controller.pause().resume();
        settle();
        Map<String, String> sent = server.records("sync").get(0);
        assertEquals("105", sent.get("exer_id"));
        // The synced result is the saved list rendered as {"1","-1","1"}, in its original order.
        assertEquals("{\"1\",\"-1\",\"1\"}", sent.get("exer_result"));

        // Deleting and downloading again brings the exercise rows back from the server. Exercise
        // 105 returns finished because its answers were synced, while 101, never answered, stays
        // fresh.
        row(page, 0).findViewById(R.id.swip_layout).performLongClick();
        settle();
        tap(shown(page, EmptyDialogSmall.class), R.id.finish_button);
        row(page, 0).findViewById(R.id.open_button).performClick();
        downloadBook(page, 0);
        assertEquals(BookExercisesState.finished, BookExercisesWrapper.getExerWithId("105").getExerState());
        assertEquals(BookExercisesState.fresh, BookExercisesWrapper.getExerWithId("101").getExerState());
    }
}
