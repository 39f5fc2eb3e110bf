/*
 * Builds one PartyPaymentBean per cursor row by fixed column position and returns them in cursor
 * order. Money is read as doubles, the three dates go through getDate, and the bank and reference
 * details are plain text.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.PartyPaymentBean;

import java.util.ArrayList;
import java.util.List;

public class PartyPaymentMapper extends DbMapper<PartyPaymentBean> {

	/**
	 * Columns: _id, party_id, party_type, payment_type, payment_date, payment_time, dr_cr, amount,
	 * remote_id, receipt_no, invoice_no, invoice_date, timestamp, invoice_id, remark, payee_bank,
	 * payee_branch, bank, bank_branch, reference, cheque_date. Null numbers read as 0.
	 */
	@Override
	protected List<PartyPaymentBean> doMap(Cursor cursor) {
		List<PartyPaymentBean> list = new ArrayList<PartyPaymentBean>();
		while (cursor.moveToNext()) {
			PartyPaymentBean payment = new PartyPaymentBean();
			payment.setId(getInt(cursor, 0));
			payment.setPartyId(getInt(cursor, 1, 0));
			payment.setPartyType(getString(cursor, 2));
			payment.setPaymentType(getString(cursor, 3));
			// payment_time and timestamp stay strings; only the date columns are converted.
			payment.setPaymentDate(getDate(cursor, 4));
			payment.setPaymentTime(getString(cursor, 5));
			payment.setDrCr(getString(cursor, 6));
			payment.setAmount(getDouble(cursor, 7, 0d));
			// remote_id and party_id read as 0 when null.
			payment.setRemoteId(getInt(cursor, 8, 0));
			// receipt_no is stored through setReciptNo.
			payment.setReciptNo(getString(cursor, 9));
			payment.setInvoiceNo(getString(cursor, 10));
			payment.setInvoiceDate(getDate(cursor, 11));
			payment.setTimestamp(getString(cursor, 12));
			// invoice_id is read straight from the cursor rather than through a helper, so the
			// null check comes first and turns a NULL into 0.
			payment.setInvoiceId(cursor.isNull(13) ? 0 : cursor.getLong(13));
			payment.setRemark(getString(cursor, 14));
			payment.setPayeeBank(getString(cursor, 15));
			payment.setPayeeBranch(getString(cursor, 16));
			payment.setBank(getString(cursor, 17));
			payment.setBankBranch(getString(cursor, 18));
			payment.setReference(getString(cursor, 19));
			payment.setChequeDate(getDate(cursor, 20));
			list.add(payment);
		}
		return list;
	}
}
