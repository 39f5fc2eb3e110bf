/*
 * Maps each test paper row to a TestPaperBean by column position, keeping cursor order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.TestPaperBean;

import java.util.ArrayList;
import java.util.List;

public class TestPaperMapper extends DbMapper<TestPaperBean> {

	/**
	 * Columns: _id, remote_id, title, desc, interactive.
	 */
	@Override
	protected List<TestPaperBean> doMap(Cursor cursor) {
		List<TestPaperBean> list = new ArrayList<TestPaperBean>();
		while (cursor.moveToNext()) {
			TestPaperBean paper = new TestPaperBean();
			paper.setId(getInt(cursor, 0));
			paper.setRemoteId(getInt(cursor, 1, 0));
			paper.setTitle(getString(cursor, 2));
			paper.setDesc(getString(cursor, 3));
			// interactive is kept as an int, not a boolean, and reads as 0 when the column is
			// null.
			paper.setInteractive(getInt(cursor, 4, 0));
			list.add(paper);
		}
		return list;
	}
}
