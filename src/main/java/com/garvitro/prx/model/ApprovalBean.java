/*
 * Carries one approval entry as plain data: fields are filled through the setters and read through
 * the getters, with no checks, defaults or persistence of its own. It does not extend BasicBean,
 * so it has no local row id and no dbBinding.
 */
package com.garvitro.prx.model;

/**
 * A pending approval (dcr, expenses or order) of one user and report date, as sent by the server.
 */
public class ApprovalBean {
    private String userName;
    private int userId;
    private String date;
    private long managerId;
    /**
     * Free text as set; nothing here checks it against the three kinds named above.
     */
    private String type;
    private long objectId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getManagerId() {
        return managerId;
    }

    public void setManagerId(long managerId) {
        this.managerId = managerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }
}
