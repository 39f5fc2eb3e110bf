/*
 * Holds one option of a test question, linked by questionId, and binds it to test_question_option
 * after the base binding. Both ids are primitive ints and default to 0. The two texts are bound as
 * given.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * An answer option of a training test question, stored in test_question_option.
 */
public class TestQuestionOptionBean extends BasicBean {
    private int questionId;
    private int optionId;
    private String optionText;
    /**
     * optionText and title are both kept and bound; this class does not choose between them.
     */
    private String title;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("test_question_option");
        contentHolder.getValues().put("question_id", getQuestionId());
        contentHolder.getValues().put("option_id", getOptionId());
        contentHolder.getValues().put("option_text", getOptionText());
        contentHolder.getValues().put("title", getTitle());
    }
}
