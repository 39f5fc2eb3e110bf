/*
 * Turns each party_mapping row into a PartyMappingBean that pairs a party with a related id, in
 * cursor order; an empty cursor gives an empty list.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.PartyMappingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads party_mapping rows: _id, party_id, related_id.
 */
public class PartyMappingMapper extends DbMapper<PartyMappingBean> {

	@Override
	protected List<PartyMappingBean> doMap(Cursor cursor) {
		List<PartyMappingBean> list = new ArrayList<PartyMappingBean>();
		while (cursor.moveToNext()) {
			PartyMappingBean bean = new PartyMappingBean();
			bean.setId(getInt(cursor, 0));
			bean.setPartyId(getInt(cursor, 1));
			// related_id takes no default.
			bean.setRelatedId(getInt(cursor, 2));
			list.add(bean);
		}
		return list;
	}
}
