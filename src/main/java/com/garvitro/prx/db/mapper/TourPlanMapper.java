/*
 * Maps each tour plan row to one TourPlanBean, in cursor order, reading columns by position.
 * Besides copying columns, it resolves the stored work type name to a WorkTypeENUM value, so each
 * bean carries both the raw text and the enum.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.WorkTypeENUM;

import java.util.ArrayList;
import java.util.List;

public class TourPlanMapper extends DbMapper<TourPlanBean> {

	/**
	 * Columns: _id, remote_id, pob, remark, party_id, title, plan_date, work_area_id, work_area,
	 * user_id, worktype, worktype_id, start_time, end_time, work_with, status, lat, lng,
	 * party_type, active, wType (the work type's enum name), party_type_id, work_with_id,
	 * user_name.
	 */
	@Override
	protected List<TourPlanBean> doMap(Cursor cursor) {
		List<TourPlanBean> list = new ArrayList<TourPlanBean>();
		while (cursor.moveToNext()) {
			TourPlanBean plan = new TourPlanBean();
			plan.setId(getInt(cursor, 0));
			// remote_id has no default here, unlike party_id, user_id and status, which read 0
			// when null.
			plan.setRemoteId(getInt(cursor, 1));
			plan.setPob(getString(cursor, 2));
			plan.setRemark(getString(cursor, 3));
			plan.setPartyId(getInt(cursor, 4, 0));
			plan.setTitle(getString(cursor, 5));
			plan.setPlannedDate(getDate(cursor, 6));
			plan.setWorkAreaId(getInt(cursor, 7));
			plan.setWorkArea(getString(cursor, 8));
			plan.setUserId(getInt(cursor, 9, 0));
			plan.setWorkType(getString(cursor, 10));
			plan.setWorkTypeId(getInt(cursor, 11));
			plan.setStartTime(getString(cursor, 12));
			plan.setEndTime(getString(cursor, 13));
			plan.setWorkWith(getString(cursor, 14));
			plan.setStatus(getInt(cursor, 15, 0));
			plan.setLat(getString(cursor, 16));
			plan.setLng(getString(cursor, 17));
			plan.setPartyType(getString(cursor, 18));
			plan.setActive(getBoolean(cursor, 19));
			// wType is read once and used twice, kept as text and looked up with
			// WorkTypeENUM.getByLabel, so both fields come from the same value; whatever
			// getByLabel returns for an unmatched or null label becomes the enum field.
			String wType = getString(cursor, 20);
			plan.setwType(wType);
			plan.setWorkTypeEnum(WorkTypeENUM.getByLabel(wType));
			plan.setPartyTypeId(getInt(cursor, 21));
			plan.setWorkWithId(getInt(cursor, 22));
			plan.setUser(getString(cursor, 23));
			list.add(plan);
		}
		return list;
	}

}
