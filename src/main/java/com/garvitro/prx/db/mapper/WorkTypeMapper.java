package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads work types joined with their next actions: remote_id (also the id screens use),
 * party_type_id, value, type, colour_code, next_action_id, next_action, plan, product, work_with, product_detailing,
 * show_product, party_type, is_default, next_plan_mand, form_id, actionlabel, remark_mand,
 * product_mand, next_action_day, category, contact_ref, remark_label, image_mand. Rows of one
 * work type and party type become one WorkType, each next action added to its list.
 */
public class WorkTypeMapper extends DbMapper<WorkType> {

	@Override
	protected List<WorkType> doMap(Cursor cursor) {
		List<WorkType> list = new ArrayList<WorkType>();
		Map<String, WorkType> map = new HashMap<String, WorkType>();
		while (cursor.moveToNext()) {
			String key = getInt(cursor, 0) + "-" + getInt(cursor, 1);
			WorkType bean = map.get(key);
			if (bean == null) {
				bean = new WorkType();
				bean.setRemoteId(getInt(cursor, 0, Integer.valueOf(0)));
				bean.setId(bean.getRemoteId());
				bean.setPartyTypeId(getInt(cursor, 1));
				bean.setValue(getString(cursor, 2));
				bean.setType(WorkTypeENUM.getByLabel(getString(cursor, 3)));
				bean.setColourCode(getString(cursor, 4));
				bean.setPlan(getInt(cursor, 7));
				bean.setProduct(getBoolean(cursor, 8));
				bean.setWorkWith(getBoolean(cursor, 9));
				bean.setProductDetailng(getBoolean(cursor, 10));
				bean.setShowProduct(getBoolean(cursor, 11));
				bean.setPartyType(getString(cursor, 12));
				bean.setDefaulted(getBoolean(cursor, 13));
				bean.setNextPlanMand(getBoolean(cursor, 14));
				bean.setFormId(getLong(cursor, 15));
				bean.setNextActionLabel(getString(cursor, 16));
				bean.setRemark(getBoolean(cursor, 17));
				bean.setProductMand(getBoolean(cursor, 18));
				bean.setNextActionDay(getInt(cursor, 19, Integer.valueOf(0)));
				bean.setCategory(getString(cursor, 20));
				bean.setContactRef(getBoolean(cursor, 21));
				bean.setRemarkLabel(getString(cursor, 22));
				bean.setImageMand(getBoolean(cursor, 23));
				map.put(key, bean);
				list.add(bean);
			}
			if (!cursor.isNull(5)) {
				bean.getNextAction().add(new IdValue(getInt(cursor, 5), getString(cursor, 6)));
			}
		}
		return list;
	}
}
