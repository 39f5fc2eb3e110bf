/*
 * Creates or edits a party order. doCreate loads a stored order by id, or builds a new one from
 * the contact. It can pre-fill products from intent extras, then shows either the cart fragment or
 * the product picker. Those fragments call back here for the shared order, contact, party type,
 * attachments, product filter and discount policies. save validates the order, then either splits
 * a new order into one stored order per tax group or updates the existing record, queues sync
 * entries and stores attachments. onSaveInstanceState writes the order and attachments, and
 * restore reads them back both in doCreate and in onRestoreInstanceState.
 */
package com.garvitro.prx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.fragement.OrderCartDialog;
import com.garvitro.prx.fragement.OrderProductFragment;
import com.garvitro.prx.fragement.SearchAdapter;
import com.garvitro.prx.model.ClientTarget;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DiscountPolicy;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.model.SalesBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderActivity extends AbstractActivity {

    /**
     * The order being built or edited; fragments read and change it through getOrder, and save
     * persists it.
     */
    private PartyOrder order;
    private ContactData contact;
    private PartyTypeBean partyType;
    /**
     * Attachments that save stamps with the order's id, party and date before storing them.
     */
    private List<OrderFiles> orderFile = new ArrayList<OrderFiles>();

    Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();
    /**
     * Current product filter selections, toggled by onFilterSelect and read by isFilterSelect.
     */
    private final ProductSearchParam searchParam = new ProductSearchParam();
    /**
     * Cache filled once by getDiscountPolicies for the current contact.
     */
    private List<DiscountPolicy> discountPolicies = new ArrayList<DiscountPolicy>();

    @Override
    public void doCreate(Bundle savedInstanceState) {

        // restore runs first so a recreated activity reuses its saved order; the lookup below
        // replaces it only when a positive order id extra is present.
        restore(savedInstanceState);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        orderFile = new ArrayList<OrderFiles>();

        // -1 marks an absent extra; only a positive order id means an existing order is edited.
        final int orderId = getIntent().getIntExtra("order_id", -1);
        final int contactId = getIntent().getIntExtra("contactid", -1);

        if (orderId > 0) {
            order = getDbService().getPartyOrderById(orderId);
            if (order == null) {
                Toast.makeText(OrderActivity.this, getResources().getString(R.string.unable_to_retrieve_order_information), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            contact = getDbService().getContactByRemoteId(order.getPartyId());

            // Attachments are looked up with both the local id and the remote id of the order.
            orderFile.addAll(getDbService().getFileByOrderId(order.getId(), order.getRemoteId()));

        } else {
            contact = getDbService().getContactByRemoteId(contactId);
        }

        // If the party can't be found but the order exists, the order opens in OrderDetailActivity
        // by its remote id (as a Long) instead of this editor; with no order either, an error
        // toast is shown and the activity closes.
        if (contact == null) {
            if (order != null) {

                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("orderId", new Long(order.getRemoteId()));
                intent.putExtra("orderDate", CommonUtils.format(order.getOrderDate()));
                startActivity(intent);
                finish();
                return;
            }
            Toast.makeText(OrderActivity.this, getResources().getString(R.string.invalid_party_information), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // A missing party type gets a default bean with order 1 and availability true, so later
        // calls on partyType such as getCode and isSupplierRequire have an object.
        partyType = getDbService().getPartyTypesById(contact.getPartyTypeId());
        if (partyType == null) {
            partyType = new PartyTypeBean();
            partyType.setOrder(1);
            partyType.setAvailability(true);
        }
        // A new order is a type "V" order with status "New", stamped with the current date and an
        // "HHmm" time (14:05 gives "1405"), with party, area, party type and warehouse copied from
        // the contact.
        if (order == null) {
            getMyApp().log("Order Is null");
            order = new PartyOrder();
            order.setOrderDate(Calendar.getInstance().getTime());
            order.setOrderTime(CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(), "HHmm"));

            order.setPartyId(contact.getRemoteId());
            order.setPartyName(contact.getName());

            order.setAreaId(contact.getAreaId());
            order.setArea(contact.getArea());

            order.setOrderType("V");
            order.setStatus("New");

            order.setPartyType(partyType.getCode());
            order.setPartyTypeId(contact.getPartyTypeId());

            order.setWarehouse(contact.getWarehouse());
        }

        final boolean isSearch = getIntent().getBooleanExtra("search", false);
        // The default 0 means the extra is absent; the supplier type is set only when it is
        // positive.
        if (getIntent().getIntExtra("supplierTypeId", 0) > 0) {
            order.setSupplierTypeId(new Long(getIntent().getIntExtra("supplierTypeId", 0)));
        }
        // Products passed in the intent are resolved against the local product table and added
        // with their order rate, quantity and free quantity, each named by joining name, type and
        // packing with spaces. The cart then opens directly, and the early return also skips the
        // default discount below.
        final List<SalesBean.SaleProduct> products = getIntent().getParcelableArrayListExtra("products");
        if (products != null && products.size() > 0) {
            for (SalesBean.SaleProduct product : products) {

                final Product productById = getDbService().getProductById(product.getProductId().intValue());
                order.addProduct(productById.getRemoteId(),
                        CommonUtils.append(" ", productById.getName(), productById.getType(), productById.getPacking()),
                        product.getOrderRate(),
                        product.getOrderQty(),
                        product.getFreeQty(),
                        0,
                        null);
            }

            openCart(getIntent().getExtras());
            return;

        } else {
            // Fragments are added only when the container is empty; a recreated activity keeps its
            // restored fragment.
            if (fragmentManager.findFragmentById(android.R.id.content) == null) {
                // A stored order (positive local id) goes straight to the cart; a new one starts
                // at the product picker.
                if (getOrder().getId() != null && getOrder().getId() > 0) {
                    openCart(getIntent().getExtras());
                } else {
                    OrderProductFragment orderProductFragment = new OrderProductFragment();
                    orderProductFragment.setArguments(getIntent().getExtras());
                    fragmentManager.beginTransaction().add(android.R.id.content, orderProductFragment).commit();
                }
            }
        }
        // The contact's named discount policy, when one matches, sets the default discount to its
        // range1 value.
        final DiscountPolicy policy = getDiscountPolicy();
        if (policy != null) {
            order.setDiscount(policy.getRange1());
        }
    }

    /**
     * Looks up the policy whose name equals the contact's discount policy, ignoring case. It
     * returns null when no policies exist, when the contact has no policy name, or when no name
     * matches, and the first match wins.
     */
    public DiscountPolicy getDiscountPolicy() {

        final List<DiscountPolicy> lstDiscounts = getDiscountPolicies();

        if (lstDiscounts.isEmpty() || CommonUtils.isEmpty(contact.getDiscountPolicy())) {
            return null;
        }
        for (DiscountPolicy lstDiscount : lstDiscounts) {
            if (lstDiscount.getPolicyname().equalsIgnoreCase(contact.getDiscountPolicy())) {
                return lstDiscount;
            }
        }
        return null;
    }

    /**
     * Receives the range1 value of the policy the user picked in selectDiscount.
     */
    public static interface OnDiscountSelect {
        void onSelect(Double discount);
    }

    /**
     * Lists every policy as its name, its formatted range1 and "%" in a single-choice dialog.
     * Option indexes equal list indexes, so the tapped index maps straight back to its policy,
     * whose range1 goes to the listener after the dialog closes.
     */
    public void selectDiscount(View v, final OnDiscountSelect listener) {
        final List<DiscountPolicy> lstDiscounts = getDiscountPolicies();

        if (lstDiscounts.isEmpty()) {
            Toast.makeText(this, "No Discount Setup !!", Toast.LENGTH_LONG).show();
            return;
        }
        String options[] = new String[lstDiscounts.size()];
        for (int i = 0; i < lstDiscounts.size(); i++) {
            DiscountPolicy policy = lstDiscounts.get(i);
            options[i] = lstDiscounts.get(i).getPolicyname() + " " + CommonUtils.format(policy.getRange1().doubleValue()) + "%";
        }
        new AlertDialog.Builder(OrderActivity.this)
                .setTitle("Select Discount")
                .setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        DiscountPolicy policy = lstDiscounts.get(whichButton);
                        listener.onSelect(policy.getRange1());
                    }
                }).create().show();

    }

    @Override
    public void onBackPressed() {
        // While the order is in modify mode, back asks for confirmation and finishes only on the
        // positive button; otherwise the default back handling runs.
        if (getOrder().isModifyMode()) {
            DialogHelper.showConfirm(this, "Exit", "Please Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        finish();
                    }
                }
            });
            return;
        }
        super.onBackPressed();
    }

    /**
     * Both fragments open into the content container under their own tags, "ordercart" and
     * "orderproduct".
     */
    public void openCart(Bundle args) {
        openFragment(android.R.id.content, OrderCartDialog.class, args, "ordercart");
    }

    public void openProduct(Bundle args) {
        openFragment(android.R.id.content, OrderProductFragment.class, args, "orderproduct");
    }

    public ContactData getContact() {
        return contact;
    }

    /**
     * Returns true only when the order was stored and no follow-up dialog is showing. It returns
     * false on a failed check, on a failed insert, or while the daily-report prompt is open, and
     * that prompt closes the activity itself. Checks run in this order: blocked party (new orders
     * only), empty details, warehouse without party code, supplier required with neither warehouse
     * nor supplier, and editing a synced order from another day without ORDER_EDIT access.
     */
    @SuppressWarnings("UnnecessaryUnboxing")
    public boolean save() {
        // A null or non-positive local id marks an order never stored on the device.
        final boolean newRecord = order.getId() == null || order.getId() <= 0;
        if (newRecord && contact.isBlockOrder()) {
            DialogHelper.showError(OrderActivity.this, getResources().getString(R.string.error),
                    getResources().getString(R.string.block_for_order));
            return false;
        }
        if (getLstOrderDetail().isEmpty()) {
            DialogHelper.showError(OrderActivity.this, getResources().getString(R.string.error),
                    getResources().getString(R.string.please_add_atlease_one_product));
            return false;
        }
        if (!CommonUtils.isEmpty(order.getWarehouse()) && CommonUtils.isEmpty(contact.getPartyCode())) {
            DialogHelper.showError(OrderActivity.this, getResources().getString(R.string.error),
                    getResources().getString(R.string.party_code_missing));
            return false;
        }
        if (partyType.isSupplierRequire() &&
                CommonUtils.isEmpty(order.getWarehouse())
                && (order.getSuppilerId() == null || order.getSuppilerId() <= 0)) {
            DialogHelper.showError(OrderActivity.this, getResources().getString(R.string.error),
                    getResources().getString(R.string.missing_supplier));
            return false;
        }
        // A positive remote id means the order already reached the server; such orders may be
        // changed only on their order date unless the user has ORDER_EDIT.
        if (order.getRemoteId() > 0 && !hasAccess("ORDER_EDIT") && !CommonUtils.isToday(order.getOrderDate())) {
            DialogHelper.showError(this, "Modification not allow", "Order can not be modified now, please contact admin for changes.");
            return false;
        }
        // createOrder sets the order's id on each insert, so a non-positive id afterwards means an
        // insert failed, and createOrder has already shown the error.
        if (newRecord) {
            createOrder(order);
            if (order.getId() == null || order.getId() <= 0) {
                return false;
            }
        } else {
            // An existing order is updated as one record without splitting, then queued for sync.
            getDbService().insertUpdateOrder(order);
            getDbService().sync("order", order.getId());
        }

        // A real-time upload is tried only when online and the party's remote id is not a
        // temporary one; otherwise only the queued sync entry remains.
        boolean isTemp = getDbService().isTempId(contact.getRemoteId());
        if (HttpUtils.isOnline(this) && !isTemp) {
            new SyncImpl(getMyApp()).saveRealTime(new IdValue(order.getId(), "order"));
        }

        // Every attachment gets the order's current id, party and date plus a fresh timestamp.
        // After a split save that id belongs to the last group stored.
        for (OrderFiles files : getOrderFile()) {
            files.setOrderId(order.getId());
            files.setPartyId(order.getPartyId());
            files.setFileDate(order.getOrderDate());
            files.setTimestamp(System.currentTimeMillis());
            files.setFileType("orderFiles");

            getDbService().insertUpdateOrderFiles(files);
            getDbService().sync("orderFiles", files.getId());
        }

        // A new "V" order asks about a daily report: yes opens DcrActivity for the party, and
        // either answer finishes this activity, so save returns false here.
        if (newRecord && "V".equalsIgnoreCase(order.getOrderType())) {
            DialogHelper.showConfirm(this, "Order Saved !!", "Do you want to add Daily report ? ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        ContactData contact = getDbService().getContactByRemoteId(order.getPartyId());
                        Intent intent = new Intent(OrderActivity.this, DcrActivity.class);
                        intent.putExtra("contactid", contact.getRemoteId());
                        finish();
                        startActivity(intent);
                    } else {
                        finish();
                    }
                }
            });
            return false;
        }
        Toast.makeText(this, "Order Saved !!", Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Groups the details by tax group. Only internal orders (non-empty warehouse) keep a non-blank
     * tax group; all others go under "NA", so a non-internal order yields one group. Each group is
     * saved as its own order by reusing this.order: its detail list is replaced, the amount
     * recomputed and the id cleared, so the insert makes a new record. Example: an internal order
     * with details in two tax groups yields two orders timed one and two minutes after now.
     */
    private void createOrder(PartyOrder order) {

        Calendar now = Calendar.getInstance();
        final Map<String, List<PartyOrderDetail>> listMap = new HashMap<String, List<PartyOrderDetail>>();

        for (PartyOrderDetail detail : this.order.getLstDetails()) {
            final boolean isInternal = !CommonUtils.isEmpty(order.getWarehouse());
            if (!isInternal || CommonUtils.isEmpty(detail.getTaxGroup())) {
                detail.setTaxGroup("NA");
            }
            List<PartyOrderDetail> details = listMap.get(detail.getTaxGroup());
            if (details == null) {
                details = new ArrayList<PartyOrderDetail>();
                listMap.put(detail.getTaxGroup(), details);
            }
            details.add(detail);
        }
        // The contact's remote id is read again from the database by local id and becomes the
        // party id of every split order.
        contact.setRemoteId(getDbService().getContactRemoteId(contact.getId()));
        getDbService().isTempId(contact.getRemoteId());
        this.order.setPartyId(contact.getRemoteId());
        for (Map.Entry<String, List<PartyOrderDetail>> entry : listMap.entrySet()) {

            boolean hasQty = false, hasFreeQty = false, hasStock = false;
            final List<PartyOrderDetail> values = entry.getValue();

            // Clearing a detail's id makes it save as a new row; a positive quantity alone decides
            // the status, so the walk stops there.
            for (PartyOrderDetail value : values) {
                value.setId(null);//Create New Record
                if (value.getQty() > 0) {
                    hasQty = true;
                    break;
                }
                if (value.getFreeQty() > 0) {
                    hasFreeQty = true;
                }
                if (value.getStock() > 0) {
                    hasStock = true;
                }
            }

            // Status is "Stock" only when no detail in the group has a quantity or free quantity
            // but at least one has stock, e.g. qty 0, free 0, stock 3; every other case is "New".
            if (hasQty || hasFreeQty) {
                this.order.setStatus("New");
            } else if (hasStock) {
                this.order.setStatus("Stock");
            } else {
                this.order.setStatus("New");
            }

            this.order.getLstDetails().clear();
            this.order.getLstDetails().addAll(values);
            this.order.updateAmount();
            this.order.setId(null); //Create New ID
            //Each split order gets a time one minute later than the previous one
            now.add(Calendar.MINUTE, 1);
            this.order.setOrderTime(CommonUtils.formatDateForDisplay(now.getTime(), "HHmm"));
            getDbService().insertUpdateOrder(this.order);
            // Stops at the first failed insert; groups stored before it stay saved and queued.
            if (this.order.getId() == null || this.order.getId() <= 0) {
                DialogHelper.showError(OrderActivity.this, getResources().getString(R.string.error), getString(R.string.error_while_saving_order));
                return;
            }
            getDbService().sync("order", this.order.getId());
        }
    }

    public void setContact(ContactData contact) {
        this.contact = contact;
    }

    public PartyOrder getOrder() {
        return order;
    }

    public void setOrder(PartyOrder order) {
        this.order = order;
    }

    /**
     * Returns the order's own detail list, so changes through it change the order.
     */
    public List<PartyOrderDetail> getLstOrderDetail() {
        return order.getLstDetails();
    }

    public List<OrderFiles> getOrderFile() {
        return orderFile;
    }

    public void setOrderFile(List<OrderFiles> orderFile) {
        this.orderFile = orderFile;
    }

    public PartyTypeBean getPartyType() {
        return partyType;
    }

    public void setPartyType(PartyTypeBean partyType) {
        this.partyType = partyType;
    }

    public Map<Long, ClientTarget> getTarget(Long clientId) {
        return getDbService().getPartyTarget(clientId);
    }

    public ProductSearchParam getFilter() {
        return searchParam;
    }

    /**
     * Toggles a value in the named filter set. A value already present is removed and false is
     * returned. Otherwise it is added, first clearing the set when addOnly is true, and add's
     * result is returned. Example: category {A}, select B with addOnly gives {B} and true;
     * selecting B again gives {} and false. An unknown name changes nothing and returns false.
     */
    public boolean onFilterSelect(String name, String constraint, boolean addOnly) {
        boolean updated = false;
        if ("category".equalsIgnoreCase(name)) {
            if (!getFilter().category.remove(constraint)) {
                if (addOnly) {
                    getFilter().category.clear();
                }
                updated = getFilter().category.add(constraint);
            }
        }
        if ("mfg".equalsIgnoreCase(name)) {
            if (!getFilter().mfg.remove(constraint)) {
                if (addOnly) {
                    getFilter().mfg.clear();
                }
                updated = getFilter().mfg.add(constraint);
            }
        }
        if ("packing".equalsIgnoreCase(name)) {
            if (!getFilter().packing.remove(constraint)) {
                if (addOnly) {
                    getFilter().packing.clear();
                }
                updated = getFilter().packing.add(constraint);
            }
        }
        if ("type".equalsIgnoreCase(name)) {
            if (!getFilter().types.remove(constraint)) {
                if (addOnly) {
                    getFilter().types.clear();
                }
                updated = getFilter().types.add(constraint);
            }
        }
        return updated;
    }

    /**
     * Names other than category, mfg, packing and type always report false.
     */
    public boolean isFilterSelect(String name, String constraint) {
        if ("category".equalsIgnoreCase(name)) {
            return getFilter().category.contains(constraint);
        }
        if ("mfg".equalsIgnoreCase(name)) {
            return getFilter().mfg.contains(constraint);
        }
        if ("packing".equalsIgnoreCase(name)) {
            return getFilter().packing.contains(constraint);
        }
        if ("type".equalsIgnoreCase(name)) {
            return getFilter().types.contains(constraint);
        }
        return false;
    }

    /**
     * Selected values for each filter, one set per name that onFilterSelect and isFilterSelect
     * accept.
     */
    public static class ProductSearchParam {
        public String ss;
        public Set<String> mfg = new HashSet<String>();
        public Set<String> category = new HashSet<String>();
        public Set<String> packing = new HashSet<String>();
        public Set<String> types = new HashSet<String>();
    }

    /**
     * Sets a query that lists the distinct values of one product column for saleable products,
     * skipping both SQL NULL and the text 'null', sorted by that column, with a constant -1 as
     * _id. An unknown name leaves param unchanged.
     */
    public static void updateFilter(String name, CharSequence constraint, SearchAdapter.SqlParam param) {
        if (name.equalsIgnoreCase("category")) {
            param.setSql("select distinct -1 as _id,category from  product where  category is not null and category <> 'null'   And saleable=1 ");
            param.setOrderBy("category");
        }
        if (name.equalsIgnoreCase("mfg")) {
            param.setSql("select distinct -1 as _id,manufacture from  product where  manufacture is not null and manufacture <> 'null'   And saleable=1 ");
            param.setOrderBy("manufacture");
        }
        if (name.equalsIgnoreCase("type")) {
            param.setSql("select distinct -1 as _id,product_type  from product where  product_type is not null and product_type <> 'null'  And saleable=1 ");
            param.setOrderBy("product_type");
        }
        if (name.equalsIgnoreCase("packing")) {
            param.setSql("select distinct -1 as _id,packing  from product where packing is not null  and packing <> 'null'  And saleable=1 ");
            param.setOrderBy("packing");
        }
    }

    /**
     * Loads the policies for the contact's state, city and party type once, then serves the cache
     * while the "discount" flag stays set; contact must already be set.
     */
    public List<DiscountPolicy> getDiscountPolicies() {
        if (!isLoaded("discount")) {
            discountPolicies = getDbService().getDiscountPolicy(contact.getState(), contact.getCity(),contact.getPartyTypeId());
            loaded("discount");
        }
        return discountPolicies;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save Current State
        outState.putSerializable("order", order);
        // Attachments are stored as an array, which restore turns back into a list.
        outState.putSerializable("attachments", orderFile.toArray(new OrderFiles[orderFile.size()]));
    }


    /**
     * Does nothing for a null bundle; the saved array is copied into a new ArrayList so
     * attachments can be added later.
     */
    private void restore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            order = (PartyOrder) savedInstanceState.getSerializable("order");
            orderFile = new ArrayList<OrderFiles>(Arrays.asList((OrderFiles[]) savedInstanceState.getSerializable("attachments")));
            getMyApp().log("Restore called " + order);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved order and attachments are applied again over what
        // doCreate set.
        restore(savedInstanceState);
    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
