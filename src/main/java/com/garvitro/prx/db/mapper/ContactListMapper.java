/*
 * Builds contact-list entries. doMap walks the cursor and hands each row to the static
 * mapContactData, which can also be called on a cursor the caller has already positioned.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListMapper extends DbMapper<ContactData> {

	@Override
	protected List<ContactData> doMap(Cursor cursor) {
		List<ContactData> list = new ArrayList<ContactData>();

		while (cursor.moveToNext()) {
			list.add(mapContactData(cursor));
		}

		return list;
	}

	/**
	 * Reads a list projection whose column numbers differ from the full contact layout in
	 * ContactMapper. It does not move the cursor.
	 */
	public static ContactData mapContactData(Cursor cursor) {

		ContactData contact = new ContactData();
		contact.setId(getInt(cursor, 0));
		contact.setRemoteId(getInt(cursor, 1));
		contact.setType(getInt(cursor, 2));
		contact.setName(getString(cursor, 3));
		contact.setEmail(getString(cursor, 4));
		contact.setMobile(getString(cursor, 5));
		contact.setLat(getString(cursor, 6));
		contact.setLng(getString(cursor, 7));
		contact.setArea(getString(cursor, 8));
		contact.setCity(getString(cursor, 9));
		contact.setAreaId(getInt(cursor, 10));
		contact.setLastVisitDate(getDate(cursor, 11));
		contact.setLastVisitTime(getString(cursor, 12));
		contact.setPartyCode(getString(cursor, 13));
		// Clinic name, category and address go through CommonUtils.emptyIfNull. The other string
		// fields are set exactly as read.
		contact.setClinicName(CommonUtils.emptyIfNull(getString(cursor, 14)));
		contact.setCategory(CommonUtils.emptyIfNull(getString(cursor, 15)));
		contact.setAddress1(CommonUtils.emptyIfNull(getString(cursor, 16)));
		// Column 17 is never read and party type starts at 18, so any query feeding this mapper
		// must keep that slot.
		contact.setPartyTypeId(getInt(cursor, 18));
		contact.setRating(getInt(cursor, 19));
		contact.setPartyStatus(getString(cursor, 20));
		contact.setSpecialization(getString(cursor, 21));
		contact.setStatus(getInt(cursor, 22));
		return contact;
	}

}
