/*
 * Maps each module row to one TranningModuleBean, in cursor order, by column position; an empty
 * cursor gives an empty list.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.TranningModuleBean;

import java.util.ArrayList;
import java.util.List;

public class TranningModuleMapper extends DbMapper<TranningModuleBean> {

	/**
	 * Columns: _id, remote_id, title, desc.
	 */
	@Override
	protected List<TranningModuleBean> doMap(Cursor cursor) {
		List<TranningModuleBean> list = new ArrayList<TranningModuleBean>();
		while (cursor.moveToNext()) {
			TranningModuleBean module = new TranningModuleBean();
			module.setId(getInt(cursor, 0));
			// remote_id reads 0 when null; title and desc are text read as is.
			module.setRemoteId(getInt(cursor, 1, 0));
			module.setTitle(getString(cursor, 2));
			module.setDesc(getString(cursor, 3));
			list.add(module);
		}
		return list;
	}
}
