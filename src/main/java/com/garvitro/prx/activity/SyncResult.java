/*
 * Holds the outcome of one sync run: success flag, error text, upload and download sizes and
 * durations, a per-object counter, a timestamp, and flags about remaining items. dbBinding maps
 * part of this state onto a sync_log row in a ContentHolder, and toString gives a one-line
 * summary.
 */
package com.garvitro.prx.activity;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.model.BasicBean;

import java.util.HashMap;
import java.util.Map;

public class SyncResult extends BasicBean {

    /**
     * Counts per object key, raised through incrementCounter; a key not present in the map stands
     * for zero.
     */
    Map<String, Integer> objectCounter = new HashMap<>();
    boolean status;
    String error;
    int uploadSize;
    int downloadSize;
    long uploadTime;
    long downloadTime;
    String timestamp;
    private Integer inet;
    private Integer track;
    private String msg;
    private String objects;
    private String time;
    private boolean more;
    private int trackStatus;
    private int internetStatus;
    private int upStatus;
    private int downStatus;
    private String moreItem;
    private String[] moreItems;

    public boolean isStatus() {
        return status;
    }

    public Integer getInet() {
        return inet;
    }

    public void setInet(Integer pInet) {
        inet = pInet;
    }

    public Integer getTrack() {
        return track;
    }

    public void setTrack(Integer pTrack) {
        track = pTrack;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String pMsg) {
        msg = pMsg;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String s) {
        this.error = s;
    }

    public int getUploadSize() {
        return uploadSize;
    }

    public void setUploadSize(int uploadSize) {
        this.uploadSize = uploadSize;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public Map<String, Integer> getObjectCounter() {
        return objectCounter;
    }

    public void setObjectCounter(Map<String, Integer> objectCounter) {
        this.objectCounter = objectCounter;
    }

    @Override
    public String toString() {
        // Fields are printed directly, so a null error or timestamp appears as the text null.
        return "Status-" + isStatus() + ",Error:" + error + ",up>" + uploadSize + ",down>" + downloadSize + ",Time-" + timestamp + ",Objects-" + objectCounter;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A missing key starts from 0, so the first call stores 1 and a second call stores 2.
     */
    public void incrementCounter(String key) {
        Integer existing = objectCounter.get(key);
        if (existing == null) {
            existing = 0;
        }
        objectCounter.put(key, ++existing);
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean pMore) {
        this.more = pMore;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("sync_log");
        holder.getValues().put("_id", getId());
        holder.getValues().put("ts", getTimestamp());
        holder.getValues().put("inet", getInet());
        holder.getValues().put("track", getTrack());
        holder.getValues().put("up_size", getUploadSize());
        holder.getValues().put("down_size", getDownloadSize());
        holder.getValues().put("msg", getMsg());
        // The status is stored as the string 1 for success and 0 otherwise.
        holder.getValues().put("status", isStatus() ? "1" : "0");
    }

    public String[] getMoreItems() {
        return moreItems;
    }

    public void setMoreItems(String[] pMoreItems) {
        this.moreItems = pMoreItems;
    }

    public String getMoreItem() {
        return moreItem;
    }

    public void setMoreItem(String pMoreItem) {
        this.moreItem = pMoreItem;
    }
}
