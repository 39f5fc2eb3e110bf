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
			SurveyResultBean result = new SurveyResultBean();
			result.setId(getInt(cursor, 0));
			result.setResponseId(getInt(cursor, 1));
			result.setQuestionId(getInt(cursor, 2));
			result.setOptionId(getInt(cursor, 3));
			result.setOptionText(getString(cursor, 4));
			list.add(result);
		}
		return list;
	}
}
