/*
 * Holds a catalog product with its prices, packing, flags and a list of policy-specific prices.
 * dbBinding writes the scalar fields to a row of the product table, and the price list is not part
 * of that row. getPrice picks the price to use for a policy by trying the requested policy, then a
 * default policy, then building a price from the product's own mrp, net rate and pts.
 * hasPricePolicy only answers whether the requested policy has an entry.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class Product extends BasicBean {

    private String name;
    private String description;
    /**
     * Kept as text; getPrice parses it through CommonUtils.asDouble with 0.0 as the default value.
     */
    private String netRate;
    private int marginRate;
    private int parentId;
    private String manufacturer;
    private String type;
    private String category;
    private String productCode;
    private boolean allowPrice;
    private boolean allowSample;
    private boolean saleable;
    private String packing;
    private double mrp;
    private String scheme;
    /**
     * getPrice copies this into the fallback price's ptr field, not into its price.
     */
    private double pts;
    private boolean allowFree;
    private String imageUrl;
    private int remoteId;
    private double minPrice;
    private boolean detailing;
    /**
     * Policy-specific prices searched by hasPricePolicy and getPrice; if setPriceList stores null,
     * both methods treat it as a list with no entries.
     */
    private List<ProductPrice> priceList = new ArrayList<>();

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public boolean isDetailing() {
        return detailing;
    }

    public void setDetailing(boolean detailing) {
        this.detailing = detailing;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNetRate() {
        return netRate;
    }

    public void setNetRate(String netRate) {
        this.netRate = netRate;
    }

    public int getMarginRate() {
        return marginRate;
    }

    public void setMarginRate(int marginRate) {
        this.marginRate = marginRate;
    }

    /**
     * Runs the base binding first, then names the table and fills the columns. Unlike
     * PartyTypeBean, no "_id" is put here. Parent, manufacturer and type go under "parent_id",
     * "manufacture" and "product_type". Booleans are stored as 1 or 0, and priceList is not
     * written.
     */
    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("product");
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("name", getName());
        contentHolder.getValues().put("description", getDescription());
        contentHolder.getValues().put("net_rate", getNetRate());
        contentHolder.getValues().put("margin_rate", getMarginRate());
        contentHolder.getValues().put("parent_id", getParentId());
        contentHolder.getValues().put("manufacture", getManufacturer());
        contentHolder.getValues().put("category", getCategory());
        contentHolder.getValues().put("product_type", getType());
        contentHolder.getValues().put("product_code", getProductCode());

        contentHolder.getValues().put("allow_price", isAllowPrice() ? 1 : 0);
        contentHolder.getValues().put("allow_sample", isAllowSample() ? 1 : 0);
        contentHolder.getValues().put("saleable", isSaleable() ? 1 : 0);
        contentHolder.getValues().put("packing", getPacking());
        contentHolder.getValues().put("pts", getPts());
        contentHolder.getValues().put("mrp", getMrp());
        contentHolder.getValues().put("scheme", getScheme());
        contentHolder.getValues().put("detailing", isDetailing() ? 1 : 0);
        contentHolder.getValues().put("allow_free", isAllowFree() ? 1 : 0);
        contentHolder.getValues().put("image_url", getImageUrl());
        contentHolder.getValues().put("min_price", getMinPrice());

    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public boolean isAllowPrice() {
        return allowPrice;
    }

    public void setAllowPrice(boolean allowPrice) {
        this.allowPrice = allowPrice;
    }

    public boolean isAllowSample() {
        return allowSample;
    }

    public void setAllowSample(boolean allowSample) {
        this.allowSample = allowSample;
    }

    public boolean isSaleable() {
        return saleable;
    }

    public void setSaleable(boolean saleable) {
        this.saleable = saleable;
    }

    public String getPacking() {
        return packing;
    }

    public void setPacking(String packing) {
        this.packing = packing;
    }

    public double getMrp() {
        return mrp;
    }

    public void setMrp(double mrp) {
        this.mrp = mrp;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public double getPts() {
        return pts;
    }

    public void setPts(double pts) {
        this.pts = pts;
    }

    public boolean isAllowFree() {
        return allowFree;
    }

    public void setAllowFree(boolean allowFree) {
        this.allowFree = allowFree;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<ProductPrice> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<ProductPrice> priceList) {
        this.priceList = priceList;
    }

    /**
     * Returns true only when policyId is positive and some entry in priceList has an equal policy
     * id. A null list, a null id, or an id of 0 or below gives false without searching. Ids are
     * compared with Long.equals, so they match by value rather than by reference.
     */
    public boolean hasPricePolicy(Long policyId) {
        if (getPriceList() == null || policyId == null || policyId <= 0) {
            return false;
        }
        for (ProductPrice productPrice : getPriceList()) {
            if (productPrice.getPolicyId().equals(policyId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the requested policyId first, then defaultPolicyId, then builds a fresh fallback;
     * either id is skipped when it is null or not positive. Example: with entries for policies 2
     * and 3, getPrice(2L, 5L) finds no 5 and returns the entry for 2, while getPrice(2L, 3L)
     * returns the entry for 3 even though a default is given.
     */
    public ProductPrice getPrice(Long defaultPolicyId, Long policyId) {
        if (getPriceList() != null) {
            if (policyId != null && policyId > 0) {
                for (ProductPrice productPrice : getPriceList()) {
                    if (productPrice.getPolicyId().equals(policyId)) {
                        return productPrice;
                    }
                }
            }

            if (defaultPolicyId != null && defaultPolicyId > 0) {
                for (ProductPrice productPrice : getPriceList()) {
                    if (productPrice.getPolicyId().equals(defaultPolicyId)) {
                        return productPrice;
                    }
                }
            }

        }
        // No matching policy price: fall back to the product's own rates
        ProductPrice productPrice = new ProductPrice();
        // The fallback is a new object on each call and is not added to priceList, so edits to it
        // do not stick to the product; only mrp, price and ptr are set on it.
        productPrice.setMrp(getMrp());
        productPrice.setPrice(CommonUtils.asDouble(getNetRate(), 0.0));
        productPrice.setPtr(getPts());
        return productPrice;
    }
}
