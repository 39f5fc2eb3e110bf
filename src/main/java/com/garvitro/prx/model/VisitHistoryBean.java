/*
 * Carries one past visit in display-ready form. Date and time are plain strings rather than Date
 * values, so this class does no parsing or ordering of them. The product list starts empty and has
 * no setter, so callers fill it through getProductList.
 */
package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One past visit to a party (date as dd-MM-yyyy, time as HH:mm) with the products discussed, as
 * shown in the visit history.
 */
public class VisitHistoryBean {
    private String visitDate;
    private String visitTime;
    private String user;
    private String remark;
    private String gift;
    private List<VisitProductBean> productList = new ArrayList<VisitProductBean>();

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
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

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    /**
     * Returns the live list, so adding to it changes this bean.
     */
    public List<VisitProductBean> getProductList() {
        return productList;
    }
}
