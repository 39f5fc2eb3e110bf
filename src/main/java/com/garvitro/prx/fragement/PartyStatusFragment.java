/*
 * Shows one party's visit history as a full screen inside PartyStatusActivity. onActivityCreated
 * reads the party from the fragment arguments, sets up the toolbar and an empty adapter, fills the
 * header and starts getPartyStatus. The reply's "rows" become PartyVisitDetails with nested
 * PartyProductDetails. The visit remarks are joined into the header remark label, and the visits
 * replace the adapter's contents. PartyProductAdapter draws each visit with capitalised names and
 * an HTML block of upper-cased product lines.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.PartyStatusActivity;
import com.garvitro.prx.model.PartyProductDetails;
import com.garvitro.prx.model.PartyVisitDetails;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyStatusFragment extends AbstractFragment {


    Integer partyId;
    String partyType, name, area;
    /**
     * This is a working list, rebuilt on each reply and then copied into the adapter.
     */
    List<PartyVisitDetails> parties = new ArrayList<>();
    ListView productList;
    PartyProductAdapter pAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view and arguments are read here, so getView() and getArguments() must both be
        // non-null by this point.
        super.onActivityCreated(savedInstanceState);
        getMyActivity().initToolBar(getView(), getResources().getString(R.string.party_status));
        name = getArguments().getString("contact");
        area = getArguments().getString("area");
        partyType = getArguments().getString("partyType");
        // Bundle.getInt returns 0 when "contactid" is missing, and autoboxing then makes partyId
        // non-null. In that case the request is sent with partyId=0.
        partyId = getArguments().getInt("contactid");
        productList = (ListView) getView().findViewById(R.id.contactLst);
        // The adapter starts with its own empty list, which is filled only when a reply arrives.
        pAdapter = new PartyProductAdapter(getMyActivity(), R.layout.party_activity_list_item, new ArrayList<PartyVisitDetails>());
        productList.setAdapter(pAdapter);
        if (partyId != null) {
            bindView();
            getPartyStatus(partyId);
        }
    }

    /**
     * emptyIfNull runs before capitalizeString, so a missing name or area is capitalised as an
     * empty string.
     */
    public void bindView() {
        ((TextView) getView().findViewById(R.id.lblName)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(name)));
        ((TextView) getView().findViewById(R.id.lblArea)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(area)));
        ((TextView) getView().findViewById(R.id.lblRemark)).setText("");


    }

    public void getPartyStatus(final int id) {

        // The id goes into the query string as is. The result goes to the callback below.
        RequestParam requestParam = new RequestParam("/mcl/showDoctorActivityMobile?partyId=" + id);
        HttpTask.Result result = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                // The check returns once the view is gone, so resources and the activity are not
                // used after the fragment is detached.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data) + e.getMessage());
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                JSONArray jsonArrayProduct = new JSONArray();

                try {
                    // A missing or non-array "rows" throws and goes to the catch block.
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");

                    if (jsonArray != null) {
                        parties.clear();
                        // This collects the non-null visit remarks across all rows, separated by
                        // commas.
                        StringBuilder remarks = new StringBuilder();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            PartyVisitDetails mdr = new PartyVisitDetails();
                            mdr.setDoctorName(json.getString("doctorName"));
                            mdr.setArea(json.getString("area"));
                            mdr.setDate(new Date(json.getLong("date")));
                            mdr.setVisitTime(json.getString("visitTime"));
                            // For three visits with remarks "a", JSON null and "b", remarks
                            // becomes "a,b". The middle visit is skipped because isNull is true
                            // for it.
                            if (!json.isNull("remark")) {
                                mdr.setRemark(CommonUtils.emptyIfNull(json.getString("remark")));
                                String rmrk = mdr.getRemark();
                                if (remarks.length() > 0)
                                    remarks.append(",");
                                remarks.append(rmrk);
                            }
                            List<PartyProductDetails> products = new ArrayList<PartyProductDetails>();
                            jsonArrayProduct = new JSONArray();
                            // A visit without a "docProduct" array throws here and aborts the
                            // whole parse.
                            jsonArrayProduct = json.getJSONArray("docProduct");

                            if (jsonArrayProduct != null) {
                                for (int j = 0; j < jsonArrayProduct.length(); j++) {
                                    JSONObject jsonOrder = jsonArrayProduct.getJSONObject(j);
                                    PartyProductDetails productDetails = new PartyProductDetails();
                                    // Every product field is required. Because the adapter is
                                    // cleared only after the loop, a failed parse leaves the
                                    // earlier list and remark label unchanged.
                                    productDetails.setMrName(jsonOrder.getString("mrName"));
                                    productDetails.setProductName(jsonOrder.getString("productName"));
                                    productDetails.setProductRemark(jsonOrder.getString("productRemark"));
                                    productDetails.setPrescribingQty(jsonOrder.getLong("prescribingQty"));
                                    productDetails.setVisitTime(jsonOrder.getString("visitTime"));
                                    productDetails.setExplained(jsonOrder.getBoolean("explained"));
                                    products.add(productDetails);
                                }
                                mdr.setDocProduct(products);
                            }
                            parties.add(mdr);
                        }
                        if (remarks.length() > 0){
                            // The label is made visible and filled only when at least one visit
                            // had a remark. Otherwise it keeps the empty text set by bindView.
                            getView().findViewById(R.id.lblRemark).setVisibility(View.VISIBLE);
                            ((TextView) getView().findViewById(R.id.lblRemark)).setText(getResources().getString(R.string.remark)+": "+remarks.toString());
                        }
                        // The adapter's contents are replaced in one pass, then the list is told
                        // to redraw.
                        pAdapter.clear();
                        pAdapter.addAll(parties);
                        pAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // The parser's message is appended to the generic error text.
                    DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                }
            }
        };
        PartyDeliveryHttpTask httpTask = new PartyDeliveryHttpTask(getMyActivity(), false, true, result);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);

    }

    public PartyStatusActivity getMyActivity() {
        // The cast fails with ClassCastException if this fragment is hosted by any activity other
        // than PartyStatusActivity.
        return (PartyStatusActivity) this.getActivity();
    }

    @Override
    protected int getResourceId() {
        // This returns the layout that onActivityCreated searches through getView() for the list
        // and header labels.
        return R.layout.party_status_fragment;
    }


    public class PartyProductAdapter extends ArrayAdapter<PartyVisitDetails> {

        int resource;

        public PartyProductAdapter(Context context, int textViewResourceId, List<PartyVisitDetails> objects) {
            super(context, textViewResourceId, objects);
            resource = textViewResourceId;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;

            // A recycled row is reused as is; only a null convertView is inflated.
            if (row == null) {
                row = getRowView(parent.getContext(), parent, position);
            }
            PartyVisitDetails item = getItem(position);
            ((TextView) row.findViewById(R.id.txtVisitDate)).setText(CommonUtils.formatDateForDisplay(item.getDate()));
            // The time label is written only when the visit has a time string.
            if (item.getVisitTime() != null)
                ((TextView) row.findViewById(R.id.time)).setText(CommonUtils.formatTimeForDisplay(getMyActivity(), CommonUtils.toTime(item.getVisitTime())));
            ((TextView) row.findViewById(R.id.txtWorkWith)).setText(CommonUtils.emptyIfNull(item.getWorkWith()));
            ((TextView) row.findViewById(R.id.txtUser)).setText("");
            StringBuilder products = new StringBuilder();
            // Each product overwrites the MR and work-with labels, so the last product's
            // capitalised values remain. With no products, the work-with label shows the visit's
            // own value uncapitalised.
            for (PartyProductDetails productDetails : item.getDocProduct()) {
                ((TextView) row.findViewById(R.id.txtUser)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(productDetails.getMrName())));
                ((TextView) row.findViewById(R.id.txtWorkWith)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(productDetails.getWorkWith())));
                if (!CommonUtils.isEmpty(productDetails.getProductName()) && !productDetails.getProductName().equalsIgnoreCase("null")) {
                    // The break goes only between products, so the first line has nothing before
                    // it.
                    if (products.length() > 0) {
                        products.append("<br>");
                        products.append("</br>");
                    }
                    // The product name is upper-cased and wrapped in bold font tags.
                    products.append("<B><font size =\"2\" color=\"#009688\"> " + productDetails.getProductName().toUpperCase() + "</font></B>");
                    products.append("&nbsp;");
                    // Unlike the remark, the quantity has no trailing &nbsp;. Quantity 3 with
                    // remark "after food" gives " Qty- 3, after food&nbsp;".
                    if (productDetails.getPrescribingQty() > 0) {
                        products.append(" Qty- " + productDetails.getPrescribingQty());
                    }
                    // A remark that is null or the literal text "null" is left out.
                    if (productDetails.getProductRemark() != null && !productDetails.getProductRemark().equalsIgnoreCase("null")) {
                        products.append(", " + productDetails.getProductRemark());
                        products.append("&nbsp;");
                    }
                }
            }
            ((TextView) row.findViewById(R.id.textView1)).setText(Html.fromHtml(products.toString()));
            return row;
        }

        public View getRowView(Context context, ViewGroup parent, final int position) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the returned row itself.
            View rowView = inflater.inflate(resource, parent, false);
            return rowView;
        }


    }
}
