package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.PushMsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one row per chat contact: the columns of PushMsgMapper (the latest message), then
 * user_name and the unread count.
 */
public class NotificationContactMapper extends DbMapper<PushMsgBean> {

	@Override
	protected List<PushMsgBean> doMap(Cursor cursor) {
		List<PushMsgBean> list = new ArrayList<PushMsgBean>();
		while (cursor.moveToNext()) {
			PushMsgBean bean = PushMsgMapper.mapPushMessageData(cursor);
			bean.setUsername(getString(cursor, 9));
			bean.setUnreadCount(getInt(cursor, 10));
			list.add(bean);
		}
		return list;
	}
}
