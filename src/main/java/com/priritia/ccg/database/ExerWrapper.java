/*
 * Keeps one exercise question as a row of a local SQLite table and scores the user's answer to it.
 * Data enters through fromMap, which parses the name value as JSON into an ExerDetails. The static
 * insert and update helpers store it and serialize that ExerDetails into a Base64 text column, and
 * the query helpers read rows back through decodeCursor and parseDetails. The user's answer lives
 * in exerDetails and is mirrored in the questions string as a list of 0/1 marks, converted by
 * setQuestions and getUserStringAnswer. All database access goes through PowerApp.mDbHelper, and
 * setUserAnswer writes the row at once by id, so a wrapper must already be stored for an answer
 * change to persist.
 */
package com.priritia.ccg.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Base64;

import com.priritia.ccg.Mappable;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.wrapper.ExerDetails;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public 	class ExerWrapper extends Mappable {

		private static final String TEXT_TYPE = " TEXT";

		/**
		 * Every column except the _ID rowid alias is TEXT, so order, total, is_group and group_no
		 * are stored as strings that readers parse back, order through Integer and total through
		 * NullableDouble. Column names come from FeedEntry, the same constants every query, insert
		 * and update uses.
		 */
		public static final 	String SQL_CREATE_ENTRIES =
				"CREATE TABLE " + FeedEntry.TABLE_NAME +" (" +
						FeedEntry._ID 									+" INTEGER PRIMARY KEY," +
						FeedEntry.COLUMN_NAME_EXCER_ID 					+" TEXT," +
						FeedEntry.COLUMN_NAME_id 					+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_course_id 				+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_answer_id 				+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_exerDetails 				+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_order 					+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_number_of_check 			+ TEXT_TYPE  + "," +
					
						FeedEntry.COLUMN_NAME_istrue 					+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_details 					+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_exer_book_id 				+ TEXT_TYPE  + "," +
						
						FeedEntry.COLUMN_NAME_total 				+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_is_group			+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_group_no 			+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_name 			+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_book_id 			+ TEXT_TYPE  + "," +
						FeedEntry.COLUMN_NAME_questions 			+ TEXT_TYPE  +


						" )";

		public static final String SQL_DELETE_ENTRIES =
				"DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;


		/**
		 * Row key for update and getExerWithId: update rewrites every row whose id column equals
		 * it, so two rows sharing an id are overwritten together.
		 */
		public String id;
		public String course_id;
		public String book_id;
		public String answer_id;
		/**
		 * Parsed question definition that also carries the user's answer, status and check list,
		 * so most getters below delegate to it; it is rebuilt from the name text in fromMap and
		 * from the stored blob in decodeCursor.
		 */
		ExerDetails exerDetails;
		public String order;
		String number_of_check;
		String istrue;
		String details;
		private String total;
		/**
		 * User's marks as a bracketed list of quoted strings, one per slot, such as ["1","0","0"]:
		 * 1 is a checked choice or a yes, 0 an unchecked choice or a no, and -1 an unanswered
		 * true/false item.
		 */
		private String questions;
		private String exer_book_id;
		/**
		 * Value written to the excer_id column by update; fromMap never sets it, so it comes only
		 * from a stored row, and remove sets it to -1.
		 */
		private String exer_id;
		/**
		 * Text flag the queries filter on: rows with 0 are questions, rows with 1 are groups.
		 */
		private String is_group;
		private String group_no;

		/**
		 * A yes earns check1, a no earns not_check_1, and any other answer, multiple choice or
		 * none, sums the per-choice results over the filled choices. getTotalResult applies the
		 * same rule to the correct answer, and isCorrect compares the two.
		 */
		public double getUserResult (){
			if(getUserAnswer() == QuestionAnswers.yes){
				return NullableDouble.getDouble(exerDetails.check1);
			}else if(getUserAnswer() == QuestionAnswers.no){
				return NullableDouble.getDouble(exerDetails.not_check_1);
			}else{
				return getChoicesResult();
			}


		}




		/**
		 * True when the stored mark at slot i agrees with the key: 1 where needCheck(i) is true, 0
		 * where it is false. The string loses braces and brackets, is split on commas and each
		 * part loses its quotes; for ["1","0"] and i = 1 the mark is 0, so the result is true only
		 * if needCheck(1) is false.
		 */
		public boolean getBRCheck(int i) {
			String[] answers = {};
			String answer = "";
			// A null questions string or an i past the last slot is caught here and leaves answer
			// empty, and an empty mark matches neither case, so the result is false.
			try {
				answers = questions.replace("{", "").replace("}", "").replace("[", "").replace("]", "").split(",");
				answer = answers[i].replace("\"", "");
			} catch (Exception e) {

			}

			return (exerDetails.needCheck(i) && answer.equals("1"))||(!exerDetails.needCheck(i) && answer.equals("0"));
		}

		/**
		 * Same parse and same test as getBRCheck, so both give the same value for the same slot.
		 */
		public boolean getBRTF(int i) {
			String[] answers = {};
			String answer = "";
			try {
				answers = questions.replace("{", "").replace("}", "").replace("[", "").replace("]", "").split(",");
				answer = answers[i].replace("\"", "");
			} catch (Exception e) {

			}

			return (exerDetails.needCheck(i) && answer.equals("1"))||(!exerDetails.needCheck(i) && answer.equals("0"));
		}

		/**
		 * Reports only what the user marked at slot i, ignoring the key; an unreadable string or a
		 * missing slot reads as empty and gives false.
		 */
		public boolean getBRTFUser(int i) {
			String[] answers = {};
			String answer = "";
			try {
				answers = questions.replace("{", "").replace("}", "").replace("[", "").replace("]", "").split(",");
				answer = answers[i].replace("\"", "");
			} catch (Exception e) {

			}
			return answer.equals("1");
		}

		/**
		 * Rebuilds the marks string from the in-memory answer without writing to the database; a
		 * later update or insert stores it.
		 */
		public void updateQuestions() {
			questions = getUserStringAnswer();
		}

		public String getName() {
			return name;
		}

		public float getTotal() {
			return NullableDouble.getDouble(total).floatValue();
		}

		/**
		 * The field is assigned first because setUserAnswer ends in update(this), which writes
		 * questions along with the details. For a true/false item only the first slot counts: 0
		 * sets no, 1 sets yes, and any other value such as -1 leaves the answer and the row
		 * unchanged. Otherwise each slot sets the matching check flag and the answer becomes the
		 * multiple-choice state, which also stores the row.
		 */
		public void setQuestions(String questions) {
			this.questions = questions;
			String[] answers = questions.replace("{", "").replace("}", "").replace("[", "").replace("]", "").split(",");
			if(isTF()) {

				String answer = answers[0].replace("\"", "");
				if(answer.equals("0"))
				setUserAnswer(QuestionAnswers.no);
				else if(answer.equals("1"))
				setUserAnswer(QuestionAnswers.yes);
			}else{
				// Slots index checkList directly, so the string must not hold more slots than
				// checkList has.
				for (int i=0;i<answers.length;i++) {
					setChecked(i,answers[i].replace("\"", "").equals("1"));
				}
				setUserAnswer(QuestionAnswers.mutlible_choice);
			}

		}

		/**
		 * The name value is used twice, parsed as JSON into a new exerDetails and kept as raw
		 * text; exer_id is left unset.
		 */
		@Override
		public Mappable fromMap(Map map) {

			id = getStringValue(map, "id");
			course_id = getStringValue(map,"course_id");
			book_id = getStringValue(map, "book_id");
			answer_id = getStringValue(map,"answer_id");
			exerDetails = new ExerDetails();
			exerDetails.fromJson(getStringValue(map, "name"));
			name = getStringValue(map, "name");
		order = getStringValue(map,"order");
		number_of_check = getStringValue(map, "number_of_check");
		
		istrue = getStringValue(map, "istrue");
		details = getStringValue(map, "details");
		exer_book_id = getStringValue(map, "exer_book_id");
		total = getStringValue(map, "total");
		is_group = getStringValue(map, "is_group");
		group_no = getStringValue(map, "group_no");
		// Starts with ten empty slots, which read as neither 1 nor 0, so the getBR checks give
		// false until setQuestions or updateQuestions replaces it.
		questions = "[\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"]";
		
			return this;
		}

		public boolean isTF() {
			return exerDetails.isTF();
		}

		/**
		 * The answer is held in exerDetails, so it reaches the database only through the encoded
		 * details column.
		 */
		public QuestionAnswers getUserAnswer() {
			return exerDetails.userAnswer;
		}
		/**
		 * Every call sets status to 0 and immediately rewrites the row matched by id; a wrapper
		 * with no stored row changes nothing in the database.
		 */
		public void setUserAnswer(QuestionAnswers answer) {
			exerDetails.userAnswer = answer;
			setStatus("0");
			update(this);
		}


		public boolean isChecked(int index) {
			return exerDetails.isCheched(index) ;
		}

		@Override
		public String toString() {
			// Shows the answer text with each literal /n sequence turned into a line break; no
			// answer text gives an empty string.
			return exerDetails.answers != null ? exerDetails.answers.replace("/n", "\n") : "";
		}

		private String name;

		/**
		 * Slot limit from exerDetails.count, with zero falling back to 12, the slot count of the
		 * marks strings; a count of 5 gives 5.
		 */
		public int getLimit() {
			int ret = NullableDouble.getDouble(exerDetails.count).intValue();
			return ret==0?12:ret;
		}

		/**
		 * Counts leading filled choices and stops at the first null or empty one, so choices a, b,
		 * empty, c give 2 and the later c is ignored; no choices array gives 0.
		 */
		public int getChoicesCount() {
			if(exerDetails.choices==null)return 0;
			int i =0;
			for (;i<exerDetails.choices.length;i++) {

				if(exerDetails.choices[i]==null || exerDetails.choices[i].isEmpty()) return i;
			}
			return exerDetails.choices.length;
		}

		/**
		 * Changes only the in-memory flag; nothing is stored until an update.
		 */
		public void setChecked(int index , boolean isChecked) {
			exerDetails.checkList[index]=isChecked;
		}

		public String getChoice(int i) {
			return exerDetails.choices[i];
		}

		/**
		 * Builds the 12-slot marks string that setQuestions reads back: no gives all zeros, yes
		 * puts 1 in the first slot, an unanswered true/false item puts -1 there, and every other
		 * case, including an unanswered multiple-choice item, lists the check flags.
		 */
		public String getUserStringAnswer() {
			if(getUserAnswer() == QuestionAnswers.no){
				return "[\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]";
			}else
			if(getUserAnswer() == QuestionAnswers.yes){
				return "[\"1\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]";
			}else
			if(getUserAnswer() == QuestionAnswers.none && isTF()){
				return "[\"-1\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]";
			}else
			{
				return getChoicesArray();
			}
		}

		/**
		 * A filled choice gives 1 or 0 from its check flag, and any slot at or past
		 * getChoicesCount gives 0. With three choices checked as yes, no, yes the result starts 1,
		 * 0, 1 and the remaining nine slots are 0.
		 */
		public String getChoicesArray(){
			String out = "[";
			for (int i = 0;i<12;i++) {
				if(i<getChoicesCount()){
					out+=isChecked(i)?"\"1\"":"\"0\"";
					out+=",";
				}else{
					out+="\"0\",";
				}
			}
			// Drops the trailing comma the loop leaves; after twelve slots the length is always
			// above 1.
			if(out.length()>1)out = out.substring(0,out.length()-1);
			out+="]";
			return out;

		}

		 /**
		  * Adds getResultForChoice over the filled choices only; choices after the first empty one
		  * add nothing.
		  */
		 private double getChoicesResult() {
			double total= 0;
			for (int i = 0;i<getChoicesCount();i++) {
				total+=exerDetails.getResultForChoice(i);
			}

			return total;
		}

		private double getCorrectChoicesResult() {
			double total= 0;
			for (int i = 0;i<getChoicesCount();i++) {
				total+=exerDetails.getBestResultForChoice(i);
			}

			return total;
		}
		/**
		 * True/false items compare the chosen answer with the key; other items compare the user's
		 * score with the best reachable score using exact double equality.
		 */
		public boolean isCorrect() {
			if(isTF()){
				return getUserAnswer() == getCorrectAnswer();
			}else{
				return getUserResult() == getTotalResult();
			}

		}

		public QuestionAnswers getCorrectAnswer(){
			return exerDetails.getCorrectAnswer();
		}

		public boolean isCheckCorrect(int i) {
			return exerDetails.isCheckCorrect( i);

		}

		/**
		 * Best reachable score, chosen by the correct answer rather than the user's: yes gives
		 * check1, no gives not_check_1, otherwise the best result of each filled choice is summed.
		 */
		public double getTotalResult() {
			if(getCorrectAnswer() == QuestionAnswers.yes){
				return NullableDouble.getDouble(exerDetails.check1);
			}else if(getCorrectAnswer() == QuestionAnswers.no){
				return NullableDouble.getDouble(exerDetails.not_check_1);
			}else{
				return getCorrectChoicesResult();
			}
		}

		public boolean needCheck(int i) {
			return exerDetails.needCheck(i);
		}

		/**
		 * Rows are detached rather than deleted: each non-group question whose exer_book_id equals
		 * the exercise's id gets exer_id and course_id set to -1 and is rewritten. Group rows are
		 * not touched, and a null argument does nothing.
		 */
		public static void remove(exercisesDatabase lessionLocal) {
			if(lessionLocal!=null){
				ArrayList<ExerWrapper> questions = ExerWrapper.getQuestionForExercise(lessionLocal.getexerId());
				if(questions!=null && questions.size()>0){
					for (final ExerWrapper wrapper:questions) {

						wrapper.exer_id = "-1";
						wrapper.course_id="-1";
						update(wrapper);
					}
				}

			}

		}

		public String getOrder() {
			return order;
		}


		/**
		 * BaseColumns adds _ID, the integer primary key in SQL_CREATE_ENTRIES; every read, insert
		 * and update names its columns through these constants.
		 */
		public abstract static class FeedEntry implements BaseColumns {
			public static final String TABLE_NAME = "exercrs";
			public static final String COLUMN_NAME_EXCER_ID = "excer_id";
			public static final String COLUMN_NAME_id      = "_iiid ";
			public static final String COLUMN_NAME_course_id      = "_course_id ";
		
			public static final String COLUMN_NAME_answer_id      = "_answer_id ";
			public static final String COLUMN_NAME_exerDetails = "_exerDetails";
			public static final String COLUMN_NAME_order = "_order ";
			public static final String COLUMN_NAME_number_of_check = "_number_of_check ";
		
			public static final String COLUMN_NAME_istrue = "_istrue ";
			public static final String COLUMN_NAME_details = "_details ";
			public static final String COLUMN_NAME_exer_book_id = "_exer_book_id ";
			public static final String COLUMN_NAME_book_id = "_book_id ";
			public static final String COLUMN_NAME_questions = "_questions ";
			public static final String COLUMN_NAME_total = "_total ";
			public static final String COLUMN_NAME_is_group = "_is_group ";
			public static final String COLUMN_NAME_group_no = "_group_no ";
			public static final String COLUMN_NAME_name = "_name ";

		}

		/**
		 * Sets the answer to none and status to 0 through setUserAnswer, then stores the row.
		 */
		public void clearResult(){
			setUserAnswer(QuestionAnswers.none);
			update(this);
		}

		public String getStatus() {
			return exerDetails.getStatus();
		}

		public void setStatus(String status) {
			exerDetails.setStatus(status);
		}

		/**
		 * Looks up the parent exercise by exer_book_id; a missing exercise reads as not flagged.
		 */
		public boolean isFlagChecked() {
			exercisesDatabase exer = exercisesDatabase.getExerciseWithId(exer_book_id);
			return exer!=null && exer.isFlagChecked();
		}

		/**
		 * Returns exer_book_id, the value getQuestionForExercise and remove select questions by,
		 * not the exer_id field.
		 */
		public String getExerId(){
			return exer_book_id;
		}

		public String getAnswerId(){
			return answer_id;
		}


		/**
		 * Adds one row that holds the given exer_id rather than wrapper.exer_id, with exerDetails
		 * stored as encodeDetails text. SQLiteDatabase.insert returns the new row id, or -1 on
		 * failure.
		 */
		public static long insert(ExerWrapper wrapper,String exer_id ){
			SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put(FeedEntry.COLUMN_NAME_EXCER_ID, exer_id);
			values.put(FeedEntry.COLUMN_NAME_id, wrapper.id);
			values.put(FeedEntry.COLUMN_NAME_course_id, wrapper.course_id);
		
			values.put(FeedEntry.COLUMN_NAME_answer_id, wrapper.answer_id);
			values.put(FeedEntry.COLUMN_NAME_exerDetails, wrapper.encodeDetails());
			values.put(FeedEntry.COLUMN_NAME_order, wrapper.order);
			values.put(FeedEntry.COLUMN_NAME_number_of_check, wrapper.number_of_check);
		
			values.put(FeedEntry.COLUMN_NAME_istrue, wrapper.istrue);
			values.put(FeedEntry.COLUMN_NAME_details, wrapper.details);
			values.put(FeedEntry.COLUMN_NAME_exer_book_id, wrapper.exer_book_id);
			values.put(FeedEntry.COLUMN_NAME_total, wrapper.total);
			values.put(FeedEntry.COLUMN_NAME_is_group, wrapper.is_group);
			values.put(FeedEntry.COLUMN_NAME_group_no, wrapper.group_no);
			values.put(FeedEntry.COLUMN_NAME_name, wrapper.name);
			values.put(FeedEntry.COLUMN_NAME_book_id, wrapper.book_id);
			values.put(FeedEntry.COLUMN_NAME_questions, wrapper.questions);
			return db.insert(FeedEntry.TABLE_NAME, null, values);
		}

		/**
		 * Answer state kept in exerDetails, such as the user answer and status, can reach the
		 * database only through this text.
		 */
		private String encodeDetails() {
			try{
				ByteArrayOutputStream bo;
				ObjectOutputStream so;
				bo = new ByteArrayOutputStream();
				so = new ObjectOutputStream(bo);
				so.writeObject(exerDetails);
				so.flush();
				// Base64.DEFAULT is the same flag parseDetails decodes with. ExerDetails
				// must stay Java-serializable; if writing fails, "" is stored and parseDetails
				// later falls back to an empty ExerDetails.
				return Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT);
			}catch (Exception ex){
				System.out.println(ex);
				return "";
			}
		}

		/**
		 * Existing rows, groups included, are found through getExerWithId by id, the column update
		 * matches. Any other id goes through insert. The exer_id argument is stored only on insert;
		 * update writes wrapper.exer_id instead.
		 */
		public static void insert(ArrayList<ExerWrapper> result, String exer_id) {
			for (final ExerWrapper wrapper:result) {
				if(getExerWithId(wrapper.id) ==null){
					ExerWrapper.insert(wrapper,exer_id);
				}else{
					update(wrapper);
				}
			}
		}

	/**
	 * Returns every row whose id column equals newid, or null when there is none; the bulk insert
	 * checks for that null to choose insert over update.
	 */
	private static ArrayList<ExerWrapper> getExerWithId(String newid) {
		SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
				FeedEntry.COLUMN_NAME_EXCER_ID,
				FeedEntry.COLUMN_NAME_id,
				FeedEntry.COLUMN_NAME_course_id,
				
				FeedEntry.COLUMN_NAME_answer_id,
				FeedEntry.COLUMN_NAME_exerDetails,
				FeedEntry.COLUMN_NAME_order,
				FeedEntry.COLUMN_NAME_number_of_check,
				
				FeedEntry.COLUMN_NAME_istrue,
				FeedEntry.COLUMN_NAME_details,
				FeedEntry.COLUMN_NAME_exer_book_id,
				FeedEntry.COLUMN_NAME_book_id,
				FeedEntry.COLUMN_NAME_questions,
				FeedEntry.COLUMN_NAME_total,
				FeedEntry.COLUMN_NAME_is_group,
				FeedEntry.COLUMN_NAME_name,
				FeedEntry.COLUMN_NAME_group_no


		};

		String selection = ExerWrapper.FeedEntry.COLUMN_NAME_id +" =?";
		String[] selectionArgs = { newid };

		// How you want the results sorted in the resulting Cursor
		String sortOrder =
				ExerWrapper.FeedEntry.COLUMN_NAME_id + " ASC";

		// decodeCursor reads columns by position, so the projection above must keep this order of
		// sixteen columns; every query in the class uses the same order.
		Cursor cursor = db.query(
				ExerWrapper.FeedEntry.TABLE_NAME,  // The table to query
				projection,            // The array of columns to return (pass null to get all)
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				sortOrder               // The sort order
		);

		// moveToFirst runs before the count check; with no rows it simply fails and the method
		// returns null.
		cursor.moveToFirst();
		ArrayList<ExerWrapper> list = new  ArrayList();
		if(cursor.getCount()==0){
			cursor.close();
			return null;
		}

		list.add(ExerWrapper.decodeCursor(cursor));
		while (cursor.moveToNext()){
			list.add(ExerWrapper.decodeCursor(cursor));
		}

		cursor.close();


		if(list.size()>0)return list;

		return null;
	}

	/**
	 * Reads the whole table. Ids are TEXT, so ascending order is by text and 10 sorts before 9. An
	 * empty table gives null, while the per-exercise queries give an empty list.
	 */
	public static ArrayList<ExerWrapper> getAll() {
		SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

		String[] projection = {
				ExerWrapper.FeedEntry.COLUMN_NAME_EXCER_ID,
				ExerWrapper.FeedEntry.COLUMN_NAME_id,
				ExerWrapper.FeedEntry.COLUMN_NAME_course_id,

				ExerWrapper.FeedEntry.COLUMN_NAME_answer_id,
				ExerWrapper.FeedEntry.COLUMN_NAME_exerDetails,
				ExerWrapper.FeedEntry.COLUMN_NAME_order,
				ExerWrapper.FeedEntry.COLUMN_NAME_number_of_check,

				ExerWrapper.FeedEntry.COLUMN_NAME_istrue,
				ExerWrapper.FeedEntry.COLUMN_NAME_details,
				ExerWrapper.FeedEntry.COLUMN_NAME_exer_book_id,
				ExerWrapper.FeedEntry.COLUMN_NAME_book_id,
				ExerWrapper.FeedEntry.COLUMN_NAME_questions,
				ExerWrapper.FeedEntry.COLUMN_NAME_total,
				ExerWrapper.FeedEntry.COLUMN_NAME_is_group,
				ExerWrapper.FeedEntry.COLUMN_NAME_name,
				ExerWrapper.FeedEntry.COLUMN_NAME_group_no


		};

		String selection = null ;
		String[] selectionArgs = null;

		// How you want the results sorted in the resulting Cursor
		String sortOrder =
				FeedEntry.COLUMN_NAME_id + " ASC";

		Cursor cursor = db.query(
				ExerWrapper.FeedEntry.TABLE_NAME,  // The table to query
				projection,            // The array of columns to return (pass null to get all)
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				sortOrder               // The sort order
		);

		cursor.moveToFirst();
		ArrayList<ExerWrapper> list = new  ArrayList();
		if(cursor.getCount()==0){
			cursor.close();
			return null;
		}

		list.add(ExerWrapper.decodeCursor(cursor));
		while (cursor.moveToNext()){
			list.add(ExerWrapper.decodeCursor(cursor));
		}

		cursor.close();


		if(list.size()>0)return list;

		return null;
	}

	/**
	 * Rewrites all columns of every row whose id column equals wrapper.id, with exer_id taken from
	 * the wrapper. SQLiteDatabase.update returns the number of rows changed, so 0 means no stored
	 * row had that id.
	 */
	public static long update(ExerWrapper wrapper) {
		SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(FeedEntry.COLUMN_NAME_EXCER_ID, wrapper.exer_id);
		values.put(FeedEntry.COLUMN_NAME_id, wrapper.id);
		values.put(FeedEntry.COLUMN_NAME_course_id, wrapper.course_id);
		
		values.put(FeedEntry.COLUMN_NAME_answer_id, wrapper.answer_id);
		values.put(FeedEntry.COLUMN_NAME_exerDetails, wrapper.encodeDetails());
		values.put(FeedEntry.COLUMN_NAME_order, wrapper.order);
		values.put(FeedEntry.COLUMN_NAME_number_of_check, wrapper.number_of_check);
		
		values.put(FeedEntry.COLUMN_NAME_istrue, wrapper.istrue);
		values.put(FeedEntry.COLUMN_NAME_details, wrapper.details);
		values.put(FeedEntry.COLUMN_NAME_exer_book_id, wrapper.exer_book_id);
			values.put(FeedEntry.COLUMN_NAME_book_id, wrapper.book_id);
			values.put(FeedEntry.COLUMN_NAME_questions, wrapper.questions);
			values.put(FeedEntry.COLUMN_NAME_total, wrapper.total);
		values.put(FeedEntry.COLUMN_NAME_is_group, wrapper.is_group);
			values.put(FeedEntry.COLUMN_NAME_name, wrapper.name);
			values.put(FeedEntry.COLUMN_NAME_group_no, wrapper.group_no);


		// Which row to update, based on the ID


		return db.update(
				FeedEntry.TABLE_NAME,
				values,
				FeedEntry.COLUMN_NAME_id +"=?",
				new String[]{ wrapper.id });
	}

	/**
	 * Non-group questions of one exercise, ordered by their order value.
	 */
	public static ArrayList<ExerWrapper> getQuestionForExercise(String id) {
		SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
				FeedEntry.COLUMN_NAME_EXCER_ID,
				FeedEntry.COLUMN_NAME_id,
				FeedEntry.COLUMN_NAME_course_id,
		
				FeedEntry.COLUMN_NAME_answer_id,
				FeedEntry.COLUMN_NAME_exerDetails,
				FeedEntry.COLUMN_NAME_order,
				FeedEntry.COLUMN_NAME_number_of_check,
				
				FeedEntry.COLUMN_NAME_istrue,
				FeedEntry.COLUMN_NAME_details,
				FeedEntry.COLUMN_NAME_exer_book_id,
				FeedEntry.COLUMN_NAME_book_id,
				FeedEntry.COLUMN_NAME_questions,
				FeedEntry.COLUMN_NAME_total,
				FeedEntry.COLUMN_NAME_is_group,
				FeedEntry.COLUMN_NAME_name,
				FeedEntry.COLUMN_NAME_group_no


		};

		// The argument is matched against exer_book_id, and is_group must be 0, which leaves out
		// the group rows that getGroupsForExercise returns.
		String selection = ExerWrapper.FeedEntry.COLUMN_NAME_exer_book_id +" =?" + " AND "+ExerWrapper.FeedEntry.COLUMN_NAME_is_group +" =0";
		String[] selectionArgs = { id };


		Cursor cursor = db.query(
				ExerWrapper.FeedEntry.TABLE_NAME,  // The table to query
				projection,            // The array of columns to return (pass null to get all)
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				null               // The sort order
		);

		cursor.moveToFirst();
		ArrayList<ExerWrapper> list = new  ArrayList();
		// No match gives an empty list, never null.
		if(cursor.getCount()==0)
			{
				cursor.close();
			return list;
			}


		list.add(ExerWrapper.decodeCursor(cursor));
		while (cursor.moveToNext()){
			list.add(ExerWrapper.decodeCursor(cursor));
		}
		// order is parsed as an integer, so orders 10 and 2 sort as 2, 10 rather than by text; a
		// null or non-numeric order makes new Integer throw NumberFormatException.
		Collections.sort(list, new Comparator<ExerWrapper>() {
			@Override
			public int compare(ExerWrapper o1, ExerWrapper o2) {
				return new Integer(o1.order)-new Integer(o2.order);
			}
		});
		cursor.close();

			return list;
	}

		/**
		 * Same query as getQuestionForExercise but for group rows, those with is_group 1, sorted
		 * the same way by order.
		 */
		public static ArrayList<ExerWrapper> getGroupsForExercise(String id) {
			SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

			// Define a projection that specifies which columns from the database
			// you will actually use after this query.
			String[] projection = {
					FeedEntry.COLUMN_NAME_EXCER_ID,
					FeedEntry.COLUMN_NAME_id,
					FeedEntry.COLUMN_NAME_course_id,

					FeedEntry.COLUMN_NAME_answer_id,
					FeedEntry.COLUMN_NAME_exerDetails,
					FeedEntry.COLUMN_NAME_order,
					FeedEntry.COLUMN_NAME_number_of_check,

					FeedEntry.COLUMN_NAME_istrue,
					FeedEntry.COLUMN_NAME_details,
					FeedEntry.COLUMN_NAME_exer_book_id,
					FeedEntry.COLUMN_NAME_book_id,
					FeedEntry.COLUMN_NAME_questions,
					FeedEntry.COLUMN_NAME_total,
					FeedEntry.COLUMN_NAME_is_group,
					FeedEntry.COLUMN_NAME_name,
					FeedEntry.COLUMN_NAME_group_no


			};

			String selection = ExerWrapper.FeedEntry.COLUMN_NAME_exer_book_id +" =?" + " AND "+ExerWrapper.FeedEntry.COLUMN_NAME_is_group +" =1";
			String[] selectionArgs = { id };


			Cursor cursor = db.query(
					ExerWrapper.FeedEntry.TABLE_NAME,  // The table to query
					projection,            // The array of columns to return (pass null to get all)
					selection,              // The columns for the WHERE clause
					selectionArgs,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null               // The sort order
			);

			cursor.moveToFirst();
			ArrayList<ExerWrapper> list = new  ArrayList();
			if(cursor.getCount()==0)
			{
				cursor.close();
				return list;
			}


			list.add(ExerWrapper.decodeCursor(cursor));
			while (cursor.moveToNext()){
				list.add(ExerWrapper.decodeCursor(cursor));
			}
			Collections.sort(list, new Comparator<ExerWrapper>() {
				@Override
				public int compare(ExerWrapper o1, ExerWrapper o2) {
					return new Integer(o1.order)-new Integer(o2.order);
				}
			});
			cursor.close();

			return list;
		}



	/**
	 * Non-group questions sharing one answer_id, sorted numerically by order; no match gives an
	 * empty list.
	 */
	public static ArrayList<ExerWrapper> getQuestionForAnswerId(String id) {
		SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
				FeedEntry.COLUMN_NAME_EXCER_ID,
				FeedEntry.COLUMN_NAME_id,
				FeedEntry.COLUMN_NAME_course_id,

				FeedEntry.COLUMN_NAME_answer_id,
				FeedEntry.COLUMN_NAME_exerDetails,
				FeedEntry.COLUMN_NAME_order,
				FeedEntry.COLUMN_NAME_number_of_check,

				FeedEntry.COLUMN_NAME_istrue,
				FeedEntry.COLUMN_NAME_details,
				FeedEntry.COLUMN_NAME_exer_book_id,
				FeedEntry.COLUMN_NAME_book_id,
				FeedEntry.COLUMN_NAME_questions,
				FeedEntry.COLUMN_NAME_total,
				FeedEntry.COLUMN_NAME_is_group,
				FeedEntry.COLUMN_NAME_name,
				FeedEntry.COLUMN_NAME_group_no


		};

		String selection = ExerWrapper.FeedEntry.COLUMN_NAME_answer_id +" =?" + " AND "+ExerWrapper.FeedEntry.COLUMN_NAME_is_group +" =0";
		String[] selectionArgs = { id };


		Cursor cursor = db.query(
				ExerWrapper.FeedEntry.TABLE_NAME,  // The table to query
				projection,            // The array of columns to return (pass null to get all)
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				null               // The sort order
		);

		cursor.moveToFirst();
		ArrayList<ExerWrapper> list = new  ArrayList();
		if(cursor.getCount()==0)
			{
				cursor.close();
				return list;
			}

		list.add(ExerWrapper.decodeCursor(cursor));
		while (cursor.moveToNext()){
			list.add(ExerWrapper.decodeCursor(cursor));
		}
		Collections.sort(
				list,new Comparator<ExerWrapper>() {
					@Override
					public int compare(ExerWrapper o1, ExerWrapper o2) {
						return new Integer(o1.order)-new Integer(o2.order);
					}
				});
		cursor.close();

		return list;

	}

		/**
		 * Reads the current cursor row by position: 0 is excer_id, 1 id, 4 the encoded details, 9
		 * exer_book_id, 11 questions and 15 group_no. It does not move the cursor; callers step
		 * through the rows themselves.
		 */
		private static ExerWrapper  decodeCursor(Cursor cursor) {

		ExerWrapper wrapper = new ExerWrapper();
		wrapper.exer_id=cursor.getString(0);
		wrapper.id=cursor.getString(1);
		wrapper.course_id=cursor.getString(2);
		
		wrapper.answer_id=cursor.getString(3);
		wrapper.exerDetails = parseDetails(cursor.getString(4));
		wrapper.order=cursor.getString(5);
		wrapper.number_of_check=cursor.getString(6);
		
		wrapper.istrue=cursor.getString(7);
		wrapper.details=cursor.getString(8);
		wrapper.exer_book_id=cursor.getString(9);
			wrapper.book_id=cursor.getString(10);
			wrapper.questions=cursor.getString(11);
			wrapper.total=cursor.getString(12);
			wrapper.is_group=cursor.getString(13);
		wrapper.name=cursor.getString(14);
			wrapper.group_no=cursor.getString(15);



		return wrapper;
	}

	/**
	 * Undoes encodeDetails. A null, empty or unreadable value yields a new, empty ExerDetails
	 * instead of an exception, so callers always get a non-null details object.
	 */
	private static ExerDetails parseDetails(String encoded) {

			ExerDetails details = new ExerDetails();
		try{
			byte[] data = Base64.decode(encoded, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			bais.reset();
			ObjectInputStream si = new ObjectInputStream (bais);
			return (ExerDetails)(si.readObject());
		}catch (Exception ex){
			System.out.println(ex);
			return details;
		}
	}

	public String getBook_id() {
		return book_id;
	}

		public String getGroup_no() {
			return group_no;
		}
}
