/*
 * Turns each row into a CategoryOrder holding category, amount and count. The amount read passes
 * Double 0 as an extra argument, while count uses the plain two-argument read.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.CategoryOrder;

import java.util.ArrayList;
import java.util.List;

public class CategoryOrderMapper extends DbMapper<CategoryOrder> {

	@Override
	protected List<CategoryOrder> doMap(Cursor cursor) {

		List<CategoryOrder> list = new ArrayList<CategoryOrder>();
		while (cursor.moveToNext()) {
			CategoryOrder order = new CategoryOrder();
			order.setCategory(getString(cursor, 0));
			order.setAmount(getDouble(cursor, 1, Double.valueOf(0)));
			order.setCount(getInt(cursor, 2));
			list.add(order);
		}
		return list;
	}

}
