/*
 * Maps chat message rows to ChattingBean objects, in cursor order, reading the columns by
 * position.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.ChattingBean;

import java.util.ArrayList;
import java.util.List;

public class ChattingMapper extends DbMapper<ChattingBean> {

	/**
	 * Columns: _id, from_id, from_name, to_id, msg, msg_date, msg_timestamp, to_type, sync,
	 * read_status, remote_id. Null numbers read as 0.
	 */
	@Override
	protected List<ChattingBean> doMap(Cursor cursor) {
		List<ChattingBean> list = new ArrayList<ChattingBean>();
		while (cursor.moveToNext()) {
			ChattingBean bean = new ChattingBean();
			bean.setId(getInt(cursor, 0));
			bean.setFromId(getInt(cursor, 1, 0));
			bean.setFromName(getString(cursor, 2));
			bean.setToId(getInt(cursor, 3, 0));
			bean.setMsg(getString(cursor, 4));
			// msg_date is parsed from its stored text, while msg_timestamp keeps its raw long
			// value.
			bean.setMsgDate(getDate(cursor, 5));
			// This is read directly because DbMapper has no long getter that takes a default; a
			// null timestamp becomes 0.
			bean.setTimeStamp(cursor.isNull(6) ? 0 : cursor.getLong(6));
			bean.setToType(getInt(cursor, 7, 0));
			// sync is true only for a stored 1, "1" or "true"; null reads as false.
			bean.setSync(getBoolean(cursor, 8));
			bean.setReadStatus(getInt(cursor, 9, 0));
			bean.setRemoteId(getInt(cursor, 10, 0));
			list.add(bean);
		}
		return list;
	}
}
