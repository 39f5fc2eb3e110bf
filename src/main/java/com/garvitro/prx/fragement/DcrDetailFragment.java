/*
 * Shows one user's visit report for one date, fetched from the server, and lets the viewing
 * manager approve or reject it. onActivityCreated reads userId, reportDate and userName from the
 * fragment arguments, starts the details request and wires the toolbar and click handlers. The
 * reply is folded into one contact per named party, and header entries are placed wherever the
 * work area changes; bindView then loads that list into DcrContactAdapter. The approve and reject
 * buttons both call changeApprovalStatus, which sends the status with an optional remark and
 * leaves the screen when the server answers true. The map image and label open DcrMapFragment for
 * the same user and date.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrDetailActivity;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the map image, the map label and the approve and reject buttons through one
 * onClick. The view fields below are looked up in onActivityCreated, so they are null before it
 * runs.
 */
public class DcrDetailFragment extends AbstractFragment implements View.OnClickListener {
    /**
     * Read from the "userId" argument and sent as the u parameter of both the details request and
     * the approval request.
     */
    Integer userId;
    /**
     * Parsed from the "reportDate" argument string and formatted back with CommonUtils.format for
     * both request URLs.
     */
    Date reportDate;
    TextView txtDCRName, txtDCRDate;
    /**
     * Filled from the local database service's party-type map when the activity is created.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();
    /**
     * Created only on the online path of onActivityCreated; bindView replaces its whole contents.
     */
    DcrContactAdapter mAdapter;
    ImageView imageViewMap;
    TextView lblViewOnMap;
    /**
     * Screen size in pixels, taken from the display metrics in onActivityCreated.
     */
    int height, width;

    /**
     * The host must be a DcrDetailActivity, otherwise this cast throws ClassCastException.
     */
    public DcrDetailActivity getMyActivity() {
        return (DcrDetailActivity) getActivity();
    }

    @Override
    protected int getResourceId() {
        return R.layout.dcr_detail_report;
    }

