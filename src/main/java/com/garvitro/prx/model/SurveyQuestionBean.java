/*
 * Gathers what one party's survey needs in a single object: the survey header (remote id, title,
 * desc, dates), the party-specific tracking id, user id, party id and status, and a list of
 * SurveyQuestion objects that each carry their options. No table binding is added here. The object
 * therefore only carries data between the screen, the local tables and the server.
 */
package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A survey as put to one party: the survey, the party's tracking id and status, and its questions
 * with their options. Built from the local tables or from the server; not stored.
 */
public class SurveyQuestionBean extends BasicBean {
    /**
     * The ids here are primitives, so a missing id reads as 0. userId and partyId are long, while
     * remoteId is int.
     */
    private int remoteId;
    private String title;
    private String desc;
    private Date startDate;
    private Date endDate;
    private String trackingId;
    private long userId;
    private long partyId;
    /**
     * A plain int copied in by whoever builds the bean; no value range is checked here.
     */
    private int status;
    /**
     * Starts empty; setQuestions stores the given list itself, not a copy.
     */
    private List<SurveyQuestion> questions = new ArrayList<>();

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getPartyId() {
        return partyId;
    }

    public void setPartyId(long partyId) {
        this.partyId = partyId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<SurveyQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<SurveyQuestion> questions) {
        this.questions = questions;
    }
}
