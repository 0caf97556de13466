/*
 * Represents one exercise question, moves it from a key-value map into the SQLite table "question"
 * and back, and scores the answer the user gives. fromMap fills the fields, insert writes them as
 * a row under an exercise id, and getQuestionForExercise rebuilds objects through decodeCursor,
 * which is the only place exer_id and the stored answer state are read back. While a question is
 * shown, setUserAnswer, setCheck and setSortValueForIndex record the answer in runtime arrays;
 * getUserMark, getMarkForChoicePosition and isPositionCorrect score it, and update writes the
 * answer state back to the row whose _ID equals id. Arrays and mark lists are kept as text of the
 * form "{a,b,c}", written and read by private encode and decode helpers and parsed again by
 * several getters.
 */
package com.priritia.ccg.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.util.Base64;
import android.util.Log;

import com.priritia.ccg.Mappable;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.adapter.SortChoicesListAdapter;
import com.priritia.ccg.wrapper.MultibleChoiceWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Mappable supplies getStringValue, which fromMap uses; most values are held as Strings and
 * converted with NullableDouble.getDouble only when a number is needed.
 */
public class QuestionWrapper extends Mappable {

	/**
	 * Column names for the question table; BaseColumns adds the _ID row key that decodeCursor
	 * reads back into id and update matches on.
	 */
	public abstract static class FeedEntry implements BaseColumns {
		public static final String TABLE_NAME = "question";
		public static final String COLUMN_NAME_QUESTION_ID = "qst_id";
		public static final String COLUMN_NAME_ORDER = "_order";
		public static final String COLUMN_NAME_QUESTION = "_question";
		public static final String COLUMN_NAME_IF_TRUE = "_if_true";
		public static final String COLUMN_NAME_IF_FALSE = "_if_false";
		public static final String COLUMN_NAME_PHOTO = "_photo";
		public static final String COLUMN_NAME_USER_ANSWER = "_user_answer";
		public static final String COLUMN_NAME_SELECTION_1 = "_selection_1";
		public static final String COLUMN_NAME_SELECTION_2 = "_selection_2";
		public static final String COLUMN_NAME_SELECTION_3 = "_selection_3";
		public static final String COLUMN_NAME_SELECTION_4 = "_selection_4";
		public static final String COLUMN_NAME_SELECTION_5 = "_selection_5";
		public static final String COLUMN_NAME_SELECTION_6 = "_selection_6";
		public static final String COLUMN_NAME_SELECTION_7 = "_selection_7";
		public static final String COLUMN_NAME_SELECTION_8 = "_selection_8";
		public static final String COLUMN_NAME_SELECTION_9 = "_selection_9";
		public static final String COLUMN_NAME_SELECTION_10 = "_selection_10";
		/**
		 * Holds the checked flags of the ten choices as "{1,0,...}" text produced by
		 * encodeBooleanArray.
		 */
		public static final String COLUMN_NAME_SELECTIONS = "_selections";
		/**
		 * Holds the user's sort slots as "{2,0,1,...}" text produced by encodeIntArray.
		 */
		public static final String COLUMN_NAME_POSITIONS = "_positions";
		public static final String COLUMN_NAME_CHECK_1 = "_check_1";
		public static final String COLUMN_NAME_CHECK_2 = "_check_2";
		public static final String COLUMN_NAME_CHECK_3 = "_check_3";
		public static final String COLUMN_NAME_CHECK_4 = "_check_4";
		public static final String COLUMN_NAME_CHECK_5 = "_check_5";
		public static final String COLUMN_NAME_CHECK_6 = "_check_6";
		public static final String COLUMN_NAME_CHECK_7 = "_check_7";
		public static final String COLUMN_NAME_CHECK_8 = "_check_8";
		public static final String COLUMN_NAME_CHECK_9 = "_check_9";
		public static final String COLUMN_NAME_CHECK_10 = "_check_10";
		public static final String COLUMN_NAME_NOT_CHECK_1 = "_not_check_1";
		public static final String COLUMN_NAME_NOT_CHECK_2 = "_not_check_2";
		public static final String COLUMN_NAME_NOT_CHECK_3 = "_not_check_3";
		public static final String COLUMN_NAME_NOT_CHECK_4 = "_not_check_4";
		public static final String COLUMN_NAME_NOT_CHECK_5 = "_not_check_5";
		public static final String COLUMN_NAME_NOT_CHECK_6 = "_not_check_6";
		public static final String COLUMN_NAME_NOT_CHECK_7 = "_not_check_7";
		public static final String COLUMN_NAME_NOT_CHECK_8 = "_not_check_8";
		public static final String COLUMN_NAME_NOT_CHECK_9 = "_not_check_9";
		public static final String COLUMN_NAME_NOT_CHECK_10 = "_not_check_10";
		/**
		 * best_result is a "{a,b,c}" list parsed by getSelectionsCount, getFullScore,
		 * getBestResult(int) and isPositionCorrect, each of which reads its entries in its own
		 * way.
		 */
		public static final String COLUMN_NAME_BEST_RESULT = "_best_result";
		public static final String COLUMN_NAME_TITLE = "_title";
		public static final String COLUMN_NAME_EXERCISE_ID = "ex_id";
		public static final String COLUMN_NAME_group_no = "_group_no";
		public static final String COLUMN_NAME_answers = "_answers";
	}

