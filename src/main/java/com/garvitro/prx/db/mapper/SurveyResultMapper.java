/*
 * Maps survey result rows to SurveyResult objects, one per row in cursor order, and exposes the
 * per-row step as fill so subclass beans can share it.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.SurveyResult;

import java.util.ArrayList;
import java.util.List;

public class SurveyResultMapper extends DbMapper<SurveyResult> {

	/**
	 * Columns: _id, response_id, question_id, option_id, option_text.
	 */
	@Override
	protected List<SurveyResult> doMap(Cursor cursor) {
		List<SurveyResult> list = new ArrayList<SurveyResult>();
		while (cursor.moveToNext()) {
			list.add(fill(cursor, new SurveyResult()));
		}
		return list;
	}

	/** Sets the row's columns on the result and returns it. */
	static <R extends SurveyResult> R fill(Cursor cursor, R result) {
		// Reads only the current row and never moves the cursor, so the caller must position it
		// first; the bound R lets SurveyResultBeanMapper get its own type back.
		result.setId(getInt(cursor, 0));
		result.setResponseId(getInt(cursor, 1));
		result.setQuestionId(getInt(cursor, 2));
		result.setOptionId(getInt(cursor, 3));
		result.setOptionText(getString(cursor, 4));
		return result;
	}
}
