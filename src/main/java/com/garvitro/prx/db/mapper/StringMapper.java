/*
 * Collects column 0 of each row into a list of strings, keeping cursor order and any duplicate
 * values.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads column 0 of each row as text.
 */
public class StringMapper extends DbMapper<String> {

	@Override
	protected List<String> doMap(Cursor cursor) {
		List<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			list.add(getString(cursor, 0));
		}
		return list;
	}
}
