/*
 * Holds one stock record and maps it onto the stock table. Setters fill the fields, and dbBinding
 * runs the base binding, names the table and copies all five fields into the holder's values under
 * fixed column keys. No value is checked or converted on the way.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * Stock of one product batch held by a supplier, stored in the stock table.
 */
public class StockBean extends BasicBean {
    /**
     * productId and supplierId are boxed Longs, so they can stay null and are then put into the
     * values as null. qty is a primitive, so an unset quantity is bound as 0.
     */
    private Long productId;
    private String batch;
    private int qty;
    /**
     * The expiry date is held as text and bound unchanged, so the stored format is whatever the
     * caller set.
     */
    private String exDate;
    private Long supplierId;

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getExDate() {
        return exDate;
    }

    public void setExDate(String exDate) {
        this.exDate = exDate;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        // Each key put below must match a column name of this table; changing a key here alone
        // changes which column receives the value.
        contentHolder.setTable("stock");
        contentHolder.getValues().put("product_id", getProductId());
        contentHolder.getValues().put("batch", getBatch());
        contentHolder.getValues().put("qty", getQty());
        contentHolder.getValues().put("ex_date", getExDate());
        contentHolder.getValues().put("supplier_id", getSupplierId());
    }
}
