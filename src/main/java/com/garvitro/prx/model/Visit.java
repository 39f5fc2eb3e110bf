/*
 * Groups one party's planned dates, visit records and first-visit date so a calendar view can ask,
 * day by day, whether the party had a plan or a visit. hasPlan and hasVisit match a day through
 * CommonUtils.compare, and hasFirstVisit tests the month of the first visit; isHeader with
 * setHeader marks section heading rows.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Visit implements SectionItem, Serializable {
    private Long partyId;
    private String partyName;
    private String partyType;
    private String area;
    private List<VisitInfo> visits = new ArrayList<VisitInfo>();
    private Date firstVisit;
    private List<Date> plans = new ArrayList<Date>();
    private boolean header;
    private Integer partyTypeId;

    public void setHeader(boolean header) {
        this.header = header;
    }

    public Long getPartyId() {
        return partyId;
    }

    public void setPartyId(Long partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public List<VisitInfo> getVisits() {
        return visits;
    }

    public void setVisits(List<VisitInfo> visits) {
        this.visits = visits;
    }

    public Date getFirstVisit() {
        return firstVisit;
    }

    public void setFirstVisit(Date firstVisit) {
        this.firstVisit = firstVisit;
    }

    public List<Date> getPlans() {
        return plans;
    }

    public void setPlans(List<Date> plans) {
        this.plans = plans;
    }

    @Override
    public boolean isHeader() {
        return header;
    }

    /**
     * Returns true at the first planned date for which CommonUtils.compare reports 0; a null plans
     * list gives false.
     */
    public boolean hasPlan(Date date) {
        if (getPlans() != null)
            for (Date d : getPlans()) {
                if (CommonUtils.compare(date, d) == 0) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Walks the visit records and returns true at the first whose visit date compares as 0 with
     * the given date; an empty list gives false.
     */
    public boolean hasVisit(Date date) {
        if (getPlans() != null)
            for (VisitInfo info : getVisits()) {
                if (CommonUtils.compare(date, info.getVisitDate()) == 0) {
                    return true;
                }
            }
        return false;
    }

    public boolean hasFirstVisit(Calendar date) {
        Date firstVisit = getFirstVisit();
        if (firstVisit != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(getFirstVisit());
            // Compares only year and month, so a first visit on day 3 and a calendar on day 28 of
            // the same month match; the day is ignored.
            return (cal.get(Calendar.YEAR) == date.get(Calendar.YEAR)) && cal.get(Calendar.MONTH) == (date.get(Calendar.MONTH)) ? true : false;
        }
        return false;
    }

    /**
     * True only while no first-visit date is stored; the Calendar argument is not read.
     */
    public boolean isFirstVisit(Calendar date) {
        return getFirstVisit() == null;
    }

    public Integer getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Integer partyTypeId) {
        this.partyTypeId = partyTypeId;
    }
}
