package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.SurveyResponse;
import com.garvitro.prx.model.SurveyResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SurveyResponseMapper extends DbMapper<SurveyResponse> {

	/**
	 * Columns: response _id, survey_id, party_id, response_datetime, feedback, then result _id,
	 * question_id, option_id, option_text. There is one row per result; rows of the same response
	 * are merged and each adds one SurveyResult.
	 */
	@Override
	protected List<SurveyResponse> doMap(Cursor cursor) {
		Map<Integer, SurveyResponse> responses = new LinkedHashMap<Integer, SurveyResponse>();
		while (cursor.moveToNext()) {
			Integer id = getInt(cursor, 0);
			SurveyResponse response = responses.get(id);
			if (response == null) {
				response = new SurveyResponse();
				response.setId(id);
				response.setSurveyId(getLong(cursor, 1));
				response.setPartyId(getLong(cursor, 2));
				response.setResponseDatetime(getString(cursor, 3));
				response.setFeedback(getString(cursor, 4));
				responses.put(id, response);
			}
			if (!cursor.isNull(5)) {
				SurveyResult result = new SurveyResult();
				result.setId(getInt(cursor, 5));
				result.setResponseId(id);
				result.setQuestionId(getInt(cursor, 6));
				result.setOptionId(getInt(cursor, 7));
				result.setOptionText(getString(cursor, 8));
				response.getResult().add(result);
			}
		}
		return new ArrayList<SurveyResponse>(responses.values());
	}
}
