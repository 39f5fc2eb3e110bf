/*
 * Reads either product_analysis or party_product rows into ProductAnalysisBean objects, choosing
 * the column layout once per cursor before iterating.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.ProductAnalysisBean;

import java.util.ArrayList;
import java.util.List;

public class ProductAnalysisMapper extends DbMapper<ProductAnalysisBean> {

	/**
	 * product_analysis rows: _id, party_id, product_id, sale_qty, remark, remote_id. party_product
	 * rows (told apart by their related_id column): _id, party_id, related_id, product_id, qty,
	 * remark.
	 */
	@Override
	protected List<ProductAnalysisBean> doMap(Cursor cursor) {
		List<ProductAnalysisBean> list = new ArrayList<ProductAnalysisBean>();
		// getColumnIndex returns -1 when the cursor has no related_id column, so this picks the
		// layout from the selected column names rather than from the data.
		boolean partyProduct = cursor.getColumnIndex("related_id") >= 0;
		while (cursor.moveToNext()) {
			ProductAnalysisBean bean = new ProductAnalysisBean();
			bean.setId(getInt(cursor, 0));
			bean.setPartyId(getLong(cursor, 1));
			if (partyProduct) {
				bean.setProductId(getLong(cursor, 3));
				bean.setSaleQty(getInt(cursor, 4));
				bean.setRemark(getString(cursor, 5));
			} else {
				bean.setProductId(getLong(cursor, 2));
				bean.setSaleQty(getInt(cursor, 3));
				bean.setRemark(getString(cursor, 4));
				Long remoteId = getLong(cursor, 5);
				// A null remote_id is stored as 0; party_product rows never set a remote id.
				bean.setRemoteId(remoteId == null ? 0L : remoteId);
			}
			list.add(bean);
		}
		return list;
	}

}
