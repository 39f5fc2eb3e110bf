/*
 * Edits the TA, DA, misc and remark of one expense entry and sends them to the server. It must be
 * built through createInstance, which hands over the entry, a change listener and a db service.
 * The fields are filled from the entry when the view is built. Save writes the edited text back
 * into that same entry, then sends it. On a reply with a message, the dialog shows the message,
 * asks the listener to refresh and closes.
 */
package com.garvitro.prx.fragement;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.SalesProductsActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ExpenseReportBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.Date;

import org.json.JSONObject;

public class ExpenseUpdateDialog extends DialogFragment implements View.OnClickListener {
    EditText txtTa;
    EditText txtDa;
    EditText txtMisc;
    EditText txtRemark;
    TabHost mTabHost;
    ListView lstProducts;

    /**
     * Told to refresh after a save succeeds, before the dialog closes.
     */
    private OnDataChange dataChangeListner;

    /**
     * The caller's own object, not a copy. Save changes it in place before the request, so the
     * caller sees the edits even if the request fails.
     */
    ExpenseReportBean expense;

    DbInvoker dbService;

    /**
     * The values are stored only in fields, not in the arguments bundle, so they exist only for
     * this instance.
     */
    public static ExpenseUpdateDialog createInstance(ExpenseReportBean expense, OnDataChange callback, DbInvoker dbService) {
        ExpenseUpdateDialog frag = new ExpenseUpdateDialog();
        frag.expense = expense;
        frag.dataChangeListner = callback;
        frag.dbService = dbService;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system re-creates (after rotation or a process restore) has lost what
        // createInstance set, so it closes; the user opens it again.
        if (expense == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.expense_update_dialog, container);
        rootView.findViewById(R.id.btnSave).setOnClickListener(this);

        txtTa = ((EditText) rootView.findViewById(R.id.txtTa));
        txtDa = ((EditText) rootView.findViewById(R.id.txtDA));
        txtMisc = ((EditText) rootView.findViewById(R.id.txtMisc));
        txtRemark = ((EditText) rootView.findViewById(R.id.txtRemark));
        // The entry's date is read as dd-MMM-yyyy and shown as a month and year.
        Date d = CommonUtils.toDate(expense.getReportDate(), "dd-MMM-yyyy");
        ((TextView) rootView.findViewById(R.id.txtExpenseDate)).setText(CommonUtils.formatDateForDisplay(d, "MMM yyyy"));
        getDialog().setTitle(getResources().getString(R.string.expense_details));
        bindView();
        return rootView;
    }

    public void bindView() {
        txtTa.setText("" + expense.getTa());
        txtDa.setText("" + expense.getDa());
        txtMisc.setText("" + expense.getMisc());
        txtRemark.setText("" + expense.getRemark());
    }

    @Override
    public void onStart() {
        super.onStart();
        init();
    }

    /**
     * The cast requires the dialog to be hosted by SalesProductsActivity, or any call here throws
     * ClassCastException.
     */
    public SalesProductsActivity getMyActivity() {
        return (SalesProductsActivity) getActivity();
    }

    private void init() {
    }

    private void save() {
        // When offline, nothing is changed or sent; only the connection error is shown.
        if (!HttpUtils.isOnline(getMyActivity())) {
            DialogHelper.showInternetError(getMyActivity());
        } else {
            // Copies the edited text into the entry before the request, which reads its values
            // back from the entry.
            expense.setTa(CommonUtils.getString((txtTa)));
            expense.setDa(CommonUtils.getString(txtDa));
            expense.setMisc(CommonUtils.getString(txtMisc));
            expense.setRemark(CommonUtils.emptyIfNull(txtRemark.getText().toString()));
            // Each value is URI-encoded, so characters such as spaces or & in a remark cannot
            // break the query string.
            RequestParam oRequestParam = new RequestParam("sales/mcl/entry?id=" + expense.getRemoteId() + "&ta=" + Uri.encode(expense.getTa())
                    + "&da=" + Uri.encode(expense.getDa()) + "&misc=" + Uri.encode(expense.getMisc()) + "&remark=" + Uri.encode(expense.getRemark()));
            HttpTask.Result callback = new HttpTask.Result<JSONObject>() {
                @Override
                public void onException(Throwable e) {
                    if (getView() == null) return;
                    Toast.makeText(getMyActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(JSONObject json) {
                    // A reply that comes after the dialog has closed is dropped.
                    if (getView() == null) return;
                    try {
                        // getString throws when message is absent, which lands in the catch and
                        // shows the error toast instead of closing.
                        if (json.getString("message") != null) {
                            Toast.makeText(getMyActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                            // The listener refreshes before the dialog is dismissed.
                            dataChangeListner.refresh();
                            getDialog().dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getMyActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }

                }
            };
            PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(getMyActivity(), false, false, callback);
            // Plain execute queues the request on AsyncTask's serial executor.
            task.execute(oRequestParam);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                save();
                break;
        }
    }
}
