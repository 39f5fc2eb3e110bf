/*
 * Represents one message between users, with sender and recipient ids and names, the text, date
 * and time, sync and read status, and star and active flags. dbBinding maps these onto the
 * txn_message table. MessageBean also acts as a SectionItem, but isHeader reports false for every
 * message.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

public class MessageBean extends BasicBean implements SectionItem {

    private int fromId;
    private String fromName;
    private String msg;
    private String msgTime;
    private int sync;
    private int readStatus;
    private int remoteId;
    /**
     * Written to the msg_timestamp column; msgDate and msgTime are stored separately.
     */
    private long timeStamp;

    public Date getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(Date msgDate) {
        this.msgDate = msgDate;
    }

    /**
     * Declared among the methods but used like the other fields; dbBinding writes it through
     * CommonUtils.format.
     */
    private Date msgDate;
    private boolean header;
    private int toId;
    private int toType;
    private String toName;
    private boolean stared;
    /**
     * Stored as "1" or "0", like stared.
     */
    private boolean active;
    private String subject;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isStared() {
        return stared;
    }

    public void setStared(boolean stared) {
        this.stared = stared;
    }

    /**
     * subject and header have no column here, so they exist only in memory unless super.dbBinding
     * handles them.
     */
    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("txn_message");
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("from_id", getFromId());
        holder.getValues().put("from_name", getFromName());
        holder.getValues().put("to_id", getToId());
        holder.getValues().put("to_name", getToName());
        holder.getValues().put("msg", getMsg());
        holder.getValues().put("msg_timestamp", getTimeStamp());
        holder.getValues().put("msg_date", CommonUtils.format(getMsgDate()));
        holder.getValues().put("msg_time", getMsgTime());
        holder.getValues().put("to_type", getToType());
        holder.getValues().put("sync", getSync());
        holder.getValues().put("read_status", getReadStatus());
        // Booleans go in as the strings "1" and "0", while sync and read_status go in as ints.
        holder.getValues().put("stared", isStared() ? "1" : "0");
        holder.getValues().put("active", isActive() ? "1" : "0");
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }
}
