/*
 * Maps each row to one Broadcast, with no grouping and in cursor order. Columns 0 to 7 give the
 * ids, post date, message, city and the start and end dates. Column 8 is read with getBoolean into
 * the read flag.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.Broadcast;

import java.util.ArrayList;
import java.util.List;

public class BroadcastMapper extends DbMapper<Broadcast> {

	@Override
	protected List<Broadcast> doMap(Cursor cursor) {

		List<Broadcast> list = new ArrayList<Broadcast>();

		while (cursor.moveToNext()) {
			Broadcast broadcast = new Broadcast();

			broadcast.setId(getInt(cursor, 0));
			broadcast.setRemoteId(getInt(cursor, 1));
			broadcast.setPostDate(getDate(cursor, 2));
			broadcast.setMessage(getString(cursor, 3));
			broadcast.setCityId(getInt(cursor, 4));
			broadcast.setCity(getString(cursor, 5));
			broadcast.setStartDate(getDate(cursor, 6));
			broadcast.setEndDate(getDate(cursor, 7));
			broadcast.setRead(getBoolean(cursor, 8));

			list.add(broadcast);
		}

		return list;

	}

}
