/*
 * Carries the four contacts columns needed for greetings. dbBinding writes them under the same
 * names ContactData uses, with dob and anniversary formatted through CommonUtils.format, so both
 * beans can describe the same rows.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * A party's name, birthday and anniversary, read from the contacts table for greetings.
 */
public class Contacts extends BasicBean {
    /**
     * Integer rather than int, so an unread id stays null instead of 0.
     */
    private Integer remoteId;
    private String firstName;
    private Date dob;
    private Date anniversary;

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public Date getAnniversary() {
        return anniversary;
    }

    public void setAnniversary(Date anniversary) {
        this.anniversary = anniversary;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("contacts");
        holder.getValues().put("remote_id", getRemoteId());
        holder.getValues().put("first_name", getFirstName());
        // The Date is formatted into the text form stored in the contacts table; anniversary is
        // treated the same way.
        holder.getValues().put("dob", CommonUtils.format(getDob()));
        holder.getValues().put("anniversary", CommonUtils.format(getAnniversary()));
    }
}
