/*
 * Maps each cursor row to a DcrFiles bean by fixed column position and returns them in cursor
 * order. The query must select its columns in exactly the documented order, because no column
 * names are looked up.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.DcrFiles;

import java.util.ArrayList;
import java.util.List;

public class DcrFileMapper extends DbMapper<DcrFiles> {

	/**
	 * Columns: _id, report_date, image_path, image_type, remote_id, url, sync.
	 */
	@Override
	protected List<DcrFiles> doMap(Cursor cursor) {
		List<DcrFiles> list = new ArrayList<DcrFiles>();
		while (cursor.moveToNext()) {
			DcrFiles file = new DcrFiles();
			file.setId(getInt(cursor, 0));
			file.setReportDate(getDate(cursor, 1));
			file.setImagePath(getString(cursor, 2));
			file.setImageType(getString(cursor, 3));
			// No default is passed here, unlike the type and status columns in other mappers.
			file.setRemoteId(getInt(cursor, 4));
			file.setUrl(getString(cursor, 5));
			file.setSync(getBoolean(cursor, 6));
			list.add(file);
		}
		return list;
	}

}
