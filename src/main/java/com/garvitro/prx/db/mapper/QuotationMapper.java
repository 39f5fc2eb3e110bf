package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.QuotationData;

import java.util.ArrayList;
import java.util.List;

public class QuotationMapper extends DbMapper<QuotationData> {

	/**
	 * Columns: _id, remote_id, quotation_date, quotation_time, status, party_id, party_type, party_name,
	 * remark, quotation_amount, area_id, area, pending sync count, quotation_no, status_update_date,
	 * last_status, delivery_date, status_update_date (again), lat, longitude, shipping_info,
	 * invoice_no, tracking_id, quotation_type, supplier_id, supplier, reference, warehouse. sync is true
	 * while the sync queue still holds a row for it.
	 */
	@Override
	protected List<QuotationData> doMap(Cursor cursor) {
		List<QuotationData> list = new ArrayList<QuotationData>();
		while (cursor.moveToNext()) {
			QuotationData order = new QuotationData();
			order.setId(getInt(cursor, 0));
			order.setRemoteId(getInt(cursor, 1, 0));
			order.setOrderDate(getDate(cursor, 2));
			order.setOrderTime(getString(cursor, 3));
			order.setStatus(getString(cursor, 4));
			order.setPartyId(getInt(cursor, 5));
			order.setPartyType(getString(cursor, 6));
			order.setPartyName(getString(cursor, 7));
			order.setRemark(getString(cursor, 8));
			order.setOrderAmount(getDouble(cursor, 9, 0d));
			order.setAreaId(getInt(cursor, 10, 0));
			order.setArea(getString(cursor, 11));
			order.setSync(getInt(cursor, 12, 0) > 0);
			order.setOrderNumber(getString(cursor, 13));
			order.setStatusUpdateDate(getDate(cursor, 14));
			order.setLastStatus(getString(cursor, 15));
			order.setDeliveryDate(getDate(cursor, 16));
			order.setLat(getString(cursor, 18));
			order.setLongitude(getString(cursor, 19));
			order.setShippingInfo(getString(cursor, 20));
			order.setInvoiceNo(getString(cursor, 21));
			order.setTrackingId(getString(cursor, 22));
			order.setOrderType(getString(cursor, 23));
			order.setSuppilerId(getInt(cursor, 24));
			order.setSuppiler(getString(cursor, 25));
			order.setReference(getString(cursor, 26));
			order.setWarehouse(getString(cursor, 27));
			list.add(order);
		}
		return list;
	}
}
