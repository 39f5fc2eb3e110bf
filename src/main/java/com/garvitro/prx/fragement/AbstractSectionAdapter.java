package com.garvitro.prx.fragement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List adapter whose entries are either section headers or rows. An entry is a header when it is
 * a SectionItem whose isHeader() is true. Headers and rows are separate view types, so a recycled
 * view is always handed back to the same kind of entry.
 */
public abstract class AbstractSectionAdapter<T> extends ArrayAdapter<T> {
    private static final int TYPE_ROW = 0;
    private static final int TYPE_HEADER = 1;

    public AbstractSectionAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    abstract View getHeaderView(int position, View convertView, ViewGroup parent);

    abstract View getRowView(int position, View convertView, ViewGroup parent);

    private boolean isHeader(int position) {
        T item = getItem(position);
        return item instanceof SectionItem && ((SectionItem) item).isHeader();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeader(position)) {
            return getHeaderView(position, convertView, parent);
        }
        return getRowView(position, convertView, parent);
    }
}
