/*
 * Shows a single message in a detail screen, filled from a MessageBean that getBeanData builds in
 * code with fixed text and the current time, not from stored mail. Once the host activity exists,
 * onActivityCreated sets up the toolbar and menu, then bindView copies the bean's fields into the
 * layout's text views. The options menu reuses the compose menu, hiding the save-contact item and
 * showing delete.
 */
package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.MailDetailActivity;
import com.garvitro.prx.model.MessageBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Calendar;

public class MailDetailFragment extends AbstractFragment {

    @Override
    protected int getResourceId() {
        return R.layout.mail_detail_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        getMyActivity().initToolBar(getView(), getString(R.string.message_detail));
        // Runs after super.onActivityCreated, when getView() already returns the inflated layout
        // that bindView searches.
        bindView();
    }

    public MessageBean getBeanData() {
        MessageBean bean = new MessageBean();
        bean.setFromName("Arjun Mehta");
        bean.setSubject("Meeting");
        // The date, the formatted time and the timestamp each read a fresh Calendar, so they can
        // differ by a few milliseconds.
        bean.setMsgDate(Calendar.getInstance().getTime());
        bean.setMsgTime(CommonUtils.formatTime(Calendar.getInstance().getTime()));
        bean.setReadStatus(0);
        bean.setTimeStamp(Calendar.getInstance().getTimeInMillis());
        bean.setToName("User Demo");
        bean.setMsg("The standard Lorem Ipsum passage, used since the 1500s\nLorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.Section 1.10.32 of de Finibus Bonorum et Malorum, written by Cicero in 45 BC");
        return bean;
    }

    public void bindView() {
        // The time is stored as a formatted string, so it is parsed back with toTime and
        // reformatted as "hh:mm a". The initial shown in imgDcs is the sender name's first
        // character; an empty name would throw.
        MessageBean messageBean = getBeanData();
        ((TextView) getView().findViewById(R.id.txtSubject)).setText(messageBean.getSubject());
        ((TextView) getView().findViewById(R.id.txtName)).setText(messageBean.getFromName());
        ((TextView) getView().findViewById(R.id.txtRecivedBy)).setText(messageBean.getToName());
        ((TextView) getView().findViewById(R.id.txtDate)).setText(CommonUtils.formatDateForDisplay(messageBean.getMsgDate()));
        ((TextView) getView().findViewById(R.id.txtTime)).setText(CommonUtils.formatTime(CommonUtils.toTime(messageBean.getMsgTime()), "hh:mm a"));
        ((TextView) getView().findViewById(R.id.txtMsg)).setText(messageBean.getMsg());
        ((TextView) getView().findViewById(R.id.imgDcs)).setText(messageBean.getFromName().charAt(0) + "");
    }

    public MailDetailActivity getMyActivity() {
        // The cast fails with ClassCastException if this fragment is hosted by any other activity.
        return (MailDetailActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.compose_action_menu, menu);
        menu.findItem(R.id.action_save_contact).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(true);
    }
}
