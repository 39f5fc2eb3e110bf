/*
 * Maps brochure tracking rows to BrochureTracking beans in cursor order; the date and times stay
 * as stored text.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.BrochureTracking;

import java.util.ArrayList;
import java.util.List;

public class BrochureTrackingMapper extends DbMapper<BrochureTracking> {

	/**
	 * Columns: _id, partyId, brochureId, display_date, startTime, endTime, lat, lng, remark.
	 */
	@Override
	protected List<BrochureTracking> doMap(Cursor cursor) {
		List<BrochureTracking> list = new ArrayList<BrochureTracking>();
		while (cursor.moveToNext()) {
			BrochureTracking tracking = new BrochureTracking();
			tracking.setId(getInt(cursor, 0));
			// Null party and brochure ids read as 0, while a null _id stays null.
			tracking.setPartyId(getInt(cursor, 1, 0));
			tracking.setBrochureId(getInt(cursor, 2, 0));
			// display_date is kept as raw text and not parsed, unlike the columns that other
			// mappers read with getDate.
			tracking.setDate(getString(cursor, 3));
			tracking.setStartTime(getString(cursor, 4));
			tracking.setEndTime(getString(cursor, 5));
			tracking.setLat(getString(cursor, 6));
			tracking.setLng(getString(cursor, 7));
			tracking.setRemark(getString(cursor, 8));
			list.add(tracking);
		}
		return list;
	}
}
