/*
 * Builds and holds a quotation. addProduct, remove and addLstDetails change the product lines,
 * find looks a line up by product id, and updateAmount recomputes orderAmount from the lines.
 * addProduct and remove call updateAmount themselves, but addLstDetails does not, so a line added
 * that way counts in the total only after the next updateAmount. dbBinding then copies the header
 * fields, including the last computed orderAmount, into the txn_quotation row.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Quotation header for one party, stored in txn_quotation, with its product lines in lstDetails.
 * It works like PartyOrder: at most one line per product id, and orderAmount is the sum of the
 * line amounts after updateAmount. It is also a list row through SectionItem.
 */
public class QuotationData extends BasicBean implements SectionItem {
    /**
     * Final and created once, so every change goes through this one list object. getLstDetails
     * hands it out live, so a caller that changes it directly must call updateAmount to keep
     * orderAmount in step.
     */
    private final List<QuotationDetail> lstDetails = new ArrayList<>();
    private int remoteId;
    private int areaId;
    private Integer partyId;
    private Integer partyTypeId;
    private String area;
    private String partyType;
    private String partyName;
    private String warehouse;
    private Date orderDate;
    private String orderTime;
    private String orderNumber;
    private String orderType;
    private String status;
    private String remark;
    private String lat;
    private String longitude;
    private String shippingInfo;
    private String trackingId;
    private String invoiceNo;
    private Date deliveryDate;
    private Date statusUpdateDate;
    private String lastStatus;
    private Integer suppilerId;
    private String suppiler;
    private Long supplierTypeId;
    private String reference;
    /**
     * Derived total, overwritten by each updateAmount; a value set with setOrderAmount lasts only
     * until the next updateAmount.
     */
    private double orderAmount;
    /**
     * Kept and exposed, but neither updateAmount nor dbBinding uses it.
     */
    private double discount;
    private boolean header;
    private boolean addMore;
    /**
     * Set to true by addProduct; only setModifyMode clears it.
     */
    private boolean modifyMode;

    public List<QuotationDetail> getLstDetails() {
        return lstDetails;
    }

    /**
     * Inserts or overwrites the line for productId and marks the quotation as modified. Amount is
     * qty × netRate rounded to 2 places; free units are not charged.
     */
    public QuotationDetail addProduct(int productId, String productName, double netRate, int qty,
                                      int free, int stock, Date exDate) {
        // Set first, so even a call that rewrites a line with unchanged values marks the quotation
        // as modified.
        modifyMode = true;
        QuotationDetail detail = find(productId);
        // A new line is appended at the end of the list, while an existing line keeps its position
        // and has every field overwritten.
        if (detail == null) {
            detail = new QuotationDetail();
            lstDetails.add(detail);
        }
        detail.setProductId(productId);
        detail.setProductName(productName);
        detail.setQty(qty);
        detail.setFreeQty(free);
        detail.setStock(stock);
        detail.setExDate(exDate);
        detail.setDiscountRate(netRate);
        detail.setAmount(CommonUtils.round(qty * netRate, 2));
        detail.setNetRate(netRate);
        // Recomputes the total from all lines. For example, an existing line of 20.00 plus this
        // one at qty 3 × 10.5 = 31.50 gives orderAmount 51.50.
        updateAmount();
        return detail;
    }

    /**
     * Sums amount over all lines in list order. An empty list sets orderAmount to 0, and the
     * discount field is not subtracted.
     */
    public void updateAmount() {
        double total = 0;
        for (QuotationDetail detail : lstDetails)
            total += detail.getAmount();
        setOrderAmount(total);
    }

    public void remove(int productId) {
        // For an id with no line, find returns null and ArrayList.remove(null) removes no product
        // line; the total is recomputed in either case.
        lstDetails.remove(find(productId));
        updateAmount();
    }

    /**
     * Replaces any line with the same product id by the given one, appended at the end.
     */
    public QuotationDetail addLstDetails(QuotationDetail detail) {
        // Removing first keeps one line per product; the new line goes to the end even if the old
        // one sat earlier. Unlike addProduct, this changes neither orderAmount nor modifyMode.
        lstDetails.remove(find(detail.getProductId()));
        lstDetails.add(detail);
        return detail;
    }

    /**
     * Linear scan that returns the first line whose product id matches, or null if none does; with
     * one line per product, at most one can match.
     */
    public QuotationDetail find(int productId) {
        for (QuotationDetail detail : lstDetails)
            if (detail.getProductId() == productId)
                return detail;
        return null;
    }

