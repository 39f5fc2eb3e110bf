/*
 * Holds one party grade: its value, monthly visit norm and mcl prefix. dbBinding adds them to
 * BasicBean's binding as a row of the grade table.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A party grade with its monthly visit norm, row of the grade table.
 */
public class GradeBean extends BasicBean {
    private String value;
    /**
     * An Integer, so a grade without a visit norm is bound as null rather than 0.
     */
    private Integer monthlyVisit;
    private String mclPrefix;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getMonthlyVisit() {
        return monthlyVisit;
    }

    public void setMonthlyVisit(Integer monthlyVisit) {
        this.monthlyVisit = monthlyVisit;
    }

    public String getMclPrefix() {
        return mclPrefix;
    }

    public void setMclPrefix(String mclPrefix) {
        this.mclPrefix = mclPrefix;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("grade");
        // Each field goes into the column of the matching name; no remote id column is written
        // here.
        holder.getValues().put("value", getValue());
        holder.getValues().put("monthly_visit", getMonthlyVisit());
        holder.getValues().put("mcl_prefix", getMclPrefix());
    }
}
