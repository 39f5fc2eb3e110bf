/*
 * Shows an inbox list filled with generated sample messages, plus a floating button that opens the
 * compose screen. onActivityCreated wires the list, its adapter and the button once the view
 * exists, and tapping a row opens the mail detail screen. MailListAdapter supplies header and row
 * views to its section base class. Both inflate the same item layout: the header hides one block
 * and shows the message date, while the row hides the header block and fills in sender, subject,
 * date, time, initial and star. Star toggles change only the in-memory bean.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.ComposeMessageActivity;
import com.garvitro.prx.activity.InboxMailListActivity;
import com.garvitro.prx.activity.MailDetailActivity;
import com.garvitro.prx.model.Contacts;
import com.garvitro.prx.model.MessageBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InboxMailListFragment extends AbstractFragment implements AdapterView.OnItemClickListener {
    ListView mailList;
    MailListAdapter mAdapter;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be InboxMailListActivity, since getMyActivity casts to it.
        getMyActivity().initToolBar(getView(), getString(R.string.inbox));
        mailList = (ListView) getView().findViewById(R.id.mailList);
        // The adapter starts with an empty list; the sample messages are added only after it is
        // attached to the list.
        mAdapter = new MailListAdapter(getMyActivity(), R.layout.mail_list_item, new ArrayList<MessageBean>());
        mailList.setAdapter(mAdapter);
        mailList.setOnItemClickListener(this);
        mAdapter.addAll(bindMsgs());
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.action_button);
        // The button is built into the action_button layout and anchored bottom-right with 16-unit
        // margins.
        FloatingActionButton actionButton = new FloatingActionButton.Builder(getMyActivity(), layout)
                .withDrawable(getResources().getDrawable(R.drawable.edit))
                .withButtonColor(Color.parseColor("#F43F68"))
                .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                .withMargins(0, 0, 16, 16)
                .create();

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getMyActivity(), ComposeMessageActivity.class);
                startActivity(myIntent);
            }
        });
    }

    public InboxMailListActivity getMyActivity() {
        return (InboxMailListActivity) getActivity();
    }

    /**
     * Returns four messages with the same sender, subject and recipient, all with read status 0,
     * each stamped with the current time when it is built.
     */
    public List<MessageBean> bindMsgs() {
        List<MessageBean> msgs = new ArrayList<MessageBean>();
        for (int i = 0; i < 4; i++) {

            MessageBean msg = new MessageBean();
            msg.setFromName("Alex Morgan");
            msg.setSubject("Meeting");
            msg.setMsgDate(Calendar.getInstance().getTime());
            msg.setMsgTime(CommonUtils.formatTime(Calendar.getInstance().getTime()));
            msg.setReadStatus(0);
            msg.setTimeStamp(Calendar.getInstance().getTimeInMillis());
            msg.setToName("User Demo");
            msgs.add(msg);
        }
        return msgs;
    }

    @Override
    protected int getResourceId() {
        return R.layout.inbox_mail_list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MessageBean msg = (MessageBean) adapterView.getItemAtPosition(i);
        Intent myIntent = new Intent(getMyActivity(), MailDetailActivity.class);
        startActivity(myIntent);
    }

    /**
     * Header and row views are inflated from the same resourceId, and each kind hides the block it
     * does not use.
     */
    private class MailListAdapter extends AbstractSectionAdapter<MessageBean> {
        int resourceId;
        Context context;
        private List<Contacts> objects;

        public MailListAdapter(Context context, int resource, List<MessageBean> objects) {
            super(context, resource, objects);
            resourceId = resource;
            this.context = context;
        }

        @Override
        View getHeaderView(final int position, View convertView, ViewGroup parent) {

            final MessageBean res = getItem(position);

            if (convertView == null)
                convertView = getRView(parent.getContext(), parent, position);
            // Header views hide layout1 and set only the date label.
            LinearLayout headerArrow = (LinearLayout) convertView.findViewById(R.id.layout1);
            headerArrow.setVisibility(View.GONE);
            // The date label is set only when a date is present; otherwise a recycled view keeps
            // its previous text.
            if (res.getMsgDate() != null && !res.getMsgDate().equals("null"))
                ((TextView) convertView.findViewById(R.id.lblOrderDate)).setText(CommonUtils.toUserFriendlyDate(context, res.getMsgDate(), null, true));

            return convertView;
        }


        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {


            // Reuses convertView when one is given; otherwise inflates a new view.
            if (convertView == null)
                convertView = getRView(parent.getContext(), parent, position);

            LinearLayout layout = (LinearLayout) convertView
                    .findViewById(R.id.headerLayout);

            layout.setVisibility(View.GONE);
            // Fills the text fields from the bean. The time is parsed by toTime and shown as
            // 12-hour with AM/PM, and the avatar text is the first character of the sender name,
            // so that name must not be empty.
            final MessageBean bean = getItem(position);

            ((TextView) convertView.findViewById(R.id.txtName)).setText(bean.getFromName());
            ((TextView) convertView.findViewById(R.id.txtSubject)).setText(bean.getSubject());
            ((TextView) convertView.findViewById(R.id.txtDate)).setText(CommonUtils.formatDateForDisplay(bean.getMsgDate()));
            ((TextView) convertView.findViewById(R.id.txtTime)).setText(CommonUtils.formatTime(CommonUtils.toTime(bean.getMsgTime()), "hh:mm a"));
            ((TextView) convertView.findViewById(R.id.imgDcs)).setText("" + bean.getFromName().charAt(0));
            // The click listener is replaced on every bind, so on a recycled row it always toggles
            // the bean now shown. It flips both the bean's flag and the icon.
            final ImageView star = (ImageView) convertView.findViewById(R.id.txtStatus);
            ((ImageView) convertView.findViewById(R.id.txtStatus)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean.isStared()){
                        bean.setStared(false);
                        star.setImageResource(R.drawable.unstared);
                    } else {
                        bean.setStared(true);
                        star.setImageResource(R.drawable.stared);
                    }
                }
            });

            // Sets the icon from the bean on every bind, so a recycled row does not keep the
            // previous message's star.
            if(bean.isStared()){
                ((ImageView) convertView.findViewById(R.id.txtStatus)).setImageResource(R.drawable.stared);
            } else {
                ((ImageView) convertView.findViewById(R.id.txtStatus)).setImageResource(R.drawable.unstared);
            }

            return convertView;
        }


        /**
         * Inflates with attachToRoot false, leaving it to the list to add the row to parent;
         * position is not used.
         */
        public View getRView(final Context context, final ViewGroup parent,
                             final int position) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }
    }
}
