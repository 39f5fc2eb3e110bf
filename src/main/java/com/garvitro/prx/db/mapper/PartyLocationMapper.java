/*
 * Maps each party_location row to a PartyLocationBean by column position, in cursor order. No
 * column is given a default, so null numbers are passed on just as getInt returns them.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.PartyLocationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads party_location rows: _id, party_id, party_name, lat, longitude, type, address, grade_id,
 * grade, area_id, area, user_ids, rating, status, visit_days.
 */
public class PartyLocationMapper extends DbMapper<PartyLocationBean> {

	@Override
	protected List<PartyLocationBean> doMap(Cursor cursor) {
		List<PartyLocationBean> list = new ArrayList<PartyLocationBean>();
		while (cursor.moveToNext()) {
			PartyLocationBean bean = new PartyLocationBean();
			bean.setId(getInt(cursor, 0));
			bean.setPartyId(getInt(cursor, 1));
			bean.setPartyName(getString(cursor, 2));
			bean.setLat(getString(cursor, 3));
			// lat and longitude are copied as text without parsing.
			bean.setLongitude(getString(cursor, 4));
			bean.setType(getString(cursor, 5));
			bean.setAddress(getString(cursor, 6));
			bean.setGradeId(getInt(cursor, 7));
			bean.setGrade(getString(cursor, 8));
			bean.setAreaId(getInt(cursor, 9));
			bean.setArea(getString(cursor, 10));
			// user_ids is kept as one string; it is not split here.
			bean.setUserIds(getString(cursor, 11));
			bean.setRating(getInt(cursor, 12));
			// The status column fills the party status.
			bean.setPartyStatus(getString(cursor, 13));
			bean.setVisitDays(getString(cursor, 14));
			list.add(bean);
		}
		return list;
	}
}
