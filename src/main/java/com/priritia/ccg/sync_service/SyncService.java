/*
 * Background service that posts locally stored exercise results and survey answers to a server
 * whenever the device has a connected network. A sync is tried on each start command and on each
 * connectivity broadcast, through a receiver registered in onCreate and unregistered in onDestroy.
 * doSync walks book exercises with status "1". Plain exercises send one summary request, while
 * mixed ones go to doSendAnswers, which posts each answer separately and sets the status to "0"
 * after all are confirmed. syncSurvey posts the answers of each course survey flagged "1", using
 * "3" while in flight and "2" once confirmed.
 */
package com.priritia.ccg.sync_service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.priritia.ccg.AfterLoadListener;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.database.courseDatabase;
import com.priritia.ccg.wrapper.AppSettingsWrapper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SyncService extends Service {
    /**
     * Fires on every connectivity change, including losing the network; syncIfOnline filters out
     * the offline cases.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncIfOnline();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Service", "I have for binded");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        syncIfOnline();
        // START_STICKY asks the system to recreate the service after it is killed, so the receiver
        // is registered again and a sync is retried.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    // Helper Functions.

    private void syncIfOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is handled by
        // the null check.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected())
            return;
        // An exception from doSync skips syncSurvey for this attempt; errors are swallowed so the
        // receiver and service keep running.
        try {
            doSync(this, null);
            syncSurvey(this, null);
        } catch (Exception ignored) {

        }
    }

    /**
     * Static so callers outside the service can trigger a sync with their own listener. That
     * listener is called once per confirmed reply, not once per full sync.
     */
    public static void doSync(final Context context, final AfterLoadListener afterSync) {

        final ArrayList<BookExercisesWrapper> exercises = BookExercisesWrapper.getAllExers();
        for (int i = 0; i < exercises.size(); i++) {
            // Copied into a final local so the reply callback can find the exercise it belongs to.
            final int finalI = i;
            // Quotes are stripped before comparing, so both 1 and "1" (with quotes) count as
            // pending.
            if (exercises.get(i).getStatus().replace("\"", "").equals("1")) {
                if (exercises.get(i).isMix()) {
                    doSendAnswers(context, afterSync, ExerWrapper.getQuestionForExercise(exercises.get(i).getExerId()), exercises.get(i));
                    // Returning here ends the whole loop after the first pending mixed exercise;
                    // later exercises are handled by a following call.
                    return;
                }
                ArrayList<NameValuePair> postVals = new ArrayList<NameValuePair>();

                postVals.add(new BasicNameValuePair("id", "0"));
                postVals.add(new BasicNameValuePair("token", PowerApp.get(context, "token")));
                postVals.add(new BasicNameValuePair("UserID", PowerApp.get(context, "ID")));
                postVals.add(new BasicNameValuePair("AppID", "-1"));
                postVals.add(new BasicNameValuePair("ExerID", exercises.get(i).getExerId()));
                postVals.add(new BasicNameValuePair("ExerType", exercises.get(i).getType()));
                postVals.add(new BasicNameValuePair("BookID", exercises.get(i).getBookId()));
                postVals.add(new BasicNameValuePair("ExerResult", exercises.get(i).getResult() + ""));


                // The reply arrives in the callback. Status is not changed on this path, only the
                // stored score is cleared on success.
                PowerApp.loadJsonSingleItemFromServerOrBackup(context, "https://sync.example/api/sync_book.php", postVals, "temp", AppSettingsWrapper.class, new AfterLoadListener() {
                    @Override
                    public void afterCall(Object reply) {
                        try {
                            // Compared trimmed and uppercased, so " done " also matches; a null
                            // reply throws inside the try and is ignored.
                            if (reply.toString().trim().toUpperCase().equals("DONE")) {
                                PowerApp.clearExerciseScore(exercises.get(finalI).getExerId());

                                if (afterSync != null) {
                                    afterSync.afterCall(null);
                                }

                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, true, "UserSettings", null);
            }
        }
    }

    /**
     * Each course's survey state lives in a PowerApp value keyed "1288431_" plus the course id.
     * "1" means pending, "3" means in flight and "2" means confirmed.
     */
    public static void syncSurvey(final Context context, final AfterLoadListener afterSync) {
        for (final courseDatabase course : courseDatabase.getExercises()) {
            final String surveyId = "1288431_" + course.getexerId();
            if (PowerApp.get(context, surveyId).equals("1")) {
                // "3" marks the survey as being sent; it falls back to "1" unless the server confirms
                PowerApp.save(context, surveyId, "3");
                ArrayList<String> answersString = new ArrayList<>();
                ArrayList<QuestionWrapper> answers = QuestionWrapper.getQuestionForExercise(surveyId);
                for (QuestionWrapper question : answers) {
                    // Selected indexes 2, 0, 1 produce the result string "{2,0,1}".
                    answersString.add("" + question.getSelectedIndex());
                }
                String result = "{" + TextUtils.join(",", answersString) + "}";
                ArrayList<NameValuePair> postVals = new ArrayList<NameValuePair>();
                postVals.add(new BasicNameValuePair("id", "0"));
                postVals.add(new BasicNameValuePair("token", PowerApp.get(context, "token")));
                postVals.add(new BasicNameValuePair("course_id", course.getexerId()));
                postVals.add(new BasicNameValuePair("result", result));
                postVals.add(new BasicNameValuePair("user_id", PowerApp.get(context, "ID")));
                PowerApp.loadJsonSingleItemFromServerOrBackup(context, "https://sync.example/api/SetSurveyResult.php", postVals, "temp", AppSettingsWrapper.class, new AfterLoadListener() {
                    @Override
                    public void afterCall(Object reply) {
                        try {
                            if (reply.toString().trim().toUpperCase().equals("DONE")) {
                                PowerApp.save(context, surveyId, "2");
                                if (afterSync != null)
                                    afterSync.afterCall(null);
                            }
                        } catch (Exception ignored) {
                        } finally {
                            // Runs on every reply. After "DONE" the value is already "2" and is
                            // left alone, otherwise a lingering "3" goes back to "1" for a retry.
                            if (PowerApp.get(context, surveyId).equals("3"))
                                PowerApp.save(context, surveyId, "1");
                        }
                    }
                }, true, "UserSettings", null);

            }
        }
    }

    /**
     * Posts each answer as its own request. Status becomes "0" once every answer got a "DONE" reply.
     */
    private static void doSendAnswers(final Context context, final AfterLoadListener afterSync, final ArrayList<ExerWrapper> answers, final BookExercisesWrapper bookExercisesWrapper) {

        // A one-element array so every anonymous callback can increment one shared count of
        // confirmed answers.
        final int[] confirmed = {0};
        for (final ExerWrapper answeredEx : answers) {
            ArrayList<NameValuePair> postVals = new ArrayList<>();
            float total = 0;
            float totalResult = 0;
            // Sums run from the first answer up to this one. For total results 2, 3, 5 and user
            // results 1, 3, 4, the third request sends total 10 and total_result 8. indexOf finds
            // the first equal element, so equal entries share the first one's sums.
            for (int i = 0; i <= answers.indexOf(answeredEx); i++) {
                total += answers.get(i).getTotalResult();
                totalResult += answers.get(i).getUserResult();
            }
            postVals.add(new BasicNameValuePair("token", PowerApp.get(context, "token")));
            postVals.add(new BasicNameValuePair("AppNum", "-1"));
            postVals.add(new BasicNameValuePair("answer_id", answeredEx.getAnswerId()));
            postVals.add(new BasicNameValuePair("from", answeredEx.getTotalResult() + ""));
            postVals.add(new BasicNameValuePair("total", total + ""));
            postVals.add(new BasicNameValuePair("total_result", totalResult + ""));
            postVals.add(new BasicNameValuePair("questions", answeredEx.getUserStringAnswer()));
            postVals.add(new BasicNameValuePair("result", answeredEx.getUserResult() + ""));
            // True/false answers are sent as type 0, all others as 1.
            postVals.add(new BasicNameValuePair("type", (answeredEx.isTF() ? 0 : 1) + ""));
            postVals.add(new BasicNameValuePair("last_questions", "0"));
            postVals.add(new BasicNameValuePair("book_id", answeredEx.getBook_id()));
            postVals.add(new BasicNameValuePair("course_id", answeredEx.course_id));
            postVals.add(new BasicNameValuePair("exer_book_id", answeredEx.getExerId()));
            postVals.add(new BasicNameValuePair("user_id", PowerApp.get(context, "ID")));
            postVals.add(new BasicNameValuePair("app_type", 1 + ""));

            Log.d("SYNC WILL", answeredEx.getOrder() + "\t" + total + "\t" + "from\t" + totalResult);
            PowerApp.loadJsonListFromServerOrBackupSYNC(context, "https://sync.example/api/SetAnswersTrainers.php", postVals, "temp" + System.currentTimeMillis(), AppSettingsWrapper.class, new AfterLoadListener() {
                @Override
                public void afterCall(Object reply) {
                    try {
                        Log.d("SYNC FINISHED", answeredEx.getOrder());
                        // The count only grows on "DONE" replies, so status becomes "0" only when
                        // every answer in the list was confirmed. An empty list sends nothing and
                        // leaves the status at "1".
                        if (reply.toString().trim().toUpperCase().equals("DONE") && ++confirmed[0] == answers.size()) {
                            bookExercisesWrapper.setStatus("0");
                            BookExercisesWrapper.update(bookExercisesWrapper);

                            Log.d("SYNC REMOVED", answeredEx.getOrder());

                            if (afterSync != null) {
                                afterSync.afterCall(null);
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }

            }, true, "UserSettings");
        }
    }

}
