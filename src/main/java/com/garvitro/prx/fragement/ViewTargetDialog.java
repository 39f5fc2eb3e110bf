/*
 * Shows a list of client targets grouped by product name. createInstance stores the list only in a
 * field. onCreateView reuses the plan dialog layout and fills TargetViewAdapter with the result of
 * bind, in which a header entry comes before each product's targets. Headers show the product
 * name, and rows show type, packing and sale quantity.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.model.ClientTarget;
import com.garvitro.prx.model.ProductAnalysisBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewTargetDialog extends DialogFragment {
   List<ClientTarget> targets;
    TargetViewAdapter pAdapter;

    public static ViewTargetDialog createInstance(List<ClientTarget> targets) {
        ViewTargetDialog dialog = new ViewTargetDialog();
        dialog.targets = targets;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system re-creates (after rotation or a process restore) has lost what
        // createInstance set, so it closes; the user opens it again.
        if (targets == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_plan_dialog, container);
        // The title is the fixed English text "Targets", not a string resource.
        getDialog().setTitle("Targets");
        ListView productList = (ListView) view.findViewById(R.id.planLst);
        pAdapter = new TargetViewAdapter(getMyActivity(), R.layout.target_item, new ArrayList<ClientTarget>());
        productList.setAdapter(pAdapter);
        // ArrayAdapter.addAll notifies the attached list by default, so the rows appear without a
        // separate notifyDataSetChanged.
        pAdapter.addAll(bind(targets));
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return view;

    }

    /**
     * The given list is sorted in place, so the caller sees the new order. Product names must not
     * be null, or compareToIgnoreCase throws.
     */
    private List<ClientTarget> bind(List<ClientTarget> list) {
        Collections.sort(list, new Comparator<ClientTarget>() {
            @Override
            public int compare(ClientTarget o1, ClientTarget o2) {
                return o1.getProductName().compareToIgnoreCase(o2.getProductName());
            }
        });
        // lst is a new list holding headers and targets, and the targets in it are the same
        // objects as in the input.
        List<ClientTarget> lst = new ArrayList<>();
        String prevProduct = null;
        for (ClientTarget target : list) {
            // Both the sort and the grouping ignore case, so "Abc" and "abc" are adjacent and
            // share one header.
            if (prevProduct == null || !prevProduct.equalsIgnoreCase(target.getProductName())) {
                ClientTarget header = new ClientTarget();
                // A header takes the name as spelled by the first target of its group. Example:
                // names "b", "A", "a" sort to "A", "a", "b", since compareToIgnoreCase treats "A"
                // and "a" as equal and the sort is stable; bind then gives [header "A", A, a,
                // header "b", b].
                header.setProductName(target.getProductName());
                header.setHeader(true);
                lst.add(header);
            }
            // prevProduct holds the last name seen, so a header is added only when the name
            // changes.
            prevProduct = target.getProductName();
            lst.add(target);
        }

        return lst;
    }


    public AbstractActivity getMyActivity() {
        return (AbstractActivity) getActivity();
    }


    /**
     * Headers and rows share the target_item layout: a header puts the product name in the product
     * column, while a row puts its type and packing there instead.
     */
    private class TargetViewAdapter extends AbstractSectionAdapter<ClientTarget> {
        Context context;
        int resourceId;
        private List<ProductAnalysisBean> objects;


        public TargetViewAdapter(Context context, int resourceId, List<ClientTarget> objects) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
            this.context = context;
        }

        @Override
        View getHeaderView(int pos, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.target_item, null);
            }

            // The header shows its own sale quantity, or an empty cell when that quantity is null.
            ClientTarget d = getItem(pos);
            ((TextView) view.findViewById(R.id.txtProduct)).setText(d.getProductName());
            ((TextView) view.findViewById(R.id.txtTarget)).setText(d.getSaleQty() == null ? "" : d.getSaleQty()
                    .toString());

            return view;
        }

        @Override
        public View getRowView(int position, View row, ViewGroup parent) {
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.target_item, null);
            }

            // Type and packing are joined by a space, each blank when null, and a null sale
            // quantity shows as an empty cell rather than "null".
            final ClientTarget t = getItem(position);
            ((TextView) row.findViewById(R.id.txtProduct)).setText(CommonUtils.emptyIfNull(t.getType()) + " " + CommonUtils
                    .emptyIfNull(t.getPacking()));
            ((TextView) row.findViewById(R.id.txtTarget)).setText(t.getSaleQty() == null ? "" : "" + t.getSaleQty());

            return row;
        }


    }
}
