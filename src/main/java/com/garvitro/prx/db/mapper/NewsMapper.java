/*
 * Builds one News item per cursor row by column position and returns the items in cursor order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.News;

import java.util.ArrayList;
import java.util.List;

public class NewsMapper extends DbMapper<News> {

	/**
	 * Columns: _id, remote_id, applicable_for, message, post_date.
	 */
	@Override
	protected List<News> doMap(Cursor cursor) {
		List<News> list = new ArrayList<News>();
		while (cursor.moveToNext()) {
			News news = new News();
			news.setId(getInt(cursor, 0));
			// A null remote_id becomes 0; the local _id takes no default.
			news.setRemoteId(getInt(cursor, 1, 0));
			news.setApplicableFor(getString(cursor, 2));
			news.setMessage(getString(cursor, 3));
			news.setPostDate(getDate(cursor, 4));
			list.add(news);
		}
		return list;
	}
}
