package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.PushMsgBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PushMsgMapper extends DbMapper<PushMsgBean> {

	@Override
	protected List<PushMsgBean> doMap(Cursor cursor) {
		List<PushMsgBean> list = new ArrayList<PushMsgBean>();
		while (cursor.moveToNext()) {
			list.add(mapPushMessageData(cursor));
		}
		return list;
	}

	/**
	 * Reads the current row: _id, notif_date, title, message, type, notif_time, remote_id,
	 * user_id, report_date. Null numbers read as 0. Static so that cursor adapters can use it.
	 */
	public static PushMsgBean mapPushMessageData(Cursor cursor) {
		PushMsgBean bean = new PushMsgBean();
		bean.setId(cursor.isNull(0) ? null : cursor.getInt(0));
		bean.setNotifDate(CommonUtils.toDate(cursor.getString(1)));
		bean.setTitle(cursor.getString(2));
		bean.setMessage(cursor.getString(3));
		bean.setType(cursor.getString(4));
		bean.setNotifTime(cursor.getString(5));
		bean.setRemoteId(cursor.isNull(6) ? 0 : cursor.getInt(6));
		bean.setUserId(cursor.isNull(7) ? 0 : cursor.getLong(7));
		bean.setReportDate(CommonUtils.toDate(cursor.getString(8)));
		return bean;
	}
}
