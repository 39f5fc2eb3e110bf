/*
 * Records one answer to a test question, keyed by testId and questionId, and writes it to
 * test_result after the base binding. The answer is held both as optionId and as optionText.
 * Because optionId is a primitive, an answer with no option set is stored with option_id 0.
 * SurveyResult's boxed id, by contrast, can stay null.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * An answer given to a training test question, stored in test_result. responseDatetime is the server text, not parsed.
 */
public class TestResultBean extends BasicBean {
    private int testId;
    private int questionId;
    private String responseDatetime;
    /**
     * A primitive, so it reads 0 unless an option id was set.
     */
    private int optionId;
    private String optionText;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getResponseDatetime() {
        return responseDatetime;
    }

    public void setResponseDatetime(String responseDatetime) {
        this.responseDatetime = responseDatetime;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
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
        contentHolder.setTable("test_result");
        contentHolder.getValues().put("test_id", getTestId());
        contentHolder.getValues().put("question_id", getQuestionId());
        // Bound unchanged as text.
        contentHolder.getValues().put("response_datetime", getResponseDatetime());
        contentHolder.getValues().put("option_id", getOptionId());
        contentHolder.getValues().put("option_text", getOptionText());
    }
}
