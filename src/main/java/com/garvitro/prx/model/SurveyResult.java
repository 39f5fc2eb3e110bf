/*
 * One answer row for survey_result: the response it belongs to, the question, and either an option
 * id or typed text. dbBinding runs the base binding and writes all four fields. All ids are boxed
 * Integers, so a free-text answer can leave optionId unset and it is then bound as null rather
 * than 0.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * One answer of a survey response, stored in survey_result: the chosen option (id and text), or
 * only the typed text for a free-text question.
 */
public class SurveyResult extends BasicBean {
    private Integer responseId;
    private Integer questionId;
    private Integer optionId;
    /**
     * Carries the chosen option's text, or the typed answer when no option was chosen.
     */
    private String optionText;

    public Integer getResponseId() {
        return responseId;
    }

    public void setResponseId(Integer responseId) {
        this.responseId = responseId;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("survey_result");
        contentHolder.getValues().put("response_id", getResponseId());
        contentHolder.getValues().put("question_id", getQuestionId());
        contentHolder.getValues().put("option_id", getOptionId());
        contentHolder.getValues().put("option_text", getOptionText());
    }
}
