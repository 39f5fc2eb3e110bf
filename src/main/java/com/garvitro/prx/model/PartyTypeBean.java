/*
 * Describes one kind of party and the feature switches attached to it, such as gifts, samples,
 * campaigns, supplier, visit timing and daily reports. dbBinding maps the bean onto a row of the
 * party_type table, turning each boolean into 1 or 0 and passing the other values through
 * unchanged. getStatusList turns the comma-separated status text into an array.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

public class PartyTypeBean extends BasicBean {
    private String label;
    private String code;
    /**
     * Stored under the column "orders"; order and seq are separate values, and dbBinding writes
     * both.
     */
    private int order;
    /**
     * The switches from here on are held as Java booleans and only become 1 or 0 when dbBinding
     * writes them.
     */
    private boolean gift;
    private boolean campaign;
    private boolean sample;
    private boolean availability;
    private String colorCode;
    /**
     * An Integer rather than an int, so an unset remote id reaches the row as null instead of 0.
     */
    private Integer remoteId;
    /**
     * Written as its plain int value, not as a 1/0 flag like the boolean switches.
     */
    private int sales;
    private boolean supplier;
    private boolean visitTimeing;
    private boolean captureSalesQty;
    private boolean dailyReport;
    private String icon;
    private boolean activity;
    private boolean callRatio;
    private boolean supplierRequire;
    private int seq;
    /**
     * Comma-separated list of statuses; read it through getStatusList rather than splitting it
     * again.
     */
    private String status;
    private int priceType;
    /**
     * The Long wrappers for formId and relatedTypeId let the row hold null when no form or related
     * type is set.
     */
    private Long formId;
    private String relatedType;
    private Long relatedTypeId;

    public boolean isSupplierRequire() {
        return supplierRequire;
    }

    public void setSupplierRequire(boolean supplierRequire) {
        this.supplierRequire = supplierRequire;
    }

    public Long getRelatedTypeId() {
        return relatedTypeId;
    }

    public void setRelatedTypeId(Long relatedTypeId) {
        this.relatedTypeId = relatedTypeId;
    }

    public String getRelatedType() {
        return relatedType;
    }

    public void setRelatedType(String relatedType) {
        this.relatedType = relatedType;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    /**
     * Runs the base binding first, then names the table and fills the columns. The table name and
     * keys must match the party_type schema exactly, including "capture_availabililty",
     * "visit_timing" and "orders". Every boolean goes in as the integer 1 or 0, so those columns
     * hold numbers rather than boolean values.
     */
    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("party_type");
        // The local id is written explicitly as "_id", next to the remote id.
        contentHolder.getValues().put("_id", getId());
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("label", getLabel());
        contentHolder.getValues().put("code", getCode());
        contentHolder.getValues().put("color_code", getColorCode());
        contentHolder.getValues().put("orders", getOrder());
        contentHolder.getValues().put("gift", isGift() ? 1 : 0);
        contentHolder.getValues().put("campaign", isCampaign() ? 1 : 0);
        contentHolder.getValues().put("sample", isSample() ? 1 : 0);
        contentHolder.getValues().put("capture_availabililty", isAvailability() ? 1 : 0);
        contentHolder.getValues().put("sales", getSales());
        contentHolder.getValues().put("supplier", isSupplier() ? 1 : 0);
        contentHolder.getValues().put("visit_timing", isVisitTimeing() ? 1 : 0);
        contentHolder.getValues().put("capture_sales_qty", isCaptureSalesQty() ? 1 : 0);
        contentHolder.getValues().put("daily_report", isDailyReport() ? 1 : 0);
        contentHolder.getValues().put("icon", getIcon());
        contentHolder.getValues().put("activity", isActivity() ? 1 : 0);
        contentHolder.getValues().put("seq", getSeq());
        contentHolder.getValues().put("status", getStatus());
        contentHolder.getValues().put("price_type", getPriceType());
        contentHolder.getValues().put("form_id", getFormId());
        contentHolder.getValues().put("related_type_id", getRelatedTypeId());
        contentHolder.getValues().put("related_type", getRelatedType());
        // The order of these puts has no effect, since each value goes under its own key.
        contentHolder.getValues().put("call_ratio", isCallRatio() ? 1 : 0);
        contentHolder.getValues().put("supplier_require", isSupplierRequire() ? 1 : 0);

    }

    public boolean isCallRatio() {
        return callRatio;
    }

    public void setCallRatio(boolean callRatio) {
        this.callRatio = callRatio;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public boolean isCampaign() {
        return campaign;
    }

    public void setCampaign(boolean campaign) {
        this.campaign = campaign;
    }

    public boolean isSample() {
        return sample;
    }

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    public boolean isAvailability() {
        return availability;
    }

    public void setAvailability(boolean availability) {
        this.availability = availability;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public boolean isSupplier() {
        return supplier;
    }

    public void setSupplier(boolean supplier) {
        this.supplier = supplier;
    }

    public boolean isVisitTimeing() {
        return visitTimeing;
    }

    public void setVisitTimeing(boolean visitTiming) {
        this.visitTimeing = visitTiming;
    }

    public boolean isCaptureSalesQty() {
        return captureSalesQty;
    }

    public void setCaptureSalesQty(boolean captureSalesQty) {
        this.captureSalesQty = captureSalesQty;
    }

    public boolean isDailyReport() {
        return dailyReport;
    }

    public void setDailyReport(boolean dailyReport) {
        this.dailyReport = dailyReport;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns null both for a missing status and for the literal text "null"; otherwise it splits
     * on commas with no trimming, so "A, B" gives ["A", " B"]. String.split drops trailing empty
     * strings, so "A,B," gives two items.
     */
    public String[] getStatusList() {
        return status == null || status.equals("null") ? null : status.split(",");
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

}
