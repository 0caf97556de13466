/*
 * Maps one book exercise record between three forms: a map parsed from server data (fromMap), a
 * row of the book_exer SQLite table (insert, update, decodeCursor), and the per-type answer lists
 * the screens read and write. The type string decides how answers are kept: "3" keeps titles and
 * checked flags as comma lists in is_details and choices, "4" and "5" keep "#"-joined values in
 * user_selections, and the grid types keep "#"-joined cell text in user_inputs. getRealCount,
 * getInputs, getSelectionsArray and getExerState share one cell-count rule built from the row and
 * column fields. All database access goes through PowerApp.mDbHelper. Rows are matched by exc_id
 * for single-row reads and updates, and by book_id for group reads, counts and deletes.
 */
package com.priritia.ccg.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priritia.ccg.Mappable;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.enums.BookExercisesState;
import com.priritia.ccg.wrapper.MultibleChoiceWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

//database class
public class BookExercisesWrapper extends Mappable {

    /**
     * Column names for the book_exer table; _ID comes from BaseColumns and is the integer primary
     * key, while every other column holds text. Two names differ from their fields: _not holds the
     * note returned by getHtml, and _details holds the serialized answers JSON.
     */
    public abstract static class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "book_exer";
        public static final String COLUMN_NAME_BOOK_exc_id = "_exc_id";
        public static final String COLUMN_NAME_BOOK_book_id = "_book_id";
        public static final String COLUMN_NAME_BOOK_page_number = "_page_number";
        public static final String COLUMN_NAME_BOOK_name = "_name";
        public static final String COLUMN_NAME_BOOK_order = "_order";
        public static final String COLUMN_NAME_BOOK_row_name = "_row_name";
        public static final String COLUMN_NAME_BOOK_column_name = "_column_name";
        public static final String COLUMN_NAME_BOOK_type = "_type";
        public static final String COLUMN_NAME_BOOK_is_check = "_is_check";
        public static final String COLUMN_NAME_BOOK_is_details = "_is_details";
        public static final String COLUMN_NAME_BOOK_row = "_row";
        public static final String COLUMN_NAME_BOOK_column = "_column";
        public static final String COLUMN_NAME_BOOK_user_inputs = "_user_inputs";
        public static final String COLUMN_NAME_BOOK_user_selections = "_user_selections";
        public static final String COLUMN_NAME_BOOK_question = "_question";
        public static final String COLUMN_NAME_BOOK_choices = "_choices";
        public static final String COLUMN_NAME_BOOK_not = "_not";
        public static final String COLUMN_NAME_BOOK_status = "_status";
        public static final String COLUMN_NAME_BOOK_limit = "_limit";
        public static final String COLUMN_NAME_BOOK_best_result = "_best_result";
        /**
         * Holds the id field, which fromMap fills from the same "id" key as exc_id.
         */
        public static final String COLUMN_NAME_BOOK_id = "_aaid";
        public static final String COLUMN_NAME_BOOK_course_id = "_course_id";
        public static final String COLUMN_NAME_BOOK_answer_id = "_answer_id";
        public static final String COLUMN_NAME_BOOK_number_of_check = "_number_of_check";
        public static final String COLUMN_NAME_BOOK_istrue = "_istrue";
        public static final String COLUMN_NAME_BOOK_details = "_details";
        public static final String COLUMN_NAME_BOOK_exer_id = "_exer_id";
        public static final String COLUMN_NAME_BOOK_report_pdf = "_report_pdf";
    }


    /**
     * Appended after each column name in SQL_CREATE_ENTRIES, so every column except _ID is
     * declared TEXT and numbers are stored as strings.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String NUMBER_TYPE = " REAL";
    private static final String COMMA_SEP = ",";
    /**
     * Column order here has no effect on reads, because queries pass an explicit projection and
     * decodeCursor reads by position in that projection.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FeedEntry.TABLE_NAME + " (" +
                    FeedEntry._ID + " INTEGER PRIMARY KEY," +
                    FeedEntry.COLUMN_NAME_BOOK_exc_id + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_book_id + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_page_number + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_name + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_order + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_row_name + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_column_name + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_type + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_is_check + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_is_details + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_row + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_column + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_user_inputs + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_user_selections + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_question + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_choices + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_not + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_status + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_limit + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_best_result + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_id + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_course_id + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_answer_id + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_number_of_check + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_istrue + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_details + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_exer_id + TEXT_TYPE + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_BOOK_report_pdf + TEXT_TYPE + " )";




    /**
     * Removes the whole table if it exists; an upgrade path would need to run SQL_CREATE_ENTRIES
     * afterwards to recreate it.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;


    /**
     * Key for update and getExerWithId, and the owner id passed when fromMap writes photo rows and
     * buildExcers writes answer rows.
     */
    String exc_id;
    /**
     * Grouping key used by getCount, getQuestionForExercise and deletWithExerNum.
     */
    String book_id;
    String page_number;
    String name;
    /**
     * Display and sort order text, taken as is from the map's "order" key.
     */
    public String order;
    String row_name;
    String column_name;
    /**
     * Type code compared as a string: "1" columns, "2" rows, "3" multiple choice, "4" checkbox,
     * "5" true/false, "8" mix; any other value falls through to the grid handling.
     */
    String type;
    String is_check;
    /**
     * For multiple choice this holds the comma-separated choice titles that getChoices reads and
     * saveChoices writes.
     */
    String is_details;
    /**
     * Row and column counts stored as text and turned into ints through NullableDouble wherever
     * the grid size is needed.
     */
    String row;
    String column;
    /**
     * Cell text joined with "#", written by saveInputs or setResult and split again by getInputs.
     */
    String user_inputs;
    /**
     * "#"-joined values shared by checkbox ("1" or "0") and true/false ("1", "-1" or "0")
     * exercises.
     */
    String user_selections;
    /**
     * For true/false exercises this holds the comma-separated statements that getYesNoQuestions
     * splits.
     */
    String question;
    /**
     * For multiple choice, comma-separated "1"/"0" flags that line up by position with the titles
     * in is_details.
     */
    String choices;
    /**
     * Filled from the map's "note" key and returned by getHtml.
     */
    String not;
    String status;
    String limit;
    /**
     * Brace-wrapped, quoted, comma-separated results that getBRCheck and getBRTF compare position
     * by position.
     */
    String best_result;
    public String id;
    public String course_id;
    public String answer_id;
    private String number_of_check;
    private String istrue;
    /**
     * JSON text of the map's "answers" entry, stored in the _details column and parsed again by
     * buildExcers.
     */
    private String answers;
    private String exer_id;
    private String report_pdf;

    @Override
    public Mappable fromMap(Map map) {
        // Both exc_id and id are read from the same "id" key.
        this.exc_id = getStringValue(map, "id");
        this.book_id= getStringValue(map, "book_id");
        this.page_number = getStringValue(map, "page_number");
        this.name = getStringValue(map, "name");
        this.order = getStringValue(map, "order");
        this.row_name = getStringValue(map, "row_name");
        this.column_name = getStringValue(map, "column_name");
        this.type = getStringValue(map, "type");
        this.is_check = getStringValue(map, "is_check");
        this.is_details = getStringValue(map, "is_details");
        this.row = getStringValue(map, "row");
        this.column = getStringValue(map, "column");
        this.user_inputs = getStringValue(map, "user_inputs");
        this.user_selections = getStringValue(map, "user_selections");
        this.question = getStringValue(map, "question");
        this.choices = getStringValue(map, "choices");
        // The map key is "note" while the field and column are named not.
        this.not = getStringValue(map, "note");
        this.limit = getStringValue(map, "limit");
        this.status = getStringValue(map, "status");
        this.best_result=getStringValue(map, "best_result");
        this.id = getStringValue(map, "id");
        this.course_id = getStringValue(map, "course_id");
        this.answer_id = getStringValue(map, "answer_id");
        this.number_of_check = getStringValue(map, "number_of_check");
        this.istrue= getStringValue(map, "istrue");
        // answers must be set before buildExcers runs because that method parses the field. Any
        // exception from serializing or inserting is caught and dropped, so the remaining fields
        // are still filled.
        try {
            Gson gson = new GsonBuilder().create();
            this.answers= gson.toJson(map.get("answers"));
            buildExcers(book_id);
        }
        catch (Exception ex)
        {

        }
        // These fields are read after the try block, so a failure while building the answers does
        // not leave them empty.
        this.exer_id = getStringValue(map, "exer_id");
        this.report_pdf= getStringValue(map, "report_pdf");

        Object photos = map.get("photos");
        if(photos!=null)
        {
            try {
                // Only an ArrayList is handled; any other photos value is ignored. Each element is
                // cast to String, and a non-string element throws inside the try, which stops the
                // remaining photos.
                if (photos instanceof ArrayList) {

                    ArrayList photoList = (ArrayList) photos;

                    ExerPhotosWrapper photo;
                    for (int i =0; i < photoList.size(); i++) {
                        photo = new ExerPhotosWrapper();
                        photo.setPhoto( (String)photoList.get(i));
                        // Order is 1-based text: the first photo gets "1", the third gets "3".
                        photo.setOrder( i+1+"");
                        ExerPhotosWrapper.insert(photo, this.exc_id);
                    }
                }
            }
            catch (Exception ex)
            {

            }
        }


        return this;
    }

    /**
     * Counts the rows whose book_id equals id by querying only _ID and reading the cursor size;
     * the int count is widened to long on return.
     */
    public static long getCount(String id){

        // Gets the data repository in read mode
        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                FeedEntry._ID
        };


        String selection = FeedEntry.COLUMN_NAME_BOOK_book_id + "=?";

        String[] selectionArgs = {id};

        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,  // The table to query
                projection,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                null               // The sort order
        );
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    public String getExerId() {
        return exc_id;
    }

    /**
     * Column-type exercises ("1") never report row headers; any other type reports them when the
     * row count is above zero.
     */
    public boolean hasRowHeaders() {
        int row=NullableDouble.getDouble(this.row).intValue();
        if(this.type.trim().equals("1"))
            return false;
        else
           return row>0;
    }
    public boolean isRows() {
        return this.type.trim().equals("2");
    }
    public boolean isColumns() {
        return this.type.trim().equals("1");
    }

    /**
     * Mirror of hasRowHeaders: row-type exercises ("2") never report column headers, and other
     * types report them when the column count is above zero.
     */
    public boolean hasColHeaders() {
        int col=NullableDouble.getDouble(column).intValue();
        if(this.type.trim().equals("2"))
            return false;
        else
            return col>0;
    }


    public String getBookId() {
        return book_id;
    }


    /**
     * Splits column_name on commas; an empty column_name yields one empty title, and String.split
     * drops trailing empty pieces, so "A,B," gives two titles.
     */
    public ArrayList<String> getColumnTitles() {
        ArrayList<String> columnTitles = new ArrayList<String>(Arrays.asList(column_name.split(",")));

        return columnTitles;
    }
    /**
     * Returns the column titles plus one extra last entry. For each title the loop tests only the
     * first title, so when it is shorter than 10 characters the extra entry is 13 letters per
     * title (titles "A,B,C" add 39 letters); otherwise the extra entry is empty.
     */
    public ArrayList<String> getColumnTitlesWithNoneEmptyFirst() {
        ArrayList<String> columnTitles = new ArrayList<String>(Arrays.asList(column_name.split(",")));
        String first="";
        for (int i=0; i<columnTitles.size(); i++)
        {
            if (columnTitles.get(0).length() < 10)
                first = first + "EEEEEEEEEEEEE";
        }
        columnTitles.add(first);
        return columnTitles;
    }

    public ArrayList<String> getRowTitles(){
        ArrayList<String> rowTitles = new ArrayList<String>(Arrays.asList(row_name.split(",")));

        return rowTitles;
    }

    /**
     * Reads every row of the table with the full projection; the columns must stay in the order
     * decodeCursor reads by index.
     */
    public static ArrayList<BookExercisesWrapper> getAllExers() {

        // Gets the data repository in read mode
        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                FeedEntry.COLUMN_NAME_BOOK_exc_id,
                FeedEntry.COLUMN_NAME_BOOK_book_id,
                FeedEntry.COLUMN_NAME_BOOK_page_number,
                FeedEntry.COLUMN_NAME_BOOK_name,
                FeedEntry.COLUMN_NAME_BOOK_order,
                FeedEntry.COLUMN_NAME_BOOK_row_name,
                FeedEntry.COLUMN_NAME_BOOK_column_name,
                FeedEntry.COLUMN_NAME_BOOK_type,
                FeedEntry.COLUMN_NAME_BOOK_is_check,// 9
                FeedEntry.COLUMN_NAME_BOOK_is_details,
                FeedEntry.COLUMN_NAME_BOOK_row,
                FeedEntry.COLUMN_NAME_BOOK_column,
                FeedEntry.COLUMN_NAME_BOOK_user_inputs,
                FeedEntry.COLUMN_NAME_BOOK_user_selections,
                FeedEntry.COLUMN_NAME_BOOK_question,
                FeedEntry.COLUMN_NAME_BOOK_choices,//16
                FeedEntry.COLUMN_NAME_BOOK_not,
                FeedEntry.COLUMN_NAME_BOOK_status,
                FeedEntry.COLUMN_NAME_BOOK_limit,
                FeedEntry.COLUMN_NAME_BOOK_best_result,
                FeedEntry.COLUMN_NAME_BOOK_id,
                FeedEntry.COLUMN_NAME_BOOK_course_id,
                FeedEntry.COLUMN_NAME_BOOK_answer_id,
                FeedEntry.COLUMN_NAME_BOOK_number_of_check,
                FeedEntry.COLUMN_NAME_BOOK_istrue,
                FeedEntry.COLUMN_NAME_BOOK_details,
                FeedEntry.COLUMN_NAME_BOOK_exer_id,
                FeedEntry.COLUMN_NAME_BOOK_report_pdf,
        };


        String selection =null;
        String[] selectionArgs = null;


        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,  // The table to query
                projection,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                null               // The sort order
        );

        // The first row is decoded before the loop because moveToFirst already placed the cursor
        // on it; moveToNext then walks the rest.
        cursor.moveToFirst();
        ArrayList<BookExercisesWrapper> result= new ArrayList<>();

        if(cursor.getCount()==0)
        {
            cursor.close();
            return result;
        }
        else
            result.add(decodeCursor(cursor));

        while (cursor.moveToNext()) {
            result.add(decodeCursor(cursor));
        }
        cursor.close();
        return result;
    }


    /**
     * Writes every field back to the row whose exc_id matches and returns the number of rows
     * changed, 0 when no row has that exc_id.
     */
    public static long update(BookExercisesWrapper q) {
        // Gets the data repository in write mode
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        values.put(FeedEntry.COLUMN_NAME_BOOK_exc_id, q.exc_id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_book_id, q.book_id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_page_number, q.page_number);
        values.put(FeedEntry.COLUMN_NAME_BOOK_name, q.name);
        values.put(FeedEntry.COLUMN_NAME_BOOK_order, q.order);
        values.put(FeedEntry.COLUMN_NAME_BOOK_row_name, q.row_name);
        values.put(FeedEntry.COLUMN_NAME_BOOK_column_name, q.column_name);
        values.put(FeedEntry.COLUMN_NAME_BOOK_type, q.type);
        values.put(FeedEntry.COLUMN_NAME_BOOK_is_check, q.is_check);
        values.put(FeedEntry.COLUMN_NAME_BOOK_is_details, q.is_details);
        values.put(FeedEntry.COLUMN_NAME_BOOK_row, q.row);
        values.put(FeedEntry.COLUMN_NAME_BOOK_column, q.column);
        values.put(FeedEntry.COLUMN_NAME_BOOK_user_inputs, q.user_inputs);
        values.put(FeedEntry.COLUMN_NAME_BOOK_user_selections, q.user_selections);
        values.put(FeedEntry.COLUMN_NAME_BOOK_question, q.question);
        values.put(FeedEntry.COLUMN_NAME_BOOK_choices, q.choices);
        values.put(FeedEntry.COLUMN_NAME_BOOK_not, q.not);
        values.put(FeedEntry.COLUMN_NAME_BOOK_status, q.status);
        values.put(FeedEntry.COLUMN_NAME_BOOK_limit, q.limit);
        values.put(FeedEntry.COLUMN_NAME_BOOK_best_result, q.best_result);
        values.put(FeedEntry.COLUMN_NAME_BOOK_id, q.id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_course_id, q.course_id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_answer_id, q.answer_id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_number_of_check, q.number_of_check);
        values.put(FeedEntry.COLUMN_NAME_BOOK_istrue, q.istrue);
        // The answers JSON goes into the _details column, matching what decodeCursor reads at
        // position 25.
        values.put(FeedEntry.COLUMN_NAME_BOOK_details, q.answers);
        values.put(FeedEntry.COLUMN_NAME_BOOK_exer_id, q.exer_id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_report_pdf, q.report_pdf);

        // Which row to update, based on the ID
        String selection = FeedEntry.COLUMN_NAME_BOOK_exc_id + "=?";
        String[] selectionArgs = {q.exc_id};

        return db.update(
                FeedEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }

    /**
     * Joins entries with "#" and drops the last "#": ["a","","b"] becomes "a##b" and an empty list
     * becomes "". It also sets status to "1" and persists the whole row. An entry that itself
     * contains "#" will be split into two cells when read back.
     */
    public static void saveInputs(ArrayList<String> entries, BookExercisesWrapper mBookExercises) {
        String all = "";
        for (String each : entries)
        {
            all = all + each + "#";
        }
        // remove last #
        if (all.length() != 0) {
            all = all.substring(0,all.length()-1);
        }
        mBookExercises.user_inputs = all;
        mBookExercises.setStatus("1");
        BookExercisesWrapper.update(mBookExercises);
    }

    /**
     * Same "#" join as saveInputs, but stores the result in user_selections, which checkbox
     * exercises read through getSelectionsArray.
     */
    public static void saveSelections(ArrayList<String> entries, BookExercisesWrapper mBookExercises) {
        String all = "";
        for (String each : entries)
        {
            all = all + each + "#";
        }
        // remove last #
        if (all.length() != 0) {
            all = all.substring(0,all.length()-1);
        }
        mBookExercises.user_selections = all;
        mBookExercises.setStatus("1");
        BookExercisesWrapper.update(mBookExercises);
    }


    /**
     * Also writes user_selections; true/false answers share that column with checkbox selections
     * and are read back through getYesNoAnswers.
     */
    public static void saveYesNoAnswers(ArrayList<String> entries, BookExercisesWrapper mBookExercises) {
        String all = "";
        for (String each : entries)
        {
            all = all + each + "#";
        }
        // remove last #
        if (all.length() != 0) {
            all = all.substring(0,all.length()-1);
        }
        mBookExercises.user_selections = all;
        mBookExercises.setStatus("1");
        BookExercisesWrapper.update(mBookExercises);
    }


    /**
     * Returns exactly getRealCount()+1 cell values, padding with "" where the stored text is
     * shorter. The padding matters because String.split drops trailing empty strings, so "a##"
     * reads back as only ["a"].
     */
    public ArrayList<String> getInputs() {
        String[] inputs = this.user_inputs.split("#");
        ArrayList<String> result = new ArrayList<>();
        int count=getRealCount()+1;
        for (int i = 0; i < count ; i++) {
            if (i >= inputs.length) {
                result.add("");
            }
            else {
                result.add(inputs[i]);
            }
        }

        return result;
    }

    /**
     * Returns one less than the number of answer slots, and callers add 1 back. For true/false and
     * multiple choice that is the item count minus 1. For grids it is the cell count minus header
     * cells: type "2" with row=3 and column=2 gives 6 cells and 2 spans, no column headers, then
     * 6-(6/2+1)=2.
     */
    public int getRealCount() {
        int count;
        if(isTrueFalse())
        {
            count=getYesNoQuestions().size();
        }
        else
        if(isMultibleChoice())
        {
            count=getChoices().size();
        }
        else
        {
            // Type "1" with row=2 and column=3 gives 9 cells with 3 spans; removing the column
            // header span leaves 6, and no row headers apply.
            count = getCellsCountIncludingHeadersAndCorner();
            if (hasColHeaders())
                count = count - getSpansCount();

            // Removes one cell per row plus one, using integer division of the remaining count by
            // the span count.
            if (hasRowHeaders())
            count = count  - (count/ getSpansCount() +1);
            return count;
        }
        return count-1;
    }

    public boolean isCheckBox() {
        return type.trim().equals("4");
    }

    /**
     * Like getInputs, pads to getRealCount()+1 values; only an exact "1" becomes true, and missing
     * or other values become false.
     */
    public ArrayList<Boolean> getSelectionsArray() {
        String[] inputs = this.user_selections.split("#");
        ArrayList<Boolean> result = new ArrayList<>();
        int count=getRealCount()+1;
        for (int i = 0; i < count ; i++) {
            if (i >= inputs.length) {
                result.add(false);
            }
            else {
                result.add(inputs[i].equals("1"));
            }
        }

        return result;
    }


    public boolean isMultibleChoice() {
        return type.trim().equals("3");
    }


    public String getQuestion() {
        return question;
    }


    /**
     * Pairs each title with the flag at the same position; missing flags count as unchecked. With
     * is_details "A,B,C" and choices "1,0", A is checked and B and C are not.
     */
    public ArrayList<MultibleChoiceWrapper> getChoices() {
        // titles are stored in is_details, checked flags in choices
        String[] choicesTitles = this.is_details.split(",");
        String[] choicesAnswers = this.choices.split(",");
        ArrayList<MultibleChoiceWrapper> result = new ArrayList<>();

        for (int i = 0, j=0; i < choicesTitles.length; i++) {
            String answer = "0";
            if (j < choicesAnswers.length) {
                answer = choicesAnswers[j];
                j++;
            }
            result.add(new MultibleChoiceWrapper(choicesTitles[i], answer.equals("1")));
        }

        return result;
    }

    /**
     * Inverse of getChoices: writes titles to is_details and "1"/"0" flags to choices, both
     * comma-joined without a trailing comma, then sets status "1" and persists. A title containing
     * a comma will split into two choices when read back.
     */
    public void saveChoices(ArrayList<MultibleChoiceWrapper> all) {
        String titles = "";
        String details = "";
        for (MultibleChoiceWrapper c : all)
        {
            titles = titles + c.title + ",";
            details = details + (c.isChecked?"1":"0") + ",";
        }


        // remove last ,
        if (titles.length() != 0) {
            titles = titles.substring(0,titles.length()-1);
        }
        if (details.length() != 0) {
            details = details.substring(0,details.length()-1);
        }

        this.is_details = titles;
        this.choices = details;
        setStatus("1");
        BookExercisesWrapper.update(this);
    }

    /**
     * Compares the type without trimming, unlike the checks for types "1" to "4", so a padded "5"
     * does not match.
     */
    public boolean isTrueFalse() {
        return type.equals("5");
    }

    /**
     * Splits question on commas; the returned list has one entry per piece, and trailing empty
     * pieces are dropped by split.
     */
    public ArrayList<String> getYesNoQuestions() {
        String[] inputs = this.question.split(",");
        ArrayList<String> result = new ArrayList<>();

        for (int i = 0; i < inputs.length; i++) {
            if (i >= inputs.length) {
                result.add("");
            }
            else {
                result.add(inputs[i]);
            }
        }

        return result;
    }

    /**
     * Returns one answer per statement, using "0" for missing or blank entries, so the list length
     * always equals the statement count.
     */
    public ArrayList<String> getYesNoAnswers() {
        String[] inputs = this.user_selections.split("#");
        int count = getYesNoQuestions().size() ;
        ArrayList<String> result = new ArrayList<>();

        for (int i = 0; i < count ; i++) {
            if (i >= inputs.length) {
                result.add("0");
            }
            else {
                result.add(inputs[i].trim().length()==0?"0":inputs[i]);
            }
        }
        return result;
    }

    public String getHtml() {
        return not;
    }



    /**
     * Returns "0" only for a null status; rows read through decodeCursor get "" instead of null,
     * so they return "" when the column is empty.
     */
    public String getStatus() {
        if(status==null)
            return "0";
        return status;
    }
    public String getType() {
        return type;
    }

    /**
     * Serializes the current answers as a brace-wrapped list of quoted values, dropping the last
     * comma only when something was added: two choices, the first checked, give {"1","0"} and no
     * items give {}. Mix exercises ("8") return an empty string.
     */
    public String getResult(){
        if (isMultibleChoice()){
            String result = "{";
            for (MultibleChoiceWrapper each: getChoices()){
             result += "\"" + (each.isChecked?"1":"0") + "\",";
            }
            if (result.length() != 1)
                result = result.substring(0,result.length()-1);

            result = result + "}";
            return result;
        }
        else {
            if(isCheckBox())
            {
                String result = "{";
                for (Boolean each: getSelectionsArray()){
                    result += each?"\"1\",":"\"0\",";
                }
                if (result.length() != 1)
                    result = result.substring(0,result.length()-1);

                result = result + "}";
                return result;
            }
            else
            if(isTrueFalse())
            {
                String result = "{";
                for (String each: getYesNoAnswers()){
                    result += "\"" + each + "\",";
                }
                if (result.length() != 1)
                    result = result.substring(0,result.length()-1);

                result = result + "}";
                return result;
            }
            else if (isMix())
                return "";
            else {
                String result = "{";
                for (String each : getInputs()) {
                    result += "\"" + each + "\",";
                }
                if (result.length() != 1)
                    result = result.substring(0, result.length() - 1);

                result = result + "}";
                return result;
            }
        }
    }

    /**
     * Changes only the in-memory field; the caller must run update to persist it.
     */
    public void setStatus(String  status) {
        this.status= status;
    }

    /**
     * Parses text in the getResult format by removing braces and quotes. For multiple choice it
     * writes comma-joined flags with the trailing comma kept ({"1","0"} becomes "1,0,"), which
     * getChoices still reads correctly because split drops the trailing empty piece. Other types
     * get "#"-joined values. Nothing is persisted here.
     */
    public void setResult(String resultText) {
        String inner = resultText.replace("{","").replace("}","").trim();
        String[] array = inner.split(",");
        if (isMultibleChoice()){
            String result = "";
            for (String each: array){
               result += each.replace("\"","").trim()+",";
            }

            this.choices=result;
        }
        else {
            String result = "";
            for (String each: array){

                result += each.replace("\"","").trim()+"#";
            }
            if(result.length()!=0)
                result=result.substring(0,result.length()-1);
            // Checkbox and true/false results go to user_selections, matching where
            // getSelectionsArray and getYesNoAnswers read; every other type goes to user_inputs.
            if(isTrueFalse()||isCheckBox())
                this.user_selections=result;
            else
                this.user_inputs=result;
        }

    }

    /**
     * A column-type exercise with one title, including an empty column_name, which splits to a
     * single empty title.
     */
    public boolean isText() {
        return isColumns() && getColumnTitles().size()==1;
    }

    /**
     * Integer part of the limit text, as converted by NullableDouble.
     */
    public int getLimit() {
        return NullableDouble.getDouble(this.limit).intValue();
    }

    /**
     * Deletes every row whose book_id equals exerNum.
     */
    public static void deletWithExerNum( String exerNum) {
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

        // Define 'where' part of query.
        String selection = FeedEntry.COLUMN_NAME_BOOK_book_id + "=?";
// Specify arguments in placeholder order.
        String[] selectionArgs = { exerNum };
// Issue SQL statement.
        db.delete(FeedEntry.TABLE_NAME, selection, selectionArgs);
    }

    public boolean isMix() {
        return type.equals("8");
    }

    /**
     * Parses the answers JSON as a list and turns each map element into an ExerWrapper, adding
     * book_id to each map first. It then inserts the whole list under getExerId(), so exc_id must
     * already be set. Non-map elements are skipped.
     */
    public ArrayList<ExerWrapper> buildExcers(String book_id) {
        ArrayList<ExerWrapper> result= new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        ArrayList all=gson.fromJson(answers, ArrayList.class);
        for(Object entry:all)
        {
            if(entry instanceof Map) {
                Map answerMap = (Map) entry;
                answerMap.put("book_id", book_id);
                ExerWrapper ex = new ExerWrapper();
                ex.fromMap(answerMap);
                result.add(ex);
            }
        }
        ExerWrapper.insert(result, getExerId());
        return result;
    }

    /**
     * True only when report_pdf is non-null and not empty.
     */
    public boolean hasCorrectAnswers() {
        return report_pdf!=null&&!report_pdf.isEmpty();
    }

    public String getCorrectAnsPdf() {
        return report_pdf;
    }

    /**
     * Inserts one row with every field and returns the new row id, or -1 when
     * SQLiteDatabase.insert fails. ContentValues is keyed by name, so the order of the put calls
     * has no effect.
     */
    public static long insert(BookExercisesWrapper q, String owner) {
        // Gets the data repository in write mode
        SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

// Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        values.put(FeedEntry.COLUMN_NAME_BOOK_exc_id, q.exc_id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_book_id, q.book_id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_page_number, q.page_number);
        values.put(FeedEntry.COLUMN_NAME_BOOK_name, q.name);
        values.put(FeedEntry.COLUMN_NAME_BOOK_order, q.order);
        values.put(FeedEntry.COLUMN_NAME_BOOK_row_name, q.row_name);
        values.put(FeedEntry.COLUMN_NAME_BOOK_column_name, q.column_name);
        values.put(FeedEntry.COLUMN_NAME_BOOK_type, q.type);
        values.put(FeedEntry.COLUMN_NAME_BOOK_is_check, q.is_check);
        values.put(FeedEntry.COLUMN_NAME_BOOK_is_details, q.is_details);
        values.put(FeedEntry.COLUMN_NAME_BOOK_row, q.row);
        values.put(FeedEntry.COLUMN_NAME_BOOK_choices, q.choices);
        values.put(FeedEntry.COLUMN_NAME_BOOK_column, q.column);
        values.put(FeedEntry.COLUMN_NAME_BOOK_user_inputs, q.user_inputs);
        values.put(FeedEntry.COLUMN_NAME_BOOK_question, q.question);
        values.put(FeedEntry.COLUMN_NAME_BOOK_user_selections, q.user_selections);
        values.put(FeedEntry.COLUMN_NAME_BOOK_not, q.not);
        values.put(FeedEntry.COLUMN_NAME_BOOK_status, q.status);
        values.put(FeedEntry.COLUMN_NAME_BOOK_limit, q.limit);
        values.put(FeedEntry.COLUMN_NAME_BOOK_best_result, q.best_result);
        values.put(FeedEntry.COLUMN_NAME_BOOK_id, q.id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_course_id, q.course_id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_answer_id, q.answer_id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_number_of_check, q.number_of_check);
        values.put(FeedEntry.COLUMN_NAME_BOOK_istrue, q.istrue);
        values.put(FeedEntry.COLUMN_NAME_BOOK_details, q.answers);
        values.put(FeedEntry.COLUMN_NAME_BOOK_exer_id, q.exer_id);
        values.put(FeedEntry.COLUMN_NAME_BOOK_report_pdf, q.report_pdf);

    // Insert the new row, returning the primary key value of the new row
        return db.insert(FeedEntry.TABLE_NAME, null, values);
    }


    /**
     * Inserts each record in list order, one insert call per record, ignoring the returned row
     * ids.
     */
    public static void insert(ArrayList<BookExercisesWrapper> allQuestions, String ownerQ) {
        for (BookExercisesWrapper q : allQuestions)
        {
            insert(q, ownerQ);
        }
    }

    /**
     * Returns all rows whose book_id equals ownerQ, decoded in the order the database returns them
     * since no sort order is given; an empty list when none match.
     */
    public static ArrayList<BookExercisesWrapper> getQuestionForExercise(String ownerQ) {

        // Gets the data repository in read mode
        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                FeedEntry.COLUMN_NAME_BOOK_exc_id,
                FeedEntry.COLUMN_NAME_BOOK_book_id,
                FeedEntry.COLUMN_NAME_BOOK_page_number,
                FeedEntry.COLUMN_NAME_BOOK_name,
                FeedEntry.COLUMN_NAME_BOOK_order,
                FeedEntry.COLUMN_NAME_BOOK_row_name,
                FeedEntry.COLUMN_NAME_BOOK_column_name,
                FeedEntry.COLUMN_NAME_BOOK_type,
                FeedEntry.COLUMN_NAME_BOOK_is_check,// 9
                FeedEntry.COLUMN_NAME_BOOK_is_details,
                FeedEntry.COLUMN_NAME_BOOK_row,
                FeedEntry.COLUMN_NAME_BOOK_column,
                FeedEntry.COLUMN_NAME_BOOK_user_inputs,
                FeedEntry.COLUMN_NAME_BOOK_user_selections,
                FeedEntry.COLUMN_NAME_BOOK_question,
                FeedEntry.COLUMN_NAME_BOOK_choices,//16
                FeedEntry.COLUMN_NAME_BOOK_not,
                FeedEntry.COLUMN_NAME_BOOK_status,
                FeedEntry.COLUMN_NAME_BOOK_limit,
                FeedEntry.COLUMN_NAME_BOOK_best_result,
                FeedEntry.COLUMN_NAME_BOOK_id,
                FeedEntry.COLUMN_NAME_BOOK_course_id,
                FeedEntry.COLUMN_NAME_BOOK_answer_id,
                FeedEntry.COLUMN_NAME_BOOK_number_of_check,
                FeedEntry.COLUMN_NAME_BOOK_istrue,
                FeedEntry.COLUMN_NAME_BOOK_details,
                FeedEntry.COLUMN_NAME_BOOK_exer_id,
                FeedEntry.COLUMN_NAME_BOOK_report_pdf,
        };


        String selection = FeedEntry.COLUMN_NAME_BOOK_book_id + "=?";

        String[] selectionArgs = {ownerQ};

        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,  // The table to query
                projection,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                null               // The sort order
        );

        cursor.moveToFirst();
        ArrayList<BookExercisesWrapper> result= new ArrayList<>();

        if(cursor.getCount()==0)
        {
            cursor.close();
            return result;
        }
        else
            result.add(decodeCursor(cursor));

        while (cursor.moveToNext()) {
            result.add(decodeCursor(cursor));
        }
        cursor.close();
        return result;
    }


    /**
     * Looks rows up by exc_id and returns the first, or null when none match. If several rows
     * share the exc_id, all are decoded but only the first is returned.
     */
    public static BookExercisesWrapper getExerWithId(String id) {
        // Gets the data repository in read mode
        SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                FeedEntry.COLUMN_NAME_BOOK_exc_id,
                FeedEntry.COLUMN_NAME_BOOK_book_id,
                FeedEntry.COLUMN_NAME_BOOK_page_number,
                FeedEntry.COLUMN_NAME_BOOK_name,
                FeedEntry.COLUMN_NAME_BOOK_order,
                FeedEntry.COLUMN_NAME_BOOK_row_name,
                FeedEntry.COLUMN_NAME_BOOK_column_name,
                FeedEntry.COLUMN_NAME_BOOK_type,
                FeedEntry.COLUMN_NAME_BOOK_is_check,// 9
                FeedEntry.COLUMN_NAME_BOOK_is_details,
                FeedEntry.COLUMN_NAME_BOOK_row,
                FeedEntry.COLUMN_NAME_BOOK_column,
                FeedEntry.COLUMN_NAME_BOOK_user_inputs,
                FeedEntry.COLUMN_NAME_BOOK_user_selections,
                FeedEntry.COLUMN_NAME_BOOK_question,
                FeedEntry.COLUMN_NAME_BOOK_choices,//16
                FeedEntry.COLUMN_NAME_BOOK_not,
                FeedEntry.COLUMN_NAME_BOOK_status,
                FeedEntry.COLUMN_NAME_BOOK_limit,
                FeedEntry.COLUMN_NAME_BOOK_best_result,
                FeedEntry.COLUMN_NAME_BOOK_id,
                FeedEntry.COLUMN_NAME_BOOK_course_id,
                FeedEntry.COLUMN_NAME_BOOK_answer_id,
                FeedEntry.COLUMN_NAME_BOOK_number_of_check,
                FeedEntry.COLUMN_NAME_BOOK_istrue,
                FeedEntry.COLUMN_NAME_BOOK_details,
                FeedEntry.COLUMN_NAME_BOOK_exer_id,
                FeedEntry.COLUMN_NAME_BOOK_report_pdf,
        };


        String selection = FeedEntry.COLUMN_NAME_BOOK_exc_id + "=?";

        String[] selectionArgs = {id};

        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,  // The table to query
                projection,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                null               // The sort order
        );

        cursor.moveToFirst();
        ArrayList<BookExercisesWrapper> result= new ArrayList<>();

        if(cursor.getCount()==0)
        {
            cursor.close();
            return null;
        }
        else
            result.add(decodeCursor(cursor));

        while (cursor.moveToNext()) {
            result.add(decodeCursor(cursor));
        }
        cursor.close();
        return result.get(0);
    }

    /**
     * Reads columns by position, so positions 0 to 27 must match the projection order used by the
     * three query methods. Null columns become "", which keeps later trim and split calls on these
     * fields from seeing null.
     */
    private static BookExercisesWrapper decodeCursor(Cursor cursor) {

        BookExercisesWrapper q = new BookExercisesWrapper();
        q.exc_id = cursor.getString(0)==null?"":cursor.getString(0);
        q. book_id= cursor.getString(1)==null?"":cursor.getString(1);
        q.page_number = cursor.getString(2)==null?"":cursor.getString(2);
        q.name = cursor.getString(3)==null?"":cursor.getString(3);
        q.order = cursor.getString(4)==null?"":cursor.getString(4);
        q.row_name = cursor.getString(5)==null?"":cursor.getString(5);
        q.column_name = cursor.getString(6)==null?"":cursor.getString(6);
        q.type = cursor.getString(7)==null?"":cursor.getString(7);
        q.is_check = cursor.getString(8)==null?"":cursor.getString(8);
        q.is_details = cursor.getString(9)==null?"":cursor.getString(9);
        q.row = cursor.getString(10)==null?"":cursor.getString(10);
        q.column = cursor.getString(11)==null?"":cursor.getString(11);
        q.user_inputs = cursor.getString(12)==null?"":cursor.getString(12);
        q.user_selections = cursor.getString(13)==null?"":cursor.getString(13);
        q.question = cursor.getString(14)==null?"":cursor.getString(14);
        q.choices = cursor.getString(15)==null?"":cursor.getString(15);
        q.not = cursor.getString(16)==null?"":cursor.getString(16);
        q.status= cursor.getString(17)==null?"":cursor.getString(17);
        q.limit = cursor.getString(18)==null?"":cursor.getString(18);
        q.best_result=cursor.getString(19)==null?"":cursor.getString(19);
        q.id = cursor.getString(20)==null?"":cursor.getString(20);
        q.course_id = cursor.getString(21)==null?"":cursor.getString(21);
        q.answer_id = cursor.getString(22)==null?"":cursor.getString(22);
        q.number_of_check = cursor.getString(23)==null?"":cursor.getString(23);
        q.istrue= cursor.getString(24)==null?"":cursor.getString(24);
        // Position 25 is the _details column, which holds the answers JSON.
        q.answers= cursor.getString(25)==null?"":cursor.getString(25);
        q.exer_id = cursor.getString(26)==null?"":cursor.getString(26);
        q.report_pdf= cursor.getString(27)==null?"":cursor.getString(27);


        return q;
    }

    /**
     * Returns the name field, which may be null for an object filled from a map without "name".
     */
    @Override
    public String toString() {
        return name;
    }

    // cell count used for laying out spanned cells
    public int getCellsCountIncludingHeadersAndCorner() {
        int row= NullableDouble.getDouble(this.row).intValue();
        int col=NullableDouble.getDouble(this.column).intValue();
        int sum=(hasRowHeaders()?row:0)+(hasColHeaders()?col:0)+(!hasColHeaders()&&!hasRowHeaders()?1:0);// the extra 1 is for the corner header when there are no headers
        return (row==0? col:col==0?row:row*(hasRowHeaders()?col-1:col))+sum;
    }
    // span count used for laying out spanned cells
    public int getSpansCount() {
        int col=NullableDouble.getDouble(this.column).intValue();
        return col+(!hasColHeaders()&&!hasRowHeaders()?1:0);
    }

    /**
     * Compares answered items with the expected count: 0 answered is fresh, all answered is
     * finished, anything else is pending. For checkbox and multiple choice, one checked item sets
     * sum to count and finishes the exercise at once.
     */
    public BookExercisesState getExerState() {
        int count=getRealCount()+1;

        int sum=0;
        if(isCheckBox())
        {
            // any selection counts as finished
            for(Boolean b:getSelectionsArray())
                if(b) {
                    sum=count;
                    break;
                }
        }
        else
        if(isTrueFalse())
        {
            // A true/false answer counts once it is neither "0" nor blank, so "1" and "-1" both
            // count.
            for(String answer:getYesNoAnswers())
                if(!answer.equals("0")&&!answer.equals(""))
                    sum++;
        }
        else
        if(isMultibleChoice())
        {
            // any checked choice counts as finished
            for(MultibleChoiceWrapper c : getChoices())
                if(c.isChecked) {
                    sum=count;
                    break;
                }
        }
        else
        {
            // Grids without row headers expect one cell fewer than getInputs returns: type "1"
            // with row=2 and column=3 gives 7 inputs and 6 expected, so 6 non-blank cells mean
            // finished.
            if(!hasRowHeaders())
                count--;
            for(String input : getInputs())
                if(input.trim().length() > 0)
                    sum++;
        }
        return sum==0?BookExercisesState.fresh:sum==count?BookExercisesState.finished:BookExercisesState.pending;
    }

    /**
     * Compares the i-th best result with the i-th choice flag after removing quotes and braces. It
     * returns null when either side is missing or blank: best_result {"1","0"} with choices "1,1"
     * gives true at 0, false at 1 and null at 2.
     */
    public Boolean getBRCheck(int i){
        String bestResult[] = best_result.replace("\"","").replace("{","").replace("}","").split(",");
        String choices[] =this.choices.replace("\"","").split(",");
        if (i < bestResult.length && i < choices.length && !bestResult[i].trim().isEmpty() && !choices[i].trim().isEmpty())
            return bestResult[i].equals(choices[i]);

        return null;
    }

    /**
     * A true/false answer matches when best "1" meets selection "1" or best "0" meets selection
     * "-1". It returns null when the selection is missing, blank or "0", so unanswered items count
     * as neither right nor wrong.
     */
    public Boolean getBRTF(int i){
        String bestResult[] = best_result.replace("\"","").replace("{","").replace("}","").split(",");
        String selections[] = user_selections.replace("\"","").split("#");
        if (i < bestResult.length && i < selections.length && !bestResult[i].trim().isEmpty() && !selections[i].trim().equals("0") && !selections[i].trim().isEmpty())
            return (bestResult[i].equals("1") && selections[i].equals("1")) ||(bestResult[i].equals("0") && selections[i].equals("-1"));
        return null;
    }

    /**
     * True for a stored "1", false for any other non-blank value such as "-1" or "0", and null
     * when the entry is blank or past the end.
     */
    public Boolean getBRTFUser(int i){
        String selections[] = user_selections.split("#");
        if (i < selections.length && !selections[i].trim().isEmpty())
            return (selections[i].equals("1"));
        return null;
    }

    /**
     * Sets status to "0" and persists the row; the answer argument is not read.
     */
    public void setUserAnswer(QuestionAnswers useranswer) {
        setStatus("0");
        BookExercisesWrapper.update(this);
    }

    /**
     * Finds the rows whose book_id equals the parent's exer id and sets their exer_id and
     * course_id to "-1", persisting each one; the rows themselves are kept. A null parent does
     * nothing.
     */
    public static void remove(exercisesDatabase parentExer) {
        if(parentExer==null)
            return;

        ArrayList<BookExercisesWrapper> questions = getQuestionForExercise(parentExer.getexerId());
        if (questions != null && questions.size()>0){
            for (BookExercisesWrapper question: questions){
            question.exer_id="-1";
            question.course_id="-1";
            BookExercisesWrapper.update(question);
            }
        }
    }

    public String getOrder(){
        return order;
    }
    /**
     * Goes through setUserAnswer, which already persists the row, then runs update again.
     */
    public void clearResult() {
        setUserAnswer(QuestionAnswers.none);
        BookExercisesWrapper.update(this);
    }

    /**
     * Loads the exercise whose id equals course_id and returns false when no such exercise is
     * found.
     */
    public boolean isFlagChecked() {
        exercisesDatabase exercise= exercisesDatabase.getExerciseWithId(course_id);
        return exercise!=null&&exercise.isFlagChecked();
    }
}
