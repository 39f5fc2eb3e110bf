package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.StringValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads column 0 as the key and column 1 as the value, both as text.
 */
public class StringValueMapper extends DbMapper<StringValue> {

	@Override
	protected List<StringValue> doMap(Cursor cursor) {
		List<StringValue> list = new ArrayList<StringValue>();
		while (cursor.moveToNext()) {
			list.add(new StringValue(getString(cursor, 0), getString(cursor, 1)));
		}
		return list;
	}
}
