/*
 * Holds one survey question and its answer options. dbBinding writes only the question's own
 * fields to survey_question; optList is not bound here, and each QuestionOptionBean binds its own
 * row.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A question of a survey, stored in survey_question (options in survey_question_option). require
 * marks a mandatory question and is stored as 1/0.
 */
public class QuestionBean extends BasicBean {
    private int remoteId;
    private int surveyId;
    private String title;
    private String type;
    private boolean require;
    /**
     * Starts as an empty list, so getOptList returns non-null until setOptList is given null. The
     * list is handed out and replaced by reference, not copied.
     */
    private List<QuestionOptionBean> optList = new ArrayList<>();

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequire() {
        return require;
    }

    public void setRequire(boolean require) {
        this.require = require;
    }

    public List<QuestionOptionBean> getOptList() {
        return optList;
    }

    public void setOptList(List<QuestionOptionBean> optList) {
        this.optList = optList;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        // Set after super.dbBinding, so this is the table name left in the holder.
        contentHolder.setTable("survey_question");
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("survey_id", getSurveyId());
        contentHolder.getValues().put("title", getTitle());
        contentHolder.getValues().put("type", getType());
        // The boolean becomes an int column value, e.g. a mandatory question gives require = 1 and
        // an optional one gives 0.
        contentHolder.getValues().put("require", isRequire() ? 1 : 0);
    }
}
