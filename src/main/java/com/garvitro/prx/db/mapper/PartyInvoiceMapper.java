/*
 * Builds one PartyInvoiceBean per cursor row by fixed column position and returns them in cursor
 * order. Amounts are read as doubles, the two dates go through getDate, and text columns such as
 * status are copied unchanged.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.PartyInvoiceBean;

import java.util.ArrayList;
import java.util.List;

public class PartyInvoiceMapper extends DbMapper<PartyInvoiceBean> {

	/**
	 * Columns: _id, remote_id, party_id, invoice_date, invoice_no, due_date, due_amount, remark,
	 * party_name, party_type, area, amount, status, received_amount, message. Null numbers read as
	 * 0.
	 */
	@Override
	protected List<PartyInvoiceBean> doMap(Cursor cursor) {
		List<PartyInvoiceBean> list = new ArrayList<PartyInvoiceBean>();
		while (cursor.moveToNext()) {
			PartyInvoiceBean invoice = new PartyInvoiceBean();
			// Only _id takes no default; remote_id and party_id read as 0 when null.
			invoice.setId(getInt(cursor, 0));
			invoice.setRemoteId(getInt(cursor, 1, 0));
			invoice.setPartyId(getInt(cursor, 2, 0));
			invoice.setInvoiceDate(getDate(cursor, 3));
			invoice.setInvoiceNo(getString(cursor, 4));
			invoice.setDueDate(getDate(cursor, 5));
			invoice.setDueAmount(getDouble(cursor, 6, 0d));
			invoice.setRemark(getString(cursor, 7));
			invoice.setPartyName(getString(cursor, 8));
			invoice.setPartyType(getString(cursor, 9));
			invoice.setArea(getString(cursor, 10));
			invoice.setAmount(getDouble(cursor, 11, 0d));
			invoice.setStatus(getString(cursor, 12));
			// received_amount is stored through setRecieved and, like due_amount and amount, reads
			// as 0.0 when null.
			invoice.setRecieved(getDouble(cursor, 13, 0d));
			invoice.setMessage(getString(cursor, 14));
			list.add(invoice);
		}
		return list;
	}
}
