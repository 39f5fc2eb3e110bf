/*
 * Shows a party's order history inside PartyDetailActivity, taking the contact from the activity's
 * getParty. It reuses the list_dialog layout with its toolbar and Done button hidden. It runs the
 * same orderHistory request as the dialog version and installs a new DcrAdapter over the parsed
 * beans. When offline it shows an error dialog and skips the placeholder adapter, but still sends
 * the request. Each row shows the date plus the user. Product lines combine quantity and free
 * quantity, show an expiry date, and set their views' visibility explicitly.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.OrderHistoryBean;
import com.garvitro.prx.model.OrderHistoryProductBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderHistoryFragment extends AbstractFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    View view;
    Product product;
    ContactData contact;
    DcrAdapter oAdapter;
    Map<Integer, View> expView = new HashMap<>();
    private OnDataChange dataChangeListner;
    DbInvoker dbService;
    int pos = 0;

    public PartyDetailActivity getMyActivity() {
        return (PartyDetailActivity) getActivity();
    }

    List<OrderHistoryBean> lst = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity must already hold the party, since its type and remote id build the request
        // URL below.
        contact = getMyActivity().getParty();
        // The shared dialog layout has a toolbar and a Done button that this screen does not use.
        Toolbar oToolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        oToolbar.setVisibility(View.GONE);
        getView().findViewById(R.id.btnDone).setVisibility(View.GONE);
        if (!HttpUtils.isOnline(getMyActivity())) {
            DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getResources().getString(R.string.oops_no_internet_connection_found));

        } else {
            oAdapter = new DcrAdapter(getMyActivity(),
                    R.layout.list_visit_item, lst);
            ListView lst = ((ListView) getView().findViewById(R.id.lstArea));
            // A divider height of 0 removes the lines between order rows.
            lst.setDividerHeight(0);
            lst.setAdapter(oAdapter);
        }

        // A party of type 1 is sent as "D" and any other type as "C".
        String loc = contact.getType() == 1 ? "D" : "C";


        RequestParam param = new RequestParam(
                "order/party/orderHistory?type=" + loc
                        + "&partyId=" + contact.getRemoteId());
        HttpTask.Result m = new HttpTask.Result<JSONObject>() {

            @Override
            public void onComplete(JSONObject result) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;

                try {

                    lst = SyncImpl.parseOrderHistory(result
                            .getJSONArray("responseListObject"));
                    // An empty result shows the no-data view with the no-order-history text, and
                    // the empty adapter is still installed.
                    if (lst.size() <= 0) {
                        ((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.txtNoData)).setText(getResources().getString(R.string.no_order_history_found));
                    }
                    oAdapter = new DcrAdapter(getMyActivity(),
                            R.layout.list_order_history_item, lst);
                    ListView lstArea = ((ListView) getView().findViewById(R.id.lstArea));
                    lstArea.setAdapter(oAdapter);
                } catch (Exception e) {

                    // Parse errors are logged and reported; the list shown stays as it was.
                    e.printStackTrace();
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data));

                }

            }

            @Override
            public void onException(Throwable e) {
                // Same guard as onComplete. The error dialog appends the exception message to the
                // generic error text.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data) + e.getMessage());

            }
        };
        new PartyDeliveryHttpTask(getMyActivity(), false, true,
                m).execute(param);


    }


    @Override
    public void onStart() {
        super.onStart();

    }

    private class DcrAdapter extends ArrayAdapter<OrderHistoryBean> {

        int resourceId;
        Context context;

        public DcrAdapter(Context context, int textViewResourceId,
                          List<OrderHistoryBean> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            this.context = context;

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent, position);
            }
            OrderHistoryBean data = getItem(position);

            ((TextView) convertView.findViewById(R.id.lblvisitDate)).setText(data
                    .getOrderDate() + " " + CommonUtils.emptyIfNull(data.getUser()));

            if (data.getAmount() > 0) {

                ((TextView) convertView.findViewById(R.id.lblHisAmount)).setText(getMyActivity()
                        .getResources().getString(R.string.amt) + ": " + data.getAmount());
            } else {
                ((TextView) convertView.findViewById(R.id.lblHisAmount)).setText("");
            }


            // Cleared on each bind, so the map only holds the views of the row bound last.
            expView.clear();
            // Both branches empty the product container, so a recycled row never keeps the
            // products of a previous order.
            if (!data.getProductList().isEmpty()) {
                LinearLayout frmLayout = (LinearLayout) convertView
                        .findViewById(R.id.LayPartyVisit);
                frmLayout.removeAllViews();
                for (OrderHistoryProductBean prod : data.getProductList()) {
                    LayoutInflater inflater = LayoutInflater.from(getMyActivity());
                    View v = inflater.inflate(
                            R.layout.order_history_item, null);

                    if (data.getProductList().size() <= 1) {
                        v.findViewById(R.id.productLine).setVisibility(View.GONE);
                    }
                    ((TextView) v.findViewById(R.id.lblHisProducts)).setText
                            (prod.getProductName());


                    // The quantity line is always shown, even for 0, and a positive free quantity
                    // is appended after "+". For example, qty 10 with free 2 gives the qty label
                    // followed by ":10+2".
                    String qtyTxt = getMyActivity().getResources().getString(R.string.qty) + ":" + prod.getQty();
                    if (prod.getFreeQty() > 0) {

                        qtyTxt += "+" + prod.getFreeQty();
                    }
                    ((TextView) v.findViewById(R.id.lblHisQty)).setText(qtyTxt);
                    ((TextView) v.findViewById(R.id.lblHisQty)).setVisibility(View.VISIBLE);
                    // The expiry line is shown only when a date exists and is hidden otherwise.
                    if (prod.getExpDate() != null) {
                        ((TextView) v.findViewById(R.id.lblHisExpDate)).setText(getResources().getString(R.string.exp_dt) + ": " + prod.getExpDate());
                        ((TextView) v.findViewById(R.id.lblHisExpDate)).setVisibility(View.VISIBLE);

                    } else {
                        ((TextView) v.findViewById(R.id.lblHisExpDate)).setVisibility(View.GONE);
                    }
                    // Stock is shown only when positive and hidden otherwise.
                    if (prod.getStock() > 0) {
                        ((TextView) v.findViewById(R.id.lblHisCurrStock)).setText
                                (getMyActivity().getResources().getString(R.string.stock) +
                                        ": " + prod.getStock());
                        ((TextView) v.findViewById(R.id.lblHisCurrStock)).setVisibility(View.VISIBLE);

                    } else {
                        ((TextView) v.findViewById(R.id.lblHisCurrStock)).setVisibility(View.GONE);

                    }
                    // Amount and discount are made visible only when positive; each product view
                    // is freshly inflated, so nothing carries over from another product.
                    if (prod.getProdAmount() > 0) {
                        ((TextView) v.findViewById(R.id.lblHisProdAmt)).setText
                                (getMyActivity().getResources().getString(R.string.amount) +
                                        ": " + prod.getProdAmount());
                        ((TextView) v.findViewById(R.id.lblHisProdAmt)).setVisibility(View.VISIBLE);

                    }
                    if (prod.getDiscount() > 0) {
                        ((TextView) v.findViewById(R.id.lblHisDiscount)).setText
                                (getMyActivity().getResources().getString(R.string.discount) +
                                        ": " + prod.getDiscount() + "%");
                        ((TextView) v.findViewById(R.id.lblHisDiscount)).setVisibility(View.VISIBLE);

                    }
                    expView.put(prod.getId(), v);
                    frmLayout.addView(v);
                }
            } else {
                ((LinearLayout) convertView.findViewById(R.id.LayPartyVisit)).removeAllViews();
            }


            return convertView;
        }

        public View getRowView(Context context, ViewGroup root, int position) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching; the ListView adds the row itself.
            return inflater.inflate(resourceId, root, false);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected int getResourceId() {
        // Same layout as OrderHistoryDialog, which is why the toolbar and Done button are hidden
        // in onActivityCreated.
        return R.layout.list_dialog;
    }
}
