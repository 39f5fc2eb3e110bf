/*
 * Cursor adapter for product search. As the user types, it writes a name condition into the
 * adapter's SQL parameters, runs the query through the database service and binds one text column
 * of each result row.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.app.App;

public class ProductSearchAdapter extends SearchAdapter {

    public ProductSearchAdapter(DbProvider db, int layout, Cursor cursor, String[] from, int[] to, SqlParam param) {
        super(db, layout, cursor, from, to, param);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Shows the cursor's third column (index 2) as the product label.
        final String value = cursor.getString(2);
        TextView tv = (TextView) view.findViewById(R.id.lblProduct);
        tv.setText(value);
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // The condition is written into the adapter's own SqlParam before the query runs, so it
        // stays there until the next query replaces it.
        SqlParam param = getParam();
        updateFilterAndParams1(constraint, param);
        return getDbService().executeSelect(param);
    }

    private void updateFilterAndParams1(CharSequence constraint, SqlParam param) {

        if (TextUtils.isEmpty(constraint)) {
            // There is nothing to be filtered out
            param.setFilterCondition(null);
        } else {
            // The input is trimmed, upper-cased with the app locale and split on spaces. The
            // condition prefix-matches the upper-cased name against the first word; for example "
            // asp tab" gives LIKE 'ASP%'.
            String[] name = constraint.toString().trim().toUpperCase(App.locale).split(" ");
            String nameFilter = "";
            if (name.length > 1) {
                nameFilter = "and ((upper(name) LIKE " + toSqlParam1(name[0], "", "%") +
                        " And upper(name) LIKE " + toSqlParam1(name[0], "", "%") +
                        ") OR  (upper(name) LIKE " + toSqlParam1(name[0], "", "%") +
                        " And upper(name) LIKE " + toSqlParam1(name[0], "", "%") + "))";

            } else {
                nameFilter = "and ((upper(name) LIKE " + toSqlParam1(name[0], "", "%") +
                        " And upper(name) LIKE " + toSqlParam1(name[0], "", "%") +
                        ") OR  (upper(name) LIKE " + toSqlParam1(name[0], "", "%") +
                        " And upper(name) LIKE " + toSqlParam1(name[0], "", "%") + "))";
            }
            param.setFilterCondition(nameFilter);
        }
    }

    // Builds a quoted SQL string literal; single quotes in the value are doubled
    private String toSqlParam1(String value, String prefix, String suffix) {
        // For example, ("ab", "", "%") gives 'ab%'.
        return "'" + prefix + value.replace("'", "''") + suffix + "'";
    }
}
