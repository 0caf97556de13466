/*
 * Drives the sign-in and sign-up screens through Robolectric against the test server, and checks
 * what each path leaves behind: the toast, the next screen started, the values saved through
 * PowerApp, the avatar file and the records on the server. Every test reaches the login or
 * register screen, types into fields by id and clicks. The click helper settles after each click,
 * so work the click posted has run before the assertions. The register screen is a two-page
 * ViewPager: the name page is index 1 and the details page is index 0. The footer button moves
 * from the name page to the details page, and a second press submits.
 */
package com.priritia.ccg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.priritia.ccg.AppTestBase;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.dialog.EmptyDialog;
import com.priritia.ccg.dialog.ForgotPasswordDialog;
import com.priritia.ccg.dialog.TermsAndConditionsDialog;
import com.priritia.ccg.fragments.RegisterFragment1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J3 login, J4 forgot password, J5 Facebook login, J6 register, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * The gender labels the register screen shows. The Facebook sign-up expects MALE and sends
     * gender "0", and picking item 1 of the gender list shows FEMALE and sends "1".
     */
    private static final String MALE = "ذكر", FEMALE = "انثى";

    /**
     * A good name and password greet the user by name in a toast, finish the login screen and
     * start the courses. The id, token and email are saved under the keys ID, token and emaikl.
     */
    @Test
    public void loginWithNameAndPasswordSavesTheProfileAndOpensTheCourses() {
        Activity login = theLoginScreen();
        type(login, R.id.user_name_et, "student");
        type(login, R.id.pass_et, "pass123");
        click(login, R.id.enter_btn);

        assertEquals(app.getString(R.string.welcome) + " student", ShadowToast.getTextOfLatestToast());
        assertNextScreen(CoursesActivity.class, login);
        assertTrue(login.isFinishing());
        assertEquals("1", PowerApp.get(app, "ID"));
        assertEquals(server.user("student").get("token"), PowerApp.get(app, "token"));
        assertEquals("student@example.com", PowerApp.get(app, "emaikl"));
        // The avatar file is named usravtr followed by the user id, so user 1 gives usravtr1.
        assertTrue(new File(app.getFilesDir(), "usravtr1").exists());
        assertNotNull(PowerApp.getAvatar(app));
    }

    /**
     * An empty submit is rejected before any toast appears. A wrong password reaches the server
     * and gets the username_pass_wrong toast. In both cases both fields run an animation, no
     * fragment stays attached and nothing is started.
     */
    @Test
    public void emptyFieldsAndAWrongPasswordShakeTheFieldsAndSignNobodyIn() {
        Activity login = theLoginScreen();
        click(login, R.id.enter_btn);
        assertTrue(shaken(login, R.id.user_name_et) && shaken(login, R.id.pass_et));
        assertTrue(fragments(login).isEmpty());
        assertNull(ShadowToast.getLatestToast());

        // A fresh login screen, so the animations and fragments of the first attempt don't count
        // toward the second.
        login = theLoginScreen();
        type(login, R.id.user_name_et, "student");
        type(login, R.id.pass_et, "wrong");
        click(login, R.id.enter_btn);
        assertTrue(shaken(login, R.id.user_name_et) && shaken(login, R.id.pass_et));
        assertEquals(app.getString(R.string.username_pass_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(fragments(login).isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The token is empty afterwards: the failed reply saved nothing.
        assertEquals("", PowerApp.get(app, "token"));
    }

    @Test
    public void offlineLoginShowsTheOfflineNotice() {
        Activity login = theLoginScreen();
        // The active network is cleared only after the login form is reached, so the only thing
        // that sees no connection is the sign-in click.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.user_name_et, "student");
        type(login, R.id.pass_et, "pass123");
        click(login, R.id.enter_btn);

        // The offline notice is the only attached fragment: an EmptyDialog whose title holds the
        // your_offline text.
        EmptyDialog notice = (EmptyDialog) fragments(login).get(0);
        assertEquals(app.getString(R.string.your_offline), text(notice.requireView(), R.id.title_tv));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * The dialog sends the typed address to the forgot endpoint and dismisses itself after the
     * forgot_msg toast. The record marks known as "1" for the student's own address.
     */
    @Test
    public void forgotPasswordSendsTheEmailAndToasts() {
        Activity login = theLoginScreen();
        click(login, R.id.forgot_pass);
        ForgotPasswordDialog dialog = (ForgotPasswordDialog) fragments(login).get(0);
        type(dialog.requireView(), R.id.field_et, "student@example.com");
        click(dialog.requireView(), R.id.finish_button);

        assertEquals(app.getString(R.string.forgot_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(fragments(login).isEmpty());
        Map<String, String> sent = server.records("forgot").get(0);
        assertEquals("student@example.com", sent.get("email"));
        assertEquals("1", sent.get("known"));
    }

    /**
     * An account the server doesn't have opens RegisterActtivity filled in from the Facebook
     * profile, instead of signing in. Only the passwords and the skip-intro box are left to fill,
     * and two footer clicks go through both pages and submit.
     */
    @Test
    public void facebookLoginRegistersAnUnknownAccountThenSignsItIn() {
        Activity login = open(LoginActivity.class);
        click(login, R.id.login_facebook_btn);
        Activity reg = follow(login);
        assertEquals(RegisterActtivity.class, reg.getClass());
        assertEquals(FacebookSdk.STANDIN_NAME, text(reg, R.id.un_et));
        assertEquals(FacebookSdk.STANDIN_EMAIL, text(reg, R.id.email_et));
        assertEquals(FacebookSdk.STANDIN_FIRST_NAME, text(reg, R.id.full_name_et));
        assertEquals(MALE, text(reg, R.id.gender_et));

        type(reg, R.id.pass_et, "secret1");
        type(reg, R.id.pass_confirm_et, "secret1");
        click(reg, R.id.skip_intro_cb);
        click(reg, R.id.footer);
        click(reg, R.id.footer);
        assertNextScreen(CoursesActivity.class, reg);
        // The server stored the Facebook token with the new account, and gender "0" to match the
        // MALE label shown.
        Map<String, Object> user = server.user(FacebookSdk.STANDIN_NAME);
        assertEquals(FacebookSdk.STANDIN_TOKEN, user.get("facebook_token"));
        assertEquals("0", user.get("gender"));

        // The same login on a fresh install: the server knows the account now, the books are loaded.
        PowerApp.mDbHelper.getWritableDatabase().delete(exercisesDatabase.FeedEntry.TABLE_NAME, null, null);
        // This second Facebook login finds the account and signs in at once. The saved ID must be
        // the id the server gave the account at sign-up.
        login = open(LoginActivity.class);
        click(login, R.id.login_facebook_btn);
        assertEquals(app.getString(R.string.welcome) + " " + FacebookSdk.STANDIN_NAME, ShadowToast.getTextOfLatestToast());
        assertNextScreen(CoursesActivity.class, login);
        assertEquals(user.get("id"), PowerApp.get(app, "ID"));
        assertTrue(exercisesDatabase.getCount() > 0);
    }

    /**
     * A full sign-up through both pages, including the terms dialog, a birth date, a gender choice
     * and a picked picture.
     */
    @Test
    public void registerWithBothPagesStoresTheUserAndOpensTheCourses() throws IOException {
        Activity login = open(LoginActivity.class);
        click(login, R.id.register_iv);
        Activity reg = follow(login);
        fillFirstPage(reg, "newbie");

        // The terms link is a ClickableSpan in the terms view's text. Clicking its first span
        // opens TermsAndConditionsDialog as a child fragment of RegisterFragment1, and the dialog
        // loads a bundled HTML page from the assets.
        TextView terms = reg.findViewById(R.id.terms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        settle();
        TermsAndConditionsDialog termsDialog = (TermsAndConditionsDialog)
                fragment(reg, RegisterFragment1.class).getChildFragmentManager().getFragments().get(0);
        WebView page = termsDialog.requireView().findViewById(R.id.webview);
        assertEquals("file:///android_asset/html/sa-mobile.html", shadowOf(page).getLastLoadedUrl());
        click(termsDialog.requireView(), R.id.close_button);

        // One footer click moves from the name page at index 1 to the details page at index 0.
        click(reg, R.id.footer);
        assertEquals(0, ((ViewPager) reg.findViewById(R.id.register_viewpager)).getCurrentItem());
        type(reg, R.id.full_name_et, "New Bie");
        type(reg, R.id.phone_et, "0555000111");
        // The birth date and gender fields act on a touch rather than a click, so they are fired
        // with a touch event.
        touch(reg, R.id.birthdate_et);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so month index 2 reaches the server as 03 in
        // the day - month - year text.
        datePicker.updateDate(2001, 2, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        touch(reg, R.id.gender_et);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        settle();
        assertEquals(FEMALE, text(reg, R.id.gender_et));
        // add_img starts a picker for a result. The test answers it with a content Uri whose
        // stream is a PNG from the stub data, and the picture is sent in the photo field.
        click(reg, R.id.add_img);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picture,
                new FileInputStream("stubs/server/data/files/avatar.png"));
        shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picture));
        click(reg, R.id.footer);

        assertEquals(app.getString(R.string.welcome) + " newbie", ShadowToast.getTextOfLatestToast());
        assertNextScreen(CoursesActivity.class, reg);
        Map<String, Object> user = server.user("newbie");
        assertEquals("secret1", user.get("password"));
        assertEquals("newbie@example.com", user.get("email"));
        assertEquals("New Bie", user.get("full_name"));
        assertEquals("5 - 03 - 2001", user.get("birth_date"));
        assertEquals("1", user.get("gender"));
        assertEquals("0555000111", user.get("mobile"));
        assertFalse(((String) user.get("photo")).isEmpty());
        assertEquals(user.get("token"), PowerApp.get(app, "token"));
        // The saved avatar file uses the id the server gave the new user.
        assertTrue(new File(app.getFilesDir(), "usravtr" + user.get("id")).exists());
    }

    /**
     * The first sign-up stores the books. The second uses the existing name student, which the
     * server refuses with the duplic toast: the pager goes back to the name page at index 1, the
     * stored password is untouched and nothing starts.
     */
    @Test
    public void aTakenNameReturnsToTheNamePageAndAnotherOneStillReachesTheCourses() {
        Activity reg = open(RegisterActtivity.class);
        fillFirstPage(reg, "first");
        click(reg, R.id.footer);
        click(reg, R.id.footer);
        assertNextScreen(CoursesActivity.class, reg);

        reg = open(RegisterActtivity.class);
        fillFirstPage(reg, "student");
        click(reg, R.id.footer);
        click(reg, R.id.footer);
        assertEquals(app.getString(R.string.duplic), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewPager) reg.findViewById(R.id.register_viewpager)).getCurrentItem());
        assertEquals("pass123", server.user("student").get("password"));
        assertNull(shadowOf(reg).getNextStartedActivity());

        // With the books already stored, a new name goes on to the main screen as well.
        type(reg, R.id.un_et, "second");
        click(reg, R.id.footer);
        click(reg, R.id.footer);
        assertNotNull(server.user("second"));
        assertNextScreen(CoursesActivity.class, reg);
    }

    @Test
    public void aSignInTheServerCannotAnswerEndsItsSpinnerAndSignsNobodyIn() {
        for (int i = 0; i < 2; i++) { // the second sign-in finds the books stored, so its own reply is the last one kept
            Activity login = theLoginScreen();
            type(login, R.id.user_name_et, "student");
            type(login, R.id.pass_et, "pass123");
            click(login, R.id.enter_btn);
            assertNextScreen(CoursesActivity.class, login);
        }
        // The token is cleared and the server setting changed so the teacher's request cannot be
        // answered. The test then checks that the progress fragment is gone and no token is
        // written.
        PowerApp.save(app, "token", "");
        PowerApp.save(app, PowerApp.SERVER, "http://localhost:1");
        Activity login = theLoginScreen();
        type(login, R.id.user_name_et, "teacher");
        type(login, R.id.pass_et, "wrong");
        click(login, R.id.enter_btn);
        assertTrue(fragments(login).isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PowerApp.get(app, "token"));
    }

    /**
     * Back on the name page of a fresh register screen finishes it and returns to LoginActivity.
     */
    @Test
    public void registerBackGoesToTheFirstPageOrLeavesAndARecreatedScreenStillRegisters() {
        Activity first = open(RegisterActtivity.class);
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertNextScreen(LoginActivity.class, first);

        // recreate rebuilds the activity as after a configuration change. The new instance's pager
        // must still move between pages and submit.
        ActivityController<RegisterActtivity> controller = Robolectric.buildActivity(RegisterActtivity.class).setup();
        RegisterActtivity reg = controller.recreate().get();
        settle();
        ViewPager pages = reg.findViewById(R.id.register_viewpager);
        fillFirstPage(reg, "turned");
        click(reg, R.id.footer);
        assertEquals(0, pages.getCurrentItem());
        // Back on the details page at index 0 returns to the name page at index 1 instead of
        // leaving the screen.
        reg.onBackPressed();
        assertEquals(1, pages.getCurrentItem());
        assertFalse(reg.isFinishing());
        click(reg, R.id.footer);
        click(reg, R.id.footer);
        assertNextScreen(CoursesActivity.class, reg);
        assertEquals("turned@example.com", server.user("turned").get("email"));
    }

    /**
     * Opens LoginActivity, presses login_btn and returns the activity that click started, which
     * holds the name and password form.
     */
    private Activity theLoginScreen() {
        Activity start = open(LoginActivity.class);
        click(start, R.id.login_btn);
        return follow(start);
    }

    /**
     * Fills everything the name page needs so that two footer clicks register, and ticks
     * skip_intro_cb, as every successful sign-up here does before the courses open.
     */
    private static void fillFirstPage(Activity reg, String name) {
        type(reg, R.id.un_et, name);
        type(reg, R.id.email_et, name + "@example.com");
        type(reg, R.id.pass_et, "secret1");
        type(reg, R.id.pass_confirm_et, "secret1");
        click(reg, R.id.skip_intro_cb);
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns. A second call for the
     * same single start returns null, and the assertion then fails on getComponent.
     */
    private static void assertNextScreen(Class<? extends Activity> expected, Activity from) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<Fragment> fragments(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
    }

    /**
     * A field counts as shaken when any animation has been started on its view.
     */
    private static boolean shaken(Activity activity, int id) {
        View field = activity.findViewById(id);
        return !shadowOf(field).getAnimations().isEmpty();
    }

    /**
     * Sends a lone ACTION_UP at 0,0 with no ACTION_DOWN before it, then settles so a dialog opened
     * by the touch is already showing.
     */
    private static void touch(Activity activity, int id) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the listener at once. settle then runs what the listener posted, such as a
     * reply or a fragment transaction.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    /**
     * A 1200 by 900 picture handed to the sign-up through the picpa extra reaches the server 500
     * pixels wide.
     */
    @Test
    public void aLargeFacebookPictureIsSentScaledDownWithTheNewAccount() throws IOException {
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // as the Facebook login opens the sign-up for an account the server doesn't know, with its picture saved
        Activity reg = open(RegisterActtivity.class, new Intent(app, RegisterActtivity.class).putExtra("fullName", "Fb")
                .putExtra("gndr", "0").putExtra("emaikl", "fb@example.com").putExtra("token", "fb-77")
                .putExtra("username", "fbuser").putExtra("picpa", picture.getPath()));
        type(reg, R.id.pass_et, "secret1");
        type(reg, R.id.pass_confirm_et, "secret1");
        click(reg, R.id.skip_intro_cb);
        click(reg, R.id.footer);
        click(reg, R.id.footer);
        assertEquals(500, PowerApp.decodeBase64((String) server.user("fbuser").get("photo")).getWidth());
    }
}
