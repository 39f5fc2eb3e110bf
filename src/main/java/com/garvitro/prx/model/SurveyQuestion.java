/*
 * Groups a question's text, type and mandatory flag with its options and its answers for the
 * survey screen. It adds no dbBinding of its own. Both lists start empty, and the setters store
 * the list they are given, so the caller keeps a shared reference.
 */
package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A question shown on the survey screen (id is the question's remote id), with its options and,
 * once answered, its results. Not stored itself.
 */
public class SurveyQuestion extends BasicBean {
    private String questionText;
    /**
     * Free text; this class does not check it against any set of question types.
     */
    private String questionType;
    private boolean mandatory;
    private List<SurveyQuestionOption> options = new ArrayList<>();
    /**
     * Holds SurveyResult objects, the same type that is written to survey_result.
     */
    private List<SurveyResult> result = new ArrayList<>();

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public List<SurveyQuestionOption> getOptions() {
        return options;
    }

    public void setOptions(List<SurveyQuestionOption> options) {
        this.options = options;
    }

    public List<SurveyResult> getResult() {
        return result;
    }

    public void setResult(List<SurveyResult> result) {
        this.result = result;
    }
}
