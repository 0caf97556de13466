/*
 * Keeps exercise records in a local SQLite table and also acts as the in-memory record for one
 * exercise. A record is built either from a server map through fromMap, which then calls setup, or
 * from a cursor row through decodeCursor. All database access goes through PowerApp.mDbHelper.
 * Lookups match on the num column, while update, setDownloaded and setunlocked match on the exer
 * id column, so a record must carry both values for its writes to reach the row it was read from.
 * The instance methods change fields in memory, and only setResult and setCalculateCheck write
 * them back through update.
 */
package com.priritia.ccg.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.provider.BaseColumns;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.priritia.ccg.Mappable;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.wrapper.ReportsTriesWrapper;

import java.util.ArrayList;
import java.util.Map;

/**
 * Each field holds the raw text of one column, and numbers stay as strings until
 * NullableDouble.getDouble converts them. Progress helpers, the lock and download flags, the tries
 * counter and the lazily decoded cover image all read from these same string fields.
 */
public class exercisesDatabase extends Mappable {
    /**
     * Cache filled by getPhoto. Once it is non-null it is returned as is, so a later change to
     * photo does not reach it.
     */
    public Bitmap bitmap;
    /**
     * Server and exer id column value, used as the key for every UPDATE. It is distinct from num,
     * which getId returns and lookups match on.
     */
    private String id;
    private String app_name;
    private String price;
    private String num;
    private String cover;
    private String open;
    private String result;
    private String times;
    private String status;
    /**
     * Serves as a numeric counter for increaseTimes and getTries, and also as the "Y" marker
     * written by setCalculateCheck, so both uses share one column.
     */
    private String tries;
    private String max;
    private String min;
    private String resultDetailsAvailable;
    private String reports;
    private String productId;
    private String photo;
    private String pdf;
    private String book_code;
    private String type;
    private String is_downloaded;
    private String is_unlocked;
    private String exer_count;
    private String exer_count_finish;
    private String exer_num;
    /**
     * Filled by setup from the reports JSON. setup only appends, so calling fromMap twice on one
     * object leaves each report in the list twice.
     */
    private ArrayList<ReportsTriesWrapper> reportsTriesWrappers = new ArrayList<>();



    /**
     * Sets only app_name, so every other field stays null until fromMap or a cursor fills it.
     */
    public exercisesDatabase(String app_name) {
        this.app_name = app_name;
    }

    public exercisesDatabase() {
    }


