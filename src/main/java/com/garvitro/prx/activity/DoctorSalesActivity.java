/*
 * Hosts the sales screens for one party, looked up from the "contactid" extra, in one of two
 * flows. With the FLOW_STOCK_FROM_PARTY_DETAILS action it fetches the party's invoices and shows
 * InvoiceFragment, or falls back to the closing SalesProductFragment when there are none or
 * parsing fails. Otherwise it adds SalesProductFragment directly. Fragments share sale entries
 * through salesMap, grouped by upper-cased product name, via updateSaleQty, getSales,
 * getSaleToUpdate and getNewOrders, while getSalesData and state restore replace the whole map.
 * Sales survive recreation as strings in the saved bundle, and invoices as the retained
 * non-configuration object.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.HttpTask;
import com.garvitro.prx.fragement.InvoiceFragment;
import com.garvitro.prx.fragement.PartyDeliveryHttpTask;
import com.garvitro.prx.fragement.SalesProductFragment;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Invoice;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.SalesBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DoctorSalesActivity extends AbstractActivity {
    PartyTypeBean partyType;
    ContactData party;
    Integer partyId;
    /**
     * Keyed by product name in upper case, so names differing only in case share one list; each
     * list holds the sale entries for that product.
     */
    private final Map<String,List<SalesBean.SaleProduct>> salesMap = new HashMap<>();
    private List<Invoice> invoices;

    @Override
    public void doCreate(Bundle savedInstanceState) {
        // A missing extra yields 0; the looked-up party must exist, since its party type id is
        // read on the next line.
        partyId = getIntent().getIntExtra("contactid", 0);
        party = getDbService().getContactByRemoteId(partyId);
        partyType = getDbService().getPartyTypesById(party.getPartyTypeId());
        FragmentManager fm = getSupportFragmentManager();

        if("FLOW_STOCK_FROM_PARTY_DETAILS".equalsIgnoreCase(CommonUtils.emptyIfNull(getIntent().getStringExtra("action")))){
            // A fragment already in the container means the activity was recreated; the invoice
            // list is taken from the object returned by onRetainCustomNonConfigurationInstance
            // instead of fetching again (null if none was retained).
            if (fm.findFragmentById(android.R.id.content) != null) {
                invoices = (List<Invoice>) getLastCustomNonConfigurationInstance();
                return;
            }
            getInvoices();
            return;
        }
        // Only added when the container is empty, so a fragment restored after recreation is not
        // duplicated.
        if (fm.findFragmentById(android.R.id.content) == null) {
            SalesProductFragment fragment = new SalesProductFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public PartyTypeBean getPartyType() {
        return partyType;
    }

    public void setPartyType(PartyTypeBean partyType) {
        this.partyType = partyType;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void openClosing() {
        openFragment(android.R.id.content, SalesProductFragment.class, getIntent().getExtras(), "closing");
    }

    public void openInvoices(List<Invoice> rows) {
        // An empty result skips the invoice list and goes straight to the closing screen.
        if(rows.size() == 0){
            openClosing();
            return;
        }
        // Stored before the fragment is added so InvoiceFragment can read it through
        // getInvoiceList.
        invoices = rows;
            final FragmentManager fm = getSupportFragmentManager();
                final InvoiceFragment fragment = new InvoiceFragment();
                fragment.setArguments(getIntent().getExtras());
                fm.beginTransaction().add(android.R.id.content, fragment).commit();
    }

    /**
     * Returns the live list itself, so removals done by removeInvoice are seen by whoever holds
     * it.
     */
    public List<Invoice> getInvoiceList(){
        return invoices;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return invoices;
    }

    public void removeInvoice(Long invoiceId){
        // Stops after the first invoice whose id matches; later duplicates stay in the list.
        for (Iterator<Invoice> invoiceIterator = invoices.iterator(); invoiceIterator.hasNext(); ) {
            Invoice inv =  invoiceIterator.next();
            if(invoiceId.equals(inv.getInvoiceId())){
                invoiceIterator.remove();
                break;
            }
        }
    }

    private void getInvoices() {
        // The party's remote id, not the local one, identifies it to the server.
        RequestParam param = new RequestParam("sales/getInvoices?partyId=" + getParty().getRemoteId());
        HttpTask.Result callback = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                Toast.makeText(DoctorSalesActivity.this, "Error geting invoices" , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(JSONObject result) {
                try {
                    // The invoices are read from the "rows" array of the response; any failure
                    // while parsing or opening shows the error and falls back to the closing
                    // screen.
                    openInvoices(SyncImpl.parseInvoice(result.getJSONArray("rows")));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(DoctorSalesActivity.this, "Error geting invoices" , Toast.LENGTH_SHORT).show();
                    openClosing();
                }
            }

        };
        new PartyDeliveryHttpTask(this, false, true,callback).execute(param);
    }

    public void updateSaleQty(SalesBean.SaleProduct sale) {

        // Same upper-case key as updateSales, so entries land in the same group whichever path
        // created them.
        List<SalesBean.SaleProduct> salesList = salesMap.get(sale.getProduct().toUpperCase());
        if(salesList == null){
            salesList = new ArrayList<>();
            salesMap.put(sale.getProduct().toUpperCase(), salesList);
        }
        // Removes every existing entry with the same product id, not just the first, so afterwards
        // that id appears once in the list. Example: [id 5 qty 2] updated with id 5 qty 4 becomes
        // [id 5 qty 4, updated].
        for (Iterator<SalesBean.SaleProduct> saleProductIterator = salesList.iterator(); saleProductIterator.hasNext(); ) {
            SalesBean.SaleProduct orderProduct1 = saleProductIterator.next();
            if (orderProduct1.getProductId().equals(sale.getProductId())) {
                saleProductIterator.remove();
            }
        }
        sale.setUpdated(true);
        salesList.add(sale);
    }

    /**
     * Returns the live list for that product, or null if no entry for it has been stored.
     */
    public List<SalesBean.SaleProduct> getSales(String product){
        return salesMap.get(product.toUpperCase());
    }

    /**
     * Collects only entries flagged by updateSaleQty; order follows HashMap iteration and is not
     * fixed.
     */
    public List<SalesBean.SaleProduct> getSaleToUpdate(){
        List<SalesBean.SaleProduct> sales = new ArrayList<>();
        for (List<SalesBean.SaleProduct> salesList : salesMap.values()) {
            for (SalesBean.SaleProduct sale : salesList) {
                if(sale.isUpdated()){
                    sales.add(sale);
                }
            }
        }
        return sales;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With an empty map no "data" key is written, which onRestoreInstanceState treats as
        // nothing to restore.
        if(!salesMap.isEmpty()) {
            List<String> data = new ArrayList<>();
            for (List<SalesBean.SaleProduct> saleProductList : salesMap.values()) {
                for (SalesBean.SaleProduct saleProduct : saleProductList) {
                    data.add(saleProduct.asString());
                }
            }
            outState.putStringArray("data", data.toArray(new String[data.size()]));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String[] data = savedInstanceState.getStringArray("data");
        if(data != null) {
            List<SalesBean.SaleProduct> saleProductList = new ArrayList<>();
            for (String inputData : data) {
                saleProductList.add(SalesBean.SaleProduct.fromString(inputData));
            }
            // Rebuilds the map from the decoded entries, replacing whatever it held.
            updateSales(saleProductList);
        }
    }

    public List<SalesBean.SaleProduct> getNewOrders() {
        List<SalesBean.SaleProduct> productList = new ArrayList<>();
        for (List<SalesBean.SaleProduct> salesList : salesMap.values()) {
            for (SalesBean.SaleProduct sale : salesList) {
                // Picks entries with a positive ordered or free quantity, whether or not they were
                // flagged as updated.
                if(sale.getOrderQty() > 0 || sale.getFreeQty() > 0){
                    productList.add(sale);
                }
            }
        }
        return productList;
    }

    public void updateSales(List<SalesBean.SaleProduct> salesProducts) {
        // Clears first, so entries not in the new list, including ones changed through
        // updateSaleQty, are dropped. Duplicate product ids are kept here, unlike in
        // updateSaleQty.
        salesMap.clear();
        for (SalesBean.SaleProduct salesProduct : salesProducts) {
            List<SalesBean.SaleProduct> productList = salesMap.get(salesProduct.getProduct().toUpperCase());
            if(productList == null){
                productList = new ArrayList<>();
                salesMap.put(salesProduct.getProduct().toUpperCase(), productList);
            }
            productList.add(salesProduct);
        }
    }

    public ContactData getParty() {
        return party;
    }

    public void setParty(ContactData party) {
        this.party = party;
    }

    @Override
    protected boolean enableHome() {
        return true;
    }

    public void getSalesData() {
        // Sends the party's remote id, its area id, and today's date formatted as eight-digit
        // yyyyMMdd.
        final RequestParam param = new RequestParam("sales/getsaledata" + "?" + "partyId=" + ((party.getRemoteId())) +
                "&" +
                "areaId=" + party.getAreaId() + "&" +
                "yrMonth="+CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(),"yyyyMMdd"));
        final HttpTask.Result callback = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                Toast.makeText(getMyApp(),getResources().getString(R.string.error)+"!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(JSONObject result) {
                try {
                    // The map is replaced before the fragment is added, so a newly created
                    // SalesProductFragment finds the fetched sales.
                    updateSales(SyncImpl.parseSales(result.getJSONArray("responseListObject")));
                    FragmentManager fm = getSupportFragmentManager();

                    if (fm.findFragmentById(android.R.id.content) == null){
                        SalesProductFragment fragment = new SalesProductFragment();
                        fragment.setArguments(getIntent().getExtras());
                        fm.beginTransaction().add(android.R.id.content, fragment).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getMyApp(),getResources().getString(R.string.error)+"!", Toast.LENGTH_SHORT).show();
                }
            }
        };
        new PartyDeliveryHttpTask(DoctorSalesActivity.this,false,true,callback).execute(param);
    }

}
