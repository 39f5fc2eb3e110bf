/*
 * Lists stored push notifications grouped by day. The history is loaded from the database service,
 * and a date header entry is inserted wherever the formatted notification date changes. A section
 * adapter draws both headers and messages from the same row layout. Tapping an order or DCR
 * message opens the matching detail screen, using ids taken from the message.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrDetailActivity;
import com.garvitro.prx.activity.OrderDetailActivity;
import com.garvitro.prx.activity.PushNotificationActivity;
import com.garvitro.prx.model.PushMsgBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

    MsgAdapter mAdapter;
    List<PushMsgBean> lst;
    ListView msgList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.notifications));
        lst = new ArrayList<>();
        // The adapter starts on the raw history; hdate then replaces its content with the grouped
        // list.
        lst = getDbService().getPushMsgHistory();
        mAdapter = new MsgAdapter(getMyActivity(), R.layout.push_notif_msg_list_item, lst);
        msgList = (ListView) getView().findViewById(R.id.msgLst);
        msgList.setAdapter(mAdapter);
        msgList.setOnItemClickListener(this);
        hdate();
    }

    /**
     * Inserts a header bean before each run of messages that share a formatted date; for example,
     * dates D1, D1, D2 give [D1 header, m1, m2, D2 header, m3]. Grouping follows consecutive runs,
     * so the history must already be ordered by date, or one day gets several headers.
     */
    public void hdate() {
        List<PushMsgBean> list1 = new ArrayList<>();
        String date = null;
        for (PushMsgBean pb : lst) {
            if (date == null || !(date.equals(CommonUtils.format(pb.getNotifDate())))) {
                PushMsgBean obj = new PushMsgBean();
                obj.setHeader(true);
                obj.setNotifDate(pb.getNotifDate());
                list1.add(obj);
            }
            date = CommonUtils.format(pb.getNotifDate());
            pb.setHeader(false);
            list1.add(pb);
        }
        // The no-data label depends only on whether the history is empty, since every message adds
        // at least itself to list1.
        if (list1.size() <= 0) {
            getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
        }

        mAdapter.clear();
        mAdapter.addAll(list1);
    }

    @Override
    public void onStart() {
        super.onStart();
        getMyActivity().hideSoftKeyboard();
    }

    public PushNotificationActivity getMyActivity() {
        return (PushNotificationActivity) getActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header entries built in hdate get only a date and no type, so tapping one matches
        // neither branch.
        PushMsgBean pb = new PushMsgBean();
        pb = (PushMsgBean) adapterView.getItemAtPosition(position);
        if (pb != null) {
            // Types are compared case-insensitively, and any other type does nothing.
            if ("order".equalsIgnoreCase(pb.getType())) {
                Intent i = new Intent(getMyActivity(), OrderDetailActivity.class);
                i.putExtra("orderId", pb.getRemoteId());
                // Order screens get the notification date in display format, while DCR screens get
                // the report date formatted by CommonUtils.format.
                i.putExtra("orderDate", CommonUtils.formatDateForDisplay(pb.getNotifDate()));
                i.putExtra("userId", pb.getUserId());
                startActivity(i);
            }
            if ("dcr".equalsIgnoreCase(pb.getType())) {
                Intent i = new Intent(getMyActivity(), DcrDetailActivity.class);
                i.putExtra("userId", pb.getUserId());
                i.putExtra("reportDate", CommonUtils.format(pb.getReportDate()));
                startActivity(i);
            }
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.push_msg_list;
    }

    /**
     * Headers and messages share one row layout; getHeaderView hides the message part and
     * getRowView hides the header part.
     */
    class MsgAdapter extends AbstractSectionAdapter<PushMsgBean> {
        List<PushMsgBean> selected = new ArrayList<>();
        int resourceId;
        Context context;

        public MsgAdapter(Context context, int resource, List<PushMsgBean> objects) {
            super(context, resource, objects);
            this.resourceId = resource;
            this.context = context;
            this.selected = selected;
        }

        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            PushMsgBean pb = getItem(position);
            convertView.findViewById(R.id.rowView).setVisibility(View.GONE);
            // The date is shown only when it is neither null nor the text "null".
            if (pb.getNotifDate() != null && !pb.getNotifDate().equals("null")) {
                TextView lbl = (TextView) convertView.findViewById(R.id.lblrepDate);
                lbl.setText("" + CommonUtils.toUserFriendlyDate(context, pb.getNotifDate(), null, true));
            }
            return convertView;
        }

        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
            PushMsgBean pb = getItem(position);
            TextView tle, msg, rTime;

            tle = (TextView) convertView.findViewById(R.id.lblTitle);
            // Concatenating with "" writes a null title, message or time as the text "null".
            tle.setText("" + pb.getTitle());
            msg = (TextView) convertView.findViewById(R.id.lblMsg);
            msg.setText("" + pb.getMessage());
            rTime = (TextView) convertView.findViewById(R.id.lblrepTime);
            rTime.setText("" + pb.getNotifTime());
            // The type label is made visible again because a recycled row may have hidden it for a
            // message without a type.
            if (pb.getType() != null) {
                TextView lbltype = (TextView) convertView.findViewById(R.id.lblType);
                lbltype.setText("" + pb.getType());
                lbltype.setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.lblType).setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Inflates the shared row layout without attaching it, because the ListView attaches the
         * returned row itself.
         */
        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }
    }

}
