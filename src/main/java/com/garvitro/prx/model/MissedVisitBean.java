/*
 * Plain holder for the rows of the missed-visit list, shown through SectionItem. An instance is
 * either a header or a party row, chosen by the header flag. Headers use title and headerCount.
 * Party rows use the party, grade, type, area, speciality and visit fields. Nothing here is stored
 * or computed.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.fragement.SectionItem;

import java.util.Date;

/**
 * A party not visited in the report month, as listed by the server. Header beans carry the group
 * title (grade, speciality, area or weekday) and the group's size.
 */
public class MissedVisitBean implements SectionItem {
    private String partyname;
    private String grade;
    private String partyType;
    private Integer partyTypeId;
    /**
     * reportDate is text while lastVisit is a Date. Compare them only after converting one to the
     * other's form.
     */
    private String reportDate;
    private Date lastVisit;
    private String area;
    private String speciality;
    /**
     * Read only for header rows; on party rows it stays null.
     */
    private String title;
    /**
     * Defaults to false, so a bean is a party row unless setHeader(true) is called.
     */
    private boolean header;
    /**
     * The number of parties under a header. It is a primitive, so it is 0 on party rows or when
     * not set.
     */
    private int headerCount;

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public Integer getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Integer partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public Date getLastVisit() {
        return lastVisit;
    }

    public void setLastVisit(Date lastVisit) {
        this.lastVisit = lastVisit;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Serves as the SectionItem header check, as in MyCampaignBean. It returns the flag set
     * through setHeader.
     */
    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }
}
