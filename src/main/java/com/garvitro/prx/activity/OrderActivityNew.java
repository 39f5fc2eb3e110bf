/*
 * Loads or creates a party order from the intent extras, shows the product-picking tabs, and saves
 * the result. doCreate resolves the order and its contact: an order_id above 0 loads a stored
 * order and its party, and otherwise the contactid is used to find an order already made for that
 * contact today. When no order is found, a new visit order ("V") is built from the contact. A
 * missing contact closes the screen before any tabs are built. The public getters expose the
 * shared order, contact, party type and attached files. save() stores the order and its files,
 * adds a day-report visit for a new visit order, and then starts a background sync.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.adapter.OrderTabAdapter;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderActivityNew extends AbstractActivity {

    ViewPager viewPager;
    OrderTabAdapter orderTabAdapter;
    private ContactData contact;
    private PartyOrder order;
    /**
     * Files attached while this screen is open; save() stamps each one with the order's party,
     * date, timestamp and type "order" before storing it.
     */
    private List<OrderFiles> orderFile;
    /**
     * Party type of the contact; when none is stored, doCreate puts in a default with order 1 and
     * availability true.
     */
    private PartyTypeBean partyType;

    @Override
    protected void doCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_order_new);
        orderFile = new ArrayList<OrderFiles>();

        // Both extras default to -1, so only a positive order_id takes the path that loads an
        // existing order.
        int orderId = getIntent().getIntExtra("order_id", -1);
        int contactId = getIntent().getIntExtra("contactid", -1);
        if (orderId > 0) {
            order = getDbService().getPartyOrderById(orderId);
            // A stored order's party is looked up by remote id, while the new-order path below
            // looks up the contact by its local id.
            contact = getDbService().getContactByRemoteId(order.getPartyId());
        } else {
            contact = getDbService().findContactById(contactId);
            // Reuses the order already made today for this contact, if there is one, instead of
            // starting a second one.
            order = getDbService().getTodayOrder(Calendar.getInstance().getTime(), contactId);

        }

        // Either branch can leave contact null; finish() plus return stops everything below from
        // dereferencing it.
        if (contact == null) {
            Toast.makeText(this, getResources().getString(R.string.invalid_party_information), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        partyType = getDbService().getPartyTypesById(contact.getPartyTypeId());
        if (partyType == null) {
            partyType = new PartyTypeBean();
            partyType.setOrder(1);
            partyType.setAvailability(true);
        }

        // A new order is dated now and its time is formatted as HHmm, so 14:05 becomes "1405". It
        // starts as type "V" with status "New", and its party and area fields are copied from the
        // contact.
        if (order == null) {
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

        }

        viewPager = (ViewPager) findViewById(R.id.AlertViewPager);
        orderTabAdapter = new OrderTabAdapter(getSupportFragmentManager(), OrderActivityNew.this, getIntent());
        viewPager.setAdapter(orderTabAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Tabs are added as all, category, recent; onTabSelected maps the tab position straight to
        // a page index, so this order must match the adapter's pages.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.all)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.category)));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.recent));


        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Swipes move the selected tab, and the tab listener below moves the page, keeping the two
        // in step in both directions.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        initToolBar((Toolbar) findViewById(R.id.toolbar), getResources().getString(R.string.select_products));

    }

    /**
     * Return contact for order
     */
    public ContactData getContact() {

        return contact;
    }


    /**
     * Returns true only when the order ends up with a positive id after storing; every failure
     * path shows an error dialog and returns false.
     */
    public boolean save() {
        // An order with no id or a non-positive id counts as new; only new orders can get status
        // "Stock" or a day-report entry.
        boolean isCreateDcr = false;
        if (order.getId() == null || order.getId() <= 0)
            isCreateDcr = true;
        // An order with no detail lines is rejected before anything is written.
        if (getLstOrderDetail().isEmpty()) {
            DialogHelper.showError(OrderActivityNew.this, getResources().getString(R.string.order), getResources().getString(R.string.please_add_atlease_one_product));
            return false;
        }
        // For example, a new order with amount 0 is stored with status "Stock" instead of "New".
        if (isCreateDcr && order.getOrderAmount() <= 0)
            order.setStatus("Stock");
        getDbService().insertUpdateOrder(order);
        // The id is checked again after storing; a missing or non-positive id is treated as a
        // failed save and falls through to the error dialog.
        if (order.getId() != null && order.getId() > 0) {
            getDbService().sync("order", order.getId());
            for (OrderFiles file : getOrderFile()) {
                file.setPartyId(order.getPartyId());
                file.setFileDate(order.getOrderDate());
                file.setTimestamp(System.currentTimeMillis());
                file.setFileType("order");
                getDbService().insertUpdateOrderFiles(file);
                getDbService().sync("OrderFiles", file.getId());
            }

            // Only new visit-type orders ("V", in any case) add a visit to today's day report.
            if (isCreateDcr && "V".equalsIgnoreCase(order.getOrderType())) {
                DCR currentDcr = null;
                boolean isLastDcr = true;
                ContactData orderContact = getDbService().getContactByRemoteId(order.getPartyId());
                List<DCR> dcrs = getDbService().getDcrByDate(Calendar.getInstance().getTime());
                // Scans today's reports: an F report in the order's area becomes the current one,
                // and a later match replaces an earlier one. Any L report blocks the update.
                for (DCR dcr : dcrs) {
                    if (dcr.getWorkTypeEnum().equals(WorkTypeENUM.F))
                        if (order.getAreaId() == dcr.getAreaId())
                            currentDcr = dcr;
                    if (dcr.getWorkTypeEnum().equals(WorkTypeENUM.L))
                        isLastDcr = false;
                }
                // With no L report today, the matching F report is reused or a new one is made;
                // either way its area and date are reset from the order.
                if (isLastDcr) {

                    if (currentDcr == null)
                        currentDcr = new DCR();
                    currentDcr.setAreaId(order.getAreaId());
                    currentDcr.setArea(order.getArea());
                    currentDcr.setDcrDate(Calendar.getInstance().getTime());
                    // Takes its work type from the first F entry in the stored work-type list; if
                    // there is none, the work-type fields are left as they were.
                    for (WorkType value : getDbService().getWorkTypeIdValue()) {
                        if (value.getType().equals(WorkTypeENUM.F)) {
                            currentDcr.setWorkType(value.getValue());
                            currentDcr.setWorkTypeEnum(value.getType());
                            currentDcr.setWorkTypeId(value.getId());
                            break;
                        }
                    }
                    // Adds the party as a visit, carrying the current time, the order's location,
                    // its area and a remark holding the order amount.
                    DcrContact dcrInfo = currentDcr.addContact(orderContact, true);
                    dcrInfo.setVisitTime(CommonUtils.formatTime(Calendar.getInstance().getTime()));
                    dcrInfo.setPartyTypeId(contact.getPartyTypeId());
                    dcrInfo.setLat(order.getLat());
                    dcrInfo.setLang(order.getLongitude());
                    dcrInfo.setRemark("Received Order worth " + order.getOrderAmount());
                    dcrInfo.setContactId(order.getPartyId());
                    dcrInfo.setAreaId(order.getAreaId());
                    dcrInfo.setWorkArea(order.getArea());

                    // Adds one product entry per order line; it is available when stock is above
                    // 0, so stock 3 gives true and stock 0 gives false.
                    for (PartyOrderDetail d : order.getLstDetails()) {
                        DcrProduct p = new DcrProduct();
                        p.setProductId(d.getProductId());
                        p.setAvailable(d.getStock() > 0 ? true : false);
                        dcrInfo.addProduct(p);
                    }
                    getDbService().insertUpdateDcr(currentDcr, true);
                }
            }
            // Runs after every successful save, whether or not a day report was written.
            SyncImpl.forceSyncInBackground(getMyApp());
            return true;
        }

        DialogHelper.showError(OrderActivityNew.this, getResources().getString(R.string.error), getString(R.string.error_while_saving_order));
        return false;
    }

    /**
     * Set contact for order
     */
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
     * Get list of products with value submitted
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

    @Override
    protected boolean enableHome() {
        return true;
    }

}
