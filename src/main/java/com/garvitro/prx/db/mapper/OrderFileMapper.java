/*
 * Maps each stored file row to an OrderFiles bean by column position and returns the beans in
 * cursor order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.OrderFiles;

import java.util.ArrayList;
import java.util.List;

public class OrderFileMapper extends DbMapper<OrderFiles> {

	/**
	 * Columns: _id, party_id, image_path, remote_id, url, sync, file_date, file_type, order_id,
	 * survey_id.
	 */
	@Override
	protected List<OrderFiles> doMap(Cursor cursor) {
		List<OrderFiles> list = new ArrayList<OrderFiles>();
		while (cursor.moveToNext()) {
			OrderFiles file = new OrderFiles();
			file.setId(getInt(cursor, 0));
			file.setPartyId(getInt(cursor, 1));
			file.setImagePath(getString(cursor, 2));
			file.setRemoteId(getInt(cursor, 3));
			file.setUrl(getString(cursor, 4));
			file.setSync(getBoolean(cursor, 5));
			// file_date is read through getDate.
			file.setFileDate(getDate(cursor, 6));
			file.setFileType(getString(cursor, 7));
			// order_id and survey_id are read with no default, unlike the 0 defaults used in
			// several other mappers.
			file.setOrderId(getInt(cursor, 8));
			file.setSurveyId(getInt(cursor, 9));
			list.add(file);
		}
		return list;
	}
}
