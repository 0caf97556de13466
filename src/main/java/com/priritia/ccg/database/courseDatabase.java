/*
 * Maps one course row of the SQLite table crses to a Java object and back: fromMap fills an
 * instance from a key/value map, insert, update and insertOrUpdate write its fields as TEXT
 * columns, and getExerciseWithId and getExercises read rows back through decodeCursor. Every value
 * is held as a String and is parsed through NullableDouble only when a progress figure, try count
 * or percentage is computed. Instance methods such as setResult, setDownloaded and setunlocked
 * change fields and then write them to the row whose _exer_id equals this object's id, while
 * isDownloaded reloads that row first. The static progress methods sum the options and
 * exer_count_finish columns over all stored rows. The cover photo is loaded on a background thread
 * that downloads it, caches it in a private file and falls back to that file when the download
 * fails.
 */
package com.priritia.ccg.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.priritia.ccg.Mappable;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.wrapper.ReportsTriesWrapper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

/**
 * Extends Mappable, whose getStringValue helper fromMap uses to read each key.
 */
public class courseDatabase extends Mappable {

    /**
     * Type suffixes and separator concatenated into SQL_CREATE_ENTRIES; every column there is
     * declared with TEXT_TYPE, so numbers are stored as text.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String NUMBER_TYPE = " REAL";
    private static final String COMMA_SEP = ",";
    /**
     * Exercise id: every single-row query and update matches it against _exer_id. It is not num,
     * which getId returns.
     */
    private String id;
    private String app_name, price, num;
    private String overview;
    private String open;
    private String times;
    private String result;
    private String status;
    private String resultDetailsAvailable;
    private String tries;

    /**
     * Cover image, null until the loader thread sets it; that thread writes it and getPhoto reads
     * it.
     */
    public Bitmap bitmap;
    /**
     * Photo loader thread; while it is alive, loadPhotoAsync starts no second one.
     */
    private Thread thread;
    /**
     * Callback the loader thread runs when it finishes. Each loadPhotoAsync call replaces it, so a
     * running thread runs the callback of the most recent caller.
     */
    private Runnable onPostLoad;
    /**
     * Stored by getPhoto so the loader thread can open the private cache file.
     */
    private Context context;

    private String max;
    private String min;
    private String reports;
    /**
     * Filled from the reports JSON by setup, reached only through getReportsList.
     */
    private ArrayList<ReportsTriesWrapper> reportsTriesWrappers = new ArrayList<>();
    private String productId, photo, pdf, code, type;
    /**
     * options is written to the _exer_count column and exer_count to _exer_count2; options and
     * exer_count_finish are the two counts the progress methods combine.
     */
    private String options, exer_count_finish, is_downloaded, is_unlocked, exer_num, last_update, book_count, exer_count, is_free;

    /**
     * Used by decodeCursor, which then assigns the fields directly.
     */
    public courseDatabase() {
    }

    /**
     * Sets only app_name; every other field stays null, so toString works but isFree or needCode
     * would throw a NullPointerException on this object.
     */
    public courseDatabase(String app_name) {
        this.app_name = app_name;
    }

