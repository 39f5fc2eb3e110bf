/*
 * Holds one user's daily expense claim for an approver. That means the scalar amounts and texts,
 * two permission flags and three lists: images, working lines and misc lines. The lists are
 * created with the object and have no setters, so they are never null. They grow through addItem,
 * addMisc or the live list that getImages returns. Nothing here is stored.
 */
package com.garvitro.prx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's expense claim for a day as sent to an approver: TA, DA, trip, the working and misc
 * lines, the attached images and whether the approver may change or approve it.
 */
public class ExpensesReportBean {
    /**
     * TA and DA are ints, while total is a long that is set on its own; nothing here adds ta, da
     * or the list lines into it.
     */
    private int ta;
    private int da;
    private String trip;
    private String tripClaim;
    private String planning;
    private String place;
    private String remark;
    private long total;
    private int status;
    /**
     * Both flags default to false, so an approver gets no approve or modify right unless it is set
     * explicitly.
     */
    private boolean canApprove;
    private boolean canModify;
    /**
     * The getters return these lists themselves, so any change a caller makes to them changes this
     * bean.
     */
    private List<OrderFiles> images = new ArrayList<OrderFiles>();
    private List<CodeValue> working = new ArrayList<CodeValue>();
    private List<CodeValue> misc = new ArrayList<CodeValue>();

    public int getTa() {
        return ta;
    }

    public void setTa(int ta) {
        this.ta = ta;
    }

    public int getDa() {
        return da;
    }

    public void setDa(int da) {
        this.da = da;
    }

    public String getTrip() {
        return trip;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

    public String getTripClaim() {
        return tripClaim;
    }

    public void setTripClaim(String tripClaim) {
        this.tripClaim = tripClaim;
    }

    public String getPlanning() {
        return planning;
    }

    public void setPlanning(String planning) {
        this.planning = planning;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCanApprove() {
        return canApprove;
    }

    public void setCanApprove(boolean canApprove) {
        this.canApprove = canApprove;
    }

    public boolean isCanModify() {
        return canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    /**
     * There is no addImage; images are added through the list this getter returns.
     */
    public List<OrderFiles> getImages() {
        return images;
    }

    public List<CodeValue> getWorking() {
        return working;
    }

    /**
     * addItem appends to the working list. Misc lines go through addMisc instead.
     */
    public void addItem(CodeValue item) {
        working.add(item);
    }

    public List<CodeValue> getMisc() {
        return misc;
    }

    /**
     * Appends to the misc list; duplicates are kept, since a plain ArrayList is used.
     */
    public void addMisc(CodeValue item) {
        misc.add(item);
    }
}