    /**
     * Column names for the exercise table. _ID comes from BaseColumns. decodeCursor reads by
     * position, so these names matter in the projections only through the order in which they are
     * listed.
     */
    public static abstract class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "exercise";
        public static final String COLUMN_NAME_EXER_ID = "_exer_id";
        public static final String COLUMN_NAME_APP_NAME = "_app_name";
        public static final String COLUMN_NAME_PRICE = "_price";
        public static final String COLUMN_NAME_NUM = "_num";
        public static final String COLUMN_NAME_COVER = "_cover";
        public static final String COLUMN_NAME_OPEN = "_open";
        public static final String COLUMN_NAME_TIMES = "_times";
        public static final String COLUMN_NAME_RESULT = "_result";
        public static final String COLUMN_NAME_STATUS = "_stat";
        public static final String COLUMN_NAME_RESULT_DETAILS_AVAILABLE = "_resDetAvl";
        public static final String COLUMN_NAME_TRIES = "_tries";
        public static final String COLUMN_NAME_MAX = "_max";
        public static final String COLUMN_NAME_MIN = "_min";
        public static final String COLUMN_NAME_REPS = "_reps";
        public static final String COLUMN_NAME_PRODUCT_ID = "_productId";
        public static final String COLUMN_NAME_PRODUCT_photo = "_photo";
        public static final String COLUMN_NAME_PRODUCT_pdf = "_pdf";
        public static final String COLUMN_NAME_PRODUCT_book_code = "_book_code";
        public static final String COLUMN_NAME_PRODUCT_type = "_type";
        public static final String COLUMN_NAME_PRODUCT_EXER_COUNT = "_exer_count";
        public static final String COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH = "_exer_count_finsh";
        public static final String COLUMN_NAME_IS_DOWNLOADED = "_is_downloaded";
        public static final String COLUMN_NAME_exer_num = "_exer_num";
        public static final String COLUMN_NAME_is_unlocked = "_is_unlocked";
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String NUMBER_TYPE = " REAL";
    private static final String COMMA_SEP = ",";
    /**
     * Every data column is created as TEXT, so SQLite compares and sorts the values as text. For
     * example, ORDER BY _num ASC puts "10" before "9".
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
                    FeedEntry.COLUMN_NAME_TRIES + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_IS_DOWNLOADED + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_is_unlocked + TEXT_TYPE +
                    " )";

    /**
     * Drops the whole table, and every stored flag with it, such as downloaded, unlocked and
     * status.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;


    /**
     * Copies server keys into fields, mapping "exer_result" to result and "product_id" to
     * productId. Status, result details, downloaded and unlocked never come from the map. setup
     * must run last because it needs reports and num already set.
     */
    @Override
    public Mappable fromMap(Map map) {
        this.id = getStringValue(map, "id");
        this.app_name = getStringValue(map, "app_name");
        this.price = getStringValue(map, "price");
        this.num = getStringValue(map, "num");
        this.cover = getStringValue(map, "cover");
        this.open = getStringValue(map, "open");
        this.tries = getStringValue(map, "tries");
        this.times = getStringValue(map, "times");
        this.max = getStringValue(map, "max");
        this.min = getStringValue(map, "min");
        this.reports = getStringValue(map, "reports");
        this.productId = getStringValue(map, "product_id");
        this.result = getStringValue(map, "exer_result");
        this.photo = getStringValue(map, "photo");
        this.pdf = getStringValue(map, "pdf");
        this.book_code = getStringValue(map, "book_code");
        this.type = getStringValue(map, "type");
        this.exer_count = getStringValue(map, "exer_count");
        this.exer_count_finish = getStringValue(map, "exer_count_finish");
        this.exer_num = getStringValue(map, "exer_num");
        setup();
        return this;
    }

    /**
     * Parses reports, merges in local state from the stored row, and defaults result. Because it
     * calls getExerciseWithId, it reads the database every time it runs.
     */
    private void setup() {
        JsonParser parser = new JsonParser();
        // reports must be a JSON object with a "reports" array. A null or differently shaped
        // string makes the parse or the getAsJsonArray chain fail before the loop starts.
        JsonArray array = parser.parse(reports).getAsJsonObject().getAsJsonArray("reports");
        for (int i = 0; i < array.size(); i++) {
            ReportsTriesWrapper triesWrapper = new ReportsTriesWrapper();
            triesWrapper.decodeJson(array.get(i));
            reportsTriesWrappers.add(triesWrapper);
        }
        // Only status and resultDetailsAvailable are carried over from the stored row. This keeps
        // a pending sync flag and the details flag across a server refresh. With no stored row for
        // this num, both keep whatever they held before.
        exercisesDatabase toCopy = getExerciseWithId(this.num);
        if (toCopy != null){
            this.status = toCopy.status;
            this.resultDetailsAvailable = toCopy.resultDetailsAvailable;
        }
        // Makes getResult and getProgress see "0" for a server record that has no exer_result.
        if (result == null)
            result = "0";
    }

    /**
     * Scales result linearly between min and max. For example, result 7, min 2 and max 12 gives
     * (7-2)/(12-2)*100 = 50.0. This is double arithmetic, so equal min and max give infinity or
     * NaN instead of throwing.
     */
    public double getProgress() {
        return ((NullableDouble.getDouble(this.result) - NullableDouble.getDouble(this.min)) / (NullableDouble.getDouble(this.max) - NullableDouble.getDouble(this.min))) * 100;
    }

