/*
 * Records one brochure display for the brochure_tracking table: dbBinding runs the base binding,
 * then puts the party, brochure, date, times, position and remark into the holder. Column names
 * mix camelCase (partyId, startTime) and snake_case (display_date), so a new column must match the
 * name the table uses rather than a naming rule.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * How long a brochure was shown to a party, stored in brochure_tracking. date is yyyyMMdd text
 * (display_date column); start and end times are hhmm text.
 */
public class BrochureTracking extends BasicBean {
    /**
     * Primitive ints, so an unset party or brochure is stored as 0, never null.
     */
    private int partyId;
    private int brochureId;
    private String date;
    private String startTime;
    /**
     * Times are plain text with no check that end comes after start; a span of 0930 to 0945 needs
     * both parsed to give 15 minutes.
     */
    private String endTime;
    private String lat;
    private String lng;
    private String remark;

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public int getBrochureId() {
        return brochureId;
    }

    public void setBrochureId(int brochureId) {
        this.brochureId = brochureId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("brochure_tracking");
        contentHolder.getValues().put("partyId", getPartyId());
        contentHolder.getValues().put("brochureId", getBrochureId());
        contentHolder.getValues().put("display_date", getDate());
        contentHolder.getValues().put("startTime", getStartTime());
        contentHolder.getValues().put("endTime", getEndTime());
        contentHolder.getValues().put("lat", getLat());
        contentHolder.getValues().put("lng", getLng());
        contentHolder.getValues().put("remark", getRemark());
    }
}
