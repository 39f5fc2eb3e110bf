/*
 * Models one party order in memory: header fields such as party, area, supplier, status, invoice
 * and shipping data, plus a list of product lines. Lines are added, replaced or removed by product
 * id. addProduct and remove recompute orderAmount from the line amounts through updateAmount, so
 * the header total follows the lines on those paths. dbBinding copies header fields into a
 * ContentHolder for the txn_party_order table, but not the lines. As a SectionItem it reports its
 * header flag through isHeader, and it also offers percentage-discount arithmetic on unit rates.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PartyOrder extends BasicBean implements SectionItem {
    /**
     * Final and created once, so the same list object lives as long as the bean. getLstDetails
     * hands out this very list, and a caller that edits it directly bypasses updateAmount, leaving
     * orderAmount stale until updateAmount is called.
     */
    private final List<PartyOrderDetail> lstOrderDetails = new ArrayList<>();
    private int remoteId;
    private int areaId;
    private Integer partyId;
    private Integer partyTypeId;
    private Integer partyRemoteId;
    private String specialization;
    private String area;
    private String partyType;
    private String warehouse;
    private String orderTime;
    private boolean sync;
    private String remark;
    private Date deliveryDate;
    private Date orderDate;
    private String orderNumber;
    private String orderType;

    private String partyName;
    private String status;
    private String lat;
    private String longitude;
    private String shippingInfo;
    private String trackingId;
    private String invoiceNo;
    private Date invoiceDate;
    private Date statusUpdateDate;
    private String lastStatus;
    private Integer suppilerId;
    private boolean header;
    private boolean addMore;
    private String supplierType;
    private Long supplierTypeId;
    private String suppiler;
    private Integer headerCount;
    /**
     * Sum of the line amounts as last computed by updateAmount, or whatever setOrderAmount last
     * stored; it is not recalculated on read.
     */
    private double orderAmount;
    private double invAmount;
    private double totalInvAmount;
    private String reference;
    private String title;
    private double discount;
    /**
     * Set to true by every addProduct call and otherwise changed only through setModifyMode;
     * nothing in this class resets it.
     */
    private boolean modifyMode;
    private String userName;
    private String city;
    private String contactNumber;
    private int totalOrder;
    private int totalParty;
    private double totalValue;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getHeaderCount() {
        return headerCount;
    }

    public void setHeaderCount(Integer headerCount) {
        this.headerCount = headerCount;
    }

    public String getSpecialization() {
        return specialization;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public Date getOrderDate() {
        return orderDate;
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

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Integer getPartyRemoteId() {
        return partyRemoteId;
    }

    public void setPartyRemoteId(Integer partyRemoteId) {
        this.partyRemoteId = partyRemoteId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getPartyId() {
        return partyId;
    }

    public void setPartyId(Integer partyId) {
        this.partyId = partyId;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public List<PartyOrderDetail> getLstDetails() {
        return lstOrderDetails;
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

    /**
     * Creates or updates the line for a product and returns it. An existing line with the same id
     * is reused in place and keeps its list position; otherwise a new line is appended, so this
     * path keeps one line per product id. Every value on the line is overwritten, and its amount
     * is qty times netRate rounded to two places, e.g. qty 3 at 12.50 gives 37.50. The order total
     * is then recomputed.
     */
    public PartyOrderDetail addProduct(int prodcutId, String productName, double netRate, int qty,
                                       int free, int stock, Date exDate) {
        modifyMode = true;
        PartyOrderDetail detail = find(prodcutId);
        if (detail == null) {
            detail = new PartyOrderDetail();
            lstOrderDetails.add(detail);
        }

        detail.setProductId(prodcutId);
        detail.setProductName(productName);
        detail.setQty(qty);
        detail.setFreeQty(free);
        detail.setStock(stock);
        detail.setExDate(exDate);
        // The given net rate is stored both as the discount rate and, below, as the net rate; the
        // value is taken as given and no discount is worked out here.
        detail.setDiscountRate(netRate);
        detail.setAmount(CommonUtils.round(qty * netRate, 2));
        detail.setNetRate(netRate);

        updateAmount();
        return detail;
    }

    public boolean isModifyMode() {
        return modifyMode;
    }

    public void setModifyMode(boolean modifyMode) {
        this.modifyMode = modifyMode;
    }

    /**
     * Recomputes orderAmount as the plain sum of line amounts, with no discount or rounding at
     * this level; an empty list gives 0. For lines of 37.50 and 12.25 the total is 49.75.
     */
    public void updateAmount() {
        double total = 0;
        for (PartyOrderDetail detail : lstOrderDetails)
            total += detail.getAmount();

        setOrderAmount(total);

    }

    /**
     * Drops the line whose product id matches and recomputes the total. If no line matches, find
     * returns null; the list never holds null, so the remove call changes nothing and the total is
     * simply recomputed.
     */
    public void remove(int productId) {
        PartyOrderDetail detail = find(productId);
        lstOrderDetails.remove(detail);
        updateAmount();
    }

    /**
     * Puts the given line in place of any line with the same product id, moving it to the end of
     * the list; with no match, remove(null) leaves the list as is and the line is just appended.
     * Unlike addProduct, it neither sets modifyMode nor calls updateAmount, so orderAmount lags
     * until updateAmount runs.
     */
    public PartyOrderDetail addLstDetails(PartyOrderDetail detail) {
        PartyOrderDetail tmp = find(detail.getProductId());
        lstOrderDetails.remove(tmp);
        lstOrderDetails.add(detail);
        return detail;
    }

    /**
     * Linear search returning the first line with that product id, or null when none matches;
     * addProduct, remove and addLstDetails all rely on that null.
     */
    public PartyOrderDetail find(int productId) {
        for (PartyOrderDetail detail : getLstDetails())
            if (detail.getProductId() == productId)
                return detail;
        return null;
    }

    /**
     * Collects every line whose name equals the given one, ignoring case. The argument must not be
     * null, while a line with a null name simply does not match. Returns an empty list, never
     * null, when nothing matches.
     */
    public List<PartyOrderDetail> find(String productName) {
        List<PartyOrderDetail> lstDetail = new ArrayList<>();
        for (PartyOrderDetail detail : getLstDetails())
            if (productName.equalsIgnoreCase(detail.getProductName()))
                lstDetail.add(detail);
        return lstDetail;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    /**
     * Lets BasicBean add its values first, then targets txn_party_order and adds the header
     * columns. The line items, deliveryDate, invoiceDate and fields such as partyTypeId, city,
     * discount and the totals are not put into the holder.
     */
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("txn_party_order");
        contentHolder.getValues().put("remote_id", getRemoteId());
        // Dates go through CommonUtils.format, so the order_date and status_update_date columns
        // hold its formatted value rather than Date objects.
        contentHolder.getValues().put("order_date", CommonUtils.format(getOrderDate()));
        contentHolder.getValues().put("order_time", getOrderTime());
        contentHolder.getValues().put("status", getStatus());
        contentHolder.getValues().put("party_id", getPartyId());
        // A null party type is stored as an empty string; the other nullable strings here are put
        // as they are.
        contentHolder.getValues().put("party_type", getPartyType() == null ? "" : getPartyType());
        contentHolder.getValues().put("party_name", getPartyName());
        contentHolder.getValues().put("remark", getRemark());
        // The stored amount is whatever orderAmount holds at binding time, so direct list edits
        // need an updateAmount call before this runs.
        contentHolder.getValues().put("order_amount", getOrderAmount());
        contentHolder.getValues().put("invoice_no", getInvoiceNo());
        contentHolder.getValues().put("tracking_id", getTrackingId());
        contentHolder.getValues().put("shipping_info", getShippingInfo());
        contentHolder.getValues().put("last_status", getLastStatus());
        contentHolder.getValues().put("status_update_date", CommonUtils.format(getStatusUpdateDate()));
        contentHolder.getValues().put("lat", getLat());
        contentHolder.getValues().put("longitude", getLongitude());
        contentHolder.getValues().put("area", getArea());
        contentHolder.getValues().put("area_id", getAreaId());
        contentHolder.getValues().put("order_type", getOrderType());
        contentHolder.getValues().put("order_no", getOrderNumber());
        contentHolder.getValues().put("supplier_id", getSuppilerId());
        contentHolder.getValues().put("supplier", getSuppiler());
        contentHolder.getValues().put("reference", getReference());
        contentHolder.getValues().put("warehouse", getWarehouse());
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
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

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public boolean isAddMore() {
        return addMore;
    }

    public void setAddMore(boolean addMore) {
        this.addMore = addMore;
    }

    /**
     * The SectionItem contract is met by the flag set through setHeader, which defaults to false.
     */
    @Override
    public boolean isHeader() {
        return header;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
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

    public Integer getPartyTypeId() {
        return partyTypeId;
    }

    public void setPartyTypeId(Integer partyTypeId) {
        this.partyTypeId = partyTypeId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public int getTotalOrder() {
        return totalOrder;
    }

    public void setTotalOrder(int totalOrder) {
        this.totalOrder = totalOrder;
    }

    public int getTotalParty() {
        return totalParty;
    }

    public void setTotalParty(int totalParty) {
        this.totalParty = totalParty;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    public Long getSupplierTypeId() {
        return supplierTypeId;
    }

    public void setSupplierTypeId(Long supplierTypeId) {
        this.supplierTypeId = supplierTypeId;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getInvAmount() {
        return invAmount;
    }

    public void setInvAmount(double invAmount) {
        this.invAmount = invAmount;
    }

    public double getTotalInvAmount() {
        return totalInvAmount;
    }

    public void setTotalInvAmount(double totalInvAmount) {
        this.totalInvAmount = totalInvAmount;
    }

    /**
     * Applies the order-level discount percentage to a unit rate: rate minus rate times discount
     * over 100, computed in BigDecimal and returned as a double. With rate 200 and discount 10 the
     * result is 200 - 2000/100 = 180. A null rate gives 0, and a rate or discount of zero or less
     * returns the rate unchanged.
     */
    public double getDiscountedRate(Double rate) {
        if (rate == null || rate <= 0 || getDiscount() <= 0)
            return rate == null ? 0 : rate;
        // new BigDecimal(double) takes the exact binary value of each double, and dividing such a
        // value by 100 always ends in a finite decimal, so the unscaled divide never fails for
        // lack of a terminating result.
        return new BigDecimal(rate).subtract(new BigDecimal(rate).multiply(
                new BigDecimal(getDiscount()))
                .divide(new BigDecimal(100))).doubleValue();
    }

    /**
     * Same arithmetic as the single-argument form, but the percentage is passed in rather than
     * read from the discount field; with rate 50 and discountRate 4 it returns 50 - 200/100 = 48.
     */
    public double getDiscountedRate(Double rate, Double discountRate) {
        if (rate == null || rate <= 0 || discountRate <= 0)
            return rate == null ? 0 : rate;
        return new BigDecimal(rate).subtract(new BigDecimal(rate).multiply(
                new BigDecimal(discountRate))
                .divide(new BigDecimal(100))).doubleValue();
    }
}
