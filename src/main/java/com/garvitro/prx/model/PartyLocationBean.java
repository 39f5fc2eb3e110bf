/*
 * Records one pending party change in the party_location table, carrying every field any change
 * type might need in a single row. dbBinding adds BasicBean's values first, then every field,
 * passing null for any Integer field the change leaves unset. It writes the sync column only when
 * setSync gave a non-zero state. There is no getter for the sync state, so it flows only from
 * setSync into the holder.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A pending change to a party (location, grade, locality, users, rating, status or visit days), row
 * of the party_location table; type says which.
 */
public class PartyLocationBean extends BasicBean {
    /**
     * Integer rather than int, so an unset id reaches the holder as null, not 0; gradeId, areaId
     * and rating work the same way.
     */
    private Integer partyId;
    private String partyName;
    private String lat;
    private String longitude;
    /**
     * Selects which of the other fields the change is about, yet dbBinding writes all of them
     * regardless.
     */
    private String type;
    private String address;
    private Integer gradeId;
    private String grade;
    private Integer areaId;
    private String area;
    /**
     * User ids travel as a single String here, unlike PartyUpdateBean, which keeps a
     * List<Integer>.
     */
    private String userIds;
    private Integer rating;
    /**
     * partyStatus is written to the status column.
     */
    private String partyStatus;
    private String visitDays;
    /**
     * Upload state of the row: 1 waits for upload, 2 is being uploaded.
     */
    private int syncState;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getGradeId() {
        return gradeId;
    }

    public void setGradeId(Integer gradeId) {
        this.gradeId = gradeId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getPartyStatus() {
        return partyStatus;
    }

    public void setPartyStatus(String partyStatus) {
        this.partyStatus = partyStatus;
    }

    public String getVisitDays() {
        return visitDays;
    }

    public void setVisitDays(String visitDays) {
        this.visitDays = visitDays;
    }

    /**
     * Only way to set syncState; passing 0 is the same as never calling it, since dbBinding then
     * skips the column.
     */
    public void setSync(int syncState) {
        this.syncState = syncState;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("party_location");
        holder.getValues().put("party_id", getPartyId());
        holder.getValues().put("party_name", getPartyName());
        holder.getValues().put("lat", getLat());
        holder.getValues().put("longitude", getLongitude());
        holder.getValues().put("type", getType());
        holder.getValues().put("address", getAddress());
        holder.getValues().put("grade_id", getGradeId());
        holder.getValues().put("grade", getGrade());
        holder.getValues().put("area_id", getAreaId());
        holder.getValues().put("area", getArea());
        holder.getValues().put("user_ids", getUserIds());
        holder.getValues().put("rating", getRating());
        holder.getValues().put("status", getPartyStatus());
        holder.getValues().put("visit_days", getVisitDays());
        // Left out when unset, so merging into a stored row keeps its state.
        if (syncState != 0) {
            // For example, after setSync(2) the holder gets sync=2, while a fresh bean with
            // syncState 0 adds no sync key at all.
            holder.getValues().put("sync", syncState);
        }
    }
}
