/*
 * Holds one product line of a past order for display: name, ordered and free quantity, expiry
 * text, stock, line amount and discount, each set and read through plain accessors. It extends
 * BasicBean but does not override dbBinding, so it carries only what it was given.
 */
package com.garvitro.prx.model;

/**
 * One product line of an OrderHistoryBean. The expiry date is display text. Not stored.
 */
public class OrderHistoryProductBean extends BasicBean {
    private String productName;
    private int qty;
    /**
     * Free quantity is kept apart from qty; nothing here adds the two or derives one from the
     * other.
     */
    private int freeQty;
    private String expDate;
    private int stock;
    private int prodAmount;
    private int discount;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getFreeQty() {
        return freeQty;
    }

    public void setFreeQty(int freeQty) {
        this.freeQty = freeQty;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getProdAmount() {
        return prodAmount;
    }

    public void setProdAmount(int prodAmount) {
        this.prodAmount = prodAmount;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
