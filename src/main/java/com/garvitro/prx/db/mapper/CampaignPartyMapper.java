package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.CampaignUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CampaignPartyMapper extends DbMapper<CampaignUser> {

	/**
	 * Columns: campaign remote_id, party_id, party name, campaign_id, user_id, campaign status.
	 * There is one row per chosen party; rows of the same campaign and user are merged into one
	 * CampaignUser whose parties list holds each row's party id. The party name is not kept.
	 */
	@Override
	protected List<CampaignUser> doMap(Cursor cursor) {
		Map<String, CampaignUser> users = new LinkedHashMap<String, CampaignUser>();
		while (cursor.moveToNext()) {
			Long campaignId = getLong(cursor, 3);
			Long userId = getLong(cursor, 4);
			String key = campaignId + "-" + userId;
			CampaignUser user = users.get(key);
			if (user == null) {
				user = new CampaignUser();
				user.setId(getInt(cursor, 0));
				user.setCampaignId(campaignId);
				user.setUserId(userId);
				user.setStatus(getInt(cursor, 5));
				users.put(key, user);
			}
			Long partyId = getLong(cursor, 1);
			if (partyId != null) {
				user.getParties().add(partyId);
			}
		}
		return new ArrayList<CampaignUser>(users.values());
	}
}
