/*
 * Lets the user edit gift quantities for one DcrContact inside a dialog. createInstance stores the
 * activity, contact and listener in fields rather than in fragment arguments. onCreateView builds
 * one row per GIFT code value read from the database, pre-fills quantities the contact already
 * has, and keeps each row in viewMap under its code id. The save button rewrites the contact's
 * gift list from those rows, dismisses the dialog and calls the listener's refresh with null.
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
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.GiftBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftDialog extends DialogFragment implements View.OnClickListener {
    DcrContact dc;
    AbstractActivity context;
    /**
     * Maps code id to its inflated row. save reads quantities back through this map, so the
     * HashMap's iteration order, not the display order, sets the order of the rebuilt gift list.
     */
    Map<Integer, View> viewMap = new HashMap<>();
    OnDataChangeListener refreshListener;

    public static GiftDialog createInstance(AbstractActivity context, DcrContact dc, OnDataChangeListener changeListener) {
        GiftDialog spec = new GiftDialog();
        spec.context = context;
        spec.dc = dc;
        spec.refreshListener = changeListener;
        return spec;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system re-creates (after rotation or a process restore) has lost what
        // createInstance set, so it closes; the user opens it again.
        if (dc == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.gifts));

        View v = inflater.inflate(R.layout.dialog_gift, container);
        FloatingActionButton btnSave = (FloatingActionButton) v.findViewById(R.id.action_button);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.lay_gift);
        List<CodeValue> gifts = context.getDbService().getCodeValue("GIFT");
        // Maps gift id to the contact's current quantity. A contact without a gift list leaves
        // every field empty.
        Map<Integer, Integer> exitingGift = new HashMap<>();
        if (dc.getGifts() != null) {
            for (GiftBean q : dc.getGifts()) {
                exitingGift.put(q.getGiftId(), q.getQty());
            }
        }
        for (CodeValue code : gifts) {
            View view = context.getLayoutInflater().inflate(R.layout.item_dialog_gift, null);
            viewMap.put(code.getCodeId(), view);
            TextView txtGift = ((TextView) view.findViewById(R.id.txt_gift));
            // The raw code value is kept as a tag, while the visible label shows the capitalized
            // form.
            txtGift.setTag(code.getValue());
            EditText etGiftQty = (EditText) view.findViewById(R.id.et_gift_qty);

            Integer qty = exitingGift.get(code.getCodeId());
            // A stored quantity of zero or less is left blank rather than shown as 0.
            if (qty != null && qty > 0) {
                etGiftQty.setText("" + qty);
            }
            txtGift.setText(CommonUtils.capitalizeString(code.getValue()));
            layout.addView(view);
        }
        return v;
    }

    private void save() {
        // The contact's list is emptied in place and refilled, so a gift whose field was cleared
        // is dropped from the contact.
        dc.getGifts().clear();
        for (Map.Entry<Integer, View> e : viewMap.entrySet()) {
            Integer id = e.getKey();
            View view = e.getValue();
            TextView txtGift = (TextView) view.findViewById(R.id.txt_gift);
            Integer qty = CommonUtils.asInt((EditText) view.findViewById(R.id.et_gift_qty));
            // A null or non-positive quantity adds nothing, so entering 0 removes that gift. The
            // stored gift name is the capitalized label text, not the raw value kept in the tag.
            if (qty != null && qty > 0) {
                GiftBean q = new GiftBean();
                q.setGiftId(id);
                q.setGift(txtGift.getText().toString());
                q.setQty(qty);
                dc.getGifts().add(q);
            }
        }
        getDialog().dismiss();
        refreshListener.refresh(null);
    }

    @Override
    public void onClick(View v) {

    }

}
