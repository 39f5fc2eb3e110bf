/*
 * Records a payment against one party invoice and shows the payments already made on it. On start
 * it loads the invoice and its payments using the "invoiceId" intent extra, fills the invoice
 * header and builds the list, and lets the user pick payment mode, payee bank and cheque date
 * through dialogs. Saving, from the floating button or the confirmed menu action, always runs
 * bindModel, then check, then save, then finishes the activity. The shared field party is the
 * payment being edited, and tapping a listed payment swaps it in. save writes the payment, the
 * activity's queued attachments and the invoice with its reduced due amount, and requests a sync
 * for each.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.PartyPaymentActivity;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PartyInvoiceBean;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyPaymentBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PartyPaymentFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Stays null unless an invoice id above zero was passed, and in that case the list view is
     * never set up.
     */
    List<PartyPaymentBean> paymentList;
    PayListAdapter payAdapter;
    ListView pLst;
    /**
     * The payment being edited. A fresh bean has a null id, which check treats as a new payment;
     * onItemClick replaces it with a stored payment.
     */
    PartyPaymentBean party;
    EditText txtamount, txtRemark, txtRecipt, txtdue;
    ContactData contact;
    String action;
    List<PartyOrder> orderDetail = new ArrayList<>();
    /**
     * Starts as an empty bean and is replaced by the database lookup when an invoice id is passed;
     * bindDetail and bindModel skip their invoice steps if it is null.
     */
    PartyInvoiceBean pib = new PartyInvoiceBean();
    /**
     * Set only by check when editing a stored payment, to the current due plus that payment's
     * stored amount; save then uses it as the base for the new due, e.g. due 300 and stored 200
     * give 500, and a new amount of 450 leaves a due of 50.
     */
    double diff = 0.00;

    /**
     * Wires the toolbar, selector buttons and save button, then loads the invoice and its payments
     * before building the list and the image view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().initToolBar(toolbar, getMyActivity().getResources().getString(R.string.party_payment));

        TextView txtPayeeBank = (TextView) getView().findViewById(R.id.btnPayeeBank);
        txtPayeeBank.setOnClickListener(this);
        // The same variable is reused for the payment-mode button; both buttons are routed to
        // onClick by id.
        txtPayeeBank = (TextView) getView().findViewById(R.id.btnPayMode);
        txtPayeeBank.setOnClickListener(this);
        Button btnChequeDate = (Button) getView().findViewById(R.id.btnChequeDate);
        btnChequeDate.setOnClickListener(this);

        txtamount = (EditText) getView().findViewById(R.id.txtAmount);
        txtRemark = (EditText) getView().findViewById(R.id.txtPaymentRemark);
        txtRecipt = (EditText) getView().findViewById(R.id.txtPaymentReceipt);

        FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.action_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // bindModel must run first because check reads every value from party, not from
                // the views.
                bindModel();
                if (check()) {
                    save();
                    getActivity().finish();
                }

            }
        });
        // Created before bindDetail so its null id leaves the input fields untouched on first
        // display.
        party = new PartyPaymentBean();
        getMyActivity().getIntent().getIntExtra("contactid", -1);
        // A missing extra gives 0, so no invoice or payments are loaded and pib stays the empty
        // default bean.
        int remoteId = getMyActivity().getIntent().getIntExtra("invoiceId", 0);
        if (remoteId > 0) {
            paymentList = getDbService().getPartyPaymentByInvoiceId(remoteId);
            pib = getDbService().getPartyInvoiceByRemoteId(remoteId);
            bindDetail();
        }

        if (paymentList != null) {
            pLst = (ListView) getView().findViewById(R.id.partyLst);
            payAdapter = new PayListAdapter(getMyActivity(), R.layout.list_pay_list_item, paymentList);
            pLst.setAdapter(payAdapter);
            pLst.setOnItemClickListener(this);

            // The payments section is shown only when the invoice has at least one earlier
            // payment.
            if (paymentList.size() > 0) {
                ((TextView) getView().findViewById(R.id.txtTitle)).setText(getResources().getString(R.string.recent_payment_list) + ": ");
                getView().findViewById(R.id.paymentLst).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.paymentLst).setVisibility(View.GONE);
            }
        }
        initImageView();

    }

    /**
     * Opens a date picker seeded with the payment's cheque date, or today when none is set, and
     * stores the chosen date on party and on the button label.
     */
    private void selectChequeDate() {

        Calendar cal2 = Calendar.getInstance();
        if (party.getChequeDate() != null) {
            cal2.setTime(party.getChequeDate());
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // A fresh Calendar keeps the current time of day; only year, month and day are
                // replaced. DatePicker months are zero-based, like Calendar.MONTH.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                party.setChequeDate(calendar.getTime());
                ((TextView) getView().findViewById(R.id.btnChequeDate)).setText(CommonUtils.formatDateForDisplay(party.getChequeDate()));
            }

        }, cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getResources().getString(R.string.select_date));

        dialog.show();
    }

    @Override
    protected int getResourceId() {
        return R.layout.party_payment;
    }

    @Override
    protected List<OrderFiles> getAttachments() {
        return getMyActivity().getDocs();
    }

    /**
     * Fills the invoice header from pib. When party has an id, meaning a stored payment was
     * tapped, it also copies that payment into the inputs and selector labels.
     */
    private void bindDetail() {
        if (pib != null) {
            if (pib.getPartyName() != null) {
                ((TextView) getView().findViewById(R.id.lblDcrDate)).setText(pib.getPartyName());
            }
            if (pib.getArea() != null) {
                ((TextView) getView().findViewById(R.id.lbldcrArea)).setText(pib.getArea());
            }
            ((TextView) getView().findViewById(R.id.lbldcrStayAt)).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.lbldcrWorkWith)).setVisibility(View.GONE);
            if (pib.getInvoiceNo() != null) {
                ((TextView) getView().findViewById(R.id.txtInvoiceNo)).setText(CommonUtils.emptyIfNull(pib.getInvoiceNo()) + "");
            }
            if (pib.getInvoiceDate() != null) {
                ((TextView) getView().findViewById(R.id.txtInvoiceDate)).setText(CommonUtils.formatDateForDisplay(pib.getInvoiceDate()));
            }

            ((TextView) getView().findViewById(R.id.btnChequeDate)).setText(CommonUtils.formatDateForDisplay(party.getChequeDate()));

            ((TextView) getView().findViewById(R.id.txtInvoiceAmt)).setText(CommonUtils.formatAmount(pib.getAmount()));
            ((TextView) getView().findViewById(R.id.txtDueAmount)).setText(CommonUtils.formatAmount(pib.getDueAmount()));
            if (pib.getDueDate() != null) {
                ((TextView) getView().findViewById(R.id.txtDueDate)).setText(CommonUtils.formatDateForDisplay(pib.getDueDate()));
            }

        }

        // Only a stored payment has an id, so a new payment keeps whatever the user has typed.
        if (party.getId() != null) {

            txtamount.setText(party.getAmount() + "");
            txtRemark.setText(CommonUtils.emptyIfNull(party.getRemark()));
            txtRecipt.setText(CommonUtils.emptyIfNull(party.getReciptNo()));
            ((TextView) getView().findViewById(R.id.btnPayMode)).setText(CommonUtils.emptyIfNull(party.getPaymentType()));
            ((TextView) getView().findViewById(R.id.btnPayeeBank)).setText(CommonUtils.emptyIfNull(party.getPayeeBank()));

            ((TextView) getView().findViewById(R.id.txtPayeeBranch)).setText(CommonUtils.emptyIfNull(party.getPayeeBranch()));
            ((TextView) getView().findViewById(R.id.txtBankBranch)).setText(CommonUtils.emptyIfNull(party.getBankBranch()));

        }
    }

    /**
     * Copies the form into party. Payment date and time are always set to the current moment, even
     * when a stored payment is being edited.
     */
    private void bindModel() {
        // Text that cannot be parsed becomes 0.00, which check then rejects as a missing amount.
        party.setAmount(CommonUtils.asDouble(txtamount.getText().toString(), 0.00));
        party.setPaymentDate(Calendar.getInstance().getTime());
        party.setRemark(CommonUtils.emptyIfNull(txtRemark.getText().toString()));
        party.setReciptNo(CommonUtils.emptyIfNull(txtRecipt.getText().toString()));
        party.setReciptNo(CommonUtils.emptyIfNull(txtRecipt.getText().toString()));
        party.setPaymentTime(CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(), "hh:mm"));
        party.setUserId(getMyActivity().getMyApp().getSessionHandler().getLongValue("userId"));
        party.setBank(CommonUtils.getString((EditText) getView().findViewById(R.id.txtBank)));
        party.setBankBranch(CommonUtils.getString((EditText) getView().findViewById(R.id.txtBankBranch)));
        party.setPayeeBranch(CommonUtils.getString((EditText) getView().findViewById(R.id.txtPayeeBranch)));
        party.setReference(CommonUtils.getString((EditText) getView().findViewById(R.id.txtReference)));
        // Links the payment to the loaded invoice's party and remote id, so payments stay tied to
        // the invoice they were entered on.
        if (pib != null) {
            party.setPartyType(pib.getPartyType());
            party.setPartyId(pib.getPartyId());
            party.setInvoiceDate(pib.getInvoiceDate());
            party.setInvoiceNo(pib.getInvoiceNo());
            party.setInvoiceId(pib.getRemoteId());
        }
    }

    /**
     * Validates party after bindModel and returns false after showing a message for the first rule
     * broken.
     */
    private boolean check() {

        if (CommonUtils.isEmpty(party.getPaymentType())) {
            Toast.makeText(getMyActivity(), "Please select payment mode", Toast.LENGTH_LONG).show();
            return false;
        }
        // An exact zero is rejected; negative amounts go on to the last rule below.
        if (party.getAmount() == 0) {
            Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.please_fill_payment_amount), Toast.LENGTH_LONG).show();
            return false;
        }

        // A new payment may not exceed the due amount, e.g. due 500 and amount 600 is refused.
        if (party.getId() == null) {
            if (party.getAmount() > pib.getDueAmount()) {
                Toast.makeText(getMyActivity(), R.string.payment_amount_greater_than_due_amount, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {

            // The stored amount of the payment being edited is added back, because the invoice's
            // due was already reduced by it when it was first saved.
            PartyPaymentBean pprv = getMyActivity().getDbService().getPartyPaymentById(party.getId());
            if (pprv != null) {
                diff = pib.getDueAmount() + pprv.getAmount();
                if (party.getAmount() > (diff)) {
                    Toast.makeText(getMyActivity(), R.string.payment_amount_greater_than_due_amount, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

        }
        //Due Amount  = Invoice Amount -  party payment
        if (party.getAmount() < 0) {
            // A negative amount raises the due, which may not go above the invoice amount: invoice
            // 1000, due 200, amount -300 gives 500 and passes, while -900 gives 1100 and is
            // refused.
            if (pib.getDueAmount() - party.getAmount() > pib.getAmount()) {
                Toast.makeText(getMyActivity(), R.string.payment_amount_greater_than_invoice_amount, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Persists the payment, then the attachments, then the invoice, requesting a sync after each
     * write.
     */
    private void save() {
        party.setTimestamp(System.currentTimeMillis() + "");
        getDbService().insertUpdatePartypayment(party);
        // Uses the payment's id as read after the insert or update call.
        getDbService().sync("partyPayment", party.getId());

        // Every attachment queued in the activity is stamped with this payment's party and the
        // file type "PartyPaymentFiles" before it is stored.
        for (OrderFiles file : getMyActivity().getDocs()) {
            file.setPartyId(party.getPartyId());
            file.setFileDate(Calendar.getInstance().getTime());
            file.setTimestamp(System.currentTimeMillis());
            file.setFileType("PartyPaymentFiles");
            getDbService().insertUpdateOrderFiles(file);
            getDbService().sync("PartyPaymentFiles", file.getId());
        }
        Toast.makeText(getMyActivity(), R.string.saved, Toast.LENGTH_LONG).show();

        // diff is above zero only after check handled a stored payment; otherwise the invoice's
        // current due is the base.
        double dueAmt = (diff > 0) ? diff : pib.getDueAmount();

        dueAmt = dueAmt - party.getAmount();
        // Clamped at zero, so a payment larger than the base leaves no due; a negative amount
        // raises it.
        pib.setDueAmount((dueAmt >= 0) ? dueAmt : 0.00);
        pib.setSync(true);
        getDbService().insertUpdateInvoice(pib);

    }

    public PartyPaymentActivity getMyActivity() {
        return (PartyPaymentActivity) getActivity();
    }

    /**
     * Loads the code values of the given type into a single-choice dialog, preselecting the one
     * equal to the payment's current mode or payee bank, and writes the choice to the label with
     * id txtViewId and to party.
     */
    private void selectConfig(final String type, final int txtViewId) {

        final List values = getDbService().getCodeValue(type);
        String[] items = new String[values.size()];

        // Stays -1, meaning nothing preselected, when no value matches; if several match, the last
        // one wins.
        int indexid = -1;
        for (int i = 0; i < values.size(); i++) {
            items[i] = ((CodeValue) values.get(i)).getValue();
            if (((CodeValue) values.get(i)).getValue() != null
                    && ((CodeValue) values.get(i)).getValue().equalsIgnoreCase(("PAYMENTMODE".equalsIgnoreCase(type)) ? party.getPaymentType() : party.getPayeeBank())) {
                indexid = i;
            }
        }

        DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AlertDialog alert = (AlertDialog) dialog;
                    int position = alert.getListView().getCheckedItemPosition();
                    if (position >= 0) {
                        ((TextView) getView().findViewById(txtViewId)).setText(((CodeValue) values.get(position)).getValue());
                        if ("PAYEE".equalsIgnoreCase(type)) {
                            party.setPayeeBank(((CodeValue) values.get(position)).getValue());
                        } else if ("PAYMENTMODE".equalsIgnoreCase(type)) {
                            party.setPaymentType(((CodeValue) values.get(position)).getValue());
                        }
                    }
                    dialog.dismiss();
                }
            }
        };
        new AlertDialog.Builder(getActivity())
                .setTitle(("PAYEE".equalsIgnoreCase(type)) ? "Select Payee Bank" : (("PAYMENTMODE".equalsIgnoreCase(type)) ? " Select Payment Mode" : "Select Value"))
                .setSingleChoiceItems(items, indexid, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((TextView) getView().findViewById(txtViewId)).setText(((CodeValue) values.get(which)).getValue());
                        if ("PAYEE".equalsIgnoreCase(type)) {
                            party.setPayeeBank(((CodeValue) values.get(which)).getValue());
                        } else if ("PAYMENTMODE".equalsIgnoreCase(type)) {
                            party.setPaymentType(((CodeValue) values.get(which)).getValue());
                        }
                    }
                })
                .create().show();
    }

    /**
     * Routes the two selector labels and the cheque date button, all registered in
     * onActivityCreated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnPayeeBank:
                selectConfig("PAYEE", v.getId());
                break;
            case R.id.btnPayMode:
                selectConfig("PAYMENTMODE", v.getId());
                break;
            case R.id.btnChequeDate:
                selectChequeDate();
                break;
        }

    }

    /**
     * Inflates the shared menu and makes its first two items visible.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_action_add_contact, menu);
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_camera:
                onCamera();
                break;

            case R.id.action_attach:
                // Request code 100 opens the image gallery; the result goes to the base class
                // through onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 100);
                break;

            case R.id.action_save_contact:
                // Same bindModel, check, save and finish sequence as the floating button, run only
                // after the user confirms.
                DialogHelper.showConfirm(getMyActivity(),
                        getResources().getString(R.string.confirm_payment), getResources().getString(R.string.do_you_want_to_save_payment),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    bindModel();
                                    if (check()) {
                                        save();
                                        getActivity().finish();
                                    }
                                }
                            }
                        });

                break;
        }
        return true;
    }

    /**
     * Makes the tapped payment the one being edited, so check treats the next save as a change to
     * a stored payment.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        PartyPaymentBean pay = (PartyPaymentBean) adapter.getItemAtPosition(position);
        if (pay != null) {
            party = pay;
            bindDetail();
        }
    }

    /**
     * Creates an empty timestamp-named jpg in the payment attachment folder, keeps its path in the
     * inherited path field and asks the camera to write there; if the file cannot be created, the
     * camera is not started.
     */
    public void onCamera() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String filename = ("attach_" + System.currentTimeMillis()) + ".jpg";
        File imagePath = new File(App.getAttachmentDir(getMyActivity(), "partyPayment"), filename);
        try {
            imagePath.createNewFile();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        path = imagePath.getAbsolutePath();
        capture.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtils.fromFile(getActivity(), imagePath));
        startActivityForResult(capture, CAPTURE);
    }

    /**
     * After the base handling, queues the image as an attachment in the activity; it is written to
     * the database only by save, which sets its party again.
     */
    @Override
    protected void saveImage(String path) {
        super.saveImage(path);
        OrderFiles ord = new OrderFiles();
        ord.setImagePath(path);
        ord.setTimestamp(System.currentTimeMillis());
        ord.setFileType("PartyPaymentFiles");
        ord.setPartyId(party.getPartyId());
        getMyActivity().getDocs().add(ord);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Supplies the rows for the earlier-payments list: amount, payment date, remark and payment
     * type.
     */
    public class PayListAdapter extends ArrayAdapter<PartyPaymentBean> {

        Context context;
        int resourceId;

        public PayListAdapter(Context context, int resource, List<PartyPaymentBean> objects) {
            super(context, resource, objects);
            resourceId = resource;
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and only its text fields are rewritten below.
            if (convertView == null) {
                convertView = this.getRowView(parent.getContext(), parent, position);
            }
            PartyPaymentBean item = this.getItem(position);
            ((TextView) convertView.findViewById(R.id.lblGiftName)).setText(CommonUtils.format(item.getAmount()));
            ((TextView) convertView.findViewById(R.id.lblAllocatedDate)).setText(CommonUtils.formatDateForDisplay(item.getPaymentDate()));
            ((TextView) convertView.findViewById(R.id.lblRemark)).setText(CommonUtils.emptyIfNull(item.getRemark()));
            ((TextView) convertView.findViewById(R.id.lblType)).setText(CommonUtils.emptyIfNull(item.getPaymentType()));

            return convertView;
        }

        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return vi.inflate(resourceId, parent, false);
        }
    }

}
