/*
 * Maps each contacts_area link row to a ContactsArea bean, in cursor order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.ContactsArea;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads contacts_area rows: _id, area_id, contact_id, area_type.
 */
public class ContactsAreaMapper extends DbMapper<ContactsArea> {

	@Override
	protected List<ContactsArea> doMap(Cursor cursor) {
		List<ContactsArea> list = new ArrayList<ContactsArea>();
		while (cursor.moveToNext()) {
			ContactsArea bean = new ContactsArea();
			bean.setId(getInt(cursor, 0));
			// Null area and contact ids stay null here, because getInt is called without a
			// default.
			bean.setAreaId(getInt(cursor, 1));
			bean.setContactId(getInt(cursor, 2));
			bean.setAreaType(getString(cursor, 3));
			list.add(bean);
		}
		return list;
	}
}
