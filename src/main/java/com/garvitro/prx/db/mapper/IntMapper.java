package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads column 0 of each row as an Integer (null for a null column).
 */
public class IntMapper extends DbMapper<Integer> {

	@Override
	protected List<Integer> doMap(Cursor cursor) {
		List<Integer> list = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			list.add(getInt(cursor, 0));
		}
		return list;
	}
}
