/*
 * Turns each cursor row into an AreaMaster, taking country, state and value from the first three
 * columns and keeping row order. An empty cursor gives an empty list.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.AreaMaster;

import java.util.ArrayList;
import java.util.List;

public class AreaCityMapper extends DbMapper<AreaMaster> {

	@Override
	protected List<AreaMaster> doMap(Cursor cursor) {

		List<AreaMaster> list = new ArrayList<AreaMaster>();

		while (cursor.moveToNext()) {
			AreaMaster data = new AreaMaster();
			data.setCountry(getString(cursor, 0));
			data.setState(getString(cursor, 1));
			data.setValue(getString(cursor, 2));

			list.add(data);
		}

		return list;
	}

}
