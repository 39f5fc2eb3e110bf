/*
 * Lets the user pick filter values for the order screen from a multi-choice list with one tick
 * image per row, under a row of four tab buttons (category, type, packing, mfg) that are built at
 * run time. Pressing a tab stores its key in selected and calls setTabFocus. setTabFocus hands the
 * key and the shared SqlParam to OrderActivity.updateFilter, then re-runs the adapter filter, and
 * runQuery executes the param through the db service. Rows are ticked from the activity's filter
 * sets, and a tap toggles a value through onFilterSelect. The floating button sends a FILTER
 * message to the activity. mAdapter has to exist before the tabs are built, because setTabFocus
 * uses it.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.model.StringValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderFilterFragment extends AbstractFragment implements
		AdapterView.OnItemClickListener {
	FilterAdapter mAdapter;
	/**
	 * Tag of the current tab. bindView reads it to choose a filter set, and updateFilterAndParams
	 * passes it on.
	 */
	private String selected;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getMyActivity().hideKeyboard();
		getView().setBackgroundColor(Color.WHITE);

		// The adapter starts with no cursor, so the list stays empty until the first setTabFocus
		// runs the filter.
		mAdapter = new FilterAdapter(getMyActivity(), R.layout.list_check_item, null,
				new String[] { "_id" },
				new int[] { R.id.checkedTextView1 }, sqlParam);

		ListView categoryList = (ListView) getView().findViewById(
				R.id.lstFilter);

		categoryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		categoryList.setItemsCanFocus(false);
		categoryList.setAdapter(mAdapter);
		categoryList.setOnItemClickListener(this);
		getMyActivity().initToolBar(getView(), "Filter");
		final FloatingActionButton oButton = (FloatingActionButton) getView().findViewById(R.id.action_button);
		oButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// This call has to stay after mAdapter is assigned, because it selects the first tab and
		// that calls mAdapter.getFilter().
		createLayoutDynamically();

	}

	private void updateFilterAndParams(CharSequence text, SearchAdapter.SqlParam param) {
		// Text is null when a tab changes and holds the typed text when the filter runs with a
		// search string.
		OrderActivity.updateFilter(selected, text, param);
	}

	private String toSqlParam(String key, String fieldName, String source) {
		return "'" + fieldName + key + source + "'";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		getMyActivity().hideKeyboard();
		// Column 1 is the value text, the category column in the base query; bindView reads the
		// same index.
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		String category = c.getString(1);
		// The tag is the tab key that bindView stored on the row.
		String key = ((String) view.getTag());

		// The tick follows the boolean that onFilterSelect returns: true shows checked, false
		// shows unchecked.
		if (getMyActivity().onFilterSelect(key, category, false)) {

			((ImageView) view.findViewById(R.id.chkGreen))
					.setImageResource(R.drawable.checked);
		} else {

			((ImageView) view.findViewById(R.id.chkGreen))
					.setImageResource(R.drawable.unchecked);
		}

	}

	private OrderActivity getMyActivity() {
		return (OrderActivity) getActivity();
	}

	/**
	 * Every row gets -1 as _id, with the value in column 1. Null values and the literal text
	 * 'null' are excluded, and the last part is a case-insensitive collation on category.
	 */
	SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam(
			"select distinct -1 as _id,category from  product where  category is not null and category <> 'null'  ", " ",
			" category collate nocase");

	private void save() {

		// The message carries an empty Bundle; the activity already holds the chosen values in its
		// filter sets.
		getMyActivity().sendMsg(this, MsgType.FILTER, new Bundle(), true);
	}

	public class FilterAdapter extends SearchAdapter {

		public FilterAdapter(DbProvider dbService, int layout, Cursor c,
				String[] from, int[] to, SearchAdapter.SqlParam query) {
			super(dbService, layout, c, from, to, query);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// For an unknown tab key the code falls back to an empty set, so every row shows as
			// unchecked. Keys are compared ignoring case, for example "Type" picks the types set.
			String text1 = cursor.getString(1);
			String key = OrderFilterFragment.this.selected;
			view.setTag(key);
			Set<String> oSet;
			if ("category".equalsIgnoreCase(key)) {
				oSet = getMyActivity().getFilter().category;
			}
			else if ("mfg".equalsIgnoreCase(key)) {
				oSet = getMyActivity().getFilter().mfg;
			}
			else if ("type".equalsIgnoreCase(key)) {
				oSet = getMyActivity().getFilter().types;
			}
			else if ("packing".equalsIgnoreCase(key)) {
				oSet = getMyActivity().getFilter().packing;
			}
			else {
				oSet = new HashSet<>();
			}
			if (oSet.contains(text1)) {
				((ImageView) view.findViewById(R.id.chkGreen))
						.setImageResource(R.drawable.checked);
			} else {
				((ImageView) view.findViewById(R.id.chkGreen))
						.setImageResource(R.drawable.unchecked);
			}
			((TextView) view.findViewById(R.id.checkedText1)).setText(text1);

		}

		@Override
		public Cursor runQuery(CharSequence text) {
			SearchAdapter.SqlParam param = getParam();
			// The current tab key and the typed text are pushed into the adapter's own param
			// before it is executed.
			updateFilterAndParams(text, param);
			return getDbService().executeSelect(param);
		}
	}

	private void createLayoutDynamically() {

		// The id of each entry becomes a button tag and a bindView key, and the value becomes the
		// upper-cased label; for example ("mfg", "Brand") gives a BRAND button tagged "mfg".
		List<StringValue> lst = new ArrayList<>();
		lst.add(new StringValue("category", "Category"));
		lst.add(new StringValue("type", "Types"));
		lst.add(new StringValue("packing", "packing"));
		lst.add(new StringValue("mfg", "Brand"));

		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A weight of 1 on every button splits the row's width equally among the four tabs.
		childParams.weight = 1f;
		for (StringValue str : lst) {
			Button b1 = new Button(getActivity());
			b1.setText(str.getValue().toUpperCase());
			b1.setTag(str.getId());
			b1.setClickable(true);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				TypedValue outValue = new TypedValue();
				getMyActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
				b1.setBackgroundResource(outValue.resourceId);
			}
			b1.setTextColor(getResources().getColor(R.color.white));
			b1.setBackgroundColor(getResources().getColor(R.color.color_primary));
			b1.setTextSize(13);
			b1.setLayoutParams(childParams);
			((LinearLayout) getView().findViewById(R.id.dynamicButtonLayout)).addView(b1);
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected = (String) v.getTag();
					setTabFocus(selected);

				}
			});


		}
		// The screen opens on the first entry, "category".
		selected = lst.get(0).getId();
		setTabFocus(selected);
	}

	private void setTabFocus(String key) {
		// Resets the query with no text for the new tab, then reloads the list.
		updateFilterAndParams(null, sqlParam);
		mAdapter.getFilter().filter(null);
		LinearLayout oLayout = ((LinearLayout) getView().findViewById(R.id.dynamicButtonLayout));
		int childCount = oLayout.getChildCount();
		View view = null;
		// Every button is repainted in the primary colour, and the one whose tag matches key
		// (ignoring case) is then set to the dark colour. The key has to equal one of the button
		// tags.
		for (int i = 0; i < childCount; i++) {
			View child = oLayout.getChildAt(i);
			if (((String) child.getTag()).equalsIgnoreCase(key)) {
				view = child;
			}
			child.setBackgroundColor(getResources().getColor(R.color.color_primary));
		}
		view.setBackgroundColor(getResources().getColor(R.color.color_primary_dark));
	}

	@Override
	protected int getResourceId() {
		// The layout must provide lstFilter, action_button and dynamicButtonLayout.
		return R.layout.order_filter;
	}

}
