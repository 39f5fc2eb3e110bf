/*
 * Builds one SurveyResultBean per row by reusing SurveyResultMapper.fill, so both mappers read the
 * same five columns in the same order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.SurveyResultBean;

import java.util.ArrayList;
import java.util.List;

public class SurveyResultBeanMapper extends DbMapper<SurveyResultBean> {

	/**
	 * Columns: _id, response_id, question_id, option_id, option_text.
	 */
	@Override
	protected List<SurveyResultBean> doMap(Cursor cursor) {
		List<SurveyResultBean> list = new ArrayList<SurveyResultBean>();
		while (cursor.moveToNext()) {
			// fill hands back the same bean, already filled in.
			list.add(SurveyResultMapper.fill(cursor, new SurveyResultBean()));
		}
		return list;
	}
}
