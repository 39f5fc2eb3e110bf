/*
 * Holds one doctor visit as the server reported it, with date, time, remark and who worked
 * alongside, plus the products discussed as a list of PartyProductDetails. The list starts empty
 * and is returned directly, so callers add to it in place or replace it through setDocProduct.
 */
package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One visit to a doctor as reported by the server, with the products discussed on it.
 */
public class PartyVisitDetails {
    private String doctorName;
    private String area;
    /**
     * date holds the day as a Date and visitTime the time as text; they are set separately and not
     * combined here.
     */
    private Date date;
    private String visitTime;
    private String remark;
    private String workWith;
    /**
     * Initialised empty so getDocProduct returns a list until setDocProduct swaps in another one.
     */
    private List<PartyProductDetails> docProduct = new ArrayList<PartyProductDetails>();

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getWorkWith() {
        return workWith;
    }

    public void setWorkWith(String workWith) {
        this.workWith = workWith;
    }

    public List<PartyProductDetails> getDocProduct() {
        return docProduct;
    }

    public void setDocProduct(List<PartyProductDetails> docProduct) {
        this.docProduct = docProduct;
    }
}
