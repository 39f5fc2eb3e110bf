/*
 * Carries the check-in and check-out times and coordinates of one party visit and writes them into
 * a ContentHolder as a party_visit row. dbBinding first lets BasicBean add its own values, then
 * names the table and adds one column per field.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * A check-in and check-out at a party on one day, row of the party_visit table.
 */
public class PartyCheckInBean extends BasicBean {
    private Integer partyId;
    private String partyName;
    private Date visitDate;
    /**
     * Check-in and check-out times are kept as text, separate from the visitDate Date.
     */
    private String inTime;
    private String outTime;
    private String lat;
    private String lang;
    private String outLat;
    private String outLang;

    public Integer getPartyId() {
        return partyId;
    }

    public void setPartyId(Integer partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public Date getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getOutLat() {
        return outLat;
    }

    public void setOutLat(String outLat) {
        this.outLat = outLat;
    }

    public String getOutLang() {
        return outLang;
    }

    public void setOutLang(String outLang) {
        this.outLang = outLang;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("party_visit");
        holder.getValues().put("party_id", getPartyId());
        // The visit date goes through CommonUtils.format rather than being put in as a Date
        // object.
        holder.getValues().put("visit_date", CommonUtils.format(getVisitDate()));
        holder.getValues().put("in_time", getInTime());
        holder.getValues().put("out_time", getOutTime());
        holder.getValues().put("lat", getLat());
        // The getter named lang supplies the lng column, and getOutLang feeds out_lng in the same
        // way, so field and column names differ here.
        holder.getValues().put("lng", getLang());
        holder.getValues().put("out_lat", getOutLat());
        holder.getValues().put("out_lng", getOutLang());
        // isActive comes from BasicBean; the flag is stored as 1 or 0, for example true becomes 1.
        holder.getValues().put("active", isActive() ? 1 : 0);
    }
}
