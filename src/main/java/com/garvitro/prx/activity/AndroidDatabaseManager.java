/*
 * Builds a title-above-list screen in code and switches the list between two modes, held in the
 * table field: all table names, or the rows of one table. Both modes fetch text through query,
 * which sends SQL to the database service and turns each result row into one string. Back in row
 * mode returns to the table names instead of closing the screen.
 */
package com.garvitro.prx.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug viewer of the local database: lists the tables, and a tap on one lists its rows.
 */
public class AndroidDatabaseManager extends AbstractActivity implements AdapterView.OnItemClickListener {
    private TextView lblTitle;
    private ListView lstView;
    // null while the table list is shown
    private String table;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 8 dp converted to pixels, e.g. 16 at a display density of 2.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        lblTitle = new TextView(this);
        lblTitle.setPadding(pad, pad, pad, pad);
        lstView = new ListView(this);
        lstView.setOnItemClickListener(this);
        layout.addView(lblTitle);
        // Height 0 with weight 1 lets the list take all the height left under the title.
        layout.addView(lstView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        showTables();
    }

    private void showTables() {
        table = null;
        lblTitle.setText(R.string.db_tables);
        // Each result row has one column, so query yields bare names, which onItemClick later
        // reads back as table names.
        List<String> names = query("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name");
        lstView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void showRows(String name) {
        table = name;
        // Inner double quotes are doubled so any name stays one quoted identifier: a"b becomes
        // "a""b".
        List<String> rows = query("SELECT * FROM \"" + name.replace("\"", "\"\"") + "\"");
        lblTitle.setText(name + " (" + rows.size() + ")");
        lstView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * One text per result row: the value itself for a single column, else "column: value" lines.
     * A failed query gives the error message as its only row.
     */
    private List<String> query(String sql) {
        List<String> rows = new ArrayList<>();
        // The first cursor holds the result rows and the second a status row.
        ArrayList<Cursor> result = getDbService().getData(sql);
        Cursor c = result.get(0);
        Cursor status = result.get(1);
        if (c == null) {
            if (status != null && status.moveToFirst() && !"Success".equals(status.getString(0))) {
                rows.add(status.getString(0));
            }
            return rows;
        }
        try {
            // The current row is read before moveToNext, so the cursor must already be on its
            // first row.
            do {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Blob values are shown as a placeholder instead of being read as text.
                    String value = c.getType(i) == Cursor.FIELD_TYPE_BLOB ? "(blob)" : c.getString(i);
                    // With columns id and name, a row becomes "id: 1" and "name: x" on two lines.
                    if (c.getColumnCount() > 1) {
                        if (i > 0) text.append('\n');
                        text.append(c.getColumnName(i)).append(": ");
                    }
                    text.append(value);
                }
                rows.add(text.toString());
            } while (c.moveToNext());
        } finally {
            c.close();
        }
        return rows;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on rows of a table are ignored.
        if (table == null) {
            showRows((String) parent.getItemAtPosition(position));
        }
    }

    @Override
    public void onBackPressed() {
        if (table != null) {
            showTables();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
