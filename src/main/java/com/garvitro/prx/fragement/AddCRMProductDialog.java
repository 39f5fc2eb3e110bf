/*
 * Quantity entry for a list of products: onCreateView builds one row per product showing its type,
 * packing, rounded net rate and the quantity already recorded by the host's CRM activity, and keys
 * each row by remote id. The floating button calls save, which reads every row back, passes
 * positive quantities to that CRM activity, refreshes the OnDataChange listener and closes. It
 * needs a PartiesCRMActivity host and a non-null listener. Its inputs come through createInstance
 * rather than fragment arguments.
 */
package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.PartiesCRMActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCRMProductDialog extends DialogFragment {
    private OnDataChange dataChangeListner;
    private List<Product> products;
    DbInvoker dbService;
    EditText txtqty;

    /**
     * Maps remote id to row view; filled in onCreateView and read in save. Products that share a
     * remote id share one entry, so the last row built serves both.
     */
    private Map<Long, View> productView = new HashMap<Long, View>();

    public static AddCRMProductDialog createInstance(String title,
            OnDataChange dataChangeListner, DbInvoker dbService,
            List<Product> products) {
        AddCRMProductDialog dlg = new AddCRMProductDialog();
        dlg.dataChangeListner = dataChangeListner;
        dlg.dbService = dbService;
        dlg.products = products;
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system re-creates (after rotation or a process restore) has lost what
        // createInstance set, so it closes; the user opens it again.
        if (products == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.crm_product_dialog,
                container);
        LinearLayout lyProductLed = (LinearLayout) rootView
                .findViewById(R.id.lyProducts);
        lyProductLed.removeAllViews();
        // The dialog title ends up as the name of the last product in the list.
        String title = null;
        for (Product product : products) {
            title = product.getName();
            View v = inflater.inflate(R.layout.crm_product_entry, null);
            ((TextView) v.findViewById(R.id.lblProduct)).setText(CommonUtils
                    .emptyIfNull(product.getType())
                    + " "
                    + CommonUtils.emptyIfNull(product.getPacking()));

            ((TextView) v.findViewById(R.id.lblProductRate)).setText(""
                    + CommonUtils.round(
                            CommonUtils.asDouble(product.getNetRate(), 0d), 2));
            // The net rate counts as 0 when it is not a number and is shown rounded to 2 places. A
            // recorded quantity of 0 shows as an empty field rather than "0".
            int qty = getMyActivity().getCrmActivity().getQty(
                    (long) product.getRemoteId());
            ((TextView) v.findViewById(R.id.txtQty))
                    .setText(qty != 0 ? qty + "" : "");
            lyProductLed.addView(v);
            productView.put((long) product.getRemoteId(), v);
        }
        FloatingActionButton btn = (FloatingActionButton) rootView
                .findViewById(R.id.action_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        getDialog().setTitle(CommonUtils.capitalizeString(title));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public PartiesCRMActivity getMyActivity() {
        return (PartiesCRMActivity) getActivity();
    }

    private void save() {
        TextView qtyText;
        int qty;
        for (Product product : products) {
            View v = productView.get((long) product.getRemoteId());
            qtyText = (TextView) v.findViewById(R.id.txtQty);
            // Blank or non-numeric input reads as 0.
            qty = CommonUtils.asInt((TextView) v.findViewById(R.id.txtQty), 0);
            // Only positive quantities are sent to addProduct; a row cleared to blank or 0 is
            // skipped.
            if (qty > 0) {
                getMyActivity().getCrmActivity().addProduct(
                        (long) product.getRemoteId(), product.getName(),
                        product.getType(), product.getPacking(),
                        CommonUtils.asDouble(product.getNetRate()),
                        qty);
            }
        }

        // The listener is called unconditionally, so createInstance must be given a non-null one.
        dataChangeListner.refresh();
        getDialog().dismiss();

    }

}
