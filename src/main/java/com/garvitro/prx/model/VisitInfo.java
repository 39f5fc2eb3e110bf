/*
 * Describes one reported visit and defines its sort order. Serializable lets the visit and its
 * product list be passed as a whole. compareTo orders by date descending, then by visit time
 * descending, with dateless visits placed last.
 */
package com.garvitro.prx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One reported visit to a party with its products and captured visit data. Visits sort newest
 * first (by date, then visit time); visits without a date come last.
 */
public class VisitInfo implements Comparable<VisitInfo>, Serializable {
    private Date visitDate;
    private String visitTime;
    private String workType;
    private String callType;
    private String gift;
    private String remark;
    /**
     * Unlike products, this list has no initial value and stays null until setVisitData is called.
     */
    private List<StringValue> visitData;
    private List<VisitProduct> products = new ArrayList<VisitProduct>();

    public Date getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<StringValue> getVisitData() {
        return visitData;
    }

    public void setVisitData(List<StringValue> visitData) {
        this.visitData = visitData;
    }

    public List<VisitProduct> getProducts() {
        return products;
    }

    public void setProducts(List<VisitProduct> products) {
        this.products = products;
    }

    @Override
    public int compareTo(VisitInfo another) {
        // If either date is null, two null dates compare equal, a null date on this side sorts
        // after the other visit, and a null date on the other side sorts it after this one.
        if (visitDate == null || another.visitDate == null) {
            return visitDate == another.visitDate ? 0 : (visitDate == null ? 1 : -1);
        }
        // The arguments are reversed so a later date gives a negative result and comes first.
        int c = another.visitDate.compareTo(visitDate);
        if (c != 0) {
            return c;
        }
        // A null time is treated as "", which sorts after any non-empty time in this descending
        // order.
        String t1 = visitTime == null ? "" : visitTime;
        String t2 = another.visitTime == null ? "" : another.visitTime;
        // Times are compared as text, newest first, so on the same date "14:05" comes before
        // "09:30".
        return t2.compareTo(t1);
    }
}
