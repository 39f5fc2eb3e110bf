package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;
import java.util.List;

/**
 * Turns the rows of a cursor into objects. Subclasses read the columns by position in doMap;
 * a null column reads as null, or as the given default.
 */
public abstract class DbMapper<T> {

	public List<T> map(Cursor cursor) {
		return doMap(cursor);
	}

	protected abstract List<T> doMap(Cursor cursor);

	protected static Integer getInt(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getInt(index);
	}

	protected static Integer getInt(Cursor cursor, int index, Integer defaultValue) {
		return cursor.isNull(index) ? defaultValue : cursor.getInt(index);
	}

	protected static Long getLong(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getLong(index);
	}

	protected static Double getDouble(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getDouble(index);
	}

	protected static Double getDouble(Cursor cursor, int index, Double defaultValue) {
		return cursor.isNull(index) ? defaultValue : cursor.getDouble(index);
	}

	protected static String getString(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	/**
	 * 1 or "1"/"true" read as true; null and anything else as false.
	 */
	protected static boolean getBoolean(Cursor cursor, int index) {
		if (cursor.isNull(index)) {
			return false;
		}
		String value = cursor.getString(index);
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/**
	 * Dates are stored as yyyyMMdd text (CommonUtils.format).
	 */
	protected static Date getDate(Cursor cursor, int index) {
		return CommonUtils.toDate(getString(cursor, index));
	}
}
