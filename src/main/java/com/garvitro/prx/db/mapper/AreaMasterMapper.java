/*
 * Maps area_master rows to AreaMaster beans in cursor order. The columns are read by position, so
 * the query must select them in the listed order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.AreaMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads area_master rows: _id, remote_id, type, value, lat, lng, country_id, country, state_id,
 * state, city_id, city, meeting_location.
 */
public class AreaMasterMapper extends DbMapper<AreaMaster> {

	@Override
	protected List<AreaMaster> doMap(Cursor cursor) {
		List<AreaMaster> list = new ArrayList<AreaMaster>();
		while (cursor.moveToNext()) {
			AreaMaster bean = new AreaMaster();
			bean.setId(getInt(cursor, 0));
			bean.setRemoteId(getInt(cursor, 1));
			bean.setType(getString(cursor, 2));
			bean.setValue(getString(cursor, 3));
			bean.setLat(getString(cursor, 4));
			bean.setLng(getString(cursor, 5));
			// Null country, state and city ids become 0, while a null _id or remote_id stays null.
			bean.setCountryId(getInt(cursor, 6, Integer.valueOf(0)));
			bean.setCountry(getString(cursor, 7));
			bean.setStateId(getInt(cursor, 8, Integer.valueOf(0)));
			bean.setState(getString(cursor, 9));
			bean.setCityId(getInt(cursor, 10, Integer.valueOf(0)));
			bean.setCity(getString(cursor, 11));
			// meeting_location is true only for a stored 1, "1" or "true"; null reads as false.
			bean.setMeetingLocation(getBoolean(cursor, 12));
			list.add(bean);
		}
		return list;
	}
}
