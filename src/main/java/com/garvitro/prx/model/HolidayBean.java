package com.garvitro.prx.model;

import java.util.Date;

/**
 * A holiday from the server: its date, reason and the state it applies to (empty for all).
 */
public class HolidayBean {
    private Date date;
    private String descrptn;
    private String state;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDescrptn() {
        return descrptn;
    }

    public void setDescrptn(String descrptn) {
        this.descrptn = descrptn;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
