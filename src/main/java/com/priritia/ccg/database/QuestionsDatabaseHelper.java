/*
 * Opens the app's SQLite file and builds its schema. SQLiteOpenHelper calls onCreate when the file
 * does not yet exist, and onCreate issues nine CREATE TABLE statements: some come from the wrapper
 * classes' constants and the rest are written inline. onClear drops the same nine tables and calls
 * onCreate again, leaving an empty schema. onUpgrade does nothing, so existing tables keep their
 * shape when only the version changes.
 */
package com.priritia.ccg.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuestionsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number alone runs the empty onUpgrade and leaves old tables as they were; the
     * file name carries the same number, and a new DATABASE_NAME gives a fresh file on which
     * onCreate runs.
     */
    public static final int DATABASE_VERSION = 226;
    public static final String DATABASE_NAME = "CCgDatabase226.db";

    public QuestionsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        // Every column besides _id is TEXT, so numbers are stored as strings and any numeric
        // comparison must cast them, as the REAL casts in QuestionResultWrapper's min and max
        // lookups do.
        db.execSQL("CREATE TABLE crses (_id INTEGER PRIMARY KEY,_exer_id TEXT,_app_name TEXT,_price TEXT,_num TEXT,_cover TEXT,_open TEXT,_times TEXT,_result TEXT,_stat TEXT,_resDetAvl TEXT,_reps TEXT,_max TEXT,_min TEXT,_productId TEXT,_photo TEXT,_pdf TEXT,_book_code TEXT,_type TEXT,_exer_count TEXT,_exer_count_finsh TEXT,_exer_num TEXT,_last_update TEXT,_book_count TEXT,_exer_count2 TEXT,_is_free TEXT,_tries TEXT,_is_downloaded TEXT,_is_unlocked TEXT )");
        db.execSQL(QuestionResultWrapper.SQL_CREATE_ENTRIES);
        // This question table is defined inline with its own columns, separate from the column
        // names in QuestionsDatabase.FeedEntry.
        db.execSQL("CREATE TABLE question (_id INTEGER PRIMARY KEY,_question TEXT,qst_id TEXT,_order TEXT,_photo TEXT,_if_true TEXT,_if_false TEXT,_user_answer TEXT,_selection_1 TEXT,_selection_2 TEXT,_selection_3 TEXT,_selection_4 TEXT,_selection_5 TEXT,_selection_6 TEXT,_selection_7 TEXT,_selection_8 TEXT,_selection_9 TEXT,_selection_10 TEXT,_selections TEXT,_positions TEXT,_check_1 TEXT,_check_2 TEXT,_check_3 TEXT,_check_4 TEXT,_check_5 TEXT,_check_6 TEXT,_check_7 TEXT,_check_8 TEXT,_check_9 TEXT,_check_10 TEXT,_not_check_1 TEXT,_not_check_2 TEXT,_not_check_3 TEXT,_not_check_4 TEXT,_not_check_5 TEXT,_not_check_6 TEXT,_not_check_7 TEXT,_not_check_8 TEXT,_not_check_9 TEXT,_not_check_10 TEXT,_best_result TEXT,_title TEXT,ex_id TEXT,_group_no TEXT,_answers TEXT )");
        db.execSQL(SettingsWrapper.SQL_CREATE_ENTRIES);
        db.execSQL("CREATE TABLE exercise (_id INTEGER PRIMARY KEY,_exer_id TEXT,_app_name TEXT,_price TEXT,_num TEXT,_cover TEXT,_open TEXT,_times TEXT,_result TEXT,_stat TEXT,_resDetAvl TEXT,_reps TEXT,_max TEXT,_min TEXT,_productId TEXT,_photo TEXT,_pdf TEXT,_book_code TEXT,_type TEXT,_exer_count TEXT,_exer_count_finsh TEXT,_exer_num TEXT,_tries TEXT,_is_downloaded TEXT,_is_unlocked TEXT )");
        db.execSQL("CREATE TABLE book_exer (_id INTEGER PRIMARY KEY,_exc_id TEXT,_book_id TEXT,_page_number TEXT,_name TEXT,_order TEXT,_row_name TEXT,_column_name TEXT,_type TEXT,_is_check TEXT,_is_details TEXT,_row TEXT,_column TEXT,_user_inputs TEXT,_user_selections TEXT,_question TEXT,_choices TEXT,_not TEXT,_status TEXT,_limit TEXT,_best_result TEXT,_aaid TEXT,_course_id TEXT,_answer_id TEXT,_number_of_check TEXT,_istrue TEXT,_details TEXT,_exer_id TEXT,_report_pdf TEXT )");
        db.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY,excer_id TEXT,_photo TEXT,_type TEXT,_title TEXT,_order TEXT )");
        db.execSQL("CREATE TABLE coursesTBL (_id INTEGER PRIMARY KEY,_course_id TEXT,_app_name TEXT,_exer_num TEXT,_price TEXT,_icon TEXT,_num TEXT,_cover TEXT,_max TEXT,_min TEXT,_app_num TEXT,_photo TEXT,_pdf TEXT,_book_code TEXT,_type TEXT,_product_id TEXT,_status TEXT,_landscape TEXT,_reports TEXT,_exer_book_count TEXT,_exer_repos_count TEXT,_exer_exer_count TEXT,_page_count TEXT,_secure TEXT )");
        db.execSQL("CREATE TABLE exercrs (_id INTEGER PRIMARY KEY,excer_id TEXT,_iiid  TEXT,_course_id  TEXT,_answer_id  TEXT,_exerDetails TEXT,_order  TEXT,_number_of_check  TEXT,_istrue  TEXT,_details  TEXT,_exer_book_id  TEXT,_total  TEXT,_is_group  TEXT,_group_no  TEXT,_name  TEXT,_book_id  TEXT,_questions  TEXT )");
    }
    /**
     * Drops all tables and recreates them.
     */
    public void onClear(SQLiteDatabase db) {

        // None of the statements in onCreate use IF NOT EXISTS, so each table created there must
        // be dropped here first, or the call to onCreate fails on the table left behind; IF EXISTS
        // lets a drop pass when a table is missing.
        db.execSQL("DROP TABLE IF EXISTS crses");
        db.execSQL(QuestionResultWrapper.SQL_DELETE_ENTRIES);
        db.execSQL("DROP TABLE IF EXISTS question");
        db.execSQL(SettingsWrapper.SQL_DELETE_ENTRIES);
        db.execSQL("DROP TABLE IF EXISTS exercise");
        db.execSQL("DROP TABLE IF EXISTS book_exer");
        db.execSQL("DROP TABLE IF EXISTS photos");
        db.execSQL("DROP TABLE IF EXISTS coursesTBL");
        db.execSQL("DROP TABLE IF EXISTS exercrs");
        // onClear is not a SQLiteOpenHelper callback, so a caller must invoke it and pass a
        // writable database.
        onCreate(db);
    }
    /**
     * No migration is performed.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
