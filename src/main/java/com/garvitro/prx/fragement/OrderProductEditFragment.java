/*
 * Edits only the ordered and free quantities of one order line. The fields are filled from the
 * line whenever the dialog starts. Saving writes both numbers back into the same object, calls the
 * listener and closes the dialog.
 */
package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.util.general.CommonUtils;

public class OrderProductEditFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Line edited in place; the caller sees the new quantities through this same object.
     */
    PartyOrderDetail orderProd;
    private OnDataChange dataChangeListner;
    TabHost mTabHost;

    public static OrderProductEditFragment createInstance(PartyOrderDetail orderProd, OnDataChange dataChangeListner) {
        OrderProductEditFragment MyFragment = new OrderProductEditFragment();
        MyFragment.orderProd = orderProd;
        MyFragment.dataChangeListner = dataChangeListner;
        return MyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system re-creates (after rotation or a process restore) has lost what
        // createInstance set, so it closes; the user opens it again.
        if (orderProd == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_edit_qty, container);
        // Only the save button is wired, so closing the dialog any other way leaves the line as it
        // was.
        view.findViewById(R.id.btnSaveQty).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        // Runs on every start, so coming back to the dialog can refill the fields from the line
        // and replace unsaved typing.
        super.onStart();
        init();
        bindView();
    }

    private void bindView() {
        // The product name goes into the dialog title.
        getDialog().setTitle(orderProd.getProductName());
        // Pre-filled when either qty or free qty is positive. Otherwise the fields keep the
        // layout's contents.
        if (orderProd.getQty() > 0 || orderProd.getFreeQty() > 0) {
            ((TextView) getView().findViewById(R.id.txtEditQty)).setText(orderProd.getQty() + "");
            ((TextView) getView().findViewById(R.id.txtEditFreeQty)).setText(orderProd.getFreeQty() + "");
        }
    }


    private void save() {
        if (orderProd == null) {
            orderProd.setQty(CommonUtils.asInt((EditText) getDialog().findViewById(R.id.txtEditQty), 0));
            orderProd.setFreeQty(CommonUtils.asInt((EditText) getDialog().findViewById(R.id.txtEditFreeQty), 0));
        }
        // Each field falls back to 0, and the listener is refreshed only after both quantities are
        // stored.
        orderProd.setQty(CommonUtils.asInt((EditText) getDialog().findViewById(R.id.txtEditQty), 0));
        orderProd.setFreeQty(CommonUtils.asInt((EditText) getDialog().findViewById(R.id.txtEditFreeQty), 0));
        dataChangeListner.refresh();
        getDialog().dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveQty: {
                save();
                break;
            }
            default:
                break;
        }
    }

    private void init() {

    }
}
