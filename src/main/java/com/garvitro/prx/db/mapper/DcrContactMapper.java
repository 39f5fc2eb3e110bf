package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.DcrContact;

import java.util.ArrayList;
import java.util.List;

public class DcrContactMapper extends DbMapper<DcrContact> {

	/**
	 * Columns: _id, dcr_id, contact_id, pob, gift_given, campaign, remark, visit_time, lat, lang,
	 * call_time, party_name, gift_id, campaign_id, call_type, party_status, active, sync,
	 * work_type, work_with, work_type_id, work_with_id, out_lat, out_lng, visit_data,
	 * party_type_id, remote_id, approval_status, approval_remark, report_date_time, workwith. Each
	 * row is one contact; a non-null workwith id is added to its work-with list.
	 */
	@Override
	protected List<DcrContact> doMap(Cursor cursor) {
		List<DcrContact> list = new ArrayList<DcrContact>();
		while (cursor.moveToNext()) {
			DcrContact contact = new DcrContact();
			contact.setId(getInt(cursor, 0));
			contact.setDcrId(getInt(cursor, 1, 0));
			contact.setContactId(getInt(cursor, 2, 0));
			contact.setPob(getInt(cursor, 3));
			contact.setGift(getString(cursor, 4));
			contact.setCampaign(getString(cursor, 5));
			contact.setRemark(getString(cursor, 6));
			contact.setVisitTime(getString(cursor, 7));
			contact.setLat(getString(cursor, 8));
			contact.setLang(getString(cursor, 9));
			contact.setCallTime(getInt(cursor, 10, 0));
			contact.setName(getString(cursor, 11));
			contact.setGiftId(getInt(cursor, 12, 0));
			contact.setCampaignId(getInt(cursor, 13, 0));
			contact.setCallType(getInt(cursor, 14));
			contact.setPartyStatus(getString(cursor, 15));
			contact.setActive(getBoolean(cursor, 16));
			contact.setSync(getBoolean(cursor, 17));
			contact.setWorkType(getString(cursor, 18));
			contact.setWorkWith(getString(cursor, 19));
			contact.setWorkTypeId(getInt(cursor, 20));
			contact.setWorkWithId(getInt(cursor, 21));
			contact.setOutLat(getString(cursor, 22));
			contact.setOutLang(getString(cursor, 23));
			contact.setVisitData(getString(cursor, 24));
			contact.setPartyTypeId(getInt(cursor, 25));
			contact.setRemoteId(getInt(cursor, 26));
			contact.setApprovalStatus(getInt(cursor, 27, 0));
			contact.setApprovalRemark(getString(cursor, 28));
			contact.setReportDateTime(getString(cursor, 29));
			Integer workWith = getInt(cursor, 30);
			if (workWith != null) {
				contact.addWorkWith(workWith, null);
			}
			list.add(contact);
		}
		return list;
	}

}
