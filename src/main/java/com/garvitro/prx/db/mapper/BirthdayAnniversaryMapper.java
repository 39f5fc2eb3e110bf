/*
 * Builds one Contacts per row, in cursor order, from the id, first name, birth date, anniversary
 * date and remote id in columns 0 to 4. Both dates are read with getDate.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.Contacts;

import java.util.ArrayList;
import java.util.List;

public class BirthdayAnniversaryMapper extends DbMapper<Contacts> {

	@Override
	protected List<Contacts> doMap(Cursor cursor) {
		List<Contacts> list = new ArrayList<Contacts>();

		while (cursor.moveToNext()) {
			Contacts contact = new Contacts();
			contact.setId(getInt(cursor, 0));
			contact.setFirstName(getString(cursor, 1));
			contact.setDob(getDate(cursor, 2));
			contact.setAnniversary(getDate(cursor, 3));
			contact.setRemoteId(getInt(cursor, 4));
			list.add(contact);
		}

		return list;

	}

}
