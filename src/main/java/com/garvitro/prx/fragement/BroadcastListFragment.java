/*
 * Shows the stored broadcasts through an adapter that is created once in onActivityCreated and
 * refilled from the database in onStart. A tap sends that broadcast's remote id to
 * BroadcastActivity as the "remoteId" extra. BroadcastAdapter renders each HTML message in bold
 * while it is unread, followed by the post date.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.BroadcastActivity;
import com.garvitro.prx.model.Broadcast;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the broadcasts stored by the sync, unread ones in bold. A tap opens the broadcast in
 * BroadcastActivity, which marks it read.
 */
public class BroadcastListFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

	BroadcastAdapter mAdapter;

	@Override
	protected int getResourceId() {
		return R.layout.broadcast_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getAppActivity().initToolBar(getView(), getString(R.string.broadcast));
		// Starts empty. Rows only appear once onStart runs, which comes after onActivityCreated.
		mAdapter = new BroadcastAdapter(getActivity(), new ArrayList<Broadcast>());
		ListView list = (ListView) getView().findViewById(R.id.lstBroadcast);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * Reloads on every start, so a broadcast read in BroadcastActivity shows as read on return.
	 */
	@Override
	public void onStart() {
		super.onStart();
		List<Broadcast> broadcasts = getDbService().getBroadcast();
		getView().findViewById(R.id.txtNoData).setVisibility(broadcasts.isEmpty() ? View.VISIBLE : View.GONE);
		// clear followed by addAll replaces the contents. ArrayAdapter notifies the list on each
		// change by default, so no explicit notifyDataSetChanged is needed.
		mAdapter.clear();
		mAdapter.addAll(broadcasts);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Broadcast broadcast = (Broadcast) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), BroadcastActivity.class);
		// Sent as an int under "remoteId". The receiving side has to read it with the same key and
		// type.
		intent.putExtra("remoteId", broadcast.getRemoteId().intValue());
		startActivity(intent);
	}

	private class BroadcastAdapter extends ArrayAdapter<Broadcast> {

		public BroadcastAdapter(Context context, List<Broadcast> objects) {
			super(context, R.layout.row_broadcast, objects);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// A recycled row gets its text and typeface set again on every bind, so bold left by
			// an unread row never carries over to a read one.
			if (v == null) {
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_broadcast, parent, false);
			}
			Broadcast item = getItem(position);
			TextView message = (TextView) v.findViewById(R.id.txtMessage);
			message.setText(Html.fromHtml(CommonUtils.emptyIfNull(item.getMessage())));
			// Passing a null typeface keeps the TextView's font family and changes only the style
			// between normal and bold.
			message.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
			((TextView) v.findViewById(R.id.txtDate)).setText(CommonUtils.formatDateForDisplay(item.getPostDate()));
			return v;
		}
	}
}
