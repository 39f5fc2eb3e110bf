/*
 * Lists saleable products from the local database, one row per product name, and lets the user
 * view and edit monthly sales targets for the activity's current party. A month and then a user
 * must be chosen before targets are fetched. refreshList, getTargetData and onItemClick each send
 * the user to the month picker or the user picker until both are set. Fetched targets are kept in
 * the hosting PartyTargetActivity, which the adapter reads when it draws each row. Tapping a row
 * opens a dialog for that name's product variants, and the save button posts the activity's
 * pending targets as JSON.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.PartyTargetActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.PartyTargetBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;
import com.garvitro.prx.util.general.StringPair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyTargetFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * The where 1=1 clause lets each filter from updateFilterAndParams be appended starting with
     * "and". Once group by name is appended, each name becomes one row whose _id is the highest
     * remote_id. Column 0 is _id and column 1 is name, and bindView and onItemClick read them by
     * index.
     */
    String sql = "select distinct MAX(remote_id) as _id, name,manufacture, image_url from product where 1=1   And saleable=1 ";
    SearchAdapter.SqlParam sqlParam;

    private String user;
    /**
     * Null until a month is picked or restored; targets are neither fetched nor edited without it.
     */
    private Date month;
    /**
     * Read from the arguments and changed by selectUser; zero or less means no user is chosen.
     * Unlike month, it is not written to the saved state.
     */
    private int userId;
    ImageButton imgcancelSearch;

    {
        // Runs after the sql field is set, because field initializers and instance initializer
        // blocks run in the order written. The starting query therefore carries no search filter.
        sqlParam = new SearchAdapter.SqlParam(sql + " group by name", "  ", " LTRIM(name) COLLATE NOCASE ");
    }

    ProductSearchAdapter productsearch;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        userId = bundle.getInt("user_id");
        user = bundle.getString("user");
        // A month kept by onSaveInstanceState wins over the one in the arguments, so a recreated
        // screen keeps the month picked in the dialog.
        month = CommonUtils.toDate(savedInstanceState != null && savedInstanceState.containsKey("date") ? savedInstanceState.getString("date") : bundle.getString("date"));
        getView().findViewById(R.id.btnUserFilter).setOnClickListener(this);
        getView().findViewById(R.id.btnMonth).setOnClickListener(this);
        getView().findViewById(R.id.btnSearch).setOnClickListener(this);
        // When offline the screen closes at once. The click listeners above are already set, but
        // the adapter, search box and toolbar are never set up.
        if (!(HttpUtils.isOnline(getMyActivity()))) {
            Toast.makeText(getMyActivity(), getResources().getString(R.string.oops_no_internet_connection_found), Toast.LENGTH_SHORT).show();
            getMyActivity().finish();
            return;
        }
        ((TextView) getView().findViewById(R.id.btnMonth)).setText(CommonUtils.formatDateForDisplay(month, "MMM yy"));
        ((TextView) getView().findViewById(R.id.btnUserFilter)).setText(CommonUtils.emptyIfNull(user));
        setHasOptionsMenu(true);
        getView().setBackgroundColor(0xFFFFFFFF);
        // The cursor starts null; the filter call below runs the first query.
        productsearch = new ProductSearchAdapter(this.getAppContext()
                , R.layout.list_item_target_prod
                , null
                , new String[]{"_id"},
                new int[]{
                        android.R.id.text1},
                sqlParam);
        ListView lv = (ListView) getView().findViewById(R.id.lstProducts);
        lv.setDividerHeight(1);
        lv.setAdapter(productsearch);
        lv.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        ((LinearLayout) getView().findViewById(R.id.txtSearch)).setVisibility(View.VISIBLE);
        ((EditText) getView().findViewById(R.id.txtContact)).addTextChangedListener(this);
        // A null constraint counts as empty in updateFilterAndParams, so the first load lists
        // every saleable product.
        productsearch.getFilter().filter(null);
        Toolbar searchtoolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(searchtoolbar);
        getMyActivity().getSupportActionBar().setTitle(getResources().getString(R.string.target_for) + " " + getMyActivity().getParty().getName());
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragment = getMyActivity().getSupportFragmentManager();
                // popBackStack is asynchronous, so the count read next is still the one from
                // before the pop. The activity finishes only when the stack held nothing to pop.
                fragment.popBackStack();
                if (fragment.getBackStackEntryCount() == 0) {
                    getMyActivity().finish();
                }
            }
        });
        final FloatingActionButton saveButton = (FloatingActionButton) getView().findViewById(R.id.action_button);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });

        refreshList();
    }


    /**
     * Asks for whatever is missing, month before user, and otherwise fetches targets for the
     * chosen pair. Picking a month leads on to getTargetData, which opens the user picker if no
     * user is set, so on first open the two dialogs follow each other.
     */
    private void refreshList() {
        if (month == null) {
            selectMonth();
        } else if (userId <= 0) {
            selectUser();
        } else {
            getTargetData();
        }
        // Redraws rows so bindView reads the targets the activity holds now; targets that arrive
        // later trigger their own redraw.
        productsearch.notifyDataSetChanged();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getResourceId() {
        return R.layout.party_target_product;
    }

    /**
     * Offers the next two months, plus the current month when today is on or before the 10th. For
     * example, on the 5th of March the choices are Mar, Apr and May; on the 20th only Apr and May.
     * Each entry pairs CommonUtils.format text, later parsed by toDate, with an "MMM yy" label.
     */
    private void selectMonth() {
        final List<StringValue> lstMonths = new ArrayList();
        Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.DATE) <= 10) {
            lstMonths.add(new StringValue(CommonUtils.format(cal.getTime()), CommonUtils.formatDateForDisplay(cal.getTime(), "MMM yy")));
        }
        for (int i = 1; i < 3; i++) {
            // The first added month keeps today's day of the month. Setting the day to 1
            // afterwards makes the next addition start from the 1st.
            cal.add(Calendar.MONTH, 1);
            lstMonths.add(new StringValue(CommonUtils.format(cal.getTime()), CommonUtils.formatDateForDisplay(cal.getTime(), "MMM yy")));
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        String[] months = new String[lstMonths.size()];
        int i = 0;
        for (StringValue s : lstMonths) {
            months[i++] = s.getValue();
        }
        AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
        alertBox.setTitle(getResources().getString(R.string.select_month))
                .setSingleChoiceItems(months, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The chosen entry's id text is parsed back into a Date, and its label is
                        // shown on the month button.
                        PartyTargetFragment.this.month = CommonUtils.toDate(lstMonths.get(which).getId());
                        ((TextView) getView().findViewById(R.id.btnMonth)).setText(lstMonths.get(which).getValue());
                        // Fetches targets for the new month, or first opens the user picker if no
                        // user is set.
                        getTargetData();
                        productsearch.notifyDataSetChanged();
                    }
                }).create().show();
    }

    public void selectUser() {
        // Loads the users mapped to the current party under the "reportee" key, each with a
        // numeric code and a name.
        final List<CodeValue> reportee = getDbService().getPartyMappedUser("reportee", getMyActivity().getParty().getRemoteId());
        // With exactly one user there is nothing to choose, so that user is taken and targets are
        // fetched without a dialog. With no users, an empty picker is shown.
        if (reportee.size() == 1) {
            ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(0).getValue());
            userId = reportee.get(0).getCodeId();
            user = reportee.get(0).getValue();
            getTargetData();
            return;
        }
        final String[] userNames = new String[reportee.size()];
        int i = 0;
        // Preselects the current user; if userId matches no entry, the first row is marked.
        int curPos = 0;
        for (CodeValue codeValue : reportee) {
            userNames[i] = CommonUtils.capitalizeString(codeValue.getValue());
            if (userId == codeValue.getCodeId()) {
                curPos = i;
            }
            i++;
        }
        AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
        alertBox.setTitle(getMyActivity().getResources().getString(R.string.select_user))
                .setSingleChoiceItems(userNames, curPos, new DialogInterface.OnClickListener() {
                    int pos;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(which).getValue());
                        // The clicked position indexes reportee directly, because userNames was
                        // filled in the same order.
                        userId = reportee.get(which).getCodeId();
                        user = reportee.get(which).getValue();
                        getTargetData();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the month is kept; user and userId come back from the arguments.
        outState.putString("date", CommonUtils.format(month));
    }

    /**
     * Same cast as getMyActivity; it is passed to the adapter as its DbProvider.
     */
    public PartyTargetActivity getAppContext() {
        return (PartyTargetActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMonth:
                selectMonth();
                break;
            case R.id.btnUserFilter:
                selectUser();
                break;
        }

    }

    /**
     * Rewrites the shared query for the typed text. The text is trimmed, upper-cased with the app
     * locale and split on spaces. Only the first word is used, as a prefix matched against name,
     * product_code, manufacture or category. For example "para 500" gives LIKE 'PARA%' on each
     * column. The filter goes before the group by clause, and empty or null text leaves the plain
     * query.
     */
    private void updateFilterAndParams(CharSequence constrain, SearchAdapter.SqlParam params) {
        String filter = "";
        if (!(TextUtils.isEmpty(constrain))) {
            String srch = constrain.toString().trim().toUpperCase(App.locale);
            String[] fields = srch.split(" ");
            if (fields.length > 1) {
                filter = "and ((upper(name) LIKE" + toSqlParam(fields[0], "", "%") + " or " +
                        "upper(product_code) LIKE " + toSqlParam(fields[0], "", "%") + ") OR  " +
                        "(upper(manufacture) LIKE" + toSqlParam(fields[0], "", "%") + " or " +
                        "upper(category) LIKE" + toSqlParam(fields[0], "", "%") + "))";
            } else {
                filter = "and ((upper(name) LIKE" + toSqlParam(fields[0], "", "%") + " or " +
                        "upper(product_code) LIKE " + toSqlParam(fields[0], "", "%") + ") OR  " +
                        "(upper(manufacture) LIKE" + toSqlParam(fields[0], "", "%") + " or " +
                        "upper(category) LIKE" + toSqlParam(fields[0], "", "%") + "))";
            }
        }
        // The whole filter is built into the SQL text, and the separate filter condition is set
        // empty.
        params.setFilterCondition("");
        params.setSql(sql + " " + filter + " group by name");
    }

    // Quotes a value as an SQL string literal, escaping embedded single quotes
    private String toSqlParam(String str, String prefix, String suffix) {
        return "'" + (prefix + str + suffix).replace("'", "''") + "'";
    }

    /**
     * Builds one JSON object per target with its product id, quantity, value and net rate;
     * primaryEditable is always true. An empty list gives an empty array.
     */
    private JSONArray toJson(List<PartyTargetBean.TargetProduct> targets) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject prod = null;
        for (PartyTargetBean.TargetProduct target : targets) {
            prod = new JSONObject();
            prod.put("productId", target.getProductId());
            prod.put("targetQty", target.getQty());
            prod.put("primaryEditable", true);
            prod.put("targetValue", target.getValue());
            prod.put("netRate", target.getRate());
            jsonArray.put(prod);
        }
        return jsonArray;
    }

    /**
     * Posts the targets the activity holds for update, and sends nothing when that list is empty
     * or the device is offline. The party, the month as yyyyMM and the user go in the query
     * string, and the targets go in a form field named data. On success the activity goes back;
     * otherwise the server's message is shown.
     */
    private void save() {
        List<PartyTargetBean.TargetProduct> listTarget = getMyActivity().getTargetToUpdate();
        if (listTarget.isEmpty()) {
            Toast.makeText(getMyActivity(), "No Records to Save", Toast.LENGTH_LONG).show();
            return;
        } else if (!HttpUtils.isOnline(getMyActivity())) {
            DialogHelper.showInternetError(getMyActivity());
            return;
        }
        RequestParam param = new RequestParam("sales/save/party/target" + "?partyId="
                + getMyActivity().getParty().getRemoteId()
                + "&yrMonth=" + CommonUtils.formatDateForDisplay(month, "yyyyMM")
                + "&userId=" + userId);

        try {
            // A JSON build error stops the save before any request is made.
            param.add(new StringPair("data", toJson(listTarget).toString()));
        } catch (Exception e) {
            Toast.makeText(getMyActivity(), "Error Saving " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        HttpTask.Result result = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable t) {
                if (getView() == null) return;
                Toast.makeText(getMyActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(JSONObject result) {
                // The reply may arrive after the user has left the screen. Toasts and dialogs need
                // an activity, so the result is dropped then.
                if (isRemoving() || isDetached() || getMyActivity() == null) {
                    return;
                }
                try {
                    // A missing success or message key throws and falls to the catch below, which
                    // logs the error and shows it.
                    if (result.getBoolean("success")) {
                        Toast.makeText(getMyActivity(), "Data Saved !!", Toast.LENGTH_SHORT).show();
                        getMyActivity().goBack();
                    } else {
                        DialogHelper.showError(getMyActivity(), "Error Saving", result.getString("message"));
                    }
                } catch (Exception e) {
                    getMyActivity().getMyApp().log("Error", e);
                    DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), e.getMessage());
                }
            }
        };
        new PartyDeliveryHttpTask(getMyActivity(), false, true, result).execute(param);
    }


    /**
     * Opens the target dialog for the tapped product name. Month and user must be set first;
     * otherwise the matching picker opens and the tap is dropped. Each product variant found for
     * the row's id gets a TargetProduct, reusing the one the activity already holds for that
     * product id so existing quantities show. Each one is then given the variant's name, packing,
     * type, rate and the current month.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (month == null) {
            selectMonth();
            return;
        }
        if (userId <= 0) {
            selectUser();
            return;
        }
        // Column 0 is the highest remote_id for the name and column 1 is the name, following the
        // query's select list.
        Cursor c = (Cursor) adapterView.getItemAtPosition(i);
        String name = c.getString(1);
        Integer productId = c.getInt(0);
        List<Product> products = getDbService().getProductByNameUsingId(productId, null);
        List<PartyTargetBean.TargetProduct> targets = new ArrayList<>();
        Map<Long, PartyTargetBean.TargetProduct> prdtTarget = new HashMap<>();
        List<PartyTargetBean.TargetProduct> curTarget = getMyActivity().getTarget(name);
        if (curTarget != null) {
            for (PartyTargetBean.TargetProduct t : curTarget) {
                prdtTarget.put(t.getProductId(), t);
            }
        }
        for (Product p : products) {
            // The map keys are Long, so the int id is cast to long first. A boxed Integer never
            // equals a Long key, and every lookup would miss.
            PartyTargetBean.TargetProduct target = prdtTarget.get((long) p.getRemoteId());
            if (target == null) {
                target = new PartyTargetBean.TargetProduct();
            }
            target.setProductId((long) p.getRemoteId());
            target.setProduct(p.getName());
            target.setPacking(p.getPacking());
            target.setType(p.getType());
            target.setRate(CommonUtils.asDouble(p.getNetRate()));
            target.setMonth(month);
            targets.add(target);
        }
        AddPartyTargetDialog addPartyTargetDialog = AddPartyTargetDialog.createInstance(name,
                targets, new OnDataChange() {
                    @Override
                    public void refresh() {
                        // Runs when the dialog reports a change; redrawing lets bindView show the
                        // updated targets.
                        getMyActivity().hideKeyboard();
                        productsearch.notifyDataSetChanged();
                    }
                }, getDbService(), month);
        getMyActivity().showDialog(addPartyTargetDialog, "partytargetproduct");
    }

    private PartyTargetActivity getMyActivity() {
        return (PartyTargetActivity) getActivity();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke refilters the list, which rebuilds the query through runQuery.
        productsearch.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Cursor-backed adapter for the product list that draws each name with its current targets and
     * builds each query from the search text.
     */
    public class ProductSearchAdapter extends SearchAdapter {

        public ProductSearchAdapter(final DbProvider activity, int layout, Cursor c,
                                    String[] from, int[] to, SqlParam sqlParam) {
            super(activity, layout, c, from, to, sqlParam);
        }

        @Override
        public void bindView(View parent, Context context, Cursor cursor) {
            // The name is column 1, and it is also stored as the row's tag.
            String name = cursor.getString(1);
            parent.setTag(name);
            ((TextView) parent.findViewById(R.id.lblProductName))
                    .setText(CommonUtils.capitalizeString(name));
            ((TextView) parent.findViewById(R.id.lblProductName)).setVisibility(View.VISIBLE);

            // Targets are looked up by the upper-cased name.
            List<PartyTargetBean.TargetProduct> targets = getMyActivity().getTarget(name.toUpperCase());
            LinearLayout layout = (LinearLayout) parent.findViewById(R.id.lyTarget);
            // Rows are reused while scrolling, so views added for a previous name are cleared
            // before this name's targets are added.
            layout.removeAllViews();
            if (targets != null) {
                for (PartyTargetBean.TargetProduct target : targets) {
                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    View view = mInflater.inflate(R.layout.list_item_target_prod_qty, null, false);
                    // Joins the type and packing that are present, each followed by a space. For
                    // example, type A and packing B show as "A B ".
                    StringBuilder typeDesc = new StringBuilder();
                    if (CommonUtils.isNotEmpty(target.getType())) {
                        typeDesc.append(target.getType()).append(" ");
                    }
                    if (CommonUtils.isNotEmpty(target.getPacking())) {
                        typeDesc.append(target.getPacking()).append(" ");
                    }
                    ((TextView) view.findViewById(R.id.txtProductType)).setText(typeDesc.toString());
                    ((TextView) view.findViewById(R.id.txtTarget)).setText("Target:" + target.getQty());
                    layout.addView(view);
                }
            }
        }

        @Override
        public Cursor runQuery(CharSequence constraint) {
            // The adapter's SqlParam is changed in place for each query, so the latest search text
            // decides what the next query returns.
            SqlParam p = this.getParam();
            updateFilterAndParams(constraint, p);
            Cursor cursor = getDbService().executeSelect(p);
            return cursor;
        }

    }

    /**
     * Fetches the party's targets for the chosen user and month, sending the month as yyyyMMdd,
     * after first asking for a missing month or user. The reply's responseListObject array is
     * parsed by SyncImpl and handed to the activity. The list is then redrawn so each row shows
     * its targets, and a parse failure shows an error.
     */
    public void getTargetData() {
        if (month == null) {
            selectMonth();
            return;
        }
        if (userId <= 0) {
            selectUser();
            return;
        }
        RequestParam param = new RequestParam("sales/party/getTarget" + "?partyId="
                + getMyActivity().getParty().getRemoteId()
                + "&u=" + userId
                + "&yrMonth=" + CommonUtils.formatDateForDisplay(month, "yyyyMMdd"));

        HttpTask.Result result = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable t) {
                // No toast is shown once the view is gone.
                if (getView() == null) return;
                Toast.makeText(getMyActivity(),
                        getResources().getString(R.string.error) + "!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(JSONObject result) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                try {
                    getMyActivity().updateTargets(SyncImpl.parsePartyProductTarget(result.getJSONArray("responseListObject")));
                    productsearch.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getMyActivity(),
                            getResources().getString(R.string.error) + "!", Toast.LENGTH_SHORT).show();
                }

            }
        };
        new PartyDeliveryHttpTask(getMyActivity(), false, true, result).execute(param);
    }
}
