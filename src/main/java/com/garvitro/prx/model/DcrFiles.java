/*
 * Holds one call-report image's local path, type, server id, download url and sync flag, and turns
 * them into a dcr_files row. Callers fill the fields through the setters, then dbBinding runs: it
 * lets BasicBean bind its own part first, names the table, and puts each column into the holder's
 * values. The date is written as text and the sync flag as 1 or 0.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * An image attached to a day's call report, stored in dcr_files until it is uploaded.
 */
public class DcrFiles extends BasicBean {
    private Date reportDate;
    private String imagePath;
    private String imageType;
    /**
     * An Integer, so it can be null. A null is put into remote_id unchanged.
     */
    private Integer remoteId;
    private String url;
    /**
     * dbBinding writes no column for timestamp; it is reached only through its getter and setter.
     */
    private long timestamp;

    public Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("dcr_files");
        // The Date goes through CommonUtils.format, so report_date holds that method's text form,
        // not a millisecond count.
        holder.getValues().put("report_date", CommonUtils.format(getReportDate()));
        holder.getValues().put("image_path", getImagePath());
        holder.getValues().put("image_type", getImageType());
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("url", getUrl());
        // The boolean sync flag inherited from BasicBean is stored as an integer. For example,
        // isSync() true gives 1 and false gives 0.
        holder.getValues().put("sync", isSync() ? 1 : 0);
    }
}
