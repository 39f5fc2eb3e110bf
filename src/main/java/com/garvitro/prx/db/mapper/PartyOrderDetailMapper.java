package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.PartyOrderDetail;

import java.util.ArrayList;
import java.util.List;

public class PartyOrderDetailMapper extends DbMapper<PartyOrderDetail> {

	/**
	 * Columns: _id, product_id, product name, qty, order_id, free_qty, stock_qty, ex_date,
	 * discount_rate, price (the line amount), net_rate, product_type, packing. Numbers default to 0.
	 */
	@Override
	protected List<PartyOrderDetail> doMap(Cursor cursor) {
		List<PartyOrderDetail> list = new ArrayList<PartyOrderDetail>();
		while (cursor.moveToNext()) {
			PartyOrderDetail detail = fill(cursor, new PartyOrderDetail());
			detail.setOrderId(getInt(cursor, 4));
			list.add(detail);
		}
		return list;
	}

	/** Sets every column but the owner's id (column 4) on the line and returns it. */
	static <D extends PartyOrderDetail> D fill(Cursor cursor, D detail) {
		detail.setId(getInt(cursor, 0));
		detail.setProductId(getInt(cursor, 1, 0));
		detail.setProductName(getString(cursor, 2));
		detail.setQty(getInt(cursor, 3, 0));
		detail.setFreeQty(getInt(cursor, 5, 0));
		detail.setStock(getInt(cursor, 6, 0));
		detail.setExDate(getDate(cursor, 7));
		detail.setDiscountRate(getDouble(cursor, 8, 0d));
		detail.setAmount(getDouble(cursor, 9, 0d));
		detail.setNetRate(getDouble(cursor, 10, 0d));
		detail.setType(getString(cursor, 11));
		detail.setPacking(getString(cursor, 12));
		return detail;
	}
}
