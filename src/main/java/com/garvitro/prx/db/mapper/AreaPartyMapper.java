/*
 * Folds rows that repeat an id in column 0 into one AreaMaster per id, keeping the order in which
 * ids first appear. Each row can add one area-to-count entry to that object's party count map. The
 * static mapContactData is separate: it reads one positioned row of 38 contact columns in the same
 * order that ContactMapper.mapContactData uses for columns 0 to 37.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.ContactData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaPartyMapper extends DbMapper<AreaMaster> {

	@Override
	protected List<AreaMaster> doMap(Cursor cursor) {

		List<AreaMaster> list = new ArrayList<AreaMaster>();
		// The keys are the ids from column 0. Later rows for the same id use this map to reach the
		// object already added to the list.
		Map<Integer, AreaMaster> map = new HashMap<Integer, AreaMaster>();

		while (cursor.moveToNext()) {
			Integer id = getInt(cursor, 0);

			AreaMaster data = map.get(id);
			// On the first row for an id, the remote id, value and city are read, and only then.
			// Later rows for that id do not change them.
			if (data == null) {
				data = new AreaMaster();
				list.add(data);
				map.put(id, data);
				data.setRemoteId(id);
				data.setValue(getString(cursor, 1));
				data.setCity(getString(cursor, 2));
			}

			// A row with a null area adds nothing, so an id seen only with null areas keeps an
			// empty count map. A repeated area replaces the earlier count. For example, rows for
			// id 7 with (3, North) and (5, South) give one AreaMaster holding {North=3, South=5}.
			String area = getString(cursor, 4);
			if (area != null) {
				int count = getInt(cursor, 3, Integer.valueOf(0));
				data.getPartyCount().put(area, count);
			}

		}

		return list;
	}

	/**
	 * Reads only the row the cursor is on now and does not move the cursor, so the caller must
	 * position it first.
	 */
	public static ContactData mapContactData(Cursor cursor) {
		ContactData data = new ContactData();
		data.setId(getInt(cursor, 0));
		data.setRemoteId(getInt(cursor, 1));
		data.setType(getInt(cursor, 2));
		data.setMclNo(getString(cursor, 3));
		data.setUserId(getInt(cursor, 4, Integer.valueOf(0)));
		data.setName(getString(cursor, 5));
		data.setAddress1(getString(cursor, 6));
		data.setAddress2(getString(cursor, 7));
		data.setAddress3(getString(cursor, 8));
		data.setCategory(getString(cursor, 9));
		data.setSpecialization(getString(cursor, 10));
		data.setMobile(getString(cursor, 11));
		data.setAreaId(getInt(cursor, 12));
		data.setCityId(getInt(cursor, 13));
		data.setContactPerson(getString(cursor, 14));
		data.setContactNo(getString(cursor, 15));
		data.setGender(getString(cursor, 16));
		data.setClinicName(getString(cursor, 17));
		data.setPincode(getString(cursor, 18));
		data.setQualification(getString(cursor, 19));
		data.setPreferredCallDays(getString(cursor, 20));
		data.setPreferredCallTime(getString(cursor, 21));
		data.setComment(getString(cursor, 22));
		data.setStatus(getInt(cursor, 23, Integer.valueOf(0)));
		data.setAnniversary(getDate(cursor, 24));
		data.setDob(getDate(cursor, 25));
		data.setEmail(getString(cursor, 26));
		data.setWebsite(getString(cursor, 27));
		data.setLat(getString(cursor, 28));
		data.setLng(getString(cursor, 29));
		data.setPartyCode(getString(cursor, 30));
		data.setArea(getString(cursor, 31));
		data.setCity(getString(cursor, 32));
		data.setPatientCount(getInt(cursor, 33));
		data.setDayofwrkng(getString(cursor, 34));
		data.setRegtno(getString(cursor, 35));
		data.setPartyData(getString(cursor, 36));
		data.setPartyTypeId(getInt(cursor, 37));

		return data;
	}

}
