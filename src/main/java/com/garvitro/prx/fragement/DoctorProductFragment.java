/*
 * Shows the products from a SQL query joined with prices, for analysis on the activity's party,
 * and filters them as the user types. Each row is marked with the sale quantity and remark already
 * recorded in the activity's party product list. Text changes go to the adapter filter, whose
 * runQuery rebuilds the filter condition and runs the query through the db service. Tapping a row
 * finds or creates a ProductAnalysisBean and opens AddProductAnalysisDialog. On refresh the bean
 * is added to the activity's list if it is new, the analysis is saved and the back stack is
 * popped, finishing the activity when the stack is empty.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.ProductAnalysisActivity;
import com.garvitro.prx.app.App;
import com.garvitro.prx.db.mapper.ProductMapper;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductAnalysisBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.List;

public class DoctorProductFragment extends AbstractFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbstractTask.Result<Cursor>,
        TextWatcher {
    ProductSearchAdapter productsearch;
    LinearLayout laysearchbox;
    ImageButton imgcancelSearch;
    boolean exist = false;
    /**
     * The activity's party product list, read on every row bind to mark products that already have
     * analysis data.
     */
    List<ProductAnalysisBean> dcrP;
    ProductAnalysisBean pab = new ProductAnalysisBean();
    private final int index = 0;
    /**
     * The base query ends in "where 1=1" so that a filter beginning with "and" can be appended;
     * rows are ordered by name ignoring case and leading spaces.
     */
    SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam("select p._id , p.remote_id , p.name ,p.description,p.net_rate,p.margin_rate,p.parent_id,p.manufacture,p.category,p.product_code,p.allow_price,p.allow_sample,p.saleable,p.product_type,p.packing,p.mrp,p.pts,p.scheme,p.detailing,p.allow_free,p.min_price, pp.policy_id,pp.party_type_id,pp.price from product p  left outer join product_price pp ON(p.remote_id=pp.product_id) where 1=1",
            "  ", " LTRIM(name) COLLATE NOCASE ");

    public DoctorProductFragment() {

    }

    @Override
    protected int getResourceId() {
        return R.layout.doctor_product;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle(getResources().getString(R.string.select_product));
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Toolbar back pops one fragment and finishes the activity once no back stack entries
        // remain.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bnl = new Bundle();
                FragmentManager manager = getMyActivity().getSupportFragmentManager();
                manager.popBackStack();
                if (manager.getBackStackEntryCount() == 0)
                    getMyActivity().finish();
            }
        });


        getView().setBackgroundColor(Color.WHITE);
        dcrP = getMyActivity().getLstPartyProduct();
        // The adapter starts with no cursor; the filter(null) call below loads the first,
        // unfiltered result.
        productsearch = new ProductSearchAdapter(getMyActivity(), R.layout.mcl_product_list_item, null, new String[]{"_id"},
                new int[]{android.R.id.text1}, sqlParam);
        ListView list = (ListView) getView().findViewById(R.id.lstDocProducts);
        list.setAdapter(productsearch);
        list.setOnItemClickListener(this);
        laysearchbox = (LinearLayout) getView().findViewById(R.id.txtSearch);
        laysearchbox.setVisibility(View.VISIBLE);
        EditText editText = (EditText) getView().findViewById(R.id.txtContact);
        editText.addTextChangedListener(this);
        productsearch.getFilter().filter(null);
        ((Button) getView().findViewById(R.id.btnsavedcr)).setText(R.string.back);
        getView().findViewById(R.id.btnsavedcr).setOnClickListener(this);
        // The back button is wired but kept hidden; navigation uses the toolbar and the floating
        // button.
        getView().findViewById(R.id.btnsavedcr).setVisibility(View.GONE);
        ((FloatingActionButton) getView().findViewById(R.id.action_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getMyActivity().getSupportFragmentManager();
                manager.popBackStack();
                if (manager.getBackStackEntryCount() == 0)
                    getMyActivity().finish();
            }
        });
        getView().findViewById(R.id.layproduct).setVisibility(View.GONE);
    }

    public class ProductSearchAdapter extends SearchAdapter {

        public ProductSearchAdapter(DbProvider provider, int layout, Cursor c,
                                    String[] from, int[] to, SqlParam sqlParam) {
            super(provider, layout, c, from, to, sqlParam);
        }

        /**
         * Labels the row as name, then "- type" when the type is non-empty, then "(packing)"
         * unless the packing is empty or "0". For example, name "Tab", type "Strip" and packing
         * "10" give "Tab - Strip (10)".
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Product p = ProductMapper.mapProduct(cursor);
            // The row is tagged with the product's remote id.
            view.setTag(p.getRemoteId());
            ((TextView) view.findViewById(R.id.txtProduct)).setText(p.getName() + " " + (CommonUtils.isEmpty(CommonUtils.emptyIfNull(p.getType())) ? "" : "- " + CommonUtils.emptyIfNull(p.getType())) + " " + (CommonUtils.isEmpty(CommonUtils.emptyIfNull(p.getPacking())) || CommonUtils.emptyIfNull(p.getPacking()).equals("0") ? " " : "(" + CommonUtils.emptyIfNull(p.getPacking()) + ")"));
            ((TextView) view.findViewById(R.id.lblqty)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.lblRemark)).setVisibility(View.GONE);
            // Both labels are reset to hidden on each bind because row views are reused; only a
            // matching analysis entry shows them again.
            view.findViewById(R.id.imgProductStock).setVisibility(View.GONE);
            // Scans the whole list for each row; a sale quantity above 0 shows "Qty: n", and a
            // non-null remark shows the remark.
            for (ProductAnalysisBean pab : dcrP) {
                if (pab.getProductId() == p.getRemoteId()) {
                    if (pab.getSaleQty() != null && pab.getSaleQty() > 0) {
                        ((TextView) view.findViewById(R.id.lblqty)).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.lblqty)).setText(getResources().getString(R.string.qty) + ": " + pab.getSaleQty());
                    }
                    if (pab.getRemark() != null) {
                        ((TextView) view.findViewById(R.id.lblRemark)).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.lblRemark)).setText("" + pab.getRemark());
                    }
                }
            }
        }

        /**
         * Rewrites the shared SqlParam's filter in place from the typed text, then runs the query.
         */
        @Override
        public Cursor runQuery(CharSequence constraint) {
            SqlParam param = getParam();
            updateFilterAndParams(constraint, param);
            return getDbService().executeSelect(param);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public ProductAnalysisActivity getMyActivity() {
        return (ProductAnalysisActivity) getActivity();
    }

    /**
     * Back opens the analysis list fragment in the tab content before the default handling runs.
     */
    @Override
    public boolean onBackPress() {
        Bundle bnl = new Bundle();
        getMyActivity().openFragment(android.R.id.tabcontent,
                ProductAnalysisFragment.class, bnl, "Analysis list");
        return super.onBackPress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnsavedcr:
                Bundle bnl = new Bundle();
                getMyActivity().openFragmentForResult(android.R.id.tabcontent, ProductAnalysisFragment.class, bnl, "ProductAnalysis", null);
                break;
        }
    }

    /**
     * An empty constraint clears the filter. Otherwise the text is trimmed, upper-cased with
     * App.locale and split on spaces, and either branch matches only the first word as a prefix of
     * name, product code, manufacture or category. For example, "para 500" gives the pattern
     * 'PARA%'.
     */
    private void updateFilterAndParams(CharSequence constraint, SearchAdapter.SqlParam param) {
        if (TextUtils.isEmpty(constraint)) {
            param.setFilterCondition(null);
        } else {
            String[] args = constraint.toString().trim().toUpperCase(App.locale).split(
                    " ");
            if (args.length > 1) {
                param.setFilterCondition("and ((upper(name) LIKE"
                        + toSqlParam(args[0], "", "%") + " or upper(product_code) LIKE " + toSqlParam(args[0], "", "%") + ") OR " +
                        " (upper(manufacture) LIKE" + toSqlParam(args[0], "", "%") +
                        " or upper(category) LIKE" + toSqlParam(args[0], "", "%") + "))");
            } else {
                param.setFilterCondition("and ((upper(name) LIKE"
                        + toSqlParam(args[0], "", "%") + " or upper(product_code) LIKE " + toSqlParam(args[0], "", "%") + ") OR " +
                        " (upper(manufacture) LIKE" + toSqlParam(args[0], "", "%") +
                        " or upper(category) LIKE" + toSqlParam(args[0], "", "%") + "))");

            }
        }
        // " group by name " is always appended, so the left join with product_price returns one
        // row per product name even when no filter is set.
        param.setFilterCondition(CommonUtils.append(param
                .getFilterCondition(), " group by name "));
    }

    // Quotes the word as an SQL string literal, escaping embedded quotes
    private String toSqlParam(String word, String before, String after) {
        // For example, word O'N with after "%" becomes 'O''N%'.
        return "'" + before + word.replace("'", "''") + after + "'";
    }

    /**
     * Returns the activity's bean for the product, or a new bean that is not in the list when none
     * matches; refresh relies on that identity.
     */
    public ProductAnalysisBean findPab(long productId) {
        ProductAnalysisBean prx = new ProductAnalysisBean();
        for (ProductAnalysisBean p : getMyActivity().getLstPartyProduct()) {
            if (p.getProductId() == productId) {
                prx = p;
                break;
            }
        }

        return prx;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
        getMyActivity().hideKeyboard();
        Product p = ProductMapper.mapProduct((Cursor) parent.getItemAtPosition(arg2));
        // The bean's product and party ids are set before the dialog opens, so a new bean is
        // complete when it is added later.
        pab = findPab(p.getRemoteId());
        pab.setProductId((long) p.getRemoteId());
        pab.setPartyId((long) getMyActivity().getParty().getRemoteId());
        AddProductAnalysisDialog dialog = AddProductAnalysisDialog.createInstance(getMyActivity(),
                getMyActivity().getParty().getRemoteId(), p, pab, new OnDataChange() {
                    @Override
                    public void refresh() {
                        getMyActivity().hideKeyboard();
                        productsearch.notifyDataSetChanged();
                        // An identity test: a fresh bean is not found and gets appended, while an
                        // existing bean finds itself and is not added twice.
                        if (findPab(pab.getProductId()) != pab)
                            getMyActivity().getLstPartyProduct().add(pab);
                        getMyActivity().saveBrandAnalysis();
                        FragmentManager manager = getMyActivity().getSupportFragmentManager();
                        manager.popBackStack();
                        if (manager.getBackStackEntryCount() == 0)
                            getMyActivity().finish();
                    }
                }, getDbService());
        getMyActivity().showDialog(dialog, "dcrproduct");
    }

    @Override
    public void onComplete(Cursor data) {

    }

    @Override
    public void onException(Throwable ex) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change re-runs the adapter filter, which calls runQuery with the new text.
        productsearch.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }
}
