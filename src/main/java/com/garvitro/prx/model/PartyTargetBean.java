/*
 * Holds a party's sales target for one month: outer figures (quantity, primary and secondary sale,
 * opening balance) plus a list of per-product targets kept as nested TargetProduct entries.
 * addProduct is the upsert path into that list and matches entries by product id. Each
 * TargetProduct can be flattened to a persisted string with asString and rebuilt with fromString,
 * whose positional field order must match. It can also travel as a Parcel, which carries only four
 * of its fields. Beans sort by saleMonth through compareTo.
 */
package com.garvitro.prx.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class PartyTargetBean implements Comparable<PartyTargetBean> {
    private int userId;
    private int partyId;
    private int qty;
    /**
     * The month is kept here as text, while saleMonth holds the Date that compareTo sorts on; this
     * class sets the two separately and never syncs them.
     */
    private String month;
    private String product;
    private Date saleMonth;
    private double primarySale;
    private double secondarySale;
    private double openingBal;
    /**
     * Starts empty so addProduct can append without a null check; setProducts replaces the list
     * reference itself.
     */
    private List<TargetProduct> products = new ArrayList<>();

    /**
     * One product line of a target; as a SectionItem it can also act as a section header row, and
     * childs lets one entry group others beneath it.
     */
    public static class TargetProduct implements Parcelable,SectionItem {
        String product;
        String packing;
        String type;
        Long partyId;
        int qty;
        double rate;
        double value;
        Long productId;
        /**
         * Achieved quantity; neither the persisted string nor the parcel carries it.
         */
        int achived;
        Date month;
        /**
         * Carried through asString and fromString as "1" or "0", but not parceled.
         */
        private boolean updated;
        List<TargetProduct> childs = new ArrayList<>();

        public List<TargetProduct> getChilds() {
            return childs;
        }

        public void setChilds(List<TargetProduct> childs) {
            this.childs=childs;
        }

        public TargetProduct() {

        }

        /**
         * Reads in exactly the order writeToParcel writes: productId, rate, qty, value. Every
         * other field stays at its default, so a parceled entry loses its name, packing, type,
         * party, month and children.
         */
        private TargetProduct(Parcel in) {
            productId = in.readLong();
            rate = in.readDouble();
            qty = in.readInt();
            value = in.readDouble();
        }

        public static final Creator<TargetProduct> CREATOR = new Creator<TargetProduct>() {
            @Override
            public TargetProduct createFromParcel(Parcel in) {
                return new TargetProduct(in);
            }

            @Override
            public TargetProduct[] newArray(int size) {
                return new TargetProduct[size];
            }
        };

        public String getProduct() {
            return product;
        }

        public void setProduct(String name) {
            this.product = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public String getPacking() {
            return packing;
        }

        public void setPacking(String packing) {
            this.packing = packing;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public Long getProductId() {
            return productId;
        }

        public void setProductId(Long productId) {
            this.productId = productId;
        }

        public int getAchived() {
            return achived;
        }

        public void setAchived(int achived) {
            this.achived = achived;
        }

        @Override
        public boolean isHeader() {
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }

        /**
         * Default false, so entries are ordinary rows unless setHeader marks them; entries rebuilt
         * by fromString or from a parcel always come back as non-headers.
         */
        private boolean header = false;

        /**
         * Rebuilds an entry from asString output by reading ten positional values: 0 party id, 1
         * month, 2 rate, 3 qty, 4 value, 5 product, 6 packing, 7 type, 8 product id, 9 updated
         * flag. Index 9 becomes true only when it converts to 1, so "0" or any other number gives
         * false. Children, header and achieved are not restored.
         */
        public static TargetProduct fromString(String value) {
            TargetProduct target = new TargetProduct();
            String[] vals = CommonUtils.restoreStringAllForPersist(value);
            target.partyId = CommonUtils.toLong(vals[0]);
            target.month = CommonUtils.toDate(vals[1]);
            target.rate = CommonUtils.asDouble(vals[2]);
            target.qty = CommonUtils.toInt(vals[3]);
            target.value = CommonUtils.asDouble(vals[4]);
            target.product = vals[5];
            target.packing = vals[6];
            target.type = vals[7];
            target.productId = CommonUtils.toLong(vals[8]);
            target.updated=CommonUtils.toInt(vals[9]) ==1;
            return target;
        }


        /**
         * Writes the ten values in the same positions that fromString reads. Adding or reordering
         * a value here needs the matching index change there, or restored entries get shifted
         * fields.
         */
        public String asString() {
            return CommonUtils.toStringAllForPersist(partyId, CommonUtils.format(month), rate, qty, value, product, packing, type, productId,isUpdated()?"1":"0");
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // getProductId returns a Long that is unboxed for writeLong, so productId must be set
            // before an entry is parceled.
            dest.writeLong(getProductId());
            dest.writeDouble(getRate());
            dest.writeInt(getQty());
            dest.writeDouble(getValue());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return product + "-" + type + "-" + packing;
        }

        public Long getPartyId() {
            return partyId;
        }

        public void setPartyId(Long partyId) {
            this.partyId = partyId;
        }

        public boolean isUpdated() {
            return updated;
        }

        public void setUpdated(boolean updated) {
            this.updated = updated;
        }

        public Date getMonth() {
            return month;
        }

        public void setMonth(Date month) {
            this.month = month;
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public double getPrimarySale() {
        return primarySale;
    }

    public void setPrimarySale(double primarySale) {
        this.primarySale = primarySale;
    }

    public double getSecondarySale() {
        return secondarySale;
    }

    public void setSecondarySale(double secondarySale) {
        this.secondarySale = secondarySale;
    }

    public double getOpeningBal() {
        return openingBal;
    }

    public void setOpeningBal(double openingBal) {
        this.openingBal = openingBal;
    }

    /**
     * Upsert by product id. An existing entry with an equal id (compared with Objects.equals) has
     * its rate, value and qty overwritten and is returned, and it keeps its original name.
     * Otherwise a new entry is appended. Example: with entry 7 at qty 2, addProduct(7L, "X", 10,
     * 30, 3) leaves a single entry for 7 with qty 3 and value 30 rather than adding a second one.
     */
    public TargetProduct addProduct(Long productId, String product, double rate, double value, int qty) {
        for (TargetProduct bean : products) {
            if (Objects.equals(bean.getProductId(), productId)) {
                bean.setRate(rate);
                bean.setValue(value);
                bean.setQty(qty);
                return bean;
            }
        }

        TargetProduct targetProduct = new TargetProduct();
        targetProduct.qty = qty;
        targetProduct.product = product;
        targetProduct.rate = rate;
        targetProduct.setValue(value);
        // longValue() runs only on the append path, so productId must be non-null whenever no
        // existing entry matches.
        targetProduct.setProductId(productId.longValue());
        products.add(targetProduct);
        return targetProduct;
    }

    public List<TargetProduct> getProducts() {
        return products;
    }

    public void setProducts(List<TargetProduct> products) {
        this.products = products;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public Date getSaleMonth() {
        return saleMonth;
    }

    public void setSaleMonth(Date saleMonth) {
        this.saleMonth = saleMonth;
    }

    /**
     * Orders beans by sale month through CommonUtils.compare; how a null month sorts is decided by
     * that helper.
     */
    @Override
    public int compareTo(PartyTargetBean another) {
        return CommonUtils.compare(saleMonth,another.getSaleMonth());
    }
}
