/*
 * Converts each error_log row into an ErrorBean and keeps cursor order; the date and time columns
 * are copied as strings and are not parsed.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.ErrorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads error_log rows: _id, error_text, tag, error_date, error_time, line_number.
 */
public class ErrorMapper extends DbMapper<ErrorBean> {

	@Override
	protected List<ErrorBean> doMap(Cursor cursor) {
		List<ErrorBean> list = new ArrayList<ErrorBean>();
		while (cursor.moveToNext()) {
			ErrorBean bean = new ErrorBean();
			bean.setId(getInt(cursor, 0));
			bean.setError(getString(cursor, 1));
			bean.setTag(getString(cursor, 2));
			bean.setDate(getString(cursor, 3));
			bean.setTime(getString(cursor, 4));
			// A null line_number becomes 0, so every bean carries a line number even when the
			// logged error had none.
			bean.setLineNumber(getInt(cursor, 5, Integer.valueOf(0)));
			list.add(bean);
		}
		return list;
	}
}
