/*
 * Turns each survey_party row with its contact's details into a PartyVisitBean by column position
 * and returns the beans in cursor order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.PartyVisitBean;

import java.util.ArrayList;
import java.util.List;

public class PartyVisitMapper extends DbMapper<PartyVisitBean> {

	/**
	 * Columns: survey_party _id, survey_id, party_id, tracking_id, status, then the contact's
	 * first_name, city, area, type, party_type_id.
	 */
	@Override
	protected List<PartyVisitBean> doMap(Cursor cursor) {
		List<PartyVisitBean> list = new ArrayList<PartyVisitBean>();
		while (cursor.moveToNext()) {
			PartyVisitBean bean = new PartyVisitBean();
			bean.setId(getInt(cursor, 0));
			bean.setSurveyId(getInt(cursor, 1, 0));
			bean.setPartyId(getInt(cursor, 2, 0));
			// tracking_id is read as text, not as a number.
			bean.setTrackingId(getString(cursor, 3));
			bean.setStatus(getInt(cursor, 4, 0));
			// The contact's first_name becomes the party name.
			bean.setPartyName(getString(cursor, 5));
			bean.setCity(getString(cursor, 6));
			bean.setArea(getString(cursor, 7));
			// type and status read as 0 when null, while party_type_id takes no default.
			bean.setType(getInt(cursor, 8, 0));
			bean.setPartyTypeId(getInt(cursor, 9));
			list.add(bean);
		}
		return list;
	}

}
