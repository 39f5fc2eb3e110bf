/*
 * Holds one brand entry for both storage and list display: dbBinding writes eight columns to the
 * brand table after the base binding, while header is kept only in memory to mark section rows for
 * SectionItem lists. The party and product ids tie the entry to a party and a product; remoteId is
 * stored next to the local id that BasicBean keeps.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.fragement.SectionItem;

/**
 * A competitor brand a party uses for one of our products, stored in the brand table. Header
 * beans stand for the product's section heading in lists.
 */
public class BrandBean extends BasicBean implements SectionItem {
    /**
     * Primitive long, so a bean without a server id carries 0 rather than null.
     */
    private long remoteId;
    private long partyId;
    private long productId;
    private String brandName;
    private String companyName;
    private String remark;
    /**
     * Boxed so a missing rate stays null and is stored as null rather than 0.
     */
    private Double netRate;
    private long salesQty;
    /**
     * Not bound in dbBinding, so it is never written to the brand table.
     */
    private boolean header;

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public long getPartyId() {
        return partyId;
    }

    public void setPartyId(long partyId) {
        this.partyId = partyId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Double getNetRate() {
        return netRate;
    }

    public void setNetRate(Double netRate) {
        this.netRate = netRate;
    }

    public long getSalesQty() {
        return salesQty;
    }

    public void setSalesQty(long salesQty) {
        this.salesQty = salesQty;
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
        holder.setTable("brand");
        holder.getValues().put("party_id", getPartyId());
        holder.getValues().put("brand_name", getBrandName());
        holder.getValues().put("company_name", getCompanyName());
        holder.getValues().put("product_id", getProductId());
        holder.getValues().put("remark", getRemark());
        holder.getValues().put("net_rate", getNetRate());
        holder.getValues().put("remote_id", getRemoteId());
        // salesQty is a primitive long, so an unset quantity is stored as 0, unlike net_rate.
        holder.getValues().put("sales_qty", getSalesQty());
    }
}
