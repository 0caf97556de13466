/*
 * Tests the book reader and the answers reader under Robolectric, reaching them through
 * CoursePageTest's course page helpers and the test server. openNext takes the activity the
 * previous screen started and builds it through an ActivityController, so tests can pause, destroy
 * or recreate it. Tests then check what the reader saved on the way out: the last page in
 * PowerApp's stored values, and markups written into the book's file. The displayed document view
 * here is a TextView naming the page, which shownPage reads next to the page counter. Further
 * tests cover export to Downloads, a secure book, and a reader whose fetch failed.
 */
package com.priritia.ccg.activities;

import static com.priritia.ccg.activities.CoursePageTest.downloadBook;
import static com.priritia.ccg.activities.CoursePageTest.enterCode;
import static com.priritia.ccg.activities.CoursePageTest.openFirstCourse;
import static com.priritia.ccg.activities.CoursePageTest.row;
import static com.priritia.ccg.activities.CoursePageTest.shown;
import static com.priritia.ccg.activities.CoursePageTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.priritia.ccg.AppTestBase;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.dialog.EmptyDialogSmall;
import com.priritia.ccg.dialog.InputDialog;
import com.priritia.ccg.dialog.ProgressDialog2;
import com.priritia.ccg.fragments.PdfFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13 the book reader, and J14 the answers reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends AppTestBase {

    /** Opens, with its lifecycle at hand, the screen of that type the activity started last. */
    private static <T extends Activity> ActivityController<T> openNext(Activity activity, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start is seen
        // only once. The class check fails at once if the screen started something else.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, and settle then lets the reader's posted loading
        // finish.
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        settle();
        return screen;
    }

    /** Signs in, downloads the course's first book and opens it from its row. */
    private ActivityController<BookReader> openFirstBook() {
        signedInAs("student");
        CourseActivitiesActivity page = openFirstCourse().get();
        downloadBook(page, 0);
        tap(row(page, 0), R.id.books);
        return openNext(page, BookReader.class);
    }

    /** The page the reader shows, and in brackets its page counter. */
    private static String shownPage(Activity reader) {
        // The PdfFragment is in the framework fragment manager under the tag "ss", not in the
        // support one.
        PdfFragment pdf = (PdfFragment) reader.getFragmentManager().findFragmentByTag("ss");
        return ((TextView) pdf.getmDocView().getDisplayedView()).getText() + " [" + text(reader, R.id.page_count) + "]";
    }

    private static void goToPage(FragmentActivity reader, String page) {
        // goto_fab opens an InputDialog, and the number typed into it is one-based, as the counter
        // shows.
        tap(reader.getWindow().getDecorView(), R.id.goto_fab);
        InputDialog dialog = shown(reader, InputDialog.class);
        ((TextView) dialog.getView().findViewById(R.id.field_et)).setText(page);
        tap(dialog, R.id.finish_button);
    }

    @Test
    public void readerShowsTheBookAndItsExercisesAndRemembersThePage() {
        ActivityController<BookReader> controller = openFirstBook();
        BookReader reader = controller.get();
        assertEquals("الكتاب الأول: أساسيات الإبداع", text(reader, R.id.title_tv));
        assertEquals("1 / 4 [1]", shownPage(reader));
        assertEquals(4, ((RecyclerView) reader.findViewById(R.id.thumbnailRV)).getAdapter().getItemCount());
        goToPage(reader, "3");
        assertEquals("3 / 4 [3]", shownPage(reader));

        tap(reader.getWindow().getDecorView(), R.id.sidemenu_icon);
        DrawerLayout drawer = reader.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 40; frame++) { // the drawer slides in frame by frame
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The drawer opens from the right edge only after the frames above have run.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        ListView exercises = reader.findViewById(R.id.book_exer_listview);
        assertEquals(7, exercises.getAdapter().getCount());
        // The fifth row, index 4, opens the hint screen with that exercise's id as "xrid".
        assertEquals("تمرين ٥: صح أم خطأ", exercises.getAdapter().getItem(4).toString());
        exercises.performItemClick(exercises.getChildAt(4), 4, 4);
        Intent hint = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookExerciseHintActivity.class.getName(), hint.getComponent().getClassName());
        assertEquals("105", hint.getStringExtra("xrid"));

        controller.pause().stop().destroy();
        // Destroying saves the page as a zero-based index, so page 3 is stored as "2" under the
        // book's key.
        assertEquals("2", PowerApp.get(app, "PAGE_BOOK11"));
        // A new reader built from the same intent reads that value back and opens on page 3.
        BookReader again = Robolectric.buildActivity(BookReader.class, reader.getIntent()).setup().get();
        settle();
        assertEquals("3 / 4 [3]", shownPage(again));
    }

    @Test
    public void markupsAreSavedIntoTheBookFileOnLeaving() throws Exception {
        BookReader reader = openFirstBook().get();
        tap(reader.getWindow().getDecorView(), R.id.highlight_fab);
        // Highlight mode shows the edit settings and hides the main FAB menu until the edit is
        // saved.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.menu_edit_settings).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.menu_blue).getVisibility());
        tap(reader.getWindow().getDecorView(), R.id.draw_fab_3);
        tap(reader.getWindow().getDecorView(), R.id.save_edit);
        assertEquals(reader.getString(R.string.saved_edits), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.menu_blue).getVisibility());

        reader.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reader.getString(R.string.save_doc), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // ISO-8859-1 maps every byte to one char, so the PDF can be searched as text without
        // decoding errors. Both the page 1 highlight and the page 1 ink must be in it.
        String file = new String(Files.readAllBytes(new File(app.getFilesDir(), "trkde11").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(file, file.contains("page 1 HIGHLIGHT") && file.contains("page 1 INK"));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void exportCopiesTheBookToDownloadsUnlessTheBookIsSecure() throws Exception {
        BookReader reader = openFirstBook().get();
        // The export writes to public storage, so the permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(reader.getWindow().getDecorView(), R.id.download_book);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ccg/الكتاب الأول: أساسيات الإبداع.pdf");
        // The copy matches, byte for byte, the book the stub server served.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/book11.pdf")), Files.readAllBytes(copy.toPath()));
        EmptyDialogSmall done = shown(reader, EmptyDialogSmall.class);
        assertTrue(text(done.getView(), R.id.title_tv).endsWith("\nDownloads/ccg/الكتاب الأول: أساسيات الإبداع"));
        tap(done, R.id.finish_button);
        // Closing the done dialog starts a viewer on the copied file's URI.
        assertEquals(Uri.fromFile(copy), shadowOf(reader).getNextStartedActivity().getData());

        CourseActivitiesActivity page = openFirstCourse().get();
        downloadBook(page, 1);
        tap(row(page, 1), R.id.books);
        // The second book opens only after its code is entered, and being secure, it hides
        // download_book.
        enterCode(page, "2468");
        BookReader secure = openNext(page, BookReader.class).get();
        assertEquals("1 / 3 [1]", shownPage(secure));
        assertEquals(View.GONE, secure.findViewById(R.id.download_book).getVisibility());
    }

    @Test
    public void answersPdfOpensInTheSecondReader() throws Exception {
        signedInAs("student");
        CourseActivitiesActivity page = openFirstCourse().get();
        downloadBook(page, 0);
        // repos opens a dialog listing the book's exercises, and tapping the first row of its list
        // starts BookExerPlayActivity.
        tap(row(page, 0), R.id.repos);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_rv)).getChildAt(0).performClick();
        BookExerPlayActivity table = openNext(page, BookExerPlayActivity.class).get();
        // Saving the table starts BookReader2; by then the answers PDF is stored as trkde_rep_101,
        // with the stub's bytes.
        tap(table.getWindow().getDecorView(), R.id.save_button);

        ActivityController<BookReader2> controller = openNext(table, BookReader2.class);
        BookReader2 answers = controller.get();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/answers.pdf")),
                Files.readAllBytes(new File(app.getFilesDir(), "trkde_rep_101").toPath()));
        assertEquals("تمرين ١: الفكرة وسببها ونتيجتها", text(answers, R.id.title_tv));
        assertEquals("1 / 3 [1]", shownPage(answers));
        assertEquals(View.GONE, answers.findViewById(R.id.download_book).getVisibility());
        goToPage(answers, "2");
        assertEquals("2 / 3 [2]", shownPage(answers));
        controller.pause();
        // Pausing alone saves the zero-based page, under a key built from the file name rather
        // than a book id.
        assertEquals("1", PowerApp.get(app, "PAGE_BOOK/trkde_rep_101"));

        // turned, the reader still hides its controls on a fling and shows them on a tap
        BookReader2 turned = controller.resume().recreate().get();
        settle();
        View doc = ((PdfFragment) turned.getFragmentManager().findFragmentByTag("ss")).getmDocView();
        FloatingActionMenu controls = turned.findViewById(R.id.menu_blue);
        // A 200-pixel fling leftward in 20 ms hides the FAB menu button. A tap with no travel
        // shows it again.
        swipe(doc, 300, 100);
        assertTrue(controls.isMenuButtonHidden());
        swipe(doc, 100, 100);
        assertFalse(controls.isMenuButtonHidden());

        // a highlight undone is not saved with a later drawing
        for (int button : new int[]{R.id.highlight_fab, R.id.undo_edit, R.id.draw_fab, R.id.save_edit})
            tap(turned.getWindow().getDecorView(), button);
        // The highlight is undone before the drawing is saved, so the saved file holds ink only.
        assertEquals(turned.getString(R.string.saved_edits), ShadowToast.getTextOfLatestToast());
        turned.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        String file = new String(Files.readAllBytes(new File(app.getFilesDir(), "trkde_rep_101").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(file, file.contains("INK") && !file.contains("HIGHLIGHT"));
    }

    @Test
    public void aReaderWhoseBookCouldNotBeFetchedTakesAPageNumberAndLeavesOnBack() {
        signedInAs("student");
        openFirstCourse();
        // The course list is fetched first and then the server stops, so only the reader's own
        // book request fails.
        server.stop();
        BookReader reader = open(BookReader.class, new Intent(app, BookReader.class).putExtra("book_id", "11"));
        assertTrue(ShadowToast.showedToast(reader.getString(R.string.error_loading_pdf)));
        ProgressDialog2 progress = shown(reader, ProgressDialog2.class);
        tap(progress, R.id.close_button);
        // The close button brings up a child fragment whose finish_button confirms. The 300 ms of
        // idling lets the dialog go.
        tap(progress.getChildFragmentManager().getFragments().get(0), R.id.finish_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // Even without a document, goto still accepts a page number and back still finishes the
        // screen.
        goToPage(reader, "2");
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }

    /** Drags a finger across the view from x to x within 20 ms: a fling, or a tap when both are the same. */
    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // y stays at 100 throughout. The move at 10 ms gives the gesture travel and speed, unless
        // both x values are the same.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 100, 0));
        settle();
    }
}
