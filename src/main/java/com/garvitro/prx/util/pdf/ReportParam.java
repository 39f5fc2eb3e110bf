package com.garvitro.prx.util.pdf;

import java.util.Date;

/**
 * Input of ReportAsyncTask: the report date and, for order reports, the local order id.
 */
public class ReportParam {
    private final Date dcrDate;
    private final int orderId;

    public ReportParam(Date dcrDate, int orderId) {
        this.dcrDate = dcrDate;
        this.orderId = orderId;
    }

    public Date getDcrDate() {
        return dcrDate;
    }

    public int getOrderId() {
        return orderId;
    }
}
