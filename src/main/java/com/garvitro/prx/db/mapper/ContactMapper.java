/*
 * Maps the full contact row, columns 0 to 47, into ContactData. doMap makes one object per row,
 * and the static mapContactData handles a single row. Columns 0 to 37 follow the same order as
 * AreaPartyMapper.mapContactData. Columns 38 to 47 add outstanding, credit limit, price policy,
 * rating, party status, the related party, warehouse, discount policy and the block-order flag.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.ContactData;

import java.util.ArrayList;
import java.util.List;

public class ContactMapper extends DbMapper<ContactData> {

	@Override
	protected List<ContactData> doMap(Cursor cursor) {
		List<ContactData> list = new ArrayList<ContactData>();

		while (cursor.moveToNext()) {
			list.add(mapContactData(cursor));
		}

		return list;
	}

	/**
	 * Reads only the current row and leaves the cursor where it is, so the caller must move it
	 * onto a row first.
	 */
	public static ContactData mapContactData(Cursor cursor) {
		ContactData contact = new ContactData();
		contact.setId(getInt(cursor, 0));
		contact.setRemoteId(getInt(cursor, 1));
		contact.setType(getInt(cursor, 2));
		contact.setMclNo(getString(cursor, 3));
		// User id, status, outstanding, credit limit and rating use the three-argument read with
		// 0. The other int columns use the plain form.
		contact.setUserId(getInt(cursor, 4, Integer.valueOf(0)));
		contact.setName(getString(cursor, 5));
		contact.setAddress1(getString(cursor, 6));
		contact.setAddress2(getString(cursor, 7));
		contact.setAddress3(getString(cursor, 8));
		contact.setCategory(getString(cursor, 9));
		contact.setSpecialization(getString(cursor, 10));
		contact.setMobile(getString(cursor, 11));
		contact.setAreaId(getInt(cursor, 12));
		contact.setCityId(getInt(cursor, 13));
		contact.setContactPerson(getString(cursor, 14));
		contact.setContactNo(getString(cursor, 15));
		contact.setGender(getString(cursor, 16));
		contact.setClinicName(getString(cursor, 17));
		contact.setPincode(getString(cursor, 18));
		contact.setQualification(getString(cursor, 19));
		contact.setPreferredCallDays(getString(cursor, 20));
		contact.setPreferredCallTime(getString(cursor, 21));
		contact.setComment(getString(cursor, 22));
		contact.setStatus(getInt(cursor, 23, Integer.valueOf(0)));
		contact.setAnniversary(getDate(cursor, 24));
		contact.setDob(getDate(cursor, 25));
		contact.setEmail(getString(cursor, 26));
		contact.setWebsite(getString(cursor, 27));
		contact.setLat(getString(cursor, 28));
		contact.setLng(getString(cursor, 29));
		contact.setPartyCode(getString(cursor, 30));
		contact.setArea(getString(cursor, 31));
		contact.setCity(getString(cursor, 32));
		contact.setPatientCount(getInt(cursor, 33));
		contact.setDayofwrkng(getString(cursor, 34));
		contact.setRegtno(getString(cursor, 35));
		contact.setPartyData(getString(cursor, 36));

		contact.setPartyTypeId(getInt(cursor, 37));
		contact.setOutstanding(getInt(cursor, 38, Integer.valueOf(0)));
		contact.setCreditLimit(getInt(cursor, 39, Integer.valueOf(0)));
		// The price policy id and the related party id in column 43 are read as longs.
		contact.setPricePolicyId(getLong(cursor, 40));
		contact.setRating(getInt(cursor, 41, Integer.valueOf(0)));
		contact.setPartyStatus(getString(cursor, 42));
		contact.setRelatedPartyId(getLong(cursor, 43));
		contact.setRelatedParty(getString(cursor, 44));
		contact.setWarehouse(getString(cursor, 45));
		contact.setDiscountPolicy(getString(cursor, 46));
		// Column 47 is read with getBoolean into the block-order flag.
		contact.setBlockOrder(getBoolean(cursor, 47));

		return contact;
	}

}
