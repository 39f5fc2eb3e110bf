/*
 * Maps either brand rows or product_competitor rows to BrandBean, choosing how to read the columns
 * from the cursor's column count.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.BrandBean;

import java.util.ArrayList;
import java.util.List;

public class BrandMapper extends DbMapper<BrandBean> {

	/**
	 * brand rows: _id, party_id, brand_name, company_name, product_id, remark, net_rate, remote_id,
	 * sales_qty. product_competitor rows (8 columns): _id, party_id, related_id, product_id, qty,
	 * brand, company, price.
	 */
	@Override
	protected List<BrandBean> doMap(Cursor cursor) {
		List<BrandBean> list = new ArrayList<BrandBean>();
		// The choice is made once per cursor. Exactly 8 columns means product_competitor, and any
		// other count is read as a brand row.
		boolean competitor = cursor.getColumnCount() == 8;
		while (cursor.moveToNext()) {
			BrandBean brand = new BrandBean();
			brand.setId(getInt(cursor, 0));
			brand.setPartyId(getLong(cursor, 1, 0L));
			// Competitor rows skip related_id in column 2, keep the price as the net rate, and set
			// no remark or remote id.
			if (competitor) {
				brand.setProductId(getLong(cursor, 3, 0L));
				brand.setSalesQty(getLong(cursor, 4, 0L));
				brand.setBrandName(getString(cursor, 5));
				brand.setCompanyName(getString(cursor, 6));
				brand.setNetRate(getDouble(cursor, 7));
			} else {
				brand.setBrandName(getString(cursor, 2));
				brand.setCompanyName(getString(cursor, 3));
				brand.setProductId(getLong(cursor, 4, 0L));
				brand.setRemark(getString(cursor, 5));
				brand.setNetRate(getDouble(cursor, 6));
				brand.setRemoteId(getLong(cursor, 7, 0L));
				brand.setSalesQty(getLong(cursor, 8, 0L));
			}
			list.add(brand);
		}
		return list;
	}

	/**
	 * Used for ids and quantities so that null reads as 0L, whereas DbMapper's two-argument
	 * getLong returns null.
	 */
	private Long getLong(Cursor cursor, int index, Long defaultValue) {
		return cursor.isNull(index) ? defaultValue : cursor.getLong(index);
	}

}
