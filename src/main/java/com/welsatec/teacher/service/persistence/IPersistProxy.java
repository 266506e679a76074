/*
 * Declares the database operations that persistence callers go through. Insert, update, delete and
 * execute mirror the shape of SQLiteDatabase's own methods. Query returns a list of maps and takes
 * the columns to output, and close receives the database it should close.
 */
package com.welsatec.teacher.service.persistence;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welsatec.teacher.util.Sqlite3TableColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 持久化代理接口
 * 
 */
public interface IPersistProxy {
	long insert(String table,String nullColumnHack,ContentValues contentValues);
	ArrayList<Map<String, Object>> query(String sql, String[] selectionArgs, List<Sqlite3TableColumn> outputColumns);
	int update(String table,ContentValues contentValues,String whereClause,String[] whereArgs);
	int delete(String table,String whereClause,String[] whereArgs);
	void execute(String sql);
	void execute(String sql, Object[] bindArgs);
	void close(SQLiteDatabase db);
}
