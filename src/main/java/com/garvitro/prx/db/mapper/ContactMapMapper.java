package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads contacts (remote_id, type, name, id) into one map from the party name to its local id.
 * Rows without a name are left out.
 */
public class ContactMapMapper extends DbMapper<Map<String, Integer>> {

	@Override
	protected List<Map<String, Integer>> doMap(Cursor cursor) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		while (cursor.moveToNext()) {
			String name = getString(cursor, 2);
			if (name != null) {
				map.put(name, getInt(cursor, 3));
			}
		}
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		list.add(map);
		return list;
	}
}
