/*
 * Lists the host activity's invoices by date and lets the user confirm receipt of pending ones
 * with the server. onActivityCreated sets up the list, toolbar and Continue button, then
 * refreshList copies and sorts the invoices into the adapter. Tapping a pending invoice's row or
 * its Confirm button leads to openMonth. openMonth confirms directly when the invoice is from the
 * current month; otherwise it asks whether the invoice counts for its own month or the next.
 * confirmReceipt sends the request, and on a true responseObject the invoice takes the chosen
 * date, is marked not pending and the list redraws.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DoctorSalesActivity;
import com.garvitro.prx.model.Invoice;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class InvoiceFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    InvoiceAdapter mAdapter;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be DoctorSalesActivity, which supplies the invoices and openClosing.
        ListView list = (ListView) getView().findViewById(R.id.lstInvoices);
        getView().findViewById(R.id.btnContinue).setOnClickListener(this);
        mAdapter = new InvoiceAdapter(getMyActivity(),R.layout.invoice_item,new ArrayList<Invoice>());
        list.setDividerHeight(1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle("Recent Invoices");
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Back navigation pops one fragment, and when the back stack count reads zero the activity
        // finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm =getMyActivity().getSupportFragmentManager();
                fm.popBackStack();
                if(fm.getBackStackEntryCount()==0){
                    getMyActivity().finish();
                }
            }
        });

        refreshList();
    }

    private void refreshList(){
        mAdapter.clear();
        // Copies the activity's list so the sort reorders only the copy, not the list that onClick
        // searches.
        ArrayList<Invoice> list = new ArrayList<Invoice>(getMyActivity().getInvoiceList());
        Collections.sort(list, new Comparator<Invoice>() {
            @Override
            public int compare(Invoice o1, Invoice o2) {

                // The order comes from CommonUtils.compare on the invoice dates.
                return CommonUtils.compare(o1.getInvoiceDate(),o2.getInvoiceDate());
            }
        });
        mAdapter.addAll(list);
    }

    /**
     * Months are compared as "yyyyMM" strings, so the same month in a different year does not
     * count as current.
     */
    private void openMonth(final Invoice invoice) {
        Calendar cal = Calendar.getInstance();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(invoice.getInvoiceDate());
        String thisMonth =CommonUtils.formatDateForDisplay(cal.getTime(),"yyyyMM");
        String currentInvoiceMonth =CommonUtils.formatDateForDisplay(cal1.getTime(),"yyyyMM");
        if(thisMonth.equalsIgnoreCase(currentInvoiceMonth)){
            confirmReceipt(invoice);
            return;
        }

        // First day of the following month. Example: an invoice dated 31 March plus one month
        // gives 30 April, and setting the day to 1 gives 1 April, whatever the invoice's day was.
        final Calendar invoiceMonthCal = Calendar.getInstance();
        invoiceMonthCal.setTime(invoice.getInvoiceDate());
        invoiceMonthCal.add(Calendar.MONTH,1);
        invoiceMonthCal.set(Calendar.DATE,1);
        // Item 0 is the invoice's own month and item 1 is the next, matching the which values
        // handled below.
        CharSequence[] items = new CharSequence[]{
                CommonUtils.formatDateForDisplay(invoice.getInvoiceDate(),"MMM"),
                CommonUtils.formatDateForDisplay(invoiceMonthCal.getTime(),"MMM")
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getAppActivity());
        builder.setTitle("Confirm Receipt Month");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0){
                    confirmReceipt(invoice);
                } else if(which == 1){
                   // Choosing the next month sends the new date with the request; the invoice's
                   // date is only changed once the server confirms it.
                    confirmReceipt(invoice, invoiceMonthCal.getTime());
                }

            }
        });
        builder.show();
    }

    /**
     * Confirms for the invoice's existing date, so its month does not change.
     */
    private void confirmReceipt(final Invoice invoice){
        confirmReceipt(invoice, invoice.getInvoiceDate());
    }

    private void confirmReceipt(final Invoice invoice, final Date month){
        // The id and the chosen month, formatted by CommonUtils.format, go into the query string.
        RequestParam req = new RequestParam("sales/confirmPendingInvoice?invoiceId="+invoice.getInvoiceId()+"&month="+ CommonUtils.format(month));
        HttpTask.Result<JSONObject> task = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable ex) {
                // Skips the toast when the fragment has no view, as when it has been left before
                // the reply arrives.
                if (getView() == null) return;
                Toast.makeText(getMyActivity(),"Error updating invoices",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(JSONObject output) {

                try{
                    // A missing key or a non-boolean value throws and ends in the catch below with
                    // a generic toast.
                    if(output.getBoolean("responseObject")){
                        invoice.setInvoiceDate(month);
                        onConfirmReceipt(invoice);
                    } else {
                        // On a false response, the server's reasonCode is shown in an error dialog
                        // and the invoice stays pending.
                        String errFlld = output.getString("reasonCode");
                        DialogHelper.showError(getMyActivity(),"Error saving invoice",errFlld);

                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(getMyActivity(),"Error updating invoice",Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Runs on the thread pool executor, so the request can overlap other async tasks instead
        // of queuing behind them.
        PartyDeliveryHttpTask payTask = new PartyDeliveryHttpTask(getMyActivity(),false,true,task);
        payTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);

    }

    /**
     * Only the in-memory invoice changes; notifyDataSetChanged redraws the rows so its Confirm
     * button is hidden.
     */
    private void onConfirmReceipt(Invoice invoice){
        invoice.setPending(false);
        mAdapter.notifyDataSetChanged();
    }

    public DoctorSalesActivity getAppContext() {
        return (DoctorSalesActivity) getActivity();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button's tag holds the invoice id as a Long, set by the adapter. Every invoice
            // with a matching id opens the month prompt.
            case R.id.btnConfirm:
                Long invoiceId = (Long) view.getTag();
                for(Invoice invoice:getMyActivity().getInvoiceList()){
                    if(invoice.getInvoiceId() == invoiceId.longValue()){
                        openMonth(invoice);
                    }
                }
                break;
            // Continue hands off to the activity's closing step.
            case R.id.btnContinue:
                getMyActivity().openClosing();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Invoice invoice = (Invoice)adapterView.getItemAtPosition(i);
        // Taps on invoices that are no longer pending are ignored.
        if(invoice.isPending()){
            openMonth(invoice);
        }
    }

    private DoctorSalesActivity getMyActivity() {
        return (DoctorSalesActivity) getActivity();
    }

    @Override
    protected int getResourceId() {
        return R.layout.invoice_fragement;
    }

     private class InvoiceAdapter extends ArrayAdapter<Invoice> {
        int resourceId;
        Context context;
        private List<Invoice> objects;

        public InvoiceAdapter(Context context, int resource, List<Invoice> objects) {
            super(context, resource, objects);
            resourceId = resource;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getRowView(context, parent, position);
             Invoice invoice = getItem(position);
             ((TextView)convertView.findViewById(R.id.lblInvoiceNum)).setText(invoice.getInvoiceNum());
             ((TextView)convertView.findViewById(R.id.lblInvoiceDate)).setText(CommonUtils.formatDateForDisplay(invoice.getInvoiceDate()));
             StringBuilder sb = new StringBuilder();
            // Lists one product per line as "name  : qty", with a newline before every entry
            // except the first.
            for(Invoice.InvoiceProduct p:invoice.getProducts()){
                if(sb.length()>0){
                    sb.append("\n");
                }
                sb.append(p.getProduct()+"  : "+p.getQty());
            }
             ((TextView)convertView.findViewById(R.id.lblInvoiceProducts)).setText(sb.toString());

           ((TextView)convertView.findViewById(R.id.btnConfirm)).setTag(Long.valueOf(invoice.getInvoiceId()));
            // The tag is set on every bind, so a recycled row carries its current invoice's id.
            // The click listener is attached only while pending; a recycled row that is not
            // pending keeps the old listener, but the button is hidden.
            if(invoice.isPending()) {
                ((TextView) convertView.findViewById(R.id.btnConfirm)).setVisibility(View.VISIBLE);
                ((TextView)convertView.findViewById(R.id.btnConfirm)).setOnClickListener(InvoiceFragment.this);
            } else {
                ((TextView) convertView.findViewById(R.id.btnConfirm)).setVisibility(View.GONE);
            }

            return convertView;
        }

        public View getRowView(Context context, ViewGroup parent, final int position) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }
    }
}
