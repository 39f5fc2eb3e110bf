package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads all rows into one map from column 0 (remote id) to column 1 (local id).
 */
public class RemoteLocalIdMapper extends DbMapper<Map<Integer, Integer>> {

	@Override
	protected List<Map<Integer, Integer>> doMap(Cursor cursor) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		while (cursor.moveToNext()) {
			map.put(getInt(cursor, 0), getInt(cursor, 1));
		}
		List<Map<Integer, Integer>> list = new ArrayList<Map<Integer, Integer>>();
		list.add(map);
		return list;
	}
}
