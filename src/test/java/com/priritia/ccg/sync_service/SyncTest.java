/*
 * Checks that results left pending in the local exercise tables reach the stub server through
 * SyncService. Each test signs in, opens the first course, downloads its books through side-menu
 * row 1, and then writes the pending state straight into the wrappers. Exercise 105 gets yes/no
 * answers, and mix exercise 106 gets a yes answer plus status "1". The service is built from the
 * start intent the app itself queued, and later syncs are provoked by broadcasting
 * CONNECTIVITY_ACTION. Results are read as the server's sync and answers records and as each
 * exercise's status: "1" while pending and "0" once sent.
 */
package com.priritia.ccg.sync_service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.AppTestBase;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.activities.CoursesActivity;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.fragments.CoursesListFragment;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** J23: pending book-exercise results and mix answers reach the server through the app's SyncService. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestBase {

    /** The first course's books, downloaded from its page's side menu, with one true/false and one mix exercise left pending. */
    private void finishTwoExercisesOfTheFirstBook() {
        // These are the same steps as SurveyTest.openFirstCourse: the first cell of the course
        // list whose IS_MINE argument is false.
        CoursesActivity courses = open(CoursesActivity.class);
        for (Fragment f : courses.getSupportFragmentManager().getFragments())
            if (f instanceof CoursesListFragment && !f.getArguments().getBoolean(CoursesListFragment.IS_MINE))
                ((GridView) f.getView().findViewById(R.id.courses_gv)).performItemClick(null, 0, 0);
        FragmentActivity course = (FragmentActivity) follow(courses);
        ((ListView) course.findViewById(R.id.sidemenu_list)).performItemClick(null, 1, 1);
        // The wrapper calls below look up exercises 105 and 106 by id, so they rely on this tap's
        // download being in place after settle.
        settle();
        // as the true/false screen stores its answers
        BookExercisesWrapper.saveYesNoAnswers(new ArrayList<>(Arrays.asList("1", "-1", "1")), BookExercisesWrapper.getExerWithId("105"));
        // as the mix screen stores a card and leaves
        ExerWrapper card = ExerWrapper.getQuestionForExercise("106").get(0);
        // The first card of mix 106 gets QuestionAnswers.yes. The first answers record checked
        // later carries "1" as the first of its twelve entries.
        card.setUserAnswer(QuestionAnswers.yes);
        BookExercisesWrapper mix = BookExercisesWrapper.getExerWithId("106");
        // Status "1" marks the mix exercise pending, and update must run for the change to be
        // stored. The tests expect "1" while unsent and "0" once synced.
        mix.setStatus("1");
        BookExercisesWrapper.update(mix);
    }

    private SyncService startSyncService() {
        // The intent is the one the app queued, so the test fails if the app never started
        // SyncService. The same intent is then handed to buildService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1. settle runs before server records and
        // statuses are read.
        SyncService service = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1).get();
        settle();
        return service;
    }

    private void connectivityChanges() {
        // Only the broadcast is sent; no connectivity state is changed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    @Test
    public void pendingResultsAreSentOnceByTheServiceTheAppStarts() {
        signedInAs("student");
        finishTwoExercisesOfTheFirstBook();

        // Expects one sync record for true/false exercise 105, with its answers as a quoted list.
        // It also expects four answers records for mix 106, the first for answer 5001, and both
        // exercises back at status "0".
        startSyncService();
        List<Map<String, String>> synced = server.records("sync");
        assertEquals(1, synced.size());
        assertEquals("105", synced.get(0).get("exer_id"));
        assertEquals("{\"1\",\"-1\",\"1\"}", synced.get(0).get("exer_result"));
        List<Map<String, String>> answers = server.records("answers");
        assertEquals(4, answers.size());
        assertEquals("106", answers.get(0).get("exer_book_id"));
        assertEquals("5001", answers.get(0).get("answer_id"));
        assertEquals("[\"1\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]", answers.get(0).get("questions"));
        assertEquals("0", BookExercisesWrapper.getExerWithId("105").getStatus());
        assertEquals("0", BookExercisesWrapper.getExerWithId("106").getStatus());

        // With both statuses already "0", a later connectivity change must add no records, so the
        // counts stay 1 and 4.
        connectivityChanges();
        assertEquals(1, server.records("sync").size());
        assertEquals(4, server.records("answers").size());
    }

    @Test
    public void resultsLeftPendingOfflineAreSentWhenTheNetworkComesBack() {
        signedInAs("student");
        finishTwoExercisesOfTheFirstBook();
        // With the server stopped before the service starts, nothing arrives and both exercises
        // keep status "1".
        server.stop();
        startSyncService();
        assertEquals("1", BookExercisesWrapper.getExerWithId("105").getStatus());
        assertEquals("1", BookExercisesWrapper.getExerWithId("106").getStatus());

        // Once a new server is saved under PowerApp.SERVER, the broadcast alone must send the same
        // 1 and 4 records and clear both statuses, with no new startCommand.
        server = StubServer.start(0);
        PowerApp.save(app, PowerApp.SERVER, server.base());
        connectivityChanges();
        assertEquals(1, server.records("sync").size());
        assertEquals(4, server.records("answers").size());
        assertEquals("0", BookExercisesWrapper.getExerWithId("105").getStatus());
        assertEquals("0", BookExercisesWrapper.getExerWithId("106").getStatus());
    }

    @Test
    public void aMixExerciseStaysPendingUntilEachOfItsAnswersIsTaken() {
        signedInAs("student");
        finishTwoExercisesOfTheFirstBook();
        // a last card the server no longer has: its request fails
        ExerWrapper gone = ExerWrapper.getQuestionForExercise("106").get(0);
        // The copied card gets id and answer_id 5999 and order 99, which makes it the last card;
        // inserting it under 106 adds a fifth answer.
        gone.id = gone.answer_id = "5999";
        gone.order = "99";
        ExerWrapper.insert(gone, "106");

        startSyncService();
        // The four existing answers still arrive, but the one failed request keeps exercise 106 at
        // status "1".
        assertEquals(4, server.records("answers").size());
        assertEquals("1", BookExercisesWrapper.getExerWithId("106").getStatus());
    }

    @Test
    public void aServiceStartedTwiceSyncsOncePerConnectivityChangeUntilItIsDestroyed() {
        signedInAs("student");
        finishTwoExercisesOfTheFirstBook();
        server.stop();
        // The same intent is started twice, with start ids 1 and 2, while the server is down, so
        // nothing can be sent yet.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).startCommand(0, 2);
        settle();

        server = StubServer.start(0);
        PowerApp.save(app, PowerApp.SERVER, server.base());
        // One connectivity change must give one sync record, not one per start.
        connectivityChanges();
        assertEquals(1, server.records("sync").size());

        // After destroy, exercise 105 is made pending again with new answers. A further broadcast
        // must still send nothing.
        service.destroy();
        BookExercisesWrapper.saveYesNoAnswers(new ArrayList<>(Arrays.asList("1", "1", "1")), BookExercisesWrapper.getExerWithId("105"));
        connectivityChanges();
        assertEquals(1, server.records("sync").size());
    }
}
