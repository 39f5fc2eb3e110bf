/*
 * Turns each survey question row into one QuestionBean, reading columns by position, so the
 * query's select list must keep the documented order; rows map one to one, and an empty cursor
 * yields an empty list.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.QuestionBean;

import java.util.ArrayList;
import java.util.List;

public class QuestionMapper extends DbMapper<QuestionBean> {

	/**
	 * Columns: _id, remote_id, survey_id, title, type, require (1/0).
	 */
	@Override
	protected List<QuestionBean> doMap(Cursor cursor) {
		List<QuestionBean> list = new ArrayList<QuestionBean>();
		while (cursor.moveToNext()) {
			QuestionBean question = new QuestionBean();
			question.setId(getInt(cursor, 0));
			// remote_id and survey_id read 0 when the column is null, while _id is read without a
			// default.
			question.setRemoteId(getInt(cursor, 1, 0));
			question.setSurveyId(getInt(cursor, 2, 0));
			question.setTitle(getString(cursor, 3));
			question.setType(getString(cursor, 4));
			question.setRequire(getBoolean(cursor, 5));
			list.add(question);
		}
		return list;
	}
}
