/*
 * Holds a set of integer counts as a plain data object with getters and setters and no other
 * logic. Every count starts at 0, and each setter stores whatever value it gets, negatives
 * included, with no bounds check. Unlike the model beans that extend BasicBean, it has no
 * dbBinding, so nothing in this class maps it to a table.
 */
package com.garvitro.prx.model;

public class DashboardCounter {
    /**
     * All fields are primitive ints, so a getter never returns null and an unset count reads as 0.
     */
    private int call;
    private int planPending;
    private int contacts;
    private int pending;
    private int message;
    private int alert;
    private int newMessage;
    private int order;
    private int birthdayAnniversary;
    private int upcomingbirthdayAnniversary;
    private int broadcast;

    public int getCall() {
        return call;
    }

    public void setCall(int call) {
        this.call = call;
    }

    public int getPlanPending() {
        return planPending;
    }

    public void setPlanPending(int planPending) {
        this.planPending = planPending;
    }

    public int getContacts() {
        return contacts;
    }

    public void setContacts(int contacts) {
        this.contacts = contacts;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public int getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(int newMessage) {
        this.newMessage = newMessage;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getBirthdayAnniversary() {
        return birthdayAnniversary;
    }

    public void setBirthdayAnniversary(int birthdayAnniversary) {
        this.birthdayAnniversary = birthdayAnniversary;
    }

    public int getUpcomingbirthdayAnniversary() {
        return upcomingbirthdayAnniversary;
    }

    public void setUpcomingbirthdayAnniversary(int upcomingbirthdayAnniversary) {
        this.upcomingbirthdayAnniversary = upcomingbirthdayAnniversary;
    }

    public int getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(int broadcast) {
        this.broadcast = broadcast;
    }
}
