/*
 * Checks where Splash sends the user after its delay, based on the saved skpintro and token
 * values, and that the introduction stores "don't show again" and moves on to the login screen.
 * Robolectric gives each test a fresh application, so a test that saves nothing sees a first run.
 * The main looper's clock is moved forward by hand so that Splash's delayed navigation fires.
 */
package com.priritia.ccg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J1 and J2: the launcher's routing, and the introduction. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Moving the clock 5 seconds lets the delayed start fire; the name of the started screen is
     * returned, and the call fails if nothing was started.
     */
    private String afterSplash() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashShowsTheIntroductionOnAFirstRun() {
        assertEquals(IntroductionActivity.class.getName(), afterSplash());
    }

    @Test
    public void splashGoesToLoginOrTheCoursesOnceTheIntroIsSkipped() {
        PowerApp.save(app, "skpintro", "1");
        // Each afterSplash call builds a new Splash: with skpintro set and no token it goes to
        // login, and once a token is saved it goes to the courses.
        assertEquals(LoginActivity.class.getName(), afterSplash());
        PowerApp.save(app, "token", "student-token");
        assertEquals(CoursesActivity.class.getName(), afterSplash());
    }

    @Test
    public void splashPausedAndResumedOpensTheNextScreenOnce() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Pausing after 1 second and resuming, then running 10 more seconds, must start the
        // introduction exactly once, so the second getNextStartedActivity is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(IntroductionActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void introductionRemembersDontShowAgainAndSkipsToTheLoginCheck() {
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        // The checkbox alone stores skpintro as "1", before the skip button is pressed.
        intro.findViewById(R.id.skip_intro_cb).performClick();
        assertEquals("1", PowerApp.get(app, "skpintro"));

        // Skipping starts the login screen and finishes the introduction, so back does not return
        // to it.
        intro.findViewById(R.id.skip_intro_btn).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, intro.isFinishing());
    }
}
