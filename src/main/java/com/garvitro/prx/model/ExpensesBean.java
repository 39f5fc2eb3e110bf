/*
 * Models one day's expense report together with its list of DcrExpenses lines. dbBinding maps the
 * header fields onto columns of the user_expenses table. addExpenses keeps the line list keyed by
 * expense name: it inserts, updates or removes a line. toString combines the display-formatted
 * report date with the line list.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.fragement.SectionItem;
import com.garvitro.prx.util.general.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ExpensesBean extends BasicBean implements SectionItem, Serializable {
    private Date reportDate;
    private Long userId;
    private Long stayId;
    private String stay;
    private String remark;
    private Long remoteId;
    private boolean header;
    private double fare;
    private Integer distance;
    private String travelMode;
    private String expenseType;

    private List<DcrExpenses> expenses = new ArrayList<>();

    public String toString() {
        // Builds the text from the date that CommonUtils.formatDateForDisplay produces and the
        // list's own toString.
        return CommonUtils.formatDateForDisplay(reportDate) + " " + getExpenses();
    }

    /**
     * Only the columns put here are added on top of whatever super.dbBinding fills. userId, fare,
     * the header flag and the expense lines are not put by this method.
     */
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("user_expenses");
        holder.getValues().put("remote_id", getRemoteId());
        // The date goes through CommonUtils.format, so the column holds that formatted value
        // rather than a Date.
        holder.getValues().put("report_date", CommonUtils.format(getReportDate()));
        holder.getValues().put("stay_id", getStayId());
        holder.getValues().put("stay", getStay());
        holder.getValues().put("remark", getRemark());
        holder.getValues().put("distance", getDistance());
        holder.getValues().put("travel_mode", getTravelMode());
        holder.getValues().put("expense_type", getExpenseType());
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getStayId() {
        return stayId;
    }

    public void setStayId(Long stayId) {
        this.stayId = stayId;
    }

    public String getStay() {
        return stay;
    }

    public void setStay(String stay) {
        this.stay = stay;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    public String getExpenseType() {
        return expenseType;
    }

    public void setExpenseType(String expenseType) {
        this.expenseType = expenseType;
    }

    public List<DcrExpenses> getExpenses() {
        return expenses;
    }

    public void setExpenses(List<DcrExpenses> expenses) {
        this.expenses = expenses;
    }

    /**
     * Treats the list as a map from expense name, compared ignoring case, to amount. A match gets
     * the new amount, or is removed when amount is 0. Its expense id is left as first set. With no
     * match, an amount of 0 adds nothing. Example: ("Fuel", 200) then ("fuel", 0) leaves no Fuel
     * line.
     */
    public void addExpenses(int type, String name, int amount) {
        // setExpenses can store null, so the list is rebuilt on demand here.
        if (expenses == null) {
            expenses = new ArrayList<>();
        }
        for (Iterator<DcrExpenses> iterator = expenses.iterator(); iterator.hasNext(); ) {
            DcrExpenses expense = iterator.next();
            if (name.equalsIgnoreCase(expense.getExpenseType())) {
                if (amount == 0) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that expenses.remove would raise during the loop.
                    iterator.remove();
                } else {
                    expense.setExpenses(amount);
                    expense.setExpenseType(name);
                }
                return;
            }
        }
        if (amount == 0) return;

        DcrExpenses dcrExpenses = new DcrExpenses();
        dcrExpenses.setExpenseId(type);
        dcrExpenses.setExpenses(amount);
        dcrExpenses.setExpenseType(name);
        expenses.add(dcrExpenses);
    }

    public boolean isHeader() {
        return header;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }
}
