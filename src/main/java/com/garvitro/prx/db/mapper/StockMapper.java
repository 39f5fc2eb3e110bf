/*
 * Builds one StockBean per stock row, in cursor order, reading columns by position; an empty
 * cursor gives an empty list.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.StockBean;

import java.util.ArrayList;
import java.util.List;

public class StockMapper extends DbMapper<StockBean> {

	/**
	 * Columns: _id, product_id, batch, qty, ex_date, supplier_id. A null qty reads as 0.
	 */
	@Override
	protected List<StockBean> doMap(Cursor cursor) {
		List<StockBean> list = new ArrayList<StockBean>();
		while (cursor.moveToNext()) {
			StockBean stock = new StockBean();
			stock.setId(getInt(cursor, 0));
			// product_id and supplier_id are read as longs, while ex_date is kept as raw text and
			// is not parsed into a date.
			stock.setProductId(getLong(cursor, 1));
			stock.setBatch(getString(cursor, 2));
			stock.setQty(getInt(cursor, 3, 0));
			stock.setExDate(getString(cursor, 4));
			stock.setSupplierId(getLong(cursor, 5));
			list.add(stock);
		}
		return list;
	}
}
