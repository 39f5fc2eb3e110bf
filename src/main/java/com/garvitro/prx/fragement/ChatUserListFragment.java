/*
 * Builds the chat contact list from getAllUserIdValue. It drops entries without an id, the session
 * user's own id and any id already seen. The kept IdValues in users stay in step, position by
 * position, with the names a plain ArrayAdapter shows. A tap looks up the user by position and
 * starts ChatCommunicationActivity with that user's id and name.
 */
package com.garvitro.prx.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.ChatCommunicationActivity;
import com.garvitro.prx.model.IdValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the users the session user can chat with (reportees, users and work-with colleagues from
 * the local database, once per id, without the user himself). A tap opens
 * ChatCommunicationActivity for that user.
 */
public class ChatUserListFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

	/**
	 * Index i here matches row i of the list, and onItemClick relies on that to find the tapped
	 * user.
	 */
	List<IdValue> users = new ArrayList<IdValue>();

	@Override
	protected int getResourceId() {
		return R.layout.chat_user_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getAppActivity().initToolBar(getView(), getString(R.string.chat_center));
		// The session's userId is compared below against each entry's Integer id, which is unboxed
		// and widened to long.
		long myId = getAppActivity().getMyApp().getSessionHandler().getLongValue("userId");
		users.clear();
		List<String> names = new ArrayList<String>();
		Set<Integer> ids = new HashSet<Integer>();
		for (IdValue user : getDbService().getAllUserIdValue()) {
			// The null check comes first, so the later comparisons never unbox null. ids.add
			// returns false for an id already seen, so only the first entry for each id is kept.
			// An entry dropped by an earlier test never reaches ids.
			if (user.getId() != null && user.getId() != myId && ids.add(user.getId())) {
				users.add(user);
				names.add(user.getValue());
			}
		}
		getView().findViewById(R.id.txtNoData).setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
		ListView list = (ListView) getView().findViewById(R.id.lstChatUser);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_chat_user_item, R.id.txtUserName, names));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IdValue user = users.get(position);
		Intent intent = new Intent(getActivity(), ChatCommunicationActivity.class);
		// The id is sent as an int, taken from the Integer id that was checked for null when the
		// list was built.
		intent.putExtra("reciverId", user.getId().intValue());
		intent.putExtra("reciverName", user.getValue());
		startActivity(intent);
	}
}
