/*
 * Calls PowerApp's two loaders against a stub server, as the app's callers do. Each loader returns
 * a thread, which a test joins before idling the main looper so that the posted callback runs. The
 * callback stores its argument in reply, which is preset to "no call" so a missing callback can be
 * told apart from a null one. The cases cover a parsed record, an error code passed through as
 * text, a list reply with progress ticks, falling back to a stored reply when the server is down,
 * and an interrupted call.
 */
package com.priritia.ccg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.priritia.ccg.wrapper.UserWrapper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** PowerApp's loaders against the stub web API, as the app's callers use them. */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * A one-slot array, so the anonymous listener can write back to the test.
     */
    private final Object[] reply = new Object[1];
    private final AfterLoadListener keep = new AfterLoadListener() {
        @Override
        public void afterCall(Object object) {
            reply[0] = object;
        }
    };

    @Before
    public void startServer() {
        server = StubServer.start(0);
        PowerApp.save(context, PowerApp.SERVER, server.base());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<NameValuePair> signIn(String user, String password) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", "sign_in"));
        params.add(new BasicNameValuePair("username", user));
        params.add(new BasicNameValuePair("password", password));
        return params;
    }

    private Object single(List<NameValuePair> params, String backup) throws InterruptedException {
        // Reset on every call so that a reply left from an earlier call cannot pass for this one.
        reply[0] = "no call";
        PowerApp.loadJsonSingleItemFromServerOrBackup(context, "https://api.example/api/sign-in.php", params, backup,
                UserWrapper.class, keep, false, "user_info", null).join();
        // join only waits for the background call; the callback runs here, once the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    @Test
    public void singleItemBecomesTheRecordAndACodeStaysText() throws InterruptedException {
        UserWrapper user = (UserWrapper) single(signIn("student", "pass123"), "login");
        assertEquals("1", user.id);
        assertEquals("student", user.userName);
        // The token must equal the one the server holds for that user.
        assertEquals(server.user("student").get("token"), user.token);

        // A refused sign-in reaches the callback as the reply's code text, not as a record.
        assertEquals("704", single(signIn("student", "wrong"), "login"));
    }

    @Test
    public void listReplyReachesTheCallbackAsAMapWithProgress() throws InterruptedException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", "student-token"));
        params.add(new BasicNameValuePair("AppNum", "-1"));
        params.add(new BasicNameValuePair("user_id", "1"));
        final List<Object> ticks = new ArrayList<>();
        PowerApp.loadJsonListFromServerOrBackup(context, "http://backend.example/api/GetCourses.php", params, "courses",
                null, keep, false, "courses", new OnActionListener() {
                    @Override
                    public void onAction(Object data) {
                        ticks.add(data);
                    }
                }).join();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback gets a map that holds the list under "courses", not the list itself.
        assertEquals(2, ((List) ((Map) reply[0]).get("courses")).size());
        // The last progress tick is the text "100".
        assertEquals("100", ticks.get(ticks.size() - 1));
    }

    @Test
    public void serverDownHandsOverTheStoredReplyOrNull() throws InterruptedException {
        // With the server up, the first call stores the reply under "kept". After the server
        // stops, the same call hands back that stored record, and a key never stored gives null.
        UserWrapper first = (UserWrapper) single(signIn("teacher", "pass456"), "kept");
        server.stop();

        assertEquals(first.token, ((UserWrapper) single(signIn("teacher", "pass456"), "kept")).token);
        assertNull(single(signIn("teacher", "pass456"), "never-stored"));
    }

    @Test
    public void interruptedCallNeverCallsBack() throws InterruptedException {
        reply[0] = "no call";
        Thread call = PowerApp.loadJsonSingleItemFromServerOrBackup(context, "https://api.example/api/sign-in.php",
                signIn("student", "pass123"), "login", UserWrapper.class, keep, false, "user_info", null);
        // Interrupting right after the loader returns its thread must end the call with no
        // callback, so reply keeps its preset value.
        call.interrupt();
        call.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no call", reply[0]);
    }
}
