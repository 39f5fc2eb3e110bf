/*
 * Stores a broadcast message in the broadcast table: dbBinding runs the base binding, then puts
 * the fields into the holder, turning each Date into text through CommonUtils.format and the read
 * flag into an int. City and remote id are boxed, so a message with no city keeps null in city_id
 * and city.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * A message broadcast by the company, optionally for one city and a date range, stored in the
 * broadcast table. read is stored as 1/0.
 */
public class Broadcast extends BasicBean {
    private Integer remoteId;
    /**
     * Dates are held as Date objects here and only become text when bound.
     */
    private Date postDate;
    private String message;
    /**
     * Boxed, so it can be null.
     */
    private Integer cityId;
    private String city;
    private Date startDate;
    private Date endDate;
    private boolean read;

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public Date getPostDate() {
        return postDate;
    }

    public void setPostDate(Date postDate) {
        this.postDate = postDate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("broadcast");
        contentHolder.getValues().put("remote_id", getRemoteId());
        // Each date goes through CommonUtils.format, so the stored form is whatever that helper
        // produces; a null start or end date is passed to it as null.
        contentHolder.getValues().put("post_date", CommonUtils.format(getPostDate()));
        contentHolder.getValues().put("message", getMessage());
        contentHolder.getValues().put("city_id", getCityId());
        contentHolder.getValues().put("city", getCity());
        contentHolder.getValues().put("start_date", CommonUtils.format(getStartDate()));
        contentHolder.getValues().put("end_date", CommonUtils.format(getEndDate()));
        // The column is named read and receives an int, not a boolean.
        contentHolder.getValues().put("read", isRead() ? 1 : 0);
    }
}
