/*
 * Maps each grade row to a GradeBean by column position and returns the beans in cursor order; an
 * empty cursor gives an empty list.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.GradeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads grade rows: _id, value, monthly_visit, mcl_prefix.
 */
public class GradeMapper extends DbMapper<GradeBean> {

	@Override
	protected List<GradeBean> doMap(Cursor cursor) {
		List<GradeBean> list = new ArrayList<GradeBean>();
		while (cursor.moveToNext()) {
			GradeBean bean = new GradeBean();
			bean.setId(getInt(cursor, 0));
			bean.setValue(getString(cursor, 1));
			// monthly_visit is read with no default.
			bean.setMonthlyVisit(getInt(cursor, 2));
			bean.setMclPrefix(getString(cursor, 3));
			list.add(bean);
		}
		return list;
	}
}
