/*
 * Creates and migrates the app's SQLite database from raw SQL resources. onCreate runs the schema
 * script and then the seed-data script. onUpgrade runs one script per version step, each found by
 * reflection on R.raw. Every script goes through executeRawFile, and any FunctionalException is
 * rethrown as a RuntimeException, which stops the open.
 */
package com.garvitro.prx.db.invoker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.exception.FunctionalException;
import com.garvitro.prx.util.general.file.FileHelper;

import java.util.List;

public class DBService extends SQLiteOpenHelper {

	private final Context context;

	public DBService(Context context) {
		super(context, "prx.db", null, App.DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Log.i(context.getPackageName(), "Creating database");

		try {
			executeRawFile(db, R.raw.database);
			Log.i(context.getPackageName(), "Inserting basic data");
			executeRawFile(db, R.raw.basic_data);
		} catch (FunctionalException e) {
			throw new RuntimeException("Fail to Create Database", e);
		}

	}

	private void executeRawFile(SQLiteDatabase db, int res) throws FunctionalException {
		List<String> lines = FileHelper.readAsList(context, res);
		StringBuilder complete = new StringBuilder();
		for (String line : lines) {
			complete.append("  " + line);
			// A statement ends on a line that has ';' after its first character. The two-space
			// prefix keeps words from neighbouring lines apart, so the lines 'CREATE TABLE t ('
			// and 'id INTEGER);' run together as one statement.
			if (line.indexOf(";") > 0) {
				Log.d(context.getPackageName(), "Executing " + complete);
				db.execSQL(complete.toString());
				complete.setLength(0);
			}
		}
	}

	private static int getVersionFile(int version) {
		try {
			// For version 3 this looks up the field database_version_3. Any reflection failure
			// returns -1.
			return R.raw.class.getField("database_version_" + String.valueOf(version)).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(DBService.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);

		int version = oldVersion;
		// Going from 2 to 4 runs script 3 and then script 4. If a step's script is missing, the
		// loop throws before that step runs.
		while (version < newVersion) {
			version++;
			try {
				int upgradeFile = getVersionFile(version);
				if (upgradeFile == -1) {
					throw new RuntimeException("Database upgrade missing upgrade file for version  " + version);
				}
				Log.i("RxtabUpgrade", "Executing Database file version" + version);
				executeRawFile(db, upgradeFile);
			} catch (FunctionalException e) {
				throw new RuntimeException("Fail to Upgrade Database", e);
			}
		}
	}
}
