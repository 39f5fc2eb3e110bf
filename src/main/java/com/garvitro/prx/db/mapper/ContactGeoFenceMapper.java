/*
 * Reads a narrow contact projection for location use. Columns 0 to 8 hold the remote id, latitude
 * and longitude, then name, mobile, address, area, city and specialization. The local id is never
 * set, and the coordinates stay strings as the cursor gives them.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.ContactData;

import java.util.ArrayList;
import java.util.List;

public class ContactGeoFenceMapper extends DbMapper<ContactData> {

	@Override
	protected List<ContactData> doMap(Cursor cursor) {

		List<ContactData> contacts = new ArrayList<ContactData>();
		while (cursor.moveToNext()) {
			ContactData contact = new ContactData();
			contact.setRemoteId(getInt(cursor, 0));
			contact.setLat(getString(cursor, 1));
			contact.setLng(getString(cursor, 2));
			contact.setName(getString(cursor, 3));
			contact.setMobile(getString(cursor, 4));
			contact.setAddress1(getString(cursor, 5));
			contact.setArea(getString(cursor, 6));
			contact.setCity(getString(cursor, 7));
			contact.setSpecialization(getString(cursor, 8));
			contacts.add(contact);
		}

		return contacts;
	}

}
