/*
 * Turns each check-in row into a PartyCheckInBean by column position and keeps cursor order; an
 * empty cursor gives an empty list.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.PartyCheckInBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads party_visit rows joined with the party name: _id, party_id, visit_date, in_time, out_time,
 * lat, lng, active, out_lat, out_lng, first_name.
 */
public class PartyCheckInMapper extends DbMapper<PartyCheckInBean> {

	@Override
	protected List<PartyCheckInBean> doMap(Cursor cursor) {
		List<PartyCheckInBean> list = new ArrayList<PartyCheckInBean>();
		while (cursor.moveToNext()) {
			PartyCheckInBean bean = new PartyCheckInBean();
			bean.setId(getInt(cursor, 0));
			bean.setPartyId(getInt(cursor, 1));
			// visit_date goes through getDate, while in_time and out_time are copied as text.
			bean.setVisitDate(getDate(cursor, 2));
			bean.setInTime(getString(cursor, 3));
			bean.setOutTime(getString(cursor, 4));
			bean.setLat(getString(cursor, 5));
			// The lng column feeds setLang, and out_lng feeds setOutLang.
			bean.setLang(getString(cursor, 6));
			bean.setActive(getBoolean(cursor, 7));
			bean.setOutLat(getString(cursor, 8));
			bean.setOutLang(getString(cursor, 9));
			// first_name is stored as the party name.
			bean.setPartyName(getString(cursor, 10));
			list.add(bean);
		}
		return list;
	}
}
