package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * One product line of a QuotationData, stored in txn_quotation_detail with the same columns as an
 * order line. The amount is kept in the price column.
 */
public class QuotationDetail extends BasicBean {
    private Integer quotationId;
    private int productId;
    private String productName;
    private int qty;
    private int freeQty;
    private int stock;
    private Date exDate;
    private int expMonth;
    private double discountRate;
    private double amount;
    private double netRate;
    private String type;
    private String packing;
    private String taxGroup;

    public Integer getQuotationId() {
        return quotationId;
    }

    public void setQuotationId(Integer quotationId) {
        this.quotationId = quotationId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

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

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public Date getExDate() {
        return exDate;
    }

    public void setExDate(Date exDate) {
        this.exDate = exDate;
    }

    /**
     * 0-based, as Calendar.MONTH.
     */
    public int getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(int expMonth) {
        this.expMonth = expMonth;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(double discountRate) {
        this.discountRate = discountRate;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getNetRate() {
        return netRate;
    }

    public void setNetRate(double netRate) {
        this.netRate = netRate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPacking() {
        return packing;
    }

    public void setPacking(String packing) {
        this.packing = packing;
    }

    public String getTaxGroup() {
        return taxGroup;
    }

    public void setTaxGroup(String taxGroup) {
        this.taxGroup = taxGroup;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("txn_quotation_detail");
        contentHolder.getValues().put("quotation_id", getQuotationId());
        contentHolder.getValues().put("product_id", getProductId());
        contentHolder.getValues().put("qty", getQty());
        contentHolder.getValues().put("free_qty", getFreeQty());
        contentHolder.getValues().put("stock_qty", getStock());
        contentHolder.getValues().put("ex_date", CommonUtils.format(getExDate()));
        contentHolder.getValues().put("discount_rate", getDiscountRate());
        contentHolder.getValues().put("price", getAmount());
        contentHolder.getValues().put("net_rate", getNetRate());
    }
}
