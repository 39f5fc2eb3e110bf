/*
 * Holds one chat message and maps it onto the chat table. dbBinding lets BasicBean bind its own
 * part first, then names the table and puts ten columns. It turns msgDate into text through
 * CommonUtils.format and the sync flag into 1 or 0. fromName is written, but toName and msgTime
 * are not.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * One chat message between users, stored in the chat table. The receiver's name and the message
 * time text travel to the server only.
 */
public class ChattingBean extends BasicBean {
    /**
     * Server id of the message, written to remote_id.
     */
    private int remoteId;
    private int fromId;
    private String fromName;
    private int toId;
    private String toName;
    /**
     * Written to to_type unchanged; no values are checked here.
     */
    private int toType;
    private String msg;
    private Date msgDate;
    private String msgTime;
    /**
     * Stored in msg_timestamp, beside msg_date, which holds the formatted msgDate.
     */
    private long timeStamp;
    /**
     * Written to read_status as given, with no range check in this class.
     */
    private int readStatus;

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Date getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(Date msgDate) {
        this.msgDate = msgDate;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        // BasicBean binds its part before this class names the table and adds its columns.
        super.dbBinding(contentHolder);
        contentHolder.setTable("chat");
        contentHolder.getValues().put("from_id", getFromId());
        contentHolder.getValues().put("from_name", getFromName());
        contentHolder.getValues().put("to_id", getToId());
        contentHolder.getValues().put("msg", getMsg());
        // The Date goes through CommonUtils.format, so the column receives its formatted form, not
        // the Date object.
        contentHolder.getValues().put("msg_date", CommonUtils.format(getMsgDate()));
        contentHolder.getValues().put("msg_timestamp", getTimeStamp());
        contentHolder.getValues().put("to_type", getToType());
        // The sync flag inherited from BasicBean is stored as the integer 1 when true and 0 when
        // false.
        contentHolder.getValues().put("sync", isSync() ? 1 : 0);
        contentHolder.getValues().put("read_status", getReadStatus());
        contentHolder.getValues().put("remote_id", getRemoteId());
    }
}
