/*
 * Maps one expense line onto dcr_expense, binding the formatted report date, the expense id, the
 * type text and the amount after BasicBean's own part.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * One expense line (type and amount) of a day's expense report, stored in dcr_expense.
 */
public class DcrExpenses extends BasicBean {
    /**
     * Written to expense_id, next to the free-text expenseType.
     */
    private int expenseId;
    private String expenseType;
    /**
     * Integer amount, so it may be null; it is put into the holder without any check.
     */
    private Integer expenses;
    private Date reportDate;

    public int getExpenseId() {
        return expenseId;
    }

    public void setExpenseId(int expenseId) {
        this.expenseId = expenseId;
    }

    public String getExpenseType() {
        return expenseType;
    }

    public void setExpenseType(String expenseType) {
        this.expenseType = expenseType;
    }

    public Integer getExpenses() {
        return expenses;
    }

    public void setExpenses(Integer expenses) {
        this.expenses = expenses;
    }

    public Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("dcr_expense");
        // Formatted through CommonUtils.format, so the day is stored as text rather than as a
        // Date.
        holder.getValues().put("report_date", CommonUtils.format(getReportDate()));
        holder.getValues().put("expense_id", getExpenseId());
        holder.getValues().put("expense_type", getExpenseType());
        // The amount goes into the column named value, not expenses.
        holder.getValues().put("value", getExpenses());
    }
}
