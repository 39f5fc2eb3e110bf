/*
 * Maps the rows of gifts given to parties to GiftBean objects, in cursor order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.GiftBean;

import java.util.ArrayList;
import java.util.List;

public class ContactGiftMapper extends DbMapper<GiftBean> {

	/**
	 * Columns: _id, gift_id, party_id, qty, gift_date, gift_name.
	 */
	@Override
	protected List<GiftBean> doMap(Cursor cursor) {
		List<GiftBean> list = new ArrayList<GiftBean>();
		while (cursor.moveToNext()) {
			GiftBean gift = new GiftBean();
			gift.setId(getInt(cursor, 0));
			gift.setGiftId(getInt(cursor, 1, 0));
			gift.setPartyId(getInt(cursor, 2, 0));
			gift.setQty(getInt(cursor, 3, 0));
			// gift_date is parsed into the report date, and null gift, party and quantity values
			// read as 0.
			gift.setReportDate(getDate(cursor, 4));
			gift.setGift(getString(cursor, 5));
			list.add(gift);
		}
		return list;
	}

}
