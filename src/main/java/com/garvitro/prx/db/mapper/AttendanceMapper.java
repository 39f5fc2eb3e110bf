/*
 * Maps attendance rows to Attendance beans in cursor order, keeping the coordinates and the
 * timestamp as stored text.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.Attendance;

import java.util.ArrayList;
import java.util.List;

public class AttendanceMapper extends DbMapper<Attendance> {

	/**
	 * Columns: _id, latitude, longitude, timestamp, type.
	 */
	@Override
	protected List<Attendance> doMap(Cursor cursor) {
		List<Attendance> list = new ArrayList<Attendance>();
		while (cursor.moveToNext()) {
			Attendance attendance = new Attendance();
			attendance.setId(getInt(cursor, 0));
			attendance.setLatitude(getString(cursor, 1));
			attendance.setLongitude(getString(cursor, 2));
			attendance.setTimestamp(getString(cursor, 3));
			// A null type reads as 0, while a null _id stays null.
			attendance.setType(getInt(cursor, 4, 0));
			list.add(attendance);
		}
		return list;
	}

}
