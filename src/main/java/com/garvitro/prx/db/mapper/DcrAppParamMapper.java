/*
 * Turns each cursor row into a DcrAppParam bean by column position and returns the beans in cursor
 * order; an empty cursor gives an empty list.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.DcrAppParam;

import java.util.ArrayList;
import java.util.List;

public class DcrAppParamMapper extends DbMapper<DcrAppParam> {

	/**
	 * Columns: _id, value, type.
	 */
	@Override
	protected List<DcrAppParam> doMap(Cursor cursor) {
		List<DcrAppParam> list = new ArrayList<DcrAppParam>();
		while (cursor.moveToNext()) {
			DcrAppParam param = new DcrAppParam();
			param.setId(getInt(cursor, 0));
			param.setValue(getString(cursor, 1));
			// A null type column reads as 0.
			param.setType(getInt(cursor, 2, 0));
			list.add(param);
		}
		return list;
	}

}