	private static final String NUMBER_TYPE = " REAL";
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * Every data column is declared TEXT, so numbers such as _order compare as text in SQL; only
	 * _ID is an INTEGER PRIMARY KEY. The column order here does not affect reads, which go through
	 * the projection in getQuestionForExercise.
	 */
	public static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ FeedEntry.TABLE_NAME + " (" + FeedEntry._ID + " INTEGER PRIMARY KEY,"
			+ FeedEntry.COLUMN_NAME_QUESTION + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_QUESTION_ID + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_ORDER + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_PHOTO + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_IF_TRUE + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_IF_FALSE + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_USER_ANSWER + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_SELECTION_1 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_SELECTION_2 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_SELECTION_3 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_SELECTION_4 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_SELECTION_5 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_SELECTION_6 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_SELECTION_7 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_SELECTION_8 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_SELECTION_9 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_SELECTION_10 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_SELECTIONS + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_POSITIONS + TEXT_TYPE + COMMA_SEP 
			+ FeedEntry.COLUMN_NAME_CHECK_1 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_CHECK_2 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_CHECK_3 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_CHECK_4 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_CHECK_5 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_CHECK_6 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_CHECK_7 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_CHECK_8 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_CHECK_9 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_CHECK_10 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_NOT_CHECK_1 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_NOT_CHECK_2 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_NOT_CHECK_3 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_NOT_CHECK_4 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_NOT_CHECK_5 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_NOT_CHECK_6 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_NOT_CHECK_7 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_NOT_CHECK_8 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_NOT_CHECK_9 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_NOT_CHECK_10 + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_BEST_RESULT + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_EXERCISE_ID + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_group_no + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_answers + TEXT_TYPE + " )";
	/**
	 * Dropping the table loses every stored question and answer; recreating it with
	 * SQL_CREATE_ENTRIES gives an empty table.
	 */
	public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ FeedEntry.TABLE_NAME;

	private String question;
	private String order;
	private String id;
	private String photo;
	/**
	 * The yes/no marks default to "0" so getYesOrNo and getUserMark have numbers before fromMap or
	 * decodeCursor runs; both of those overwrite the defaults with whatever they read, null
	 * included.
	 */
	private String if_true = "0";
	private String if_false = "0";
	private String answers;

	// sort
	private double[] sortMarks = new double[10];
	/**
	 * sortMarks and sortingPosition are parallel ten-slot arrays filled by setSortValueForIndex:
	 * the mark a choice earned and the slot the user put it in. decodeCursor restores
	 * sortingPosition from _positions, but sortMarks is never stored, so it is all zero on every
	 * loaded object.
	 */
	private int[] sortingPosition = new int[10];

	// Multiple choices
	private String selection_1;
	private String selection_2;
	private String selection_3;
	private String selection_4;
	private String selection_5;
	private String selection_6;
	private String selection_7;
	private String selection_8;
	private String selection_9;
	private String selection_10;
	/**
	 * check_N is the mark for choice N when it is selected and not_check_N the mark when it is
	 * not; getMarkForChoicePosition instead reads check_N as a "{a,b,...}" list of marks indexed
	 * by sort slot.
	 */
	private String check_1;
	private String check_2;
	private String check_3;
	private String check_4;
	private String check_5;
	private String check_6;
	private String check_7;
	private String check_8;
	private String check_9;
	private String check_10;
	private String not_check_1;
	private String not_check_2;
	private String not_check_3;
	private String not_check_4;
	private String not_check_5;
	private String not_check_6;
	private String not_check_7;
	private String not_check_8;
	private String not_check_9;
	private String not_check_10;
	private String best_result;
	private String title;
	/**
	 * exer_id is set only by decodeCursor; an object built by fromMap leaves it null.
	 */
	private String exer_id;
	private String group_no;

	// runtime values
	private QuestionAnswers userAnswer = QuestionAnswers.none;
	/**
	 * Checked flags for the ten choices, indexed from 0; decodeCursor may replace this with an
	 * empty array when the stored text is two characters or fewer.
	 */
	private boolean[] selectionsValues = new boolean[10];
	/**
	 * Kept only in memory; it is never written to or read from the table.
	 */
	private SortChoicesListAdapter listAdapter;

	/**
	 * Copies values by key from the map; two keys differ from the field names, with "q1" feeding
	 * selection_10 and "overview" feeding title. It sets no exer_id, answer state or sort data, so
	 * those keep their defaults. Returns this so the call can be chained.
	 */
	@Override
	public Mappable fromMap(Map mMap) {
		this.id = getStringValue(mMap, "id");
		this.question = getStringValue(mMap, "question");
		this.order = getStringValue(mMap, "order");
		this.if_true = getStringValue(mMap, "if_true");
		this.if_false = getStringValue(mMap, "if_false");

		this.photo = getStringValue(mMap, "photo");

		this.selection_1 = getStringValue(mMap, "selection_1");
		this.selection_2 = getStringValue(mMap, "selection_2");
		this.selection_3 = getStringValue(mMap, "selection_3");
		this.selection_4 = getStringValue(mMap, "selection_4");
		this.selection_5 = getStringValue(mMap, "selection_5");
		this.selection_6 = getStringValue(mMap, "selection_6");
		this.selection_7 = getStringValue(mMap, "selection_7");
		this.selection_8 = getStringValue(mMap, "selection_8");
		this.selection_9 = getStringValue(mMap, "selection_9");
		this.selection_10 = getStringValue(mMap, "q1");
		this.check_1 = getStringValue(mMap, "check_1");
		this.check_2 = getStringValue(mMap, "check_2");
		this.check_3 = getStringValue(mMap, "check_3");
		this.check_4 = getStringValue(mMap, "check_4");
		this.check_5 = getStringValue(mMap, "check_5");
		this.check_6 = getStringValue(mMap, "check_6");
		this.check_7 = getStringValue(mMap, "check_7");
		this.check_8 = getStringValue(mMap, "check_8");
		this.check_9 = getStringValue(mMap, "check_9");
		this.check_10 = getStringValue(mMap, "check_10");
		this.not_check_1 = getStringValue(mMap, "not_check_1");
		this.not_check_2 = getStringValue(mMap, "not_check_2");
		this.not_check_3 = getStringValue(mMap, "not_check_3");
		this.not_check_4 = getStringValue(mMap, "not_check_4");
		this.not_check_5 = getStringValue(mMap, "not_check_5");
		this.not_check_6 = getStringValue(mMap, "not_check_6");
		this.not_check_7 = getStringValue(mMap, "not_check_7");
		this.not_check_8 = getStringValue(mMap, "not_check_8");
		this.not_check_9 = getStringValue(mMap, "not_check_9");
		this.not_check_10 = getStringValue(mMap, "not_check_10");
		this.best_result = getStringValue(mMap, "best_result");
		this.title = getStringValue(mMap, "overview");
		this.group_no = getStringValue(mMap, "group_no");
		this.answers = getStringValue(mMap, "answers");

		return this;
	}

