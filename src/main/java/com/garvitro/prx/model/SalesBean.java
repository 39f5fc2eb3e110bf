/*
 * Holds one month of a party's sales as a month label, a month date and a list of SaleProduct
 * lines. SaleProduct carries one product's figures. It crosses Android component boundaries as a
 * Parcelable holding only the order fields, and is saved and restored as text through asString and
 * fromString, which both depend on one fixed field order.
 */
package com.garvitro.prx.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A party's sales of one month (month is display text, saleMonth the date) with its product
 * lines. Not stored.
 */
public class SalesBean {
    private String month;
    private Date saleMonth;
    /**
     * Final and created empty, so getProducts never returns null and every caller shares this one
     * list.
     */
    private final List<SaleProduct> products = new ArrayList<>();

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public Date getSaleMonth() {
        return saleMonth;
    }

    public void setSaleMonth(Date saleMonth) {
        this.saleMonth = saleMonth;
    }

    /**
     * The live list; products are added to it directly.
     */
    public List<SaleProduct> getProducts() {
        return products;
    }

    /**
     * One product's sale figures for a party and month: opening balance (op), primary sale
     * (pQty, pSale), secondary sale (qty, value), closing balance, returns and free sale, plus the
     * order quantities taken while entering sales. Also a list row (header rows carry the month
     * total). Only productId, product, orderRate, orderQty and freeQty cross a Parcel; asString
     * and fromString carry all the figures and flags.
     */
    public static class SaleProduct implements Parcelable, SectionItem {
        /**
         * Restored by fromString along with month, so a line read back from text still names its
         * party and month on its own.
         */
        private long partyId;
        private Date month;
        private Long productId;
        private String product;
        private String packing;
        private String type;
        // Zero until set, as the entry dialog and the lists do sums with them on a new line.
        private Double price = 0d;
        private Double pSale = 0d;
        private Integer pQty = 0;
        private Integer op = 0;
        private Double value = 0d;
        /**
         * Primitive ints start at 0 and need no null checks, unlike the boxed pQty and op, which
         * setters may set to null.
         */
        private int qty;
        private int closingBal;
        private int returnQty;
        private int saleQtyFree;
        private Double orderRate = 0d;
        private int orderQty;
        private int freeQty;
        private boolean priceChange;
        private boolean allowFree;
        private boolean secondaryEditable;
        private boolean updated;
        private boolean header;
        /**
         * Null until setTotal. Neither the Parcel nor the string form carries it or header.
         */
        private BigDecimal total;

        public SaleProduct() {
        }

        /**
         * Reads in exactly the order writeToParcel writes (long, String, double, int, int); a
         * change to one side must be made to the other. Every other field keeps its initializer,
         * so price, pSale, value, pQty and op are 0, partyId is 0 and month is null.
         */
        private SaleProduct(Parcel in) {
            productId = in.readLong();
            product = in.readString();
            orderRate = in.readDouble();
            orderQty = in.readInt();
            freeQty = in.readInt();
        }

        /**
         * Android's Parcelable requires this public static field named CREATOR. It rebuilds lines
         * through the private Parcel constructor, and newArray gives an array of nulls of the
         * requested size.
         */
        public static final Creator<SaleProduct> CREATOR = new Creator<SaleProduct>() {
            @Override
            public SaleProduct createFromParcel(Parcel in) {
                return new SaleProduct(in);
            }

            @Override
            public SaleProduct[] newArray(int size) {
                return new SaleProduct[size];
            }
        };

        /**
         * productId must be set; a null order rate is written as 0.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(productId);
            dest.writeString(product);
            dest.writeDouble(orderRate == null ? 0 : orderRate);
            dest.writeInt(orderQty);
            dest.writeInt(freeQty);
        }

        @Override
        public int describeContents() {
            // Returns 0 because the line carries no file descriptors.
            return 0;
        }

        /**
         * Flattens the line with CommonUtils.toStringAllForPersist; fromString reads it back by
         * position. The flags come last as "1"/"0", so the text never ends with empty values.
         */
        public String asString() {
            // Writes twenty-two values in a fixed order: 0 partyId, 1 month, 2 productId, 3
            // product, 4 packing, 5 type, 6 price, 7 pSale, 8 pQty, 9 op, 10 value, 11 qty, 12
            // closingBal, 13 returnQty, 14 saleQtyFree, 15 orderRate, 16 orderQty, 17 freeQty, 18
            // to 21 the four flags. Inserting a value shifts every later index that fromString
            // reads.
            return CommonUtils.toStringAllForPersist(partyId, CommonUtils.format(month), productId, product, packing,
                    type, price, pSale, pQty, op, value, qty, closingBal, returnQty, saleQtyFree, orderRate, orderQty,
                    freeQty, priceChange ? "1" : "0", allowFree ? "1" : "0", secondaryEditable ? "1" : "0",
                    updated ? "1" : "0");
        }

