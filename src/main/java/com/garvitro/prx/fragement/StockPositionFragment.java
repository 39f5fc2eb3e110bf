/*
 * Shows a stock report fetched from the server as a sectioned list, grouped either by party or by
 * product. onActivityCreated wires the two radio buttons, closes the screen when offline, installs
 * an empty adapter and starts getStockPosition. The HTTP callback parses the reply, hands the
 * stock to StockPositionActivity and calls showList. showList reads the activity's by-party or
 * by-product list and interleaves header rows. The byParty flag is shared state: showList uses it
 * to pick the grouping and the adapter uses it to choose each label, so the radio clicks only flip
 * it and rebuild the list.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.StockPositionActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.StockPostionBean;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockPositionFragment extends AbstractFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the last parsed reply, and the no-data check in onComplete reads it; after a parse
     * failure it keeps its earlier value, which starts empty.
     */
    List<StockPostionBean> lst = new ArrayList<>();
    StockPositionAdapter sAdapter;
    /**
     * True groups by party and false by product; it starts true to match the party radio button
     * checked in onActivityCreated.
     */
    boolean byParty = true;
    private OnDataChange dataChangeListner;
    private String yrMonth;
    DbInvoker dbService;
    ContactData contact;
    Product product;

    public StockPositionActivity getMyActivity() {
        return (StockPositionActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.rbParty).setOnClickListener(this);
        getView().findViewById(R.id.rbProduct).setOnClickListener(this);
        ((RadioButton) getView().findViewById(R.id.rbParty)).setChecked(true);
        getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.party_wise_stock_report));
        // When offline the activity is finished and the method returns before the adapter is
        // created or the request is sent.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.oops_no_internet_connection_found), Toast.LENGTH_SHORT).show();
            getMyActivity().finish();
            return;
        } else {
            ListView list = (ListView) getView().findViewById(R.id.lstArea);
            sAdapter = new StockPositionAdapter(getAppActivity(), R.layout.stock_position_item, new ArrayList<StockPostionBean>());
            list.setAdapter(sAdapter);
            list.setOnItemClickListener(this);
        }
        getStockPosition();
    }

    /**
     * Builds the display list by inserting a synthetic header bean each time the grouping key
     * differs from the previous row's, so rows sharing a key are expected to be adjacent. Example
     * by party with parties A, A, B: the result is header A, A, A, header B, B; with A, B, A the
     * header for A appears twice.
     */
    private void showList() {
        List<StockPostionBean> ll = new ArrayList<>();
        String last = null;
        if (byParty) {
            for (StockPostionBean b : getMyActivity().getStockByParty()) {
                if (last == null || !last.equals(b.getParty())) {
                    StockPostionBean h = new StockPostionBean();
                    h.setHeader(true);
                    // The party header label also carries the area of the first row in its run.
                    h.setParty(b.getParty()+", "+b.getArea());
                    ll.add(h);
                }
                last = b.getParty();
                // Each data row is explicitly marked non-header, which keeps it apart from the
                // synthetic header beans added above.
                b.setHeader(false);
                ll.add(b);
            }

        } else {

            for (StockPostionBean b : getMyActivity().getStockByProduct()) {
                if (last == null || !last.equals(b.getProduct())) {
                    StockPostionBean h = new StockPostionBean();
                    h.setHeader(true);
                    h.setProduct(b.getProduct());
                    ll.add(h);
                }
                last = b.getProduct();
                b.setHeader(false);
                ll.add(b);
            }
        }
        sAdapter.clear();
        sAdapter.addAll(ll);
    }

    protected int getResourceId() {
        return R.layout.stock_position;
    }

    /**
     * Renders both kinds of entry in the list built by showList. It reads the outer byParty flag
     * to decide which field is the section title and which is the row label.
     */
    class StockPositionAdapter extends AbstractSectionAdapter<StockPostionBean> {

        Context context;
        int res;
        View v;

        public StockPositionAdapter(Context context, int textViewResourceId, List<StockPostionBean> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.res = textViewResourceId;
        }

        /**
         * Inflates stock_position_header when no view is recycled and shows the party with its
         * area, or the product, whichever the current grouping uses.
         */
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            StockPostionBean item = getItem(position);
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.stock_position_header, parent, false);
            }

            final TextView text = (TextView) rowView.findViewById(R.id.lblNameP);
            text.setText(byParty ? item.getParty() : item.getProduct());
            return rowView;

        }

        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            final StockPostionBean item = getItem(position);
            View rowView = convertView;
            if (rowView == null) {
                rowView = getRView(parent.getContext(), parent, position);
            }

            final TextView text = (TextView) rowView.findViewById(R.id.lblProductN);
            // Each row shows the field that is not used as the section title: the product under a
            // party header, the party under a product header.
            text.setText(byParty ? item.getProduct() : item.getParty());

            final TextView sale = (TextView) rowView.findViewById(R.id.lblSaleQ);
            sale.setText(getMyActivity().getResources().getString(R.string.sale_last_month)+" -" + item.getSaleQty());

            final TextView cl = (TextView) rowView.findViewById(R.id.lblClosing);
            // Closing balance is coloured against last month's sale: below the sale it is red,
            // above twice the sale it is orange, otherwise green. Example with sale 10: closing 5
            // is red, 25 is orange, and 10 to 20 is green. With sale 0, a closing of 0 is green
            // and any positive closing is orange.
            if (item.getClosingBal() < item.getSaleQty()) {
                cl.setTextColor(Color.parseColor("#ce2029"));
            } else {
                if (item.getClosingBal() > item.getSaleQty() * 2) {
                    cl.setTextColor(Color.parseColor("#FFA500"));
                } else {
                    cl.setTextColor(Color.parseColor("#008000"));
                }
            }
            cl.setText(getMyActivity().getResources().getString(R.string.closing)+" - " + item.getClosingBal());

            return rowView;
        }

        /**
         * Inflates the row layout passed to the constructor; it is called only when no view is
         * recycled.
         */
        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(res, parent, false);
            return rowView;

        }
    }

    /**
     * Requests /report/partyStock on the thread-pool executor; both callbacks return early if the
     * fragment no longer has a view.
     */
    public void getStockPosition() {
        RequestParam param = new RequestParam("/report/partyStock");
        HttpTask.Result t = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data)
                        + e.getMessage());
            }

            @Override
            public void onComplete(JSONObject result) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                try {
                    // The stock rows are read from the responseListObject array. setStock must run
                    // before showList because showList reads the lists back from the activity.
                    JSONArray ar = result.getJSONArray("responseListObject");
                    lst = SyncImpl.parseStockPostion(ar);
                    getMyActivity().setStock(lst);
                    showList();
                } catch (JSONException e) {
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data)
                            + e.getMessage());
                }
                // The no-data label follows the size of lst, which on a JSON error is whatever it
                // held before.
                if (lst.size() <= 0) {
                    getView().findViewById(R.id.txtNoData)
                            .setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.txtNoData)
                            .setVisibility(View.GONE);
                }
            }
        };

        new PartyDeliveryHttpTask(getMyActivity(), false, true, t).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    @Override
    public void onClick(View v) {
        // Each radio button sets the grouping and rebuilds the list from the activity's data
        // without a new request.
        switch (v.getId()) {
            case R.id.rbProduct:
                byParty = false;
                showList();
                break;
            case R.id.rbParty:
                byParty = true;
                showList();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
}
