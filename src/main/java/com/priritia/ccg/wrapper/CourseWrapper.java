/*
 * Models one course record that moves between a map of string values, a local SQLite table and
 * key/value pairs saved through PowerApp. fromMap fills the string fields from a map; insert,
 * insertOrUpdate and update write every field to coursesTBL; getExercises and getExerciseWithId
 * read rows back through decodeCursor, whose column indices follow the projection order. Download
 * and unlock flags live outside the table, saved through PowerApp under "down" plus id and under
 * book_code. The reports JSON is parsed only when getReportsList is first called, and that step
 * also copies status from the stored row whose _id equals num.
 */
package com.priritia.ccg.wrapper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priritia.ccg.Mappable;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.PowerApp;

import java.util.ArrayList;
import java.util.Map;

public class CourseWrapper extends Mappable {

	/**
	 * Every record field is kept as a String, including counts and the max and min bounds, so the
	 * table stores them as text and getMax and getMin convert only when read.
	 */
	String id;
	String course_id;
	String app_name;
	String exer_num;
	String price;
	String icon;
	String num;
	String cover;
	String max;
	String min;
	String page_count;

	/**
	 * Never filled by fromMap or decodeCursor; setup is the only place that assigns it, copying it
	 * from the stored row.
	 */
	private String resultDetailsAvailable;

	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";

	/**
	 * Builds a 24-column table with _id as INTEGER PRIMARY KEY and every other column as TEXT. The
	 * column order here, in both projections and in decodeCursor must stay the same, because rows
	 * are decoded by position.
	 */
	public static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ FeedEntry.TABLE_NAME + " (" + FeedEntry.COLUMN_NAME_id + " "
			+ "INTEGER PRIMARY KEY," + FeedEntry.COLUMN_NAME_course_id + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_app_name + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_exer_num + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_price + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_icon + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_num + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_cover + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_max + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_min + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_app_num + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_photo + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_pdf + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_book_code + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_type + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_product_id + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_status + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_landscape + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_reports + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_book_count + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_repos_count + TEXT_TYPE + ","
			+ FeedEntry.COLUMN_NAME_exer_count + TEXT_TYPE+ ","
			+ FeedEntry.COLUMN_NAME_page_count + TEXT_TYPE+ ","
			+ FeedEntry.COLUMN_NAME_secure + TEXT_TYPE
			+ " )";

	/**
	 * Removes the whole table, including every stored row, so anything saved only here is lost
	 * unless it is written again.
	 */
	public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ FeedEntry.TABLE_NAME;

	String pdf;
	String book_code;
	String type;
	String product_id;
	String status;
	String landscape;
	String reports;
	String app_num;
	String photo;
	String book_count;
	String repos_count;
	String exer_count;
	String secure;

	/**
	 * Column names differ from the field names in places: book_count, repos_count and exer_count
	 * map to columns prefixed "_exer_". COLUMN_NAME_id is "_id", which matches BaseColumns._ID.
	 */
	public abstract static class FeedEntry implements BaseColumns {
		public static final String TABLE_NAME = "coursesTBL";
		public static final String COLUMN_NAME_id = "_id";
		public static final String COLUMN_NAME_course_id = "_course_id";
		public static final String COLUMN_NAME_app_name = "_app_name";
		public static final String COLUMN_NAME_exer_num = "_exer_num";
		public static final String COLUMN_NAME_price = "_price";
		public static final String COLUMN_NAME_icon = "_icon";
		public static final String COLUMN_NAME_num = "_num";
		public static final String COLUMN_NAME_cover = "_cover";
		public static final String COLUMN_NAME_max = "_max";
		public static final String COLUMN_NAME_min = "_min";
		public static final String COLUMN_NAME_app_num = "_app_num";
		public static final String COLUMN_NAME_photo = "_photo";
		public static final String COLUMN_NAME_pdf = "_pdf";
		public static final String COLUMN_NAME_book_code = "_book_code";
		public static final String COLUMN_NAME_type = "_type";
		public static final String COLUMN_NAME_product_id = "_product_id";
		public static final String COLUMN_NAME_status = "_status";
		public static final String COLUMN_NAME_landscape = "_landscape";
		public static final String COLUMN_NAME_reports = "_reports";
		public static final String COLUMN_NAME_book_count = "_exer_book_count";
		public static final String COLUMN_NAME_repos_count = "_exer_repos_count";
		public static final String COLUMN_NAME_exer_count = "_exer_exer_count";
		public static final String COLUMN_NAME_page_count = "_page_count";
		public static final String COLUMN_NAME_secure = "_secure";

	}

