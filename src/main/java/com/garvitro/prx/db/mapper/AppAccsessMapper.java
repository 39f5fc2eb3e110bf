/*
 * Maps each app_access row to an AppAccsessBean, in cursor order, reading the columns by position.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.AppAccsessBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads app_access rows: _id, role_id, name, description, access.
 */
public class AppAccsessMapper extends DbMapper<AppAccsessBean> {

	@Override
	protected List<AppAccsessBean> doMap(Cursor cursor) {
		List<AppAccsessBean> list = new ArrayList<AppAccsessBean>();
		while (cursor.moveToNext()) {
			AppAccsessBean bean = new AppAccsessBean();
			bean.setId(getInt(cursor, 0));
			bean.setRoleId(getInt(cursor, 1));
			bean.setName(getString(cursor, 2));
			bean.setDescription(getString(cursor, 3));
			// Access is true only for a stored 1, "1" or "true" in any case; null and every other
			// value read as false.
			bean.setAccess(getBoolean(cursor, 4));
			list.add(bean);
		}
		return list;
	}
}
