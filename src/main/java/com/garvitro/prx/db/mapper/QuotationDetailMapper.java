package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.QuotationDetail;

import java.util.ArrayList;
import java.util.List;

public class QuotationDetailMapper extends DbMapper<QuotationDetail> {

	/**
	 * Columns: _id, product_id, product name, qty, quotation_id, free_qty, stock_qty, ex_date,
	 * discount_rate, price (the line amount), net_rate, product_type, packing. Numbers default to 0.
	 */
	@Override
	protected List<QuotationDetail> doMap(Cursor cursor) {
		List<QuotationDetail> list = new ArrayList<QuotationDetail>();
		while (cursor.moveToNext()) {
			QuotationDetail detail = PartyOrderDetailMapper.fill(cursor, new QuotationDetail());
			detail.setQuotationId(getInt(cursor, 4));
			list.add(detail);
		}
		return list;
	}
}
