/*
 * Reads travel rate rows into TravelRate objects, one per row in cursor order, each holding a
 * distance range and its rate.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.TravelRate;

import java.util.ArrayList;
import java.util.List;

public class TravelRateMapper extends DbMapper<TravelRate> {

	/**
	 * Columns: _id, min_distance, max_distance, rate.
	 */
	@Override
	protected List<TravelRate> doMap(Cursor cursor) {
		List<TravelRate> list = new ArrayList<TravelRate>();
		while (cursor.moveToNext()) {
			TravelRate rate = new TravelRate();
			rate.setId(getInt(cursor, 0));
			rate.setMin(getInt(cursor, 1, 0));
			rate.setMax(getInt(cursor, 2, 0));
			// A null bound reads as 0 and a null rate as 0.0.
			rate.setRate(getDouble(cursor, 3, 0d));
			list.add(rate);
		}
		return list;
	}

}
