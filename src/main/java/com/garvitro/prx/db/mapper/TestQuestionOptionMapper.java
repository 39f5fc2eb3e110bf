/*
 * Maps each test question option row to a TestQuestionOptionBean, one per row in cursor order, by
 * column position.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.TestQuestionOptionBean;

import java.util.ArrayList;
import java.util.List;

public class TestQuestionOptionMapper extends DbMapper<TestQuestionOptionBean> {

	/**
	 * Columns: _id, question_id, option_id, option_text, title.
	 */
	@Override
	protected List<TestQuestionOptionBean> doMap(Cursor cursor) {
		List<TestQuestionOptionBean> list = new ArrayList<TestQuestionOptionBean>();
		while (cursor.moveToNext()) {
			TestQuestionOptionBean option = new TestQuestionOptionBean();
			option.setId(getInt(cursor, 0));
			option.setQuestionId(getInt(cursor, 1, 0));
			// question_id and option_id read 0 when null; option_text and title are read from two
			// separate text columns.
			option.setOptionId(getInt(cursor, 2, 0));
			option.setOptionText(getString(cursor, 3));
			option.setTitle(getString(cursor, 4));
			list.add(option);
		}
		return list;
	}
}
