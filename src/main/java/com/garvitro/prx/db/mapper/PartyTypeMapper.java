/*
 * Maps each party_type row to a PartyTypeBean by column position and returns the beans in cursor
 * order. Ten columns are feature switches read as booleans; the rest are ids, numeric settings and
 * display text such as label, code, color and icon.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.PartyTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads party_type rows: _id, remote_id, label, code, color_code, orders, gift, campaign, sample,
 * capture_availabililty, sales, supplier, visit_timing, capture_sales_qty, daily_report, icon,
 * activity, status, price_type, form_id, related_type_id, related_type, supplier_require.
 */
public class PartyTypeMapper extends DbMapper<PartyTypeBean> {

	@Override
	protected List<PartyTypeBean> doMap(Cursor cursor) {
		List<PartyTypeBean> list = new ArrayList<PartyTypeBean>();
		while (cursor.moveToNext()) {
			PartyTypeBean bean = new PartyTypeBean();
			bean.setId(getInt(cursor, 0));
			bean.setRemoteId(getInt(cursor, 1));
			bean.setLabel(getString(cursor, 2));
			bean.setCode(getString(cursor, 3));
			bean.setColorCode(getString(cursor, 4));
			// orders, sales and price_type are read as integers, not as flags, and each defaults
			// to 0 when null.
			bean.setOrder(getInt(cursor, 5, Integer.valueOf(0)));
			bean.setGift(getBoolean(cursor, 6));
			bean.setCampaign(getBoolean(cursor, 7));
			bean.setSample(getBoolean(cursor, 8));
			// capture_availabililty fills the availability switch.
			bean.setAvailability(getBoolean(cursor, 9));
			bean.setSales(getInt(cursor, 10, Integer.valueOf(0)));
			bean.setSupplier(getBoolean(cursor, 11));
			// visit_timing is stored through setVisitTimeing.
			bean.setVisitTimeing(getBoolean(cursor, 12));
			bean.setCaptureSalesQty(getBoolean(cursor, 13));
			bean.setDailyReport(getBoolean(cursor, 14));
			bean.setIcon(getString(cursor, 15));
			bean.setActivity(getBoolean(cursor, 16));
			bean.setStatus(getString(cursor, 17));
			bean.setPriceType(getInt(cursor, 18, Integer.valueOf(0)));
			// form_id and related_type_id are read as longs with no default.
			bean.setFormId(getLong(cursor, 19));
			bean.setRelatedTypeId(getLong(cursor, 20));
			bean.setRelatedType(getString(cursor, 21));
			bean.setSupplierRequire(getBoolean(cursor, 22));
			list.add(bean);
		}
		return list;
	}
}
