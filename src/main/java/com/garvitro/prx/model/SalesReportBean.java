package com.garvitro.prx.model;

/**
 * Sales against target for one month (month is display text such as "Jan 2019"). Not stored.
 */
public class SalesReportBean {
    private String month;
    private double sales;
    private double target;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public double getSales() {
        return sales;
    }

    public void setSales(double sales) {
        this.sales = sales;
    }

    public double getTarget() {
        return target;
    }

    public void setTarget(double target) {
        this.target = target;
    }

    /**
     * Sales as a percentage of target, or 0 when there is no positive target.
     */
    public double getPercentage() {
        return target > 0 ? sales * 100 / target : 0;
    }
}
