/*
 * Shows a list of issues in a dialog and lets the user open a resolve dialog for any of them.
 * createInstance hands the list and a change listener to a new instance, and onCreateView wraps
 * that list in IssueAdapter. A tap on a row opens ResolvedIssueDialog through the host activity,
 * and that dialog's refresh callback hides the keyboard and re-binds this view. The host must be a
 * DcrActivity, because the tap handler casts to it. The class also holds an order-line path
 * reached from onClick: a rate and quantity check, a save that updates a PartyOrder, and a month
 * picker for the expiry field.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ViewIssueDialog extends DialogFragment implements View.OnClickListener {

    private IssueAdapter issueAdapter;
    private PartyOrder partyOrder;
    private PartyOrderDetail orderDetail;


    ArrayList<Issue> lstIssues;
    private String htmlString = "";

    ListView lstView;
    public OnDataChange dataChangeListner;

    /**
     * Both fields are set directly rather than through setArguments, so they last only as long as
     * this instance; the null check in onCreate depends on that.
     */
    public static ViewIssueDialog createInstance(ArrayList<Issue> lstIssues, OnDataChange dataChangeListner) {
        ViewIssueDialog dialog = new ViewIssueDialog();
        dialog.lstIssues = lstIssues;
        dialog.dataChangeListner = dataChangeListner;

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system re-creates (after rotation or a process restore) has lost what
        // createInstance set, so it closes; the user opens it again.
        if (lstIssues == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.issue_dialog, container);
        lstView = (ListView) view.findViewById(R.id.lst_issues);
        // ArrayAdapter keeps the list it is given rather than a copy, so the adapter and the
        // caller share lstIssues.
        issueAdapter = new IssueAdapter(getActivity(), R.layout.list_issue_item, lstIssues);
        lstView.setAdapter(issueAdapter);
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Issue comes from the adapter at the tapped position; when the nested dialog
                // reports a change, the keyboard is hidden first and then this list is re-bound.
                ResolvedIssueDialog dialog = ResolvedIssueDialog.createInstance((Issue) parent.getItemAtPosition(position), new OnDataChange() {
                    @Override
                    public void refresh() {
                        getMyActivity().hideKeyboard();
                        bindView();
                    }
                });
                getMyActivity().showDialog(dialog, "resolveIssueComment");
            }
        });

        // Window features must be requested before the dialog's content is set, and DialogFragment
        // sets that content only after onCreateView returns, so this call still takes effect here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        bindView();
    }

    private void init() {

    }

    private void saveAndAdd() {
        save(true);
    }

    /**
     * Order matters: the detail is added before updateAmount so the new total includes it, and the
     * listener is told last so it reads the updated order; the save button passes addMore as
     * false.
     */
    private void save(boolean addMore) {
        ((AbstractActivity) getActivity()).hideKeyboard();

        partyOrder.addLstDetails(orderDetail);
        getDialog().dismiss();
        partyOrder.setAddMore(addMore);
        partyOrder.updateAmount();
        dataChangeListner.refresh();

    }


    /**
     * The rules run in order, and the first failure shows a toast and returns false: the net rate
     * must parse, at least one of quantity, free quantity and stock must be above zero, and stock
     * and an expiry date must come together. For example, quantity 0, free 0 and stock 5 with no
     * expiry date passes the quantity rule, fails the expiry rule, and opens the month picker on
     * the expiry field.
     */
    private boolean check() {
        Double txtRate = CommonUtils.asDouble((EditText) getView().findViewById(R.id.txtNetRate));
        if (txtRate == null) {
            Toast.makeText(getActivity(), R.string.invalid_rate, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (orderDetail.getQty() <= 0 && orderDetail.getFreeQty() <= 0 && orderDetail.getStock() <= 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.order_or_stock_qty_cannot_be_empty_at_least_1_is_required),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (orderDetail.getStock() > 0 && orderDetail.getExDate() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.select_expiry_date), Toast.LENGTH_SHORT
            ).show();
            selectMonth(R.id.txtExpiryDate);
            return false;
        } else if (orderDetail.getExDate() != null && orderDetail.getStock() <= 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_stock_qty), Toast.LENGTH_SHORT
            ).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtExpiryDate:
                selectMonth(view.getId());
                break;
            case R.id.btnSave:
                bindModel();
                if (check()) {
                    save(false);
                }
                break;
        }
    }


    private void selectMonth(final int txtViewId) {
        final List<IdValue> lstMonth = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 first so that changing the month never rolls over: on the 31st,
        // setting February would otherwise land in March and repeat that month's name.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 12; i++) {
            calendar.set(Calendar.MONTH, i);
            lstMonth.add(new IdValue(i, calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH)));
        }
        CharSequence[] items = new String[lstMonth.size()];
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ListView lw = ((AlertDialog) dialog).getListView();
                    int index = lw.getCheckedItemPosition();
                    if (index >= 0) {
                        ((Button) getView().findViewById(txtViewId)).setText(lstMonth.get(index).getValue());
                        orderDetail.setExpMonth(lstMonth.get(index).getId());
                    }
                    dialog.dismiss();
                }

            }
        };
        // -1 means no row is preselected; when the line already has an expiry date, the row whose
        // id equals that date's Calendar month (0 for January to 11 for December) is checked
        // instead.
        int selectedIndex = -1;
        Calendar cal = null;
        if (orderDetail.getExDate() != null) {
            cal = Calendar.getInstance();
            cal.setTime(orderDetail.getExDate());
        }
        for (int i = 0; i < lstMonth.size(); i++) {
            items[i] = lstMonth.get(i).getValue();
            if (cal != null && cal.get(Calendar.MONTH) == lstMonth.get(i).getId()) {
                selectedIndex = i;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_month))
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap closes the list at once and writes both the month name to the
                        // button and the month index to orderDetail; no confirm button is
                        // involved.
                        dialog.dismiss();
                        ((Button) getView().findViewById(txtViewId)).setText(lstMonth.get(which).getValue());
                        orderDetail.setExpMonth(lstMonth.get(which).getId());
                    }
                })
                .create()
                .show();

    }


    private void bindModel() {


    }

    private class IssueAdapter extends ArrayAdapter<Issue> {
        Context context;
        int resourceId;

        public IssueAdapter(Context context, int resourceId, List<Issue> objects) {
            super(context, resourceId, objects);
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when the list offers one, so only new rows are inflated; every
            // row still gets its texts set again, because a recycled view holds another issue's
            // values.
            View row = convertView;
            Issue t;
            if (row == null) {
                row = getRowView(parent.getContext(), parent, position);
            }
            t = getItem(position);
            TextView lblAlertMsg = (TextView) row.findViewById(R.id.lblAlertMsg);
            lblAlertMsg.setText(t.getRemark());
            TextView txtIssueType = (TextView) row.findViewById(R.id.txtIssueType);
            // A type of "X" displays as "(X)"; a null type shows "(null)", because string
            // concatenation turns null into that text.
            txtIssueType.setText("(" + t.getType() + ")");

            return row;
        }


        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the returned row itself, while
            // passing parent still lets the layout's own size parameters apply.
            return inflater.inflate(resourceId, parent, false);

        }
    }

    private void bindView() {

    }

    /**
     * Throws ClassCastException if the host activity is not a DcrActivity.
     */
    private DcrActivity getMyActivity() {
        return (DcrActivity) getActivity();
    }
}
