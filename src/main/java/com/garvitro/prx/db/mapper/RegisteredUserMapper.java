/*
 * Maps each registered-user row to a RegisteredUser, one bean per row in cursor order, reading
 * columns by position as listed on the class.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.RegisteredUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the registered_user row: _id, userName, token, regDate, activationDate, logo.
 */
public class RegisteredUserMapper extends DbMapper<RegisteredUser> {

	@Override
	protected List<RegisteredUser> doMap(Cursor cursor) {
		List<RegisteredUser> list = new ArrayList<RegisteredUser>();
		while (cursor.moveToNext()) {
			RegisteredUser bean = new RegisteredUser();
			bean.setId(getInt(cursor, 0));
			bean.setUserName(getString(cursor, 1));
			bean.setToken(getString(cursor, 2));
			// Both dates go through getDate, so the stored text must be in the form that helper
			// parses.
			bean.setRegDate(getDate(cursor, 3));
			bean.setActivationDate(getDate(cursor, 4));
			bean.setLogo(getString(cursor, 5));
			list.add(bean);
		}
		return list;
	}
}
