/*
 * Looks up the broadcast whose remote id comes in the "remoteId" argument, using 0 when there are
 * no arguments. It shows the post date, the city and the message rendered from HTML. If no
 * broadcast is found, only a no-data text is shown. An unread broadcast is then marked read in the
 * database by its local id.
 */
package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.model.Broadcast;
import com.garvitro.prx.util.general.CommonUtils;

/**
 * Shows one broadcast, found by the "remoteId" argument, and marks it read.
 */
public class BroadcastFragment extends AbstractFragment {

	@Override
	protected int getResourceId() {
		return R.layout.fragment_broadcast;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getAppActivity().initToolBar(getView(), getString(R.string.broadcast));
		int remoteId = getArguments() == null ? 0 : getArguments().getInt("remoteId");
		Broadcast broadcast = getDbService().getBroadcastByRemoteId(remoteId);
		if (broadcast == null) {
			((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.no_data);
			// Returns early, so date and city keep their layout defaults and no read update runs.
			return;
		}
		((TextView) getView().findViewById(R.id.txtDate)).setText(CommonUtils.formatDateForDisplay(broadcast.getPostDate()));
		((TextView) getView().findViewById(R.id.txtCity)).setText(CommonUtils.emptyIfNull(broadcast.getCity()));
		((TextView) getView().findViewById(R.id.txtMessage)).setText(Html.fromHtml(CommonUtils.emptyIfNull(broadcast.getMessage())));
		// updateBroadcastRead matches on the local _id.
		if (!broadcast.isRead()) {
			getDbService().updateBroadcastRead(broadcast.getId());
		}
	}
}