	/**
	 * Filled lazily by setup; it stays empty until getReportsList runs, and decodeCursor and
	 * fromMap never fill it.
	 */
	private ArrayList<ReportsTriesWrapper> reportsTriesWrappers = new ArrayList<>();

	@Override
	public Mappable fromMap(Map map) {
		id = getStringValue(map, "id");
		course_id = getStringValue(map, "course_id");
		app_name = getStringValue(map, "app_name");
		exer_num = getStringValue(map, "exer_num");
		// book_count is not read from the map but derived from pdf: an empty pdf gives "0", any
		// other value gives "1". isEmpty is called on the returned value, so a null result here
		// would throw.
		book_count = getStringValue(map, "pdf").isEmpty()?"0":"1";
		// repos_count and exer_count are both read from the same "exer_count" key, so after
		// fromMap they always hold equal values.
		repos_count = getStringValue(map, "exer_count");
		exer_count = getStringValue(map, "exer_count");
		price = getStringValue(map, "price");
		icon = getStringValue(map, "icon");
		num = getStringValue(map, "num");
		cover = getStringValue(map, "cover");
		max = getStringValue(map, "max");
		min = getStringValue(map, "min");
		app_num = getStringValue(map, "app_num");
		photo = getStringValue(map, "photo");
		pdf = getStringValue(map, "pdf");
		book_code = getStringValue(map, "book_code");
		type = getStringValue(map, "type");
		product_id = getStringValue(map, "product_id");
		status = getStringValue(map, "status");
		landscape = getStringValue(map, "landscape");
		reports = getStringValue(map, "reports");
		page_count = getStringValue(map, "page_count");
		secure = getStringValue(map, "secure");

		return this;
	}

