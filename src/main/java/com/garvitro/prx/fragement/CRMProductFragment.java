/*
 * Lists products from the local product table as a searchable list inside the parties CRM screen,
 * and opens a dialog to add a CRM quantity for a tapped product. Typing in the search box sends
 * the text to the adapter's filter; runQuery then rebuilds the SQL in updateFilterAndParams and
 * runs it through the database service. Each row shows the product name and the quantity that the
 * hosting activity currently holds for that name. The add-product dialog's refresh callback
 * redraws the rows so new quantities appear. The toolbar back arrow and the floating Done button
 * both send the same DCS_PRODUCT message to the activity.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.PartiesCRMActivity;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.List;

public class CRMProductFragment extends AbstractFragment implements AdapterView.OnItemClickListener , TextWatcher{

    /**
     * The always-true `where 1=1` lets updateFilterAndParams append its filter beginning with
     * `and`, with or without a search term. Column order matters: name is column 1, which both
     * bindView and onItemClick read by index, and MAX(remote_id) supplies a single _id for each
     * grouped name.
     */
    String sql = "select distinct MAX(remote_id) as _id, name,manufacture, image_url from product where 1=1  ";
    /**
     * Starting query with no search filter. updateFilterAndParams overwrites its SQL through
     * setSql each time the filter runs.
     */
    SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam(sql + " group by name", "  ", " LTRIM(name) COLLATE NOCASE ");
    ImageButton imgcancelSearch;
    /**
     * Shared by the list view, the text watcher and the dialog refresh callback, so all three act
     * on the same cursor-backed adapter.
     */
    CRMProductFragment.ProductSearchAdapter productsearch;

    public CRMProductFragment() {
        // Required empty public constructor
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        setHasOptionsMenu(true);


              getView().setBackgroundColor(Color.WHITE);
        // Created with a null cursor. Rows only appear once the filter call below runs a query.
        productsearch = new ProductSearchAdapter(getAppContext(), R.layout.list_item_prod, null,
                new String[]{"_id"}, new int[]{
                android.R.id.text1}, sqlParam);
        ListView lstProducts = (ListView) getView().findViewById(R.id.lstDocProducts);
        lstProducts.setDividerHeight(1);
        lstProducts.setAdapter(productsearch);
        lstProducts.setOnItemClickListener(this);
        ((LinearLayout) getView().findViewById(R.id.txtSearch)).setVisibility(View.VISIBLE);
                ((EditText) getView().findViewById(R.id.txtContact)).addTextChangedListener(this);
        // A null constraint reaches runQuery as empty, so updateFilterAndParams adds no condition
        // and the full product list loads once at start.
        productsearch.getFilter().filter(null);

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle("Product Details");
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
                getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
                getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Back navigation is handled like the Done button below: both send DCS_PRODUCT with an
        // empty bundle and true to the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyActivity().sendMsg(CRMProductFragment.this, MsgType.DCS_PRODUCT, new Bundle(), true);
            }
        });

        final FloatingActionButton mDoneButton = (FloatingActionButton) getView().findViewById(R.id.action_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyActivity().sendMsg(CRMProductFragment.this, MsgType.DCS_PRODUCT, new Bundle(), true);
            }
        });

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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public PartiesCRMActivity getAppContext() {
        return (PartiesCRMActivity) getActivity();
    }

    /**
     * Builds the WHERE extension from the typed text and stores the complete SQL in param. For
     * "para" the added text is `and ((upper(name) LIKE'PARA%' or upper(product_code) LIKE 'PARA%')
     * OR  (upper(manufacture) LIKE'PARA%' or upper(category) LIKE'PARA%'))`, so any of the four
     * columns can match. Both branches use only the first space-separated word.
     */
    private void updateFilterAndParams(CharSequence constraint, SearchAdapter.SqlParam param) {

        String sql1 = "";
        // Null or empty text leaves sql1 empty, and the query becomes the base select plus the
        // grouping.
        if (!TextUtils.isEmpty(constraint)) {
            // Upper-casing with the app locale matches the upper() applied to every column in the
            // LIKE tests.
            String searchString = constraint.toString().trim().toUpperCase(App.locale);
            String[] split = searchString.split(" ");
            if (split.length > 1) {
                sql1 = "and (";
                // before is "" and after is "%", so each test is a prefix match on the column
                // value.
                sql1 += "(upper(name) LIKE" + toSqlParam(split[0], "", "%");
                sql1 += " or upper(product_code) LIKE " + toSqlParam(split[0], "", "%");

                sql1 += ") OR  (";
                sql1 += "upper(manufacture) LIKE" + toSqlParam(split[0], "", "%");
                sql1 += " or upper(category) LIKE" + toSqlParam(split[0], "", "%");
                sql1 += ")";
                sql1 += ")";
            } else {

                sql1 = "and (";
                sql1 += "(upper(name) LIKE" + toSqlParam(split[0], "", "%");
                sql1 += " or upper(product_code) LIKE " + toSqlParam(split[0], "", "%");

                sql1 += ") OR  (";
                sql1 += "upper(manufacture) LIKE" + toSqlParam(split[0], "", "%");
                sql1 += " or upper(category) LIKE" + toSqlParam(split[0], "", "%");
                sql1 += ")";
                sql1 += ")";
            }
        }
        // The SQL is rebuilt from the base string on every call, so conditions from earlier
        // keystrokes never pile up.
        param.setSql(sql + " " + sql1 + " group by name ");
    }

    // Quotes the value as an SQL string literal, escaping embedded quotes
    private String toSqlParam(String str, String before, String after) {
        // Wraps before+str+after in single quotes and doubles any quote inside. For example, str
        // O'NE with after % gives 'O''NE%'.
        return "'" + (before + str + after).replace("'", "''") + "'";

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // The adapter item is the cursor already moved to the tapped row. Column 1 is name,
        // following the select order.
        Cursor prod = (Cursor) parent.getItemAtPosition(position);
        String name = prod.getString(1);
        List<Product> oProduct = getDbService().getProductByName(name);
        // The dialog receives every product row with this name. On refresh, the keyboard is hidden
        // and the list is redrawn so the quantity column updates.
        AddCRMProductDialog oDialog = AddCRMProductDialog.createInstance(name, new OnDataChange() {
            @Override
            public void refresh() {
                getMyActivity().hideKeyboard();
                productsearch.notifyDataSetChanged();
            }
        }, getDbService(), oProduct);

        getMyActivity().showDialog(oDialog, "crmproduct");

    }


    public class ProductSearchAdapter extends SearchAdapter {

        public ProductSearchAdapter(DbProvider context, int layout, Cursor c, String[] from, int[] to, SqlParam sqlParam) {
            super(context, layout, c, from, to, sqlParam);


        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            // Stored as the row's tag so the row view carries the product name it shows.
            String productName = cursor.getString(1);

            convertView.setTag(productName);
            ((TextView) convertView.findViewById(R.id.lblProductName)).setText(CommonUtils.capitalizeString(productName));

            // The quantity comes from the hosting activity's CRM state and not from the cursor.
            // Values of zero or less show as blank instead of a formatted 0.
            double Qty = getMyActivity().getCrmActivity().getProduct(productName);
            ((TextView) convertView.findViewById(R.id.txtSaleQty)).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.txtSaleQty)).setText(Qty > 0 ? CommonUtils.formatAmount(Qty) : "");

        }

        @Override
        public Cursor runQuery(CharSequence constraint) {
            // Runs when the adapter filters. The constraint rewrites the adapter's SqlParam, and
            // the rebuilt query is executed for the new cursor.
            SqlParam param = getParam();
            updateFilterAndParams(constraint, param);
            return getDbService().executeSelect(param);
        }
    }

    private PartiesCRMActivity getMyActivity() {
        return (PartiesCRMActivity) getActivity();
    }

    @Override
    public void onTextChanged(CharSequence constraint, int start, int before, int count) {
        // Every edit to the search box filters again with the full current text.
        productsearch.getFilter().filter(constraint);
    }

    @Override
    public void beforeTextChanged(CharSequence constraint, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable constraint) {


    }

    @Override
    protected int getResourceId() {
        return R.layout.sale_product;
    }
}
