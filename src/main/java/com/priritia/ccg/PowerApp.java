/*
 * Sets up the app's shared state and offers static helpers. onCreate opens the database helper in
 * mDbHelper and starts SyncService; settings are strings in one private preferences file, read by
 * get and written by save. The load methods post form fields through fetch, which stores each good
 * reply in a backup file and returns it when a call fails, and toResult turns the text into a Map,
 * a trimmed code or a filled Mappable. The exercise methods work through mDbHelper, so onCreate
 * must have run first; the rest caches the avatar and prepares pictures.
 */
package com.priritia.ccg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.google.gson.Gson;
import com.priritia.ccg.activities.CoursesActivity;
import com.priritia.ccg.activities.LoginActivity;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.database.QuestionsDatabaseHelper;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.sync_service.SyncService;
import com.priritia.ccg.wrapper.QuestionAnswers;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * The application: owns the database helper, the stored settings and the calls to the web API.
 */
public class PowerApp extends Application {

    /**
     * Opened in onCreate and shared by every static method here that touches the database; it is
     * null until then.
     */
    public static QuestionsDatabaseHelper mDbHelper;

    /**
     * The stored setting that points every host the code names at another address, such as
     * "http://localhost:8080"; empty keeps the addresses as written.
     */
    public static final String SERVER = "server";

    /**
     * Sent on logout; every open screen listens for it and closes.
     */
    public static final String LOGOUT = "com.example.power.POWER.LOGOUT";

    /**
     * Every setting lives in this one private file. get answers "" for a missing key, which
     * checkLogin reads as no signed-in user.
     */
    private static final String PREFS = "ccg";
    /**
     * The keys doLogout removes by name; a user field stored under any other key survives logout.
     */
    private static final String[] PROFILE = {"ID", "token", "username", "fullName", "date", "emaikl", "mbile", "gndr"};
    /**
     * Memory cache behind getAvatar. setAvtr replaces it, and doLogout drops it so that the next
     * user's file is read.
     */
    private static Bitmap avatar;

    @Override
    public void onCreate() {
        super.onCreate();
        mDbHelper = new QuestionsDatabaseHelper(this);
        startService(new Intent(this, SyncService.class));
    }

    /**
     * Opens the main screen for a signed-in user, else the login screen, in place of activity.
     */
    public static void checkLogin(Activity activity) {
        // A user who never signed in and a user who logged out both have no token, so both reach
        // LoginActivity. finish keeps back from returning to activity.
        activity.startActivity(new Intent(activity, get(activity, "token").isEmpty() ? LoginActivity.class : CoursesActivity.class));
        activity.finish();
    }

