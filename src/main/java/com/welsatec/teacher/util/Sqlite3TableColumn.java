package com.welsatec.teacher.util;

/**
 * SQLite3数据表字段
 */
public class Sqlite3TableColumn {
}
