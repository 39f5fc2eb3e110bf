/*
 * Carries one received notification or chat message between the app and the push_notification
 * table. Setters or a reader fill it, and dbBinding copies its fields into the ContentHolder's
 * value map after the base class binding. isHeader lets a sectioned list show the bean as a
 * heading row.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * A push notification or chat message received from a user, stored in push_notification. type
 * tells what it refers to ("order", "dcr", ...), remoteId the referred record. Also a list row
 * through SectionItem; username and unreadCount are filled for the per-user summary only.
 */
public class PushMsgBean extends BasicBean implements SectionItem {
    private Date notifDate;
    private String notifTime;
    private String title;
    private String message;
    private String type;
    private int remoteId;
    private long userId;
    private Date reportDate;
    private String username;
    /**
     * Boxed, so it stays null on beans that are not part of the per-user summary; dbBinding does
     * not write it.
     */
    private Integer unreadCount;
    /**
     * Marks a section heading row in a list; it is not stored.
     */
    private boolean header;

    public Date getNotifDate() {
        return notifDate;
    }

    public void setNotifDate(Date notifDate) {
        this.notifDate = notifDate;
    }

    public String getNotifTime() {
        return notifTime;
    }

    public void setNotifTime(String notifTime) {
        this.notifTime = notifTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    /**
     * Column names differ from field names, e.g. notifDate goes to notif_date and username to
     * user_name. unreadCount and header are not written. Both dates go through CommonUtils.format,
     * while notifTime is stored as the string it already holds.
     */
    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        // Set after super.dbBinding, so this table name replaces any that the base binding may
        // have set.
        contentHolder.setTable("push_notification");
        contentHolder.getValues().put("notif_date", CommonUtils.format(getNotifDate()));
        contentHolder.getValues().put("title", getTitle());
        contentHolder.getValues().put("message", getMessage());
        contentHolder.getValues().put("type", getType());
        contentHolder.getValues().put("notif_time", getNotifTime());
        contentHolder.getValues().put("remote_id", getRemoteId());
        // userId goes into the map as a long and remoteId as an int, matching the field types.
        contentHolder.getValues().put("user_id", getUserId());
        contentHolder.getValues().put("report_date", CommonUtils.format(getReportDate()));
        contentHolder.getValues().put("user_name", getUsername());
    }
}
