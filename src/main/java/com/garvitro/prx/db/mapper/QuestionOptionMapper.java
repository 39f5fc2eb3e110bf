package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.QuestionOptionBean;

import java.util.ArrayList;
import java.util.List;

public class QuestionOptionMapper extends DbMapper<QuestionOptionBean> {

	/**
	 * Reads the leading columns _id, remote_id, title of the row; the option's question id is not
	 * among the selected columns.
	 */
	@Override
	protected List<QuestionOptionBean> doMap(Cursor cursor) {
		List<QuestionOptionBean> list = new ArrayList<QuestionOptionBean>();
		while (cursor.moveToNext()) {
			QuestionOptionBean option = new QuestionOptionBean();
			option.setId(getInt(cursor, 0));
			option.setRemoteId(getInt(cursor, 1, 0));
			option.setTitle(getString(cursor, 2));
			list.add(option);
		}
		return list;
	}
}
