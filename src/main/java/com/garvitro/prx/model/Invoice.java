package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A supply invoice shown for confirmation of receipt, with the products it carries. Not stored.
 */
public class Invoice {
    private long invoiceId;
    private String invoiceNum;
    private Date invoiceDate;
    private boolean pending;
    private final List<InvoiceProduct> products = new ArrayList<>();

    public long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceNum() {
        return invoiceNum;
    }

    public void setInvoiceNum(String invoiceNum) {
        this.invoiceNum = invoiceNum;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * The live list; products are added to it directly.
     */
    public List<InvoiceProduct> getProducts() {
        return products;
    }

    /**
     * One product line of an invoice: name and quantity.
     */
    public static class InvoiceProduct {
        private String product;
        private int qty;

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }
    }
}
