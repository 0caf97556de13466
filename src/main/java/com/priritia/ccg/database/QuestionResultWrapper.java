package com.priritia.ccg.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.priritia.ccg.Mappable;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.PowerApp;

import java.util.ArrayList;
import java.util.Map;

/**
 * One result band for an exercise, built from a map via fromMap or read back from the
 * question_result table. Rows are tied to an exercise only through the exer_id column.
 */
public class QuestionResultWrapper extends Mappable{
    private String id ;
    private String mark1 ;
    private String mark2 ;
    private String mark_text ;
    private String evaluation ;
    private String advice ;


    /**
     * Fills all six fields from the map keys of the same names and returns this, so the call can
     * be chained after construction.
     */
    @Override
    public  Mappable fromMap(Map attributes) {
        id = getStringValue(attributes,"id");
        mark1= getStringValue(attributes,"mark1");
        mark2= getStringValue(attributes,"mark2");
        mark_text= getStringValue(attributes,"mark_text");
        evaluation= getStringValue(attributes,"evaluation");
        advice= getStringValue(attributes,"advice");

        return this;
    }
    /**
     * The band text is the mark_text field; there is no separate boundaries field.
     */
    public String getBoundries()
    {
        return mark_text;
    }

    public String getMark1()
    {
        return mark1;
    }

    public String getMark2()
    {
        return mark2;
    }


