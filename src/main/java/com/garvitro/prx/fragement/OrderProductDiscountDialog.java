/*
 * Sets order-wide options in a dialog: a radio list of order types and a discount percentage
 * field. A positive id in the list is taken as a party type, and any other entry's value as a
 * warehouse name. The discount field is filled from a discount policy loaded by name, and is
 * checked against that policy's range when the order has a warehouse. Saving writes straight to
 * the host OrderActivity's order and then notifies the listener.
 */
package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.model.DiscountPolicy;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.widget.RadioButtonGroup;

import java.util.List;

public class OrderProductDiscountDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Choices for the radio list; an empty list hides it.
     */
    List<IdValue> lstOrderTypes;
    private OnDataChange dataChangeListner;
    /**
     * Name used to load the discount policy when the view is built.
     */
    private String discountPolicy;
    EditText txtDiscount;

    /**
     * Policy loaded by name; it may be null, which hides the discount field.
     */
    DiscountPolicy discount;

    public static OrderProductDiscountDialog createInstance(List<IdValue> lstOrderTypes, String discountPolicy, OnDataChange dataChangeListner) {
        OrderProductDiscountDialog MyFragment = new OrderProductDiscountDialog();
        MyFragment.discountPolicy = discountPolicy;
        MyFragment.dataChangeListner = dataChangeListner;
        MyFragment.lstOrderTypes = lstOrderTypes;
        return MyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system re-creates (after rotation or a process restore) has lost what
        // createInstance set, so it closes; the user opens it again.
        if (lstOrderTypes == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_product_discount_dialog, container);
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        discount = getMyActivity().getDbService().getDiscountByName(discountPolicy);

        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_order_type);
        boolean isFirst = true;
        // With no order types, the group is hidden, and save then leaves party type and warehouse
        // unchanged.
        if (lstOrderTypes.isEmpty()) {
            rg.setVisibility(View.GONE);
        }
        RadioButtonGroup btnGroup = new RadioButtonGroup();
        for (IdValue idValue : lstOrderTypes) {
            RadioButton w = new RadioButton(rg.getContext());
            rg.addView(w, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The IdValue is carried on the button's tag so save can read it back.
            w.setTag(idValue);
            if (idValue.getId() > 0) {
                w.setText(idValue.getValue());
            } else {
                w.setText(idValue.getValue());
            }
            btnGroup.addChild(w);
            // Only the first button starts checked, so a non-empty list always opens with a choice
            // made.
            if (isFirst) {
                w.setChecked(true);
            }
            isFirst = false;
        }

        txtDiscount = (EditText) view.findViewById(R.id.txt_discount);
        // The field starts at the policy's lower bound. Without a policy or a lower bound, the
        // whole discount row is hidden and save falls back to 0 for it.
        if (discount != null && discount.getRange1() != null) {
            txtDiscount.setText(discount.getRange1().toString());
        } else {
            view.findViewById(R.id.lyDiscount).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    private void bindModel() {
    }


    private void saveAndAdd() {
        save(true);
    }

    private void save(boolean addMore) {
        ((AbstractActivity) getActivity()).hideKeyboard();
        dataChangeListner.refresh();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave: {
                save();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Applies the checked order type first, then the discount, because the discount rule depends
     * on whether the order now has a warehouse.
     */
    private void save() {
        RadioGroup rg = (RadioGroup) getView().findViewById(R.id.rg_order_type);
        RadioButton rb = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());
        if (rb != null) {
            IdValue idValue = (IdValue) rb.getTag();
            if (idValue.getId() > 0) {
                getMyActivity().getOrder().setPartyTypeId(idValue.getId());
            } else {
                getMyActivity().getOrder().setWarehouse(idValue.getValue());
            }
        }
        // Without a warehouse, the typed discount is taken as it stands, with 0 as the fallback.
        if (CommonUtils.isEmpty(getMyActivity().getOrder().getWarehouse())) {
            getMyActivity().getOrder().setDiscount(CommonUtils.asDouble(txtDiscount, 0d));
        } else {
            // With a warehouse, the value must lie between range1 and range2, and a missing range1
            // means no lower bound. For a range of 5 to 15, an entry of 20 is refused and the
            // dialog stays open.
            if (discount != null && (discount.getRange1() == null || CommonUtils.asDouble(txtDiscount, 0d) >= discount.getRange1()) && CommonUtils.asDouble(txtDiscount, 0d) <= discount.getRange2()) {
                getMyActivity().getOrder().setDiscount(CommonUtils.asDouble(txtDiscount, 0d));
            } else {
                // With no policy, the order's discount is left unchanged, yet the listener is
                // still notified and the dialog closes.
                if (discount != null) {
                    Toast.makeText(getMyActivity(), "Discount out of range", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // Stays open after an out-of-range toast; otherwise notifies the listener and dismisses.
        dataChangeListner.refresh();
        getDialog().dismiss();
    }


    /**
     * Callers assume the host is an OrderActivity; any other host fails this cast.
     */
    private OrderActivity getMyActivity() {
        return ((OrderActivity) getActivity());
    }
}
