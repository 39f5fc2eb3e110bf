/*
 * Lets the user compose a message to one or more reportees of the current user. onActivityCreated
 * loads the user and the reportee list and wires the To field to selectUser, whose multi-choice
 * dialog keeps selectedUsers in step with the ticks and writes their names into the To field. The
 * menu's save action calls send, which copies the form into msg, stamps it with the current time
 * and stores one cloned message for each selected recipient.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.ComposeMessageActivity;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.MessageBean;
import com.garvitro.prx.model.User;
import com.garvitro.prx.util.general.CommonUtils;

import org.apache.commons.lang.SerializationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ComposeMessageFragment extends AbstractFragment implements View.OnClickListener {
	/**
	 * Template message reused on every send; bindModel overwrites its form fields each time.
	 */
	MessageBean			msg	= new MessageBean();
	List<CodeValue>		reportee;
	User				user;
	Integer				uId;
	/**
	 * Holds the very objects from reportee, in the order they were ticked, so contains and remove
	 * find them.
	 */
	List<CodeValue>		selectedUsers = new ArrayList<CodeValue>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getMyActivity().initToolBar(getView(), getString(R.string.compose_message));
		
		user = getDbService().getUser();
		// The reportee list is read once here and offered by every later call to selectUser.
		reportee = getDbService().getUsers("reportee", user.getRemoteId());
		((EditText) getView().findViewById(R.id.txtFrom)).setText(user.getFirstName());
		// The sender field shows the user's first name and cannot be edited.
		getView().findViewById(R.id.txtFrom).setEnabled(false);
		getView().findViewById(R.id.txtTo).setOnClickListener(this);
		getView().findViewById(R.id.btnSend).setOnClickListener(this);

	}

	public ComposeMessageActivity getMyActivity() {
		return (ComposeMessageActivity) getActivity();
	}
	
	public void bindModel() {
		msg.setFromName(CommonUtils.getString((EditText) getView().findViewById(R.id.txtFrom)));
		msg.setToName(CommonUtils.getString((TextView) getView().findViewById(R.id.txtTo)));
		msg.setSubject(CommonUtils.getString((EditText) getView().findViewById(R.id.txtSubject)));
		msg.setMsg(CommonUtils.getString((EditText) getView().findViewById(R.id.txtCompose)));
	}

	/**
	 * Each Calendar.getInstance call reads the clock separately, so date, time and timestamp can
	 * differ by a few milliseconds. With no recipient selected nothing is stored.
	 */
	private void send() {
		bindModel();
		msg.setMsgDate(Calendar.getInstance().getTime());
		msg.setMsgTime(CommonUtils.formatTime(Calendar.getInstance().getTime()));
		msg.setTimeStamp(Calendar.getInstance().getTimeInMillis());
		List<MessageBean> selectedMsgRecepients = new ArrayList<MessageBean>();
		
		for (CodeValue user: selectedUsers) {
			MessageBean eachMsg = new MessageBean();
			// SerializationUtils.clone makes a deep copy through serialization, so each recipient
			// gets its own message object; this needs MessageBean to be Serializable.
			eachMsg = (MessageBean) SerializationUtils.clone(msg);
			eachMsg.setToId(user.getCodeId());
			// Replaces the comma-joined names that bindModel copied from the To field with this
			// recipient's single name.
			eachMsg.setToName(user.getValue());
			selectedMsgRecepients.add(eachMsg);
		}
		for (MessageBean eachMsg : selectedMsgRecepients) {
			getDbService().insertUpdateMessage(eachMsg);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.compose_action_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the save item sends, yet true is returned for every item, which marks all of them
		// as handled.
		if (item.getItemId() == R.id.action_save_contact) {
			send();
		}
		return true;
	}

	@Override
	protected int getResourceId() {

		return R.layout.compose_new_msg;
	}

	/**
	 * Does nothing when the user has no reportees. Otherwise the ticks already in selectedUsers
	 * are restored.
	 */
	public void selectUser() {

		if (reportee.size() == 0) {
			return;
		}

		final String[] arry = new String[reportee.size()];
		boolean[] checked = new boolean[reportee.size()];
		for (int i = 0; i < reportee.size(); i++) {
			arry[i] = reportee.get(i).getValue();
			if (selectedUsers.contains(reportee.get(i))) {
				checked[i] = true;
			}
		}

		new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_joint_working)).setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				StringBuilder str = new StringBuilder();
				// Names are joined in the order they were ticked; ticking B then A gives "B,A".
				for (CodeValue value : selectedUsers) {
					if (str.length() > 0) {
						str.append(",");
					}
					str.append(value.getValue());
				}
				((Button) getView().findViewById(R.id.txtTo)).setText(str.toString());
				dialog.dismiss();
			}
		}).setMultiChoiceItems(arry, checked, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int value, boolean checked) {
				// Ignores any index beyond the reportee list.
				if (value < reportee.size()) {
					CodeValue user = reportee.get(value);
					if (checked) {
						selectedUsers.add(user);
					} else {
						selectedUsers.remove(user);
						
					}
				}
			}
		}).create().show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			break;
		case R.id.txtTo:
			selectUser();
			break;

		}

	}
}
