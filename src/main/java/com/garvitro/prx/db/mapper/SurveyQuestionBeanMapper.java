package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.SurveyQuestion;
import com.garvitro.prx.model.SurveyQuestionBean;
import com.garvitro.prx.model.SurveyQuestionOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SurveyQuestionBeanMapper extends DbMapper<SurveyQuestionBean> {

	/**
	 * Columns: survey _id, remote_id, title, start_date, end_date, desc; party_id, tracking_id,
	 * status; question remote_id, title, type, require; option remote_id, title. There is one row
	 * per question and option; rows are merged into one bean per survey, party and tracking id,
	 * one SurveyQuestion per question id (in first-seen order) and one option per non-null option
	 * id.
	 */
	@Override
	protected List<SurveyQuestionBean> doMap(Cursor cursor) {
		Map<String, SurveyQuestionBean> beans = new LinkedHashMap<String, SurveyQuestionBean>();
		Map<String, SurveyQuestion> questions = new LinkedHashMap<String, SurveyQuestion>();
		while (cursor.moveToNext()) {
			String key = getInt(cursor, 0) + "-" + getString(cursor, 6) + "-" + getString(cursor, 7);
			SurveyQuestionBean bean = beans.get(key);
			if (bean == null) {
				bean = new SurveyQuestionBean();
				bean.setId(getInt(cursor, 0));
				bean.setRemoteId(getInt(cursor, 1, 0));
				bean.setTitle(getString(cursor, 2));
				bean.setStartDate(getDate(cursor, 3));
				bean.setEndDate(getDate(cursor, 4));
				bean.setDesc(getString(cursor, 5));
				bean.setPartyId(cursor.isNull(6) ? 0 : cursor.getLong(6));
				bean.setTrackingId(getString(cursor, 7));
				bean.setStatus(getInt(cursor, 8, 0));
				beans.put(key, bean);
			}
			Integer questionId = getInt(cursor, 9);
			String questionKey = key + "-" + questionId;
			SurveyQuestion question = questions.get(questionKey);
			if (question == null) {
				question = new SurveyQuestion();
				question.setId(questionId);
				question.setQuestionText(getString(cursor, 10));
				question.setQuestionType(getString(cursor, 11));
				question.setMandatory(getBoolean(cursor, 12));
				questions.put(questionKey, question);
				bean.getQuestions().add(question);
			}
			if (!cursor.isNull(13)) {
				SurveyQuestionOption option = new SurveyQuestionOption();
				option.setId(getInt(cursor, 13));
				option.setOptionText(getString(cursor, 14));
				question.getOptions().add(option);
			}
		}
		return new ArrayList<SurveyQuestionBean>(beans.values());
	}
}
