/*
 * Holds one news message with its remote id, audience string and post date, and maps it onto the
 * news table.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

public class News extends BasicBean {
    private int remoteId;
    private String message;
    private String applicableFor;
    private Date postDate;

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getApplicableFor() {
        return applicableFor;
    }

    public void setApplicableFor(String applicableFor) {
        this.applicableFor = applicableFor;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getPostDate() {
        return postDate;
    }

    public void setPostDate(Date postDate) {
        this.postDate = postDate;
    }

    /**
     * Lets BasicBean add its own values first, then names the table and adds the four news
     * columns. The post date goes through CommonUtils.format, so the column gets that formatted
     * value rather than a Date object.
     */
    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("news");
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("applicable_for", getApplicableFor());
        holder.getValues().put("message", getMessage());
        holder.getValues().put("post_date", CommonUtils.format(getPostDate()));

    }
}
