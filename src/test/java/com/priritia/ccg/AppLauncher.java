/*
 * Runs the app under Robolectric against a stub server and prints each screen reached. start()
 * points the app's server setting at the stub, signs the package and opens the splash activity
 * from a launcher intent. Then, for a set number of rounds, it advances the main looper and opens
 * whichever activity was started, by the current screen or by the application. open() builds and
 * sets up an activity, idles the looper and prints the visible texts that collect() gathers from
 * its view tree.
 */
package com.priritia.ccg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priritia.ccg.activities.Splash;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The host's part of starting the app (not a test: the README's start command runs it): brings up the
 * web API stand-in, points the app at it, sends the launcher intent, lets the main looper run and opens
 * each activity the app starts, printing every screen with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws InterruptedException {
        // The port comes from the port system property; 0 lets the server choose one.
        StubServer server = StubServer.start(Integer.getInteger("port", 0));
        PowerApp.save(RuntimeEnvironment.getApplication(), PowerApp.SERVER, server.base());
        // Gives the package a signature before any screen starts.
        AppTestBase.signApp();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Splash.class);
        Activity screen = open(intent);
        // Each round sleeps 200 ms of real time so background threads can answer, then moves the
        // looper clock on by one second. With the default of 20, the loop runs 20 simulated
        // seconds.
        for (int second = 0; second < Integer.getInteger("seconds", 20); second++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // An activity may be started from the screen or from the application context, so both
            // are checked, and at most one intent is taken per round.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null)
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with a component opens as the next screen; any other intent is only
            // printed with its action and data.
            if (next != null && next.getComponent() != null)
                screen = open(next);
            else if (next != null)
                System.out.println("[intent] " + next.getAction() + " " + next.getData());
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        Class<? extends Activity> type;
        try {
            // The class is loaded by the component's name, so only explicit intents can be opened.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup() takes the activity through creation to visible. Idling then runs what those
        // steps posted before the texts are read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + type.getSimpleName() + " " + texts);
        return activity;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped with all its
        // descendants.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // TextView subclasses such as EditText and Button are included, but empty text adds
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
