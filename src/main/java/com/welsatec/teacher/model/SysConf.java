/*
 * Maps one configuration entry to a row of the t_sys_conf table, with key, value and usable flag
 * as its columns. save inserts all three fields, while edit and remove find the row by the key
 * column, so the key must be set before either call.
 */
package com.welsatec.teacher.model;

import android.content.ContentValues;

import com.welsatec.teacher.service.persistence.IPersistProxy;

public final class SysConf implements Domain {

	// DB字段定义
	public final String KEY = "sc_key";
	private final String VALUE = "sc_value";
	private final String USABLE = "sc_usable";
	private final String TABLE_NAME = "t_sys_conf";

	// properties
	private String key = null;	
	private String value = null;	
	private int scUsable = 0;

	public int getScUsable() {
		return scUsable;
	}
	public void setScUsable(int useable) {
		this.scUsable = useable;
	}	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public long save(IPersistProxy persist) {
		final ContentValues args = new ContentValues();
		args.put(KEY, this.key);
		args.put(VALUE, this.value);
		args.put(USABLE, this.scUsable);
		return persist.insert(TABLE_NAME, null, args);
	}

	@Override
	public int edit(IPersistProxy persist) {
		final ContentValues args = new ContentValues();
		
		args.put(VALUE, this.value);
		args.put(USABLE, this.scUsable);
		// The key is only matched, never rewritten, so an entry cannot be renamed through edit.
		return persist.update(TABLE_NAME, args, KEY + "=?", new String[] {this.key});
	}

	@Override
	public int remove(IPersistProxy persist) {
		return persist.delete(TABLE_NAME, KEY + "=?", new String[] {this.key});
	}
	
}
