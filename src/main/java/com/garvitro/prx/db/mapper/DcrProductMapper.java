/*
 * Builds one DcrProduct per cursor row by fixed column position and returns them in cursor order.
 * Ids and counts fall back to 0 when null, while the row _id and the text columns are passed on
 * without a default.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.DcrProduct;

import java.util.ArrayList;
import java.util.List;

public class DcrProductMapper extends DbMapper<DcrProduct> {

	/**
	 * Columns: _id, product name, dcr_id, record_id, product_id, qty, daily_presc_qty, explained,
	 * available, order_qty, remark_product, sample_qty, product_type, packing, record_type,
	 * product_data.
	 */
	@Override
	protected List<DcrProduct> doMap(Cursor cursor) {
		List<DcrProduct> list = new ArrayList<DcrProduct>();
		while (cursor.moveToNext()) {
			DcrProduct product = new DcrProduct();
			product.setId(getInt(cursor, 0));
			product.setName(getString(cursor, 1));
			product.setDcrId(getInt(cursor, 2, 0));
			product.setRecordId(getInt(cursor, 3, 0));
			product.setProductId(getInt(cursor, 4, 0));
			// qty, daily_presc_qty, order_qty and sample_qty all read as 0 when null, so callers
			// get a number for each of them.
			product.setQty(getInt(cursor, 5, 0));
			product.setDailyPrescQty(getInt(cursor, 6, 0));
			product.setExplained(getBoolean(cursor, 7));
			product.setAvailable(getBoolean(cursor, 8));
			product.setOrderQty(getInt(cursor, 9, 0));
			product.setRemarkProduct(getString(cursor, 10));
			product.setSampleQty(getInt(cursor, 11, 0));
			// The product_type column goes into the bean's type field.
			product.setType(getString(cursor, 12));
			product.setPacking(getString(cursor, 13));
			product.setRecordType(getString(cursor, 14));
			product.setProductData(getString(cursor, 15));
			list.add(product);
		}
		return list;
	}

}
