/*
 * Lets the user pick one IdValue record from a list read from the local database, narrowed as they
 * type in a filter box. Each text change passes the text to the ArrayAdapter's filter, which
 * matches on each item's toString. A tap sends the chosen id and name to the host activity as a
 * DCS_CONTACT message under the keys user_id and user.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.model.IdValue;

import java.util.List;

public class UserSelectFragement extends AbstractFragment implements AdapterView.OnItemClickListener, TextWatcher {

	@Override
	protected int getResourceId() {
		return R.layout.index_list_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is loaded once, when the activity is created, and is not reloaded later.
		List<IdValue> values = getDbService().getWorkWithIdValue();

		adapter = new SelectAdapter(getMyActivity(), R.layout.simple_list_item, values);
		((ListView) getView().findViewById(R.id.list_view)).setOnItemClickListener(this);
		((ListView) getView().findViewById(R.id.list_view)).setAdapter(adapter);
		((EditText) getView().findViewById(R.id.txtFilter)).addTextChangedListener(this);
		getMyActivity().initToolBar(getView(), "Select User");
	}

	SelectAdapter adapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition reads from the filtered list, so the position refers to the row as it
		// is shown.
		IdValue clickedObject = (IdValue) parent.getItemAtPosition(position);
		Bundle args = new Bundle();
		args.putInt("user_id", clickedObject.getId());
		args.putString("user", clickedObject.getValue());
		getMyActivity().sendMsg(this, MsgType.DCS_CONTACT, args, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	class SelectAdapter extends ArrayAdapter<IdValue> {

		View view;
		Context context;
		int resourceId;

		public SelectAdapter(Context ctx, int viewResId, List<IdValue> list) {

			super(ctx, viewResId, list);
			context = ctx;
			resourceId = viewResId;
		}

		/**
		 * The root of simple_list_item must itself be a TextView, because the row is cast to one
		 * below.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IdValue target = getItem(position);
			View row = convertView;
			if (row == null) {
				row = getRView(parent.getContext(), parent, position);
			}
			TextView t = (TextView) row;
			t.setText(target.getValue());
			return row;
		}

		public View getRView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(resourceId, parent, false);
			return rowView;
		}
	}

	protected AbstractActivity getMyActivity() {
		return (AbstractActivity) getActivity();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filtering runs asynchronously and replaces the shown rows when it is done; empty text
		// brings back the full list.
		adapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
