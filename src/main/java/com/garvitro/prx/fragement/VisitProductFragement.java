/*
 * Lets the user pick products for the selected DCR contact from a searchable list of detailing
 * products. onActivityCreated builds the base query in the sql field from the work type product
 * categories. Each search then rebuilds the full statement: updateFilterAndParams appends the
 * activity's brand, category, type and packing filters and the typed text to sql and stores the
 * result in a SqlParam, which ProductSearchAdapter.runQuery executes. Tapping a row either toggles
 * the product on the contact or, when the work type product asks for detail, quantity or samples,
 * opens DoctorProductAddFragment. Closing sends DCS_PRODUCT to the activity.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DbProvider;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.WorkTypeProduct;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VisitProductFragement extends AbstractFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    /**
     * Base statement for every search. onActivityCreated rebuilds it with category restrictions,
     * and updateFilterAndParams appends the user filters to it, so it has to be set before the
     * first filter run.
     */
    String sql = "select remote_id _id, name,manufacture,category,product_code,product_type,packing from product  where detailing=1";
    /**
     * Work type product whose remote id matches the workTypeProductId argument, or null when none
     * matches.
     */
    WorkTypeProduct wtp;
    ProductSearchAdapter productsearch;
    /**
     * True when wtp asks for a detail view, a sale quantity or a sample; it decides whether a row
     * tap toggles the product or opens the detail screen.
     */
    private boolean productDetailing;
    /**
     * Shared parameter object handed to the adapter; its sql is overwritten on every search, and
     * the third argument is a case-insensitive expression on the trimmed name.
     */
    SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam("select remote_id _id, name,manufacture,category,product_code,product_type,packing from product  where detailing=1 ",
            "  ", " LTRIM(name) COLLATE NOCASE ");

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().findViewById(R.id.btnsavedcr).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnsavedcr).setOnClickListener(this);
        getView().setBackgroundColor(Color.WHITE);
        // Bundle.getLong returns 0 for a missing key, so a missing id matches no work type product
        // and wtp stays null.
        Long workTypeProductId = getArguments().getLong("workTypeProductId");
        Long workType = getArguments().getLong("work_type");
        Long partyType = getArguments().getLong("partyType");
        List<WorkTypeProduct> wtps = getDbService().getWorkTypeProducts(workType, partyType, null);
        Set<String> useableCategories = new HashSet<String>();
        Set<String> unuserebleCategories = new HashSet<String>();
        // categories of the chosen work type product are allowed, those of the other ones are excluded
        for (WorkTypeProduct workTypeProduct : wtps) {
            if (workTypeProduct.getRemoteId().equals(workTypeProductId)) {
                wtp = workTypeProduct;
                if (workTypeProduct.getCategory() != null && workTypeProduct.getCategory().size() > 0) {
                    for (String categ : workTypeProduct.getCategory()) {
                        useableCategories.add(categ.toUpperCase());
                    }
                }
            } else {
                if (workTypeProduct.getCategory() != null && workTypeProduct.getCategory().size() > 0) {
                    for (String categ : workTypeProduct.getCategory()) {
                        unuserebleCategories.add(categ.toUpperCase());
                    }
                }
            }
        }
        // A category named by both the chosen and another work type product stays allowed; for
        // example, chosen {TAB} and another {TAB, SYP} leave unusable {SYP}, so the query keeps
        // TAB and drops SYP.
        for (String categ : useableCategories) {
            unuserebleCategories.remove(categ);
        }
        // Reset to the bare statement so that running this method again does not stack the
        // category clauses.
        sql = "select remote_id _id, name,manufacture,category,product_code,product_type,packing from product  where detailing=1";
        if (!unuserebleCategories.isEmpty()) {
            // The sets hold uppercase names, so the column is uppercased before comparing.
            sql += " and upper(category) NOT IN(" + CommonUtils.appendForSql(unuserebleCategories) + ") ";
        }
        if (!useableCategories.isEmpty()) {
            String sqlCat = CommonUtils.appendForSql(useableCategories);
            sql += " and upper(category) IN(" + sqlCat + ") ";
        }
        if (!unuserebleCategories.isEmpty()) {
            String sqlCat = CommonUtils.appendForSql(unuserebleCategories);
            sql += " and category NOT IN(" + sqlCat + ") ";
        }
        // The adapter starts without a cursor; rows arrive only once the filter calls runQuery.
        productsearch = new ProductSearchAdapter(getAppContext(), R.layout.mcl_product_list_item, null,
                new String[]{"_id"}, new int[]{android.R.id.text1}, sqlParam);
        ListView lstDocProducts = (ListView) getView().
                findViewById(R.id.lstDocProducts);
        lstDocProducts.setAdapter(productsearch);
        lstDocProducts.setOnItemClickListener(this);
        // Fills sqlParam with any filters already held by the activity before the first query
        // runs.
        updateFilterAndParams(null, sqlParam);
        productsearch.getFilter().filter(null);
        // Computed after the loop because wtp is only assigned there.
        productDetailing = wtp != null && (wtp.isDetailView() || wtp.isSaleQty() || wtp.isSample());

        getView().findViewById(R.id.txtSearch).setVisibility(View.VISIBLE);
        // The toolbar falls back to the generic products title when no work type product matched.
        getMyActivity()
                .initToolBar(getView(), wtp != null ? wtp.getTitle() : getResources().getString(R.string.products));

        EditText txtContact = (EditText) getView().findViewById(R.id.txtContact);
        // Every keystroke refilters the list through onTextChanged.
        txtContact.addTextChangedListener(this);

        productsearch.getFilter().filter(null);
        ((FloatingActionButton) getView().findViewById(R.id.action_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // The tag is the filter name that selectFilter passes to the activity and to
        // OrderActivity.updateFilter.
        getView().findViewById(R.id.btnCategory).setTag("category");
        getView().findViewById(R.id.btnCategory).setOnClickListener(this);

        getView().findViewById(R.id.btnBrand).setTag("mfg");
        getView().findViewById(R.id.btnBrand).setOnClickListener(this);

        getView().findViewById(R.id.btnPacking).setTag("packing");
        getView().findViewById(R.id.btnPacking).setOnClickListener(this);

        getView().findViewById(R.id.btnType).setTag("type");
        getView().findViewById(R.id.btnType).setOnClickListener(this);

    }

    /**
     * Runs the base query directly, optionally limited to products linked to the current DCR
     * contact through contacts_product or dcr_product, and stores the statement in sqlParam.
     */
    private void updateFilter(boolean createReal) {
        String sqlWithCond = sql;
        if (createReal)
            sqlWithCond += " And remote_id IN(Select product_id from contacts_product where contact_id =" +
                    getMyActivity().getDcrContact().getContactId() + " UNION ALL Select product_id from dcr_product where record_id=" + getMyActivity().getDcrContact().getContactId() + "  )";
        sqlParam.setSql(sqlWithCond);
        productsearch.runQuery(sqlWithCond);
    }

    private void close() {
        // Returns control to the activity with an empty bundle; both the floating button and the
        // save button end here.
        getMyActivity().sendMsg(this, MsgType.DCS_PRODUCT, new Bundle(), true);
    }

    public DcrActivity getAppContext() {
        return (DcrActivity) getActivity();
    }

    /**
     * Cursor adapter whose rows show product names and, for products already on the selected
     * contact, their recorded quantities and remark.
     */
    public class ProductSearchAdapter extends SearchAdapter {
        public ProductSearchAdapter(DbProvider dbProvider, int layout, Cursor c,
                                    String[] from, int[] to, SqlParam sqlParam) {
            super(dbProvider, layout, c, from, to, sqlParam);
        }

        /**
         * Cursor columns follow the order of the base query: 0 remote_id, 1 name, 5 product_type
         * and 6 packing, so the title joins name, type and packing with spaces.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            boolean flg = false;
            int productId = cursor.getInt(0);
            String productName = CommonUtils.append(" ", new String[]{cursor.getString(1),
                    cursor.getString(5), cursor.getString(6)});
            TextView tv = ((TextView) view.findViewById(R.id.txtProduct));
            tv.setText(productName.toUpperCase());
            // The capitalized text replaces the uppercase text set just before it.
            tv = ((TextView) view.findViewById(R.id.txtProduct));
            tv.setText(CommonUtils.capitalizeString(productName));
            ImageView imgView = (ImageView) view.findViewById(R.id.imgProductStock);
            imgView.setVisibility(View.INVISIBLE);
            DcrContact dcrContact = getMyActivity().getSelectedContact();
            ((TextView) view.findViewById(R.id.lblRemark)).setVisibility(View.GONE);
            LinearLayout rootLayout = ((LinearLayout) view
                    .findViewById(R.id.listLayout));
            // Rows are recycled, so the summary container is emptied before a product's details
            // are added.
            rootLayout.removeAllViews();
            if (dcrContact != null) {
                DcrProduct accProduct = dcrContact.find(productId);
                if (accProduct != null) {
                    flg = true;
                    LayoutInflater inflater = LayoutInflater.from(getMyActivity());
                    View orderView = inflater.inflate(R.layout.dcs_product_item, null);
                    rootLayout.addView(orderView);
                    if (!CommonUtils.isEmpty(accProduct.getType()) ||
                            !CommonUtils.isEmpty(accProduct.getPacking())) {
                        ((TextView) orderView.findViewById(R.id.lblname))
                                .setVisibility(View.VISIBLE);
                        ((TextView) orderView.findViewById(R.id.lblname))
                                .setText(CommonUtils.emptyIfNull(accProduct.getType()) + "  " +
                                        CommonUtils.emptyIfNull(accProduct.getPacking()));
                    } else {
                        ((TextView) orderView.findViewById(R.id.lblname))
                                .setVisibility(View.GONE);
                    }
                    if (accProduct.isExplained()) {
                        ((TextView) orderView.findViewById(R.id.lblex))
                                .setVisibility(View.VISIBLE);
                        ((TextView) orderView.findViewById(R.id.lblex)).setText("");
                    }
                    // Builds the quantity line; for example, a daily quantity of 3 and a sample
                    // quantity of 2 give the est_qty label, then 3, a space, the sample label and
                    // 2, and the line is hidden when both are 0.
                    String totqty = "";
                    if (accProduct.getDailyPrescQty() > 0)
                        totqty = getString(R.string.est_qty) + ": " + accProduct.getDailyPrescQty();
                    if (accProduct.getSampleQty() > 0)
                        totqty += " " + getMyActivity().getLabel("Sample", R.string.sample) + ": " +
                                accProduct.getSampleQty();
                    if (totqty.length() > 0) {
                        ((TextView) orderView.findViewById(R.id.lblpre))
                                .setVisibility(View.VISIBLE);
                        ((TextView) orderView.findViewById(R.id.lblpre)).setText(totqty);
                    } else {
                        ((TextView) orderView.findViewById(R.id.lblpre))
                                .setVisibility(View.GONE);
                    }
                    if (accProduct.getQty() > 0) {
                        ((TextView) orderView.findViewById(R.id.lblqty))
                                .setVisibility(View.VISIBLE);
                        ((TextView) orderView.findViewById(R.id.lblqty))
                                .setText(getString(R.string.av_qty) + ": " + accProduct.getQty());
                    } else {
                        ((TextView) orderView.findViewById(R.id.lblqty))
                                .setVisibility(View.GONE);
                        ((TextView) orderView.findViewById(R.id.lblqty)).setText("");
                    }
                    if (accProduct.getRemarkProduct() != null) {
                        ((TextView) view.findViewById(R.id.lblRemark))
                                .setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) view.findViewById(R.id.lblRemark)).setVisibility(View.GONE);
                    }
                    ((TextView) view.findViewById(R.id.lblRemark))
                            .setText(CommonUtils.emptyIfNull(accProduct.getRemarkProduct()));
                }
                // Hides the remark whenever it ended up empty, including rows whose product is not
                // on the contact.
                if (CommonUtils.isEmpty((TextView) view.findViewById(R.id.lblRemark))) {
                    ((TextView) view.findViewById(R.id.lblRemark)).setVisibility(View.GONE);
                }
                // The check mark shows only when the product was found on the contact.
                view.findViewById(R.id.imgProductSelected).setVisibility(
                        flg ? View.VISIBLE : View.GONE);
            } else {
                view.findViewById(R.id.imgProductSelected).setVisibility(
                        flg ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Rebuilds the statement from the base sql, the activity filters and the constraint text,
         * then runs it through the database service.
         */
        @Override
        public Cursor runQuery(CharSequence constraint) {
            SqlParam param = getParam();
            updateFilterAndParams(constraint, param);
            return getDbService().executeSelect(param);
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.doctor_product;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBrand:
            case R.id.btnCategory:
            case R.id.btnPacking:
            case R.id.btnType:
                selectFilter(v, (String) v.getTag());
                break;
            case R.id.btnsavedcr:
                if (getMyActivity().getSelectedContact().getProducts().isEmpty()) {
                    DialogHelper.showError(getMyActivity(), getResources().getString(R.string.missing_product),
                            getResources().getString(R.string.please_select_atleast_one_product));
                } else {
                    close();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds a single-choice dialog of the distinct, non-empty values from column 1 of the query
     * that OrderActivity.updateFilter prepares for this filter name, kept in the order they first
     * appear.
     */
    private void selectFilter(final View textView, final String filterName) {

        SearchAdapter.SqlParam sqlParam = new SearchAdapter.SqlParam("", "", "");
        OrderActivity.updateFilter(filterName, null, sqlParam);
        Cursor c = getDbService().executeSelect(sqlParam);
        List<String> lstVal = new ArrayList<String>();
        while (c.moveToNext()) {
            String val = c.getString(1);
            if (!CommonUtils.isEmpty(val)) {
                if (!lstVal.contains(val)) {
                    lstVal.add(val);
                }
            }
        }
        c.close();
        // Title word for the dialog, chosen from the filter name.
        final String name = "packing".equalsIgnoreCase(filterName) ? " Packing"
                : "mfg".equalsIgnoreCase(filterName) ? "Brand"
                : "category".equalsIgnoreCase(filterName) ? "Category" : "Type";
        final String[] labels = new String[lstVal.size()];
        final boolean[] seledted = new boolean[lstVal.size()];
        // -1 leaves the dialog with no preselected item; if several values are marked selected,
        // the last one wins.
        int curIndex = -1;
        int index = 0;
        for (String val : lstVal) {
            labels[index] = val;
            if (getMyActivity().isFilterSelect(filterName, val)) {
                curIndex = index;
            }
            index++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog.Builder dialogBuilder = builder.setTitle(" select " + name)
                .setSingleChoiceItems(labels, curIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int button) {
                                dialog.dismiss();
                                // onFilterSelect reports whether the value is now active, so the
                                // button shows it or is cleared.
                                boolean bool = getMyActivity().onFilterSelect(filterName, labels[button], true);
                                if (bool) {
                                    ((TextView) textView).setText(labels[button]);
                                } else {
                                    ((TextView) textView).setText("");
                                }
                                // Uses the fragment's shared sqlParam, not the local one declared
                                // at the top of this method, so the list query picks up the new
                                // filter.
                                updateFilterAndParams(((EditText) getView().findViewById(R.id.txtContact)).getText(), VisitProductFragement.this.sqlParam);
                                performSearch();
                            }

                        });
        dialogBuilder.create().show();
    }

    private void performSearch() {
        EditText txtContact = (EditText) getView().findViewById(R.id.txtContact);
        productsearch.getFilter().filter(txtContact.getText());
    }


    /**
     * Appends an IN clause for each non-empty filter set, then a prefix search on the typed text.
     * For example, "para tab" is uppercased with App.locale and split on spaces; both branches
     * build the same clause from names[0] only, matching name, product_code, manufacture or
     * category LIKE 'PARA%'.
     */
    private void updateFilterAndParams(CharSequence name, SearchAdapter.SqlParam param) {
        StringBuilder buffer = new StringBuilder();
        OrderActivity.ProductSearchParam productSearchParam = getMyActivity().getFilter();
        if (!productSearchParam.mfg.isEmpty()) {
            buffer.append(" and manufacture IN(" + CommonUtils.appendForSql(productSearchParam.mfg) + ")");
        }

        if (!productSearchParam.category.isEmpty()) {
            buffer.append(" and category IN(" + CommonUtils.appendForSql(productSearchParam.category) + ")");
        }
        if (!productSearchParam.types.isEmpty()) {
            buffer.append(" and product_type IN(" + CommonUtils.appendForSql(productSearchParam.types) + ")");
        }

        if (!productSearchParam.packing.isEmpty()) {
            buffer.append(" and packing IN(" + CommonUtils.appendForSql(productSearchParam.packing) + ")");
        }
        if (!TextUtils.isEmpty(name)) {
            String[] names = name.toString().trim().toUpperCase(App.locale).split(" ");
            String whereClause = names.length > 1 ? "and ((upper(name) LIKE" +
                    toSqlParam(names[0], "", "%") + " or upper(product_code) LIKE " +
                    toSqlParam(names[0], "", "%") + ") OR  (upper(manufacture) LIKE" +
                    toSqlParam(names[0], "", "%") + " or upper(category) LIKE" + toSqlParam(names[0], "", "%") + ")" + ")" :
                    "and ((upper(name) LIKE" +
                            toSqlParam(names[0], "", "%") + " or upper(product_code) LIKE " +
                            toSqlParam(names[0], "", "%") + ") OR  (upper(manufacture) LIKE" +
                            toSqlParam(names[0], "", "%") + " or upper(category) LIKE" + toSqlParam(names[0], "", "%") + ")" + ")";
            buffer.append(whereClause);
        }
        // Always starts from this.sql, so repeated searches never accumulate clauses.
        param.setSql(this.sql + " " + buffer.toString());
    }

    /**
     * Wraps the value with a prefix and a suffix in a SQL literal; for example, ("O'N", "", "%")
     * gives 'O''N%'.
     */
    private String toSqlParam(String stringVal, String sqlcLue, String toAdd) {
        // quotes are doubled so the value stays inside the SQL literal
        return "'" + sqlcLue + stringVal.replace("'", "''") + toAdd + "'";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        getMyActivity().hideKeyboard();
        // The list item is the cursor moved to the tapped row; column 0 is remote_id.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        int productId = cursor.getInt(0);
        if (!productDetailing) {
            addOrRemoveProduct(productId);
        } else {
            Product product = getDbService().getProductByRemoteId(productId);
            // When the product is missing from the local table, the tap does nothing.
            if (product != null) {
                Bundle extras = new Bundle();
                extras.putInt("productId", productId);
                // Forwards the same argument keys this fragment reads, so the detail screen can
                // resolve the same work type product.
                if (wtp != null) {
                    extras.putLong("workTypeProductId", wtp.getRemoteId());
                    extras.putLong("work_type", wtp.getWorkTypeId());
                    extras.putLong("partyType", wtp.getPartyTypeId());
                }
                // Requires a selected contact; its id tells the detail screen which contact the
                // product belongs to.
                extras.putInt("contactid", getMyActivity().getSelectedContact().getContactId());
                getMyActivity().openFragmentForResult(
                        this.getId(),
                        DoctorProductAddFragment.class, extras,
                        "productdetail", this);
            }
        }
    }

    /**
     * Toggles the product on the selected contact: adds it when find returns null, otherwise
     * removes it by id.
     */
    private void addOrRemoveProduct(int productId) {
        Product product = getDbService().getProductByRemoteId(productId);
        if (getMyActivity().getSelectedContact().find(
                productId) == null) {
            DcrProduct dcrProduct = new DcrProduct();
            dcrProduct.setName(product.getName());
            dcrProduct.setProductId(product.getRemoteId());
            dcrProduct.setExplained(true);
            dcrProduct.setType(product.getType());
            dcrProduct.setPacking(product.getPacking());
            getMyActivity().getSelectedContact().addProduct(
                    product);
        } else {
            getMyActivity().getSelectedContact().remove(
                    productId);
        }
        // Redraws the rows so bindView updates the check marks and the summaries.
        productsearch.notifyDataSetChanged();
    }


    private DcrActivity getMyActivity() {
        return (DcrActivity) getActivity();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Passes the current text as the filter constraint, which reaches runQuery; the other two
        // watcher callbacks do nothing.
        productsearch.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
