/*
 * Reads rows into PlanDetail objects that carry only title, lat, lng and address, one per row in
 * cursor order; every other field is left unset.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.TourPlan;

import java.util.ArrayList;
import java.util.List;

public class TourPlanMapMapper extends DbMapper<TourPlan.PlanDetail> {

	/**
	 * Columns: title, then the party's lat, lng and address1.
	 */
	@Override
	protected List<TourPlan.PlanDetail> doMap(Cursor cursor) {
		List<TourPlan.PlanDetail> list = new ArrayList<TourPlan.PlanDetail>();
		while (cursor.moveToNext()) {
			TourPlan.PlanDetail detail = new TourPlan.PlanDetail();
			detail.setTitle(getString(cursor, 0));
			// lat and lng stay as text exactly as stored; no conversion to numbers happens here.
			detail.setLat(getString(cursor, 1));
			detail.setLng(getString(cursor, 2));
			detail.setAddress(getString(cursor, 3));
			list.add(detail);
		}
		return list;
	}

}
