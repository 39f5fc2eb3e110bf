/*
 * Carries one gift or sample allocation row for a user: item names, the allocated and distributed
 * quantities, the allocation and receipt dates, and a flag for whether it was received. Values
 * pass in and out only through plain accessors. This bean adds no dbBinding of its own, so any
 * table mapping comes from BasicBean. The two kind strings are held in the GIFT and SAMPLE
 * constants.
 */
package com.garvitro.prx.model;

import java.util.Date;

public class MyGiftBean extends BasicBean {
    private String giftname;
    private String sampleName;
    private Date allocatedDate;
    /**
     * Boxed, so an allocation with no known quantity stays null rather than reading as zero; the
     * same holds for distributionqty and userId.
     */
    private Integer allocatedQty;
    private Integer distributionqty;
    private Date receivedDate;
    private Integer userId;
    private String user;
    private boolean recived;

    public Date getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public boolean isRecived() {
        return recived;
    }

    public void setRecived(boolean recived) {
        this.recived = recived;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getSampleName() {
        return sampleName;
    }

    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }

    public Date getAllocatedDate() {
        return allocatedDate;
    }

    public void setAllocatedDate(Date allocatedDate) {
        this.allocatedDate = allocatedDate;
    }

    public Integer getAllocatedQty() {
        return allocatedQty;
    }

    public void setAllocatedQty(Integer allocatedQty) {
        this.allocatedQty = allocatedQty;
    }

    public Integer getDistributionqty() {
        return distributionqty;
    }

    public void setDistributionqty(Integer distributionqty) {
        this.distributionqty = distributionqty;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Static accessor for the GIFT constant, for callers that want the kind string through a
     * method; getSample does the same for SAMPLE.
     */
    public static String getGift() {
        return GIFT;
    }

    public static String getSample() {
        return SAMPLE;
    }

    public static final String GIFT = "gift";
    public static final String SAMPLE = "sample";
}
