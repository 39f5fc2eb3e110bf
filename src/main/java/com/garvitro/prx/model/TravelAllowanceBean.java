/*
 * Holds one travel request as plain data: trip and request dates, the requester, the advance
 * amounts, and three child lists of cities, expenses and remarks. The lists are created with the
 * object and have no setters, so callers fill them through the getters, which return the live
 * lists. Expenses are keyed by label: findExp looks one up, and addExp inserts, updates or removes
 * it in place. The amount fields are boxed Doubles, so an unset amount reads as null rather than
 * 0.
 */
package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A travel request (TRF): the trip dates, cities, purpose, the expected expenses and advance, and
 * the approvers' remarks. Status 0 pending, 1 rejected, 2 approved.
 */
public class TravelAllowanceBean {
    private long id;
    private Date fromDate;
    private Date toDate;
    private Date requestDate;
    private String user;
    private long userId;
    private String hq;
    private String designation;
    private Double advanceRequested;
    private Double advanceApproved;
    private Double expBusiness;
    private String purpose;
    private int status;
    private boolean canApprove;
    /**
     * Each list starts empty rather than null, so getters never return null and callers can add to
     * them directly.
     */
    private List<IdValue> cities = new ArrayList<IdValue>();
    private List<TRFExp> expenses = new ArrayList<TRFExp>();
    private List<TRFRemark> remarks = new ArrayList<TRFRemark>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getHq() {
        return hq;
    }

    public void setHq(String hq) {
        this.hq = hq;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public Double getAdvanceRequested() {
        return advanceRequested;
    }

    public void setAdvanceRequested(Double advanceRequested) {
        this.advanceRequested = advanceRequested;
    }

    public Double getAdvanceApproved() {
        return advanceApproved;
    }

    public void setAdvanceApproved(Double advanceApproved) {
        this.advanceApproved = advanceApproved;
    }

    public Double getExpBusiness() {
        return expBusiness;
    }

    public void setExpBusiness(Double expBusiness) {
        this.expBusiness = expBusiness;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCanApprove() {
        return canApprove;
    }

    public void setCanApprove(boolean canApprove) {
        this.canApprove = canApprove;
    }

    public List<IdValue> getCities() {
        return cities;
    }

    public List<TRFExp> getExpenses() {
        return expenses;
    }

    public List<TRFRemark> getRemarks() {
        return remarks;
    }

    /**
     * The expense with this label (ignoring case), or null.
     */
    public TRFExp findExp(String label) {
        for (TRFExp exp : expenses) {
            if (exp.getLabel() != null && exp.getLabel().equalsIgnoreCase(label)) {
                return exp;
            }
        }
        return null;
    }

    /**
     * Sets the amount of the expense with this label, adding it when missing. A null, zero or
     * negative amount removes the expense instead.
     */
    public void addExp(String label, Double amnt) {
        // The lookup runs before the amount check so the removal branch knows which entry to drop;
        // when no entry matches, remove(null) finds nothing and the list is left as it was.
        TRFExp exp = findExp(label);
        if (amnt == null || amnt <= 0) {
            expenses.remove(exp);
            return;
        }
        // A new entry keeps the label as passed and gets expId 0; an existing entry keeps its
        // stored label casing. For example, addExp("Hotel", 500.0) adds one entry, addExp("HOTEL",
        // 650.0) changes that entry to 650.0, and addExp("hotel", 0.0) removes it.
        if (exp == null) {
            exp = new TRFExp();
            exp.setLabel(label);
            expenses.add(exp);
        }
        exp.setAmnt(amnt);
    }

    /**
     * One expected expense of the trip.
     */
    public static class TRFExp {
        private int expId;
        private String label;
        private Double amnt;

        public int getExpId() {
            return expId;
        }

        public void setExpId(int expId) {
            this.expId = expId;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Double getAmnt() {
            return amnt;
        }

        public void setAmnt(Double amnt) {
            this.amnt = amnt;
        }
    }

    /**
     * A remark left on the request, with the status it was given.
     */
    public static class TRFRemark {
        private Date date;
        private String user;
        private String remark;
        private int status;

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
