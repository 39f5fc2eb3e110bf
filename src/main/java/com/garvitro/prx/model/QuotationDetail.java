package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * One product line of a QuotationData, stored in txn_quotation_detail with the same columns as an
 * order line, keyed by quotation_id instead of order_id. The amount is kept in the price column.
 */
public class QuotationDetail extends PartyOrderDetail {
    private Integer quotationId;

    public Integer getQuotationId() {
        return quotationId;
    }

    public void setQuotationId(Integer quotationId) {
        this.quotationId = quotationId;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("txn_quotation_detail");
        contentHolder.getValues().remove("order_id");
        contentHolder.getValues().put("quotation_id", getQuotationId());
    }
}
