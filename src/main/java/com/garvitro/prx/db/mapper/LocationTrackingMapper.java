/*
 * Turns each stored location fix into a LocationTracking bean by column position and keeps cursor
 * order. Coordinates and cell identifiers are copied as text, while the device status columns are
 * read as numbers.
 */
package com.garvitro.prx.db.mapper;

import android.database.Cursor;

import com.garvitro.prx.model.LocationTracking;

import java.util.ArrayList;
import java.util.List;

public class LocationTrackingMapper extends DbMapper<LocationTracking> {

	/**
	 * Columns: _id, date, time, lat, lng, mcc, mnc, lac, cellId, battery, gps_status,
	 * network_status, gps_permission.
	 */
	@Override
	protected List<LocationTracking> doMap(Cursor cursor) {
		List<LocationTracking> list = new ArrayList<LocationTracking>();
		while (cursor.moveToNext()) {
			LocationTracking tracking = new LocationTracking();
			tracking.setId(getInt(cursor, 0));
			tracking.setDate(getDate(cursor, 1));
			tracking.setTime(getString(cursor, 2));
			// lat and lng stay strings, exactly as stored, with no parsing.
			tracking.setLat(getString(cursor, 3));
			tracking.setLng(getString(cursor, 4));
			tracking.setMcc(getString(cursor, 5));
			tracking.setMnc(getString(cursor, 6));
			tracking.setLac(getString(cursor, 7));
			tracking.setCellId(getString(cursor, 8));
			// battery and the three status columns below all read as 0 when null.
			tracking.setBatteryStatus(getInt(cursor, 9, 0));
			tracking.setGpsStatus(getInt(cursor, 10, 0));
			tracking.setNetworkStatus(getInt(cursor, 11, 0));
			tracking.setGpsPermission(getInt(cursor, 12, 0));
			list.add(tracking);
		}
		return list;
	}

}