	public void setUserAnswer(QuestionAnswers userAnswer) {
		this.userAnswer = userAnswer;
	}

	public QuestionAnswers getUserAnswer() {
		return userAnswer;
	}

	/**
	 * Reports the checked flag of one choice as "1" or "0"; position must lie inside
	 * selectionsValues.
	 */
	public String getUserAnswer(int position) {
		return selectionsValues[position] ? "1" : "0";
	}

	/**
	 * Scores the answer: yes and no return if_true or if_false, multiple choice adds one mark per
	 * choice, sort adds the sort marks, and anything else gives 0. Example: with only the first
	 * choice checked, check_1 "2" and every not_check value "0", the mark is 2.
	 */
	public double getUserMark() {
		if (userAnswer == QuestionAnswers.no) {
			return NullableDouble.getDouble(this.if_false);
		} else if (userAnswer == QuestionAnswers.yes) {
			return NullableDouble.getDouble(this.if_true);
		} else {
			// For this exercise type the answer kind is derived from the checks and written into
			// userAnswer, a side effect that a later insert or update stores; with no choice
			// checked it becomes none and the method returns 0.
			if (PowerApp.getExerType(exer_id).equals("bultiblechs")) {
				if (!selectionsValues[0] && !selectionsValues[1]
						&& !selectionsValues[2] && !selectionsValues[3]
						&& !selectionsValues[4] && !selectionsValues[5]
						&& !selectionsValues[6] && !selectionsValues[7]
						&& !selectionsValues[8] && !selectionsValues[9]) {
					userAnswer = QuestionAnswers.none;
				} else {
					userAnswer = QuestionAnswers.mutlible_choice;
				}
			}

			if (userAnswer == QuestionAnswers.mutlible_choice) {
				double mark = 0;
				// Each of the ten choices contributes exactly one term: its check mark when
				// selected, or its not_check mark otherwise, so leaving a choice unchecked can
				// also add to the mark.
				mark += NullableDouble.getDouble((selectionsValues[0]) ? check_1
						: not_check_1);
				mark += NullableDouble.getDouble((selectionsValues[1]) ? check_2
						: not_check_2);
				mark += NullableDouble.getDouble((selectionsValues[2]) ? check_3
						: not_check_3);
				mark += NullableDouble.getDouble((selectionsValues[3]) ? check_4
						: not_check_4);
				mark += NullableDouble.getDouble((selectionsValues[4]) ? check_5
						: not_check_5);
				mark += NullableDouble.getDouble((selectionsValues[5]) ? check_6
						: not_check_6);
				mark += NullableDouble.getDouble((selectionsValues[6]) ? check_7
						: not_check_7);
				mark += NullableDouble.getDouble((selectionsValues[7]) ? check_8
						: not_check_8);
				mark += NullableDouble.getDouble((selectionsValues[8]) ? check_9
						: not_check_9);
				mark += NullableDouble.getDouble((selectionsValues[9]) ? check_10
						: not_check_10);

				return mark;
			} else if (userAnswer == QuestionAnswers.sort) {
				// Sums all ten sortMarks, including slots never set, which stay 0.
				double mark = 0;
				for (int i = 0; i < sortMarks.length; i++) {
					mark += sortMarks[i];
				}

				return mark;
			}
		}

		return 0;
	}

