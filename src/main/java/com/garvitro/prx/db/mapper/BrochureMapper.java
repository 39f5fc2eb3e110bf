/*
 * Folds a brochure-and-file result set into one BrochureBean per distinct id in column 0. Each
 * bean holds a list of BrochureFileBean built from columns 5 to 12. Rows for the same brochure
 * need not be next to each other, because the map finds the bean already made.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.BrochureBean;
import com.garvitro.prx.model.BrochureFileBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrochureMapper extends DbMapper<BrochureBean> {

	@Override
	protected List<BrochureBean> doMap(Cursor cursor) {

		List<BrochureBean> orderList = new ArrayList<BrochureBean>();
		Map<Integer, BrochureBean> orderMap = new HashMap<Integer, BrochureBean>();

		while (cursor.moveToNext()) {
			int id = getInt(cursor, 0);

			BrochureBean order = orderMap.get(id);

			// Columns 1 to 4 are read only from the first row seen for an id.
			if (order == null) {
				order = new BrochureBean();
				order.setId(id);
				order.setRemoteId(getInt(cursor, 1));
				order.setTitle(getString(cursor, 2));
				order.setDescription(getString(cursor, 3));
				order.setTag(getString(cursor, 4));

				orderMap.put(id, order);
				orderList.add(order);
			}

			// Every row adds one file, so a brochure joined to three files gives one bean with
			// three entries.
			BrochureFileBean orderItem = new BrochureFileBean();
			orderItem.setId(getInt(cursor, 5));
			orderItem.setImagePath(getString(cursor, 6));
			orderItem.setLocalPath(getString(cursor, 7));
			orderItem.setFileName(getString(cursor, 8));
			orderItem.setFileType(getString(cursor, 9));
			orderItem.setOrder(getString(cursor, 10));
			orderItem.setFileId(getLong(cursor, 11));
			orderItem.setAttempt(getInt(cursor, 12, Integer.valueOf(0)));

			// Links each file back to the local id of the brochure that owns it.
			orderItem.setBrochureId(order.getId());
			order.getBrochureFile().add(orderItem);

		}

		return orderList;
	}

}
