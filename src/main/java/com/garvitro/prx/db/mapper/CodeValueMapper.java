/*
 * Maps every row to one CodeValue, in cursor order. The id and code id are copied as ints, and the
 * type, value and the two parameters are copied as strings, from columns 0 to 5.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.CodeValue;

import java.util.ArrayList;
import java.util.List;

public class CodeValueMapper extends DbMapper<CodeValue> {

	@Override
	protected List<CodeValue> doMap(Cursor cursor) {

		List<CodeValue> list = new ArrayList<CodeValue>();

		while (cursor.moveToNext()) {
			CodeValue codeValue = new CodeValue();

			codeValue.setId(getInt(cursor, 0));
			codeValue.setCodeId(getInt(cursor, 1));
			codeValue.setType(getString(cursor, 2));
			codeValue.setValue(getString(cursor, 3));
			codeValue.setParam1(getString(cursor, 4));
			codeValue.setParam2(getString(cursor, 5));

			list.add(codeValue);
		}

		return list;
	}

}
