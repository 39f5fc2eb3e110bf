/*
 * Records how much of one product a party sells, with a remark and a list of competitor BrandBean
 * entries, and binds the figures into product_analysis after BasicBean's values. dbBinding writes
 * party, product, sale quantity, remark and remote id but not listBrand, so the brands have to be
 * saved separately.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * How much of one product a party sells, with the competitor brands seen there; stored in the
 * product_analysis table (the brands go to the brand table).
 */
public class ProductAnalysisBean extends BasicBean {
    /**
     * remoteId is a primitive long and is written as 0 when unset, while partyId and productId are
     * Long and write null.
     */
    private long remoteId;
    private Long partyId;
    private Long productId;
    /**
     * Integer, so a missing sale quantity binds as null rather than 0.
     */
    private Integer saleQty;
    private String remark;
    /**
     * Starts empty and can be replaced wholesale by setListBrand.
     */
    private List<BrandBean> listBrand = new ArrayList<BrandBean>();

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<BrandBean> getListBrand() {
        return listBrand;
    }

    public void setListBrand(List<BrandBean> listBrand) {
        this.listBrand = listBrand;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("product_analysis");
        holder.getValues().put("party_id", getPartyId());
        holder.getValues().put("product_id", getProductId());
        holder.getValues().put("sale_qty", getSaleQty());
        holder.getValues().put("remark", getRemark());
        holder.getValues().put("remote_id", getRemoteId());
    }
}
