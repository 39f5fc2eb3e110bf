/*
 * Maps each contacts_product link row to a ContactsProduct bean, in cursor order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.ContactsProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads contacts_product rows: _id, product_id, contact_id.
 */
public class ContactsProductMapper extends DbMapper<ContactsProduct> {

	@Override
	protected List<ContactsProduct> doMap(Cursor cursor) {
		List<ContactsProduct> list = new ArrayList<ContactsProduct>();
		while (cursor.moveToNext()) {
			ContactsProduct bean = new ContactsProduct();
			bean.setId(getInt(cursor, 0));
			// Null product and contact ids stay null, because getInt is called without a default.
			bean.setProductId(getInt(cursor, 1));
			bean.setContactId(getInt(cursor, 2));
			list.add(bean);
		}
		return list;
	}
}
