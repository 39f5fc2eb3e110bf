/*
 * Builds one Issue per cursor row by column position and returns the issues in cursor order.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.Issue;

import java.util.ArrayList;
import java.util.List;

public class IssueMapper extends DbMapper<Issue> {

	/**
	 * Columns: _id, remote_id, department_id, department, issue_type, party_id, issue_text,
	 * resolution, status, issue_date, resolution_date.
	 */
	@Override
	protected List<Issue> doMap(Cursor cursor) {
		List<Issue> list = new ArrayList<Issue>();
		while (cursor.moveToNext()) {
			Issue issue = new Issue();
			issue.setId(getInt(cursor, 0));
			issue.setRemoteId(getLong(cursor, 1));
			issue.setDepartmentId(getLong(cursor, 2));
			issue.setDepartmentName(getString(cursor, 3));
			issue.setType(getString(cursor, 4));
			issue.setPartyId(getLong(cursor, 5));
			// issue_text is stored as the issue's remark.
			issue.setRemark(getString(cursor, 6));
			issue.setResolution(getString(cursor, 7));
			// A null status becomes 0; the ids above get no default.
			issue.setStatus(getInt(cursor, 8, 0));
			// Both dates go through getDate, so issue_date and resolution_date reach the bean as
			// dates.
			issue.setIssueDate(getDate(cursor, 9));
			issue.setResolutionDate(getDate(cursor, 10));
			list.add(issue);
		}
		return list;
	}

}
