/*
 * Reads each row into one DCR, in cursor order, from 22 columns. These are the ids, the DCR and
 * posting dates, the area, the work type text and id, the two allowance strings, the stay, a
 * remark, the miscellaneous text, the coordinates, the browser type, the distance, an active flag
 * and the location.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.WorkTypeENUM;

import java.util.ArrayList;
import java.util.List;

public class DCRMapper extends DbMapper<DCR> {

	@Override
	protected List<DCR> doMap(Cursor cursor) {

		List<DCR> list = new ArrayList<DCR>();
		while (cursor.moveToNext()) {
			DCR dcr = new DCR();

			dcr.setId(getInt(cursor, 0));
			dcr.setRemoteId(getInt(cursor, 1));
			dcr.setDcrDate(getDate(cursor, 2));
			dcr.setPostingDate(getDate(cursor, 3));
			dcr.setAreaId(getInt(cursor, 4, Integer.valueOf(0)));

			dcr.setArea(getString(cursor, 5));
			dcr.setWorkType(getString(cursor, 6));
			dcr.setDcrOrder(getInt(cursor, 7));
			dcr.setTa(getString(cursor, 8));
			dcr.setDa(getString(cursor, 9));
			dcr.setStayAtId(getInt(cursor, 10, Integer.valueOf(0)));
			dcr.setStayAt(getString(cursor, 11));
			dcr.setRemark(getString(cursor, 12));
			dcr.setWorkTypeId(getInt(cursor, 13, Integer.valueOf(0)));
			// Column 14 holds a label that getByLabel turns into a WorkTypeENUM, while column 6
			// keeps the raw work type string.
			dcr.setWorkTypeEnum(WorkTypeENUM.getByLabel(getString(cursor, 14)));
			dcr.setMiscellaneous(getString(cursor, 15));
			// Longitude is column 16 and latitude is column 17, the reverse of the lat-then-lng
			// order the contact mappers read.
			dcr.setLongitude(getString(cursor, 16));
			dcr.setLatitude(getString(cursor, 17));

			dcr.setBrowserType(getString(cursor, 18));
			dcr.setDistance(getInt(cursor, 19));
			dcr.setActive(getBoolean(cursor, 20));
			dcr.setLocation(getString(cursor, 21));

			list.add(dcr);
		}
		return list;
	}

}
