package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the short form of a work type: remote_id (also its id, which screens use), value, type.
 */
public class WorkTypeShortMapper extends DbMapper<WorkType> {

	@Override
	protected List<WorkType> doMap(Cursor cursor) {
		List<WorkType> list = new ArrayList<WorkType>();
		while (cursor.moveToNext()) {
			WorkType bean = new WorkType();
			bean.setRemoteId(getInt(cursor, 0, Integer.valueOf(0)));
			bean.setId(bean.getRemoteId());
			bean.setValue(getString(cursor, 1));
			bean.setType(WorkTypeENUM.getByLabel(getString(cursor, 2)));
			list.add(bean);
		}
		return list;
	}
}
