/*
 * One-to-one chat screen with the user whose id arrives in the "reciverId" extra. On creation it
 * requests chat rows newer than the stored "chatsynctime" value, then shows the local history for
 * this pair in a bottom-anchored list. When the request completes, the rows are written to the
 * database, the list is reloaded, and the sync time is advanced. Sending a message saves a new
 * ChattingBean locally, appends it to the list and posts it to the server. The id returned by the
 * server is then written back onto that bean.
 */
package com.garvitro.prx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.exception.FunctionalException;
import com.garvitro.prx.fragement.HttpTask;
import com.garvitro.prx.fragement.PartyDeliveryHttpTask;
import com.garvitro.prx.model.ChattingBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCommunicationActivity extends AbstractActivity implements OnItemClickListener, OnClickListener {
	EditText txtMsg;
	ListView mclLst;
	BroadcastAdapter oAdapter;
	List<ChattingBean> list;
	/**
	 * The receiver's id, taken from the "reciverId" extra, or 0 when the extra is missing.
	 */
	int userId;
	long timestamp;
	/**
	 * The message most recently built by onClick; sendMsg reads its fields.
	 */
	ChattingBean bean;

	@Override
	@SuppressLint("NewApi")
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat_layout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbar.setTitle(getResources().getString(R.string.chat_center));
		((ImageView) findViewById(R.id.btnSendMsg)).setOnClickListener(this);
		bean = new ChattingBean();
		// The last sync time; getMsg sends it as the timestamp query parameter.
		timestamp = getMyApp().getSessionHandler().getLongValue("chatsynctime");
		txtMsg = (EditText) this.findViewById(R.id.txtMessage);
		try {
			// The result callback uses list and oAdapter, which are assigned by the lines below;
			// an exception here is only printed.
			getMsg(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		list = new ArrayList<ChattingBean>();
		// Loads the stored conversation between the logged-in user and the receiver.
		list = getDbService().getChattingHistory((int) getMyApp().getSessionHandler().getLongValue("userId"), getIntent().getIntExtra("reciverId", 0));
		userId = getIntent().getIntExtra("reciverId", 0);
		oAdapter = new BroadcastAdapter(this, R.layout.list_chat_item, list);
		mclLst = (ListView) this.findViewById(R.id.lstChat);
		mclLst.setDivider(null);
		mclLst.setDividerHeight(0);
		// Always scrolling on changes, together with stacking from the bottom, keeps the newest
		// message in view.
		mclLst.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mclLst.setStackFromBottom(true);
		mclLst.setAdapter(oAdapter);

		mclLst.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int i, long l) {

	}

	/**
	 * Each row layout carries two bubbles: bubble with left_chatArror for the user's own messages,
	 * and bubble1 with left_chatArror1 for the other party's.
	 */
	private class BroadcastAdapter extends ArrayAdapter<ChattingBean> {
		int resourceId;
		private List<ChattingBean> objects;
		Context context;

		public BroadcastAdapter(Context context, int resourceId, List<ChattingBean> objects) {
			super(context, resourceId, objects);

			this.resourceId = resourceId;
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				// A row is inflated only when there is no recycled view to reuse.
				v = getRowView(parent.getContext(), parent, position);
			}

			ChattingBean bean = getItem(position);

			((TextView) v.findViewById(R.id.lblMsg)).setText(bean.getMsg());
			final RelativeLayout rlCont1 = (RelativeLayout) v.findViewById(R.id.bubble1);
			final RelativeLayout rlCont = (RelativeLayout) v.findViewById(R.id.bubble);

			// recycled rows may still have the other side hidden
			if (bean.getFromId() == (int) getMyApp().getSessionHandler().getLongValue("userId")) {
				rlCont.setVisibility(View.VISIBLE);
				v.findViewById(R.id.left_chatArror).setVisibility(View.VISIBLE);
				rlCont1.setVisibility(View.GONE);
				v.findViewById(R.id.left_chatArror1).setVisibility(View.GONE);

			} else {
				rlCont1.setVisibility(View.VISIBLE);
				v.findViewById(R.id.left_chatArror1).setVisibility(View.VISIBLE);
				rlCont.setVisibility(View.GONE);
				v.findViewById(R.id.left_chatArror).setVisibility(View.GONE);

			}

			return v;
		}

		public View getRowView(Context context, ViewGroup parent, int position) {
			View rowView = null;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourceId, parent, false);

			return rowView;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSendMsg:
			int count = list.size();
			if (!txtMsg.getText().toString().isEmpty()) {
				// each sent message needs its own bean, the list keeps a reference to it
				bean = new ChattingBean();
				// The full date is stored, along with a time formatted with the "hhmm" pattern.
				bean.setMsgDate(Calendar.getInstance().getTime());
				bean.setMsgTime(CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(), "hhmm"));
				bean.setTimeStamp(System.currentTimeMillis());
				bean.setFromId((int) getMyApp().getSessionHandler().getLongValue("userId"));
				bean.setFromName(getMyApp().getSessionHandler().getStringValue("userName"));
				bean.setToId(userId);
				bean.setToName(getIntent().getStringExtra("reciverName"));
				bean.setToType(1);
				bean.setMsg(txtMsg.getText().toString());
				// The message is stored locally before the network call, so it stays in history
				// even if sending fails. The remote id is filled in later.
				getDbService().insertUpdateChatting(bean);
				list.add(bean);
				try {
					// Must follow the assignment of bean, because sendMsg builds its payload from
					// that field.
					sendMsg(this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				txtMsg.setText("");
				// Clears the input and refreshes the rows so the appended message appears.
				oAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, getResources().getString(R.string.write_msg), Toast.LENGTH_SHORT).show();

			}

			break;
		}
	}

	/**
	 * Requests chat rows newer than timestamp; the work that follows happens in the onComplete
	 * callback.
	 */
	public void getMsg(AbstractActivity context) throws JSONException {
		RequestParam r1 = new RequestParam("/ws/sync/getChatHistory?timestamp=" + timestamp);
		HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable e) {
				e.printStackTrace();
			}

			@Override
			public void onComplete(JSONObject result) {
				List<ChattingBean> list = new ArrayList<ChattingBean>();
				Map<String, Integer> map = new HashMap<String, Integer>();
				JSONArray jArr = new JSONArray();
				Set<Integer> idss = new HashSet<Integer>();
				try {
					jArr = result.getJSONArray("rows");
					if (jArr != null) {

						for (int i = 0; i < jArr.length(); i++) {
							JSONObject ss = jArr.getJSONObject(i);
							ChattingBean bean = new ChattingBean();
							// HashSet.add returns false for an orderid already seen, so only the
							// first row per orderid is kept. For example, rows with orderids 5, 5,
							// 7 produce two beans.
							if (idss.add(ss.getInt("orderid"))) {
								bean.setRemoteId(ss.getInt("id"));
								bean.setFromId(ss.getInt("fromid"));
								bean.setFromName(ss.getString("fromname"));
								bean.setMsg(ss.getString("msg"));
								bean.setMsgDate(CommonUtils.toDate(ss.getString("date")));
								bean.setToId(ss.getInt("toid"));
								bean.setReadStatus(ss.getInt("status"));
								bean.setTimeStamp(ss.getLong("timestamp"));
								bean.setToName(ss.getString("toname"));
								bean.setToType(ss.getInt("totype"));
								list.add(bean);
							}

						}
						for (ChattingBean each : list) {
							context.getDbService().insertUpdateChatting(each);
						}
						// The list is changed in place because the adapter was built with this
						// same list object; assigning a new list would leave the adapter showing
						// the old one.
						ChatCommunicationActivity.this.list.clear();
						ChatCommunicationActivity.this.list.addAll(getDbService().getChattingHistory((int) getMyApp().getSessionHandler().getLongValue("userId"), userId));
						oAdapter.notifyDataSetChanged();
						// Saved only after the list refresh, so the next getMsg asks from the
						// server's timestamp onward.
						context.getMyApp().getSessionHandler().putValue("chatsynctime", result.getLong("timestamp"));
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}

			}

		};
		new PartyDeliveryHttpTask(this, true, true, result).execute(r1);
	}

	/**
	 * Sends the current bean as JSON, in both the data query string and a data request parameter.
	 */
	public void sendMsg(AbstractActivity context) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("fromId", bean.getFromId());
		obj.put("date", CommonUtils.format(bean.getMsgDate()));
		obj.put("from", bean.getFromName());
		obj.put("to", bean.getToId());
		obj.put("msg", bean.getMsg());
		obj.put("toType", bean.getToType());
		obj.put("timeStamp", bean.getTimeStamp());
		obj.put("time", bean.getMsgTime());
		obj.put("toName", bean.getToName());

		RequestParam r1 = new RequestParam("/ws/sync/chat/save?data=" + obj);
		try {
			r1.add("data", obj);
		} catch (FunctionalException e) {
			e.printStackTrace();
		}
		// Captures the bean in a final local so the reply updates this message, even if another
		// send reassigns bean before the response arrives.
		final ChattingBean sent = bean;
		HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {

			@Override
			public void onException(Throwable e) {
				e.printStackTrace();
			}

			@Override
			public void onComplete(JSONObject result) {
				int res = 0;
				try {
					// The response's responseObject is stored as the message's remote id, and the
					// row is saved again with it.
					res = result.getInt("responseObject");
					sent.setRemoteId(res);
					getDbService().insertUpdateChatting(sent);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		};
		new PartyDeliveryHttpTask(this, true, true, result).execute(r1);
	}

	@Override
	protected boolean enableHome() {
		return false;
	}
}
