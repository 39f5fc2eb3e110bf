/*
 * Plain data holder for an expense report sent by the server, with no behaviour beyond getters and
 * setters and no database binding. The same class serves both the per-day rows and the month
 * header. On any given instance, the fields of the other shape stay at their defaults: null for
 * objects and 0 for status. All amounts and counts are strings, so any arithmetic on them needs
 * parsing first.
 */
package com.garvitro.prx.model;

/**
 * One day of a monthly expense report as sent by the server (list rows), or the month's totals
 * (header). Amounts are kept as text.
 */
public class ExpenseReportBean {
    /**
     * A Long, so it can be null; check it before unboxing.
     */
    private Long remoteId;
    /**
     * The date is text, not a Date. Calendar comparisons or arithmetic need it parsed first.
     */
    private String reportDate;
    /**
     * A primitive int: an instance that never got a status reads 0, the same as a status sent as
     * 0.
     */
    private int status;
    /**
     * TA, DA, misc and bonus are text. Adding them up means parsing each one, and null or
     * non-numeric values are the caller's to handle.
     */
    private String ta;
    private String da;
    private String misc;
    private String bonus;
    private String remark;
    /**
     * Work type, work area and stay are descriptive text, stored exactly as received.
     */
    private String workType;
    private String workArea;
    private String stay;
    /**
     * From userName down, the fields describe the user and the month rather than a single day.
     */
    private String userName;
    private String month;
    private String manager;
    private String hq;
    private String empCode;
    private String designation;
    /**
     * workingDay, mobile, internet, meeting and leave are text like the amounts above.
     */
    private String workingDay;
    private String mobile;
    private String internet;
    private String meeting;
    private String leave;
    /**
     * The total comes in as text. Nothing in this class recomputes it from the other amounts.
     */
    private String total;

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTa() {
        return ta;
    }

    public void setTa(String ta) {
        this.ta = ta;
    }

    public String getDa() {
        return da;
    }

    public void setDa(String da) {
        this.da = da;
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getWorkArea() {
        return workArea;
    }

    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }

    public String getStay() {
        return stay;
    }

    public void setStay(String stay) {
        this.stay = stay;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getHq() {
        return hq;
    }

    public void setHq(String hq) {
        this.hq = hq;
    }

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getWorkingDay() {
        return workingDay;
    }

    public void setWorkingDay(String workingDay) {
        this.workingDay = workingDay;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getInternet() {
        return internet;
    }

    public void setInternet(String internet) {
        this.internet = internet;
    }

    public String getMeeting() {
        return meeting;
    }

    public void setMeeting(String meeting) {
        this.meeting = meeting;
    }

    public String getLeave() {
        return leave;
    }

    public void setLeave(String leave) {
        this.leave = leave;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
