/*
 * Shows and edits the quotation cart held by QuotationProductActivity: the order, contact and
 * attachment list all live in that activity, and this fragment only keeps view references and two
 * icons. bindView draws one row per order line with totals, target shortfalls and stock, and lets
 * the user choose a supplier or warehouse, a status, an order type and attachments. bindModel
 * copies the text fields back into the order before every save, product screen, camera or gallery
 * step, because bindView later refills those fields from the order. Saving goes through the
 * activity's save(). The share menu builds a PDF report with ReportAsyncTask from the saved order
 * id.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.QuotationProductActivity;
import com.garvitro.prx.activity.SignatureActivity;
import com.garvitro.prx.model.ClientTarget;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.QuotationData;
import com.garvitro.prx.model.QuotationDetail;
import com.garvitro.prx.model.StockBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.pdf.ReportAsyncTask;
import com.garvitro.prx.util.pdf.ReportParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own click and radio-group listener, so onClick and onCheckedChanged branch on the
 * view ids that createView and bindView register.
 */
public class QuotationCartDialog extends AbstractFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    /**
     * Request code passed to startActivityForResult in onSignature and matched in
     * onActivityResult.
     */
    private static final int SIGNATURE = 3;
    List<ContactData> lst;


    View view;
    private OnDataChange dataChangeListner;
    /**
     * Party type of the current contact, looked up in createView; a supplier party gets the
     * supplier/warehouse section hidden, and bindView then skips bindSupplier.
     */
    PartyTypeBean partyType;
    boolean showDist;

    /**
     * Trailing icons for txtDist: arrowDown marks an empty supplier field that can be picked,
     * imgDel marks one that already holds a supplier or warehouse.
     */
    Drawable arrowDown, imgDel;
    RadioGroup rg;

    /**
     * createView must run before bindView, because bindView reads the view field and partyType
     * that createView sets; onStart later rebuilds the screen again each time the fragment becomes
     * visible.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        createView();
        bindView();

    }


    private void init() {

    }

    /**
     * The returned image path is handled in onActivityResult under the SIGNATURE request code.
     */
    private void onSignature() {
        Intent i = new Intent(getMyActivity(), SignatureActivity.class);
        startActivityForResult(i, SIGNATURE);

    }

    /**
     * After the base class stores the image, the path is recorded as an unsynced OrderFiles entry
     * stamped with the current time, in the same activity list that getAttachments returns.
     */
    @Override
    protected void saveImage(String path) {
        super.saveImage(path);
        OrderFiles entity = new OrderFiles();
        entity.setImagePath(path);
        entity.setTimestamp(System.currentTimeMillis());
        entity.setSync(false);
        getMyActivity().getOrderFile().add(entity);
    }

    /**
     * Choices are matched by their label text, so renaming a label means changing its branch too;
     * camera and gallery both use the "order" folder and go through the overrides below, which
     * save the form first.
     */
    private void onAttachement() {
        final String[] labels = new String[]{"Camera", "Gallery", "Signature"};

        new AlertDialog.Builder(getActivity()).setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {

                dialog.dismiss();
                String option = labels[which];
                if ("Camera".equalsIgnoreCase(option)) {
                    onCamera("order");

                } else if ("Signature".equalsIgnoreCase(option)) {
                    onSignature();

                } else if ("Gallery".equalsIgnoreCase(option)) {
                    onGallery("order");

                }


            }
        }).create().show();
    }

    /**
     * Wires listeners and sets the static parts of the layout; the data-driven parts are filled by
     * bindView.
     */
    private void createView() {
        view = getView();
        arrowDown = getContext().getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
        imgDel = getContext().getResources().getDrawable(R.drawable.ic_close_grey_500_24dp);
        getMyActivity().initToolBar(getView(), "Quotation Summary");
        // The status button only gets a click listener for orders with a positive remote id;
        // bindView also enables or disables it on the same test.
        if (getMyActivity().getOrder().getRemoteId() > 0) {
            ((Button) getView().findViewById(R.id.ddStatus)).setOnClickListener(this);
        }
        getView().findViewById(R.id.img_camera).setOnClickListener(this);
        getView().findViewById(R.id.lay_img).setOnClickListener(this);
        getView().findViewById(R.id.btnAdd).setOnClickListener(this);
        getView().findViewById(R.id.lblTarget).setOnClickListener(this);
        // The party type decides below whether the distributor section is shown at all.
        partyType = getMyActivity().getDbService().getPartyTypesById(getMyActivity().getContact().getPartyTypeId());
        Button btnOrderSave = (Button) view.findViewById(R.id.btnsaveCart);
        btnOrderSave.setOnClickListener(this);
        rg = (RadioGroup) view.findViewById(R.id.orderType);
        view.findViewById(R.id.rbDist).setOnClickListener(this);
        view.findViewById(R.id.rbWarehouse).setOnClickListener(this);
        rg.setOnCheckedChangeListener(this);


        // Non-supplier parties see the distributor row with the order's current supplier name; an
        // empty name gets the drop-down arrow, and a filled one gets the clear icon.
        if (!partyType.isSupplier()) {
            view.findViewById(R.id.lyDist).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtDist)).setText(CommonUtils.emptyIfNull(getMyActivity().getOrder().getSuppiler()));

            view.findViewById(R.id.txtDist).setOnClickListener(this);


            if (CommonUtils.isEmpty(getMyActivity().getOrder().getSuppiler())) {
                ((TextView) view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                showDist = true;

            } else {
                ((TextView) view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, imgDel, null);
            }
        } else {
            // Supplier parties have no supply-via, reference or distributor views.
            view.findViewById(R.id.ll_supplyvia).setVisibility(View.GONE);
            view.findViewById(R.id.lin_lay_1).setVisibility(View.GONE);
            view.findViewById(R.id.lyRef2).setVisibility(View.GONE);
            view.findViewById(R.id.lyRef1).setVisibility(View.GONE);
            view.findViewById(R.id.txtDist).setVisibility(View.GONE);


        }
        // Behaves like btnsaveCart: copy the fields, save, and close only when save() reports
        // success, so a failed save keeps the screen open.
        FloatingActionButton floatingActionButton = (FloatingActionButton) view.findViewById(R.id.action_button);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindModel();
                if (getMyActivity().save()) {
                    getMyActivity().finish();
                }
            }
        });


        initImageView();


    }

    /**
     * Runs on every return to the fragment, for example back from the product screen or the
     * signature activity, so the rows and the credit check reflect any changes made there.
     */
    @Override
    public void onStart() {
        super.onStart();
        bindView();
        checkOutstanding();


    }


    /**
     * Gated by the "checkCreditLimit" session flag; a null outstanding or credit limit is treated
     * as 0, and both labels are shown whenever the flag is on.
     */
    private void checkOutstanding() {
        boolean checkStock = getMyActivity().getMyApp().getSessionHandler().getBooleanValue("checkCreditLimit");
        if (!checkStock) return;
        boolean allowOrder = getMyActivity().getMyApp().getSessionHandler().getBooleanValue("allowOutstandingOrder");
        Integer outstanding = getMyActivity().getContact().getOutstanding() ;
        Integer creditLimit = getMyActivity().getContact().getCreditLimit();
        if (outstanding == null)

            outstanding = 0;
        if (creditLimit == null)
            creditLimit = 0;
        TextView label = (TextView) getView().findViewById(R.id.lblOutstanding);
        TextView lblCreditLimit = (TextView) getView().findViewById(R.id.lblCreditLimit);
        lblCreditLimit.setText(getResources().getString(R.string.credit) + ": " + CommonUtils.formatAmount(creditLimit));
        label.setText(getResources().getString(R.string.outstanding) + ": " + CommonUtils.formatAmount(Math.abs(outstanding)));

        label.setVisibility(View.VISIBLE);

        lblCreditLimit.setVisibility(View.VISIBLE);
        // A zero or positive outstanding value stops here with the labels shown, so the limit is
        // checked only when outstanding is negative.
        if (outstanding >= 0) {

            return ;

        }
        // Remaining credit equals the limit minus the amount owed minus this order; for example, a
        // limit of 10000, outstanding -7000 and an order of 4000 give 10000 - 7000 - 4000 = -1000,
        // which turns the label red.
        double balance =    Math.abs(creditLimit) -( outstanding * -1)  - getMyActivity().getOrder().getOrderAmount();
        if (balance < 0) {
            label.setTextColor(Color.RED);
            // The error dialog appears only when "allowOutstandingOrder" is off; its button
            // handler is empty, so it informs the user and does not change the order.
            if (!allowOrder) {
                DialogHelper.showError(getMyActivity(), getString(R.string.credit_limit_crossed), getResources().getString(R.string.credit_limit)+ ": " + CommonUtils.formatAmount(creditLimit) +" \n" +
                		getResources().getString(R.string.outstanding)+ ": " +CommonUtils.formatAmount(outstanding), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

        }


    }


    /**
     * Gated by the "checkStock" session flag and by the order having a supplier id, since stock is
     * looked up per product and supplier.
     */
    private void bindStocks() {
        boolean checkStock = getMyActivity().getMyApp().getSessionHandler().getBooleanValue("checkStock");
        if (!checkStock) return;
        Integer supplierId = getMyActivity().getOrder().getSuppilerId();

        if (supplierId == null) {

            return;
        }


        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.layCart);


        List<QuotationDetail> lst = getMyActivity().getOrder().getLstDetails();

        // Pairs detail i with child i of layCart, so it relies on layCart holding one row per
        // detail in the same order.
        for (int i = 0; i < lst.size(); i++) {
            QuotationDetail detail = lst.get(i);
            View view = layout.getChildAt(i);
            // The stock record comes from the local database for this product at the selected
            // supplier.
            StockBean stockBean = getMyActivity().getDbService().getStockByProduct(detail.getProductId(), supplierId);

            if (stockBean != null) {
                // Demand counts free units too; for example, stock 5 against qty 4 plus free 2
                // makes 6 > 5, so the label turns red, and otherwise it shows in its default
                // colour.
                if (stockBean.getQty() < (detail.getQty() + detail.getFreeQty())) {


                    ((TextView) view.findViewById(R.id.lblCartStock)).setTextColor(Color.RED);
                    ((TextView) view.findViewById(R.id.lblCartStock)).setText(getResources().getString(R.string.stock)+" :" + stockBean.getQty());


                } else {

                    ((TextView) view.findViewById(R.id.lblCartStock)).setText(getResources().getString(R.string.stock)+" :" + stockBean.getQty());
                }
                ((TextView) view.findViewById(R.id.lblCartStock)).setVisibility(View.VISIBLE);


            } else {
                ((TextView) view.findViewById(R.id.lblCartStock)).setVisibility(View.GONE);


            }

        }

    }


    /**
     * A new order is one whose id is null or not positive; only such orders get a supplier picked
     * for them automatically.
     */
    private void bindSupplier() {

        boolean isNew = (getMyActivity().getOrder().getId() == null || getMyActivity().getOrder().getId() <= 0);

        // A warehouse on the order takes precedence: its radio is checked and its name fills
        // txtDist, and no supplier lookup is done.
        if (!CommonUtils.isEmpty(getMyActivity().getOrder().getWarehouse())) {
            ((RadioButton) view.findViewById(R.id.rbWarehouse)).setChecked(true);
            ((TextView) view.findViewById(R.id.txtDist)).setText(getMyActivity().getOrder().getWarehouse());

        } else {

            ((RadioButton) view.findViewById(R.id.rbWarehouse)).setVisibility(View.GONE);


            ((RadioButton) view.findViewById(R.id.rbDist)).setChecked(true);



            // Looks for the order's current supplier among the suppliers linked to this party.
            List<IdValue> lstSupplier = getMyActivity().getDbService().getSuppliers(getMyActivity().getOrder().getPartyId());
            IdValue idValue = null;

            for (IdValue obj : lstSupplier) {
                if (getMyActivity().getOrder().getSuppilerId() != null && getMyActivity().getOrder().getSuppilerId().equals(obj.getId())) {
                    idValue = obj;
                    break;

                }

            }
            // a new order with a single supplier gets that supplier preselected
            if (idValue == null && isNew && lstSupplier.size() == 1) {

                idValue = lstSupplier.get(0);
            }

            // The matched or preselected supplier is written back into the order, so a lone
            // supplier becomes part of the saved order, and stock is then shown for it.
            if (idValue != null) {
                ((TextView) view.findViewById(R.id.txtDist)).setText(idValue.getValue());

                getMyActivity().getOrder().setSuppilerId(idValue.getId());
                getMyActivity().getOrder().setSuppiler(idValue.getValue());
                bindStocks();
            }


            // Picks the icon from the text now in txtDist: the arrow when it is empty, the clear
            // icon when it is set.
            if (CommonUtils.isEmpty(CommonUtils.getString((TextView) view.findViewById(R.id.txtDist)))) {
                ((TextView) view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

            } else {
                ((TextView) view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, imgDel, null);


            }
        }
    }

    /**
     * Lists every supplier of the order's supplier type, with a "none" entry of id -1 put at index
     * 0, so the dialog position maps straight to lst.
     */
    private void selectDistributor() {
        final List<IdValue> lst = getMyActivity().getDbService().getAllSuppliers(getMyActivity().getOrder().getSupplierTypeId());
        int selected = -1;

        lst.add(0, new IdValue(-1, getResources().getString(R.string.none)));
        String[] labels = new String[lst.size()];
        for (int i = 0; i < lst.size(); i++) {
            labels[i] = lst.get(i).getValue();
            // Preselects the entry whose id equals the order's supplier id; if none matches,
            // selected stays -1 and no item is checked.
            if (getMyActivity().getOrder().getSuppilerId() != null && lst.get(i).getId() == getMyActivity().getOrder().getSuppilerId())
                selected = i;
        }


        new AlertDialog.Builder(getActivity()).setTitle(R.string.select_supplier).setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                IdValue bean = lst.get(which);

                // A real supplier (id > 0) is stored and clears any warehouse, so supplier and
                // warehouse do not coexist; picking "none" clears only the supplier fields.
                if (bean.getId() > 0) {
                    getView().findViewById(R.id.txtDist).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.txtDist)).setText(bean.getValue());
                    ((TextView) getView().findViewById(R.id.txtDist)).setTextColor(Color.parseColor("#000000"));
                    getMyActivity().getOrder().setSuppilerId(bean.getId());
                    getMyActivity().getOrder().setSuppiler(bean.getValue());
                    getMyActivity().getOrder().setWarehouse(null);
                    bindStocks();
                } else {
                    ((TextView) view.findViewById(R.id.txtDist)).setText("");
                    getMyActivity().getOrder().setSuppilerId(null);
                    getMyActivity().getOrder().setSuppiler(null);
                }
                if (CommonUtils.isEmpty(getMyActivity().getOrder().getSuppiler())) {
                    ((TextView) view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

                } else {
                    ((TextView) view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, imgDel, null);


                }
            }
        }).create().show();

    }


    /**
     * Warehouse orders need a warehouse on the contact; without one the radio is unchecked again
     * and a toast explains why.
     */
    private void selectHO() {
        if (CommonUtils.isEmpty(getMyActivity().getContact().getWarehouse())) {

            ((RadioButton) getView().findViewById(R.id.rbWarehouse)).setChecked(false);
            Toast.makeText(getMyActivity(), "Not Allowed for HO Order", Toast.LENGTH_LONG).show();
            return;

        }
        final String[] labels = new String[1];
        labels[0] = getMyActivity().getContact().getWarehouse();


        // The single choice is the contact's warehouse; choosing it clears the supplier so only
        // the warehouse is kept on the order.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.select_supplier).setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                getView().findViewById(R.id.txtDist).setVisibility(View.VISIBLE);
                String bean = labels[which];

                ((TextView) view.findViewById(R.id.txtDist)).setText(bean);
                ((TextView) view.findViewById(R.id.txtDist)).setTextColor(Color.parseColor("#000000"));

                getMyActivity().getOrder().setSuppilerId(null);
                getMyActivity().getOrder().setSuppiler(null);
                getMyActivity().getOrder().setWarehouse(bean);


            }
        }).create().show();

    }


    /**
     * Rebuilds the whole cart from the order each time (rows are cleared first), so it is safe to
     * call again after a line is deleted or modified.
     */
    private void bindView() {
        QuotationData orderWrapper = getMyActivity().getOrder();

        ContactData contactBean = getMyActivity().getContact();


        ((TextView) getView().findViewById(R.id.txtOrderDate)).setText(CommonUtils.formatDateForDisplay(orderWrapper.getOrderDate()));

        ((TextView) getView().findViewById(R.id.txtParty)).setText(contactBean.getName());

        String partyDetalGtv = CommonUtils.emptyIfNull(contactBean.getAddress1());

        ((TextView) getView().findViewById(R.id.txtPartyDetail)).setText(partyDetalGtv);
        ((TextView) getView().findViewById(R.id.txtOrderNo)).setText((CommonUtils.isEmpty(orderWrapper.getOrderNumber())) ? "" : "#" + orderWrapper.getOrderNumber());
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layCart);

        layout.removeAllViews();


        // Remark and reference are only overwritten when the order holds a value, so an empty
        // order field leaves the typed text alone.
        if(getMyActivity().getOrder().getRemark()!=null) {
		((EditText) view.findViewById(R.id.txtRemark)).setText(CommonUtils.emptyIfNull(getMyActivity().getOrder().getRemark()));
	}
        if(getMyActivity().getOrder().getReference()!=null) {
		((EditText) view.findViewById(R.id.txtReference)).setText(CommonUtils.emptyIfNull(getMyActivity().getOrder().getReference()));
	
	}
        // "P" checks the phone radio and any other non-null type checks visit; a null type leaves
        // both radios as they are.
        if( getMyActivity().getOrder().getOrderType()!=null    ){
            if(getMyActivity().getOrder().getOrderType().equals("P")){
                ((RadioButton) view.findViewById(R.id.btnPhone)).setChecked(true);
            }else{
                ((RadioButton) view.findViewById(R.id.btnVisit)).setChecked(true);
            }
        }




        // With no lines, the totals, status, reference fields and supplier section are left
        // untouched.
        if (!getMyActivity().getLstOrderDetail().isEmpty()) {


            // Targets are keyed by product id as Long, so product ids are boxed to Long before
            // each lookup.
            Map<Long, ClientTarget> targetMap = getMyActivity().getTarget(Long.valueOf(orderWrapper.getPartyId().intValue()));
            StringBuilder missingTarget = new StringBuilder();
            Set<Long> set = new HashSet<>();
            int totQty = 0, missingTargetQty = 0;
            double amount = 0.0;
            for (QuotationDetail detail : getMyActivity().getLstOrderDetail()) {

                ClientTarget clientTarget = targetMap.get(Long.valueOf(detail.getProductId()));
                if (clientTarget != null) {
                    // A line is listed when its target's sale quantity is below the ordered qty;
                    // for example, saleQty 10 against qty 12 adds "Name    10".
                    if (clientTarget.getSaleQty() < detail.getQty()) {
                        if (missingTarget.length() > 0) missingTarget.append("\n");
                        missingTarget.append(clientTarget.getProductName() + "    " + clientTarget.getSaleQty());
                        missingTargetQty++;
                    }
                    // Records which target products appear in the cart, so the loop below can list
                    // the targets that no line covers.
                    set.add(Long.valueOf(detail.getProductId()));
                }


                    // Each row is tagged with its product id, which onItem reads to find the line
                    // to delete or modify.
                    final View vi = LayoutInflater.from(getMyActivity()).inflate(R.layout.order_cart_item, null);
                    vi.setTag(detail.getProductId());


                    // Totals count free units; for example, qty 10 with free 2 adds 12 to totQty,
                    // while the amount adds only the line amount.
                    totQty += detail.getQty() + detail.getFreeQty();
                    amount += detail.getAmount();
                    String tag = CommonUtils.emptyIfNull(detail.getType()) + " " + CommonUtils.emptyIfNull(detail.getPacking());
                    String subTitle = " Rate -" + CommonUtils.formatAmount(detail.getNetRate());

                    ((TextView) vi.findViewById(R.id.lblCartProduct)).setText(detail.getProductName());
                    ((TextView) vi.findViewById(R.id.lblSubtitle)).setText(subTitle.trim());


                    String qtyTxt = "";
                    // Free units are shown first: free 2 and qty 10 display as "2+10", and with no
                    // free units it shows "10".
                    if (detail.getFreeQty() > 0) {
                        qtyTxt = detail.getFreeQty() + "+" + detail.getQty();

                    } else qtyTxt = detail.getQty() + "";


                    ((TextView) vi.findViewById(R.id.lblCartQty)).setText(qtyTxt);


                    // The stock label is shown only for a positive stock on the line, and expiry
                    // is shown only when a date exists, formatted as month and year.
                    if (!( detail.getStock()>0) ){
                        vi.findViewById(R.id.lblCartStock).setVisibility(View.GONE);
                    }else{
                        vi.findViewById(R.id.lblCartStock).setVisibility(View.VISIBLE);

                        ((TextView) vi.findViewById(R.id.lblCartStock)).setText(getMyActivity().getResources().getString(R.string.stock)+":" + detail.getStock());
                    }
                    ((TextView) vi.findViewById(R.id.lblCartPrice)).setText(CommonUtils.formatAmount(detail.getAmount()));


                    if (detail.getExDate() != null) {
                        vi.findViewById(R.id.lblCartExpiry).setVisibility(View.VISIBLE);

                        ((TextView) vi.findViewById(R.id.lblCartExpiry)).setText(getMyActivity().getResources().getString(R.string.expiry)+":" + CommonUtils.formatDateForDisplay(detail.getExDate(), "MMM yyyy"));
                    }else{
                        vi.findViewById(R.id.lblCartExpiry).setVisibility(View.GONE);
                    }
                    vi.setTag(detail.getProductId());
                    vi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onItem(view);

                        }
                    });
                    layout.addView(vi);

            }


            // Targets for products that have no line at all are added to the same list and count.
            for (ClientTarget clientTarget : targetMap.values()) {
                if (!set.contains(clientTarget.getProductId())) {
                    if (missingTarget.length() > 0) missingTarget.append("\n");
                    missingTarget.append(clientTarget.getProductName() + "    " + clientTarget.getSaleQty());
                    missingTargetQty++;
                }

            }

            // The label's tag holds the newline-joined shortfall text; the label stays hidden when
            // nothing is missing.
            if (missingTargetQty > 0) {
                getView().findViewById(R.id.lblTarget).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.lblTarget)).setText("Missing Targets for " + missingTargetQty + " Items");
                getView().findViewById(R.id.lblTarget).setOnClickListener(this);
                getView().findViewById(R.id.lblTarget).setTag(missingTarget.toString());
            }

            // Orders not yet on the server get a derived status, "New" with any quantity and
            // "Stock" with none, and the reference rows are hidden with status editing disabled.
            if (orderWrapper.getRemoteId() <= 0) {
                orderWrapper.setStatus(totQty > 0 ? "New" : "Stock");
                getView().findViewById(R.id.lyRef1).setVisibility(View.GONE);
                getView().findViewById(R.id.lyRef2).setVisibility(View.GONE);
                getView().findViewById(R.id.ddStatus).setEnabled(false);
            } else {
                getView().findViewById(R.id.lyRef1).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lyRef2).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.ddStatus).setEnabled(true);
            }
            ((Button) getView().findViewById(R.id.ddStatus)).setText(CommonUtils.emptyIfNull(orderWrapper.getStatus()));
            ((EditText) getView().findViewById(R.id.txtShippingInfo)).setText(CommonUtils.emptyIfNull(orderWrapper.getShippingInfo()));
            ((EditText) getView().findViewById(R.id.txtInvoiceNumber)).setText(CommonUtils.emptyIfNull(orderWrapper.getInvoiceNo()));
            ((EditText) getView().findViewById(R.id.txtTrackingId)).setText(CommonUtils.emptyIfNull(orderWrapper.getTrackingId()));
            ((EditText) getView().findViewById(R.id.txtReference)).setText(CommonUtils.emptyIfNull(orderWrapper.getReference()));


            ((TextView) view.findViewById(R.id.txtTotal)).setText("Amount:" + CommonUtils.formatAmount(amount));
            ((TextView) view.findViewById(R.id.txtTotalQty)).setText("Qty:" + CommonUtils.formatNumber(totQty));
            ((TextView) view.findViewById(R.id.txtTotalProduct)).setText("Item: " + CommonUtils.formatNumber(orderWrapper.getLstDetails().size()));


            // Runs last, after the rows exist, because bindSupplier may call bindStocks, which
            // reads those rows.
            if (!partyType.isSupplier()) bindSupplier();
        }
    }

    /**
     * txtViewId is the id of the status button that was clicked; the options come from the
     * "STATUS" code values.
     */
    private void selectStatus(final int txtViewId) {
        List<CodeValue> types = getDbService().getCodeValue("STATUS");

        final List<CodeValue> list = types;
        CharSequence[] labels = new CharSequence[types.size()];
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ListView listView = ((AlertDialog) dialog).getListView();

                    int pos = listView.getCheckedItemPosition();
                    if (pos >= 0) {
                        ((Button) getView().findViewById(txtViewId)).setText(list.get(pos).getValue());
                        getMyActivity().getOrder().setStatus(list.get(pos).getValue());

                    }
                    dialog.dismiss();
                }

            }

        };

        // Preselects the entry whose value equals the order's current status, or nothing when none
        // matches.
        int selected = -1;
        for (int i = 0; i < types.size(); i++) {
            labels[i] = types.get(i).getValue();
            if (types.get(i).getValue() != null && types.get(i).getValue().equals(getMyActivity().getOrder().getStatus())) selected = i;
        }

        new AlertDialog.Builder(getActivity()).setTitle(
                getMyActivity().getResources().getString(R.string.select_order_status)
        ).setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
            // A tap applies at once: the dialog closes, the button text changes and the order
            // status is set to the chosen value.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                ((Button) getView().findViewById(txtViewId)).setText(list.get(which).getValue());
                getMyActivity().getOrder().setStatus(list.get(which).getValue());
            }
        }).create().show();

    }

    protected void onItem(View vi) {
        final CharSequence[] items = {"Delete", "Modify"};

        // The row tag is the Integer product id set in bindView.
        final Integer pId = (Integer) vi.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(getAppActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Delete")) {
                    // Removes the line by product id, then rebuilds the cart so totals and targets
                    // match.
                    getMyActivity().getOrder().remove(pId);

                    bindView();

                } else if (items[item].equals("Modify")) {
                    QuotationDetail detail = getMyActivity().getOrder().find(pId.intValue());
                    // Before editing, the line's net rate is reset from the product table, with
                    // 0.0 when the product has no net rate.
                    detail.setNetRate(CommonUtils.asDouble(getMyActivity().getDbService().getProductByRemoteId(detail.getProductId()).getNetRate(), Double.valueOf(0.0)));
                    // The refresh callback hides the keyboard and rebuilds the cart once the
                    // product dialog reports a change.
                    QuotationProductDialog productDialog = QuotationProductDialog.createInstance(getMyActivity().getOrder(), detail, new OnDataChange() {
                        @Override
                        public void refresh() {
                            getMyActivity().hideKeyboard();
                            bindView();
                        }
                    });


                    getMyActivity().showDialog(productDialog, "orderproduct");


                }
            }
        });


        builder.show();

    }

    /**
     * Shows every target of the order's party, not only the missing ones counted in bindView.
     */
    private void showTarget(View view) {
        Map<Long, ClientTarget> targetMap = getMyActivity().getTarget(Long.valueOf(getMyActivity().getOrder().getPartyId().intValue()));

        ViewTargetDialog dialog = ViewTargetDialog.createInstance(new ArrayList<ClientTarget>(targetMap.values()));
        getMyActivity().showDialog(dialog, "Target");
    }


    /**
     * Copies the five free-text fields into the order, turning null text into empty strings; call
     * it before anything that saves or leaves the screen, or the next bindView would overwrite the
     * typed text.
     */
    private void bindModel() {

        getMyActivity().getOrder().setShippingInfo(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtShippingInfo))));
        getMyActivity().getOrder().setTrackingId(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtTrackingId))));
        getMyActivity().getOrder().setInvoiceNo(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtInvoiceNumber))));
        getMyActivity().getOrder().setRemark(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtRemark))));
        
        getMyActivity().getOrder().setReference(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtReference))));


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_order_cart, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_share) {
            // An order already on the server whose user lacks ORDER_EDIT is reported as it is,
            // without a save.
            if (getMyActivity().getOrder().getRemoteId() > 0 && !getMyActivity().hasAccess("ORDER_EDIT")) {

                ReportAsyncTask task = new ReportAsyncTask(getMyActivity(), ReportAsyncTask.ORDER_REPORT);
                task.execute(new ReportParam(getMyActivity().getOrder().getOrderDate(), getMyActivity().getOrder().getId().intValue()));
            } else {

                // Otherwise the form is saved first, and the report is built only when save
                // succeeds, so it uses the stored id.
                bindModel();
                if (getMyActivity().save()) {

                    ReportAsyncTask task = new ReportAsyncTask(getMyActivity(), ReportAsyncTask.ORDER_REPORT);
                    task.execute(new ReportParam(getMyActivity().getOrder().getOrderDate(), getMyActivity().getOrder().getId().intValue()));

                }


            }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the form into the order before leaving for the camera, because onStart runs bindView
     * again on return.
     */
    @Override
    public void onCamera(String folderName) {
        bindModel();
        super.onCamera(folderName);
    }

    /**
     * Same reason as onCamera: the form is kept in the order while the gallery is open.
     */
    @Override
    public void onGallery(String folderName) {
        bindModel();
        super.onGallery(folderName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                bindModel();
                getMyActivity().openProduct(new Bundle());
                return;
            case R.id.btnsaveCart:
                bindModel();
                if (getMyActivity().save()) {
                    getMyActivity().finish();
                }
                return;
            case R.id.lblTarget:
                showTarget(v);
                return;
            case R.id.ddStatus:
                selectStatus(v.getId());
                return;
            // Tapping the supplier field reopens whichever picker matches the checked radio: the
            // warehouse picker when the warehouse radio is checked, the supplier list otherwise.
            case R.id.txtDist: {
                if(((RadioButton) getView().findViewById(R.id.rbWarehouse)).isChecked()){
                    selectHO();
                }else {
		     selectDistributor();
		}

            }
            return;
            case R.id.rbDist:

                selectDistributor();
                return;

            case R.id.rbWarehouse:

                selectHO();
                return;
            case R.id.img_camera:
                onAttachement();

                return;

            case R.id.lay_img:
                onAttachement();

                return;


            default:
                return;
        }
    }

    /**
     * In modify mode, leaving happens only through the confirm dialog's positive button; otherwise
     * the base class decides.
     */
    @Override
    public boolean onBackPress() {
        if (getMyActivity().getOrder().isModifyMode()) {
            DialogHelper.showConfirm(getMyActivity(), "Exit", "Please Confirm",

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                getMyActivity().goBack();
                            }
                        }
                    }
            );

            return false;
        } else return super.onBackPress();
    }

    @Override
    protected int getResourceId() {
        return R.layout.order_cart_dialog;
    }


    /**
     * The fragment must be hosted by QuotationProductActivity, or this cast throws
     * ClassCastException.
     */
    private QuotationProductActivity getMyActivity() {
        return ((QuotationProductActivity) getActivity());
    }


    /**
     * Listens on the orderType group and stores "P" or "V", the codes bindView reads back; other
     * ids are ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.btnPhone:
                getMyActivity().getOrder().setOrderType("P");

                return;
            case R.id.btnVisit:
                getMyActivity().getOrder().setOrderType("V");
                return;

        }

    }

    /**
     * Returns the activity's list, the same one that saveImage and onActivityResult add to.
     */
    @Override
    protected List<OrderFiles> getAttachments() {
        return getMyActivity().getOrderFile();
    }

    @Override
    protected void bindImages() {
        super.bindImages();
    }

    /**
     * Only the SIGNATURE result is handled here: its "signature" extra is kept as an unsynced
     * attachment and the images are redrawn, while a cancelled result or a null path adds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SIGNATURE) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("signature");
                if (result != null) {
                    OrderFiles entity = new OrderFiles();
                    entity.setImagePath(result);
                    entity.setTimestamp(System.currentTimeMillis());
                    entity.setSync(false);
                    getMyActivity().getOrderFile().add(entity);
                    bindImages();
                }
            }


        }
    }

    private void bindTargets() {


    }

}
