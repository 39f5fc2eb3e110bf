package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads full contacts rows (the 48 columns of ContactMapper) and keeps the id, remote id, name,
 * anniversary and birthday.
 */
public class ContactsMapper extends DbMapper<Contacts> {

	@Override
	protected List<Contacts> doMap(Cursor cursor) {
		List<Contacts> list = new ArrayList<Contacts>();
		while (cursor.moveToNext()) {
			Contacts bean = new Contacts();
			bean.setId(getInt(cursor, 0));
			bean.setRemoteId(getInt(cursor, 1));
			bean.setFirstName(getString(cursor, 5));
			bean.setAnniversary(getDate(cursor, 24));
			bean.setDob(getDate(cursor, 25));
			list.add(bean);
		}
		return list;
	}
}
