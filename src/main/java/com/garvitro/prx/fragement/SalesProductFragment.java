/*
 * Lets the user record a month's sales, or closing stock when the action argument is
 * FLOW_STOCK_FROM_PARTY_DETAILS, for the party held by the hosting DoctorSalesActivity. Saleable
 * products come from the local product table, one row per name, narrowed by whatever is typed in
 * the search box. The chosen month is shared state: picking it fetches that month's existing
 * figures from the server into the activity, and those figures then appear under each row. Tapping
 * a row opens a dialog for that name's variants. The button saves the activity's pending sales as
 * JSON, then either opens an order screen for new orders or finishes.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.DoctorSalesActivity;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.SalesBean;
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

public class SalesProductFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    ProductSearchAdapter productsearch;
    /**
     * Groups rows by name, so each list row is one product name whose _id is the highest remote_id
     * among that name's rows; the "1=1" lets later conditions start with "and".
     */
    String sql =
            "select distinct MAX(remote_id) as _id, name,manufacture, image_url from product where 1=1  "
                    + " And saleable=1 ";
    SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam(sql + " group by name", "  ", " LTRIM(name) COLLATE NOCASE ");
    ImageButton imgcancelSearch;
    String action = "";
    /**
     * 1 in the closing-stock flow, 0 for sales; it is sent as the stock query value on save and
     * passed to the entry dialog.
     */
    int takeStock = 0;
    /**
     * Null until a month is picked from the dialog; the row click and getSalesData reopen the
     * month picker instead of acting while it is null.
     */
    private Date month;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing action becomes "", so the comparison below falls to the sales branch.
        action = CommonUtils.emptyIfNull(getArguments().getString("action"));

        setHasOptionsMenu(true);
        getView().setBackgroundColor(Color.WHITE);

        productsearch = new ProductSearchAdapter(getAppContext(), R.layout.list_item_prod, null,
                new String[]{"_id"}, new int[]{android.R.id.text1}, sqlParam);
        ListView doctorProdList = (ListView) getView().findViewById(R.id.lstDocProducts);
        doctorProdList.setDividerHeight(1);
        doctorProdList.setAdapter(productsearch);
        doctorProdList.setOnItemClickListener(this);
        ((LinearLayout) getView().findViewById(R.id.txtSearch)).setVisibility(View.VISIBLE);
        ((EditText) getView().findViewById(R.id.txtContact)).addTextChangedListener(this);

        // for product search list
        productsearch.getFilter().filter(null);


        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle(getResources().getString(R.string.sales_for) + " " + getMyActivity().getParty().getName());
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);

        // The closing-stock flow replaces the sales title set just above and switches takeStock to
        // 1 before selectMonth runs further down.
        if (action.equals("FLOW_STOCK_FROM_PARTY_DETAILS")) {
            getMyActivity().getSupportActionBar().setTitle(getResources().getString(R.string.closing_for) + " " + (getMyActivity()).getParty().getName());
            takeStock = 1;
        } else {
            getMyActivity().getSupportActionBar().setTitle(getResources().getString(R.string.sales_for) + " " + getMyActivity().getParty().getName());
        }
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // popBackStack only queues the pop, so the count read right after it is the count before
        // the pop; the activity finishes only when the stack was already empty.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getMyActivity().getSupportFragmentManager();
                fragmentManager.popBackStack();
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    getMyActivity().finish();
                }
            }
        });

        FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.action_button);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // A fresh start asks for a month; a restore parses the string written by
        // onSaveInstanceState and does not refetch sales data.
        if (savedInstanceState == null) {
            selectMonth(takeStock == 1);
        } else {
            month = CommonUtils.toDate(savedInstanceState.getString("date"));
        }
    }

    /**
     * Makes sure a month is chosen, then rebinds the visible rows against the activity's current
     * sales.
     */
    private void refreshList() {

        if (month == null) {
            selectMonth(takeStock == 1);
        }
        productsearch.notifyDataSetChanged();

    }

    /**
     * Binds each product-name row to the activity's sales for that name and rebuilds the search
     * SQL on every filter pass.
     */
    public class ProductSearchAdapter extends SearchAdapter {

        public ProductSearchAdapter(DbProvider dbProvider, int layout, Cursor c, String[] from, int[] to, SqlParam sqlParam) {
            super(dbProvider, layout, c, from, to, sqlParam);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Column 1 is name, column 0 the grouped _id; the name is kept as the row tag.
            String productName = cursor.getString(1);
            view.setTag(productName);
            ((TextView) view.findViewById(R.id.lblProductName)).setText(CommonUtils.capitalizeString(productName));

            // Null when the activity holds no sales for this name, in which case the sales text
            // view is hidden.
            List<SalesBean.SaleProduct> saleProducts = getMyActivity().getSales(productName.toUpperCase());

            if (saleProducts != null) {

                StringBuilder sb = new StringBuilder();
                for (SalesBean.SaleProduct sp : saleProducts) {
                    if (CommonUtils.isNotEmpty(sp.getType())) {
                        sb.append(sp.getType()).append(" ");
                    }

                    if (CommonUtils.isNotEmpty(sp.getPacking())) {
                        sb.append(sp.getPacking()).append(" ");
                    }
                    // Sales-type parties see opening / sale / closing / closing balance. By
                    // default sale is pQty and closing is qty; for a secondary-editable entry with
                    // op 10, qty 5 and closing balance 3, sale becomes 5 and closing 10 + 5 - 3 =
                    // 12.
                    if (getMyActivity().getPartyType().getSales() == 1) {
                        int closing = sp.getQty();
                        // if there is primary stock
                        int sale = (int) sp.getpQty();
                        if (sp.isSecondaryEditable()) {
                            sale = sp.getQty();
                            closing = sp.getOp() + sp.getQty() - sp.getClosingBal();
                        }
                        sb.append(("Sale :  " + sp.getOp() + " / " + sale + " / " + closing + " / " + sp.getClosingBal()))
                                .append(" ");
                    } else {
                        // Other party types see only the primary quantity.
                        sb.append(("Sale :  " + sp.getpQty()));
                    }

                    sb.append("\n");
                }

                ((TextView) view.findViewById(R.id.txtSaleQty)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txtSaleQty)).setText(sb.toString());
            } else {
                ((TextView) view.findViewById(R.id.txtSaleQty)).setVisibility(View.GONE);
            }

        }

        /**
         * Each filter pass rewrites the shared SqlParam from the typed text before executing it.
         */
        @Override
        public Cursor runQuery(CharSequence charSequence) {
            SqlParam param = getParam();
            updateFilterAndParams(charSequence, param);
            return getDbService().executeSelect(param);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Offers the months open for entry: the current month only from the 15th on, plus
     * saleLockingDay - 1 earlier months, with 4 used when the stored value is negative.
     */
    private void selectMonth(boolean stock) {

        final List<StringValue> lstMonths = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        long salelockDays = getMyActivity().getMyApp().getSessionHandler().getLongValue("saleLockingDay");
        if (salelockDays < 0) {
            salelockDays = 4L;
        }

        final long finalSalelockDays = salelockDays;
        // With the value 4, on the 20th the list holds this month and three before it; on the 10th
        // it holds only the three earlier months.
        if (calendar.get(Calendar.DATE) >= 15) {
            lstMonths.add(new StringValue(CommonUtils.format(calendar.getTime()), CommonUtils.formatDateForDisplay(calendar.getTime(),
                    "MMM yy")));
        }
        for (int i = 1; i < finalSalelockDays; i++) {
            calendar.add(Calendar.MONTH, -1);
            lstMonths.add(new StringValue(CommonUtils.format(calendar.getTime()), CommonUtils.formatDateForDisplay(calendar.getTime(),
                    "MMM yy")));
            // After the first step back the day resets to 1, so on 20 March the ids are 20 Mar, 20
            // Feb, 1 Jan and 1 Dec; only the yyyyMMdd fetch sees the day, since save sends yyyyMM.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }

        // Happens only before the 15th with a locking value of 1 or less; the dialog's button
        // closes the activity.
        if (lstMonths.size() == 0) {
            DialogHelper.showError(getMyActivity(), "Not allow to enter sale", "Sale entry is locked, try after 15th of this month",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getMyActivity().finish();
                        }
                    });
            return;
        }

        // Display labels in the same order as lstMonths, so the clicked index maps back to the
        // stored date id.
        final String[] arr = new String[lstMonths.size()];
        int index = 0;

        for (StringValue dm : lstMonths) {
            arr[index] = dm.getValue();
            index++;
        }

        AlertDialog alertDialog = null;
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_month))
                .setSingleChoiceItems(arr, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The id is the formatted date string, parsed back into a Date here.
                        month = CommonUtils.toDate(lstMonths.get(which).getId());
                        getSalesData();
                        productsearch.notifyDataSetChanged();
                    }
                }).create();
        alertDialog.show();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back by onActivityCreated under the same "date" key.
        outState.putString("date", CommonUtils.format(month));
    }

    public DoctorSalesActivity getAppContext() {
        return (DoctorSalesActivity) getActivity();
    }

    @Override
    protected int getResourceId() {
        return R.layout.sale_product;
    }

    @Override
    public void onClick(View v) {
        // Hands a TRIGGER message to the activity with an empty bundle.
        if (v.getId() == R.id.btnsavedcr) {
            getMyActivity().sendMsg(this, MsgType.TRIGGER, new Bundle(), true);
        }
    }

    /**
     * Only the first space-separated word is used in both branches, matched as a prefix against
     * name, product_code, manufacture or category; typing "para 500" gives LIKE 'PARA%'. Empty
     * text adds no condition.
     */
    private void updateFilterAndParams(CharSequence contraint, SearchAdapter.SqlParam sqlParam) {
        String filterCondition = "";
        if (!TextUtils.isEmpty(contraint)) {
            String[] parts = contraint.toString().trim().toUpperCase(App.locale).split(" ");
            if (parts.length > 1) {
                filterCondition = "and ((upper(name) LIKE" + toSqlParam(parts[0], "", "%") + " or " + "upper(product_code) LIKE " + toSqlParam(parts[0], "", "%") + ") OR " +
                        " (upper(manufacture) LIKE" + toSqlParam(parts[0], "", "%") + " or " + "upper(category) LIKE" + toSqlParam(parts[0], "", "%") + "))";

            } else {
                filterCondition = "and ((upper(name) LIKE" + toSqlParam(parts[0], "", "%") + " or " + "upper(product_code) LIKE " + toSqlParam(parts[0], "", "%") + ") OR " +
                        " (upper(manufacture) LIKE" + toSqlParam(parts[0], "", "%") + " or " + "upper(category) LIKE" + toSqlParam(parts[0], "", "%") + "))";
            }
        }

        // The condition is built into the SQL text itself, ahead of the group by, while the
        // separate filter condition is emptied.
        sqlParam.setFilterCondition("");
        sqlParam.setSql(sql + " " + filterCondition + " group by name");
    }

    // quotes the value as an SQL string literal, escaping embedded quotes
    private String toSqlParam(String s, String before, String after) {
        // For s = O'N and after = %, the result is 'O''N%'.
        return "'" + (before + s + after).replace("'", "''") + "'";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke reruns runQuery with the current text.
        productsearch.getFilter().filter(s);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Builds one object per sale; primarySaleQty and pQty both carry getpQty, primaryEditable is
     * always true, and partyId is the activity's party.
     */
    private JSONArray toJson(List<SalesBean.SaleProduct> sales) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (SalesBean.SaleProduct sp : sales) {
            JSONObject object = new JSONObject();
            object.put("productId", sp.getProductId());
            object.put("qty", sp.getQty());
            object.put("primaryEditable", true);
            object.put("closingBal", sp.getClosingBal());
            object.put("netRate", sp.getPrice());
            object.put("openingBal", sp.getOp());
            object.put("primarySaleQty", sp.getpQty());
            object.put("returnQty", sp.getReturnQty());
            object.put("partyId", getMyActivity().getParty().getRemoteId());
            object.put("pQty", sp.getpQty());
            object.put("freeQty", sp.getSaleQtyFree());
            jsonArray.put(object);
        }

        return jsonArray;
    }

    /**
     * Runs after a successful save: pending new orders go to OrderActivity with the party id, else
     * the activity just closes; both paths finish this activity.
     */
    private void onSave() {

        // Copied into an ArrayList because putParcelableArrayListExtra needs that type.
        ArrayList<Parcelable> newOrders = new ArrayList<>(getMyActivity().getNewOrders());
        if (newOrders.isEmpty()) {
            getMyActivity().finish();
        } else {
            Intent intent = new Intent(getMyActivity(), OrderActivity.class);
            intent.putExtra("contactid", getMyActivity().getParty().getRemoteId());
            intent.putParcelableArrayListExtra("products", newOrders);

            startActivity(intent);
            getMyActivity().finish();
        }

    }


    /**
     * Stops with a toast when nothing is pending and with an error dialog when offline; only then
     * is the request built.
     */
    private void save() {

        List<SalesBean.SaleProduct> productList = getMyActivity().getSaleToUpdate();

        if (productList.isEmpty()) {
            Toast.makeText(getMyActivity(), "No Records to Save", Toast.LENGTH_LONG).show();
            return;
        }

        if (!HttpUtils.isOnline(getMyActivity())) {
            DialogHelper.showInternetError(getMyActivity());
            return;
        }
        // The month is sent as yyyyMM, so only year and month of the chosen date reach the server.
        RequestParam requestParam = new RequestParam("sales/save/entry?partyId=" + getMyActivity().getParty().getRemoteId()
                + "&yrMonth=" + CommonUtils.formatDateForDisplay(month, "yyyyMM") + "&stock=" + takeStock);

        try {
            // A JSON failure aborts with a toast before any request is sent.
            requestParam.add(new StringPair("data", toJson(productList).toString()));
        } catch (Exception ex) {
            Toast.makeText(getMyActivity(), "Error Saving " + ex.getMessage(), Toast.LENGTH_LONG).show();

            return;
        }

        HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable exception) {
                // The callback may arrive after the view is gone, so it returns rather than
                // showing a toast.
                if (getView() == null) return;
                Toast.makeText(getMyActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                // Skips handling when the fragment is leaving or no longer has an activity.
                if (isRemoving() || isDetached() || getMyActivity() == null) return;
                try {
                    // A false success shows the server's message; a missing key lands in the
                    // catch, which logs and shows the exception message.
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(getMyActivity(), "Data Saved !!", Toast.LENGTH_SHORT).show();
                        onSave();
                    } else {
                        DialogHelper.showError(getMyActivity(), "Error Saving", jsonObject.getString("message"));
                    }
                } catch (Exception ex) {
                    getMyActivity().getMyApp().log("Error", ex);
                    DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), ex.getMessage());
                }
            }
        };

        PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), false, true, result);

        task.execute(requestParam);

    }

    /**
     * Forces a month first; then loads every product with the tapped row's name and merges in
     * sales the activity already holds, keyed by productId, so values entered earlier are edited
     * instead of replaced.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (month == null) {
            selectMonth(takeStock == 1);
            return;
        }
        // Column 0 is the grouped MAX(remote_id), used to look up all products sharing that name.
        Cursor selectedProd = (Cursor) parent.getItemAtPosition(position);
        String selectedItemName = selectedProd.getString(1);
        Integer selectedProdId = selectedProd.getInt(0);

        List<Product> products = getDbService().getProductByNameUsingId(selectedProdId, null);
        List<SalesBean.SaleProduct> allLst = new ArrayList<>();
        Map<Long, SalesBean.SaleProduct> hm = new HashMap<>();
        List<SalesBean.SaleProduct> saleProducts = getMyActivity().getSales(selectedItemName);
        if (saleProducts != null) {
            for (SalesBean.SaleProduct sp : saleProducts) {
                hm.put(sp.getProductId(), sp);
            }
        }

        for (Product item : products) {
            SalesBean.SaleProduct sp = hm.get((long) item.getRemoteId());
            // Variants with no earlier sale get a fresh entry; existing ones still have product
            // details, price and month overwritten below.
            if (sp == null) {
                sp = new SalesBean.SaleProduct();
            }
            sp.setProductId((long) item.getRemoteId());
            sp.setProduct(item.getName());
            sp.setPacking(item.getPacking());
            sp.setType(item.getType());
            sp.setPrice(CommonUtils.asDouble(item.getNetRate()));
            sp.setMonth(month);
            // Parties that take orders also get an order rate, price-change and free-quantity
            // flags; with price type 3 an MRP of 120 gives an order rate of 120.0.
            if (getMyActivity().getPartyType().getOrder() > 0) {
                String price = item.getNetRate();
                // price type 2 uses PTS, 3 uses MRP, others the net rate
                if (getMyActivity().getPartyType().getPriceType() == 2) {
                    price = "" + item.getPts();
                } else if (getMyActivity().getPartyType().getPriceType() == 3) {
                    price = "" + item.getMrp();
                }
                // 0.0 is passed as the default argument for the conversion.
                sp.setOrderRate(CommonUtils.asDouble(price, 0.0d));
                sp.setPriceChange(item.isAllowPrice());
                sp.setAllowFree(item.isAllowFree());
            }
            allLst.add(sp);

        }

        // The dialog receives the month and stock flag; its refresh callback hides the keyboard
        // and rebinds rows so new figures appear under the product.
        AddDocSalesDialog dialog = AddDocSalesDialog.createInstance(selectedItemName, allLst, new OnDataChange() {
            @Override
            public void refresh() {
                getMyActivity().hideKeyboard();
                productsearch.notifyDataSetChanged();
            }
        }, getDbService(), month, takeStock);
        getMyActivity().showDialog(dialog, "saleproduct");
    }

    private DoctorSalesActivity getMyActivity() {
        return (DoctorSalesActivity) getActivity();
    }

    /**
     * Shows the month in the header, then fetches that month's sales for the party and area,
     * sending the date as yyyyMMdd.
     */
    public void getSalesData() {
        if (month == null) {
            selectMonth(takeStock == 1);
            return;
        }
        ((TextView) getView().findViewById(R.id.txtMonth)).setText(getResources().getString(R.string.add_sales_for) + " " + getMyActivity().getParty().getName()
                + " " + CommonUtils.formatDateForDisplay(month, "MMM yy"));
        RequestParam requestParam = new RequestParam("sales/getsaledata?months=" + 0 + "&partyId=" + getMyActivity().getParty().getRemoteId()
                + "&areaId=" + getMyActivity().getParty().getAreaId() + "&yrMonth="
                + CommonUtils.formatDateForDisplay(month, "yyyyMMdd"));

        HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable exception) {
                if (getView() == null) return;
                Toast.makeText(getMyActivity(), getResources().getString(R.string.error) + "!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                // Same guard as in save: nothing is updated once the fragment is leaving.
                if (isRemoving() || isDetached() || getMyActivity() == null) return;
                try {
                    // Parsed entries replace or add to the activity's sales, which bindView reads
                    // for every row.
                    List<SalesBean.SaleProduct> saleProducts = SyncImpl.parseSales(jsonObject.getJSONArray("responseListObject"));
                    getMyActivity().updateSales(saleProducts);
                    productsearch.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getMyActivity(), getResources().getString(R.string.error) + "!", Toast.LENGTH_SHORT).show();
                }
            }
        };

        PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), false, true, result);
        task.execute(requestParam);
    }
}