    /**
     * Sets no arguments; the caller must supply a bundle with userId, reportDate and userName,
     * because onActivityCreated reads them through getArguments().
     */
    public static DcrDetailFragment newInstance() {
        DcrDetailFragment f = new DcrDetailFragment();
        return f;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.action_button).setVisibility(View.GONE);
        txtDCRName = (TextView) getView().findViewById(R.id.txtDCRName);
        txtDCRDate = (TextView) getView().findViewById(R.id.txtDCRDate);
        imageViewMap = (ImageView) getView().findViewById(R.id.imageViewMap);
        lblViewOnMap = ((TextView) getView().findViewById(R.id.lblViewOnMap));
        // Bundle.getInt returns 0 when the key is absent.
        userId = getArguments().getInt("userId");
        reportDate = CommonUtils.toDate(getArguments().getString("reportDate"));
        partyTypes.putAll(getDbService().getPartyTypesMap());
        // The map section is shown only to users with the OP_TRACKING_REPORT access right.
        if (getMyActivity().hasAccess("OP_TRACKING_REPORT")) {
            getView().findViewById(R.id.lyMap).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.lyMap).setVisibility(View.GONE);
        }
        // When offline, a toast is shown and the activity is finished without any request being
        // made; the toolbar and listener setup after this if/else still runs.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(getMyActivity(),
                    R.string.oops_no_internet_connection_found, Toast.LENGTH_SHORT)
                    .show();
            getMyActivity().finish();
        } else {
            ListView view = (ListView) getView().findViewById(R.id.contactLst);

            // The adapter starts with an empty list; rows arrive only through bindView once the
            // reply is parsed.
            List<DcrContact> list = new ArrayList<DcrContact>();
            mAdapter = new DcrContactAdapter(getAppActivity(),
                    R.layout.dcr_detail_report_item_new, list);
            view.setAdapter(mAdapter);
            // For userId 7 this gives "report/app/dcr/details/?u=7&f=" followed by the date as
            // formatted by CommonUtils.format.
            String url = "report/app/dcr/details/?u=" + userId + "&f="
                    + CommonUtils.format(reportDate);
            RequestParam requestParam = new RequestParam(url);
            HttpTask.Result callback = new HttpTask.Result<JSONObject>() {

                @Override
                public void onException(Throwable error) {
                    // An error that arrives after the view is destroyed is dropped instead of
                    // opening a dialog.
                    if (getView() == null) return;
                    DialogHelper.showError(
                            getMyActivity(),
                            getResources().getString(R.string.error),
                            getResources().getString(R.string.error_while_geting_data) + error.getMessage());
                }

                @Override
                public void onComplete(JSONObject result) {
                    // A reply that comes after the screen was left is dropped.
                    if (getView() == null) return;
                    try {
                        // list keeps the contacts in the order their party first appears, and
                        // partyMap finds the contact already made for a party name.
                        List<DcrContact> list = new ArrayList<DcrContact>();
                        Map<String, DcrContact> partyMap = new HashMap<String, DcrContact>();
                        // getJSONArray throws JSONException when the key is missing or is not an
                        // array, which leads to the error dialog in the catch below.
                        JSONArray jsonPartyObjects = result
                                .getJSONArray("responseListObject");
                        if (jsonPartyObjects != null
                                && jsonPartyObjects.length() > 0) {
                            // approvalStatus becomes 1 as soon as any row is pending.
                            // approvalRequiredBy keeps the managerId of the last row that has one,
                            // and later rows overwrite earlier ones.
                            int approvalStatus = 0;
                            Long approvalRequiredBy = null;
                            for (int index = 0; index < jsonPartyObjects
                                    .length(); index++) {
                                JSONObject json = jsonPartyObjects
                                        .getJSONObject(index);
                                String partyId = json.getString("party");
                                DcrContact partyDCR = null;
                                // Rows with the same party name are merged into one contact. Its
                                // scalar fields take the values of the latest row, while products
                                // add up. For example, two rows for party "A" with products "X"
                                // and "Y,Z" give one contact with three products and the second
                                // row's visit time and remark.
                                if (StringUtils.isNotEmpty(partyId)) {
                                    partyDCR = partyMap.get(partyId);
                                    if (partyDCR == null) {
                                        partyDCR = new DcrContact();
                                        partyMap.put(partyId, partyDCR);
                                        list.add(partyDCR);
                                    }
                                    partyDCR.setGift(json.getString("gift"));
                                    partyDCR.setName(json.getString("party"));
                                    partyDCR.setVisitTime(json
                                            .getString("visittime"));
                                    partyDCR.setRemark(json
                                            .getString("partyremark"));
                                    partyDCR.setPartyTypeId(json
                                            .getInt("partytypeid"));
                                    partyDCR.setCampaign(json
                                            .getString("campaign"));

                                    if (!json.isNull("approvalStatus")) {
                                        partyDCR.setApprovalStatus(json.getInt("approvalStatus"));
                                        if (partyDCR.getApprovalStatus() == DcrContact.PENDING) {
                                            approvalStatus = 1;
                                        }
                                    }
                                    if (!json.isNull("managerId")) {
                                        approvalRequiredBy = json.getLong("managerId");
                                    }

                                } else {
                                    partyDCR = new DcrContact();
                                    if (!json.isNull("approvalStatus")) {
                                        partyDCR.setApprovalStatus(json.getInt("approvalStatus"));
                                        if (partyDCR.getApprovalStatus() == DcrContact.PENDING) {
                                            approvalStatus = 1;
                                        }
                                    }
                                    if (!json.isNull("managerId")) {
                                        approvalRequiredBy = json.getLong("managerId");
                                    }
                                    partyDCR.setRemark(json
                                            .getString("partyremark"));
                                    list.add(partyDCR);
                                }

                                // Work fields are set for both kinds of row, so a merged party
                                // shows the work type, area and with of its last row.
                                partyDCR.setWorkType(json.getString("worktype"));
                                partyDCR.setWorkArea(json.getString("workarea"));
                                partyDCR.setWorkWith(json.getString("workwith"));
                                // planType is set only when present; otherwise the contact keeps
                                // DcrContact's default.
                                if (!json.isNull("planType")) {
                                    partyDCR.setPlanType(json.getInt("planType"));
                                }

                                String productName = json
                                        .getString("product");
                                if (StringUtils.isNotEmpty(productName)) {
                                    // The product text is split on commas, and every piece gets
                                    // the same productid, quantities and remark from this row. For
                                    // example "P1,P2" with rxqty "3" gives two products, each with
                                    // quantity 3.
                                    for (String product : productName.split(",")) {
                                        DcrProduct productDCR = new DcrProduct();
                                        productDCR.setName(product);
                                        productDCR.setProductId(json.getInt("productid"));

                                        // A null rxqty becomes 0, and so does an all-empty one,
                                        // which is replaced by "0" before CommonUtils.toInt; the
                                        // sample quantity below follows the same rule.
                                        if (!json.isNull("rxqty")) {
                                            String rxQty = CommonUtils.isAllEmpty(json
                                                    .getString("rxqty")) == false ? json
                                                    .getString("rxqty") : "0";
                                            productDCR.setQty(CommonUtils.toInt(rxQty));
                                        } else {
                                            productDCR.setQty(0);
                                        }
                                        if (!json.isNull("sample")) {
                                            String sampleQty = CommonUtils.isAllEmpty(json
                                                    .getString("sample")) == false ? json
                                                    .getString("sample") : "0";
                                            productDCR.setSampleQty(CommonUtils.toInt(sampleQty));
                                        } else {
                                            productDCR.setSampleQty(0);
                                        }
                                        productDCR.setRemarkProduct(json.getString("remark"));
                                        partyDCR.addProduct(productDCR);
                                    }
                                }
                            }

                            // Second pass: a header entry, copying the contact's work type, area
                            // and with, is placed before a contact when it is the first contact,
                            // when its work area is empty, or when its area differs from the
                            // previous contact's area. For example, areas North, North, empty,
                            // South give H, North, North, H, empty, H, South.
                            List<DcrContact> listAll = new ArrayList<DcrContact>();
                            String perarea = null;
                            for (DcrContact contact : list) {
                                if (perarea == null
                                        || StringUtils.isEmpty(contact
                                        .getWorkArea())
                                        || !perarea.equals(contact.getWorkArea())) {
                                    DcrContact header = new DcrContact();
                                    header.setHeader(true);
                                    header.setWorkType(contact.getWorkType());
                                    header.setWorkArea(contact.getWorkArea());
                                    header.setWorkWith(contact.getWorkWith());
                                    listAll.add(header);
                                }
                                // perarea is updated after every contact, so each contact is
                                // compared only with the one just before it. An area that appears
                                // again after a different area gets a new header.
                                perarea = contact.getWorkArea();
                                // Contacts are marked false and the entries added above are marked
                                // true, which tells the two kinds apart in listAll.
                                contact.setHeader(false);
                                listAll.add(contact);
                            }

                            getView().findViewById(R.id.txt_no_data).setVisibility(View.GONE);
                            getView().findViewById(R.id.contactLst).setVisibility(View.VISIBLE);
                            // The approval controls are shown only when at least one row is
                            // pending and the last managerId read equals the session user's id; in
                            // every other case they are hidden.
                            if (approvalStatus != 0 && approvalRequiredBy != null && approvalRequiredBy.equals(getMyActivity().getMyApp().getSessionHandler().getUserId())) {
                                getView().findViewById(R.id.btn_approval).setVisibility(View.VISIBLE);
                            } else {
                                getView().findViewById(R.id.btn_approval).setVisibility(View.GONE);
                            }
                            // The previous adapter contents are replaced by headers and contacts
                            // together.
                            bindView(listAll);
                        } else {
                            // An empty array shows the no-data text and hides the list. The
                            // approval controls are left unchanged.
                            getView().findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.contactLst).setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // A malformed or missing field anywhere in the reply stops parsing.
                        // Nothing is bound, and the JSON error message is shown.
                        DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                    }
                }
            };
            // execute() runs on AsyncTask's default executor. The approval request below uses the
            // thread pool instead.
            new PartyDeliveryHttpTask(getMyActivity(), false, true, callback)
                    .execute(requestParam);
        }
        // The screen height and width in pixels are stored in the height and width fields.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getMyActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        // The layout's toolbar becomes the action bar, with the visit-detail title and a custom up
        // indicator.
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle(R.string.visit_detail);
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getMyActivity().getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
        // The map image and its label lead to the same action, showMap.
        imageViewMap.setOnClickListener(this);
        lblViewOnMap.setOnClickListener(this);
        ((Button) getView().findViewById(R.id.btn_approve)).setOnClickListener(this);
        ((Button) getView().findViewById(R.id.btn_reject)).setOnClickListener(this);


        // The empty-string concatenation turns a missing userName into the text "null" rather than
        // throwing.
        txtDCRName.setText("" + getArguments().getString("userName"));
        // The date is shown as day-month-year, for example 05-03-2021.
        txtDCRDate.setText(CommonUtils.formatDateForDisplay(reportDate,
                "dd-MM-yyyy"));
    }

    /**
     * Clears first, so passing an empty list removes every row.
     */
    public void bindView(List<DcrContact> partyDCRList) {
        mAdapter.clear();
        mAdapter.addAll(partyDCRList);

    }

    @Override
    public void onClick(View v) {
        // Clicks on any view whose id is not one of these four are ignored.
        switch (v.getId()) {
            case R.id.imageViewMap:
                showMap();
                break;
            case R.id.lblViewOnMap:
                showMap();
                break;
            case R.id.btn_approve:
                changeApprovalStatus(DcrContact.APPROVED);
                break;
            case R.id.btn_reject:
                changeApprovalStatus(DcrContact.REJECT);
                break;
        }
    }

    /**
     * The raw userId and reportDate arguments are passed on unchanged, not the parsed fields.
     * DcrMapFragment opens in android.R.id.content under the tag "visit".
     */
    private void showMap() {
        Bundle data = new Bundle();
        data.putInt("userId", getArguments().getInt("userId"));
        data.putString("reportDate", getArguments().getString("reportDate"));
        getMyActivity().openFragment(android.R.id.content, DcrMapFragment.class, data, "visit");
    }

    /**
     * Sends the chosen status for every visit of this user and date, after checking the remark in
     * the approval text box.
     */
    private void changeApprovalStatus(int status) {
        getMyActivity().hideSoftKeyboard();
        String remark = CommonUtils.getString((EditText) getView().findViewById(R.id.txtApprovalRemark));

        // A reject needs a non-empty remark. Because of the else-if, the 200-character limit is
        // checked only when that first rule passes, so it applies to approvals and to non-empty
        // rejections. A 201-character remark shows a toast and sends nothing.
        if (status == DcrContact.REJECT && CommonUtils.isEmpty(remark)) {
            ((EditText) getView().findViewById(R.id.txtApprovalRemark)).requestFocus();
            Toast.makeText(getMyActivity(), "Please enter remark", Toast.LENGTH_LONG).show();
            return;
        } else if (remark != null && remark.length() > 200) {
            Toast.makeText(getMyActivity(), "Too big remark, please limit to 200 character", Toast.LENGTH_LONG).show();
            return;
        }
        String edcodedRemark = "";
        try {
            // The remark is URL-encoded as UTF-8, so "not ok" becomes "not+ok". An empty remark is
            // sent as an empty parameter.
            edcodedRemark = !CommonUtils.isEmpty(remark) ? URLEncoder.encode(remark, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
        }

        // For status S this gives
        // "dcr/app/approve/dcr?f=<date>&u=<userId>&status=S&remark=<encoded remark>".
        String url = "dcr/app/approve/dcr?f=" + CommonUtils.format(reportDate) + "&u=" + userId + "&status=" + status
                + "&remark=" + edcodedRemark;
        RequestParam requestParam = new RequestParam(url);
        HttpTask.Result callback = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable error) {
                // The error dialog is skipped once the fragment is being removed or is detached, or
                // its view is gone, because its activity may already be gone.
                if (getView() != null && !isRemoving() && !isDetached()) {
                    DialogHelper.showError(
                            getMyActivity(),
                            getMyActivity().getResources().getString(R.string.error) + " ",
                            getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + error.getMessage());
                }
            }

            // Adds count to the key's total, treating a missing key as 0. Adding 2 and then 3 to
            // an absent key leaves 5.
            private void addCounter(Map<String, Integer> map, String key, int count) {
                Integer current = map.get(key);
                map.put(key, (current == null ? 0 : current) + count);
            }

            // Returns 0 for a key that has never been counted.
            private int getCounter(Map<String, Integer> map, String key) {
                Integer current = map.get(key);
                return current == null ? 0 : current;
            }

            @Override
            public void onComplete(JSONObject result) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                Map<String, Integer> partyVisitByDay = new HashMap<String, Integer>();
                Set<String> callByStatus = new HashSet<String>();
                Set<String> dcrByStatus = new HashSet<String>();
                try {
                    // Success is the responseObject text "true", in any letter case. Any other
                    // value leaves the screen as it is, with no message.
                    if (result.getString("responseObject").equalsIgnoreCase("true")) {

                        Toast.makeText(getMyActivity(), "Data saved !!", Toast.LENGTH_LONG).show();
                        // After a successful save, the screen is left through the activity's back
                        // handling.
                        getMyActivity().onBackPressed();
                    }

                } catch (JSONException e) {
                    // A missing responseObject lands here and shows the error dialog.
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error) + " ", getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + e.getMessage());
                }
            }
        };
        // Runs on THREAD_POOL_EXECUTOR, so this request can run alongside other AsyncTasks instead
        // of waiting in the default serial queue.
        new PartyDeliveryHttpTask(getMyActivity(), false, true, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
    }

    /**
     * Builds header and contact rows from the same layout resource; header views hide the
     * listLayout part of it.
     */
    class DcrContactAdapter extends AbstractSectionAdapter<DcrContact> {
        Context context;
        int resourceId;
        View view;

        /**
         * Keeps the context and layout resource id so getRView can inflate rows later.
         */
        public DcrContactAdapter(Context context, int resource,
                                 List<DcrContact> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resourceId = resource;

        }

        /**
         * Uses the row layout with its list part hidden. The header's work type, area and with are
         * bound here.
         */
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            DcrContact item = getItem(position);
            // A new view is inflated only when there is no recycled view to reuse.
            if (convertView == null)
                convertView = getRView(parent.getContext(), parent, position);
            convertView.findViewById(R.id.listLayout).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.lblWorkArea)).setText(CommonUtils
                    .capitalizeString(CommonUtils.emptyIfNull(item.getWorkArea())));
            ((TextView) convertView.findViewById(R.id.lblWorkType)).setText(CommonUtils
                    .capitalizeString(CommonUtils.emptyIfNull(item.getWorkType())));
            ((TextView) convertView.findViewById(R.id.lblWorkWith)).setText(CommonUtils
                    .capitalizeString(CommonUtils.emptyIfNull(item.getWorkWith())));

            return convertView;
        }

        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            // Fills every field on every call, so a recycled row never shows another item's
            // values.
            DcrContact item = getItem(position);
            if (convertView == null)
                convertView = getRView(parent.getContext(), parent, position);
            TextView VisitTime = (TextView) convertView
                    .findViewById(R.id.txtVisitTime);
            // The visit time is shown on a 12-hour clock, so 14:05 appears as "02:05 PM".
            VisitTime.setText(""
                    + CommonUtils.formatTime(
                    CommonUtils.toTime(item.getVisitTime()), "hh:mm a"));
            // Contacts from rows with no party have no name, so their work type is shown in its
            // place.
            String partyName = item.getName() != null ? item.getName() : item
                    .getWorkType();
            partyName = CommonUtils.emptyIfNull(partyName);
            TextView partyNameText = (TextView) convertView
                    .findViewById(R.id.txtName);
            partyNameText.setText(CommonUtils.capitalizeString(partyName));

            // Any status other than REJECT or APPROVED, including the default, is shown as
            // "Pending".
            String approvalStatus = "Pending";
            if (item.getApprovalStatus() == DcrContact.REJECT) {
                approvalStatus = "Rejected";
            } else if (item.getApprovalStatus() == DcrContact.APPROVED) {
                approvalStatus = "Approved";
            }
            TextView txtStatus = (TextView) convertView
                    .findViewById(R.id.txtStatus);
            txtStatus.setText(approvalStatus);
            // A work area stored as the text "null" counts as absent. In that case the three
            // labels are cleared so a recycled view keeps no old text.
            if (item.getWorkArea() != null && !item.getWorkArea().equals("null")) {
                TextView area = (TextView) convertView
                        .findViewById(R.id.lblWorkArea);
                area.setText(CommonUtils.capitalizeString(CommonUtils
                        .emptyIfNull(item.getWorkArea())));

                TextView textV = (TextView) convertView
                        .findViewById(R.id.lblWorkType);
                textV.setText(CommonUtils.capitalizeString(CommonUtils
                        .emptyIfNull(item.getWorkType())));

                TextView workWith = (TextView) convertView
                        .findViewById(R.id.lblWorkWith);
                workWith.setText(CommonUtils.capitalizeString(CommonUtils
                        .emptyIfNull(item.getWorkWith())));
            } else {
                ((TextView) convertView.findViewById(R.id.lblWorkArea)).setText("");
                ((TextView) convertView.findViewById(R.id.lblWorkType)).setText("");
                ((TextView) convertView.findViewById(R.id.lblWorkWith)).setText("");
            }

            TextView remarkWith = (TextView) convertView
                    .findViewById(R.id.txtRemark);
            // The remark line is hidden only when the remark is null; an empty remark still shows
            // an empty line.
            if (item.getRemark() != null) {
                convertView.findViewById(R.id.txtRemark).setVisibility(
                        View.VISIBLE);
                remarkWith.setText(CommonUtils.capitalizeString(CommonUtils
                        .emptyIfNull(item.getRemark())));

            } else {
                convertView.findViewById(R.id.txtRemark).setVisibility(
                        View.GONE);
            }

            // Each product goes on its own line, with quantity and sample added only when above
            // zero. P1 with quantity 3 and sample 0, then P2 with quantity 0 and sample 2, gives
            // "P1 Qty 3" and "P2 Sample 2" on two lines.
            StringBuilder productDetails = new StringBuilder();
            int index = 0;
            for (DcrProduct product : item.getProducts()) {
                if (index > 0) {
                    productDetails.append("\n");
                }
                index++;
                productDetails.append(product.getName());
                if (product.getQty() > 0) {
                    productDetails.append(" Qty " + product.getQty());
                }

                if (product.getSampleQty() > 0) {
                    productDetails.append(" Sample " + product.getSampleQty());
                }
            }

            // With no products the builder stays empty and the products line is hidden.
            if (!CommonUtils.emptyIfNull(productDetails).equals("")) {
                convertView.findViewById(R.id.txtProducts).setVisibility(
                        View.VISIBLE);
                TextView txtProductsText = (TextView) convertView
                        .findViewById(R.id.txtProducts);
                txtProductsText.setText(CommonUtils
                        .capitalizeString(productDetails.toString()));
            } else {
                convertView.findViewById(R.id.txtProducts).setVisibility(
                        View.GONE);

            }
            // The plan-type icon is shown only when planType is exactly 1, and is hidden in every
            // other case because views are reused.
            if (item.getPlanType() == 1) {
                ImageView imgPl = (ImageView) convertView
                        .findViewById(R.id.imgPlanType);
                imgPl.setVisibility(View.VISIBLE);
            } else {
                ImageView imgPl = (ImageView) convertView
                        .findViewById(R.id.imgPlanType);
                imgPl.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Inflates the layout with attachToRoot false, so the ListView itself adds the row to its
         * parent.
         */
        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }

    }
}
