/*
 * Holds one answer option, tied to a question through questionId; dbBinding writes its remote id,
 * question id and title to survey_question_option.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * An answer option of a survey question, stored in survey_question_option.
 */
public class QuestionOptionBean extends BasicBean {
    private int remoteId;
    private int questionId;
    private String title;

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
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
        // Called after super.dbBinding, so the table name set here is the final one, and the three
        // puts add to whatever values the base binding placed.
        contentHolder.setTable("survey_question_option");
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("question_id", getQuestionId());
        contentHolder.getValues().put("title", getTitle());
    }
}