	/**
	 * Parses reports as a JSON object and decodes each element of its "reports" array into a
	 * ReportsTriesWrapper. Any exception, such as null or malformed reports or a missing array,
	 * ends the method silently. Wrappers added before the failure stay in the list, and the status
	 * copy below is skipped.
	 */
	private void setup() {
		try {
			JsonObject jsonObject = new JsonParser().parse(reports)
					.getAsJsonObject();
			JsonArray jsonArray = jsonObject.getAsJsonArray("reports");

			for (int i = 0; i < jsonArray.size(); i++) {
				ReportsTriesWrapper wrapper = new ReportsTriesWrapper();
				wrapper.decodeJson(jsonArray.get(i));

				reportsTriesWrappers.add(wrapper);
			}

			// Looks up by num, not id: getExerciseWithId matches num against the _id column. When
			// a row is found, its status replaces the value taken from the map.
			CourseWrapper stored = getExerciseWithId(num);

			if (stored != null) {
				status = stored.status;
				resultDetailsAvailable = stored.resultDetailsAvailable;
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * setup runs again on every call while the list is still empty. An empty "reports" array or a
	 * parse failure therefore causes a fresh parse and database query each time. Once filled, the
	 * same list instance is returned and callers can change it.
	 */
	public ArrayList<ReportsTriesWrapper> getReportsList() {
		if (reportsTriesWrappers.isEmpty())
			setup();

		return reportsTriesWrappers;
	}

	@Override
	public String toString() {
		// String conversion of a wrapper yields only its app name, which may be null for a row
		// whose column is null.
		return app_name;
	}

	public String getId() {
		return id;
	}

	public String getCoure_id() {
		return course_id;
	}

	public String getApp_name() {
		return app_name;
	}

	public String getExer_num() {
		return exer_num;
	}

	public String getPrice() {
		return price;
	}

	public String getIcon() {
		return icon;
	}

	public String getNum() {
		return num;
	}

	public String getCover() {
		return cover;
	}

	/**
	 * The conversion of the stored text happens here on every call through
	 * NullableDouble.getDouble; the field itself stays a String.
	 */
	public double getMax() {
		return NullableDouble.getDouble(max);
	}

	public double getMin() {
		return NullableDouble.getDouble(min);
	}

	public String getApp_num() {
		return app_num;
	}

	public String getPhoto() {
		return photo;
	}

	public String getPdf() {
		return pdf;
	}

	public String getBook_code() {
		return book_code;
	}

	public String getType() {
		return type;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getStatus() {
		return status;
	}

	public String getLandscape() {
		return landscape;
	}

	public String getReports() {
		return reports;
	}

	/**
	 * Stores "1" under the key "down" plus id, so an id of "42" uses key "down42". isDownloaded
	 * reads the same key.
	 */
	public void setDownloaded(Context ctx) {
		PowerApp.save(ctx, "down" + id, "1");

	}

	/**
	 * True only when the value saved under "down" plus id is exactly "1", as written by
	 * setDownloaded.
	 */
	public boolean isDownloaded(Context ctx) {
		return PowerApp.get(ctx, "down" + id).equals("1");
	}

	/**
	 * An empty book_code means no code is required. Otherwise a code is needed until some
	 * non-empty value is saved under the book_code key. setunlocked saves "1" there, after which
	 * this returns false.
	 */
	public boolean needCode(Context ctx) {

		if (book_code.isEmpty()) {
			return false;
		}

		if (PowerApp.get(ctx, book_code) == null
				|| PowerApp.get(ctx, book_code).isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public String getBook_count() {
		return book_count;
	}

	public String getRepos_count() {
		return repos_count;
	}

	public String getExer_count() {
		return exer_count;
	}

	public String getCode() {
		return book_code;
	}

	/**
	 * These progress, tries and times getters return fixed values and do not depend on any field
	 * of the wrapper.
	 */
	public String getBookProgress() {
		return "10";
	}

	public int getBookProgressPercentage() {
		return 100;
	}

	public long getTries() {
		return 0;
	}

	public long getTimes() {
		return 0;
	}

	/**
	 * Uses book_code itself as the preference key, so courses sharing a book_code are unlocked
	 * together by one call.
	 */
	public void setunlocked(Context ctx) {
		PowerApp.save(ctx, book_code, "1");

	}

	/**
	 * Always inserts without checking for an existing row. db.insert returns the new row id, or -1
	 * when the insert fails, for example when a row with the same _id already exists.
	 */
	public static long insert(CourseWrapper wrapper) {
		// Gets the data repository in write mode
		SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(FeedEntry.COLUMN_NAME_id, wrapper.id);
		values.put(FeedEntry.COLUMN_NAME_course_id, wrapper.course_id);
		values.put(FeedEntry.COLUMN_NAME_app_name, wrapper.app_name);
		values.put(FeedEntry.COLUMN_NAME_exer_num, wrapper.exer_num);
		values.put(FeedEntry.COLUMN_NAME_price, wrapper.price);
		values.put(FeedEntry.COLUMN_NAME_icon, wrapper.icon);
		values.put(FeedEntry.COLUMN_NAME_num, wrapper.num);
		values.put(FeedEntry.COLUMN_NAME_cover, wrapper.cover);
		values.put(FeedEntry.COLUMN_NAME_max, wrapper.max);
		values.put(FeedEntry.COLUMN_NAME_min, wrapper.min);
		values.put(FeedEntry.COLUMN_NAME_app_num, wrapper.app_num);
		values.put(FeedEntry.COLUMN_NAME_photo, wrapper.photo);
		values.put(FeedEntry.COLUMN_NAME_pdf, wrapper.pdf);
		values.put(FeedEntry.COLUMN_NAME_book_code, wrapper.book_code);
		values.put(FeedEntry.COLUMN_NAME_type, wrapper.type);
		values.put(FeedEntry.COLUMN_NAME_product_id, wrapper.product_id);
		values.put(FeedEntry.COLUMN_NAME_status, wrapper.status);
		values.put(FeedEntry.COLUMN_NAME_landscape, wrapper.landscape);
		values.put(FeedEntry.COLUMN_NAME_reports, wrapper.reports);
		values.put(FeedEntry.COLUMN_NAME_book_count, wrapper.book_count);
		values.put(FeedEntry.COLUMN_NAME_repos_count, wrapper.repos_count);
		values.put(FeedEntry.COLUMN_NAME_exer_count, wrapper.exer_count);
		values.put(FeedEntry.COLUMN_NAME_page_count, wrapper.page_count);
		values.put(FeedEntry.COLUMN_NAME_secure, wrapper.secure);

		// Insert the new row
		return db.insert(FeedEntry.TABLE_NAME, null, values);
	}

	/**
	 * Checks for an existing row by id first. When one exists, it updates that row and returns 0,
	 * not the updated row count. Otherwise it inserts and returns the new row id or -1. The insert
	 * branch writes the same 24 values as insert.
	 */
	public static long insertOrUpdate(CourseWrapper wrapper) {
		if (getExerciseWithId(wrapper.id) != null) {
			CourseWrapper.update(wrapper);
			return 0;
		} else {
			// Gets the data repository in write mode
			SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put(FeedEntry.COLUMN_NAME_id, wrapper.id);
			values.put(FeedEntry.COLUMN_NAME_course_id, wrapper.course_id);
			values.put(FeedEntry.COLUMN_NAME_app_name, wrapper.app_name);
			values.put(FeedEntry.COLUMN_NAME_exer_num, wrapper.exer_num);
			values.put(FeedEntry.COLUMN_NAME_price, wrapper.price);
			values.put(FeedEntry.COLUMN_NAME_icon, wrapper.icon);
			values.put(FeedEntry.COLUMN_NAME_num, wrapper.num);
			values.put(FeedEntry.COLUMN_NAME_cover, wrapper.cover);
			values.put(FeedEntry.COLUMN_NAME_max, wrapper.max);
			values.put(FeedEntry.COLUMN_NAME_min, wrapper.min);
			values.put(FeedEntry.COLUMN_NAME_app_num, wrapper.app_num);
			values.put(FeedEntry.COLUMN_NAME_photo, wrapper.photo);
			values.put(FeedEntry.COLUMN_NAME_pdf, wrapper.pdf);
			values.put(FeedEntry.COLUMN_NAME_book_code, wrapper.book_code);
			values.put(FeedEntry.COLUMN_NAME_type, wrapper.type);
			values.put(FeedEntry.COLUMN_NAME_product_id, wrapper.product_id);
			values.put(FeedEntry.COLUMN_NAME_status, wrapper.status);
			values.put(FeedEntry.COLUMN_NAME_landscape, wrapper.landscape);
			values.put(FeedEntry.COLUMN_NAME_reports, wrapper.reports);
			values.put(FeedEntry.COLUMN_NAME_book_count, wrapper.book_count);
			values.put(FeedEntry.COLUMN_NAME_repos_count, wrapper.repos_count);
			values.put(FeedEntry.COLUMN_NAME_exer_count, wrapper.exer_count);
			values.put(FeedEntry.COLUMN_NAME_page_count, wrapper.page_count);
			values.put(FeedEntry.COLUMN_NAME_secure, wrapper.secure);

			// Insert the new row
			return db.insert(FeedEntry.TABLE_NAME, null, values);
		}
	}

	/**
	 * Each element goes through the plain insert, so an element whose id already exists fails on
	 * its own. Its -1 result is ignored, the existing row is left unchanged, and the loop
	 * continues.
	 */
	public static void insert(ArrayList<CourseWrapper> list) {
		for (CourseWrapper wrapper : list) {
			insert(wrapper);
		}
	}

	/**
	 * Returns every row ordered by _id ascending. An empty table yields an empty list, never null.
	 * The projection order must match the indices used in decodeCursor.
	 */
	public static ArrayList<CourseWrapper> getExercises() {
		String[] projection = { FeedEntry.COLUMN_NAME_id,
				FeedEntry.COLUMN_NAME_course_id, FeedEntry.COLUMN_NAME_app_name,
				FeedEntry.COLUMN_NAME_exer_num, FeedEntry.COLUMN_NAME_price,
				FeedEntry.COLUMN_NAME_icon, FeedEntry.COLUMN_NAME_num,
				FeedEntry.COLUMN_NAME_cover, FeedEntry.COLUMN_NAME_max,
				FeedEntry.COLUMN_NAME_min, FeedEntry.COLUMN_NAME_app_num,
				FeedEntry.COLUMN_NAME_photo, FeedEntry.COLUMN_NAME_pdf,
				FeedEntry.COLUMN_NAME_book_code, FeedEntry.COLUMN_NAME_type,
				FeedEntry.COLUMN_NAME_product_id, FeedEntry.COLUMN_NAME_status,
				FeedEntry.COLUMN_NAME_landscape, FeedEntry.COLUMN_NAME_reports,
				FeedEntry.COLUMN_NAME_book_count, FeedEntry.COLUMN_NAME_repos_count,
				FeedEntry.COLUMN_NAME_exer_count,FeedEntry.COLUMN_NAME_page_count,
				FeedEntry.COLUMN_NAME_secure
				};

		String sort = FeedEntry.COLUMN_NAME_id + " ASC";

		SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

		Cursor c = db.query(FeedEntry.TABLE_NAME, projection, null, null, null,
				null, sort);

		// moveToFirst is called before the count check; with zero rows it simply returns false,
		// and the check below returns early.
		c.moveToFirst();

		ArrayList<CourseWrapper> courseWrappers = new ArrayList<>();

		if (c.getCount() == 0) {
			c.close();
			return courseWrappers;
		}

		courseWrappers.add(CourseWrapper.decodeCursor(c));

		while (c.moveToNext()) {
			courseWrappers.add(CourseWrapper.decodeCursor(c));
		}

		c.close();
		return courseWrappers;
	}

	/**
	 * Reads columns by position 0 to 23, so it depends on both projections listing the columns in
	 * this exact order. It sets none of resultDetailsAvailable or the reports list.
	 */
	private static CourseWrapper decodeCursor(Cursor c) {

		CourseWrapper courseWrapper = new CourseWrapper();
		courseWrapper.id = c.getString(0);
		courseWrapper.course_id = c.getString(1);
		courseWrapper.app_name = c.getString(2);
		courseWrapper.exer_num = c.getString(3);
		courseWrapper.price = c.getString(4);
		courseWrapper.icon = c.getString(5);
		courseWrapper.num = c.getString(6);
		courseWrapper.cover = c.getString(7);
		courseWrapper.max = c.getString(8);
		courseWrapper.min = c.getString(9);
		courseWrapper.app_num = c.getString(10);
		courseWrapper.photo = c.getString(11);
		courseWrapper.pdf = c.getString(12);
		courseWrapper.book_code = c.getString(13);
		courseWrapper.type = c.getString(14);
		courseWrapper.product_id = c.getString(15);
		courseWrapper.status = c.getString(16);
		courseWrapper.landscape = c.getString(17);
		courseWrapper.reports = c.getString(18);
		courseWrapper.book_count = c.getString(19);
		courseWrapper.repos_count = c.getString(20);
		courseWrapper.exer_count = c.getString(21);
		courseWrapper.page_count = c.getString(22);
		courseWrapper.secure = c.getString(23);
		return courseWrapper;
	}

	/**
	 * The id is passed as a bound selection argument rather than joined into the SQL. The method
	 * returns null when no row matches.
	 */
	public static CourseWrapper getExerciseWithId(String id) {
		String[] projection = { FeedEntry.COLUMN_NAME_id,
				FeedEntry.COLUMN_NAME_course_id, FeedEntry.COLUMN_NAME_app_name,
				FeedEntry.COLUMN_NAME_exer_num, FeedEntry.COLUMN_NAME_price,
				FeedEntry.COLUMN_NAME_icon, FeedEntry.COLUMN_NAME_num,
				FeedEntry.COLUMN_NAME_cover, FeedEntry.COLUMN_NAME_max,
				FeedEntry.COLUMN_NAME_min, FeedEntry.COLUMN_NAME_app_num,
				FeedEntry.COLUMN_NAME_photo, FeedEntry.COLUMN_NAME_pdf,
				FeedEntry.COLUMN_NAME_book_code, FeedEntry.COLUMN_NAME_type,
				FeedEntry.COLUMN_NAME_product_id, FeedEntry.COLUMN_NAME_status,
				FeedEntry.COLUMN_NAME_landscape, FeedEntry.COLUMN_NAME_reports,
				FeedEntry.COLUMN_NAME_book_count, FeedEntry.COLUMN_NAME_repos_count,
				FeedEntry.COLUMN_NAME_exer_count, FeedEntry.COLUMN_NAME_page_count,
				FeedEntry.COLUMN_NAME_secure
				};

		// Filter results by row id
		String selection = FeedEntry.COLUMN_NAME_id + " = ?";
		String[] selectionArgs = { id };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = FeedEntry.COLUMN_NAME_id + " ASC";

		SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

		Cursor c = db.query(FeedEntry.TABLE_NAME, projection, selection,
				selectionArgs, null, null, sortOrder);

		c.moveToFirst();

		ArrayList<CourseWrapper> courseWrappers = new ArrayList<>();

		if (c.getCount() <= 0) {
			c.close();
			return null;
		}

		courseWrappers.add(CourseWrapper.decodeCursor(c));

		while (c.moveToNext()) {
			courseWrappers.add(CourseWrapper.decodeCursor(c));
		}

		c.close();
		// _id is the primary key, so at most one row matches. The loop above decodes every match,
		// but only the first is returned.
		return courseWrappers.get(0);

	}

	public String getPage_count() {
		return page_count;
	}

	/**
	 * Rewrites all 24 columns, including _id, on the row whose _id equals wrapper.id. It returns
	 * the number of rows changed, which is 0 when no such row exists.
	 */
	public static long update(CourseWrapper wrapper) {
		// Gets the data repository in write mode
		SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(FeedEntry.COLUMN_NAME_id, wrapper.id);
		values.put(FeedEntry.COLUMN_NAME_course_id, wrapper.course_id);
		values.put(FeedEntry.COLUMN_NAME_app_name, wrapper.app_name);
		values.put(FeedEntry.COLUMN_NAME_exer_num, wrapper.exer_num);
		values.put(FeedEntry.COLUMN_NAME_price, wrapper.price);
		values.put(FeedEntry.COLUMN_NAME_icon, wrapper.icon);
		values.put(FeedEntry.COLUMN_NAME_num, wrapper.num);
		values.put(FeedEntry.COLUMN_NAME_cover, wrapper.cover);
		values.put(FeedEntry.COLUMN_NAME_max, wrapper.max);
		values.put(FeedEntry.COLUMN_NAME_min, wrapper.min);
		values.put(FeedEntry.COLUMN_NAME_app_num, wrapper.app_num);
		values.put(FeedEntry.COLUMN_NAME_photo, wrapper.photo);
		values.put(FeedEntry.COLUMN_NAME_pdf, wrapper.pdf);
		values.put(FeedEntry.COLUMN_NAME_book_code, wrapper.book_code);
		values.put(FeedEntry.COLUMN_NAME_type, wrapper.type);
		values.put(FeedEntry.COLUMN_NAME_product_id, wrapper.product_id);
		values.put(FeedEntry.COLUMN_NAME_status, wrapper.status);
		values.put(FeedEntry.COLUMN_NAME_landscape, wrapper.landscape);
		values.put(FeedEntry.COLUMN_NAME_reports, wrapper.reports);
		values.put(FeedEntry.COLUMN_NAME_book_count, wrapper.book_count);
		values.put(FeedEntry.COLUMN_NAME_repos_count, wrapper.repos_count);
		values.put(FeedEntry.COLUMN_NAME_exer_count, wrapper.exer_count);
		values.put(FeedEntry.COLUMN_NAME_page_count, wrapper.page_count);
		values.put(FeedEntry.COLUMN_NAME_secure, wrapper.secure);
		// Which row to update, based on the ID
		String selection = FeedEntry.COLUMN_NAME_id + " =?";
		String[] selectionArgs = { wrapper.id };

		return db.update(FeedEntry.TABLE_NAME, values, selection,
				selectionArgs);

	}

	/**
	 * A null secure counts as secure. Only "1" or null give true; "0", an empty string or any
	 * other value give false.
	 */
	public boolean isSecure(){
		if (secure==null||secure.equals("1"))
			return true;
		else
			return false;
	}


}
