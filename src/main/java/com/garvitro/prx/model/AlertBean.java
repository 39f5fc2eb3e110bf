/*
 * Holds one alert and maps it to a row through dbBinding. dbBinding names the target table and
 * puts each field into the holder's values under its column name, after the base bean's own
 * binding. Latitude and longitude are kept as strings and stored as given.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * An alert raised for a user about a related user (e.g. a missed visit), stored in the alert
 * table. createdDate is kept in the alert_date column.
 */
public class AlertBean extends BasicBean {
    /**
     * A primitive int, so 0 is stored when it was never set.
     */
    private int userId;
    /**
     * Also 0 when unset.
     */
    private int relatedUserId;
    private String type;
    private String name;
    private String message;
    private Date createdDate;
    /**
     * Text, not a number; it is stored without parsing.
     */
    private String lat;
    private String lng;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRelatedUserId() {
        return relatedUserId;
    }

    public void setRelatedUserId(int relatedUserId) {
        this.relatedUserId = relatedUserId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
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

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        // The base binding runs before the table and columns below are set.
        super.dbBinding(contentHolder);
        contentHolder.setTable("alert");
        contentHolder.getValues().put("user_id", getUserId());
        contentHolder.getValues().put("related_user_id", getRelatedUserId());
        contentHolder.getValues().put("type", getType());
        contentHolder.getValues().put("name", getName());
        contentHolder.getValues().put("message", getMessage());
        // The date is stored as text produced by CommonUtils.format, not as a Date or a number.
        contentHolder.getValues().put("alert_date", CommonUtils.format(getCreatedDate()));
        contentHolder.getValues().put("lat", getLat());
        contentHolder.getValues().put("lng", getLng());
    }
}
