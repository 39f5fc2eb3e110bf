/*
 * Turns sync log rows into SyncResult objects, one per row in cursor order, reading columns by
 * position as listed on the class.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.activity.SyncResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads sync_log rows: _id, ts, inet, track, up_size, down_size, msg, status.
 */
public class SynclogMapper extends DbMapper<SyncResult> {

	@Override
	protected List<SyncResult> doMap(Cursor cursor) {
		List<SyncResult> list = new ArrayList<SyncResult>();
		while (cursor.moveToNext()) {
			SyncResult bean = new SyncResult();
			bean.setId(getInt(cursor, 0));
			bean.setTimestamp(getString(cursor, 1));
			bean.setInet(getInt(cursor, 2));
			bean.setTrack(getInt(cursor, 3));
			// Upload and download sizes fall back to 0 for a null column; inet and track are read
			// without a default.
			bean.setUploadSize(getInt(cursor, 4, Integer.valueOf(0)));
			bean.setDownloadSize(getInt(cursor, 5, Integer.valueOf(0)));
			bean.setMsg(getString(cursor, 6));
			bean.setStatus(getBoolean(cursor, 7));
			list.add(bean);
		}
		return list;
	}
}
