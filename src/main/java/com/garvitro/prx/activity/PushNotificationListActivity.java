/*
 * Lists the stored push notification history from the local database in a plain ListView. The
 * whole history is read once in doCreate and bound through an ArrayAdapter. Each row is filled
 * with title, message, date, time and an optional type label.
 */
package com.garvitro.prx.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.model.PushMsgBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationListActivity extends AbstractActivity {
    List<PushMsgBean> lst;
    MsgAdapter mAdapter;
    ListView msgList;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.push_msg_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        initToolBar(toolbar,getResources().getString(R.string.notifications));
        lst = new ArrayList<PushMsgBean>();
        msgList = (ListView) findViewById(R.id.msgLst);
        // Replaces the empty list created above; the adapter is built on this returned list.
        lst = getDbService().getPushMsgHistory();
        mAdapter = new MsgAdapter(PushNotificationListActivity.this, R.layout.push_msg_list_item, lst);
        msgList.setAdapter(mAdapter);
    }
    @Override
    protected boolean enableHome() {
        return false;
    }

    private class MsgAdapter extends ArrayAdapter<PushMsgBean> {

        int resourceId;
        Context context;
        List<PushMsgBean> selected = new ArrayList<PushMsgBean>();

        public MsgAdapter(Context context, int itemLayoutResourceId, List<PushMsgBean> listOfItems) {
            super(context, itemLayoutResourceId, listOfItems);
            resourceId = itemLayoutResourceId;
            this.context = context;
            this.selected = selected;

        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            // Reuses the recycled row when the list supplies one.
            if (v == null) {
                v = getRowView(parent.getContext(), parent, position);
            }

            // Each value is joined to an empty string before being set, so non-string values such
            // as the time become text; the date is formatted as day and short month name.
            PushMsgBean item = getItem(position);
            ((TextView) v.findViewById(R.id.lblTitle)).setText("" + item.getTitle());
            ((TextView) v.findViewById(R.id.lblMsg)).setText("" + item.getMessage());
            ((TextView) v.findViewById(R.id.lblrepDate)).setText("" + CommonUtils.formatDateForDisplay(item.getNotifDate(), "dd MMM"));
            ((TextView) v.findViewById(R.id.lblrepTime)).setText("" + item.getNotifTime());
            // Visibility is set in both branches because a recycled row may have shown or hidden
            // the label for an earlier message.
            if (item.getType() != null) {
                ((TextView) v.findViewById(R.id.lblType)).setText("" + item.getType());
                ((TextView) v.findViewById(R.id.lblType)).setVisibility(View.VISIBLE);
            } else
                ((TextView) v.findViewById(R.id.lblType)).setVisibility(View.GONE);


            return v;
        }

        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView attaches returned rows itself.
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }
    }
}
