/*
 * Gives each test a fresh stub server and points the app at it. The package is signed, plain-HTTP
 * traffic is proxied to the same server, and all of it is torn down after the test. Helpers seed a
 * signed-in session from the server's user record, open activities, follow the ones they start and
 * drive views by id. Each step that can post work ends with settle(), which keeps idling the main
 * looper until it has found it idle eight times in a row. Tests call open or follow, then type,
 * click and text on the screen returned.
 */
package com.priritia.ccg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.net.URI;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Shared set-up for tests that drive the app's screens against the web API stand-in. */
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubServer server;

    @Before
    public void startServer() {
        // Port 0 lets the server pick a free port; base() gives the address the app is then
        // pointed at.
        server = StubServer.start(0);
        PowerApp.save(app, PowerApp.SERVER, server.base());
        signApp();
        // Addresses outside this machine that the code fetches directly reach the stand-in too.
        System.setProperty("http.proxyHost", "localhost");
        // The proxy port is read back from the server's base address, so it follows whatever port
        // was chosen.
        System.setProperty("http.proxyPort", String.valueOf(URI.create(server.base()).getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
        // These are JVM-wide properties, so they are cleared to keep later tests from sending
        // traffic to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** An installed app is signed; the host gives the package a signature as a device would. */
    static void signApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Writes a single signature into Robolectric's package info for this app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("00")};
    }

    /** Leaves the session a sign-in of this stand-in user stores. */
    protected void signedInAs(String userName) {
        // The session gets the same id and token that the stub server holds for that user, plus
        // the name and full name.
        Map<String, Object> user = server.user(userName);
        PowerApp.save(app, "ID", (String) user.get("id"));
        PowerApp.save(app, "token", (String) user.get("token"));
        PowerApp.save(app, "username", userName);
        PowerApp.save(app, "fullName", (String) user.get("full_name"));
        PowerApp.save(app, "skpintro", "1");
    }

    /** Runs the main looper, giving calls in the background time to answer, until all is quiet. */
    protected static void settle() {
        // quiet counts checks in a row that found the looper idle and resets on any busy one.
        // Eight quiet checks 25 ms apart mean about 200 ms with no main-thread work, which gives
        // background replies time to arrive and post.
        for (int quiet = 0; quiet < 8; ) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            // Idling after the check runs whatever did arrive, so the next check sees only work
            // posted since.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen that activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        try {
            // Opens the class named in the intent's component and passes the intent itself, so its
            // extras reach the new activity.
            return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * No settle here: the text is set at once, and posted work waits for the next click or settle.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the click listener directly; settle then lets any screen change or
        // server call it starts finish.
        activity.findViewById(id).performClick();
        settle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole window, so views inside fragments are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The first fragment of that type the activity holds. */
    protected static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Fragments are checked in the manager's order, and an instance of a subclass of type also
        // matches.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
