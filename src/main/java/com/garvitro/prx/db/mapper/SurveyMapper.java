/*
 * Reads survey rows into SurveyBean objects, one per row in cursor order, taking columns by
 * position.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.SurveyBean;

import java.util.ArrayList;
import java.util.List;

public class SurveyMapper extends DbMapper<SurveyBean> {

	/**
	 * Columns: _id, remote_id, title, start_date, end_date, desc, total (pending parties).
	 */
	@Override
	protected List<SurveyBean> doMap(Cursor cursor) {
		List<SurveyBean> list = new ArrayList<SurveyBean>();
		while (cursor.moveToNext()) {
			SurveyBean survey = new SurveyBean();
			survey.setId(getInt(cursor, 0));
			survey.setRemoteId(getInt(cursor, 1, 0));
			survey.setTitle(getString(cursor, 2));
			// start_date and end_date are parsed by getDate, while total defaults to 0, so a null
			// count reads as zero.
			survey.setStartDate(getDate(cursor, 3));
			survey.setEndDate(getDate(cursor, 4));
			survey.setDesc(getString(cursor, 5));
			survey.setTotal(getInt(cursor, 6, 0));
			list.add(survey);
		}
		return list;
	}
}
