/*
 * Stores and loads photo entries tied to an exercise in a SQLite table, through the database
 * helper held by PowerApp. An entry is filled either from a map by fromMap or from a query row by
 * decodeCursor. The static insert methods write entries under a caller-supplied exercise id. The
 * two readers select rows by that id and return them ordered by type, then by order, both
 * descending. SQL_CREATE_ENTRIES and SQL_DELETE_ENTRIES are the public statements that create and
 * drop the table.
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

public class ExerPhotosWrapper extends Mappable {
	// extend mappable
	public abstract static class FeedEntry implements BaseColumns {
		public static final String TABLE_NAME = "photos";
		public static final String COLUMN_NAME_EXCER_ID = "excer_id";
		public static final String COLUMN_NAME_photo = "_photo";
		public static final String COLUMN_NAME_TYPE = "_type";
		public static final String COLUMN_NAME_TITLE = "_title";
		public static final String COLUMN_NAME_ORDER = "_order";
	}

	private static final String TEXT_TYPE = " TEXT";
	private static final String NUMBER_TYPE = " REAL";
	private static final String COMMA_SEP = ",";
	/**
	 * Every column except _ID is TEXT, so order and type are stored as strings and only compared
	 * as numbers after loading.
	 */
	public static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ FeedEntry.TABLE_NAME + " (" + FeedEntry._ID
			+ " INTEGER PRIMARY KEY," + FeedEntry.COLUMN_NAME_EXCER_ID
			+ TEXT_TYPE + COMMA_SEP + FeedEntry.COLUMN_NAME_photo + TEXT_TYPE
			+ COMMA_SEP + FeedEntry.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP
			+ FeedEntry.COLUMN_NAME_ORDER + TEXT_TYPE + " )";

	public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ FeedEntry.TABLE_NAME;

	private String photo;
	private String title;
	private String order;
	/**
	 * Stays "0" until fromMap or decodeCursor replaces it; getInstructionsForExercise reads only
	 * rows whose type is "1".
	 */
	private String type = "0";

	@Override
	public Mappable fromMap(Map body) {
		this.photo = getStringValue(body, "photo");
		this.title = getStringValue(body, "title");
		this.order = getStringValue(body, "order");
		this.type = getStringValue(body, "type");

		return this;
	}

	public String getphoto() {
		return this.photo;
	}

	public String getTitle() {
		return this.title;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	/**
	 * The entry's own fields fill the row, while the excer_id column takes the id argument.
	 * Returns the new row id, or -1 if SQLite rejects the row.
	 */
	public static long insert(ExerPhotosWrapper entry, String id) {
		SQLiteDatabase db = PowerApp.mDbHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(FeedEntry.COLUMN_NAME_photo, entry.photo);
		values.put(FeedEntry.COLUMN_NAME_TITLE, entry.title);
		values.put(FeedEntry.COLUMN_NAME_ORDER, entry.order);
		values.put(FeedEntry.COLUMN_NAME_TYPE, entry.type);
		values.put(FeedEntry.COLUMN_NAME_EXCER_ID, id);
		// Insert the new row, returning the primary key value of the new row
		// SQLiteDatabase.insert returns -1 if the row could not be inserted.
		return db.insert(FeedEntry.TABLE_NAME, null, values);
	}

	/**
	 * Every entry is stored under the same exercise id, and the row id of each insert is
	 * discarded.
	 */
	public static void insert(ArrayList<ExerPhotosWrapper> entries, String id) {
		for (ExerPhotosWrapper entry : entries) {
			insert(entry, id);
		}
	}

	/**
	 * Returns rows of every type for the exercise, unlike getInstructionsForExercise.
	 */
	public static ArrayList<ExerPhotosWrapper> getQuestionForExercise(String id) {
		SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

		String[] projection = { FeedEntry.COLUMN_NAME_photo,
				FeedEntry.COLUMN_NAME_TITLE, FeedEntry.COLUMN_NAME_TYPE,
				FeedEntry.COLUMN_NAME_ORDER, };

		String selection = FeedEntry.COLUMN_NAME_EXCER_ID + "=?";
		String[] selectionArg = { id };

		Cursor cursor = db.query(FeedEntry.TABLE_NAME, projection, selection,
				selectionArg, null, null, null);
		// The cursor is positioned on the first row before the count check, so the first decode
		// below needs no move of its own.
		cursor.moveToFirst();

		ArrayList<ExerPhotosWrapper> entries = new ArrayList<ExerPhotosWrapper>();
		// With no matching rows, the cursor is closed and an empty list is returned.
		if (cursor.getCount() == 0) {
			cursor.close();
			return entries;
		}
		entries.add(decodeCursor(cursor));

		while (cursor.moveToNext()) {
			entries.add(decodeCursor(cursor));
		}

		// Two passes give a two-key order because Collections.sort is stable. For (type 1, order
		// 2), (type 0, order 5) and (type 1, order 3), this pass yields o5, o3, o2, and the type
		// pass then gives t1o3, t1o2, t0o5.
		Collections.sort(entries, new Comparator<ExerPhotosWrapper>() {

			@Override
			public int compare(ExerPhotosWrapper lhs, ExerPhotosWrapper rhs) {
				return (new Integer(rhs.order)) - (new Integer(lhs.order));
			}
		});

		Collections.sort(entries, new Comparator<ExerPhotosWrapper>() {

			@Override
			public int compare(ExerPhotosWrapper lhs, ExerPhotosWrapper rhs) {
				// If either type is null the pair counts as equal, so the two entries keep their
				// relative order from the order pass.
				if (rhs.type == null || lhs.type == null)
					return 0;
				return (new Integer(rhs.type)) - (new Integer(lhs.type));
			}
		});

		cursor.close();
		return entries;
	}

	public static ArrayList<ExerPhotosWrapper> getInstructionsForExercise(
			String id) {
		SQLiteDatabase db = PowerApp.mDbHelper.getReadableDatabase();

		String[] projection = { FeedEntry.COLUMN_NAME_photo,
				FeedEntry.COLUMN_NAME_TITLE, FeedEntry.COLUMN_NAME_TYPE,
				FeedEntry.COLUMN_NAME_ORDER };

		String selection = FeedEntry.COLUMN_NAME_EXCER_ID + "=? AND "
				+ FeedEntry.COLUMN_NAME_TYPE + "=?";
		// Every returned row has type "1", so the type sort below leaves the order-descending
		// result from the first sort unchanged.
		String[] selectionArg = { id, "1" };

		Cursor cursor = db.query(FeedEntry.TABLE_NAME, projection, selection,
				selectionArg, null, null, null);
		cursor.moveToFirst();

		ArrayList<ExerPhotosWrapper> entries = new ArrayList<ExerPhotosWrapper>();
		if (cursor.getCount() == 0) {
			cursor.close();
			return entries;
		}
		entries.add(decodeCursor(cursor));

		while (cursor.moveToNext()) {
			entries.add(decodeCursor(cursor));
		}

		Collections.sort(entries, new Comparator<ExerPhotosWrapper>() {

			@Override
			public int compare(ExerPhotosWrapper lhs, ExerPhotosWrapper rhs) {
				return (new Integer(rhs.order)) - (new Integer(lhs.order));
			}
		});

		Collections.sort(entries, new Comparator<ExerPhotosWrapper>() {

			@Override
			public int compare(ExerPhotosWrapper lhs, ExerPhotosWrapper rhs) {
				return (new Integer(rhs.type)) - (new Integer(lhs.type));
			}
		});

		cursor.close();
		return entries;
	}

	/**
	 * The indexes 0 to 3 follow the projection order used by both readers (photo, title, type,
	 * order), not the table's column order.
	 */
	private static ExerPhotosWrapper decodeCursor(Cursor cursor) {
		ExerPhotosWrapper entry = new ExerPhotosWrapper();
		entry.photo = cursor.getString(0);
		entry.title = cursor.getString(1);
		entry.type = cursor.getString(2);
		entry.order = cursor.getString(3);

		return entry;
	}
}
