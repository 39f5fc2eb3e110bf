/*
 * Maps one attendance event to the attendance table: dbBinding calls the base binding first, then
 * puts the position, timestamp and type into the holder's values.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * One sign-in (type 0) or sign-out (type 1) with its position; timestamp is yyyyMMddHHmm text.
 */
public class Attendance extends BasicBean {
    /**
     * Position is held as text and stored unparsed.
     */
    private String latitude;
    private String longitude;
    private String timestamp;
    /**
     * Plain int with no range check, so any value other than 0 or 1 is stored as given.
     */
    private int type;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("attendance");
        holder.getValues().put("latitude", getLatitude());
        holder.getValues().put("longitude", getLongitude());
        holder.getValues().put("timestamp", getTimestamp());
        holder.getValues().put("type", getType());
    }
}
