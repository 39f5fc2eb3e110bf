/*
 * Shows a party's product analyses as one sectioned list: each analysed product becomes a header
 * row followed by its competitor brand rows, all built from the analysis list held by the hosting
 * PartyDetailActivity. The rows are rebuilt from that shared list in onStart and after every edit
 * or delete, so the activity's list is what this screen both reads and changes. Tapping a header
 * offers to edit the product through AddProductAnalysisDialog, and tapping a brand offers to
 * delete it, after which the activity is asked to save. The floating button opens
 * ProductAnalysisActivity for the current party.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.ProductAnalysisActivity;
import com.garvitro.prx.model.BrandBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.ProductAnalysisBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductAnalysisFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    ProductAnalysisBean p = new ProductAnalysisBean();
    ProductBrandAdapter pAdapter;
    ProdAdapter oAdapter;
    ListView lstCompititor, lstProducts;
    long partyID;
    String tdate;
    View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        toolbar.setVisibility(View.GONE);
        final List<ProductAnalysisBean> lstPartyProd = getAppContext().getLstPartyProduct();
        oAdapter = new ProdAdapter(getAppContext(), R.layout.list_compititor_product_item, lstPartyProd);
        ListView productList = (ListView) getView().findViewById(R.id.lst_product);
        // The visible list uses the flattened header-and-brand list from getProductBrndList, not
        // the per-product adapter built just above.
        pAdapter = new ProductBrandAdapter(getAppContext(), R.layout.product_brand_item, getProductBrndList());
        productList.setAdapter(pAdapter);
        productList.setOnItemClickListener(this);
        getView().findViewById(R.id.btnAnalysis).setOnClickListener(this);
        getView().findViewById(R.id.btnAnalysis).setVisibility(View.GONE);
        FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.action_button);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The party's remote id goes in the "contactid" extra, so getParty() must already
                // be set on the activity when the button is tapped.
                Intent i = new Intent(getMyActivity(), ProductAnalysisActivity.class);
                i.putExtra("contactid", getMyActivity().getParty().getRemoteId());
                startActivity(i);
            }
        });


    }

    /**
     * Casts the host to PartyDetailActivity; hosting this fragment in any other activity makes
     * this cast, and so the list and party lookups below, throw ClassCastException.
     */
    public PartyDetailActivity getAppContext() {
        return (PartyDetailActivity) getActivity();
    }

    @Override
    public void onStart() {
        // Rebuilds the rows from the activity's list each time the fragment starts, so changes
        // made in ProductAnalysisActivity appear on return. The noData label shows only when the
        // flattened list is empty, which happens only when the party has no analysed products,
        // since each product adds a header.
        pAdapter.clear();
        pAdapter.addAll(getProductBrndList());
        if (getProductBrndList().size() > 0) {
            getView().findViewById(R.id.noData).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
        }
        pAdapter.notifyDataSetChanged();
        super.onStart();
    }

    /**
     * Renders one row per analysed product, with that product's competitor brands nested inside
     * the row.
     */
    private class ProdAdapter extends ArrayAdapter<ProductAnalysisBean> {
        int resourceId;
        Context context;

        public ProdAdapter(Context context, int resource, List<ProductAnalysisBean> objects) {
            super(context, resource, objects);
            this.resourceId = resource;
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; inflating is needed only when the list has no row to
            // recycle.
            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent, position);
            }
            ProductAnalysisBean pi = getItem(position);

            TextView pname = (TextView) convertView.findViewById(R.id.lblCompProduct);
            // The analysis stores the product's remote id, so the name comes from a remote-id
            // lookup.
            pname.setText(getDbService().getProductByRemoteId(pi.getProductId()).getName());
            TextView qty = (TextView) convertView.findViewById(R.id.lblCompQty);
            qty.setText(getResources().getString(R.string.qty) + ":" + pi.getSaleQty());
            TextView rem = (TextView) convertView.findViewById(R.id.lblCompRemark);
            rem.setText(pi.getRemark());
            LinearLayout layComp = (LinearLayout) convertView.findViewById(R.id.LayCompititors);
            // A recycled row still holds the brand views of the item it showed before; clearing
            // them keeps brands from stacking up across rows.
            layComp.removeAllViews();

            for (BrandBean bi : pi.getListBrand()) {
                // Only brands tied to this row's product are nested.
                if (bi.getProductId() == pi.getProductId()) {
                    View view = LayoutInflater.from(getAppContext()).inflate(R.layout.brand_anlysis_item, null);
                    // With exactly one competitor, the per-brand header is hidden.
                    if (getAppContext().getLstCompititors().size() == 1) {
                        view.findViewById(R.id.lblHeader).setVisibility(View.GONE);
                    }
                    ((TextView) view.findViewById(R.id.lblHisProducts)).setText(bi.getBrandName());

                    // Each optional label is set only when its value is present: non-empty text,
                    // or a net rate above zero.
                    if (!CommonUtils.isEmpty(bi.getCompanyName()))
                        ((TextView) view.findViewById(R.id.lblCompanyName)).setText(getResources().getString(R.string.company) + ":" + bi.getCompanyName());
                    if (!CommonUtils.isEmpty(bi.getRemark()))
                        ((TextView) view.findViewById(R.id.lblRemark)).setText(getResources().getString(R.string.remark) + ":" + bi.getRemark());
                    if (bi.getNetRate() > 0)
                        ((TextView) view.findViewById(R.id.lblRate)).setText(getResources().getString(R.string.net_rate) + ":" + bi.getNetRate());

                    layComp.addView(view);
                }
            }
            return convertView;
        }

        /**
         * Inflates the row layout against the parent without attaching it, because the ListView
         * attaches the returned row itself.
         */
        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;

        }
    }

    @Override
    public void onClick(View v) {
        // Only the analysis button triggers a save.
        if (v.getId() == R.id.btnAnalysis) {
            save();
        }
    }

    /**
     * Writes every analysis of the party and queues a sync for it and then for each of its brands.
     * For each record, the sync calls run after its insert or update.
     */
    private void save() {
        for (ProductAnalysisBean p : getAppContext().getLstPartyProduct()) {
            getDbService().insertUpdateProductAnlysis(p);
            getDbService().sync("ProductAnalysis", p.getId());
            for (BrandBean b : p.getListBrand()) {
                getDbService().sync("Brand", b.getId());
            }
        }
        Toast.makeText(getMyActivity(), R.string.data_saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, so no other handler processes it.
        item.getItemId();
        return true;
    }

    @Override
    protected int getResourceId() {
        // Layout for this fragment; it must contain the lst_product list, the noData label,
        // btnAnalysis and action_button that are looked up above.
        return R.layout.compititor_anlysis;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Items come from getProductBrndList: either synthetic header beans or the activity's own
        // brand objects.
        BrandBean brand = (BrandBean) adapterView.getItemAtPosition(position);
        ProductAnalysisBean bpa = new ProductAnalysisBean();
        Product p1 = new Product();
        // The product is looked up by local id only for a positive product id; otherwise p1 stays
        // a new empty Product.
        if (brand.getProductId() > 0) {
            p1 = getDbService().getProductById(CommonUtils.toInt("" + brand.getProductId()));
        }
        // Picks the analysis whose product id equals the product's remote id. The last match wins,
        // and with no match bpa stays a new empty bean, which the dialogs then receive.
        for (ProductAnalysisBean p : getAppContext().getLstPartyProduct()) {
            if (p.getProductId().longValue() == p1.getRemoteId()) {
                bpa = p;
            }
        }
        // Headers open the product menu and brand rows open the competitor menu.
        if (brand.isHeader()) {
            performHeaderSelection(p1, bpa);
        } else {
            performSelection(p1, bpa, brand);
        }
    }

    public PartyDetailActivity getMyActivity() {
        return (PartyDetailActivity) getActivity();
    }

    /**
     * Flattens the activity's analyses into header-then-brands order. For example, product A with
     * brands x and y plus product B with none gives [A header, x, y, B header], four items. Header
     * beans are new objects that carry the product id, the sale quantity (0 when null) and the
     * remark. The brand entries are the activity's own objects, with their header flag reset here,
     * so changes to them reach the shared list.
     */
    public List<BrandBean> getProductBrndList() {
        List<BrandBean> lst = new ArrayList<>();
        Map<Long, List<BrandBean>> map = new HashMap<Long, List<BrandBean>>();
        for (ProductAnalysisBean pab : getMyActivity().getLstPartyProduct()) {
            BrandBean bb = new BrandBean();
            bb.setProductId(pab.getProductId());
            bb.setSalesQty(pab.getSaleQty() != null ? pab.getSaleQty().intValue() : 0L);
            bb.setRemark(pab.getRemark());
            bb.setHeader(true);
            lst.add(bb);
            for (BrandBean b : pab.getListBrand()) {
                b.setHeader(false);
                lst.add(b);
            }
        }
        return lst;
    }

    /**
     * Sectioned adapter over the flattened list. Headers and brands share one row layout, and each
     * view method hides the part of it that its section does not use.
     */
    class ProductBrandAdapter extends AbstractSectionAdapter<BrandBean> {

        Context context;
        int resourceId;
        View view;

        public ProductBrandAdapter(Context context, int resource, List<BrandBean> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resourceId = resource;
        }

        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            BrandBean bb = getItem(position);
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            // A header shows only its header part, plus the add button.
            convertView.findViewById(R.id.listLayout).setVisibility(View.GONE);
            convertView.findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);

            TextView comppro = (TextView) convertView.findViewById(R.id.lblCompProduct);
            // Uses the same remote-id name lookup as ProdAdapter, keyed by the header's product
            // id.
            comppro.setText(getDbService().getProductByRemoteId(bb.getProductId()).getName());
            TextView compqty = (TextView) convertView.findViewById(R.id.lblCompQty);
            compqty.setText(getResources().getString(R.string.qty) + ": " + bb.getSalesQty());
            TextView comprate = (TextView) convertView.findViewById(R.id.lblCompRate);
            comprate.setText(getResources().getString(R.string.net_rate) + ": " + bb.getNetRate());
            TextView remark = (TextView) convertView.findViewById(R.id.lblCompRemark);
            remark.setText(getResources().getString(R.string.remark) + ": " + CommonUtils.emptyIfNull(bb.getRemark()));

            return convertView;
        }

        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            BrandBean bb = getItem(position);
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            // Brand rows hide the header part of the shared layout.
            convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
            TextView comppro = (TextView) convertView.findViewById(R.id.lblHisProducts);
            comppro.setText(bb.getBrandName());

            // Company, remark, net rate and sales qty are only shown when present, and cleared
            // otherwise. A positive value is required for the two numbers.
            if (!CommonUtils.isEmpty(bb.getCompanyName())) {
                // In all four checks the else branch clears the label, because a recycled view
                // would otherwise keep the previous brand's text.
                TextView CompName = (TextView) convertView.findViewById(R.id.lblCompanyName);
                CompName.setText(getResources().getString(R.string.company) + " : " + bb.getCompanyName());
            } else {
                ((TextView) convertView.findViewById(R.id.lblCompanyName)).setText("");
            }
            if (!CommonUtils.isEmpty(bb.getRemark())) {
                TextView remark = (TextView) convertView.findViewById(R.id.lblRemark);
                remark.setText(getResources().getString(R.string.remark) + " : " + bb.getRemark());
            } else {
                ((TextView) convertView.findViewById(R.id.lblRemark)).setText("");
            }
            if (bb.getNetRate() > 0) {
                TextView netrate = (TextView) convertView.findViewById(R.id.lblRate);
                netrate.setText(getResources().getString(R.string.net_rate) + " : " + bb.getNetRate());
            } else {
                ((TextView) convertView.findViewById(R.id.lblRate)).setText("");
            }
            if (bb.getSalesQty() > 0) {
                TextView netrate = (TextView) convertView.findViewById(R.id.lblSalesQty);
                netrate.setText(getResources().getString(R.string.sales_qty) + ": " + bb.getSalesQty());
            } else {
                ((TextView) convertView.findViewById(R.id.lblSalesQty)).setText("");
            }

            return convertView;

        }

        /**
         * Inflates the shared row layout without attaching it to the parent.
         */
        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }
    }

    /**
     * Offers a product menu for a header row. The choice is matched by its label text, so the
     * strings in options and in the comparisons must stay in step.
     */
    public void performHeaderSelection(final Product p, final ProductAnalysisBean pab) {
        final String[] options = {"Edit Product", "Add Competitor"};
        AlertDialog dialog =
                new AlertDialog.Builder(getActivity()).setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        dialog.dismiss();
                        String action = options[index];
                        if ("Edit Product".equalsIgnoreCase(action)) {
                            // The dialog gets the party's remote id, the product and its analysis.
                            // Its refresh callback rebuilds the rows, updates the no-data label
                            // and then asks the activity to save the brand analysis.
                            AddProductAnalysisDialog a = AddProductAnalysisDialog.createInstance(getMyActivity(), getMyActivity().getParty().getRemoteId(), p, pab, new OnDataChange() {
                                @Override
                                public void refresh() {
                                    getMyActivity().hideKeyboard();
                                    pAdapter.clear();
                                    pAdapter.addAll(getProductBrndList());
                                    if (getProductBrndList().size() > 0) {
                                        getView().findViewById(R.id.noData).setVisibility(View.GONE);
                                    } else {
                                        getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
                                    }
                                    pAdapter.notifyDataSetChanged();
                                    getMyActivity().saveBrandAnalysis();
                                }
                            }, getDbService());
                            getMyActivity().showDialog(a, "dcrproduct");
                        } else if ("Add Competitor".equalsIgnoreCase(action)) {
                        }
                    }
                }).create();
        final ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(2);
        dialog.show();
    }

    /**
     * Offers a menu for a brand row; only Delete changes any data.
     */
    public void performSelection(final Product p, final ProductAnalysisBean bpa, final BrandBean bb) {
        final String[] options = {"Delete", "Edit Competitor"};
        AlertDialog dialog =
                new AlertDialog.Builder(getActivity()).setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int index) {
                        dialog.dismiss();
                        String action = options[index];
                        if ("Delete".equalsIgnoreCase(action)) {

                            // Delete acts on each analysis whose product id equals the product's
                            // remote id and removes the first brand with the same name. Matching
                            // is by name, not identity, so if two brands of one product share a
                            // name, only the first is removed.
                            for (ProductAnalysisBean pb : getAppContext().getLstPartyProduct()) {
                                if (pb.getProductId().longValue() == p.getRemoteId()) {
                                    int i = 0;
                                    for (BrandBean b : pb.getListBrand()) {
                                        if (b.getBrandName().equals(bb.getBrandName())) {
                                            // Removing by index and breaking at once keeps the
                                            // for-each loop from going on over a list it has just
                                            // changed.
                                            pb.getListBrand().remove(i);
                                            break;
                                        }
                                        i++;
                                    }
                                }
                            }
                            // Rebuilds the rows from the changed data, then saves through the
                            // activity.
                            pAdapter.clear();
                            pAdapter.addAll(getProductBrndList());
                            pAdapter.notifyDataSetChanged();
                            getMyActivity().saveBrandAnalysis();
                        } else if ("Edit Competitor".equalsIgnoreCase(action)) {

                        }
                    }
                }).create();
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(2);
        dialog.show();
    }

}
