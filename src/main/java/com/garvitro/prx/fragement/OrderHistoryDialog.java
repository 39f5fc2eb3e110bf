/*
 * Shows, in a dialog, the server-side order history of one party (a contact), with each order
 * listing its products. createInstance puts the contact, listener and db service straight into
 * fields rather than into an arguments Bundle, so a re-created dialog has no contact and onCreate
 * closes it. onCreateView checks connectivity, sets an empty placeholder adapter, builds the
 * orderHistory request and runs it on a PartyDeliveryHttpTask while a progress view shows.
 * onComplete turns the responseListObject array into beans through SyncImpl.parseOrderHistory and
 * installs a new DcrAdapter over them. DcrAdapter inflates one child view per product inside each
 * order row.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.OrderHistoryBean;
import com.garvitro.prx.model.OrderHistoryProductBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderHistoryDialog extends DialogFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The inflated root, kept so that the HTTP callbacks can reach the progress and no-data views.
     */
    View view;
    Product product;
    ContactData contact;
    DcrAdapter oAdapter;
    /**
     * Maps a product id to its inflated view. getView clears it on each call, so it only ever
     * holds the products of the row bound last.
     */
    Map<Integer, View> expView = new HashMap<>();
    private OnDataChange dataChangeListner;
    DbInvoker dbService;

    /**
     * Because these values live only in fields, they do not survive re-creation by the system.
     */
    public static OrderHistoryDialog createInstance(ContactData contact, OnDataChange dataChangeListner, DbInvoker dbService) {
        OrderHistoryDialog dialog = new OrderHistoryDialog();
        dialog.dataChangeListner = dataChangeListner;
        dialog.dbService = dbService;
        dialog.contact = contact;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system re-creates (after rotation or a process restore) has lost what
        // createInstance set, so it closes; the user opens it again.
        if (contact == null) {
            dismiss();
        }
    }

    public AbstractActivity getMyActivity() {
        return (AbstractActivity) getActivity();
    }

    List<OrderHistoryBean> lst = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title is the "forr" string followed by the contact's name, so contact must be
        // non-null at this point.
        getDialog().setTitle(
                getMyActivity().getResources().getString(R.string.forr)
                        + " "
                        + contact.getName());
        view = inflater.inflate(R.layout.list_dialog, container);
        Toolbar oToolbar = (Toolbar) view.findViewById(R.id.my_awesome_toolbar);
        oToolbar.setVisibility(View.GONE);
        Button btnDone = (Button) view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

        // When offline, a toast is shown, the hosting activity is finished and no request is sent.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.oops_no_internet_connection_found), Toast.LENGTH_SHORT).show();
            getMyActivity().finish();
            return view;
        } else {
            // Placeholder adapter over the still-empty field list; onComplete replaces it.
            oAdapter = new DcrAdapter(getMyActivity(),
                    R.layout.list_visit_item, lst);
            // This local ListView hides the field lst within this block only.
            ListView lst = ((ListView) view.findViewById(R.id.lstArea));
            lst.setAdapter(oAdapter);
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    OrderHistoryBean c = (OrderHistoryBean) parent
                            .getItemAtPosition(position);

                }
            });
        }

        // A contact of type 1 is sent as "D" and any other type as "C". For example, type 1 with
        // remote id 42 gives order/party/orderHistory?type=D&partyId=42.
        String loc = contact.getType() == 1 ? "D" : "C";


        RequestParam param = new RequestParam(
                "order/party/orderHistory?type=" + loc
                        + "&partyId=" + contact.getRemoteId());
        HttpTask.Result m = new HttpTask.Result<JSONObject>() {

            @Override
            public void onComplete(JSONObject result) {
                // A reply that comes after the dialog has closed (or was re-created) is dropped.
                if (getView() == null) return;

                view.findViewById(R.id.progressContainer).setVisibility(View.GONE);
                try {

                    lst = SyncImpl.parseOrderHistory(result
                            .getJSONArray("responseListObject"));
                    // An empty result shows the no-data text, but the empty adapter is still
                    // installed below.
                    if (lst.size() <= 0) {
                        ((TextView) getView().findViewById(R.id.txtNoData)).setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built because lst now points to the parsed list, while the
                    // placeholder adapter holds the old one.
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
                // A failed request hides the spinner and shows the no-data text; no error dialog
                // appears.
                view.findViewById(R.id.progressContainer).setVisibility(View.GONE);
                view.findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
            }
        };
        // Shown just before the request starts; both onComplete and onException hide it again.
        view.findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
        new PartyDeliveryHttpTask(getMyActivity(), false, false,
                m).execute(param);
        return view;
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
            // A new row is inflated only when the ListView has none to recycle, so every field
            // below must be reset on each call.
            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent, position);
            }
            OrderHistoryBean data = getItem(position);

            ((TextView) convertView.findViewById(R.id.lblvisitDate)).setText(data
                    .getOrderDate());
            // The amount appears only when it is positive; otherwise the text is cleared so that a
            // recycled row drops the old value.
            if (data.getAmount() > 0) {

                ((TextView) convertView.findViewById(R.id.lblHisAmount)).setText(getMyActivity()
                        .getResources().getString(R.string.amt) + ":" + data.getAmount());
            } else {
                ((TextView) convertView.findViewById(R.id.lblHisAmount)).setText("");
            }
            expView.clear();
            LinearLayout frmLayout = (LinearLayout) convertView
                    .findViewById(R.id.LayPartyVisit);
            // a recycled row still holds the previous order's products
            frmLayout.removeAllViews();
            if (!data.getProductList().isEmpty()) {
                // Each product gets a freshly inflated order_history_item, so its optional lines
                // start from the layout defaults.
                for (OrderHistoryProductBean prod : data.getProductList()) {
                    LayoutInflater inflater = LayoutInflater.from(getMyActivity());
                    View v = inflater.inflate(
                            R.layout.order_history_item, null);

                    // With one product or fewer, the separator line is hidden.
                    if (data.getProductList().size() <= 1) {
                        v.findViewById(R.id.productLine).setVisibility(View.GONE);
                    }
                    ((TextView) v.findViewById(R.id.lblHisProducts)).setText
                            (prod.getProductName());


                    // Quantity, free quantity, stock, amount and discount each get text only when
                    // the value is positive; the discount is shown with a % sign.
                    if (prod.getQty() > 0) {

                        ((TextView) v.findViewById(R.id.lblHisQty)).setText(getMyActivity()
                                .getResources().getString(R.string.qty) + ":" + prod.getQty());
                    }
                    if (prod.getFreeQty() > 0) {

                        ((TextView) v.findViewById(R.id.lblHisFreeQty)).setText
                                (getMyActivity().getResources().getString(R.string.free_qty) + ":" +
                                        prod.getFreeQty());
                    }
                    if (prod.getStock() > 0) {
                        ((TextView) v.findViewById(R.id.lblHisCurrStock)).setText
                                (getMyActivity().getResources().getString(R.string.stock) +
                                        ":" + prod.getStock());
                    }
                    if (prod.getProdAmount() > 0) {
                        ((TextView) v.findViewById(R.id.lblHisProdAmt)).setText
                                (getMyActivity().getResources().getString(R.string.amount) +
                                        ":" + prod.getProdAmount());
                    }
                    if (prod.getDiscount() > 0) {
                        ((TextView) v.findViewById(R.id.lblHisDiscount)).setText
                                (getMyActivity().getResources().getString(R.string.discount) +
                                        ":" + prod.getDiscount() + "%");
                    }
                    // If two products share an id, the later one replaces the earlier one in the
                    // map.
                    expView.put(prod.getId(), v);
                    frmLayout.addView(v);
                }
            }


            return convertView;
        }

        public View getRowView(Context context, ViewGroup root, int position) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false, so the ListView attaches the row itself.
            return inflater.inflate(resourceId, root, false);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The Done button only closes the dialog.
        if (id == R.id.btnDone) {
            getDialog().dismiss();
        }
    }


}
