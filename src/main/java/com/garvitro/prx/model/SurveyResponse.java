/*
 * Holds one party's response to a survey together with its answers. dbBinding writes only the
 * response header to survey_response. The result list stays in memory, and each SurveyResult
 * carries a responseId that points back to this response. So the response's id has to be known
 * before its results can carry it, and each result is then bound as its own row.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A party's answers to a survey, stored in survey_response; each answer is a SurveyResult row
 * (survey_result) pointing back by response id.
 */
public class SurveyResponse extends BasicBean {
    /**
     * surveyId and partyId are boxed Longs and are bound as null when unset.
     */
    private Long surveyId;
    private Long partyId;
    /**
     * Held as text and bound unchanged; its format comes from the caller.
     */
    private String responseDatetime;
    private String feedback;
    /**
     * Starts empty; setResult stores the given list itself.
     */
    private List<SurveyResult> result = new ArrayList<>();

    public Long getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(Long surveyId) {
        this.surveyId = surveyId;
    }

    public Long getPartyId() {
        return partyId;
    }

    public void setPartyId(Long partyId) {
        this.partyId = partyId;
    }

    public String getResponseDatetime() {
        return responseDatetime;
    }

    public void setResponseDatetime(String responseDatetime) {
        this.responseDatetime = responseDatetime;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public List<SurveyResult> getResult() {
        return result;
    }

    public void setResult(List<SurveyResult> result) {
        this.result = result;
    }

    /**
     * The results are stored separately, one survey_result row each.
     */
    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("survey_response");
        contentHolder.getValues().put("survey_id", getSurveyId());
        contentHolder.getValues().put("party_id", getPartyId());
        contentHolder.getValues().put("response_datetime", getResponseDatetime());
        contentHolder.getValues().put("feedback", getFeedback());
    }
}
