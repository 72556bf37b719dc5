package com.selririx.android.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Table operations that the sub-table helpers run on the shared contacts database.
 */
public interface DataStore {
	Cursor queryRows(String table, String selection, String sortOrder);

	int updateRows(String table, ContentValues values, String selection);

	long insertRow(String table, ContentValues values);

	Cursor runRawQuery(String sql);

	int deleteRows(String table, String selection);

	int clearTable(String table);

	/** Queries with the values of the selection passed as parameters. */
	Cursor query(String table, String selection, String[] selectionArgs, String orderBy);

	int update(String table, ContentValues values, String selection, String[] selectionArgs);

	int delete(String table, String selection, String[] selectionArgs);
}
