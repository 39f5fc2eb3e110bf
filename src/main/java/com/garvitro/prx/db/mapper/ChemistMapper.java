package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.ContactData;

import java.util.ArrayList;
import java.util.List;

public class ChemistMapper extends DbMapper<ContactData> {

	@Override
	protected List<ContactData> doMap(Cursor cursor) {
		List<ContactData> list = new ArrayList<ContactData>();

		while (cursor.moveToNext()) {
			ContactData contact = new ContactData();
			contact.setId(getInt(cursor, 0));
			contact.setRemoteId(getInt(cursor, 1));
			contact.setType(getInt(cursor, 2));
			contact.setMclNo(getString(cursor, 3));
			contact.setUserId(getInt(cursor, 4, Integer.valueOf(0)));
			contact.setName(getString(cursor, 5));
			contact.setAreaId(getInt(cursor, 6));
			contact.setArea(getString(cursor, 7));

			// Address1 joins columns 8 and 9 with a comma. A part that is null is left out,
			// so a missing second part gives "Main St".
			String address1 = getString(cursor, 8);
			String address2 = getString(cursor, 9);
			contact.setAddress1(address1 == null ? (address2 == null ? "" : address2)
					: (address2 == null ? address1 : address1 + "," + address2));
			contact.setPartyTypeId(getInt(cursor, 10));

			list.add(contact);
		}
		return list;
	}

}
