/*
 * Builds one TestQuestionBean per test question row, in cursor order, reading columns by position.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.TestQuestionBean;

import java.util.ArrayList;
import java.util.List;

public class TestQuestionMapper extends DbMapper<TestQuestionBean> {

	/**
	 * Columns: _id, test_id, question_id, title, desc, type, track, require.
	 */
	@Override
	protected List<TestQuestionBean> doMap(Cursor cursor) {
		List<TestQuestionBean> list = new ArrayList<TestQuestionBean>();
		while (cursor.moveToNext()) {
			TestQuestionBean question = new TestQuestionBean();
			question.setId(getInt(cursor, 0));
			question.setTestId(getInt(cursor, 1, 0));
			// question_id is a separate column from _id and reads 0 when null.
			question.setQuestionId(getInt(cursor, 2, 0));
			question.setTitle(getString(cursor, 3));
			question.setDesc(getString(cursor, 4));
			question.setType(getString(cursor, 5));
			// track and require are kept as ints that default to 0 when null, whereas
			// QuestionMapper reads require through getBoolean.
			question.setTrack(getInt(cursor, 6, 0));
			question.setRequire(getInt(cursor, 7, 0));
			list.add(question);
		}
		return list;
	}
}
