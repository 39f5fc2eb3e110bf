package com.garvitro.prx.model;

/**
 * A stored survey answer (a survey_result row) as read back for listing.
 */
public class SurveyResultBean extends BasicBean {
    private Integer responseId;
    private Integer questionId;
    private Integer optionId;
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
}
