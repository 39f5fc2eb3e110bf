package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.DcrExpenses;

import java.util.ArrayList;
import java.util.List;

public class DcrExpenseMapper extends DbMapper<DcrExpenses> {

	/**
	 * Columns: expense_id, expense_type, value. The row id is not selected, so beans come back
	 * without an id.
	 */
	@Override
	protected List<DcrExpenses> doMap(Cursor cursor) {
		List<DcrExpenses> list = new ArrayList<DcrExpenses>();
		while (cursor.moveToNext()) {
			DcrExpenses expense = new DcrExpenses();
			expense.setExpenseId(getInt(cursor, 0, 0));
			expense.setExpenseType(getString(cursor, 1));
			expense.setExpenses(getInt(cursor, 2));
			list.add(expense);
		}
		return list;
	}

}