    /**
     * rate − rate × discountRate / 100; a non-positive rate, or a non-positive discount, returns
     * rate unchanged, and a null rate returns 0.
     */
    public double getDiscountedRate(Double rate, Double discountRate) {
        // Example: rate 200 with discountRate 10 gives 200 − 200 × 10 / 100 = 180, while rate 200
        // with discountRate 0 or null gives 200.
        if (rate == null || rate <= 0 || discountRate == null || discountRate <= 0)
            return rate == null ? 0 : rate;
        // Works in BigDecimal built from the exact binary values of the doubles and converts back
        // with doubleValue. Dividing a finite decimal by 100 always terminates, so divide without
        // a scale does not throw here.
        return new BigDecimal(rate).subtract(new BigDecimal(rate).multiply(new BigDecimal(discountRate))
                .divide(new BigDecimal(100))).doubleValue();
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public Integer getPartyId() {
        return partyId;
    }

    public void setPartyId(Integer partyId) {
        this.partyId = partyId;
    }

    public Integer getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Integer partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getShippingInfo() {
        return shippingInfo;
    }

    public void setShippingInfo(String shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public Date getStatusUpdateDate() {
        return statusUpdateDate;
    }

    public void setStatusUpdateDate(Date statusUpdateDate) {
        this.statusUpdateDate = statusUpdateDate;
    }

    public String getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }

    public Integer getSuppilerId() {
        return suppilerId;
    }

    public void setSuppilerId(Integer suppilerId) {
        this.suppilerId = suppilerId;
    }

    public String getSuppiler() {
        return suppiler;
    }

    public void setSuppiler(String suppiler) {
        this.suppiler = suppiler;
    }

    public Long getSupplierTypeId() {
        return supplierTypeId;
    }

    public void setSupplierTypeId(Long supplierTypeId) {
        this.supplierTypeId = supplierTypeId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * True only after setHeader(true); a sectioned list uses it to draw the bean as a heading.
     */
    @Override
    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isAddMore() {
        return addMore;
    }

    public void setAddMore(boolean addMore) {
        this.addMore = addMore;
    }

    public boolean isModifyMode() {
        return modifyMode;
    }

    public void setModifyMode(boolean modifyMode) {
        this.modifyMode = modifyMode;
    }

    /**
     * The lines are stored separately (txn_quotation_detail); this writes the header row only.
     */
    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("txn_quotation");
        contentHolder.getValues().put("remote_id", getRemoteId());
        // Fields follow order terminology while the columns use quotation names: orderDate goes to
        // quotation_date, orderNumber to quotation_no, orderType to quotation_type and orderAmount
        // to quotation_amount.
        contentHolder.getValues().put("quotation_date", CommonUtils.format(getOrderDate()));
        contentHolder.getValues().put("quotation_time", getOrderTime());
        contentHolder.getValues().put("status", getStatus());
        contentHolder.getValues().put("party_id", getPartyId());
        // A null party type is stored as an empty string; other strings, such as the party name,
        // are passed through unchanged even when null.
        contentHolder.getValues().put("party_type", getPartyType() == null ? "" : getPartyType());
        contentHolder.getValues().put("party_name", getPartyName());
        contentHolder.getValues().put("remark", getRemark());
        // Takes the value left by the last updateAmount or setOrderAmount, not a fresh sum of the
        // lines.
        contentHolder.getValues().put("quotation_amount", getOrderAmount());
        contentHolder.getValues().put("area_id", getAreaId());
        contentHolder.getValues().put("area", getArea());
        contentHolder.getValues().put("quotation_no", getOrderNumber());
        contentHolder.getValues().put("status_update_date", CommonUtils.format(getStatusUpdateDate()));
        contentHolder.getValues().put("last_status", getLastStatus());
        contentHolder.getValues().put("delivery_date", CommonUtils.format(getDeliveryDate()));
        contentHolder.getValues().put("lat", getLat());
        contentHolder.getValues().put("longitude", getLongitude());
        contentHolder.getValues().put("shipping_info", getShippingInfo());
        contentHolder.getValues().put("invoice_no", getInvoiceNo());
        contentHolder.getValues().put("tracking_id", getTrackingId());
        contentHolder.getValues().put("quotation_type", getOrderType());
        // The supplier columns take the fields spelled suppiler. supplierTypeId, partyTypeId,
        // discount and the three flags are not written.
        contentHolder.getValues().put("supplier_id", getSuppilerId());
        contentHolder.getValues().put("supplier", getSuppiler());
        contentHolder.getValues().put("reference", getReference());
        contentHolder.getValues().put("warehouse", getWarehouse());
    }
}