    /**
     * Puts the total count first and the finished count second. For example, exer_count "20" and
     * exer_count_finish "5" give "20/5", with fractions cut off by intValue.
     */
    public String getProgressText() {
        return NullableDouble.getDouble(this.exer_count).intValue() + "/" + NullableDouble.getDouble(this.exer_count_finish).intValue();
    }
    /**
     * A record with an empty book_code never needs a code. Otherwise a code is needed until
     * is_unlocked holds a non-empty value, which setunlocked provides. book_code must not be null
     * here, because isEmpty is called on it directly.
     */
    public boolean needCode(){
        if(book_code.isEmpty()){
            return false;
        }

        if(is_unlocked==null || is_unlocked.isEmpty()){return true;}
        else {
            return false;
        }
    }
    /**
     * Reads the stored row first through refresh, so a download recorded by another instance is
     * seen. This relies on a row with this num existing.
     */
    public boolean isDownloaded() {
        refresh();
        return this.is_downloaded!=null && !is_downloaded.isEmpty();
    }
    /**
     * This copies every stored column except id and is_unlocked, which keep their in-memory
     * values. The row is looked up by num, the column getExerciseWithId matches. A row must exist;
     * if the lookup returns null, the first field read throws NullPointerException.
     */
    private void refresh() {
        exercisesDatabase exerciseWithId =exercisesDatabase.getExerciseWithId(this.num);
        this.app_name = exerciseWithId.app_name;
        this.price = exerciseWithId.price;
        this.num = exerciseWithId.num;
        this.cover = exerciseWithId.cover;
        this.open = exerciseWithId.open;
        this.times = exerciseWithId.times;
        this.result = exerciseWithId.result;
        this.status = exerciseWithId.status;
        this.resultDetailsAvailable = exerciseWithId.resultDetailsAvailable;
        this.tries = exerciseWithId.tries;
        this.max = exerciseWithId.max;
        this.min = exerciseWithId.min;
        this.reports = exerciseWithId.reports;
        this.productId = exerciseWithId.productId;
        this.photo = exerciseWithId.photo;
        this.pdf = exerciseWithId.pdf;
        this.book_code = exerciseWithId.book_code;
        this.type = exerciseWithId.type;
        this.exer_count = exerciseWithId.exer_count;
        this.exer_count_finish = exerciseWithId.exer_count_finish;
        this.exer_num = exerciseWithId.exer_num;
        this.is_downloaded = exerciseWithId.is_downloaded;
    }

    /**
     * Returns num, not the exer id. Callers that need the UPDATE key must use getexerId.
     */
    public String getId() {
        return this.num;
    }

