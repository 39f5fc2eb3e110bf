/*
 * Groups one party's new grade, area or user list with a type string that names the change. It
 * extends BasicBean but does not override dbBinding, so nothing here writes it to a table.
 */
package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A grade, locality or user change for one party, sent to the server as it is made.
 */
public class PartyUpdateBean extends BasicBean {
    private Integer partyId;
    private Integer gradeId;
    private String grade;
    private Integer areaId;
    private String area;
    /**
     * Starts as an empty list so callers can add ids at once, but setUserIds replaces it with
     * whatever list is passed; PartyLocationBean holds the same ids as one String.
     */
    private List<Integer> userIds = new ArrayList<>();
    private String type;

    public Integer getPartyId() {
        return partyId;
    }

    public void setPartyId(Integer partyId) {
        this.partyId = partyId;
    }

    public Integer getGradeId() {
        return gradeId;
    }

    public void setGradeId(Integer gradeId) {
        this.gradeId = gradeId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public List<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Integer> userIds) {
        this.userIds = userIds;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
