/*
 * Turns each row of a form-field query into a Field bean by column position, in cursor order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads form fields: _id, remote_id, label, type, mandatory, mapping.
 */
public class FieldMapper extends DbMapper<Field> {

	@Override
	protected List<Field> doMap(Cursor cursor) {
		List<Field> list = new ArrayList<Field>();
		while (cursor.moveToNext()) {
			Field bean = new Field();
			bean.setId(getInt(cursor, 0));
			// remote_id is stored as the field id, separate from the local _id.
			bean.setFieldId(getInt(cursor, 1));
			bean.setLabel(getString(cursor, 2));
			bean.setType(getString(cursor, 3));
			// mandatory is read as a flag.
			bean.setMandatory(getBoolean(cursor, 4));
			bean.setMapping(getString(cursor, 5));
			list.add(bean);
		}
		return list;
	}
}
