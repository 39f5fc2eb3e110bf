/*
 * Shows, in a dialog, the visit history of one contact fetched from the server. createInstance
 * hands in the contact and collaborators, and onCreateView builds the list and sends one request.
 * The asynchronous result callback parses the reply with SyncImpl.parseDcrHistory and puts a new
 * DcrAdapter on the list. The list field lst and the adapter are replaced as a whole when the
 * reply arrives, not edited in place. DcrAdapter renders each VisitHistoryBean into a
 * list_visit_item row.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.VisitHistoryBean;
import com.garvitro.prx.model.VisitProductBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DcrHistoryDialog extends DialogFragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Starts empty, so the first adapter, built before the reply, shows no rows; onComplete swaps
     * in the parsed list.
     */
    List<VisitHistoryBean> lst;
    View view;
    DcrAdapter oAdapter;
    Product product;
    DbInvoker dbService;
    private OnDataChange dataChangeListner;
    ContactData contact;

    public DcrHistoryDialog() {
        this.lst = new ArrayList<>();
    }

    /**
     * Use this instead of the constructor: it sets the contact, listener and database handle
     * straight on the fields rather than putting them into fragment arguments.
     */
    public static DcrHistoryDialog createInstance(ContactData contact, OnDataChange dataChangeListner,
                                                  DbInvoker dbService) {
        DcrHistoryDialog dcrDialog = new DcrHistoryDialog();
        dcrDialog.dataChangeListner = dataChangeListner;
        dcrDialog.dbService = dbService;
        dcrDialog.contact=contact;
        return dcrDialog;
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

    /** Returns the hosting activity */
    public AbstractActivity getMyActivity() {

        // The cast holds only while the host is an AbstractActivity; any other host makes it throw
        // ClassCastException.
        return (AbstractActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string._for)+" " + contact.getName());
        // Inflates the shared list_dialog layout into the dialog's container; its toolbar is
        // hidden here and its btnDone closes the dialog through onClick.
        this.view = inflater.inflate(R.layout.list_dialog, container);
        (view.findViewById(R.id.my_awesome_toolbar)).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.btnDone)).setOnClickListener(this);

        // When offline, it shows a toast, finishes the whole hosting activity (not just the
        // dialog) and returns the view before any request is made.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(getMyActivity(), getResources().getString(R.string.oops_no_internet_connection_found),
                    Toast.LENGTH_SHORT).show();

            getMyActivity().finish();
            return view;
        } else {

            // Until the reply arrives, the list is bound to the still-empty lst.
            oAdapter = new DcrAdapter(getMyActivity(), R.layout.list_visit_item, lst);
            ListView listView = (ListView) view.findViewById(R.id.lstArea);
            listView.setAdapter(oAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    VisitHistoryBean visitHistoryBean = (VisitHistoryBean) parent.getItemAtPosition(position);

                }
            });

        }
        // Contact type 1 maps to party type "D" and every other type to "C"; e.g. type 1 and
        // remote id 42 give the path dcr/party/visitHistory?type=D&partyId=42.
        String partyType = (contact.getType() == 1) ? "D" : "C";
        RequestParam r = new RequestParam("dcr/party/visitHistory?type=" + partyType + "&partyId="
                + contact.getRemoteId());

        HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable e) {
                // Once the view is gone, the error is not shown.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data)
                        + e.getMessage());
            }

            @Override
            public void onComplete(JSONObject responseJson) {
                // A reply that comes after the dialog has closed (or was re-created) is dropped.
                if (getView() == null) return;

                // The spinner made visible before execute is hidden first, so it goes away even if
                // parsing then fails.
                view.findViewById(R.id.progressContainer).setVisibility(View.GONE);

                try {

                    JSONArray jsonArray = responseJson.getJSONArray("responseListObject");
                    // This replaces lst with a new list while the earlier adapter still holds the
                    // old one, which is why a new adapter is built below.
                    lst = SyncImpl.parseDcrHistory(jsonArray);
                    // An empty result still gets an adapter, so the no-data label appears together
                    // with an empty list.
                    if (lst.size() <= 0) {
                        TextView menuListTV = (TextView) getView().findViewById(R.id.txtNoData);
                        menuListTV.setVisibility(View.VISIBLE);
                    }
                    oAdapter = new DcrAdapter(getMyActivity(), R.layout.list_visit_item, lst);
                    ListView listView = (ListView) getView().findViewById(R.id.lstArea);
                    listView.setAdapter(oAdapter);
                } catch (Exception e) {
                    DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data)
                            +e.getMessage());
                }

            }
        };

        // Shown before the task starts and hidden in onComplete; onException leaves it as it is.
        view.findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
        // The two flags passed here differ from the ones DcrHistoryFragment passes for the same
        // request.
        new PartyDeliveryHttpTask(getMyActivity(), false,false, result).execute(r);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Binds a VisitHistoryBean to one row; every label is written or hidden on each call because
     * rows are recycled through convertView.
     */
    private class DcrAdapter extends ArrayAdapter<VisitHistoryBean> {

        int resourceId;
        Context context;

        public DcrAdapter(Context context, int resource, List<VisitHistoryBean> objects) {
            super(context, resource, objects);
            resourceId = resource;
            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is offered.
            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent, position);
            }
            VisitHistoryBean mdlbean = getItem(position);
            if (mdlbean.getVisitDate() != null) {
                ((TextView) convertView.findViewById(R.id.lblvisitDate)).setText("" + mdlbean.getVisitDate());
            } else {
                ((TextView) convertView.findViewById(R.id.lblvisitDate)).setText("");
            }
            // A time that is just ":" is shown as blank.
            if (mdlbean.getVisitTime() != null) {
                ((TextView) convertView.findViewById(R.id.lblvisitTime))
                        .setText(mdlbean.getVisitTime().equals(":") ? "" : mdlbean.getVisitTime());
            } else {
                ((TextView) convertView.findViewById(R.id.lblvisitTime)).setText("");
            }
            // When the gift is empty, its view is hidden rather than cleared, so old text stays on
            // a recycled row but is not visible.
            if (!CommonUtils.isEmpty(mdlbean.getGift())) {
                ((TextView) convertView.findViewById(R.id.lblVisitGift)).setText(mdlbean.getGift());
                // recycled rows may have hidden this view
                ((TextView) convertView.findViewById(R.id.lblVisitGift)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) convertView.findViewById(R.id.lblVisitGift)).setVisibility(View.GONE);
            }
            if (!CommonUtils.isEmpty(mdlbean.getRemark())) {
                ((TextView) convertView.findViewById(R.id.lblVisitRemark)).setText(mdlbean.getRemark());
                ((TextView) convertView.findViewById(R.id.lblVisitRemark)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) convertView.findViewById(R.id.lblVisitRemark)).setVisibility(View.GONE);
            }
            // Builds one line per product: the name, then ", S.Qty:n" when the sample quantity is
            // above zero. E.g. A with 2 and B with 0 give "A, S.Qty:2\n B\n". A blank name adds
            // "No Products" with no line break, and an empty product list leaves the label blank.
            StringBuilder productString = new StringBuilder();
            for (VisitProductBean somproductBean : mdlbean.getProductList()) {
                if (!somproductBean.getProductName().equals("")) {
                    productString.append(somproductBean.getProductName());
                    if (somproductBean.getSampleQty() > 0) {
                        productString.append(", S.Qty:" + somproductBean.getSampleQty() + "\n ");
                    } else {
                        productString.append("\n");
                    }
                } else {
                    productString.append("No Products");
                }

            }

            ((TextView) convertView.findViewById(R.id.lblvisitProducts)).setText(productString.toString());
            return convertView;
        }

        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // Inflates without attaching, so the ListView adds the row itself.
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }
    }

    @Override
    public void onClick(View v) {

        // btnDone is the only view wired to this listener.
        if (v.getId() == R.id.btnDone) {
            this.getDialog().dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

    }

}
