/*
 * Stores and reads per-exercise setting rows that hold HTML, a title, a type and an order. An
 * instance is filled from a map by fromMap and written with an exercise id by insert.
 * getQuestionForExercise reads back all of an exercise's rows, and getInstructionsForExercise
 * reads only those of type 1. Both readers build objects through decodeCursor and return them
 * sorted by type descending, then by order descending within each type.
 */
package com.priritia.ccg.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.priritia.ccg.Mappable;
import com.priritia.ccg.PowerApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SettingsWrapper extends Mappable {
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    private static final String NUMBER_TYPE = " REAL";

    /**
     * All four fields are strings; type and order must hold integer text for the sorted reads,
     * because the comparators parse them with new Integer, which throws NumberFormatException on
     * null or non-numeric values.
     */
    private String html;
    private String title;
    private String order;
    private String type;


    public abstract static class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "setting";
        public static final String COLUMN_NAME_HTML = "_html";
        /**
         * Not filled by fromMap; insert writes it from its exercise id argument and both readers
         * filter on it.
         */
        public static final String COLUMN_NAME_EXCER_ID = "excer_id";
        public static final String COLUMN_NAME_TYPE = "_type";
        public static final String COLUMN_NAME_TITLE = "_title";
        public static final String COLUMN_NAME_ORDER = "_order";
    }
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FeedEntry.TABLE_NAME + " (" +
                    FeedEntry._ID + " INTEGER PRIMARY KEY," +
                    FeedEntry.COLUMN_NAME_EXCER_ID + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_HTML + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_ORDER + TEXT_TYPE +
                    " )";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;

    /**
     * Reads only the four keys html, title, order and type, and returns this so the call can be
     * chained.
     */
    @Override
    public Mappable fromMap(Map attributes) {
        html = getStringValue(attributes,"html");
        title= getStringValue(attributes,"title");
        order= getStringValue(attributes,"order");
        type= getStringValue(attributes,"type");
        return this;
    }

    public String getHtml()
    {
        return html;
    }

    public String getTitle()
    {
        return title;
    }
    /**
     * _ID is left out so SQLite assigns it; the return value is the new row id, or -1 if the
     * insert failed.
     */
    public static long insert( SettingsWrapper qw,String exrecise_id) {
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SettingsWrapper.FeedEntry.COLUMN_NAME_HTML, qw.html);
        values.put(SettingsWrapper.FeedEntry.COLUMN_NAME_TITLE, qw.title);
        values.put(SettingsWrapper.FeedEntry.COLUMN_NAME_ORDER, qw.order);
        values.put(SettingsWrapper.FeedEntry.COLUMN_NAME_TYPE, qw.type);
        values.put(SettingsWrapper.FeedEntry.COLUMN_NAME_EXCER_ID, exrecise_id);

        return db.insert(SettingsWrapper.FeedEntry.TABLE_NAME, null, values);
    }

    /**
     * Each element is inserted on its own and the row ids returned by each insert are discarded,
     * so a failed row is not reported here.
     */
    public static void insert( ArrayList<SettingsWrapper> values,String exrecise_id) {

        for (SettingsWrapper qr: values) {
            insert(qr,exrecise_id);
        }

    }

    public static ArrayList<SettingsWrapper> getQuestionForExercise(String exerciseId)
    {
        String[] projection = {
                FeedEntry.COLUMN_NAME_HTML,
                FeedEntry.COLUMN_NAME_TITLE,
                FeedEntry.COLUMN_NAME_TYPE,
                FeedEntry.COLUMN_NAME_ORDER
        };

        String selection = FeedEntry.COLUMN_NAME_EXCER_ID + "=?";
        String[] selectionArgs = { exerciseId};

        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();
        Cursor cursor  = db.query(
                FeedEntry.TABLE_NAME,  // The table to query
                projection,            // The columns to return
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                null               // The sort order
        );
        // An empty cursor makes moveToFirst return false, so the count check below returns the
        // empty list before decodeCursor reads a row.
        cursor.moveToFirst();

        ArrayList<SettingsWrapper> questions = new ArrayList<SettingsWrapper>();

        if (cursor.getCount()==0) {
            cursor.close();
            return  questions;
        }

        questions.add(decodeCursor(cursor));

        while(cursor.moveToNext()) {

            questions.add(decodeCursor(cursor));

        }

        //sort elemnts
        Collections.sort(questions, new Comparator<SettingsWrapper>() {
            @Override
            public int compare(SettingsWrapper lhs, SettingsWrapper rhs) {
                // Puts a larger order first: for orders 2 and 5, rhs minus lhs is positive when
                // lhs is 2, so 5 is placed ahead.
                return new Integer(rhs.order).intValue() - new Integer(lhs.order).intValue();
            }
        });
        // Collections.sort is stable, so this second pass by type descending keeps the
        // order-descending sequence within each type. For rows (type 1, order 2), (type 2, order
        // 1) and (type 1, order 5), the first pass gives (1,5),(1,2),(2,1) and this pass gives
        // (2,1),(1,5),(1,2).
        Collections.sort(questions, new Comparator<SettingsWrapper>() {
            @Override
            public int compare(SettingsWrapper lhs, SettingsWrapper rhs) {
                return  new Integer(rhs.type).intValue() -new Integer(lhs.type).intValue();
            }
        });
        cursor.close();
        return questions;
    }

    public static ArrayList<SettingsWrapper> getInstructionsForExercise(String exerciseId)
    {
        String[] projection = {
                FeedEntry.COLUMN_NAME_HTML,
                FeedEntry.COLUMN_NAME_TITLE,
                FeedEntry.COLUMN_NAME_TYPE,
                FeedEntry.COLUMN_NAME_ORDER
        };

        // The type column is TEXT and the argument is the string 1, so only rows stored exactly as
        // 1 match.
        String selection = FeedEntry.COLUMN_NAME_EXCER_ID + "=? AND "+ FeedEntry.COLUMN_NAME_TYPE + "=?";
        String[] selectionArgs = { exerciseId,"1"};

        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();
        Cursor cursor  = db.query(
                FeedEntry.TABLE_NAME,  // The table to query
                projection,            // The columns to return
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                null               // The sort order
        );
        cursor.moveToFirst();

        ArrayList<SettingsWrapper> questions = new ArrayList<SettingsWrapper>();

        if (cursor.getCount()==0) {
            cursor.close();
            return  questions;
        }

        questions.add(decodeCursor(cursor));

        while(cursor.moveToNext()) {

            questions.add(decodeCursor(cursor));

        }

        //sort elemnts
        Collections.sort(questions, new Comparator<SettingsWrapper>() {
            @Override
            public int compare(SettingsWrapper lhs, SettingsWrapper rhs) {
                return new Integer(rhs.order).intValue() - new Integer(lhs.order).intValue();
            }
        });
        // Every row here has type 1, so this pass sees only ties and, being stable, leaves the
        // order-descending result unchanged.
        Collections.sort(questions, new Comparator<SettingsWrapper>() {
            @Override
            public int compare(SettingsWrapper lhs, SettingsWrapper rhs) {
                return  new Integer(rhs.type).intValue() -new Integer(lhs.type).intValue();
            }
        });
        cursor.close();
        return questions;
    }

    /**
     * Column indexes follow the projection order html, title, type, order used by both readers,
     * not the table's order, where excer_id comes first; a change to either projection has to
     * change these indexes.
     */
    static private SettingsWrapper decodeCursor(Cursor cursor)
    {
        SettingsWrapper qw = new SettingsWrapper();

        qw.html=cursor.getString(0);

        qw.title=cursor.getString(1);

        qw.type=cursor.getString(2);

        qw.order=cursor.getString(3);

        return qw;
    }
}