    public static abstract class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "question_result";
        public static final String COLUMN_NAME_RESULT_ID= "_res_id";
        public static final String COLUMN_NAME_MARK1= "_mark1";
        public static final String COLUMN_NAME_MARK2= "_mark2";
        public static final String COLUMN_NAME_MARK_TEXT= "_mark_text";
        public static final String COLUMN_NAME_EVALUATION= "_evaluation";
        public static final String COLUMN_NAME_ADVICE= "_advice";
        public static final String COLUMN_NAME_EXERCISE_ID = "exer_id";
    }
    private static final String TEXT_TYPE = " TEXT";
    private static final String NUMBER_TYPE = " REAL";
    private static final String COMMA_SEP = ",";
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FeedEntry.TABLE_NAME + " (" +
                    FeedEntry._ID + " INTEGER PRIMARY KEY," +
                    FeedEntry.COLUMN_NAME_RESULT_ID+ TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_MARK1+ TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_MARK2+ TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_MARK_TEXT+ TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_EVALUATION+ TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_EXERCISE_ID+ TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_ADVICE+ TEXT_TYPE +
                    " )";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;

    /**
     * Writes one row per call; _ID is left out so SQLite assigns it. The exercise id is passed in
     * rather than read from the object. Returns the new row id, or -1 if SQLiteDatabase.insert
     * fails.
     */
    public static long insert( QuestionResultWrapper qw,String exrecise_id) {
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_RESULT_ID, qw.id);
        values.put(FeedEntry.COLUMN_NAME_MARK1, qw.mark1);
        values.put(FeedEntry.COLUMN_NAME_MARK2, qw.mark2);
        values.put(FeedEntry.COLUMN_NAME_MARK_TEXT, qw.mark_text);
        values.put(FeedEntry.COLUMN_NAME_EVALUATION, qw.evaluation);
        values.put(FeedEntry.COLUMN_NAME_ADVICE, qw.advice);
        values.put(FeedEntry.COLUMN_NAME_EXERCISE_ID, exrecise_id);

        return db.insert(FeedEntry.TABLE_NAME, null, values);
    }

    /**
     * Inserts each element in list order, each as its own statement; an empty list writes nothing.
     * The row ids are not collected.
     */
    public static void insert( ArrayList<QuestionResultWrapper> values,String exrecise_id) {
        for (QuestionResultWrapper qr: values) {
            insert(qr,exrecise_id);
        }
    }

    /**
     * Returns every result row whose exer_id equals exerciseId, or an empty list when there are none.
     * No sort order is given, so the row order is whatever SQLite returns.
     */
    public static ArrayList<QuestionResultWrapper> getQuestionForExercise(String exerciseId)
    {
        // decodeCursor reads by position, so the first six entries must stay in this order. The
        // exercise id at index 6 is fetched but never read.
        String[] projection = {
                FeedEntry.COLUMN_NAME_RESULT_ID,
                FeedEntry.COLUMN_NAME_MARK1,
                FeedEntry.COLUMN_NAME_MARK2,
                FeedEntry.COLUMN_NAME_MARK_TEXT,
                FeedEntry.COLUMN_NAME_EVALUATION,
                FeedEntry.COLUMN_NAME_ADVICE,
                FeedEntry.COLUMN_NAME_EXERCISE_ID,
        };

        String selection = FeedEntry.COLUMN_NAME_EXERCISE_ID + "=?";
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
        // The cursor must sit on the first row before the count check, because the first
        // decodeCursor call below reads the current row.
        cursor.moveToFirst();

        ArrayList<QuestionResultWrapper> questions = new ArrayList<QuestionResultWrapper>();

        if (cursor.getCount()==0) {
            cursor.close();
            return  questions;
        }

        // The first row is taken here because the loop calls moveToNext before each read; starting
        // with the loop would skip it.
        questions.add(decodeCursor(cursor));

        while(cursor.moveToNext()) {

            questions.add(decodeCursor(cursor));
        }
        cursor.close();
        return questions;
    }
    /**
     * Column positions 0 to 5 follow the projection in getQuestionForExercise: id, mark1, mark2,
     * mark_text, evaluation, advice.
     */
    static private QuestionResultWrapper decodeCursor(Cursor cursor)
    {
        QuestionResultWrapper qrw = new QuestionResultWrapper();

        qrw.id = cursor.getString(0);
        qrw.mark1 = cursor.getString(1);
        qrw.mark2 = cursor.getString(2);
        qrw.mark_text = cursor.getString(3);
        qrw.evaluation = cursor.getString(4);
        qrw.advice = cursor.getString(5);
        return qrw;
    }

    /**
     * Takes _mark2 from the first row after sorting descending, so at least one row must exist for
     * the exercise. The sort reads the stored TEXT values as numbers.
     */
    public static double getMaxMark(String exerciseId)
    {

        String[] projection = {
                FeedEntry.COLUMN_NAME_MARK2
        };

        String selection = FeedEntry.COLUMN_NAME_EXERCISE_ID + "=?";
        String[] selectionArgs = { exerciseId};

        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();
        Cursor cursor  = db.query(
                FeedEntry.TABLE_NAME,  // The table to query
                projection,            // The columns to return
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                "CAST(" + FeedEntry.COLUMN_NAME_MARK2 + " AS REAL) DESC" // The sort order
        );
        cursor.moveToFirst();
        double max = NullableDouble.getDouble( cursor.getString(0));
        cursor.close();
        return max;

    }

    /**
     * Takes _mark1 from the first row after sorting ascending, so at least one row must exist for
     * the exercise. The sort reads the stored TEXT values as numbers.
     */
    public static double getMinMark(String exerciseId)
    {
        String[] projection = {
                FeedEntry.COLUMN_NAME_MARK1
        };

        String selection = FeedEntry.COLUMN_NAME_EXERCISE_ID + "=?";
        String[] selectionArgs = { exerciseId};

        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();
        Cursor cursor  = db.query(
                FeedEntry.TABLE_NAME,  // The table to query
                projection,            // The columns to return
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                "CAST(" + FeedEntry.COLUMN_NAME_MARK1 + " AS REAL) ASC" // The sort order
        );
        cursor.moveToFirst();
        double min = NullableDouble.getDouble( cursor.getString(0));
        cursor.close();
        return min;

    }

    /**
     * The string form of a result is its evaluation text.
     */
    public String toString()
    {
        return evaluation;
    }

    public String getAdvice()
    {
        return advice;
    }
}
