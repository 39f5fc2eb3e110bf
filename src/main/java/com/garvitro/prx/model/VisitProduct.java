/*
 * Holds one product line of a reported visit. The four quantities are primitive ints, so an unset
 * quantity reads as 0 rather than null. The class is Serializable because VisitInfo, which is
 * Serializable, keeps these objects in its products list. product and remark are plain strings
 * that may be null.
 */
package com.garvitro.prx.model;

import java.io.Serializable;

/**
 * A product line of a reported visit: prescription, order, sample and free quantities.
 */
public class VisitProduct implements Serializable {
    private String product;
    private int rxQty;
    private int orderQty;
    private int sampleQty;
    private int freeQty;
    private String remark;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public int getRxQty() {
        return rxQty;
    }

    public void setRxQty(int rxQty) {
        this.rxQty = rxQty;
    }

    public int getOrderQty() {
        return orderQty;
    }

    public void setOrderQty(int orderQty) {
        this.orderQty = orderQty;
    }

    public int getSampleQty() {
        return sampleQty;
    }

    public void setSampleQty(int sampleQty) {
        this.sampleQty = sampleQty;
    }

    public int getFreeQty() {
        return freeQty;
    }

    public void setFreeQty(int freeQty) {
        this.freeQty = freeQty;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
