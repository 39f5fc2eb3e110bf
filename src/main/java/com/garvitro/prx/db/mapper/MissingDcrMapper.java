/*
 * Maps each row of missing report dates to a MissingDcr bean, in cursor order; an empty cursor
 * gives an empty list.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.MissingDcr;

import java.util.ArrayList;
import java.util.List;

public class MissingDcrMapper extends DbMapper<MissingDcr> {

	/**
	 * Columns: _id, missing_date, type.
	 */
	@Override
	protected List<MissingDcr> doMap(Cursor cursor) {
		List<MissingDcr> list = new ArrayList<MissingDcr>();
		while (cursor.moveToNext()) {
			MissingDcr missingDcr = new MissingDcr();
			missingDcr.setId(getInt(cursor, 0));
			missingDcr.setDate(getDate(cursor, 1));
			// A null type reads as 0.
			missingDcr.setType(getInt(cursor, 2, 0));
			list.add(missingDcr);
		}
		return list;
	}

}
