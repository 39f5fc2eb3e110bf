/*
 * Carries one product's price, PTR and MRP for a price policy and party type, and binds them into
 * product_price after BasicBean's values. All six fields are boxed, so an unset id or price
 * reaches the holder as null instead of 0.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * The price, PTR and MRP of a product under one price policy, stored in product_price keyed by the
 * product's remote id.
 */
public class ProductPrice extends BasicBean {
    private Long productId;
    private Long policyId;
    /**
     * Both policyId and partyTypeId are written, so a price row records the party type as well as
     * the policy.
     */
    private Long partyTypeId;
    /**
     * Three separate figures per row; none is derived from another here, and each may be null
     * independently.
     */
    private Double price;
    private Double ptr;
    private Double mrp;

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public Long getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Long partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getPtr() {
        return ptr;
    }

    public void setPtr(Double ptr) {
        this.ptr = ptr;
    }

    public Double getMrp() {
        return mrp;
    }

    public void setMrp(Double mrp) {
        this.mrp = mrp;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("product_price");
        contentHolder.getValues().put("product_id", getProductId());
        contentHolder.getValues().put("policy_id", getPolicyId());
        contentHolder.getValues().put("party_type_id", getPartyTypeId());
        contentHolder.getValues().put("price", getPrice());
        contentHolder.getValues().put("ptr", getPtr());
        contentHolder.getValues().put("mrp", getMrp());
    }
}
