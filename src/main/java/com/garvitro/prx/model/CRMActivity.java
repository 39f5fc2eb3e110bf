/*
 * Gathers the fields of one CRM proposal and a list of product lines, with no storage binding of
 * its own. Lines are added or replaced through addProduct, which uses the private find to match on
 * product id, so the list holds at most one line per id when only addProduct adds to it; getQty,
 * getProduct and getTotalProduct then read that list. getProducts returns the live list, so lines
 * added through it bypass the per-id replacement.
 */
package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One CRM proposal for a party as filled in on the CRM screen, with the products it covers.
 */
public class CRMActivity {
    private String party;
    private Long partyId;
    private Date crmDate;
    private String type;
    private String activity;
    private String category;
    private String month;
    private String remark;
    private Double cost;
    private Double pastBusiness;
    private Double expectedBusiness;
    private String pastActivity;
    private Date pastActivityDate;
    private Double pastActivityCost;
    /**
     * Related party and recommender are each kept as an id plus a name, set separately and not
     * checked against each other.
     */
    private Long relatedPartyId;
    private String relatedParty;
    private Long recommandedBy;
    private String recommanded;
    /**
     * Created empty and never replaced, since there is no setter, so getProducts never returns
     * null.
     */
    private List<CRMProduct> products = new ArrayList<CRMProduct>();

    public String getParty() {
        return party;
    }

    public void setParty(String party) {
        this.party = party;
    }

    public Long getPartyId() {
        return partyId;
    }

    public void setPartyId(Long partyId) {
        this.partyId = partyId;
    }

    public Date getCrmDate() {
        return crmDate;
    }

    public void setCrmDate(Date crmDate) {
        this.crmDate = crmDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Double getPastBusiness() {
        return pastBusiness;
    }

    public void setPastBusiness(Double pastBusiness) {
        this.pastBusiness = pastBusiness;
    }

    public Double getExpectedBusiness() {
        return expectedBusiness;
    }

    public void setExpectedBusiness(Double expectedBusiness) {
        this.expectedBusiness = expectedBusiness;
    }

    public String getPastActivity() {
        return pastActivity;
    }

    public void setPastActivity(String pastActivity) {
        this.pastActivity = pastActivity;
    }

    public Date getPastActivityDate() {
        return pastActivityDate;
    }

    public void setPastActivityDate(Date pastActivityDate) {
        this.pastActivityDate = pastActivityDate;
    }

    public Double getPastActivityCost() {
        return pastActivityCost;
    }

    public void setPastActivityCost(Double pastActivityCost) {
        this.pastActivityCost = pastActivityCost;
    }

    public Long getRelatedPartyId() {
        return relatedPartyId;
    }

    public void setRelatedPartyId(Long relatedPartyId) {
        this.relatedPartyId = relatedPartyId;
    }

    public String getRelatedParty() {
        return relatedParty;
    }

    public void setRelatedParty(String relatedParty) {
        this.relatedParty = relatedParty;
    }

    public Long getRecommandedBy() {
        return recommandedBy;
    }

    public void setRecommandedBy(Long recommandedBy) {
        this.recommandedBy = recommandedBy;
    }

    public String getRecommanded() {
        return recommanded;
    }

    public void setRecommanded(String recommanded) {
        this.recommanded = recommanded;
    }

    public List<CRMProduct> getProducts() {
        return products;
    }

    /**
     * Adds the product, or replaces the entry already held for this product id. Its value is
     * qty times the net rate (a null rate counts as 0).
     */
    public void addProduct(long productId, String product, String type, String packing, Double netRate, int qty) {
        // Looks up an existing line first, so calling again with the same id updates that line in
        // place and keeps its position in the list.
        CRMProduct crmProduct = find(productId);
        if (crmProduct == null) {
            crmProduct = new CRMProduct();
            crmProduct.setProductId(productId);
            // The new line joins the list before its fields are set; the setters below fill new
            // and found lines alike.
            products.add(crmProduct);
        }
        crmProduct.setProduct(product);
        crmProduct.setType(type);
        crmProduct.setPacking(packing);
        crmProduct.setQty(qty);
        // Value is recomputed from the given rate on each call, not added to the old value; for
        // example qty 3 with rate 12.5 gives 37.5, and qty 3 with a null rate gives 0.
        crmProduct.setValue(qty * (netRate == null ? 0d : netRate));
    }

    /**
     * Linear scan that returns the first line with a matching id, or null when none matches or the
     * list is empty.
     */
    private CRMProduct find(long productId) {
        for (CRMProduct crmProduct : products) {
            if (crmProduct.getProductId() == productId) {
                return crmProduct;
            }
        }
        return null;
    }

    /**
     * Quantity held for the product id, 0 when it is not in the list.
     */
    public int getQty(long productId) {
        CRMProduct crmProduct = find(productId);
        // A missing id gives 0, the same as a line added with qty 0, so callers cannot tell the
        // two apart.
        return crmProduct == null ? 0 : crmProduct.getQty();
    }

    /**
     * Total quantity of the products with this name (a name can cover several packings).
     */
    public double getProduct(String productName) {
        // Quantities are ints but are summed into a double, which the method returns.
        double qty = 0;
        for (CRMProduct crmProduct : products) {
            // The null check skips lines without a name; matching ignores case, so lines named
            // Alpha and ALPHA with qty 2 and 3 sum to 5. A null productName matches nothing.
            if (crmProduct.getProduct() != null && crmProduct.getProduct().equalsIgnoreCase(productName)) {
                qty += crmProduct.getQty();
            }
        }
        return qty;
    }

    /**
     * Sum of the product values.
     */
    public double getTotalProduct() {
        double total = 0;
        for (CRMProduct crmProduct : products) {
            // Adds the values already computed by addProduct, so nothing is repriced here; an
            // empty list gives 0.
            total += crmProduct.getValue();
        }
        return total;
    }

    /**
     * One product line of the proposal.
     */
    public static class CRMProduct {
        private long productId;
        private String product;
        private String type;
        private String packing;
        private int qty;
        /**
         * Stored total for the line, not a unit price.
         */
        private double value;

        public long getProductId() {
            return productId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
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

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }
    }
}
