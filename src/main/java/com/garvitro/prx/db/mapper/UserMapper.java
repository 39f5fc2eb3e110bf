/*
 * Turns each row of a users query into one User, in cursor order, reading every column by
 * position. The query's select list must therefore keep the order given in the class comment.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads users rows: _id, remote_id, first_name, last_name, dob, manager_id, designation, emp_code,
 * hq, hqStr, manager, start_time, end_time, mobile, email_id.
 */
public class UserMapper extends DbMapper<User> {

	@Override
	protected List<User> doMap(Cursor cursor) {
		List<User> list = new ArrayList<User>();
		while (cursor.moveToNext()) {
			User bean = new User();
			bean.setId(getInt(cursor, 0));
			// The three-argument getInt calls pass 0 as the default for remote_id, manager_id and
			// hq.
			bean.setRemoteId(getInt(cursor, 1, Integer.valueOf(0)));
			bean.setFirstName(getString(cursor, 2));
			bean.setLastName(getString(cursor, 3));
			bean.setDob(getDate(cursor, 4));
			bean.setManagerId(getInt(cursor, 5, Integer.valueOf(0)));
			bean.setDesignation(getString(cursor, 6));
			bean.setEmpCode(getString(cursor, 7));
			bean.setHq(getInt(cursor, 8, Integer.valueOf(0)));
			bean.setHqStr(getString(cursor, 9));
			bean.setManager(getString(cursor, 10));
			bean.setStartTime(getString(cursor, 11));
			bean.setEndTime(getString(cursor, 12));
			// Column 13 is mobile and is stored as the user's contact number.
			bean.setContactno(getString(cursor, 13));
			bean.setEmail(getString(cursor, 14));
			list.add(bean);
		}
		return list;
	}
}