    /**
     * Matches on the num column despite the parameter name. All matching rows are decoded into a
     * list, but only the first one in ascending num order is returned. Null is returned when
     * nothing matches, and callers such as setup and insertOrUpdate branch on that.
     */
    public static exercisesDatabase getExerciseWithId(String Id) {
        String[] projection = {
                FeedEntry.COLUMN_NAME_EXER_ID,
                FeedEntry.COLUMN_NAME_APP_NAME,
                FeedEntry.COLUMN_NAME_PRICE,
                FeedEntry.COLUMN_NAME_NUM,
                FeedEntry.COLUMN_NAME_COVER,
                FeedEntry.COLUMN_NAME_OPEN,
                FeedEntry.COLUMN_NAME_TIMES,
                FeedEntry.COLUMN_NAME_RESULT,
                FeedEntry.COLUMN_NAME_STATUS,
                FeedEntry.COLUMN_NAME_TRIES,
                FeedEntry.COLUMN_NAME_MAX,
                FeedEntry.COLUMN_NAME_MIN,
                FeedEntry.COLUMN_NAME_RESULT_DETAILS_AVAILABLE,
                FeedEntry.COLUMN_NAME_REPS,
                FeedEntry.COLUMN_NAME_PRODUCT_ID,
                FeedEntry.COLUMN_NAME_PRODUCT_photo,
                FeedEntry.COLUMN_NAME_PRODUCT_pdf,
                FeedEntry.COLUMN_NAME_PRODUCT_book_code,
                FeedEntry.COLUMN_NAME_PRODUCT_type,
                FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT,
                FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH,
                FeedEntry.COLUMN_NAME_IS_DOWNLOADED,
                FeedEntry.COLUMN_NAME_is_unlocked,
                FeedEntry.COLUMN_NAME_exer_num,
        };

        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();
        // The value is bound as a selection argument, so it is compared as text against the TEXT
        // column.
        String selection = FeedEntry.COLUMN_NAME_NUM + "=?";
        String[] selectionArgs = {Id};

        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                FeedEntry.COLUMN_NAME_NUM + " ASC"
        );
        cursor.moveToFirst();
        ArrayList<exercisesDatabase> exers = new ArrayList<exercisesDatabase>();
        // The empty check closes the cursor before returning, so no path leaves the cursor open.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        exers.add(decodeCursor(cursor));
        while (cursor.moveToNext()) {
            exers.add(decodeCursor(cursor));
        }
        cursor.close();
        // When several rows share a num, the rest are read and then dropped, and ties in the sort
        // leave the choice of row to SQLite.
        return exers.get(0);
    }

    /**
     * Writes the mutable fields to the row whose exer id equals exer.id. It leaves app_name, num,
     * is_downloaded and is_unlocked untouched, so those columns change only through insert,
     * setDownloaded or setunlocked. It returns the number of rows changed, which is 0 when exer.id
     * matches nothing.
     */
    public static long update(exercisesDatabase exer) {
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_PRICE, exer.price);
        values.put(FeedEntry.COLUMN_NAME_COVER, exer.cover);
        values.put(FeedEntry.COLUMN_NAME_OPEN, exer.open);
        values.put(FeedEntry.COLUMN_NAME_TIMES, exer.times);
        values.put(FeedEntry.COLUMN_NAME_RESULT, exer.result);
        values.put(FeedEntry.COLUMN_NAME_STATUS, exer.status);
        values.put(FeedEntry.COLUMN_NAME_RESULT_DETAILS_AVAILABLE, exer.resultDetailsAvailable);
        values.put(FeedEntry.COLUMN_NAME_TRIES, exer.tries);
        values.put(FeedEntry.COLUMN_NAME_MAX, exer.max);
        values.put(FeedEntry.COLUMN_NAME_MIN, exer.min);
        values.put(FeedEntry.COLUMN_NAME_REPS, exer.reports);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_ID, exer.productId);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_photo,exer.photo);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_pdf,exer.pdf);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_book_code,exer.book_code);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_type,exer.type);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT,exer.exer_count);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH,exer.exer_count_finish);
        values.put(FeedEntry.COLUMN_NAME_exer_num,exer.exer_num);

        // The row is keyed by id here, while reads are keyed by num.
        String selection = FeedEntry.COLUMN_NAME_EXER_ID + "=?";
        String[] selectionArgs = {exer.id};
        return db.update(
                FeedEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }
    /**
     * Updates the stored flag and this instance together, so isDownloaded returns true both from
     * here and from other instances that call refresh.
     */
    public long setDownloaded( Context context){
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_IS_DOWNLOADED,"1");
        this.is_downloaded = "1";
        String selection = FeedEntry.COLUMN_NAME_EXER_ID + "=?";
        String[] selectionArgs = {id};
        long updatedRows = db.update(
                FeedEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
        // The broadcast is sent even when no row matched, because updatedRows is not checked
        // first.
        Intent broadcast = new Intent("com.priritia.ccg.REFRESH_EXER");
        context.sendBroadcast(broadcast);
        return updatedRows;

    }
    /**
     * Same pattern as setDownloaded but sends no broadcast. After this, needCode returns false for
     * this instance.
     */
    public long setunlocked(){
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_is_unlocked,"1");
        this.is_unlocked = "1";
        String selection = FeedEntry.COLUMN_NAME_EXER_ID + "=?";
        String[] selectionArgs = {id};
        return db.update(
                FeedEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }
    /**
     * Records a new attempt. The order matters: status becomes "1" to mark it for sync, the
     * details flag is set, and tries is incremented. Only then does update persist all of it, so a
     * change made after update would stay in memory only.
     */
    public void setResult(String result) {
        this.result = result;
        requestSync();
        setReportDetailsAvailable();
        increaseTimes();
        // Persists by exer id, so the call has no effect on the database if id is null or matches
        // no row.
        update(this);
    }

    public void setReportDetailsAvailable() {
        this.resultDetailsAvailable = "1";
    }

    public void setReportDetailsUnavailable() {
        this.resultDetailsAvailable = "0";
    }

    /**
     * Only the exact text "1" counts as available, so "0", null and any other text return false.
     */
    public boolean isReportDetailsAvailable() {
        if (this.resultDetailsAvailable == null) return false;
        else return this.resultDetailsAvailable.equals("1");
    }

    public int getResult() {
        return NullableDouble.getDouble(result).intValue();
    }

    /**
     * Increments tries, not times, despite the method name. For example, tries "2" becomes "3".
     */
    public void increaseTimes() {
        int newTries = NullableDouble.getDouble(this.tries).intValue() + 1;
        this.tries = (String.valueOf(newTries));
    }

    public void requestSync() {
        this.status = "1";
    }

    /**
     * A record never marked by requestSync or copied from a stored row reports "0".
     */
    public String getStatus() {
        return this.status == null ? "0" : this.status;
    }

    public String getexerId() {
        return this.id;
    }


    public String getTimes() {
        return times;
    }


    public static int getMyTotalScorePercentage(Context context) {
        ArrayList<BookExercisesWrapper> exercises = BookExercisesWrapper.getAllExers();
        return exercises.size() != 0 ? 0 / exercises.size() : 0;
    }

    /**
     * Counts the entries returned by BookExercisesWrapper.getAllExers, not the rows of the
     * exercise table.
     */
    public static int getMaxTotal() {
        ArrayList<BookExercisesWrapper> exercises = BookExercisesWrapper.getAllExers();
        return exercises.size();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMin() {
        return min;
    }

    /**
     * Parses lazily on first use. If the JSON array is empty, the list stays empty and every call
     * parses it again, which also reloads the status and details flags from the database.
     */
    public ArrayList<ReportsTriesWrapper> getReportsList() {
        if (this.reportsTriesWrappers.isEmpty())
            setup();
        return this.reportsTriesWrappers;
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

    public String getFileUrl() {return pdf;}
    public String getCode() {return book_code;}

    public String getExerNum() {return exer_num;}
    /**
     * True only after setCalculateCheck has stored "Y" in the tries field.
     */
    public boolean isFlagChecked() {
        return (this.tries != null && this.tries.equals("Y"));
    }

    /**
     * Replaces the numeric tries counter with "Y" and saves it through update, which matches on
     * exer id.
     */
    public void setCalculateCheck() {
        this.tries = "Y";
        exercisesDatabase.update(this);
    }

    /**
     * Writes every column except is_downloaded and is_unlocked, which start as NULL. No duplicate
     * check is made, so inserting a num that is already stored adds a second row.
     * SQLiteDatabase.insert returns the new row id, or -1 on failure.
     */
    public static long insert(exercisesDatabase exer) {
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_EXER_ID, exer.id);
        values.put(FeedEntry.COLUMN_NAME_APP_NAME, exer.app_name);
        values.put(FeedEntry.COLUMN_NAME_PRICE, exer.price);
        values.put(FeedEntry.COLUMN_NAME_NUM, exer.num);
        values.put(FeedEntry.COLUMN_NAME_COVER, exer.cover);
        values.put(FeedEntry.COLUMN_NAME_OPEN, exer.open);
        values.put(FeedEntry.COLUMN_NAME_TIMES, exer.times);
        values.put(FeedEntry.COLUMN_NAME_RESULT, exer.result);
        values.put(FeedEntry.COLUMN_NAME_STATUS, exer.status);
        values.put(FeedEntry.COLUMN_NAME_RESULT_DETAILS_AVAILABLE, exer.resultDetailsAvailable);
        values.put(FeedEntry.COLUMN_NAME_TRIES, exer.tries);
        values.put(FeedEntry.COLUMN_NAME_MAX, exer.max);
        values.put(FeedEntry.COLUMN_NAME_MIN, exer.min);
        values.put(FeedEntry.COLUMN_NAME_REPS, exer.reports);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_ID, exer.productId);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_photo, exer.photo);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_pdf,exer.pdf);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_book_code,exer.book_code);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_type,exer.type);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT,exer.exer_count);
        values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH,exer.exer_count_finish);
        values.put(FeedEntry.COLUMN_NAME_exer_num,exer.exer_num);

        return db.insert(
                FeedEntry.TABLE_NAME,
                null,
                values);
    }
    /**
     * Looks up by num and inserts the full record when no row exists. Otherwise it updates by id.
     * The insert path returns the new row id, and the update path always returns 0, whatever
     * update reports.
     */
    public static long insertOrUpdate(exercisesDatabase exer) {
        // The existence check uses num while the update below uses id, so the two must name the
        // same row for an existing record to be changed.
        exercisesDatabase oldExer = getExerciseWithId(exer.num);
        if (oldExer == null) {
            SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(FeedEntry.COLUMN_NAME_EXER_ID, exer.id);
            values.put(FeedEntry.COLUMN_NAME_APP_NAME, exer.app_name);
            values.put(FeedEntry.COLUMN_NAME_PRICE, exer.price);
            values.put(FeedEntry.COLUMN_NAME_NUM, exer.num);
            values.put(FeedEntry.COLUMN_NAME_COVER, exer.cover);
            values.put(FeedEntry.COLUMN_NAME_OPEN, exer.open);
            values.put(FeedEntry.COLUMN_NAME_TIMES, exer.times);
            values.put(FeedEntry.COLUMN_NAME_RESULT, exer.result);
            values.put(FeedEntry.COLUMN_NAME_STATUS, exer.status);
            values.put(FeedEntry.COLUMN_NAME_RESULT_DETAILS_AVAILABLE, exer.resultDetailsAvailable);
            values.put(FeedEntry.COLUMN_NAME_TRIES, exer.tries);
            values.put(FeedEntry.COLUMN_NAME_MAX, exer.max);
            values.put(FeedEntry.COLUMN_NAME_MIN, exer.min);
            values.put(FeedEntry.COLUMN_NAME_REPS, exer.reports);
            values.put(FeedEntry.COLUMN_NAME_PRODUCT_ID, exer.productId);
            values.put(FeedEntry.COLUMN_NAME_PRODUCT_photo, exer.photo);
            values.put(FeedEntry.COLUMN_NAME_PRODUCT_pdf,exer.pdf);
            values.put(FeedEntry.COLUMN_NAME_PRODUCT_book_code,exer.book_code);
            values.put(FeedEntry.COLUMN_NAME_PRODUCT_type,exer.type);
            values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT,exer.exer_count);
            values.put(FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH,exer.exer_count_finish);
            values.put(FeedEntry.COLUMN_NAME_exer_num,exer.exer_num);

            return db.insert(
                    FeedEntry.TABLE_NAME,
                    null,
                    values);
        } else {
            update(exer);
            return 0;
        }
    }

    /**
     * Calls insert once per element and ignores each result, so a failed row does not stop the
     * rest.
     */
    public static void insert(ArrayList<exercisesDatabase> exers) {
        for (exercisesDatabase exer : exers)
            insert(exer);
    }

    /**
     * Returns every stored row in ascending text order of num, and an empty list rather than null
     * when the table is empty.
     */
    public static ArrayList<exercisesDatabase> getExercises() {
        String[] projection = {
                FeedEntry.COLUMN_NAME_EXER_ID,
                FeedEntry.COLUMN_NAME_APP_NAME,
                FeedEntry.COLUMN_NAME_PRICE,
                FeedEntry.COLUMN_NAME_NUM,
                FeedEntry.COLUMN_NAME_COVER,
                FeedEntry.COLUMN_NAME_OPEN,
                FeedEntry.COLUMN_NAME_TIMES,
                FeedEntry.COLUMN_NAME_RESULT,
                FeedEntry.COLUMN_NAME_STATUS,
                FeedEntry.COLUMN_NAME_TRIES,
                FeedEntry.COLUMN_NAME_MAX,
                FeedEntry.COLUMN_NAME_MIN,
                FeedEntry.COLUMN_NAME_RESULT_DETAILS_AVAILABLE,
                FeedEntry.COLUMN_NAME_REPS,
                FeedEntry.COLUMN_NAME_PRODUCT_ID,
                FeedEntry.COLUMN_NAME_PRODUCT_photo,
                FeedEntry.COLUMN_NAME_PRODUCT_pdf,
                FeedEntry.COLUMN_NAME_PRODUCT_book_code,
                FeedEntry.COLUMN_NAME_PRODUCT_type,
                FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT,
                FeedEntry.COLUMN_NAME_PRODUCT_EXER_COUNT_FINISH,
                FeedEntry.COLUMN_NAME_IS_DOWNLOADED,
                FeedEntry.COLUMN_NAME_is_unlocked,
                FeedEntry.COLUMN_NAME_exer_num,

        };

        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                FeedEntry.COLUMN_NAME_NUM + " ASC"
        );
        cursor.moveToFirst();
        ArrayList<exercisesDatabase> exers = new ArrayList<exercisesDatabase>();
        // Returns the new empty list so callers such as getMyTotalProgress can loop over it
        // without a null check.
        if (cursor.getCount() == 0) {
            cursor.close();
            return exers;
        }
        exers.add(decodeCursor(cursor));
        while (cursor.moveToNext()) {
            exers.add(decodeCursor(cursor));
        }
        cursor.close();
        return exers;
    }

    /**
     * Reads columns by position, so the two projection arrays must list columns in exactly this
     * order. For example, index 21 must be is_downloaded and index 23 must be exer_num. Moving a
     * column in a projection would silently put values into the wrong fields.
     */
    private static exercisesDatabase decodeCursor(Cursor cursor) {
        exercisesDatabase exers = new exercisesDatabase();
        exers.id = cursor.getString(0);
        exers.app_name = cursor.getString(1);
        exers.price = cursor.getString(2);
        exers.num = cursor.getString(3);
        exers.cover = cursor.getString(4);
        exers.open = cursor.getString(5);
        exers.times = cursor.getString(6);
        exers.result = cursor.getString(7);
        exers.status = cursor.getString(8);
        exers.tries = cursor.getString(9);
        exers.max = cursor.getString(10);
        exers.min = cursor.getString(11);
        exers.resultDetailsAvailable = cursor.getString(12);
        exers.reports = cursor.getString(13);
        exers.productId = cursor.getString(14);
        exers.photo = cursor.getString(15);
        exers.pdf = cursor.getString(16);
        exers.book_code = cursor.getString(17);
        exers.type = cursor.getString(18);
        exers.exer_count = cursor.getString(19);
        exers.exer_count_finish = cursor.getString(20);
        exers.is_downloaded = cursor.getString(21);
        exers.is_unlocked = cursor.getString(22);
        exers.exer_num = cursor.getString(23);
        return exers;
    }

    /**
     * Returns app_name, which is null for records where it was never set.
     */
    @Override
    public String toString() {
        return this.app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    /**
     * Projects only _ID and counts the rows in the cursor.
     */
    public static long getCount() {
        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();
        String[] projection = {
                FeedEntry._ID,
        };
        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    /**
     * Adds exer_count into result_all and exer_count_finish into result across all rows, then
     * writes the finished count first and the total second into fixed text. For example, rows with
     * counts 10 and 5 and finished 4 and 1 give (5) then (15).
     */
    public static String getMyTotalProgress() {
        long result = 0;
        long result_all = 0;
        ArrayList<exercisesDatabase> exercises = exercisesDatabase.getExercises();

        for(exercisesDatabase exercise: exercises){
           result_all += NullableDouble.getDouble(exercise.exer_count).intValue();
           result = result + NullableDouble.getDouble(exercise.exer_count_finish).intValue();
        }
        return "("+result+") تمرين محلول من أصل ("+result_all+")";
    }
    /**
     * Uses the same sums as getMyTotalProgress but puts the total first. With the example above it
     * gives "15/5".
     */
    public static String getMyTotalProgressSlash() {
        long result = 0;
        long result_all = 0;
        ArrayList<exercisesDatabase> exercises = exercisesDatabase.getExercises();

        for(exercisesDatabase exercise: exercises){
            result_all += NullableDouble.getDouble(exercise.exer_count).intValue();
            result = result + NullableDouble.getDouble(exercise.exer_count_finish).intValue();
        }
        return result_all+"/"+result;
    }
    /**
     * Same layout as getMyTotalProgress for this one record, with the finished count first and the
     * total second.
     */
    public String getBookProgress() {
        return "("+NullableDouble.getDouble(this.exer_count_finish).intValue()+") تمرين محلول من أصل ("+ NullableDouble.getDouble(this.exer_count).intValue()+")";

    }

    /**
     * Integer percentage of finished exercises, cut down to a whole number. For example, 1
     * finished of 3 gives 100/3 = 33, and 3 of 3 gives 100.
     */
    public int getBookProgressPercentage() {
        long result = NullableDouble.getDouble(this.exer_count_finish).intValue();
        long result_all = NullableDouble.getDouble(this.exer_count).intValue();
        // A zero total returns 0 before any division, so a record without counts shows no progress
        // instead of throwing ArithmeticException.
        if (result_all == 0) return 0;
        result = result*100;
        return (int) (result/(result_all==0?1:result_all));
    }
    /**
     * Sums the same way as getMyTotalProgress, then multiplies by 100 and divides by the total.
     * For example, 5 finished of 15 gives 500/15 = 33.
     */
    public static int getMyTotalProgressPercentage() {
        long result = 0;
        long result_all = 0;
        ArrayList<exercisesDatabase> exercises = exercisesDatabase.getExercises();

        for(exercisesDatabase exercise: exercises){
            result_all += NullableDouble.getDouble(exercise.exer_count).intValue();
            result = result + NullableDouble.getDouble(exercise.exer_count_finish).intValue();
        }
        // A total of zero is replaced by 1, so an empty table or all-zero counts give 0/1 = 0
        // instead of dividing by zero.
        result_all = (result_all==0?1:result_all);
        result = result*100;
        return (int) (result/(result_all==0?1:result_all));
    }

    public String getPrice() {
        return price;
    }

    /**
     * Adds the status flag to the stored count, so a pending attempt marked by requestSync counts
     * once. For example, tries "2" and status "1" give 3.
     */
    public int getTries() {
        return NullableDouble.getDouble(this.tries).intValue() + NullableDouble.getDouble(this.status).intValue();
    }

    /**
     * Replaces a zero max with 1, so callers that divide by it never divide by zero.
     */
    public double getMax() {
        return NullableDouble.getDouble(this.max) == 0 ? 1 : NullableDouble.getDouble(this.max);
    }

    /**
     * Decodes the Base64 photo only on first access and caches the result in bitmap. If decoding
     * returns null, it runs again on the next call.
     */
    public Bitmap getPhoto() {
        if(bitmap==null) {
            bitmap =   PowerApp.decodeBase64(photo);
        }

        return bitmap;
    }

    public boolean needToBuy() {

        return true;
    }
}
