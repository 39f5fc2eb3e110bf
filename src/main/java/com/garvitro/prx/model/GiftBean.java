/*
 * Holds one gift handed to a party: gift id and name, quantity, party and date. dbBinding adds
 * these to BasicBean's binding as a contact_gift row, with the date passed through
 * CommonUtils.format. Unlike the file beans, it writes no sync column.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * A gift given to a party on a visit, stored in contact_gift.
 */
public class GiftBean extends BasicBean {
    /**
     * The ids and quantity are primitives, so unset values read and store as 0.
     */
    private int giftId;
    private String gift;
    private int qty;
    private int partyId;
    private Date reportDate;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("contact_gift");
        holder.getValues().put("gift_id", getGiftId());
        holder.getValues().put("party_id", getPartyId());
        holder.getValues().put("qty", getQty());
        // The Date is turned into text by CommonUtils.format before it is stored.
        holder.getValues().put("gift_date", CommonUtils.format(getReportDate()));
        // The gift name is stored next to its id, so the row keeps the label text itself.
        holder.getValues().put("gift_name", getGift());
    }
}
