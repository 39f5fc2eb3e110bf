/*
 * Serves both as a list item (through SectionItem and the header flag) and as a client_target row.
 * dbBinding stores only the party, the product and the quantity. productName, type, packing and
 * header are filled for display and never written.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.fragement.SectionItem;

/**
 * A party's target quantity for one product, stored in client_target. Product name, type and
 * packing are read from the product for display; header beans head a product section.
 */
public class ClientTarget extends BasicBean implements SectionItem {
    private Long partyId;
    private Long productId;
    private Integer saleQty;
    private String productName;
    private String type;
    private String packing;
    /**
     * Set on beans that only head a product section in a list; dbBinding ignores it.
     */
    private boolean header;

    public Long getPartyId() {
        return partyId;
    }

    public void setPartyId(Long partyId) {
        this.partyId = partyId;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Integer getSaleQty() {
        return saleQty;
    }

    public void setSaleQty(Integer saleQty) {
        this.saleQty = saleQty;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("client_target");
        holder.getValues().put("party_id", getPartyId());
        holder.getValues().put("product_id", getProductId());
        // saleQty is stored under the column target_qty, so queries reading the table must use
        // that name.
        holder.getValues().put("target_qty", getSaleQty());
    }
}
