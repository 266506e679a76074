package com.welsatec.teacher.util;

/**
 * SQLite3数据表字段
 */
public class Sqlite3TableColumn {
	public String columnName;
	public Sqlite3TableColumnType columnType;

	public Sqlite3TableColumn(String columnName, Sqlite3TableColumnType columnType) {
		this.columnName = columnName;
		this.columnType = columnType;
	}
}
