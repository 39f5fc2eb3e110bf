/*
 * Turns each place row into an AreaMaster bean by column position, in cursor order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.AreaMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads places: area_id, area, city, state, country.
 */
public class PlaceMapper extends DbMapper<AreaMaster> {

	@Override
	protected List<AreaMaster> doMap(Cursor cursor) {
		List<AreaMaster> list = new ArrayList<AreaMaster>();
		while (cursor.moveToNext()) {
			AreaMaster bean = new AreaMaster();
			bean.setId(getInt(cursor, 0));
			// area_id is the only id selected, so it fills both the local id and the remote id.
			bean.setRemoteId(getInt(cursor, 0));
			bean.setValue(getString(cursor, 1));
			bean.setCity(getString(cursor, 2));
			bean.setState(getString(cursor, 3));
			bean.setCountry(getString(cursor, 4));
			list.add(bean);
		}
		return list;
	}
}
