/*
 * Checks the side menu: that it opens from its icon, which items it lists on each screen, and what
 * each item starts or shows, including the download-all progress dialog, cancelling it, and
 * logging out. The tests share state through the app's saved values read and written with
 * PowerApp.get and save, and through the local server, so each one signs in or logs in first and
 * then opens screens in the order the user would. Small helpers drive the login form, open the
 * first course, find a fragment that is showing, and walk view trees looking for a text or a
 * loaded web address. Menu positions depend on the screen: the main screen's menu has no
 * download-all or survey entry, so "about" is item 7 there and item 9 on the other screens.
 */
package com.priritia.ccg.activities;

import static com.priritia.ccg.activities.MainScreenTest.list;
import static com.priritia.ccg.activities.MainScreenTest.menuItem;
import static com.priritia.ccg.activities.MainScreenTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.dialog.EmptyDialog;
import com.priritia.ccg.dialog.ProgressDialog2;
import com.priritia.ccg.dialog.VideoDialog;
import com.priritia.ccg.wrapper.AppSettingsWrapper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.message.BasicNameValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J9 the side menu and what it opens: J10 download all, J26 web pages, J27 video, J28 about, J29 logout. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends ExerciseScreensBase {

    /**
     * Fills in the login form with the student's credentials and returns the screen that the login
     * started, which these tests expect to be the courses list.
     */
    static CoursesActivity loggedIn() {
        TheLoginActivity login = open(TheLoginActivity.class);
        type(login, R.id.user_name_et, "student");
        type(login, R.id.pass_et, "pass123");
        click(login, R.id.enter_btn);
        return (CoursesActivity) follow(login);
    }

    /**
     * Taps the first row of the main screen's course list and returns the course page that opens.
     */
    private static CourseActivitiesActivity coursePage(CoursesActivity main) {
        tap(list(main, false), 0);
        return (CourseActivitiesActivity) follow(main);
    }

    /**
     * Returns the first fragment of the given type among those added to this manager, or null if
     * there is none; it does not search child managers, which is why the cancel confirmation is
     * looked up in the progress dialog's own child manager.
     */
    private static <T extends Fragment> T shown(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        return null;
    }

    /** Whether some text view under view reads text. */
    private static boolean shows(View view, String text) {
        // Depth-first search: a TextView matches only on the whole text, and the loop condition
        // checks for ViewGroup on every pass, so a leaf view ends the loop at once.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** The address the first web view under view was given. */
    private static String loaded(View view) {
        // Returns the WebView's last loaded address even when it is null; the parent loop then
        // moves on to the next sibling, so the first non-null address in depth-first order wins.
        if (view instanceof WebView)
            return shadowOf((WebView) view).getLastLoadedUrl();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String url = loaded(((ViewGroup) view).getChildAt(i));
            if (url != null)
                return url;
        }
        return null;
    }

    @Test
    public void theMenuOpensFromItsIconWithNameProgressAvatarAndEachItemDoesItsJob() {
        CoursesActivity main = loggedIn();
        ListView menu = main.findViewById(R.id.sidemenu_list);
        // The menu list is part of the layout but is not shown until the icon is clicked.
        assertFalse(menu.isShown());
        click(main, R.id.sidemenu_icon);
        assertTrue(menu.isShown());
        assertEquals("سارة أحمد", text(main, R.id.user_name));
        assertEquals("(0) تمرين محلول من أصل (12)", text(main, R.id.progress_txt));
        // assertSame requires the very bitmap object that PowerApp.getAvatar returns, not an equal
        // copy.
        assertSame(PowerApp.getAvatar(app), ((BitmapDrawable) ((ImageView) main.findViewById(R.id.locker)).getDrawable()).getBitmap());

        // screens other than the main one also offer "download all" and the survey
        menuItem(main, 7);
        // On About the full menu is listed, so the expected order maps positions to items: 0 main,
        // 1 download all, 2 settings, 3 video, 8 contact us, 9 about us, 10 logout.
        AboutActivity about = (AboutActivity) follow(main);
        List<String> items = new ArrayList<>(), expected = new ArrayList<>();
        ListView full = about.findViewById(R.id.sidemenu_list);
        for (int i = 0; i < full.getCount(); i++)
            items.add(full.getItemAtPosition(i).toString());
        for (int id : new int[]{R.string.main, R.string.download_all, R.string.settings, R.string.watch_video, R.string.survey,
                R.string.intro_file, R.string.usage_policy, R.string.faq, R.string.contact_us, R.string.about_us, R.string.logout})
            expected.add(about.getString(id));
        assertEquals(expected, items);
        menuItem(about, 1);
        // Download all from About shows the no_course toast instead of starting a download.
        assertEquals(about.getString(R.string.no_course), ShadowToast.getTextOfLatestToast());
        menuItem(about, 9);
        // Choosing "about us" while already on About starts no activity.
        assertNull(shadowOf(about).getNextStartedActivity());
        int[] positions = {0, 2, 3, 8};
        String[] opens = new String[positions.length];
        for (int i = 0; i < positions.length; i++) {
            menuItem(about, positions[i]);
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // screen started by that one tap.
            opens[i] = shadowOf(about).getNextStartedActivity().getComponent().getShortClassName();
        }
        assertArrayEquals(new String[]{".activities.CoursesActivity", ".activities.PersonalSettingsActivity",
                ".dialog.VideoDialog", ".activities.ContactUsActivity"}, opens);
        // Logout does not act right away; it first shows an EmptyDialog asking for confirmation.
        menuItem(about, 10);
        assertEquals(about.getString(R.string.confirm_logout),
                ((TextView) shown(about.getSupportFragmentManager(), EmptyDialog.class).getDialog().findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void policyFaqIntroVideoAndAboutOpenFromTheMainScreensMenu() {
        signedInAs("student");
        CoursesActivity main = open(CoursesActivity.class);

        menuItem(main, 4);
        // On the main screen's shorter menu, items 4 and 5 start screens whose web views load the
        // terms page and a page on the company site.
        assertEquals("https://elearning.example/terms.php", loaded(follow(main).getWindow().getDecorView()));
        menuItem(main, 5);
        assertTrue(loaded(follow(main).getWindow().getDecorView()).startsWith("http://www.company.example/ar/"));
        menuItem(main, 3);
        // The intro file is handed to another app through an ACTION_VIEW intent instead of being
        // shown in a screen of this app.
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intro.getAction());
        assertTrue(intro.getDataString().startsWith("http://company.example/ar/"));

        menuItem(main, 2);
        // The video opens as a VideoDialog activity whose fragment holds a web view with the embed
        // address; its back control finishes it.
        VideoDialog video = (VideoDialog) follow(main);
        assertEquals("https://www.youtube.com/embed/9xDpIwQ1OUo",
                loaded(video.getSupportFragmentManager().findFragmentById(R.id.video_fragment_container).getView()));
        click(video, R.id.back);
        assertTrue(video.isFinishing());

        menuItem(main, 7);
        AboutActivity about = (AboutActivity) follow(main);
        // The app name and the version line have to sit in a single TextView joined by a newline
        // for shows to match.
        assertTrue(shows(about.getWindow().getDecorView(), "ccg\nالإصدار 1.0"));
    }

    @Test
    public void downloadAllFetchesEveryStoredBookAndItsPdfWithProgress() throws Exception {
        signedInAs("student");
        CourseActivitiesActivity page = coursePage(open(CoursesActivity.class));

        // On the course page item 1 is download all; by the time the dialog is checked it already
        // reads done_loading.
        menuItem(page, 1);
        ProgressDialog2 progress = shown(page.getSupportFragmentManager(), ProgressDialog2.class);
        assertEquals(page.getString(R.string.done_loading), ((TextView) progress.getView().findViewById(R.id.title_tv)).getText().toString());
        for (String book : new String[]{"11", "12"}) {
            // Each book marks down11 or down12 as "1", and its PDF is written to the files
            // directory as trkde plus the book id, byte for byte equal to the server's file.
            assertEquals("1", PowerApp.get(app, "down" + book));
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/book" + book + ".pdf")),
                    Files.readAllBytes(new File(app.getFilesDir(), "trkde" + book).toPath()));
        }
        // The exercises of both books are stored as well: 7 for book 11 and 2 for book 12.
        assertEquals(7, BookExercisesWrapper.getCount("11"));
        assertEquals(2, BookExercisesWrapper.getCount("12"));

        menuItem(page, 1);
        // Once every book is downloaded, a second download all shows the no_course toast.
        assertEquals(page.getString(R.string.no_course), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAllGoesOnToTheNextBookWhenOneBookGetsNoReply() throws Exception {
        signedInAs("student");
        CourseActivitiesActivity page = coursePage(open(CoursesActivity.class));
        // The server address points at a port that is not listening, so the first book's call
        // fails; the real address is restored only after loadThread.join, so book 12 is fetched
        // from the working server.
        PowerApp.save(app, PowerApp.SERVER, "http://localhost:1");
        ListView menu = page.findViewById(R.id.sidemenu_list);
        // The row is clicked directly on the list so that nothing on the main looper runs before
        // the thread is joined and the address is restored.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        page.loadThread.join(); // the first book's call has failed
        PowerApp.save(app, PowerApp.SERVER, server.base());
        settle();

        // The book whose call failed keeps an empty down11, while book 12 is complete and the
        // dialog still ends on done_loading.
        assertEquals("", PowerApp.get(app, "down11"));
        assertEquals("1", PowerApp.get(app, "down12"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/book12.pdf")),
                Files.readAllBytes(new File(app.getFilesDir(), "trkde12").toPath()));
        ProgressDialog2 progress = shown(page.getSupportFragmentManager(), ProgressDialog2.class);
        assertEquals(page.getString(R.string.done_loading), ((TextView) progress.getView().findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void backAndConfirmStopDownloadAllAndDropTheBookBeingFetched() throws Exception {
        signedInAs("student");
        CourseActivitiesActivity page = coursePage(open(CoursesActivity.class));
        ListView menu = page.findViewById(R.id.sidemenu_list);
        // Download all is started directly, and the pending transaction is run so the progress
        // dialog can be found at once.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        page.getSupportFragmentManager().executePendingTransactions();
        ProgressDialog2 progress = shown(page.getSupportFragmentManager(), ProgressDialog2.class);
        TextView title = progress.getView().findViewById(R.id.title_tv);
        // one step at a time, until the first book's PDF is on its way
        for (int i = 0; i < 2000 && !title.getText().toString().equals(page.getString(R.string.downloading_book)); i++)
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(5);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();

        // Back is sent to the dialog as a full key press, down then up, and it opens a
        // confirmation in the dialog's child fragment manager, which has to be flushed before
        // shown can find it.
        progress.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        progress.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        progress.getChildFragmentManager().executePendingTransactions();
        EmptyDialog confirm = shown(progress.getChildFragmentManager(), EmptyDialog.class);
        assertEquals(page.getString(R.string.are_you_sure_you_want_cancel),
                ((TextView) confirm.getDialog().findViewById(R.id.title_tv)).getText().toString());
        confirm.getDialog().findViewById(R.id.finish_button).performClick();
        settle();
        // The 300 ms idle lets delayed tasks from the cancel run, and the settle after it runs
        // whatever they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();

        // After the confirm the dialog is gone, book 11 is marked "0" with no stored exercises,
        // book 12 was never started and has no file, and the wake lock is released.
        assertNull(progress.getDialog());
        assertEquals("0", PowerApp.get(app, "down11"));
        assertEquals(0, BookExercisesWrapper.getCount("11"));
        assertEquals("", PowerApp.get(app, "down12"));
        assertFalse(new File(app.getFilesDir(), "trkde12").exists());
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void logoutAsksThenClearsTheSessionClosesEveryScreenAndOpensLoginAndTheNextUserGetsOnlyTheirOwn() {
        // The saved result for exercise 102 is loaded before login, as a result from another
        // device would be, so the student's progress reads one solved exercise.
        PowerApp.save(app, "skpintro", "1");
        // the student has finished exercise 102 elsewhere, as a sync from another device leaves it
        PowerApp.loadJsonSingleItemFromServerOrBackup(app, "https://sync.example/api/sync_book.php", List.of(new BasicNameValuePair("UserID", "1"),
                new BasicNameValuePair("ExerID", "102"), new BasicNameValuePair("ExerResult", "{}")), "temp", AppSettingsWrapper.class, o -> { }, true, "x", null);
        settle();
        CoursesActivity main = loggedIn();
        assertEquals("(1) تمرين محلول من أصل (12)", text(main, R.id.progress_txt));
        CourseActivitiesActivity page = coursePage(main);
        downloaded("1", 0);
        // The answer typed here is not synced yet; the last assertion checks that it is sent under
        // the student's id and not the next user's.
        enter(play(0), 4, "فكرة"); // kept to send at the next sync
        leave();
        // Both readers are opened so that logout has to close screens beyond the main screen and
        // the course page.
        BookReader reader = open(BookReader.class, new Intent(app, BookReader.class).putExtra("book_id", "11"));
        BookReader2 answers = open(BookReader2.class, new Intent(app, BookReader2.class)
                .putExtra("book_url", server.base() + "/files/answers.pdf").putExtra("book_title", "answers")
                .putExtra("book_path", "/trkde_rep_1"));

        menuItem(page, 10);
        // Pressing back_button in the confirmation cancels: the token stays and the page keeps
        // running.
        shown(page.getSupportFragmentManager(), EmptyDialog.class).getDialog().findViewById(R.id.back_button).performClick();
        settle();
        assertFalse(PowerApp.get(app, "token").isEmpty());
        assertFalse(page.isFinishing());

        menuItem(page, 10);
        shown(page.getSupportFragmentManager(), EmptyDialog.class).getDialog().findViewById(R.id.finish_button).performClick();
        settle();
        // The concatenation is empty only if token, ID and fullName are all cleared.
        assertEquals("", PowerApp.get(app, "token") + PowerApp.get(app, "ID") + PowerApp.get(app, "fullName"));
        assertTrue(main.isFinishing() && page.isFinishing() && reader.isFinishing() && answers.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // With the token cleared and skpintro still "1", Splash now routes to the login screen.
        Activity splash = open(Splash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        TheLoginActivity login = open(TheLoginActivity.class);
        type(login, R.id.user_name_et, "teacher");
        type(login, R.id.pass_et, "pass456");
        click(login, R.id.enter_btn);
        main = (CoursesActivity) follow(login);
        // The teacher sees zero solved exercises and the not_approv indicator on the first
        // exercise, so nothing from the student's session carries over.
        assertEquals("(0) تمرين محلول من أصل (12)", text(main, R.id.progress_txt));
        page = coursePage(main);
        ImageView downloaded = page.exersListView.getChildAt(0).findViewById(R.id.exer_indicator);
        assertEquals(R.drawable.not_approv, shadowOf(downloaded.getDrawable()).getCreatedFromResId());
        assertEquals(List.of("1"), server.records("sync").stream().map(r -> r.get("user_id")).distinct().collect(Collectors.toList()));
    }

    @Test
    public void theFinishedDownloadAllDialogStaysDoneWhenTheUserComesBackToTheApp() {
        signedInAs("student");
        // openFirstCourse gives a controller, so the page's lifecycle can be stepped through after
        // the download has finished.
        ActivityController<CourseActivitiesActivity> page = CoursePageTest.openFirstCourse();
        menuItem(page.get(), 1);
        ProgressDialog2 progress = shown(page.get().getSupportFragmentManager(), ProgressDialog2.class);
        // Pausing, stopping, restarting and resuming must leave the dialog on done_loading with
        // the download button enabled, not restart or reset it.
        page.pause().stop().restart().resume();
        settle();
        assertEquals(page.get().getString(R.string.done_loading), text(progress.getView(), R.id.title_tv));
        assertTrue(progress.getView().findViewById(R.id.download_btn).isEnabled());
    }
}
