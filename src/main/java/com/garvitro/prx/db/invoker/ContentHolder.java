package com.garvitro.prx.db.invoker;

import android.content.ContentValues;

/**
 * What one insert, update or delete needs: the table, the column values and the where clause.
 * Beans fill it in dbBinding; DbInvoker runs it.
 */
public class ContentHolder {
	private String table;
	private final ContentValues values = new ContentValues();
	private String whereClause;
	private String[] whereArgs;

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public ContentValues getValues() {
		return values;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}

	public void setWhereArgs(String[] whereArgs) {
		this.whereArgs = whereArgs;
	}
}
