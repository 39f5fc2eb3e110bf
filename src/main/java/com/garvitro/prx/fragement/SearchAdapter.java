/*
 * Feeds a cursor-backed list or dropdown from local SQL built out of an SqlParam: a base
 * statement, a filter clause and an order-by list. The adapter registers itself as its own
 * FilterQueryProvider, so typed text reaches runQuery, which appends the filter clause and binds
 * the text wrapped in % as its single argument. Empty text runs the base statement with only the
 * ordering. Both query methods rerun the unfiltered statement and swap in the new cursor, and rows
 * show convertToString's result in a row view that must be a TextView.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.db.invoker.DbInvoker;

public class SearchAdapter extends SimpleCursorAdapter implements FilterQueryProvider {

    /**
     * Source of the DbInvoker used by every query.
     */
    private final DbProvider context;
    private SqlParam param;
    private final char wildCard;

    public SearchAdapter(DbProvider context, int layout, Cursor cursor, String[] from, int[] to, SqlParam param, SimpleCursorAdapter.CursorToStringConverter cursorToStringConverter, char wildCard) {
        // The DbProvider is handed to the superclass as an Activity, so a provider that is not an
        // Activity fails here with ClassCastException.
        super((Activity) context, layout, cursor, from, to,-1);
        this.context = context;
        this.param = param;
        super.setFilterQueryProvider(this);
        // A null converter is skipped, leaving SimpleCursorAdapter's default string conversion in
        // place.
        if (cursorToStringConverter != null)
            super.setCursorToStringConverter(cursorToStringConverter);
        this.wildCard = wildCard;
    }

    public SearchAdapter(DbProvider context, int layout, Cursor cursor, String[] from, int[] to, SqlParam param, SimpleCursorAdapter.CursorToStringConverter cursorToStringConverter) {
        this(context, layout, cursor, from, to, param, cursorToStringConverter, '%');
    }

    public SearchAdapter(DbProvider context, int layout, Cursor cursor, String[] from, int[] to, SqlParam param) {
        this(context, layout, cursor, from, to, param,  null, '%');
    }

    /**
     * Closes the current cursor, then replaces it with the unfiltered, ordered result of runQuery.
     */
    public void query() {
        if (getCursor() != null && !getCursor().isClosed())
            getCursor().close();
        changeCursor(runQuery((CharSequence) null));
    }

    public void query(SqlParam param, SimpleCursorAdapter.CursorToStringConverter cursorToStringConverter) {
        this.param = param;
        // Unlike the constructor, this sets the converter even when it is null.
        super.setCursorToStringConverter(cursorToStringConverter);
        // Builds the same unfiltered statement as runQuery's empty case, with no bind arguments.
        changeCursor(executeQuery(param.getSql()+ "  Order by " + param.getOrderBy(), new String[]{}));
    }

    public void setSqlParam(SqlParam param) {
        this.param = param;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Non-empty text goes through runQuery for the filtered statement; null or empty text runs
        // the base statement directly.
        if (constraint != null && constraint.length() > 0)
            return runQuery(constraint);
        else
            return getDbService().executeSelect(param.getSql() + "  Order by " + param.getOrderBy(), new String[]{});
    }


    protected DbInvoker getDbService() {
        return context.getDbService();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        String sql = (getParam().getSql());

        final String[] fmtArgs;
        // For text ab, the statement becomes base SQL, a space, the filter condition, then Order
        // by and the order list. %ab% is passed as the only bind argument, which the filter clause
        // receives.
        if (constraint != null && constraint.toString().length() > 0) {
            sql = (param.getSql() + " " + param.getFilterCondition() + " Order by " + param.getOrderBy());
            fmtArgs = new String[]{"%" + constraint + "%"};
        } else {
            sql = (param.getSql() + " Order by " + param.getOrderBy());
            fmtArgs = new String[]{};
        }
        return executeQuery(sql, fmtArgs);
    }

    protected SqlParam getParam() {
        return param;
    }

    protected Cursor executeQuery(String statement, String[] params) {
        return getDbService().executeSelect(statement, params);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView)view).setText(convertToString(cursor));
    }

    /**
     * Holds the three SQL fragments. They are joined with plain spaces and Order by, so
     * filterCondition must read as a continuation of sql and orderBy as a valid ORDER BY list.
     */
    public static class SqlParam {
        private String sql;
        private String filterCondition;
        private String orderBy;

        public SqlParam(String sql, String filterCondition, String orderBy) {
            this.sql = sql;
            this.filterCondition = filterCondition;
            this.orderBy = orderBy;
        }

        public String getSql() {
            return sql;
        }

        public void setSql(String sql) {
            this.sql = sql;
        }

        public String getFilterCondition() {
            return filterCondition;
        }

        public void setFilterCondition(String filterCondition) {
            this.filterCondition = filterCondition;
        }

        public String getOrderBy() {
            return orderBy;
        }

        public void setOrderBy(String orderBy) {
            this.orderBy = orderBy;
        }
    }
}
