/*
 * Shows one party's visit history in a dialog. createInstance stores the party's id, name and area
 * straight into fields. onCreateView sets up an empty list adapter and, when an id is set, fills
 * the header and calls getPartyStatus. That method runs a background request and parses the
 * reply's "rows" into PartyVisitDetails, each with its own PartyProductDetails list. It then swaps
 * them into the adapter. PartyProductAdapter draws each visit as date, time, MR and an HTML block
 * listing the products.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrActivity;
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

public class PartyStatusDialogFragment extends DialogFragment {
    /**
     * These are set only by createInstance and are not saved as fragment arguments. A fragment the
     * system rebuilds through the empty constructor has a null partyId, so it shows the dialog but
     * fetches nothing.
     */
    Integer partyId;
    String partyType, name, area;
    /**
     * This is a working list, rebuilt on each reply and then copied into the adapter. It is not
     * the adapter's own backing list.
     */
    List<PartyVisitDetails> parties = new ArrayList<>();
    ListView productList;
    PartyProductAdapter pAdapter;

    public PartyStatusDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Fields are assigned directly instead of through setArguments, so they last only as long as
     * this instance.
     */
    public static PartyStatusDialogFragment createInstance(Integer id, String name, String area, String partyType) {
        PartyStatusDialogFragment phd = new PartyStatusDialogFragment();
        phd.partyId = id;
        phd.name = name;
        phd.area = area;
        phd.partyType = partyType;
        return phd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.party_status_dialog_fragment, container);
        getDialog().setTitle(getResources().getString(R.string.visit_history));
        productList = (ListView) v.findViewById(R.id.contactLst);
        // The adapter gets its own empty list, so nothing shows until the first reply is copied
        // in.
        pAdapter = new PartyProductAdapter(getMyActivity(), R.layout.party_activity_list_item, new ArrayList<PartyVisitDetails>());
        productList.setAdapter(pAdapter);
        // With no id, the name and area labels stay as the layout has them and no request is sent.
        if (partyId != null) {
            bindView(v);
            getPartyStatus(partyId);
        }
        v.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return v;
    }

    /**
     * The remark label is always blanked here, and nothing else in this class writes to it.
     */
    public void bindView(View v) {
        ((TextView) v.findViewById(R.id.lblName)).setText(name);
        ((TextView) v.findViewById(R.id.lblArea)).setText(area);
        ((TextView) v.findViewById(R.id.lblRemark)).setText("");


    }

    /**
     * The id goes into the query string as is. The result goes to the callback below instead of
     * being returned.
     */
    public void getPartyStatus(final int id) {

        RequestParam requestParam = new RequestParam("/mcl/showDoctorActivityMobile?partyId=" + id);
        HttpTask.Result result = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                // The check returns once the view is gone, so getResources and the activity are
                // not used after the fragment has left the screen.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data) + e.getMessage());
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                // A reply that comes after the dialog has closed is dropped.
                if (getView() == null) return;
                JSONArray jsonArrayProduct = new JSONArray();

                try {
                    // A missing or non-array "rows" makes getJSONArray throw, which goes straight
                    // to the catch block.
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");

                    if (jsonArray != null) {
                        // Clearing first means a second reply replaces the earlier visits instead
                        // of adding to them.
                        parties.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            PartyVisitDetails mdr = new PartyVisitDetails();
                            mdr.setDoctorName(json.getString("doctorName"));
                            mdr.setArea(json.getString("area"));
                            // The "date" field is read as milliseconds since the epoch, as the
                            // Date(long) constructor takes.
                            mdr.setDate(new Date(json.getLong("date")));
                            mdr.setVisitTime(json.getString("visitTime"));
                            // isNull is true both for an absent key and for JSON null, so in those
                            // cases the remark is never set.
                            if (!json.isNull("remark")) {
                                mdr.setRemark(CommonUtils.emptyIfNull(json.getString("remark")));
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
                                    // Every product field is required: one missing key throws
                                    // JSONException. Because the adapter is only cleared after the
                                    // loop, a failed parse leaves the earlier list on screen.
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

    public DcrActivity getMyActivity() {
        // The cast fails with ClassCastException if the dialog is shown from any activity other
        // than DcrActivity.
        return (DcrActivity) this.getActivity();
    }

    public class PartyProductAdapter extends ArrayAdapter<PartyVisitDetails> {

        int resource;

        public PartyProductAdapter(Context context, int textViewResourceId, List<PartyVisitDetails> objects) {
            super(context, textViewResourceId, objects);
            // The layout id is kept so getRowView can inflate new rows.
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
            // Each product overwrites the MR and work-with labels, so the last product's values
            // stay on screen. With no products, the MR label is empty and work-with comes from the
            // visit.
            for (PartyProductDetails productDetails : item.getDocProduct()) {
                ((TextView) row.findViewById(R.id.txtUser)).setText(CommonUtils.emptyIfNull(productDetails.getMrName()));
                ((TextView) row.findViewById(R.id.txtWorkWith)).setText(CommonUtils.emptyIfNull(productDetails.getWorkWith()));
                // Names that are empty or the literal text "null" are skipped, so they add no line
                // and no break.
                if (!CommonUtils.isEmpty(productDetails.getProductName()) && !productDetails.getProductName().equalsIgnoreCase("null")) {
                    // The break goes only between products. For "A" then "B" the text is
                    // "A&nbsp;<br></br>B&nbsp;", each name wrapped in bold font tags.
                    if (products.length() > 0) {
                        products.append("<br>");
                        products.append("</br>");
                    }
                    products.append("<B><font size =\"2\" color=\"#a069c3\"> " + productDetails.getProductName() + "</font></B>");
                    products.append("&nbsp;");
                    // Quantity is added only when it is positive. For example, a quantity of 3
                    // adds " Qty.3&nbsp;".
                    if (productDetails.getPrescribingQty() > 0) {
                        products.append(" Qty." + productDetails.getPrescribingQty());
                        products.append("&nbsp;");
                    }
                    // A product remark of "after food" adds " - after food&nbsp;".
                    if (productDetails.getProductRemark() != null && !productDetails.getProductRemark().equalsIgnoreCase("null")) {
                        products.append(" - " + productDetails.getProductRemark());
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