        public static SaleProduct fromString(String value) {
            // The restored array must have at least 22 entries; a shorter one makes a later index
            // throw ArrayIndexOutOfBoundsException.
            String[] vals = CommonUtils.restoreStringAllForPersist(value);
            SaleProduct sp = new SaleProduct();
            sp.partyId = CommonUtils.toLong(vals[0]);
            // month goes out through CommonUtils.format and back through CommonUtils.toDate, so
            // the two must agree on one text form.
            sp.month = CommonUtils.toDate(vals[1]);
            // Uses a null default, so a restored line may have a null productId.
            sp.productId = CommonUtils.asLong(vals[2], null);
            sp.product = vals[3];
            sp.packing = vals[4];
            sp.type = vals[5];
            sp.price = CommonUtils.asDouble(vals[6]);
            sp.pSale = CommonUtils.asDouble(vals[7]);
            // pQty and op use the one-argument toInt, while the primitive int fields use the form
            // with default 0.
            sp.pQty = CommonUtils.toInt(vals[8]);
            sp.op = CommonUtils.toInt(vals[9]);
            sp.value = CommonUtils.asDouble(vals[10]);
            sp.qty = CommonUtils.toInt(vals[11], 0);
            sp.closingBal = CommonUtils.toInt(vals[12], 0);
            sp.returnQty = CommonUtils.toInt(vals[13], 0);
            sp.saleQtyFree = CommonUtils.toInt(vals[14], 0);
            sp.orderRate = CommonUtils.asDouble(vals[15]);
            sp.orderQty = CommonUtils.toInt(vals[16], 0);
            sp.freeQty = CommonUtils.toInt(vals[17], 0);
            // "1".equals is false for any other text and for a null entry, so an unexpected flag
            // value reads as false.
            sp.priceChange = "1".equals(vals[18]);
            sp.allowFree = "1".equals(vals[19]);
            sp.secondaryEditable = "1".equals(vals[20]);
            sp.updated = "1".equals(vals[21]);
            // Neither header nor total is in the text, so a restored line is never a header and
            // has a null total.
            return sp;
        }

        public long getPartyId() {
            return partyId;
        }

        public void setPartyId(long partyId) {
            this.partyId = partyId;
        }

        public Date getMonth() {
            return month;
        }

        public void setMonth(Date month) {
            this.month = month;
        }

        public Long getProductId() {
            return productId;
        }

        public void setProductId(Long productId) {
            this.productId = productId;
        }

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public String getPacking() {
            return packing;
        }

        public void setPacking(String packing) {
            this.packing = packing;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public Double getpSale() {
            return pSale;
        }

        public void setpSale(Double pSale) {
            this.pSale = pSale;
        }

        public Integer getpQty() {
            return pQty;
        }

        public void setpQty(Integer pQty) {
            this.pQty = pQty;
        }

        public Integer getOp() {
            return op;
        }

        public void setOp(Integer op) {
            this.op = op;
        }

        public Double getValue() {
            return value;
        }

        public void setValue(Double value) {
            this.value = value;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        public int getClosingBal() {
            return closingBal;
        }

        public void setClosingBal(int closingBal) {
            this.closingBal = closingBal;
        }

        public int getReturnQty() {
            return returnQty;
        }

        public void setReturnQty(int returnQty) {
            this.returnQty = returnQty;
        }

        public int getSaleQtyFree() {
            return saleQtyFree;
        }

        public void setSaleQtyFree(int saleQtyFree) {
            this.saleQtyFree = saleQtyFree;
        }

        public Double getOrderRate() {
            return orderRate;
        }

        public void setOrderRate(Double orderRate) {
            this.orderRate = orderRate;
        }

        public int getOrderQty() {
            return orderQty;
        }

        public void setOrderQty(int orderQty) {
            this.orderQty = orderQty;
        }

        public int getFreeQty() {
            return freeQty;
        }

        public void setFreeQty(int freeQty) {
            this.freeQty = freeQty;
        }

        public boolean isPriceChange() {
            return priceChange;
        }

        public void setPriceChange(boolean priceChange) {
            this.priceChange = priceChange;
        }

        public boolean isAllowFree() {
            return allowFree;
        }

        public void setAllowFree(boolean allowFree) {
            this.allowFree = allowFree;
        }

        public boolean isSecondaryEditable() {
            return secondaryEditable;
        }

        public void setSecondaryEditable(boolean secondaryEditable) {
            this.secondaryEditable = secondaryEditable;
        }

        public boolean isUpdated() {
            return updated;
        }

        public void setUpdated(boolean updated) {
            this.updated = updated;
        }

        @Override
        public boolean isHeader() {
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }

        /**
         * Set on header rows to carry the month total; it is null on a line unless a caller sets
         * it.
         */
        public BigDecimal getTotal() {
            return total;
        }

        public void setTotal(BigDecimal total) {
            this.total = total;
        }
    }
}
