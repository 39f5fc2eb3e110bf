/*
 * Maps each cursor row to an ExpensesBean by column position and returns the beans in cursor
 * order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.ExpensesBean;

import java.util.ArrayList;
import java.util.List;

public class ExpenseMapper extends DbMapper<ExpensesBean> {

	/**
	 * Columns: _id, remote_id, report_date, stay_id, stay, remark, distance, travel_mode,
	 * expense_type. The expense lines are loaded separately.
	 */
	@Override
	protected List<ExpensesBean> doMap(Cursor cursor) {
		List<ExpensesBean> list = new ArrayList<ExpensesBean>();
		while (cursor.moveToNext()) {
			ExpensesBean bean = new ExpensesBean();
			bean.setId(getInt(cursor, 0));
			bean.setRemoteId(getLong(cursor, 1));
			// report_date goes through getDate, so the bean holds a date rather than the raw text.
			bean.setReportDate(getDate(cursor, 2));
			bean.setStayId(getLong(cursor, 3));
			bean.setStay(getString(cursor, 4));
			bean.setRemark(getString(cursor, 5));
			// stay_id and remote_id are read as longs and distance as an int; none of the three
			// gets a default here.
			bean.setDistance(getInt(cursor, 6));
			bean.setTravelMode(getString(cursor, 7));
			bean.setExpenseType(getString(cursor, 8));
			list.add(bean);
		}
		return list;
	}

}
