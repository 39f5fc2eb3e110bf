/*
 * Links one survey to one party and records its answer state. dbBinding runs the base binding and
 * writes all four fields to survey_party. The ids are primitive ints, so unset ids are stored as
 * 0. status also defaults to 0, so a new object starts as pending.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A party assigned to a survey, stored in survey_party. status 0 is pending, 1 answered.
 */
public class SurveyParty extends BasicBean {
    private int surveyId;
    private int partyId;
    /**
     * The tracking id is text, kept as given and bound under tracking_id.
     */
    private String trackingId;
    private int status;

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("survey_party");
        contentHolder.getValues().put("survey_id", getSurveyId());
        contentHolder.getValues().put("party_id", getPartyId());
        contentHolder.getValues().put("tracking_id", getTrackingId());
        contentHolder.getValues().put("status", getStatus());
    }
}
