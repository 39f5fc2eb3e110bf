/*
 * Holds one product shown in a party's visit history: its name, remark, gift and sample quantity.
 * The class has no other behaviour. sampleQty is a primitive int, so an unset quantity reads as 0.
 */
package com.garvitro.prx.model;

/**
 * A product discussed on a past visit, shown in the party's visit history.
 */
public class VisitProductBean {
    private String productName;
    private String remark;
    private String gift;
    private int sampleQty;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public int getSampleQty() {
        return sampleQty;
    }

    public void setSampleQty(int sampleQty) {
        this.sampleQty = sampleQty;
    }
}
