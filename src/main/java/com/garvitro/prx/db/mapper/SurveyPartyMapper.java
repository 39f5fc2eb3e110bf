/*
 * Maps each row that links a survey to a party into one SurveyParty, keeping cursor order and
 * reading columns by position.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.SurveyParty;

import java.util.ArrayList;
import java.util.List;

public class SurveyPartyMapper extends DbMapper<SurveyParty> {

	/**
	 * Columns: _id, survey_id, party_id, tracking_id, status.
	 */
	@Override
	protected List<SurveyParty> doMap(Cursor cursor) {
		List<SurveyParty> list = new ArrayList<SurveyParty>();
		while (cursor.moveToNext()) {
			SurveyParty party = new SurveyParty();
			party.setId(getInt(cursor, 0));
			party.setSurveyId(getInt(cursor, 1, 0));
			party.setPartyId(getInt(cursor, 2, 0));
			party.setTrackingId(getString(cursor, 3));
			// survey_id, party_id and status read 0 when null; tracking_id stays as text.
			party.setStatus(getInt(cursor, 4, 0));
			list.add(party);
		}
		return list;
	}
}
