/*
 * Holds one product discussed on a doctor visit as the server reported it: the detailer, who they
 * worked with, the remark, the prescribing quantity, the visit time and whether it was explained.
 * It stands apart from BasicBean, and PartyVisitDetails holds a list of these for each visit.
 */
package com.garvitro.prx.model;

/**
 * A product discussed with a doctor on a visit, as reported by the server: who detailed it, the
 * prescribing quantity and a remark. Not stored.
 */
public class PartyProductDetails {
    private String mrName;
    private String workWith;
    private String productName;
    private String productRemark;
    /**
     * Held as a long, unlike the int quantities in the other beans here.
     */
    private long prescribingQty;
    /**
     * visitTime is text, separate from the visit Date kept on PartyVisitDetails.
     */
    private String visitTime;
    /**
     * false until set, so a bean whose flag was never filled reports not explained.
     */
    private boolean explained;

    public String getMrName() {
        return mrName;
    }

    public void setMrName(String mrName) {
        this.mrName = mrName;
    }

    public String getWorkWith() {
        return workWith;
    }

    public void setWorkWith(String workWith) {
        this.workWith = workWith;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductRemark() {
        return productRemark;
    }

    public void setProductRemark(String productRemark) {
        this.productRemark = productRemark;
    }

    public long getPrescribingQty() {
        return prescribingQty;
    }

    public void setPrescribingQty(long prescribingQty) {
        this.prescribingQty = prescribingQty;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public boolean isExplained() {
        return explained;
    }

    public void setExplained(boolean explained) {
        this.explained = explained;
    }
}
