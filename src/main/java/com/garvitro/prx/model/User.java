/*
 * Holds the signed-in user's profile and binds it to the users table. The fields are plain
 * properties. getName builds a display name from the two name parts, and dbBinding adds this
 * class's columns after the parent binding. Several column names differ from the field names, and
 * dob is written as text through CommonUtils.format, so a reader of the table must use the column
 * names in dbBinding. userName never reaches the holder.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * The signed-in user, the single row of the users table. userName is the login name and is not
 * stored.
 */
public class User extends BasicBean {
    private int remoteId;
    private String firstName;
    private String lastName;
    private Date dob;
    private int managerId;
    private String designation;
    private String empCode;
    private int hq;
    private String hqStr;
    private String manager;
    private String startTime;
    private String endTime;
    private String contactno;
    private String email;
    /**
     * Not put into the holder by dbBinding, so it lives only on this object.
     */
    private String userName;

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public int getManagerId() {
        return managerId;
    }

    public void setManagerId(int managerId) {
        this.managerId = managerId;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public int getHq() {
        return hq;
    }

    public void setHq(int hq) {
        this.hq = hq;
    }

    public String getHqStr() {
        return hqStr;
    }

    public void setHqStr(String hqStr) {
        this.hqStr = hqStr;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getContactno() {
        return contactno;
    }

    public void setContactno(String contactno) {
        this.contactno = contactno;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * First and last name joined by a space; null when neither is set.
     */
    public String getName() {
        // Returns null only when both parts are null. Two empty strings produce " ", which trims
        // to "" and not null.
        if (firstName == null && lastName == null) {
            return null;
        }
        // Each missing part becomes an empty string before joining, and trim removes the space
        // left behind. For example, firstName "A" with lastName null gives "A " and then "A".
        // Spaces inside the parts are kept.
        String name = CommonUtils.emptyIfNull(firstName) + " " + CommonUtils.emptyIfNull(lastName);
        return name.trim();
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        // The parent binding runs first, and this class's values are then added to the same
        // holder.
        super.dbBinding(holder);
        holder.setTable("users");
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("first_name", getFirstName());
        holder.getValues().put("last_name", getLastName());
        // The date is stored as the text returned by CommonUtils.format, not as a Date.
        holder.getValues().put("dob", CommonUtils.format(getDob()));
        holder.getValues().put("manager_id", getManagerId());
        holder.getValues().put("designation", getDesignation());
        holder.getValues().put("emp_code", getEmpCode());
        holder.getValues().put("hq", getHq());
        // The text form of the headquarters goes to a column spelled "hqStr", unlike the
        // snake_case names around it.
        holder.getValues().put("hqStr", getHqStr());
        holder.getValues().put("manager", getManager());
        holder.getValues().put("start_time", getStartTime());
        holder.getValues().put("end_time", getEndTime());
        // contactno is stored under "mobile" and email under "email_id", so column and field names
        // differ here.
        holder.getValues().put("mobile", getContactno());
        holder.getValues().put("email_id", getEmail());
    }
}
