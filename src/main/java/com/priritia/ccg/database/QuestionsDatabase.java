/*
 * Holds the names and DDL strings for a question table keyed by an INTEGER PRIMARY KEY. The table
 * has TEXT columns for the id, text and image, and REAL columns for the value and correctness
 * flag. The CREATE string is built from the FeedEntry constants, so renaming a column there also
 * changes the DDL.
 */
package com.priritia.ccg.database;

import android.provider.BaseColumns;

public class QuestionsDatabase {
    public static abstract class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "question";
        public static final String COLUMN_NAME_ENTRY_ID = "question_id";
        public static final String COLUMN_NAME_TEXT = "question_text";
        public static final String COLUMN_NAME_IMAGE= "question_image";
        public static final String COLUMN_NAME_VALUE= "question_value";
        public static final String COLUMN_NAME_IS_CORRECT= "question_is_correct";
    }
    private static final String TEXT_TYPE = " TEXT";
    private static final String NUMBER_TYPE = " REAL";
    private static final String COMMA_SEP = ",";
    /**
     * Each type constant begins with a space so it can follow a column name directly, and the last
     * column has no trailing comma before the closing parenthesis.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FeedEntry.TABLE_NAME + " (" +
                    FeedEntry._ID + " INTEGER PRIMARY KEY," +
                    FeedEntry.COLUMN_NAME_ENTRY_ID + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_TEXT + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_IMAGE + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_VALUE + NUMBER_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_IS_CORRECT + NUMBER_TYPE +
                    " )";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;
}
