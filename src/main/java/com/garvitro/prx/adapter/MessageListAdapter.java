/*
 * Binds each PushMsgBean of the given list to one item_message_sent row. The adapter keeps a
 * reference to the caller's list, so the caller changes that list and must tell the adapter
 * itself.
 */
package com.garvitro.prx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.model.PushMsgBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.List;

/**
 * RecyclerView adapter for the messages of one chat: one item_message_sent bubble per message,
 * with its text and its date and time.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageHolder> {

	private final List<PushMsgBean> messages;

	public MessageListAdapter(List<PushMsgBean> messages) {
		this.messages = messages;
	}

	@Override
	public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every message uses the sent layout and viewType is ignored, so all rows look the same.
		return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sent, parent, false));
	}

	@Override
	public void onBindViewHolder(MessageHolder holder, int position) {
		PushMsgBean message = messages.get(position);
		holder.body.setText(CommonUtils.emptyIfNull(message.getMessage()));
		// The time line is the notification date as dd-MMM-yyyy, a space, then the time text,
		// which is empty when the time is null.
		holder.time.setText(CommonUtils.formatDateForDisplay(message.getNotifDate(), "dd-MMM-yyyy") + " "
				+ CommonUtils.emptyIfNull(message.getNotifTime()));
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	/**
	 * Holds the two text views, looked up once per inflated row, so binding does not search the
	 * view tree again.
	 */
	static class MessageHolder extends RecyclerView.ViewHolder {
		TextView body;
		TextView time;

		MessageHolder(View view) {
			super(view);
			body = (TextView) view.findViewById(R.id.text_message_body);
			time = (TextView) view.findViewById(R.id.text_message_time);
		}
	}
}
