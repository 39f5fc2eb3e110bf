package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.DcrSummary;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DcrSummaryMapper extends DbMapper<DcrSummary> {

	/**
	 * Columns: dcr _id, remote_id, dcr_date, work_type, area, work_with, message, sync (pending
	 * sync rows), then per contact: contact_id, the contact's work_type and its party type code.
	 * Rows are merged into one summary per dcr_date, in the order the dates first appear. Each
	 * contact becomes a visit; a report without contacts adds one visit for its own work type.
	 */
	@Override
	protected List<DcrSummary> doMap(Cursor cursor) {
		Map<String, DcrSummary> summaries = new LinkedHashMap<String, DcrSummary>();
		while (cursor.moveToNext()) {
			String date = getString(cursor, 2);
			DcrSummary summary = summaries.get(date);
			if (summary == null) {
				summary = new DcrSummary();
				summary.setId(getInt(cursor, 0));
				summary.setRemoteId(getInt(cursor, 1, 0));
				summary.setDcrDate(getDate(cursor, 2));
				summary.setWorkType(getString(cursor, 3));
				summary.setWorkArea(getString(cursor, 4));
				summary.setWorkWith(getString(cursor, 5));
				summary.setMessage(getString(cursor, 6));
				summaries.put(date, summary);
			}
			if (getInt(cursor, 7, 0) > 0) {
				summary.setSyncRequire(true);
			}
			String area = getString(cursor, 4);
			Integer contactId = getInt(cursor, 8);
			if (contactId != null) {
				String workType = getString(cursor, 9);
				summary.addVisit(CommonUtils.isEmpty(workType) ? getString(cursor, 3) : workType, getString(cursor, 10), area, contactId);
			} else {
				summary.addVisit(getString(cursor, 3), null, area, 0);
			}
		}
		return new ArrayList<DcrSummary>(summaries.values());
	}

}