    /**
     * Column names for the crses table; _ID comes from BaseColumns and becomes the INTEGER PRIMARY
     * KEY.
     */
    public static abstract class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "crses";
        public static final String COLUMN_NAME_EXER_ID = "_exer_id";
        public static final String COLUMN_NAME_APP_NAME = "_app_name";
        public static final String COLUMN_NAME_PRICE = "_price";
        public static final String COLUMN_NAME_NUM = "_num";
        public static final String COLUMN_NAME_COVER = "_cover";
        public static final String COLUMN_NAME_STATUS = "_stat";
        public static final String COLUMN_NAME_RESULT = "_result";
        public static final String COLUMN_NAME_RESULT_DETAILS_AVAILABLE = "_resDetAvl";
        public static final String COLUMN_NAME_TIMES = "_times";
        public static final String COLUMN_NAME_OPEN = "_open";
        public static final String COLUMN_NAME_TRIES = "_tries";
        public static final String COLUMN_NAME_REPS = "_reps";
        public static final String COLUMN_NAME_MAX = "_max";
        public static final String COLUMN_NAME_MIN = "_min";
        public static final String COLUMN_NAME_PRODUCT_ID = "_productId";
        public static final String COLUMN_NAME_PRODUCT_photo = "_photo";
        public static final String COLUMN_NAME_PRODUCT_pdf = "_pdf";
        public static final String COLUMN_NAME_PRODUCT_book_code = "_book_code";
        public static final String COLUMN_NAME_PRODUCT_type = "_type";
        public static final String COLUMN_NAME_PRODUCT_EXER_COUNT = "_exer_count";
        public static final String COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH = "_exer_count_finsh";
        public static final String COLUMN_NAME_IS_DOWNLOADED = "_is_downloaded";
        public static final String COLUMN_NAME_is_unlocked = "_is_unlocked";
        public static final String COLUMN_NAME_exer_num = "_exer_num";
        public static final String COLUMN_NAME_last_update = "_last_update";
        public static final String COLUMN_NAME_book_count = "_book_count";
        public static final String COLUMN_NAME_exer_count = "_exer_count2";
        public static final String COLUMN_NAME_is_free = "_is_free";
    }

    /**
     * _exer_id carries no UNIQUE constraint, so one row per exercise holds only when rows go in
     * through insertOrUpdate.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FeedEntry.TABLE_NAME + " (" +
                    FeedEntry._ID + " INTEGER PRIMARY KEY," +
                    FeedEntry.COLUMN_NAME_EXER_ID + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_APP_NAME + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_PRICE + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_NUM + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_COVER + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_OPEN + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_TIMES + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_RESULT + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_STATUS + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_RESULT_DETAILS_AVAILABLE + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_REPS + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_MAX + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_MIN + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_PRODUCT_ID + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_PRODUCT_photo + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_PRODUCT_pdf + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_PRODUCT_book_code + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_PRODUCT_type + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_exer_num + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_last_update + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_book_count + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_exer_count + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_is_free + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_TRIES + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_IS_DOWNLOADED + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_is_unlocked + TEXT_TYPE +
                    " )";

    /**
     * Drops the whole table, removing every stored course row.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;

    /**
     * Parses reports into wrappers and then overlays the row stored for this id, so callers see
     * the locally persisted status rather than nothing.
     */
    private void setup() {
        JsonParser parser = new JsonParser();
        // reports must hold a JSON object with a reports array; getAsJsonObject throws when the
        // parsed value is not an object.
        JsonArray reps = parser.parse(reports).getAsJsonObject().getAsJsonArray("reports");
        for (int i = 0; i < reps.size(); i++) {
            ReportsTriesWrapper triesWrapper = new ReportsTriesWrapper();
            triesWrapper.decodeJson(reps.get(i));
            reportsTriesWrappers.add(triesWrapper);

        }
        // fromMap never sets status or resultDetailsAvailable, so these two come from the stored
        // row when one exists and stay as they are otherwise.
        courseDatabase exercise = getExerciseWithId(getexerId());
        if (exercise != null) {
            status = exercise.status;
            resultDetailsAvailable = exercise.resultDetailsAvailable;
        }
        // A missing result becomes "0" so later parsing has a value.
        if (result == null) result = "0";
    }


    /**
     * Scales result into the min..max range as a percentage, for example min 0, max 20, result 15
     * gives (15-0)/(20-0)*100 = 75.0. With max equal to min the double division yields Infinity or
     * NaN instead of throwing.
     */
    public double getProgress() {
        double max = NullableDouble.getDouble(this.max);
        double min = NullableDouble.getDouble(this.min);
        double res = NullableDouble.getDouble(this.result);
        return ((res - min) / (max - min)) * 100.0;
    }

    /**
     * Returns options first and exer_count_finish second, for example options "20" and
     * exer_count_finish "5" give "20/5".
     */
    public String getProgressText() {
        int num = NullableDouble.getDouble(this.exer_count_finish).intValue();
        int options = NullableDouble.getDouble(this.options).intValue();
        return "" + options + "/" + num;
    }


    /**
     * Requires is_free to be non-null; only the exact text "1" counts as free.
     */
    public boolean isFree() {
        return is_free.equals("1");
    }

    /**
     * A free course never needs buying; otherwise open must parse to 1, so open "1" gives false
     * and "0" or null gives true.
     */
    public boolean needToBuy() {
        if (isFree()) return false;
        return NullableDouble.getDouble(open).intValue() != 1;
    }

    /**
     * Requires code to be non-null. An empty code means no code is needed; otherwise the course
     * stays locked until setunlocked stores "1" in is_unlocked.
     */
    public boolean needCode() {
        if (code.isEmpty()) return false;
        return is_unlocked == null || is_unlocked.isEmpty();
    }

    /**
     * Reloads from the database first, so a setDownloaded call made through another instance for
     * the same id is seen here.
     */
    public boolean isDownloaded() {
        refresh();
        return is_downloaded != null && !is_downloaded.isEmpty();
    }

    /**
     * Expects a row for this id to exist. It copies every stored field except id and is_unlocked,
     * and leaves bitmap and the parsed reports list untouched.
     */
    private void refresh() {
        courseDatabase stored = getExerciseWithId(getexerId());
        this.app_name = stored.app_name;
        this.price = stored.price;
        this.num = stored.num;
        this.overview = stored.overview;
        this.open = stored.open;
        this.times = stored.times;
        this.result = stored.result;
        this.status = stored.status;
        this.resultDetailsAvailable = stored.resultDetailsAvailable;
        this.tries = stored.tries;
        this.max = stored.max;
        this.min = stored.min;
        this.reports = stored.reports;
        this.productId = stored.productId;
        this.photo = stored.photo;
        this.pdf = stored.pdf;
        this.code = stored.code;
        this.type = stored.type;
        this.options = stored.options;
        this.exer_count_finish = stored.exer_count_finish;
        this.exer_num = stored.exer_num;
        this.last_update = stored.last_update;
        this.book_count = stored.book_count;
        this.exer_count = stored.exer_count;
        this.is_free = stored.is_free;
        this.is_downloaded = stored.is_downloaded;

    }

    /**
     * Returns num, not the exercise id; use getexerId for the key the database methods match on.
     */
    public String getId() {
        return num;
    }

    /**
     * Returns the first row, by ascending _exer_id, whose _exer_id equals exerId, or null when
     * there is none; the value is bound as a query argument rather than pasted into the SQL.
     */
    public static courseDatabase getExerciseWithId(String exerId) {
        String selection = courseDatabase.FeedEntry.COLUMN_NAME_EXER_ID + "=?";
        String[] arg = new String[1];
        arg[0] = exerId;
        String sortOrder = courseDatabase.FeedEntry.COLUMN_NAME_EXER_ID + " ASC";
        // The order of this projection must match the column indexes decodeCursor reads.
        String[] projection = {
                courseDatabase.FeedEntry.COLUMN_NAME_EXER_ID,
                courseDatabase.FeedEntry.COLUMN_NAME_APP_NAME,
                courseDatabase.FeedEntry.COLUMN_NAME_PRICE,
                courseDatabase.FeedEntry.COLUMN_NAME_NUM,
                courseDatabase.FeedEntry.COLUMN_NAME_COVER,
                courseDatabase.FeedEntry.COLUMN_NAME_OPEN,
                courseDatabase.FeedEntry.COLUMN_NAME_TIMES,
                courseDatabase.FeedEntry.COLUMN_NAME_RESULT,
                courseDatabase.FeedEntry.COLUMN_NAME_STATUS,
                courseDatabase.FeedEntry.COLUMN_NAME_TRIES,
                courseDatabase.FeedEntry.COLUMN_NAME_MAX,
                courseDatabase.FeedEntry.COLUMN_NAME_MIN,
                courseDatabase.FeedEntry.COLUMN_NAME_RESULT_DETAILS_AVAILABLE,
                courseDatabase.FeedEntry.COLUMN_NAME_REPS,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_ID,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_photo,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_pdf,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_book_code,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_type,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH,
                courseDatabase.FeedEntry.COLUMN_NAME_IS_DOWNLOADED,
                courseDatabase.FeedEntry.COLUMN_NAME_is_unlocked,
                courseDatabase.FeedEntry.COLUMN_NAME_exer_num,
                courseDatabase.FeedEntry.COLUMN_NAME_last_update,
                courseDatabase.FeedEntry.COLUMN_NAME_book_count,
                courseDatabase.FeedEntry.COLUMN_NAME_exer_count,
                courseDatabase.FeedEntry.COLUMN_NAME_is_free
        };

        // Uses the application-wide helper held in PowerApp.mDbHelper.
        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

        Cursor c = db.query(
                courseDatabase.FeedEntry.TABLE_NAME,            // The table to query
                projection,                         // The columns to return
                selection,                       // The columns for the WHERE clause
                arg,                      // The values for the WHERE clause
                null,                               // don't group the rows
                null,                               // don't filter by row groups
                sortOrder                           // The sort order
        );
        c.moveToFirst();
        ArrayList<courseDatabase> list = new ArrayList<>();
        // No match returns null, unlike getExercises, which returns an empty list.
        if (c.getCount() <= 0) {
            c.close();
            return null;
        }

        // Every matching row is decoded, but only the first is returned.
        list.add(decodeCursor(c));

        while (c.moveToNext())
            list.add(decodeCursor(c));

        c.close();
        return list.get(0);
    }

    /**
     * Writes every column except _exer_id, _app_name, _num, _is_downloaded and _is_unlocked, which
     * keep their stored values. Returns the number of rows changed, 0 when no row has app.id.
     */
    public static long update(courseDatabase app) {
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_PRICE, app.price);
        values.put(FeedEntry.COLUMN_NAME_COVER, app.overview);
        values.put(FeedEntry.COLUMN_NAME_OPEN, app.open);
        values.put(FeedEntry.COLUMN_NAME_TIMES, app.times);
        values.put(FeedEntry.COLUMN_NAME_RESULT, app.result);
        values.put(FeedEntry.COLUMN_NAME_STATUS, app.status);
        values.put(FeedEntry.COLUMN_NAME_RESULT_DETAILS_AVAILABLE, app.resultDetailsAvailable);
        values.put(FeedEntry.COLUMN_NAME_TRIES, app.tries);
        values.put(FeedEntry.COLUMN_NAME_MAX, app.max);
        values.put(FeedEntry.COLUMN_NAME_MIN, app.min);
        values.put(FeedEntry.COLUMN_NAME_REPS, app.reports);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_ID, app.productId);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_photo, app.photo);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_pdf, app.pdf);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_book_code, app.code);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_type, app.type);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT, app.options);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH, app.exer_count_finish);
        values.put(FeedEntry.COLUMN_NAME_exer_num, app.exer_num);
        values.put(FeedEntry.COLUMN_NAME_last_update, app.last_update);
        values.put(FeedEntry.COLUMN_NAME_book_count, app.book_count);
        values.put(FeedEntry.COLUMN_NAME_exer_count, app.exer_count);
        values.put(FeedEntry.COLUMN_NAME_is_free, app.is_free);
        // Rows are matched on app.id, so an object with a null id updates nothing.
        return db.update(FeedEntry.TABLE_NAME, values, FeedEntry.COLUMN_NAME_EXER_ID + "=?", new String[]{app.id});
    }

    /**
     * Sets the field and the stored flag to "1", then broadcasts the REFRESH_EXER action so
     * receivers can reload.
     */
    public long setDownloaded(Context c) {
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_IS_DOWNLOADED, "1");
        is_downloaded = "1";
        long updatedRows = db.update(FeedEntry.TABLE_NAME, values, FeedEntry.COLUMN_NAME_EXER_ID + "=?", new String[]{id});
        c.sendBroadcast(new Intent("com.priritia.ccg.REFRESH_EXER"));
        return updatedRows;
    }

    /**
     * Marks the course unlocked in memory and in its row, which makes needCode return false.
     */
    public long setunlocked() {
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_is_unlocked, "1");
        is_unlocked = "1";
        return db.update(FeedEntry.TABLE_NAME, values, FeedEntry.COLUMN_NAME_EXER_ID + "=?", new String[]{id});
    }

    /**
     * Records a new result: marks the course for sync, marks report details available and adds one
     * to tries, then persists them. update runs last so all four changes reach the row.
     */
    public void setResult(String result) {
        this.result = result;
        requestSync();
        setReportDetailsAvailable();
        increaseTimes();
        update(this);
    }

    /**
     * The flag is "1" or "0", and only "1" reads as available.
     */
    public void setReportDetailsAvailable() {
        resultDetailsAvailable = "1";
    }

    public void setReportDetailsUnavailable() {
        resultDetailsAvailable = "0";
    }

    /**
     * A null flag, as on a fresh row, counts as unavailable.
     */
    public boolean isReportDetailsAvailable() {
        if (resultDetailsAvailable == null) return false;
        return resultDetailsAvailable.equals("1");
    }

    /**
     * intValue drops any fractional part of the parsed result.
     */
    public int getResult() {
        return NullableDouble.getDouble(result).intValue();
    }

    /**
     * Increments tries, not times; tries "2" becomes "3".
     */
    public void increaseTimes() {
        tries = "" + (NullableDouble.getDouble(tries).intValue() + 1);
    }

    /**
     * Status "1" marks the row for sync, and getTries adds this 1 to the try count.
     */
    public void requestSync() {
        status = "1";
    }

    /**
     * A null status reads as "0".
     */
    public String getStatus() {
        if (status == null)
            return "0";
        return status;
    }

    public String getexerId() {
        return id;
    }

    public String getTimes() {
        return times;
    }

    public static int getMyTotalScorePercentage(Context context) {
        ArrayList<BookExercisesWrapper> exercisesWrappers = BookExercisesWrapper.getAllExers();
        int total = 0;
        if (exercisesWrappers.size() == 0)
            return 0;
        else total = 0 / exercisesWrappers.size();
        return total;
    }

    public static int getMaxTotal() {
        ArrayList<BookExercisesWrapper> exercisesWrappers = BookExercisesWrapper.getAllExers();
        return exercisesWrappers.size();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMin() {
        return min;
    }

    /**
     * setup fills the list on the first call that finds it empty; later calls return it as it is.
     */
    public ArrayList<ReportsTriesWrapper> getReportsList() {
        // When the reports array is empty the list stays empty, so setup parses again on every
        // call.
        if (reportsTriesWrappers.isEmpty())
            setup();
        return reportsTriesWrappers;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getNum() {
        return num;
    }

    /**
     * Returns the pdf link.
     */
    public String getFileUrl() {
        return pdf;
    }

    public String getCode() {
        return code;
    }

    public String getExerNum() {
        return exer_num;
    }

    /**
     * Returns last_update.
     */
    public String getLatestUodate() {
        return last_update;
    }

    public String getBooksCount() {
        return book_count;
    }

    public String getExersCount() {
        return exer_count;
    }

    public String getOverview() {
        return overview;
    }

    /**
     * Reads each field from its map key, for example "name" into app_name and "exer_result" into
     * result. status, resultDetailsAvailable, is_downloaded and is_unlocked are not read and keep
     * whatever value they had.
     */
    @Override
    public Mappable fromMap(Map map) {
        id = getStringValue(map, "id");
        this.app_name = getStringValue(map, "name");
        this.price = getStringValue(map, "price");
        this.num = getStringValue(map, "num");
        this.overview = getStringValue(map, "overview");
        this.open = getStringValue(map, "open");
        this.tries = getStringValue(map, "tries");
        this.times = getStringValue(map, "times");
        this.max = getStringValue(map, "max");
        this.min = getStringValue(map, "min");
        this.reports = getStringValue(map, "reports");
        this.productId = getStringValue(map, "product_id");
        this.result = getStringValue(map, "exer_result");
        this.photo = getStringValue(map, "photo_link");
        this.pdf = getStringValue(map, "pdf");
        this.code = getStringValue(map, "code");
        this.type = getStringValue(map, "type");
        this.options = getStringValue(map, "options");
        this.exer_count_finish = getStringValue(map, "exer_count_finish");
        this.exer_num = getStringValue(map, "exer_num");
        this.last_update = getStringValue(map, "last_update");
        this.book_count = getStringValue(map, "book_count");
        this.exer_count = getStringValue(map, "exer_count");
        this.is_free = getStringValue(map, "is_free");
        return this;
    }

    /**
     * Adds a new row with no existence check, so calling it twice for one id leaves two rows.
     * _is_downloaded and _is_unlocked are not written, so they start null. Returns the new row id,
     * or -1 when SQLite reports an error.
     */
    public static long insert(courseDatabase app) {
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_EXER_ID, app.id);
        values.put(FeedEntry.COLUMN_NAME_APP_NAME, app.app_name);
        values.put(FeedEntry.COLUMN_NAME_PRICE, app.price);
        values.put(FeedEntry.COLUMN_NAME_NUM, app.num);
        values.put(FeedEntry.COLUMN_NAME_COVER, app.overview);
        values.put(FeedEntry.COLUMN_NAME_OPEN, app.open);
        values.put(FeedEntry.COLUMN_NAME_TIMES, app.times);
        values.put(FeedEntry.COLUMN_NAME_RESULT, app.result);
        values.put(FeedEntry.COLUMN_NAME_STATUS, app.status);
        values.put(FeedEntry.COLUMN_NAME_RESULT_DETAILS_AVAILABLE, app.resultDetailsAvailable);
        values.put(FeedEntry.COLUMN_NAME_TRIES, app.tries);
        values.put(FeedEntry.COLUMN_NAME_MAX, app.max);
        values.put(FeedEntry.COLUMN_NAME_MIN, app.min);
        values.put(FeedEntry.COLUMN_NAME_REPS, app.reports);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_ID, app.productId);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_photo, app.photo);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_pdf, app.pdf);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_book_code, app.code);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_type, app.type);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT, app.options);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH, app.exer_count_finish);
        values.put(FeedEntry.COLUMN_NAME_exer_num, app.exer_num);
        values.put(FeedEntry.COLUMN_NAME_last_update, app.last_update);
        values.put(FeedEntry.COLUMN_NAME_book_count, app.book_count);
        values.put(FeedEntry.COLUMN_NAME_exer_count, app.exer_count);
        values.put(FeedEntry.COLUMN_NAME_is_free, app.is_free);
        return db.insert(FeedEntry.TABLE_NAME, null, values);
    }

    /**
     * Synchronized on the class, so two callers of this method cannot both find no row and both
     * insert. It returns 0 after an update, otherwise the new row id or -1.
     */
    public synchronized static long insertOrUpdate(courseDatabase app) {
        if (getExerciseWithId(app.getexerId()) != null) {
            update(app);
            return 0;
        }
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_EXER_ID, app.id);
        values.put(FeedEntry.COLUMN_NAME_APP_NAME, app.app_name);
        values.put(FeedEntry.COLUMN_NAME_PRICE, app.price);
        values.put(FeedEntry.COLUMN_NAME_NUM, app.num);
        values.put(FeedEntry.COLUMN_NAME_COVER, app.overview);
        values.put(FeedEntry.COLUMN_NAME_OPEN, app.open);
        values.put(FeedEntry.COLUMN_NAME_TIMES, app.times);
        values.put(FeedEntry.COLUMN_NAME_RESULT, app.result);
        values.put(FeedEntry.COLUMN_NAME_STATUS, app.status);
        values.put(FeedEntry.COLUMN_NAME_RESULT_DETAILS_AVAILABLE, app.resultDetailsAvailable);
        values.put(FeedEntry.COLUMN_NAME_TRIES, app.tries);
        values.put(FeedEntry.COLUMN_NAME_MAX, app.max);
        values.put(FeedEntry.COLUMN_NAME_MIN, app.min);
        values.put(FeedEntry.COLUMN_NAME_REPS, app.reports);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_ID, app.productId);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_photo, app.photo);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_pdf, app.pdf);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_book_code, app.code);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_type, app.type);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT, app.options);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH, app.exer_count_finish);
        values.put(FeedEntry.COLUMN_NAME_exer_num, app.exer_num);
        values.put(FeedEntry.COLUMN_NAME_last_update, app.last_update);
        values.put(FeedEntry.COLUMN_NAME_book_count, app.book_count);
        values.put(FeedEntry.COLUMN_NAME_exer_count, app.exer_count);
        values.put(FeedEntry.COLUMN_NAME_is_free, app.is_free);
        return db.insert(FeedEntry.TABLE_NAME, null, values);
    }

    /**
     * Inserts each course on its own, one statement per row, with no existence check.
     */
    public static void insert(ArrayList<courseDatabase> exercises) {
        for (courseDatabase course : exercises) {
            insert(course);
        }
    }

    /**
     * Loads every course row, decoding each with decodeCursor.
     */
    public static ArrayList<courseDatabase> getExercises() {

        String[] projection = {
                courseDatabase.FeedEntry.COLUMN_NAME_EXER_ID,
                courseDatabase.FeedEntry.COLUMN_NAME_APP_NAME,
                courseDatabase.FeedEntry.COLUMN_NAME_PRICE,
                courseDatabase.FeedEntry.COLUMN_NAME_NUM,
                courseDatabase.FeedEntry.COLUMN_NAME_COVER,
                courseDatabase.FeedEntry.COLUMN_NAME_OPEN,
                courseDatabase.FeedEntry.COLUMN_NAME_TIMES,
                courseDatabase.FeedEntry.COLUMN_NAME_RESULT,
                courseDatabase.FeedEntry.COLUMN_NAME_STATUS,
                courseDatabase.FeedEntry.COLUMN_NAME_TRIES,
                courseDatabase.FeedEntry.COLUMN_NAME_MAX,
                courseDatabase.FeedEntry.COLUMN_NAME_MIN,
                courseDatabase.FeedEntry.COLUMN_NAME_RESULT_DETAILS_AVAILABLE,
                courseDatabase.FeedEntry.COLUMN_NAME_REPS,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_ID,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_photo,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_pdf,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_book_code,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_type,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT,
                courseDatabase.FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH,
                courseDatabase.FeedEntry.COLUMN_NAME_IS_DOWNLOADED,
                courseDatabase.FeedEntry.COLUMN_NAME_is_unlocked,
                courseDatabase.FeedEntry.COLUMN_NAME_exer_num,
                courseDatabase.FeedEntry.COLUMN_NAME_last_update,
                courseDatabase.FeedEntry.COLUMN_NAME_book_count,
                courseDatabase.FeedEntry.COLUMN_NAME_exer_count,
                courseDatabase.FeedEntry.COLUMN_NAME_is_free
        };

        // _num is TEXT, so rows sort as text: "10" comes before "9".
        String sortOrder = courseDatabase.FeedEntry.COLUMN_NAME_NUM + " ASC";
        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

        Cursor c = db.query(
                courseDatabase.FeedEntry.TABLE_NAME,            // The table to query
                projection,                         // The columns to return
                null,                       // The columns for the WHERE clause
                null,                      // The values for the WHERE clause
                null,                               // don't group the rows
                null,                               // don't filter by row groups
                sortOrder                           // The sort order
        );

        c.moveToFirst();

        ArrayList<courseDatabase> list = new ArrayList<>();

        // An empty table gives an empty list, never null.
        if (c.getCount() == 0) {
            c.close();
            return list;
        }

        list.add(decodeCursor(c));

        while (c.moveToNext())
            list.add(decodeCursor(c));

        c.close();
        return list;
    }

    /**
     * Reads columns by position, so index n must be the nth name in the projection passed to the
     * query; reordering either one shifts every field.
     */
    private static courseDatabase decodeCursor(Cursor c) {
        courseDatabase app = new courseDatabase();
        app.id = c.getString(0);
        app.app_name = c.getString(1);
        app.price = c.getString(2);
        app.num = c.getString(3);
        app.overview = c.getString(4);
        app.open = c.getString(5);
        app.times = c.getString(6);
        app.result = c.getString(7);
        app.status = c.getString(8);
        app.tries = c.getString(9);
        app.max = c.getString(10);
        app.min = c.getString(11);
        app.resultDetailsAvailable = c.getString(12);
        app.reports = c.getString(13);
        app.productId = c.getString(14);
        app.photo = c.getString(15);
        app.pdf = c.getString(16);
        app.code = c.getString(17);
        app.type = c.getString(18);
        app.options = c.getString(19);
        app.exer_count_finish = c.getString(20);
        app.is_downloaded = c.getString(21);
        app.is_unlocked = c.getString(22);
        app.exer_num = c.getString(23);
        app.last_update = c.getString(24);
        app.book_count = c.getString(25);
        app.exer_count = c.getString(26);
        app.is_free = c.getString(27);


        return app;
    }

    /**
     * Returns app_name, which may be null for objects that never received a name.
     */
    @Override
    public String toString() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    /**
     * Counts rows by querying only _ID and reading the cursor's row count.
     */
    public static long getCount() {
        String[] projection = {
                courseDatabase.FeedEntry._ID
        };
        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();
        Cursor c = db.query(
                courseDatabase.FeedEntry.TABLE_NAME,            // The table to query
                projection,                         // The columns to return
                null,                       // The columns for the WHERE clause
                null,                      // The values for the WHERE clause
                null,                               // don't group the rows
                null,                               // don't filter by row groups
                null                          // The sort order
        );
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Sums over all stored rows and builds an Arabic sentence with the finished total first and
     * the options total second; courses (10, 4) and (20, 5) give ex 9 and op 30.
     */
    public static String getMyTotalProgress() {
        int op = 0;
        int ex = 0;
        for (courseDatabase course : getExercises()) {
            op += NullableDouble.getDouble(course.options).intValue();
            ex += NullableDouble.getDouble(course.exer_count_finish).intValue();
        }
        return "(" + ex + ") تمرين محلول من أصل (" + op + ")";
    }

    /**
     * Here ex sums options and op sums exer_count_finish, so the text is total options over total
     * finished; the same two courses give "30/9".
     */
    public static String getMyTotalProgressSlash() {
        int op = 0;
        int ex = 0;
        for (courseDatabase course : getExercises()) {
            ex += NullableDouble.getDouble(course.options).intValue();
            op += NullableDouble.getDouble(course.exer_count_finish).intValue();
        }
        return "" + ex + "/" + op;
    }

    /**
     * Same sentence as getMyTotalProgress, built for this course alone.
     */
    public String getBookProgress() {
        int op = NullableDouble.getDouble(options).intValue();
        int ex = NullableDouble.getDouble(exer_count_finish).intValue();
        return "(" + ex + ") تمرين محلول من أصل (" + op + ")";
    }

    /**
     * Integer percentage of exer_count_finish over options; 5 of 20 gives 500/20 = 25, and options
     * 0 gives 0.
     */
    public int getBookProgressPercentage() {
        int op = NullableDouble.getDouble(exer_count_finish).intValue();
        int ex = NullableDouble.getDouble(options).intValue();
        if (ex == 0) return 0;
        op = (op * 100) / (ex == 0 ? 1 : ex);
        return op;
    }

    /**
     * Integer percentage of summed exer_count_finish over summed options, for example 9 of 30
     * gives 900/30 = 30. A zero total is replaced by 1 as the divisor.
     */
    public static int getMyTotalProgressPercentage() {
        int op = 0;
        int ex = 0;
        for (courseDatabase course : getExercises()) {
            op += NullableDouble.getDouble(course.options).intValue();
            ex += NullableDouble.getDouble(course.exer_count_finish).intValue();
        }
        op = (ex * 100) / (op == 0 ? 1 : op);
        return op;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Adds the sync status to tries, so tries "2" with status "1" gives 3.
     */
    public int getTries() {
        return NullableDouble.getDouble(tries).intValue() + NullableDouble.getDouble(status).intValue();
    }

    /**
     * A max that parses to 0 becomes 1.0, so dividing by the result stays finite.
     */
    public double getMax() {
        return NullableDouble.getDouble(max) == 0 ? 1.0 : NullableDouble.getDouble(max);
    }

    /**
     * Returns the current bitmap right away, which is null while the first load runs. The caller's
     * Runnable is how it learns the image arrived.
     */
    public Bitmap getPhoto(Runnable onloaded, Context context) {
        this.context = context;

        if (bitmap == null) loadPhotoAsync(onloaded);
        return bitmap;
    }

    /**
     * Records the callback first, so a load already in progress runs this caller's callback when
     * it finishes.
     */
    private void loadPhotoAsync(final Runnable onloaded) {
        onPostLoad = onloaded;
        if (thread != null && thread.isAlive()) return;
        // With an image already loaded, the callback runs at once on the calling thread.
        if (bitmap != null) {
            onloaded.run();
            return;
        }

        thread = new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    // Any failure here, including a null photo link or a decodeStream result of
                    // null making compress throw, falls to the catch block below.
                    URL url = new URL(photo);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream is = connection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    bitmap = BitmapFactory.decodeStream(bis);
                    // Caches the image as PNG in app-private storage under "img-crs-" plus the id;
                    // PNG is lossless, so the quality argument of 1 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 1, context.openFileOutput("img-crs-" + id, Context.MODE_PRIVATE));
                    bis.close();
                    is.close();
                } catch (Exception e) {
                    // Fall back to the cached copy when the download fails
                    try {
                        FileInputStream fileInputStream = context.openFileInput("img-crs-" + id);
                        bitmap = BitmapFactory.decodeStream(fileInputStream);
                    } catch (Exception eq) {
                        // When the cache read also fails, bitmap keeps its previous value, usually
                        // null.
                        eq.printStackTrace();
                    }
                }
                // The callback runs on this background thread, not the UI thread, and any
                // exception it throws is swallowed.
                if (onPostLoad != null) {
                    try {
                        onPostLoad.run();
                    } catch (Exception ignore) {
                    }
                }

            }
        };
        thread.start();

    }

}
