package com.welsatec.teacher.util;

/**
 * SQLite3数据表字段类型
 * 
 *
 */
public enum Sqlite3TableColumnType {
	/* 整形 */
	SQLITE3_INT,
	/* 文本 */
	SQLITE3_TEXT,
	/* 浮点型 */
	SQLITE3_FLOAT,
	/* 二进制 */
	SQLITE3_BLOB;
}
