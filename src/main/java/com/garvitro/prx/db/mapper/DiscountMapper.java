/*
 * Maps each cursor row to a DiscountPolicy by column position and returns the policies in cursor
 * order; an empty cursor gives an empty list.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.DiscountPolicy;

import java.util.ArrayList;
import java.util.List;

public class DiscountMapper extends DbMapper<DiscountPolicy> {

	/**
	 * Columns: _id, remote_id, policy_name, range1, range2, discount_type. Null ranges and type
	 * read as 0.
	 */
	@Override
	protected List<DiscountPolicy> doMap(Cursor cursor) {
		List<DiscountPolicy> list = new ArrayList<DiscountPolicy>();
		while (cursor.moveToNext()) {
			DiscountPolicy policy = new DiscountPolicy();
			policy.setId(getInt(cursor, 0));
			// remote_id is read as a long with no default, unlike the 0-defaulted ranges and type
			// below.
			policy.setRemoteId(getLong(cursor, 1));
			policy.setPolicyname(getString(cursor, 2));
			policy.setRange1(getDouble(cursor, 3, 0d));
			policy.setRange2(getDouble(cursor, 4, 0d));
			policy.setDiscountType(getInt(cursor, 5, 0));
			list.add(policy);
		}
		return list;
	}
}
