/*
 * Shows the locally stored party orders as a list grouped by date and sends taps to the order
 * screens. Each onResume calls refreshDcr, which reads the orders from getDbService(), puts a
 * header PartyOrder before each new date and refills OrderAdapter, which builds header and order
 * rows from the same item layout. A tap opens the order, a long-press offers actions that depend
 * on the order's status, and the floating button runs a contact search whose result starts a new
 * order. The host activity must be an OrderListActivity, because getMyActivity casts to it.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.CashFlowActivity;
import com.garvitro.prx.activity.DeliveryAreaActivity;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.activity.OrderCancelActivity;
import com.garvitro.prx.activity.OrderListActivity;
import com.garvitro.prx.activity.OrderStatusActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.model.Contacts;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OrderListFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Created in onActivityCreated with an empty list; refreshDcr clears and refills it, so it
     * must exist before the first onResume.
     */
    OrderAdapter oAdapter;
    String tdate;
    JSONArray lst;
    boolean orderAccess = false;

    @Override
    protected int getResourceId() {
        return R.layout.order_list;
    }

    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.order_list));
        getMyActivity().hideSoftKeyboard();

        // The adapter starts empty; rows only arrive when onResume calls refreshDcr.
        oAdapter = new OrderAdapter(getMyActivity(), R.layout.list_order_item, new ArrayList<PartyOrder>());
        ListView lst = (ListView) getView().findViewById(R.id.lstorder);
        lst.setAdapter(oAdapter);
        lst.setDividerHeight(2);
        lst.setOnItemClickListener(this);
        lst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows get only a header flag and a date in refreshDcr, so a null party
                // name marks a header and the long-press is ignored.
                PartyOrder ri = (PartyOrder) parent.getItemAtPosition(position);
                if (ri.getPartyName() != null)
                    performSelection(ri);
                // Returning true consumes the long-press, so onItemClick does not also run for the
                // same touch.
                return true;
            }
        });
        // The next call sets a new listener on the same button and replaces this one; both paths
        // end in onAdd.
        getView().findViewById(R.id.action_button).setOnClickListener(this);
        ((FloatingActionButton) getView().findViewById(R.id.action_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdd();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        getMyActivity().hideSoftKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows orders that were added or changed in the screens this
        // fragment starts.
        refreshDcr();
        getMyActivity().hideSoftKeyboard();

    }

    /**
     * Builds the sectioned list: the first order always gets a header (tDate starts null), and
     * later orders get one only when their formatted date differs from the previous order's. For
     * example, orders dated A, A, B give header A, A, A, header B, B. Only neighbouring orders
     * merge, so A, B, A would give three headers.
     */
    private void refreshDcr() {
        List<PartyOrder> lstVPartyOrders = getDbService().getPartyOrder();
        List<PartyOrder> rawOrders = new ArrayList<PartyOrder>();
        String tDate = null;
        // a header row is inserted before the first order of each date
        for (PartyOrder partyOrder : lstVPartyOrders) {
            // Dates are compared after CommonUtils.format, so two orders share a header when their
            // formatted dates are equal.
            if (!(tDate != null && tDate.equals(CommonUtils.format(partyOrder.getOrderDate())))) {
                PartyOrder addendumDate = new PartyOrder();
                addendumDate.setHeader(true);
                addendumDate.setOrderDate(partyOrder.getOrderDate());
                rawOrders.add(addendumDate);
            }
            tDate = CommonUtils.format(partyOrder.getOrderDate());
            // Clears the header flag on every loaded order so that only the inserted date entries
            // count as headers.
            partyOrder.setHeader(false);
            rawOrders.add(partyOrder);
        }
        // Clearing before addAll stops rows from piling up across repeated resumes.
        oAdapter.clear();
        // Each order adds at least itself, so rawOrders is empty only when the database returned
        // no orders.
        if (rawOrders.size() <= 0) {
            getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);

        } else {
            getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
        }
        oAdapter.addAll(rawOrders);

    }

    public OrderListActivity getMyActivity() {
        return (OrderListActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_order_list, menu);
        if (!getMyActivity().hasAccess("DELIVERY")) {

            // Hides the second item of menu_order_list by its position, so this depends on the
            // order of items in that menu resource.
            menu.getItem(1).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cash:
                startActivity(new Intent(getMyActivity(), CashFlowActivity.class));
                break;

            case R.id.action_delivary:
                startActivity(new Intent(getMyActivity(), DeliveryAreaActivity.class));
                break;

        }
        // The superclass result is returned even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    private void onAdd() {
        Intent i = new Intent(getMyActivity(), SearchActivity.class);
        i.putExtra("action", "orderFlow");
        // Request code 1 is not checked in onActivityResult; only the result code decides whether
        // an order is started.
        startActivityForResult(i, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button:
                onAdd();
                break;

        }

    }

    @Override
    public void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        if (j == Activity.RESULT_OK) {
            // A missing extra gives contact id 0, which is passed to OrderActivity unchanged.
            int contactid = intent.getIntExtra("contactid", 0);
            Intent iorder = new Intent(getMyActivity(), OrderActivity.class);
            iorder.putExtra("contactid", contactid);
            startActivity(iorder);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PartyOrder ri = (PartyOrder) parent.getItemAtPosition(position);
            // Header rows have no party name, so tapping them does nothing.
            if (ri.getPartyName() != null) {
                Intent i = new Intent(getMyActivity(), OrderActivity.class);
                i.putExtra("order_id", ri.getId());
                // These status checks are case-sensitive, unlike the case-insensitive checks in
                // performSelection and getRowView; an order in one of these three states opens
                // with the "modifyFalse" extra.
                if ("Cancel".equals(ri.getStatus()) || "Reject".equals(ri.getStatus()) || "Processing".equals(ri.getStatus())) {
                    i.putExtra("modifyFalse", "MODIFY_FALSE");
                }
                startActivity(i);
            }
    }

    /**
     * Builds the long-press dialog from IdValue entries: 1 is modify, 2 is update status and 3 is
     * return order. Modify is offered only when the status is "new" or "stock" in any case, or
     * when the remote id is zero or less. The labels are taken from the list in order, and the
     * chosen index is mapped back through the same list, so the ids stay correct when modify is
     * left out. For example, a "Processing" order with remote id 5 gives [update status, return
     * order]; choosing index 0 gives id 2, which opens OrderStatusActivity.
     */
    private void performSelection(final PartyOrder order) {
        final List<IdValue> list = new ArrayList<IdValue>();
        IdValue modify = new IdValue(1, getMyActivity().getResources().getString(R.string.modify));
        IdValue delete = new IdValue(2, getMyActivity().getResources().getString(R.string.update_status));
        IdValue rtnOrd = new IdValue(3, getMyActivity().getResources().getString(R.string.return_order));
        if ("new".equalsIgnoreCase(order.getStatus()) || "stock".equalsIgnoreCase(order.getStatus()) || order.getRemoteId() <= 0)
            list.add(modify);
        list.add(delete);
        list.add(rtnOrd);
        String[] stc = new String[list.size()];
        int i = 0;
        for (IdValue iv : list)
            stc[i++] = iv.getValue();
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity()).setItems(stc,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent i;
                        switch (list.get(which).getId()) {
                            case 1:
                                i = new Intent(getMyActivity(), OrderActivity.class);
                                i.putExtra("order_id", order.getId());
                                startActivity(i);
                                break;
                            case 2:
                                i = new Intent(getMyActivity(), OrderStatusActivity.class);
                                i.putExtra("order_id", order.getId());
                                startActivity(i);
                                break;

                            case 3:
                                i = new Intent(getMyActivity(), OrderCancelActivity.class);
                                i.putExtra("order_id", order.getId());
                                startActivity(i);
                                break;
                        }
                    }
                });
        Dialog dialog = alertdialog.create();
        dialog.show();
    }

    /**
     * Header and order rows are inflated from the same resourceId layout: a header hides layout1,
     * and an order row hides headerLayout.
     */
    private class OrderAdapter extends AbstractSectionAdapter<PartyOrder> {

        int resourceId;
        private List<Contacts> objects;
        Context context;

        public OrderAdapter(Context context, int resource, List<PartyOrder> objects) {
            super(context, resource, objects);
            resourceId = resource;
            this.context = context;
        }

        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            PartyOrder ri = getItem(position);
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            ((LinearLayout) convertView.findViewById(R.id.layout1)).setVisibility(View.GONE);
            // The date text is set only when the value is neither null nor the literal text
            // "null"; otherwise the inflated or recycled view keeps its current text.
            if (ri.getOrderDate() != null && !ri.getOrderDate().equals("null"))
                ((TextView) convertView.findViewById(R.id.lblOrderDate)).setText(CommonUtils.toUserFriendlyDate(context,
                        ri.getOrderDate(), null, true));
            return convertView;
        }

        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);

            // Each nullable text field goes through emptyIfNull, and the order number gets a
            // localized prefix, for example "Order #42". A null party name would show as the text
            // "null".
            PartyOrder ri = getItem(position);
            ((TextView) convertView.findViewById(R.id.lblorderRemark)).setText(CommonUtils.emptyIfNull(ri.getRemark()));
            ((TextView) convertView.findViewById(R.id.lblorderStatus)).setText(CommonUtils.emptyIfNull(ri.getStatus()));
            ((TextView) convertView.findViewById(R.id.lbltime)).setText(CommonUtils.formatTimeForDisplay(getMyActivity(),
                    CommonUtils.toTime(ri.getOrderTime())));
            ((TextView) convertView.findViewById(R.id.lblOrderNo)).setText(ri.getOrderNumber() != null ? (getResources().getString(R.string.order)
                    + " #" + ri.getOrderNumber()) : "");

            ((TextView) convertView.findViewById(R.id.lblorderAmt)).setText(CommonUtils.toString(ri.getOrderAmount()));
            ((TextView) convertView.findViewById(R.id.lblOrderPartyName)).setText("" + ri.getPartyName());
            // The sync indicator is set in both branches, so a recycled view never keeps the state
            // of an earlier order.
            if (ri.isSync())
                convertView.findViewById(R.id.syncStatus).setVisibility(View.VISIBLE);
            else
                convertView.findViewById(R.id.syncStatus).setVisibility(View.GONE);
            TextView statusImage = (TextView) convertView.findViewById(R.id.statusIcon);
            // The icon shows the first letter of the status in upper case, for example "new"
            // becomes "N". A null or empty status gives an empty icon.
            statusImage.setText(ri.getStatus() != null && ri.getStatus().length() > 0 ? ri.getStatus().substring(0, 1).toUpperCase() : "");
            // Green is used for new and processing orders, red for rejected, cancelled and
            // returned ones, and blue for any other status, including null.
            if ("New".equalsIgnoreCase(ri.getStatus()) || "Processing".equalsIgnoreCase(ri.getStatus())) {
                statusImage.setBackgroundResource(R.drawable.green_rectangle);
            } else if ("Reject".equalsIgnoreCase(ri.getStatus()) || "Cancel".equalsIgnoreCase(ri.getStatus()) || "Return".equalsIgnoreCase(ri.getStatus()) || "Returned".equalsIgnoreCase(ri.getStatus())) {
                statusImage.setBackgroundResource(R.drawable.red_rectangle);
            } else {
                statusImage.setBackgroundResource(R.drawable.blue_rectangle);
            }

            return convertView;
        }

        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false applies the list's layout parameters and
            // leaves adding the view to the ListView.
            View rowView = mInflater.inflate(resourceId, parent, false);
            return rowView;
        }

    }
}