    /**
     * Forgets the signed-in user and what was stored for them, and closes the open screens.
     */
    public static void doLogout(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : PROFILE)
            editor.remove(key);
        // The downloaded and survey flags describe the tables cleared below; they go with them.
        for (String key : prefs.getAll().keySet())
            if (key.startsWith("down") || key.startsWith("1288431_"))
                editor.remove(key);
        editor.apply();
        // The tables go next, through the helper's onClear on the writable database, in the
        // calling thread.
        mDbHelper.onClear(mDbHelper.getWritableDatabase());
        avatar = null;
        // Sent last, so screens that close on it do so after the settings and tables are gone.
        activity.sendBroadcast(new Intent(LOGOUT));
    }

    /**
     * Never null: a missing key gives "".
     */
    public static String get(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * apply writes to disk later, but get sees the new value at once.
     */
    public static void save(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Posts the fields in the background and hands the reply to listener on the UI thread: a JSON
     * object as a Map (arrays as ArrayList of Map), other text as it came, or null. When the server
     * can't be reached the last good reply stored under backupName is handed over instead, unless
     * noBackup. progress gets the part of the reply read so far, in percent, as text. Interrupting
     * the returned thread cancels the call.
     */
    public static Thread loadJsonListFromServerOrBackup(Context context, String url, List<? extends NameValuePair> params, String backupName, Class<? extends Mappable> cls,
                                                        AfterLoadListener listener, boolean noBackup, String key, OnActionListener progress) {
        // cls is dropped here, so toResult hands back the whole parsed Map rather than a Mappable.
        return load(context, url, params, backupName, null, listener, noBackup, key, progress);
    }

    /**
     * As loadJsonListFromServerOrBackup, but listener gets a new cls filled from the reply's object
     * under key, or the reply text when it is a code such as "704", or null.
     */
    public static Thread loadJsonSingleItemFromServerOrBackup(Context context, String url, List<? extends NameValuePair> params, String backupName, Class<? extends Mappable> cls,
                                                              AfterLoadListener listener, boolean noBackup, String key, OnActionListener progress) {
        return load(context, url, params, backupName, cls, listener, noBackup, key, progress);
    }

    /**
     * As loadJsonListFromServerOrBackup, in the caller's thread.
     */
    public static void loadJsonListFromServerOrBackupSYNC(Context context, String url, List<? extends NameValuePair> params, String backupName, Class<? extends Mappable> cls,
                                                          AfterLoadListener listener, boolean noBackup, String key) {
        // There is no thread, handler or progress here: the post runs where it is called, which
        // Android forbids on the main thread, and listener is called there too.
        listener.afterCall(toResult(fetch(context, url, params, backupName, noBackup, null), null, key));
    }

    private static Thread load(final Context context, final String url, final List<? extends NameValuePair> params, final String backupName, final Class<? extends Mappable> cls,
                               final AfterLoadListener listener, final boolean noBackup, final String key, final OnActionListener progress) {
        // Bound to the main looper, so afterCall runs on the UI thread whatever thread called
        // load.
        final Handler ui = new Handler(Looper.getMainLooper());
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Both the network call and the parsing run on this background thread. An
                // exception from toResult ends the thread without calling listener.
                final Object result = toResult(fetch(context, url, params, backupName, noBackup, progress), cls, key);
                // A call interrupted by now is dropped: listener gets nothing, not even null.
                if (isInterrupted())
                    return;
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.afterCall(result);
                    }
                });
            }
        };
        thread.start();
        return thread;
    }

    /**
     * The reply text, or the stored backup when the call fails, or null.
     */
    private static String fetch(Context context, String url, List<? extends NameValuePair> params, String backupName, boolean noBackup, OnActionListener progress) {
        // There is one backup file per backupName in the app's files directory. Calls that share a
        // name share the file, and the last good reply wins.
        File backup = new File(context.getFilesDir(), "bkp_" + backupName);
        HttpURLConnection connection = null;
        try {
            // Builds the body as name=value pairs joined by '&', each part URL-encoded in UTF-8. A
            // null value is sent empty, and ("q", "a b") becomes q=a+b.
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(address(context, url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // A non-200 answer is thrown as IOException, so it takes the same backup path as a
            // network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            // This is -1 when the server gives no length, and then progress is never called.
            int length = connection.getContentLength();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked after each chunk so that an interrupt stops a long read. Returning
                    // here skips the backup write, and finally still disconnects.
                    if (Thread.currentThread().isInterrupted())
                        return null;
                    reply.write(buffer, 0, count);
                    // 4096 of 16384 bytes gives "25". The long multiplication keeps replies over
                    // about 21 MB from overflowing int.
                    if (progress != null && length > 0)
                        progress.onAction(String.valueOf(reply.size() * 100L / length));
                }
            }
            String text = reply.toString("UTF-8");
            // The backup is written only after a full 200 reply has been read, as raw bytes, so
            // reading it back gives the same text.
            if (!noBackup) {
                try (OutputStream out = new FileOutputStream(backup)) {
                    out.write(reply.toByteArray());
                }
            }
            return text;
        } catch (IOException e) {
            // With noBackup the file is neither written nor read, so a failed call gives null.
            if (noBackup || !backup.exists())
                return null;
            try (InputStream in = new FileInputStream(backup)) {
                return new String(readBytes(in), "UTF-8");
            } catch (IOException ignored) {
                return null;
            }
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * The address to call: url itself, or its path on the stored SERVER.
     */
    private static String address(Context context, String url) throws IOException {
        // The stored value becomes the prefix of getFile, which is the path and query. For a url
        // whose getFile is /x/y?a=1, the result is the stored value followed by /x/y?a=1, so the
        // stored value should not end in '/'. A malformed url throws MalformedURLException, which
        // is an IOException, so fetch treats it as a failed call.
        String server = get(context, SERVER);
        return server.isEmpty() ? url : server + new URL(url).getFile();
    }

    /**
     * Turns reply text into what listeners receive; blank text gives null. Text that Gson cannot
     * read as an object, such as a bare code with spaces around it, comes back trimmed, as in
     * "704".
     */
    private static Object toResult(String text, Class<? extends Mappable> cls, String key) {
        if (text == null || text.trim().isEmpty())
            return null;
        Map map;
        try {
            map = new Gson().fromJson(text, Map.class);
        } catch (RuntimeException notAnObject) {
            return text.trim();
        }
        // map is null when the text is the JSON literal null. With no cls, as in the list calls,
        // the whole Map is the result.
        if (map == null || cls == null)
            return map;
        // A missing key, or a value under it that is not an object, gives null. Single-item
        // listeners must therefore expect null, a text code or the item.
        if (!(map.get(key) instanceof Map))
            return null;
        try {
            // newInstance needs an accessible no-argument constructor on cls; when that fails, the
            // error is rethrown as IllegalArgumentException.
            return cls.newInstance().fromMap((Map) map.get(key));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The play type of a stored exercise ("yesorno", "srting" or "bultiblechs"), or "" when the
     * exercise is not stored.
     */
    public static String getExerType(String exerId) {
        try (Cursor cursor = mDbHelper.getReadableDatabase().rawQuery("SELECT _type FROM exercise WHERE _num=?", new String[]{exerId})) {
            // The id is bound as a parameter, and a NULL _type reads as "" just like a missing
            // row. The cursor is closed on leaving.
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        }
    }

    /**
     * Stores a finished play's score on its exercise, to be sent at the next sync.
     */
    public static void saveExerciseScore(String exerId, Double score) {
        exercisesDatabase exercise = exercisesDatabase.getExerciseWithId(exerId);
        // An unknown id changes nothing. The score is stored as text, so 0.75 becomes "0.75" and a
        // null score becomes "null".
        if (exercise != null)
            exercise.setResult(String.valueOf(score));
    }

    /**
     * Marks a book exercise's answers as sent.
     */
    public static void clearExerciseScore(String exerId) {
        BookExercisesWrapper exercise = BookExercisesWrapper.getExerWithId(exerId);
        if (exercise != null)
            exercise.setUserAnswer(QuestionAnswers.none);
    }

    /**
     * Clears the answers stored for an exercise's questions.
     */
    public static void clearResultHisory(String exerId) {
        for (QuestionWrapper question : QuestionWrapper.getQuestionForExercise(exerId)) {
            // Resets the answer and check flags 0 to 9, then writes the question back under
            // exerId.
            question.setUserAnswer(QuestionAnswers.none);
            for (int i = 0; i < 10; i++)
                question.setCheck(i, false);
            QuestionWrapper.update(question, exerId);
        }
    }

    /**
     * The signed-in user's picture: the one last set, else the one stored for the user, else null.
     */
    public static Bitmap getAvatar(Context context) {
        if (avatar == null) {
            // Read from the files directory under a name built from the stored ID. A missing or
            // undecodable file leaves avatar null, so the next call tries again.
            File file = new File(context.getFilesDir(), "usravtr" + get(context, "ID"));
            if (file.exists())
                avatar = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return avatar;
    }

    public static void setAvtr(Bitmap bitmap) {
        // Replaces only the cached picture and leaves the stored file as it is, so a new process
        // shows the file's picture again.
        avatar = bitmap;
    }

    /**
     * A picture from its base64 text; null for null, empty or undecodable text.
     */
    public static Bitmap decodeBase64(String input) {
        if (input == null || input.isEmpty())
            return null;
        try {
            // A malformed input makes decode throw IllegalArgumentException, which is caught
            // below; bytes that are not an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Bitmap bitmapFromString(String input) {
        return decodeBase64(input);
    }

    /**
     * Reads to the end of in without closing it; the caller owns the stream.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
            bytes.write(buffer, 0, count);
        return bytes.toByteArray();
    }

    /**
     * Shrinks the picture, keeping its proportions, so that neither side exceeds maxImageSize.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize) {
        // A 2000x1000 picture with maxImageSize 500 gives ratio 0.25 and 500x250. Capping the
        // ratio at 1 means the picture is never enlarged, and max(1, ...) keeps a thin side from
        // rounding to 0, as 5000x2 at 100 would.
        float ratio = Math.min(1f, Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight()));
        return Bitmap.createScaledBitmap(realImage, Math.max(1, Math.round(ratio * realImage.getWidth())),
                Math.max(1, Math.round(ratio * realImage.getHeight())), true);
    }

    public static Bitmap flipImageHori(Bitmap source) {
        Matrix matrix = new Matrix();
        // preScale(-1, 1) mirrors left to right, and the bitmap is redrawn through the matrix with
        // filtering.
        matrix.preScale(-1f, 1f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static float dipToPixels(Context context, float dipValue) {
        // At density 2, 8 dip gives 16 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Shakes a field sideways to show that it needs attention.
     */
    public static void shakeBoxes(View view) {
        // CycleInterpolator(4) swings the offset between -8 and +8 dip four times in 500 ms and
        // ends at 0, so the field returns to its place.
        TranslateAnimation shake = new TranslateAnimation(0, dipToPixels(view.getContext(), 8), 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
    }
}
