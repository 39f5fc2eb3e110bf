/*
 * Maps each alert row of the cursor to an AlertBean, in cursor order, reading until the cursor has
 * no rows left.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.AlertBean;

import java.util.ArrayList;
import java.util.List;

public class AlertMapper extends DbMapper<AlertBean> {

	/**
	 * Columns: _id, user_id, related_user_id, type, name, message, alert_date, lat, lng.
	 */
	@Override
	protected List<AlertBean> doMap(Cursor cursor) {
		List<AlertBean> list = new ArrayList<AlertBean>();
		while (cursor.moveToNext()) {
			AlertBean alert = new AlertBean();
			alert.setId(getInt(cursor, 0));
			// Null user and related-user ids read as 0, while a null _id stays null.
			alert.setUserId(getInt(cursor, 1, 0));
			alert.setRelatedUserId(getInt(cursor, 2, 0));
			alert.setType(getString(cursor, 3));
			alert.setName(getString(cursor, 4));
			alert.setMessage(getString(cursor, 5));
			// alert_date is parsed from its stored yyyyMMdd text by getDate.
			alert.setCreatedDate(getDate(cursor, 6));
			alert.setLat(getString(cursor, 7));
			alert.setLng(getString(cursor, 8));
			list.add(alert);
		}
		return list;
	}
}
