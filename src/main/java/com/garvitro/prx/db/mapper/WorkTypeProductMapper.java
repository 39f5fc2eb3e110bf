package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.WorkTypeProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads work type products joined with their categories: work_type_id, party_type_id, remote_id,
 * title, sale_qty, sample, detail_view, form_id, category_id. Rows of one product become one
 * WorkTypeProduct, each category added to its list.
 */
public class WorkTypeProductMapper extends DbMapper<WorkTypeProduct> {

	@Override
	protected List<WorkTypeProduct> doMap(Cursor cursor) {
		List<WorkTypeProduct> list = new ArrayList<WorkTypeProduct>();
		Map<String, WorkTypeProduct> map = new HashMap<String, WorkTypeProduct>();
		while (cursor.moveToNext()) {
			String key = getLong(cursor, 0) + "-" + getLong(cursor, 1) + "-" + getLong(cursor, 2);
			WorkTypeProduct bean = map.get(key);
			if (bean == null) {
				bean = new WorkTypeProduct();
				bean.setWorkTypeId(getLong(cursor, 0));
				bean.setPartyTypeId(getLong(cursor, 1));
				bean.setRemoteId(getLong(cursor, 2));
				bean.setTitle(getString(cursor, 3));
				bean.setSaleQty(getBoolean(cursor, 4));
				bean.setSample(getBoolean(cursor, 5));
				bean.setDetailView(getBoolean(cursor, 6));
				bean.setFormId(getLong(cursor, 7));
				map.put(key, bean);
				list.add(bean);
			}
			String category = getString(cursor, 8);
			if (category != null) {
				bean.getCategory().add(category);
			}
		}
		return list;
	}
}
