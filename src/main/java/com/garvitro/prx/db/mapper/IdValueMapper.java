package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.IdValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads column 0 as the id and column 1 as the value; further columns are ignored.
 */
public class IdValueMapper extends DbMapper<IdValue> {

	@Override
	protected List<IdValue> doMap(Cursor cursor) {
		List<IdValue> list = new ArrayList<IdValue>();
		while (cursor.moveToNext()) {
			list.add(new IdValue(getInt(cursor, 0), getString(cursor, 1)));
		}
		return list;
	}
}
