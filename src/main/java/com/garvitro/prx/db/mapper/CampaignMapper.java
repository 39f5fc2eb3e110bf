/*
 * Reads each row into one Campaign, in cursor order. Columns 0 to 8 give the id, the remote id as
 * a long, name, description, party type, the minimum and maximum party counts, days and status.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.Campaign;

import java.util.ArrayList;
import java.util.List;

public class CampaignMapper extends DbMapper<Campaign> {

	@Override
	protected List<Campaign> doMap(Cursor cursor) {
		List<Campaign> orders = new ArrayList<Campaign>();

		while (cursor.moveToNext()) {
			Campaign order = new Campaign();
			order.setId(getInt(cursor, 0));
			order.setRemoteId(getLong(cursor, 1));
			order.setName(getString(cursor, 2));
			order.setDescription(getString(cursor, 3));
			order.setPartyTypeId(getInt(cursor, 4));
			order.setMinPartyCount(getInt(cursor, 5));
			order.setMaxPartyCount(getInt(cursor, 6));
			order.setDays(getInt(cursor, 7));
			order.setStatus(getInt(cursor, 8));

			orders.add(order);
		}

		return orders;
	}
}
