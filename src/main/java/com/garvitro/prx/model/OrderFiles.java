/*
 * Holds one local file and what it is attached to, and maps it to an order_files row. The setters
 * fill the party, order or survey id, the path, the server id and url, the date and the type text.
 * dbBinding then adds these after BasicBean's binding, with the date as text and the sync flag as
 * 1 or 0. The public isSeleted flag and timestamp are not bound.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * A local file (photo or document) attached to a party, order or survey, stored in order_files
 * until it is uploaded. fileType tells what it belongs to, e.g. "orderFiles" or "profilePic".
 */
public class OrderFiles extends BasicBean {
    /**
     * The party, order and survey ids are Integers. Whichever ones do not apply stay null and are
     * stored as null.
     */
    private Integer partyId;
    private Integer orderId;
    private Integer surveyId;
    /**
     * An Integer, so it can be null. A null goes into remote_id unchanged.
     */
    private Integer remoteId;
    private String imagePath;
    private String url;
    private Date fileDate;
    private String fileType;
    /**
     * dbBinding writes no column for timestamp.
     */
    private long timestamp;
    /**
     * Selection state in a gallery; not stored.
     */
    public boolean isSeleted;

    public Integer getPartyId() {
        return partyId;
    }

    public void setPartyId(Integer partyId) {
        this.partyId = partyId;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(Integer surveyId) {
        this.surveyId = surveyId;
    }

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getFileDate() {
        return fileDate;
    }

    public void setFileDate(Date fileDate) {
        this.fileDate = fileDate;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("order_files");
        contentHolder.getValues().put("party_id", getPartyId());
        contentHolder.getValues().put("image_path", getImagePath());
        contentHolder.getValues().put("remote_id", getRemoteId());
        contentHolder.getValues().put("url", getUrl());
        // The sync flag is stored as 1 for true and 0 for false.
        contentHolder.getValues().put("sync", isSync() ? 1 : 0);
        // The Date is turned into text by CommonUtils.format before storage.
        contentHolder.getValues().put("file_date", CommonUtils.format(getFileDate()));
        // The type text is stored exactly as given; it is this column that tells an order file
        // from, say, a profile picture.
        contentHolder.getValues().put("file_type", getFileType());
        // order_id and survey_id are put even when null, so every row has both columns set.
        contentHolder.getValues().put("order_id", getOrderId());
        contentHolder.getValues().put("survey_id", getSurveyId());
    }
}
