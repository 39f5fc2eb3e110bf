/*
 * Builds one AreaMaster per row that holds only the country from column 0 and the state from
 * column 1. Every other field is left unset, and duplicate pairs stay as separate beans.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.AreaMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads country and state pairs.
 */
public class AreaStateMapper extends DbMapper<AreaMaster> {

	@Override
	protected List<AreaMaster> doMap(Cursor cursor) {
		List<AreaMaster> list = new ArrayList<AreaMaster>();
		while (cursor.moveToNext()) {
			AreaMaster bean = new AreaMaster();
			bean.setCountry(getString(cursor, 0));
			bean.setState(getString(cursor, 1));
			list.add(bean);
		}
		return list;
	}
}
