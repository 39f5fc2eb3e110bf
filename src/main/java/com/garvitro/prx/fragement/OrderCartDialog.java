/*
 * Builds and drives the order summary screen, where the current order is reviewed, edited and
 * saved. It holds no order of its own: every read and write goes through the hosting
 * OrderActivity's order, contact, attachment list and database service. bindView rebuilds the cart
 * rows, totals, target notice and status from that order. bindSupplier and the distributor or
 * warehouse choosers fill in where the order is sourced from. Dialog callbacks change the order
 * and then rebind. bindModel copies the typed fields back onto the order before any save, report,
 * attachment or product step.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.activity.SignatureActivity;
import com.garvitro.prx.model.ClientTarget;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.StockBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.pdf.ReportAsyncTask;
import com.garvitro.prx.util.pdf.ReportParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderCartDialog extends AbstractFragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Request code for the signature screen; onActivityResult matches it to tell a returned
     * signature from other results handled by the base class.
     */
    private static final int SIGNATURE = 3;
    /**
     * Trailing icon on the distributor field while no supplier or warehouse is chosen; imgDel
     * replaces it once one is set.
     */
    Drawable arrowDown;
    private OnDataChange dataChangeListner;
    Drawable imgDel;
    List<ContactData> lst;
    /**
     * Party type of the order's contact, loaded in createView; when it is not a supplier, the
     * distributor/warehouse section is shown and bound.
     */
    PartyTypeBean partyType;
    RadioGroup rg;
    boolean showDist;
    View view;

    /**
     * Turns on this fragment's menu, wires listeners once with createView, then fills the screen
     * from the order with bindView.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        createView();
        bindView();
    }

    /**
     * The result comes back in onActivityResult under the SIGNATURE request code.
     */
    private void onSignature() {
        Intent intent = new Intent(getMyActivity(), SignatureActivity.class);
        startActivityForResult(intent, SIGNATURE);
    }

    /**
     * Camera or gallery images are recorded as unsynced attachments on the activity's shared file
     * list, the same list getAttachments returns.
     */
    protected void saveImage(String filePath) {
        super.saveImage(filePath);
        OrderFiles files = new OrderFiles();
        files.setImagePath(filePath);
        files.setTimestamp(System.currentTimeMillis());
        files.setSync(false);
        getMyActivity().getOrderFile().add(files);
    }

    /**
     * The chosen label is compared as text, so the three branches must keep matching the strings
     * in items.
     */
    private void onAttachement() {
        final String[] items = new String[] { "Camera", "Gallery", "Signature" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                String selected = items[item];
                if ("Camera".equalsIgnoreCase(selected))
                    onCamera("order");
                else if ("Signature".equalsIgnoreCase(selected))
                    onSignature();
                else if ("Gallery".equalsIgnoreCase(selected)) {
                    onGallery("order");
                }
            }
        });
        builder.create().show();
    }

    private void bindTargets() {
    }

    /**
     * Wires listeners and loads drawables and the party type once; bindView relies on view,
     * arrowDown, imgDel and partyType being set here first.
     */
    private void createView() {
        this.view = getView();
        this.arrowDown = getContext().getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
        this.imgDel = getContext().getResources().getDrawable(R.drawable.ic_close_grey_500_24dp);
        getMyActivity().initToolBar(getView(), "Order Summary");
        // The status picker is only wired for orders that already have a remote id; bindView also
        // enables or disables the same button on this rule.
        if (getMyActivity().getOrder().getRemoteId() > 0)
            getView().findViewById(R.id.ddStatus).setOnClickListener(this);
        getView().findViewById(R.id.img_camera).setOnClickListener(this);
        getView().findViewById(R.id.lay_img).setOnClickListener(this);
        getView().findViewById(R.id.btnAdd).setOnClickListener(this);
        getView().findViewById(R.id.lblTarget).setOnClickListener(this);
        this.partyType = getMyActivity().getDbService().getPartyTypesById(getMyActivity().getContact().getPartyTypeId());
        this.rg = (RadioGroup) this.view.findViewById(R.id.orderType);
        this.view.findViewById(R.id.rbDist).setOnClickListener(this);
        this.view.findViewById(R.id.rbWarehouse).setOnClickListener(this);
        this.rg.setOnCheckedChangeListener(this);
        // Only non-supplier parties choose a distributor; the field shows the saved supplier name
        // and a dropdown arrow while empty, or a close icon once filled.
        if (!partyType.isSupplier()) {
            this.view.findViewById(R.id.lyDist).setVisibility(View.VISIBLE);
            ((TextView) this.view.findViewById(R.id.txtDist)).setText(CommonUtils.emptyIfNull(getMyActivity().getOrder().getSuppiler()));
            this.view.findViewById(R.id.txtDist).setOnClickListener(this);
            if (CommonUtils.isEmpty(getMyActivity().getOrder().getSuppiler())) {
                ((TextView) this.view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, this.arrowDown, null);
                this.showDist = true;
            } else {
                ((TextView) this.view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, this.imgDel, null);
            }
        } else {
            this.view.findViewById(R.id.lyDist).setVisibility(View.GONE);
        }
        ((FloatingActionButton) this.view.findViewById(R.id.action_button)).setOnClickListener(new View.OnClickListener() {
            // Typed fields are copied onto the order before saving; the screen only closes if save
            // reports success, so a failed save leaves the user here.
            public void onClick(View view) {
                OrderCartDialog.this.bindModel();
                if (OrderCartDialog.this.getMyActivity().save()) {
                    OrderCartDialog.this.getMyActivity().finish();
                }
            }
        });
        getView().findViewById(R.id.btnSpeak).setOnClickListener(this);
        initImageView();
    }

    /**
     * Rebinds and rechecks credit each time the fragment starts, so the cart and totals follow
     * changes made to the order while it was stopped.
     */
    public void onStart() {
        super.onStart();
        bindView();
        checkOutstanding();
    }

    /**
     * Runs only when the session flag checkCreditLimit is on. A null outstanding or credit limit
     * counts as 0. The credit and outstanding labels are always shown, with the outstanding amount
     * as an absolute value.
     */
    private void checkOutstanding() {
        if (getMyActivity().getMyApp().getSessionHandler().getBooleanValue("checkCreditLimit")) {
            boolean allowOutstandingOrder = getMyActivity().getMyApp().getSessionHandler().getBooleanValue("allowOutstandingOrder");
            Integer outstanding = getMyActivity().getContact().getOutstanding();
            Integer creditLimit = getMyActivity().getContact().getCreditLimit();
            if (outstanding == null)
                outstanding = Integer.valueOf(0);
            if (creditLimit == null)
                creditLimit = Integer.valueOf(0);
            TextView lblOutstanding = (TextView) getView().findViewById(R.id.lblOutstanding);
            TextView lblCredit = (TextView) getView().findViewById(R.id.lblCreditLimit);
            lblCredit.setText(getResources().getString(R.string.credit) + ": " + CommonUtils.formatAmount(creditLimit.intValue()));
            lblOutstanding.setText(getResources().getString(R.string.outstanding) + ": " + CommonUtils.formatAmount(Math.abs(outstanding.intValue())));
            lblOutstanding.setVisibility(0);
            lblCredit.setVisibility(0);
            // A negative outstanding is used as an amount owed. Example: limit 10000, outstanding
            // -7000, order amount 4000 gives 10000 - 7000 - 4000 = -1000, below zero, so the label
            // turns red.
            if (outstanding.intValue() < 0) {
                if (Math.abs(creditLimit.intValue()) - outstanding.intValue() * -1 - getMyActivity().getOrder().getOrderAmount() < 0.0D) {
                    lblOutstanding.setTextColor(Color.RED);
                    // The error dialog is only shown when allowOutstandingOrder is off; its button
                    // does nothing, so the user is warned but not blocked.
                    if (!allowOutstandingOrder)
                        DialogHelper.showError(getMyActivity(),
                                getString(R.string.credit_limit_crossed),
                                getResources().getString(R.string.credit_limit) + ": "
                                        + CommonUtils.formatAmount(creditLimit.intValue())
                                        + " \n"
                                        + getResources().getString(R.string.outstanding) + ": "
                                        + CommonUtils.formatAmount(outstanding.intValue()), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                }
            }
        }
    }

    /**
     * Needs the checkStock session flag and a chosen supplier. Cart rows are matched to order
     * details by position, so it must run after bindView has added one row per detail in the same
     * order.
     */
    private void bindStocks() {
        if (!getMyActivity().getMyApp().getSessionHandler().getBooleanValue("checkStock"))
            return;
        Integer distId = getMyActivity().getOrder().getSuppilerId();
        if (distId == null) {
            return;
        }
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.layCart);
        List<PartyOrderDetail> lstDetails = getMyActivity().getOrder().getLstDetails();
        for (int index = 0; index < lstDetails.size(); index++) {
            PartyOrderDetail item = lstDetails.get(index);
            View view = layout.getChildAt(index);
            StockBean bean = getMyActivity().getDbService().getStockByProduct(item.getProductId(), distId);
            if (bean != null) {
                // Stock counts as short when it cannot cover paid plus free quantity. Example:
                // stock 8 for qty 6 + free 3 = 9 turns the label red.
                if (bean.getQty() < item.getQty() + item.getFreeQty()) {
                    ((TextView) view.findViewById(R.id.lblCartStock)).setTextColor(Color.RED);
                    ((TextView) view.findViewById(R.id.lblCartStock)).setText(getResources().getString(R.string.stock) + " :" + bean.getQty());
                } else {
                    ((TextView) view.findViewById(R.id.lblCartStock)).setText(getResources().getString(R.string.stock) + " :" + bean.getQty());
                }
                ((TextView) view.findViewById(R.id.lblCartStock)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) view.findViewById(R.id.lblCartStock)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * A new order is one whose local id is null or not positive.
     */
    private void bindSupplier() {
        boolean isNew = getMyActivity().getOrder().getId() == null || getMyActivity().getOrder().getId().intValue() <= 0;
        // An order sourced from a warehouse keeps the warehouse radio checked, shows the warehouse
        // name and returns, skipping the supplier lookup.
        if (!CommonUtils.isEmpty(getMyActivity().getOrder().getWarehouse())) {
            ((RadioButton) this.view.findViewById(R.id.rbWarehouse)).setChecked(true);
            ((TextView) this.view.findViewById(R.id.txtDist)).setText(getMyActivity().getOrder().getWarehouse());
            return;
        }
        ((RadioButton) this.view.findViewById(R.id.rbWarehouse)).setVisibility(View.GONE);
        ((RadioButton) this.view.findViewById(R.id.rbDist)).setChecked(true);
        List<IdValue> lst = getMyActivity().getDbService().getSuppliers(getMyActivity().getOrder().getPartyId());
        IdValue bean = null;
        // Looks for the order's current supplier id among the suppliers listed for this party.
        for (IdValue item : lst) {
            if (getMyActivity().getOrder().getSuppilerId() != null && getMyActivity().getOrder().getSuppilerId().equals(item.getId())) {
                bean = item;
                break;
            }
        }
        // With no match, a new order whose party has exactly one supplier gets that supplier
        // chosen automatically; saved orders are never auto-filled.
        if ((bean == null) && isNew && (lst.size() == 1)) {
            bean = lst.get(0);
        }
        // A chosen supplier is written back onto the order, so the auto-pick above persists, and
        // stock labels are refreshed for it.
        if (bean != null) {
            ((TextView) this.view.findViewById(R.id.txtDist)).setText(bean.getValue());
            getMyActivity().getOrder().setSuppilerId(bean.getId());
            getMyActivity().getOrder().setSuppiler(bean.getValue());
            bindStocks();
        }
        // The trailing icon follows the displayed text, not the order fields, so it also covers
        // the warehouse-free case left blank.
        if (CommonUtils.isEmpty(CommonUtils.getString((TextView) this.view.findViewById(R.id.txtDist)))) {
            ((TextView) this.view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, this.arrowDown, null);
        } else {
            ((TextView) this.view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, this.imgDel, null);
        }
    }

    /**
     * Lists all suppliers of the order's supplier type, with a "none" entry at index 0 whose id -1
     * means clear. The inserted entry shifts positions by one. For example, a current supplier at
     * position 2 of the database list is preselected as index 3.
     */
    private void selectDistributor() {
        final List<IdValue> lst = getMyActivity().getDbService().getAllSuppliers(getMyActivity().getOrder().getSupplierTypeId());
        int selected = -1;
        lst.add(0, new IdValue(-1, getResources().getString(R.string.none)));
        final String[] items = new String[lst.size()];
        for (int index = 0; index < lst.size(); index++) {
            items[index] = lst.get(index).getValue();
            if ((getMyActivity().getOrder().getSuppilerId() != null) && (lst.get(index).getId() == getMyActivity().getOrder().getSuppilerId().intValue()))
                selected = index;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_supplier).setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
                IdValue item = lst.get(which);
                // Only a positive id counts as a real supplier; the "none" entry clears both
                // supplier id and name on the order, and stock labels are left as they were.
                if (item.getId() > 0) {
                    getView().findViewById(R.id.txtDist).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.txtDist)).setText(item.getValue());
                    ((TextView) getView().findViewById(R.id.txtDist)).setTextColor(Color.parseColor("#000000"));
                    getMyActivity().getOrder().setSuppilerId(item.getId());
                    getMyActivity().getOrder().setSuppiler(item.getValue());
                    bindStocks();
                } else {
                    ((TextView) view.findViewById(R.id.txtDist)).setText("");
                    getMyActivity().getOrder().setSuppilerId(null);
                    getMyActivity().getOrder().setSuppiler(null);
                }
                // The icon follows the order's supplier name: arrow when cleared, close icon when
                // set.
                if (CommonUtils.isEmpty(getMyActivity().getOrder().getSuppiler())) {
                    ((TextView) view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                } else {
                    ((TextView) view.findViewById(R.id.txtDist)).setCompoundDrawablesWithIntrinsicBounds(null, null, imgDel, null);
                }
            }
        });
        builder.create().show();
    }

    /**
     * HO orders draw from the contact's own warehouse. With none set, the radio is unchecked again
     * and a toast explains, leaving the order unchanged.
     */
    private void selectHO() {
        if (CommonUtils.isEmpty(getMyActivity().getContact().getWarehouse())) {
            ((RadioButton) getView().findViewById(R.id.rbWarehouse)).setChecked(false);
            Toast.makeText(getMyActivity(), "Not Allowed for HO Order", Toast.LENGTH_LONG).show();
            return;
        }
        // The list holds a single item, the contact's warehouse, with nothing preselected.
        final String[] items = new String[] { getMyActivity().getContact().getWarehouse() };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_supplier).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
                getView().findViewById(R.id.txtDist).setVisibility(View.VISIBLE);
                String text = items[which];
                ((TextView) view.findViewById(R.id.txtDist)).setText(text);
                ((TextView) view.findViewById(R.id.txtDist)).setTextColor(Color.parseColor("#000000"));
                // Choosing the warehouse clears any supplier, so an order carries either a
                // warehouse or a supplier, as bindSupplier expects.
                getMyActivity().getOrder().setSuppilerId(null);
                getMyActivity().getOrder().setSuppiler(null);
                getMyActivity().getOrder().setWarehouse(text);
            }
        });
        builder.create().show();
    }

    /**
     * Rebuilds the whole screen from the order: header, remark and reference, visit type, one cart
     * row per detail, totals, target notice and status, then the supplier section. Called again
     * after every delete or modify, so it clears the cart container before adding rows.
     */
    private void bindView() {
        PartyOrder poe = getMyActivity().getOrder();
        ContactData contact = getMyActivity().getContact();
        ((TextView) getView().findViewById(R.id.txtOrderDate)).setText(CommonUtils.formatDateForDisplay(poe.getOrderDate()));
        ((TextView) getView().findViewById(R.id.txtParty)).setText(contact.getName());
        String subtitle = CommonUtils.emptyIfNull(contact.getAddress1());
        ((TextView) getView().findViewById(R.id.txtPartyDetail)).setText(subtitle);
        ((TextView) getView().findViewById(R.id.txtOrderNo)).setText(CommonUtils.isEmpty(poe.getOrderNumber()) ? "" : "#" + poe.getOrderNumber());
        LinearLayout container = (LinearLayout) this.view.findViewById(R.id.layCart);
        container.removeAllViews();
        if (getMyActivity().getOrder().getRemark() != null) {
            ((EditText) this.view.findViewById(R.id.txtRemark)).setText(CommonUtils.emptyIfNull(getMyActivity().getOrder().getRemark()));
        }
        if (getMyActivity().getOrder().getReference() != null) {
            ((EditText) this.view.findViewById(R.id.txtReference)).setText(CommonUtils.emptyIfNull(getMyActivity().getOrder().getReference()));
        }
        // "P" checks the phone button; any other non-null type checks visit, matching the codes
        // set in onCheckedChanged.
        if (getMyActivity().getOrder().getOrderType() != null) {
            if ((getMyActivity().getOrder().getOrderType().equals("P"))) {
                ((RadioButton) this.view.findViewById(R.id.btnPhone)).setChecked(true);
            } else {
                ((RadioButton) this.view.findViewById(R.id.btnVisit)).setChecked(true);
            }
        }
        // Everything below, including totals, status and supplier binding, runs only when the cart
        // has at least one detail.
        if (!getMyActivity().getLstOrderDetail().isEmpty()) {
            // Targets are keyed by product id for the order's party, so each cart line can look up
            // its own target.
            Map<Long, ClientTarget> targetMap = getMyActivity().getTarget(new Long(poe.getPartyId().intValue()));
            StringBuilder strTarget = new StringBuilder();
            Set<Long> set = new HashSet<Long>();
            double totAmt = 0;
            int totQty = 0;
            int totProds = 0;
            for (PartyOrderDetail po : getMyActivity().getLstOrderDetail()) {
                ClientTarget clientTarget = targetMap.get(new Long(po.getProductId()));
                if (clientTarget != null) {
                    // A cart line is listed in the target notice when the target's sale quantity
                    // is below the ordered quantity. Every product with a target goes into set, so
                    // the next loop skips it either way.
                    if (clientTarget.getSaleQty() < po.getQty()) {
                        if (strTarget.length() > 0)
                            strTarget.append("\n");
                        strTarget.append(clientTarget.getProductName() + "    " + clientTarget.getSaleQty());
                        totProds++;
                    }
                    set.add(new Long(po.getProductId()));
                }
                View view = LayoutInflater.from(getMyActivity()).inflate(R.layout.order_cart_item, null);
                // The product id tag lets onItem find or remove this line in the order.
                view.setTag(Integer.valueOf(po.getProductId()));
                totQty += po.getQty() + po.getFreeQty();
                totAmt += po.getAmount();
                String type = CommonUtils.emptyIfNull(po.getType()) + " " + CommonUtils.emptyIfNull(po.getPacking());
                String rate = " Rate -" + CommonUtils.formatAmount(po.getNetRate());
                ((TextView) view.findViewById(R.id.lblCartProduct)).setText(po.getProductName());
                ((TextView) view.findViewById(R.id.lblSubtitle)).setText(rate.trim());
                // Free quantity is shown before paid with a plus. For example, free 2 and qty 10
                // shows "2+10", while no free shows just "10".
                String qty = po.getFreeQty() > 0 ? po.getFreeQty() + "+" + po.getQty() : "" + po.getQty();
                ((TextView) view.findViewById(R.id.lblCartQty)).setText(qty);
                if (po.getStock() > 0) {
                    view.findViewById(R.id.lblCartStock).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.lblCartStock)).setText(getMyActivity().getResources().getString(R.string.stock) + ":" + po.getStock());
                } else {
                    view.findViewById(R.id.lblCartStock).setVisibility(View.GONE);
                }
                ((TextView) view.findViewById(R.id.lblCartPrice)).setText(CommonUtils.formatAmount(po.getAmount()));
                if (po.getExDate() != null) {
                    view.findViewById(R.id.lblCartExpiry).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.lblCartExpiry)).setText(getMyActivity().getResources().getString(R.string.expiry) + ":" + CommonUtils.formatDateForDisplay(po.getExDate(), "MMM yyyy"));
                } else {
                    view.findViewById(R.id.lblCartExpiry).setVisibility(View.GONE);
                }
                view.setTag(Integer.valueOf(po.getProductId()));
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        OrderCartDialog.this.onItem(view);
                    }
                });
                container.addView(view);
            }
            // Targets for products absent from the cart are also listed. Example: one line over
            // its target plus one untouched target gives totProds 2 and "Missing Targets for 2
            // Items".
            Iterator<ClientTarget> iterator = targetMap.values().iterator();
            while (iterator.hasNext()) {
                ClientTarget clientTarget = iterator.next();
                if (!set.contains(clientTarget.getProductId())) {
                    if (strTarget.length() > 0)
                        strTarget.append("\n");
                    strTarget.append(clientTarget.getProductName() + "    " + clientTarget.getSaleQty());
                    totProds++;
                }
            }
            if (totProds > 0) {
                getView().findViewById(R.id.lblTarget).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.lblTarget)).setText("Missing Targets for " + totProds + " Items");
                // The target text is stored as the label's tag.
                getView().findViewById(R.id.lblTarget).setOnClickListener(this);
                getView().findViewById(R.id.lblTarget).setTag(strTarget.toString());
            }
            // Orders not yet on the server get status "New" when any quantity, paid or free, is
            // ordered, otherwise "Stock". The reference rows are hidden and the status picker
            // disabled; synced orders show them and allow editing status.
            if (poe.getRemoteId() <= 0) {
                poe.setStatus(totQty > 0 ? "New" : "Stock");
                getView().findViewById(R.id.lyRef1).setVisibility(View.GONE);
                getView().findViewById(R.id.lyRef2).setVisibility(View.GONE);
                getView().findViewById(R.id.ddStatus).setEnabled(false);
            } else {
                getView().findViewById(R.id.lyRef1).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lyRef2).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.ddStatus).setEnabled(true);
            }
            ((Button) getView().findViewById(R.id.ddStatus)).setText(CommonUtils.emptyIfNull(poe.getStatus()));
            ((EditText) getView().findViewById(R.id.txtShippingInfo)).setText(CommonUtils.emptyIfNull(poe.getShippingInfo()));
            ((EditText) getView().findViewById(R.id.txtInvoiceNumber)).setText(CommonUtils.emptyIfNull(poe.getInvoiceNo()));
            ((EditText) getView().findViewById(R.id.txtTrackingId)).setText(CommonUtils.emptyIfNull(poe.getTrackingId()));
            ((EditText) getView().findViewById(R.id.txtReference)).setText(CommonUtils.emptyIfNull(poe.getReference()));
            ((TextView) this.view.findViewById(R.id.txtTotal)).setText("Amount:" + CommonUtils.formatAmount(totAmt));
            ((TextView) this.view.findViewById(R.id.txtTotalQty)).setText("Qty:" + CommonUtils.formatNumber(totQty));
            ((TextView) this.view.findViewById(R.id.txtTotalProduct)).setText("Item: " + CommonUtils.formatNumber(poe.getLstDetails().size()));
            // Supplier binding runs last because it may call bindStocks, which needs the cart rows
            // added above.
            if (!this.partyType.isSupplier())
                bindSupplier();
        }
    }

    /**
     * Offers the STATUS code values with the order's current status preselected; picking one
     * updates both the button text and the order.
     */
    private void selectStatus(final int txtViewId) {
        final List type = getDbService().getCodeValue("STATUS");
        final String[] items = new String[type.size()];
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == -1) {
                    int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (position >= 0) {
                        ((Button) OrderCartDialog.this.getView().findViewById(txtViewId)).setText(((CodeValue) type.get(position)).getValue());
                        OrderCartDialog.this.getMyActivity().getOrder().setStatus(((CodeValue) type.get(position)).getValue());
                    }
                    dialog.dismiss();
                }
            }
        };
        // A status matching no code value leaves selected at -1, so nothing is preselected.
        int selected = -1;
        for (int index = 0; index < type.size(); index++) {
            items[index] = ((CodeValue) type.get(index)).getValue();
            if (items[index] != null && items[index].equals(getMyActivity().getOrder().getStatus()))
                selected = index;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getMyActivity().getResources().getString(R.string.select_order_status)).setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Button) OrderCartDialog.this.getView().findViewById(txtViewId)).setText(((CodeValue) type.get(which)).getValue());
                OrderCartDialog.this.getMyActivity().getOrder().setStatus(((CodeValue) type.get(which)).getValue());
            }
        });
        builder.create().show();
    }

    /**
     * Offers delete or modify for the tapped cart line, identified by the product id stored in its
     * tag.
     */
    protected void onItem(View v) {
        final CharSequence[] items = { "Delete", "Modify" };
        final Integer pId = (Integer) v.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(getAppActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Delete")) {
                    // Removing the line and rebinding redraws the cart and totals without it.
                    OrderCartDialog.this.getMyActivity().getOrder().remove(pId);
                    OrderCartDialog.this.bindView();
                } else if (items[item].equals("Modify")) {
                    PartyOrderDetail order = OrderCartDialog.this.getMyActivity().getOrder().find(pId.intValue());
                    // Before editing, the line's net rate is reset from the product table, with
                    // 0.0 passed as the fallback to asDouble.
                    order.setNetRate(CommonUtils.asDouble(OrderCartDialog.this.getMyActivity().getDbService().getProductByRemoteId(order.getProductId()).getNetRate(), Double.valueOf(0.0D)));
                    // The refresh callback hides the keyboard and rebinds once the product dialog
                    // reports a change.
                    OrderProductDialog prodDlg = OrderProductDialog.createInstance(OrderCartDialog.this.getMyActivity().getOrder(), order, new OnDataChange() {
                        public void refresh() {
                            OrderCartDialog.this.getMyActivity().hideKeyboard();
                            OrderCartDialog.this.bindView();
                        }
                    });
                    OrderCartDialog.this.getMyActivity().showDialog(prodDlg, "orderproduct");
                }
            }
        });
        builder.show();
    }

    private void init() {
    }

    /**
     * Shows all targets for the order's party, whichever products are in the cart.
     */
    private void showTarget(View v) {
        Map<Long, ClientTarget> lst = getMyActivity().getTarget(new Long(getMyActivity().getOrder().getPartyId().intValue()));
        ViewTargetDialog viewTargetDialog = ViewTargetDialog.createInstance(new ArrayList(lst.values()));
        getMyActivity().showDialog(viewTargetDialog, "Target");
    }

    /**
     * Copies shipping info, tracking id, invoice number, remark and reference from the edit fields
     * onto the order, mapping null to empty text. It must run before save or before leaving this
     * screen, or typed values are not on the order.
     */
    private void bindModel() {
        getMyActivity().getOrder().setShippingInfo(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtShippingInfo))));
        getMyActivity().getOrder().setTrackingId(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtTrackingId))));
        getMyActivity().getOrder().setInvoiceNo(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtInvoiceNumber))));
        getMyActivity().getOrder().setRemark(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtRemark))));
        getMyActivity().getOrder().setReference(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtReference))));
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_order_cart, menu);
    }

    /**
     * Share builds the order report. A synced order, when the user lacks ORDER_EDIT, is reported
     * as it stands without saving. Otherwise the form is bound and saved first, and the report
     * runs only if save succeeds.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            if ((getMyActivity().getOrder().getRemoteId() > 0) && (!getMyActivity().hasAccess("ORDER_EDIT"))) {
                ReportAsyncTask task = new ReportAsyncTask(getMyActivity(), ReportAsyncTask.ORDER_REPORT);
                // The report is keyed by the order date and the local order id, so getId must be
                // set, as it is after a save.
                ReportParam param = new ReportParam(getMyActivity().getOrder().getOrderDate(), getMyActivity().getOrder().getId().intValue());
                task.execute(new ReportParam[]{param});
                return super.onOptionsItemSelected(item);
            }
            bindModel();
            if (getMyActivity().save()) {
                ReportAsyncTask task = new ReportAsyncTask(getMyActivity(), ReportAsyncTask.ORDER_REPORT);
                ReportParam param = new ReportParam(getMyActivity().getOrder().getOrderDate(), getMyActivity().getOrder().getId().intValue());
                task.execute(new ReportParam[]{param});
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The form is bound before leaving for the camera so typed text is already on the order.
     */
    public void onCamera(String string) {
        bindModel();
        super.onCamera(string);
    }

    public void onGallery(String string) {
        bindModel();
        super.onGallery(string);
    }

    /**
     * Non-empty recognised speech replaces the remark on both the order and its field.
     */
    protected void onSpeechToText(String speech) {
        super.onSpeechToText(speech);
        if (!CommonUtils.isEmpty(speech)) {
            getMyActivity().getOrder().setRemark(speech);
            ((EditText) getView().findViewById(R.id.txtRemark)).setText(speech);
        }
    }

    /**
     * Routes clicks for every view wired in createView and bindView.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lblTarget:
                showTarget(view);
                break;
            case R.id.img_camera:
                onAttachement();
                break;
            case R.id.lay_img:
                onAttachement();
                break;
            case R.id.rbDist:
                // Choosing distributor drops any warehouse before the supplier list opens.
                getMyActivity().getOrder().setWarehouse(null);
                selectDistributor();
                break;
            case R.id.rbWarehouse:
                // Choosing warehouse drops the supplier before the HO choice opens.
                getMyActivity().getOrder().setSuppiler(null);
                getMyActivity().getOrder().setSuppilerId(null);
                selectHO();
                break;
            case R.id.ddStatus:
                selectStatus(view.getId());
                break;
            // Tapping the field reopens whichever chooser matches the checked radio.
            case R.id.txtDist:
                if (((RadioButton) getView().findViewById(R.id.rbWarehouse)).isChecked())
                    selectHO();
                else
                    selectDistributor();
                break;
            case R.id.btnAdd:
                // The form is bound before opening the product picker, so typed text is already on
                // the order.
                bindModel();
                getMyActivity().openProduct(new Bundle());
                break;
            case R.id.btnSpeak:
                speechToText("Remark");
        }
    }

    /**
     * In modify mode, back asks for confirmation and returns false here; the activity only goes
     * back when the positive button, -1, is pressed.
     */
    public boolean onBackPress() {
        if (getMyActivity().getOrder().isModifyMode()) {
            DialogHelper.showConfirm(getMyActivity(), "Exit", "Please Confirm",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (-1 == which) {
                                getMyActivity().goBack();
                            }

                        }
                    });
            return false;
        }
        return super.onBackPress();
    }

    /**
     * Every access to order state goes through this cast, so the fragment must be hosted by an
     * OrderActivity.
     */
    private OrderActivity getMyActivity() {
        return (OrderActivity) getActivity();
    }

    /**
     * Records the visit type as "P" for phone or "V" for visit; bindView reads the same codes
     * back.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btnPhone:
                getMyActivity().getOrder().setOrderType("P");
                break;
            case R.id.btnVisit:
                getMyActivity().getOrder().setOrderType("V");
                break;
        }
    }

    /**
     * The base class lists attachments from the activity's order file list, so images and
     * signatures added here show up there.
     */
    protected List<OrderFiles> getAttachments() {
        return getMyActivity().getOrderFile();
    }

    protected void bindImages() {
        super.bindImages();
    }

    /**
     * A signature result with a non-null "signature" path becomes an unsynced attachment, and the
     * image strip is redrawn.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == SIGNATURE && resultCode == Activity.RESULT_OK)) {
            String imgPath = data.getStringExtra("signature");
            if (imgPath != null) {
                OrderFiles orderFiles = new OrderFiles();
                orderFiles.setImagePath(imgPath);
                orderFiles.setTimestamp(System.currentTimeMillis());
                orderFiles.setSync(false);
                getMyActivity().getOrderFile().add(orderFiles);
                bindImages();
            }
        }
    }

    protected int getResourceId() {
        return R.layout.order_cart_dialog;
    }

}
