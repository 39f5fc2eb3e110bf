/*
 * Maps each study material row to a StudyMaterialBean by column position, one bean per row in
 * cursor order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.StudyMaterialBean;

import java.util.ArrayList;
import java.util.List;

public class StudyMaterialMapper extends DbMapper<StudyMaterialBean> {

	/**
	 * Columns: _id, test_id, html_content, url, local_path, type.
	 */
	@Override
	protected List<StudyMaterialBean> doMap(Cursor cursor) {
		List<StudyMaterialBean> list = new ArrayList<StudyMaterialBean>();
		while (cursor.moveToNext()) {
			StudyMaterialBean material = new StudyMaterialBean();
			material.setId(getInt(cursor, 0));
			// Only test_id gets a 0 default for a null column; html_content, url, local_path and
			// type are passed through as read.
			material.setTestId(getInt(cursor, 1, 0));
			material.setHtmlContent(getString(cursor, 2));
			material.setUrl(getString(cursor, 3));
			material.setLocalPath(getString(cursor, 4));
			material.setType(getString(cursor, 5));
			list.add(material);
		}
		return list;
	}
}
