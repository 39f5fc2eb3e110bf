/*
 * Turns each stored test answer row into a TestResultBean, keeping cursor order and reading
 * columns by position.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.TestResultBean;

import java.util.ArrayList;
import java.util.List;

public class TestResultMapper extends DbMapper<TestResultBean> {

	/**
	 * Columns: _id, test_id, question_id, response_datetime, option_id, option_text.
	 */
	@Override
	protected List<TestResultBean> doMap(Cursor cursor) {
		List<TestResultBean> list = new ArrayList<TestResultBean>();
		while (cursor.moveToNext()) {
			TestResultBean result = new TestResultBean();
			result.setId(getInt(cursor, 0));
			result.setTestId(getInt(cursor, 1, 0));
			result.setQuestionId(getInt(cursor, 2, 0));
			// response_datetime is kept as raw text and is not parsed with getDate, while test_id,
			// question_id and option_id default to 0.
			result.setResponseDatetime(getString(cursor, 3));
			result.setOptionId(getInt(cursor, 4, 0));
			result.setOptionText(getString(cursor, 5));
			list.add(result);
		}
		return list;
	}
}
