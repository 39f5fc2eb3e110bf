package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.TourPlan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TourPlanByDateMapper extends DbMapper<TourPlan> {

	/**
	 * Columns: id, plan_date, work_area, title, start_time, user_id, worktype, lat, lng,
	 * work_area_id, party_id, status, party_type, remark, party_type_id, created_by,
	 * created_by_name. Each row becomes one plan entry; entries are grouped into one TourPlan per
	 * plan_date, in the order the dates first appear.
	 */
	@Override
	protected List<TourPlan> doMap(Cursor cursor) {
		Map<String, TourPlan> plans = new LinkedHashMap<String, TourPlan>();
		while (cursor.moveToNext()) {
			TourPlan.PlanDetail detail = new TourPlan.PlanDetail();
			detail.setId(getInt(cursor, 0, 0));
			detail.setPlannedDate(getDate(cursor, 1));
			detail.setWorkArea(getString(cursor, 2));
			detail.setTitle(getString(cursor, 3));
			detail.setTime(getString(cursor, 4));
			detail.setUserId(getLong(cursor, 5));
			detail.setWorkType(getString(cursor, 6));
			detail.setLat(getString(cursor, 7));
			detail.setLng(getString(cursor, 8));
			detail.setAreaId(getInt(cursor, 9));
			detail.setPartyId(getInt(cursor, 10));
			detail.setStatus(getInt(cursor, 11, 0));
			detail.setPartyType(getString(cursor, 12));
			detail.setRemark(getString(cursor, 13));
			detail.setPartyTypeId(getInt(cursor, 14));
			Long createdBy = getLong(cursor, 15);
			detail.setCreatedBy(createdBy == null ? 0 : createdBy);
			detail.setCreatedByUser(getString(cursor, 16));

			String date = getString(cursor, 1);
			TourPlan plan = plans.get(date);
			if (plan == null) {
				plan = new TourPlan();
				plan.setPlannedDate(detail.getPlannedDate());
				plans.put(date, plan);
			}
			plan.addPlanDetail(detail);
		}
		return new ArrayList<TourPlan>(plans.values());
	}

}
