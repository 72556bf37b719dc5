/*
 * Wraps one SQLiteDatabase and forwards table reads, inserts, updates, deletes and raw queries to
 * it, while subclasses supply the schema through onCreate and onUpgrade. Every operation reads the
 * database field that openDatabase sets, so openDatabase must run first; before it the field is
 * null and any call throws a NullPointerException. The methods without a selectionArgs parameter
 * pass null arguments, so their selection strings must hold literal values. query, update and
 * delete bind the '?' placeholders in selection from selectionArgs.
 */
package com.selririx.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selririx.sdk.Logger2;

/**
 * Base of the app's SQLite helpers: opens one writable database and runs the plain table
 * operations that the helpers and their sub-tables share.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database;

	public DatabaseHelper(Context context, String databaseName, int version) {
		super(context, databaseName, null, version);
	}

	@Override
	public abstract void onCreate(SQLiteDatabase db);

	@Override
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/** Opens the database, running onCreate or onUpgrade when needed. */
	public void openDatabase() {
		database = getWritableDatabase();
	}

	public int databaseVersion() {
		return database.getVersion();
	}

	/**
	 * groupBy becomes the GROUP BY clause, and the null column list returns every column of the
	 * table.
	 */
	public Cursor queryRows(String table, String selection, String groupBy, String orderBy) {
		return database.query(table, null, selection, null, groupBy, null, orderBy);
	}

	/** Returns the new row id, or -1 when the insert failed. */
	public long insertRow2(String table, ContentValues values) {
		return database.insert(table, null, values);
	}

	public int updateRow(String table, ContentValues values, String selection) {
		return database.update(table, values, selection, null);
	}

	public int deleteRows2(String table, String selection) {
		return database.delete(table, selection, null);
	}

	public int clearTable2(String table) {
		Logger2.logInfo("DatabaseHelper clearing table " + table);
		// A null where clause makes delete remove every row of the table.
		return database.delete(table, null, null);
	}

	public Cursor query(String table, String selection, String[] selectionArgs, String orderBy) {
		return database.query(table, null, selection, selectionArgs, null, null, orderBy);
	}

	public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
		return database.update(table, values, selection, selectionArgs);
	}

	public int delete(String table, String selection, String[] selectionArgs) {
		return database.delete(table, selection, selectionArgs);
	}

	public Cursor runRawQuery2(String sql) {
		// Nothing is bound, so sql must be complete as given, and the caller has to close the
		// returned Cursor.
		return database.rawQuery(sql, null);
	}
}
