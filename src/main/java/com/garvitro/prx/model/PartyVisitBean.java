/*
 * Describes one party as a row of a visit or survey list: the party's name, city, area and type,
 * plus visit state such as planned, visited and time. It is a plain holder outside BasicBean with
 * no binding of its own. Fields a caller leaves unset keep Java defaults: 0 for the ints, false
 * for the flags and null for the rest.
 */
package com.garvitro.prx.model;

/**
 * A party on a user's visit list (planned and/or visited), or a party pending a survey
 * (survey_party joined with contacts).
 */
public class PartyVisitBean {
    /**
     * id is an Integer and may be null, while partyId and surveyId are ints that read 0 when
     * unset.
     */
    private Integer id;
    private int surveyId;
    private int partyId;
    private String trackingId;
    private int status;
    private String partyName;
    private String city;
    private String area;
    /**
     * type is an int code and partyType a name, with partyTypeId as its Integer id; they are set
     * separately and not checked against each other.
     */
    private int type;
    private Integer partyTypeId;
    private String partyType;
    /**
     * time is plain text; no parsing happens here.
     */
    private String time;
    /**
     * visited and plan are independent, so a party can be planned, visited, both or neither.
     */
    private boolean visited;
    private boolean plan;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Integer partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public boolean isPlan() {
        return plan;
    }

    public void setPlan(boolean plan) {
        this.plan = plan;
    }
}