	/**
	 * Sets the flag that getUserMark and getChoicesList read and that the next insert or update
	 * stores in _selections.
	 */
	public void setCheck(int position, boolean isSelected) {
		selectionsValues[position] = isSelected;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Picks the answer with the higher mark, and returns yes when the marks are equal, as with the
	 * "0" defaults. Example: if_true "0" and if_false "1" give no.
	 */
	public QuestionAnswers getYesOrNo() {
		return NullableDouble.getDouble(if_false) > NullableDouble
				.getDouble(if_true) ? QuestionAnswers.no : QuestionAnswers.yes;
	}

	public String getBestResult() {
		return best_result;
	}

	/**
	 * Reads best_result as flags, where an entry counts as true if its text contains the digit 1:
	 * "{2,1,0}" gives "0" for position 0 and "1" for position 1, and an entry "12" would also
	 * count as true.
	 */
	public String getBestResult(int position) {
		return decodeBooleanArray(best_result)[position] ? "1" : "0";
	}

	/**
	 * Reads check_(pos+1) as a braced list of marks and returns the one at index position.
	 * Example: check_2 "{3,1,0}" with pos 1 and position 0 returns 3. Text of two characters or
	 * fewer, a list too short for position, and a pos outside 0 to 9 all give 0.
	 */
	public double getMarkForChoicePosition(int position, int pos) {

		// values are stored as "{a,b,c}"; strip the surrounding braces
		int start = 1;
		int end = 1;
		String inner = null;
		String[] entries;
		switch (pos) {
		case 0:
			// Text such as "{}" has no entries, and shorter text could not be trimmed by
			// substring, so both return 0 here.
			if (check_1.length() <= start + end)
				return 0;
			inner = check_1.substring(start, check_1.length() - end);
			entries = inner.split(",");
			// break leaves the switch and reaches the final return 0.
			if (entries.length <= position)
				break;
			return NullableDouble.getDouble(entries[position]);
		case 1:
			if (check_2.length() <= start + end)
				return 0;
			inner = check_2.substring(start, check_2.length() - end);
			entries = inner.split(",");
			if (entries.length <= position)
				break;
			return NullableDouble.getDouble(entries[position]);
		case 2:
			if (check_3.length() <= start + end)
				return 0;
			inner = check_3.substring(start, check_3.length() - end);
			entries = inner.split(",");
			if (entries.length <= position)
				break;
			return NullableDouble.getDouble(entries[position]);
		case 3:
			if (check_4.length() <= start + end)
				return 0;
			inner = check_4.substring(start, check_4.length() - end);
			entries = inner.split(",");
			if (entries.length <= position)
				break;
			return NullableDouble.getDouble(entries[position]);
		case 4:
			if (check_5.length() <= start + end)
				return 0;
			inner = check_5.substring(start, check_5.length() - end);
			entries = inner.split(",");
			if (entries.length <= position)
				break;
			return NullableDouble.getDouble(entries[position]);
		case 5:
			if (check_6.length() <= start + end)
				return 0;
			inner = check_6.substring(start, check_6.length() - end);
			entries = inner.split(",");
			if (entries.length <= position)
				break;
			return NullableDouble.getDouble(entries[position]);
		case 6:
			if (check_7.length() <= start + end)
				return 0;
			inner = check_7.substring(start, check_7.length() - end);
			entries = inner.split(",");
			if (entries.length <= position)
				break;
			return NullableDouble.getDouble(entries[position]);
		case 7:
			if (check_8.length() <= start + end)
				return 0;
			inner = check_8.substring(start, check_8.length() - end);
			entries = inner.split(",");
			if (entries.length <= position)
				break;
			return NullableDouble.getDouble(entries[position]);
		case 8:
			if (check_9.length() <= start + end)
				return 0;
			inner = check_9.substring(start, check_9.length() - end);
			entries = inner.split(",");
			if (entries.length <= position)
				break;
			return NullableDouble.getDouble(entries[position]);
		case 9:
			if (check_10.length() <= start + end)
				return 0;
			inner = check_10.substring(start, check_10.length() - end);
			entries = inner.split(",");
			if (entries.length <= position)
				break;
			return NullableDouble.getDouble(entries[position]);

		}
		return 0;
	}

	/**
	 * Records, for the choice at position, the mark it earned and the slot index the user gave it;
	 * getUserMark sums the marks, and getUserChoicesList and isPositionCorrect read the slots.
	 */
	public void setSortValueForIndex(double value, int position, int index) {
		if (position > sortMarks.length) {
			return;
		}

		sortMarks[position] = value;
		sortingPosition[position] = index;
	}

	/**
	 * best_result holds, for each slot, the 1-based number of the choice that belongs there, as
	 * the correct answers page reads it. This checks whether the user put that choice at this
	 * position. Example: best_result "{2,3,1}" and position 0 give choice 1, so it returns true
	 * only if sortingPosition[1] is 0.
	 */
	public boolean isPositionCorrect(int position, String title) {
		String inner = best_result.substring(1, best_result.length() - 1);
		String[] entries = inner.split(",");

		// Positions beyond the ten sort slots are reported as not correct.
		if (sortingPosition.length <= position) {
			return false;
		}

		int index = -1;
		for (int i = 0; i < entries.length; i++) {
			if (NullableDouble.getDouble(entries[i]).intValue() - 1 == position) {
				index = i;
				break;
			}
		}

		Log.d("POSITION ", "#" + position + "\t" + sortingPosition[position]
				+ "\t" + index);

		// entries[position] must exist and hold a number of 1 or more, because that number minus 1
		// is used as an index into sortingPosition.
		return sortingPosition[NullableDouble.getDouble(entries[position]).intValue() - 1] == position;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public SortChoicesListAdapter getListAdapter() {
		return listAdapter;
	}

	public void setListAdapter(SortChoicesListAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	public String getExerId() {
		return exer_id;
	}

	/**
	 * Returns selection_10, which fromMap fills from the "q1" key.
	 */
	public String getTitle2() {
		return selection_10;
	}

	/**
	 * group_no is converted through NullableDouble and truncated to an int.
	 */
	public int getGroupId() {
		return NullableDouble.getDouble(group_no).intValue();
	}

	/**
	 * Returns the first checked choice; 0 comes back both when nothing is checked and when the
	 * first choice is checked.
	 */
	public int getSelectedIndex() {
		for (int i = 0; i < selectionsValues.length; i++) {
			if (selectionsValues[i])
				return i;
		}
		return 0;
	}

	/**
	 * Writes every column except _ID, which SQLite assigns and returns: id goes to qst_id and
	 * exerId to ex_id. As with SQLiteDatabase.insert, the result is -1 when the insert fails.
	 */
	public static long insert(QuestionWrapper mQuestionWrapper, String exerId) {
		// Gets the data repository in write mode
		SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(FeedEntry.COLUMN_NAME_QUESTION_ID, mQuestionWrapper.id);
		values.put(FeedEntry.COLUMN_NAME_QUESTION, mQuestionWrapper.question);
		values.put(FeedEntry.COLUMN_NAME_ORDER, mQuestionWrapper.order);
		values.put(FeedEntry.COLUMN_NAME_PHOTO, mQuestionWrapper.photo);
		values.put(FeedEntry.COLUMN_NAME_IF_FALSE, mQuestionWrapper.if_false);
		values.put(FeedEntry.COLUMN_NAME_IF_TRUE, mQuestionWrapper.if_true);
		// Stored as the text form of the enum value, which decodeCursor turns back with
		// QuestionAnswers.valueOf.
		values.put(FeedEntry.COLUMN_NAME_USER_ANSWER,
				"" + mQuestionWrapper.userAnswer);

		values.put(FeedEntry.COLUMN_NAME_SELECTION_1,
				mQuestionWrapper.selection_1);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_2,
				mQuestionWrapper.selection_2);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_3,
				mQuestionWrapper.selection_3);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_4,
				mQuestionWrapper.selection_4);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_5,
				mQuestionWrapper.selection_5);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_6,
				mQuestionWrapper.selection_6);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_7,
				mQuestionWrapper.selection_7);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_8,
				mQuestionWrapper.selection_8);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_9,
				mQuestionWrapper.selection_9);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_10,
				mQuestionWrapper.selection_10);

		// The runtime arrays are stored as braced text so that decodeCursor can rebuild them.
		values.put(FeedEntry.COLUMN_NAME_SELECTIONS,
				encodeBooleanArray(mQuestionWrapper.selectionsValues));
		values.put(FeedEntry.COLUMN_NAME_POSITIONS,
				encodeIntArray(mQuestionWrapper.sortingPosition));
		values.put(FeedEntry.COLUMN_NAME_CHECK_1, mQuestionWrapper.check_1);
		values.put(FeedEntry.COLUMN_NAME_CHECK_2, mQuestionWrapper.check_2);
		values.put(FeedEntry.COLUMN_NAME_CHECK_3, mQuestionWrapper.check_3);
		values.put(FeedEntry.COLUMN_NAME_CHECK_4, mQuestionWrapper.check_4);
		values.put(FeedEntry.COLUMN_NAME_CHECK_5, mQuestionWrapper.check_5);
		values.put(FeedEntry.COLUMN_NAME_CHECK_6, mQuestionWrapper.check_6);
		values.put(FeedEntry.COLUMN_NAME_CHECK_7, mQuestionWrapper.check_7);
		values.put(FeedEntry.COLUMN_NAME_CHECK_8, mQuestionWrapper.check_8);
		values.put(FeedEntry.COLUMN_NAME_CHECK_9, mQuestionWrapper.check_9);
		values.put(FeedEntry.COLUMN_NAME_CHECK_10, mQuestionWrapper.check_10);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_1,
				mQuestionWrapper.not_check_1);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_2,
				mQuestionWrapper.not_check_2);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_3,
				mQuestionWrapper.not_check_3);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_4,
				mQuestionWrapper.not_check_4);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_5,
				mQuestionWrapper.not_check_5);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_6,
				mQuestionWrapper.not_check_6);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_7,
				mQuestionWrapper.not_check_7);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_8,
				mQuestionWrapper.not_check_8);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_9,
				mQuestionWrapper.not_check_9);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_10,
				mQuestionWrapper.not_check_10);
		values.put(FeedEntry.COLUMN_NAME_BEST_RESULT,
				mQuestionWrapper.best_result);
		values.put(FeedEntry.COLUMN_NAME_TITLE, mQuestionWrapper.title);
		values.put(FeedEntry.COLUMN_NAME_EXERCISE_ID, exerId);
		values.put(FeedEntry.COLUMN_NAME_group_no, mQuestionWrapper.group_no);
		values.put(FeedEntry.COLUMN_NAME_answers, mQuestionWrapper.answers);

		// Insert the new row, returning the primary key value of the new row
		return db.insert(FeedEntry.TABLE_NAME, null, values);
	}

	/**
	 * Rewrites the question content and answer state of one row and leaves best_result, title,
	 * group_no and answers as they are. The row is matched by _ID against id, which holds the row
	 * key only when the object came from decodeCursor. Returns the number of rows changed.
	 */
	public static long update(QuestionWrapper mQuestionWrapper, String exerId) {
		// Gets the data repository in write mode
		SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(FeedEntry.COLUMN_NAME_QUESTION_ID, mQuestionWrapper.id);
		values.put(FeedEntry.COLUMN_NAME_QUESTION, mQuestionWrapper.question);
		values.put(FeedEntry.COLUMN_NAME_ORDER, mQuestionWrapper.order);
		values.put(FeedEntry.COLUMN_NAME_PHOTO, mQuestionWrapper.photo);
		values.put(FeedEntry.COLUMN_NAME_IF_FALSE, mQuestionWrapper.if_false);
		values.put(FeedEntry.COLUMN_NAME_IF_TRUE, mQuestionWrapper.if_true);
		values.put(FeedEntry.COLUMN_NAME_USER_ANSWER,
				"" + mQuestionWrapper.userAnswer);

		values.put(FeedEntry.COLUMN_NAME_SELECTION_1,
				mQuestionWrapper.selection_1);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_2,
				mQuestionWrapper.selection_2);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_3,
				mQuestionWrapper.selection_3);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_4,
				mQuestionWrapper.selection_4);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_5,
				mQuestionWrapper.selection_5);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_6,
				mQuestionWrapper.selection_6);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_7,
				mQuestionWrapper.selection_7);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_8,
				mQuestionWrapper.selection_8);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_9,
				mQuestionWrapper.selection_9);
		values.put(FeedEntry.COLUMN_NAME_SELECTION_10,
				mQuestionWrapper.selection_10);

		values.put(FeedEntry.COLUMN_NAME_SELECTIONS,
				encodeBooleanArray(mQuestionWrapper.selectionsValues));
		values.put(FeedEntry.COLUMN_NAME_POSITIONS,
				encodeIntArray(mQuestionWrapper.sortingPosition));
		values.put(FeedEntry.COLUMN_NAME_CHECK_1, mQuestionWrapper.check_1);
		values.put(FeedEntry.COLUMN_NAME_CHECK_2, mQuestionWrapper.check_2);
		values.put(FeedEntry.COLUMN_NAME_CHECK_3, mQuestionWrapper.check_3);
		values.put(FeedEntry.COLUMN_NAME_CHECK_4, mQuestionWrapper.check_4);
		values.put(FeedEntry.COLUMN_NAME_CHECK_5, mQuestionWrapper.check_5);
		values.put(FeedEntry.COLUMN_NAME_CHECK_6, mQuestionWrapper.check_6);
		values.put(FeedEntry.COLUMN_NAME_CHECK_7, mQuestionWrapper.check_7);
		values.put(FeedEntry.COLUMN_NAME_CHECK_8, mQuestionWrapper.check_8);
		values.put(FeedEntry.COLUMN_NAME_CHECK_9, mQuestionWrapper.check_9);
		values.put(FeedEntry.COLUMN_NAME_CHECK_10, mQuestionWrapper.check_10);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_1,
				mQuestionWrapper.not_check_1);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_2,
				mQuestionWrapper.not_check_2);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_3,
				mQuestionWrapper.not_check_3);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_4,
				mQuestionWrapper.not_check_4);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_5,
				mQuestionWrapper.not_check_5);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_6,
				mQuestionWrapper.not_check_6);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_7,
				mQuestionWrapper.not_check_7);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_8,
				mQuestionWrapper.not_check_8);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_9,
				mQuestionWrapper.not_check_9);
		values.put(FeedEntry.COLUMN_NAME_NOT_CHECK_10,
				mQuestionWrapper.not_check_10);
		values.put(FeedEntry.COLUMN_NAME_EXERCISE_ID, exerId);

		// Which row to update, based on the ID
		String selection = FeedEntry._ID + "=?";
		String[] selectionArgs = { mQuestionWrapper.id };

		return db.update(FeedEntry.TABLE_NAME, values, selection,
				selectionArgs);
	}

	/**
	 * Builds "{1,0,...}" with one entry per element; the length check drops the trailing comma,
	 * and an empty array gives "{}". Example: true, false becomes "{1,0}".
	 */
	private static String encodeBooleanArray(boolean[] values) {
		String text = "{";
		for (boolean b : values) {
			text += b ? "1," : "0,";
		}
		if (text.length() > 1) {
			text = text.substring(0, text.length() - 1);
		}
		text += "}";
		return text;
	}

	/**
	 * Uses the same layout as encodeBooleanArray for ints; for example, 2, 0, 1 becomes "{2,0,1}".
	 */
	private static String encodeIntArray(int[] values) {
		String text = "{";
		for (int value : values) {
			text += value + ",";
		}
		if (text.length() > 1) {
			text = text.substring(0, text.length() - 1);
		}
		text += "}";
		return text;
	}

	/**
	 * Inserts each question under the same exercise id with one single-row insert per item; the
	 * returned row ids are not kept.
	 */
	public static void insert(ArrayList<QuestionWrapper> mList, String exrId) {
		for (QuestionWrapper qst : mList) {
			insert(qst, exrId);
		}
	}

	/**
	 * Counts the entries in best_result, which getUserChoicesList uses as the number of choices in
	 * play: "{2,3,1}" gives 3, and text of two characters or fewer gives 0.
	 */
	public int getSelectionsCount() {
		if (best_result.length() <= 2)
			return 0;
		String inner = best_result.substring(1, best_result.length() - 1);
		String[] entries = inner.split(",");
		return entries.length;
	}

	/**
	 * Loads every question stored for an exercise. The order of the projection fixes the column
	 * indices that decodeCursor reads, so a change to one must be made to the other.
	 */
	public static ArrayList<QuestionWrapper> getQuestionForExercise(String exerId) {
		// Gets the data repository in read mode
		SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = { FeedEntry._ID,
				FeedEntry.COLUMN_NAME_QUESTION, FeedEntry.COLUMN_NAME_PHOTO,
				FeedEntry.COLUMN_NAME_ORDER, FeedEntry.COLUMN_NAME_IF_FALSE,
				FeedEntry.COLUMN_NAME_IF_TRUE, 
				FeedEntry.COLUMN_NAME_SELECTION_1,
				FeedEntry.COLUMN_NAME_SELECTION_2,
				FeedEntry.COLUMN_NAME_SELECTION_3,
				FeedEntry.COLUMN_NAME_SELECTION_4, 
				FeedEntry.COLUMN_NAME_CHECK_1, FeedEntry.COLUMN_NAME_CHECK_2,
				FeedEntry.COLUMN_NAME_CHECK_3, FeedEntry.COLUMN_NAME_CHECK_4,
				FeedEntry.COLUMN_NAME_NOT_CHECK_1,
				FeedEntry.COLUMN_NAME_NOT_CHECK_2,
				FeedEntry.COLUMN_NAME_NOT_CHECK_3,
				FeedEntry.COLUMN_NAME_NOT_CHECK_4,
				FeedEntry.COLUMN_NAME_USER_ANSWER,
				FeedEntry.COLUMN_NAME_SELECTIONS,
				FeedEntry.COLUMN_NAME_BEST_RESULT, FeedEntry.COLUMN_NAME_TITLE,
				FeedEntry.COLUMN_NAME_NOT_CHECK_5,
				FeedEntry.COLUMN_NAME_NOT_CHECK_6,
				FeedEntry.COLUMN_NAME_NOT_CHECK_7,
				FeedEntry.COLUMN_NAME_NOT_CHECK_8,
				FeedEntry.COLUMN_NAME_NOT_CHECK_9,
				FeedEntry.COLUMN_NAME_NOT_CHECK_10,
				FeedEntry.COLUMN_NAME_CHECK_5, FeedEntry.COLUMN_NAME_CHECK_6,
				FeedEntry.COLUMN_NAME_CHECK_7, FeedEntry.COLUMN_NAME_CHECK_8,
				FeedEntry.COLUMN_NAME_CHECK_9, FeedEntry.COLUMN_NAME_CHECK_10,
				FeedEntry.COLUMN_NAME_SELECTION_5,
				FeedEntry.COLUMN_NAME_SELECTION_6,
				FeedEntry.COLUMN_NAME_SELECTION_7,
				FeedEntry.COLUMN_NAME_SELECTION_8,
				FeedEntry.COLUMN_NAME_SELECTION_9,
				FeedEntry.COLUMN_NAME_SELECTION_10,
				FeedEntry.COLUMN_NAME_EXERCISE_ID,
				FeedEntry.COLUMN_NAME_POSITIONS, FeedEntry.COLUMN_NAME_group_no,
				FeedEntry.COLUMN_NAME_answers};

		// Filter results by exercise id
		String selection = FeedEntry.COLUMN_NAME_EXERCISE_ID + "=?";
		String[] selectionArgs = { exerId };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = FeedEntry.COLUMN_NAME_ORDER + " ASC";

		// SQL ordering by _order compares TEXT, so "10" sorts before "2"; the Java sort below puts
		// the list in numeric order.
		Cursor c = db.query(FeedEntry.TABLE_NAME, projection, selection,
				selectionArgs, null, null, sortOrder);
		c.moveToFirst();
		ArrayList<QuestionWrapper> questions = new ArrayList<QuestionWrapper>();
		// An empty result closes the cursor and returns an empty list before any row is decoded.
		if (c.getCount() == 0) {
			c.close();
			return questions;
		}
		// moveToFirst has already placed the cursor on the first row, so that row is decoded
		// before the loop advances.
		questions.add(decodeCursor(c));

		while (c.moveToNext()) {
			questions.add(decodeCursor(c));
		}
		Collections.sort(questions, new Comparator<QuestionWrapper>() {

			@Override
			public int compare(QuestionWrapper lhs, QuestionWrapper rhs) {
				// Compares the numeric value of order: "1", "10", "2" from SQL end up as 1, 2, 10.
				// Collections.sort is stable, so questions with equal order keep their SQL order.
				return NullableDouble.getDouble(lhs.order).intValue()
						- NullableDouble.getDouble(rhs.order).intValue();
			}
		});
		c.close();
		return questions;
	}

	/**
	 * Fills a new object from the current row by column index, following the projection in
	 * getQuestionForExercise; id receives the _ID row key, not the qst_id column.
	 */
	private static QuestionWrapper decodeCursor(Cursor c) {
		QuestionWrapper mQuestionWrapper = new QuestionWrapper();
		mQuestionWrapper.id = c.getString(0);
		mQuestionWrapper.question = c.getString(1);

		mQuestionWrapper.photo = c.getString(2);
		mQuestionWrapper.order = c.getString(3);
		mQuestionWrapper.if_false = c.getString(4);
		mQuestionWrapper.if_true = c.getString(5);

		mQuestionWrapper.selection_1 = c.getString(6);
		mQuestionWrapper.selection_2 = c.getString(7);
		mQuestionWrapper.selection_3 = c.getString(8);
		mQuestionWrapper.selection_4 = c.getString(9);
		mQuestionWrapper.check_1 = c.getString(10);
		mQuestionWrapper.check_2 = c.getString(11);
		mQuestionWrapper.check_3 = c.getString(12);
		mQuestionWrapper.check_4 = c.getString(13);
		mQuestionWrapper.not_check_1 = c.getString(14);
		mQuestionWrapper.not_check_2 = c.getString(15);
		mQuestionWrapper.not_check_3 = c.getString(16);
		mQuestionWrapper.not_check_4 = c.getString(17);
		// valueOf needs the stored text to match a QuestionAnswers constant name exactly and
		// throws IllegalArgumentException otherwise.
		mQuestionWrapper.userAnswer = QuestionAnswers.valueOf(c.getString(18));
		mQuestionWrapper.selectionsValues = decodeBooleanArray(c.getString(19));
		mQuestionWrapper.best_result = c.getString(20);
		mQuestionWrapper.title = c.getString(21);
		mQuestionWrapper.not_check_5 = c.getString(22);
		mQuestionWrapper.not_check_6 = c.getString(23);
		mQuestionWrapper.not_check_7 = c.getString(24);
		mQuestionWrapper.not_check_8 = c.getString(25);
		mQuestionWrapper.not_check_9 = c.getString(26);
		mQuestionWrapper.not_check_10 = c.getString(27);
		mQuestionWrapper.check_5 = c.getString(28);
		mQuestionWrapper.check_6 = c.getString(29);
		mQuestionWrapper.check_7 = c.getString(30);
		mQuestionWrapper.check_8 = c.getString(31);
		mQuestionWrapper.check_9 = c.getString(32);
		mQuestionWrapper.check_10 = c.getString(33);

		mQuestionWrapper.selection_5 = c.getString(34);
		mQuestionWrapper.selection_6 = c.getString(35);
		mQuestionWrapper.selection_7 = c.getString(36);
		mQuestionWrapper.selection_8 = c.getString(37);
		mQuestionWrapper.selection_9 = c.getString(38);
		mQuestionWrapper.selection_10 = c.getString(39);

		mQuestionWrapper.exer_id = c.getString(40);
		// sortingPosition comes back with ten slots, or with none when the stored text is two
		// characters or fewer; sortMarks and listAdapter are not restored.
		mQuestionWrapper.sortingPosition = decodeIntArray(c.getString(41));
		mQuestionWrapper.group_no = c.getString(42);
		mQuestionWrapper.answers = c.getString(43);

		return mQuestionWrapper;

	}

	/**
	 * Parses "{1,0,...}" into ten flags, where an entry is true when it contains a 1. Entries
	 * missing from the text stay false, and text of two characters or fewer gives an empty array.
	 * Example: "{1,0,1}" gives true, false, true, then seven false.
	 */
	private static boolean[] decodeBooleanArray(String string) {
		if (string.length() <= 2)
			return new boolean[0];
		String inner = string.substring(1, string.length() - 1);
		String[] entries = inner.split(",");

		boolean[] values = new boolean[10];
		for (int i = 0; i < entries.length; i++) {
			values[i] = entries[i].contains("1");
		}

		return values;
	}

	/**
	 * Parses "{a,b,...}" into ten ints by converting each entry with NullableDouble.getDouble and
	 * intValue; missing entries stay 0, and text of two characters or fewer gives an empty array.
	 */
	private static int[] decodeIntArray(String string) {
		if (string.length() <= 2)
			return new int[0];
		String inner = string.substring(1, string.length() - 1);
		String[] entries = inner.split(",");

		int[] values = new int[10];
		for (int i = 0; i < entries.length; i++) {
			values[i] = NullableDouble.getDouble(entries[i]).intValue();
		}

		return values;
	}

	/**
	 * Counts the stored rows for an exercise by fetching only _ID and reading the size of the
	 * cursor.
	 */
	public static long getCount(String exerId) {
		// Gets the data repository in read mode
		SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = { FeedEntry._ID };

		// Filter results by exercise id
		String selection = FeedEntry.COLUMN_NAME_EXERCISE_ID + "=?";
		String[] selectionArgs = { exerId };

		Cursor c = db.query(FeedEntry.TABLE_NAME, // The table to query
				projection, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				null // The sort order
				);
		int count = c.getCount();
		c.close();
		return count;
	}

	public String getIf_false() {
		return if_false;
	}

	public String getQuestion() {
		return question;
	}

	/**
	 * Maps 0 to 9 onto selection_1 to selection_10; any other position falls back to selection_1.
	 */
	public String getQuestion(int position) {
		switch (position) {
		case 0:
			return selection_1;
		case 1:
			return selection_2;
		case 2:
			return selection_3;
		case 3:
			return selection_4;
		case 4:
			return selection_5;
		case 5:
			return selection_6;
		case 6:
			return selection_7;
		case 7:
			return selection_8;
		case 8:
			return selection_9;
		case 9:
			return selection_10;
		}
		return selection_1;
	}

	/**
	 * Returns the text of the choice shown at slot position in the user's sorted order built by
	 * getUserChoicesList.
	 */
	public String getUserQuestion(int position) {
		return this.getUserChoicesList().get(position).title;
	}

	public String getIf_true() {
		return if_true;
	}

	/**
	 * Decodes the Base64 photo text and builds a Bitmap from the bytes; BitmapFactory returns null
	 * when the bytes are not an image it can decode.
	 */
	public Bitmap getPhoto(int _width, int _height) {
		byte[] decodedString = Base64.decode(photo, Base64.DEFAULT);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = _width;
		options.outHeight = _height;
		Log.d("photo for id ", "" + id);
		return BitmapFactory.decodeByteArray(decodedString, 0,
				decodedString.length, options);
	}

	/**
	 * Pairs each of the ten choice texts with its checked flag in stored order. If
	 * selectionsValues is shorter, the access that runs past it throws, the exception is printed,
	 * and the list holds only the pairs added before that point, none for an empty array.
	 */
	public ArrayList<MultibleChoiceWrapper> getChoicesList() {
		ArrayList<MultibleChoiceWrapper> choices = new ArrayList<MultibleChoiceWrapper>();
		try {
			choices.add(new MultibleChoiceWrapper(selection_1, selectionsValues[0]));
			choices.add(new MultibleChoiceWrapper(selection_2, selectionsValues[1]));
			choices.add(new MultibleChoiceWrapper(selection_3, selectionsValues[2]));
			choices.add(new MultibleChoiceWrapper(selection_4, selectionsValues[3]));
			choices.add(new MultibleChoiceWrapper(selection_5, selectionsValues[4]));
			choices.add(new MultibleChoiceWrapper(selection_6, selectionsValues[5]));
			choices.add(new MultibleChoiceWrapper(selection_7, selectionsValues[6]));
			choices.add(new MultibleChoiceWrapper(selection_8, selectionsValues[7]));
			choices.add(new MultibleChoiceWrapper(selection_9, selectionsValues[8]));
			choices.add(new MultibleChoiceWrapper(selection_10, selectionsValues[9]));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return choices;
	}

	/**
	 * Builds the choices in the order the user sorted them: for each slot i it takes the choice
	 * whose sortingPosition equals i, or choice i itself when none does. Example: with 3 choices
	 * and sortingPosition {2,0,1}, slots 0, 1 and 2 get choices 1, 2 and 0; with the all-zero
	 * default, slot 0 gets choice 0 and the other slots fall back to choices 1 and 2.
	 */
	public ArrayList<MultibleChoiceWrapper> getUserChoicesList() {
		ArrayList<MultibleChoiceWrapper> choices = new ArrayList<MultibleChoiceWrapper>();
		try {
			// getSelectionsCount parses best_result again at every loop test, so both loops are
			// bounded by the number of best_result entries.
			for (int i = 0; i < getSelectionsCount(); i++) {
				for (int j = 0; j < getSelectionsCount(); j++) {
					if (sortingPosition[j] == i) {
						choices.add(new MultibleChoiceWrapper(getQuestion(j),
								selectionsValues[j]));
						break;
					}
				}
				// The list grows by one only when the inner loop found a match, so an unchanged
				// size means no choice claimed slot i.
				if (choices.size() == i)
					choices.add(new MultibleChoiceWrapper(getQuestion(i),
							selectionsValues[i]));
			}

		} catch (Exception e) {
			// If anything in the loop throws, the partial list is dropped and the choices are
			// listed from the last index down to 0 instead.
			e.printStackTrace();
			choices.clear();
			for (int i = getSelectionsCount() - 1; i >= 0; i--) {
				choices.add(new MultibleChoiceWrapper(getQuestion(i),
						selectionsValues[i]));
			}
		}

		return choices;
	}

	/**
	 * Adds up the numbers in best_result: "{2,3,1}" gives 6, and text of two characters or fewer
	 * gives 0.
	 */
	public double getFullScore() {
		if (best_result.length() <= 2)
			return 0;
		String inner = best_result.substring(1, best_result.length() - 1);
		String[] entries = inner.split(",");

		double score = 0;

		for (int i = 0; i < entries.length; i++) {
			score += NullableDouble.getDouble(entries[i]);
		}
		return score;

	}

	/**
	 * The question text serves as the object's string form.
	 */
	@Override
	public String toString() {
		return question;
	}

	/**
	 * Always returns 0, whatever the stored marks are.
	 */
	public double getTopMark() {
		return 0;
	}

}
