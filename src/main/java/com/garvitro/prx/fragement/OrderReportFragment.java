/*
 * Shows one month's orders as a sectioned list. onActivityCreated sets the current month and an
 * empty adapter. getOrderData then requests the orders for the chosen month and user; its callback
 * parses the rows into lst and fills the adapter with a summary entry followed by per-day headers
 * and orders. The month and user buttons change the filter and fetch again, while the grouping
 * dialog rebuilds the adapter from lst through group() without a new request. Tapping an order
 * opens its detail screen with its fields passed as extras.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.OrderDetailActivity;
import com.garvitro.prx.activity.OrderReportActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own filter buttons and list taps. Its fields hold the loaded orders and the
 * current filters, which the fetch, the dialogs and the adapter all share.
 */
public class OrderReportFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Orders parsed from the last reply, without header entries. The grouping dialog regroups from
     * this list, so it shows nothing until getOrderData has filled it.
     */
    List<PartyOrder> lst = new ArrayList<PartyOrder>();
    PartyOrder order;
    Product product;
    Map<Integer, View> expView = new HashMap<Integer, View>();
    OrderAdapter mAdapter;
    /**
     * Reportee code id sent as the u parameter. It starts at 0, so requests carry u=0 until a user
     * is picked.
     */
    Integer userId = 0;
    private OnDataChange dataChangeListner;
    /**
     * First day of the selected month in CommonUtils.format form. It is both the month parameter
     * of the request and the value matched to preselect an entry in the month dialog.
     */
    private String yrMonth;
    DbInvoker dbService;
    ContactData contact;
    /**
     * Party types keyed by id, loaded from the local database when the activity is created.
     * getRowView reads it for each row's icon letter and colour.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();

    @Override
    protected int getResourceId() {
        return R.layout.order_report;
    }

    public OrderReportActivity getMyActivity() {
        return (OrderReportActivity) getActivity();
    }

    /**
     * Sets up the toolbar, buttons and initial month, then either closes the screen when offline
     * or attaches an empty adapter and starts the first fetch. The adapter must exist before
     * getOrderData runs because the reply is written into it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.order_report));
        partyTypes.putAll(getDbService().getPartyTypesMap());
        getView().findViewById(R.id.btnMonth).setOnClickListener(this);
        getView().findViewById(R.id.btnUserFilter).setOnClickListener(this);
        Calendar cal = Calendar.getInstance();
        // Day is set to 1 so yrMonth names the month and matches the values built in selectMonth.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        yrMonth = CommonUtils.format(cal.getTime());
        ((Button) getView().findViewById(R.id.btnMonth)).setText("" + CommonUtils.formatDateForDisplay(cal.getTime(), "MMM yy"));


        // Without a connection no request is sent, and the activity is finished after the toast.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.oops_no_internet_connection_found),
                    Toast.LENGTH_SHORT).show();
            getMyActivity().finish();
        } else {
            ListView lst = (ListView) getView().findViewById(R.id.lstArea);
            List<PartyOrder> parties = new ArrayList<PartyOrder>();
            mAdapter = new OrderAdapter(getAppActivity(), R.layout.order_list_item, new ArrayList<PartyOrder>());
            lst.setAdapter(mAdapter);
            lst.setOnItemClickListener(this);
            getOrderData();
        }

    }

    /**
     * Builds the request from the current filters and sends it. The callback replaces lst and the
     * adapter contents every time, so calling this again after a filter change refreshes the list.
     */
    public void getOrderData() {
        RequestParam param = null;
        // With userId 0 and the default month the URL is
        // common/getOrdersData/?month=<yrMonth>&u=0. The other branches apply only when a filter
        // is null.
        if (yrMonth != null && userId != null) {
            param = new RequestParam("common/getOrdersData/?month=" + yrMonth + "&u=" + userId);
        } else if (yrMonth != null) {
            param = new RequestParam("common/getOrdersData/?month=" + yrMonth);
        } else {
            param = new RequestParam("common/getOrdersData/");
        }
        HttpTask.Result<JSONObject> callback = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable e) {
                // An error that arrives after the view is gone is ignored, so no dialog opens over
                // a closed screen.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error) + " ", getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + e.getMessage());
            }

            private void addCounter(Map<String, Integer> orderCount, String key, int value) {
                Integer count = orderCount.get(key);
                if (count == null) {
                    count = 0;
                }
                orderCount.put(key, count + value);
            }

            private int getCounter(Map<String, Integer> orderCount, String key) {
                Integer count = orderCount.get(key);
                if (count == null) {
                    return 0;
                }
                return count;
            }

            @Override
            public void onComplete(JSONObject mReults) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                Map<String, String> params = new HashMap<String, String>();
                JSONArray array = new JSONArray();

                // ids records each order id seen, which both drops repeated rows and gives the
                // order count. parties records name-area pairs for the client count.
                Set<Integer> ids = new HashSet<Integer>();
                Set<String> parties = new HashSet<String>();
                double orderTotalAmount = 0;
                double invTotalAmount = 0;

                try {
                    array = mReults.getJSONArray("rows");
                    if (array != null) {
                        // lst is cleared only once a rows array was read, and it is then refilled
                        // in reply order.
                        lst.clear();
                        for (int cnt = 0; cnt < array.length(); cnt++) {
                            JSONObject json = array.getJSONObject(cnt);
                            PartyOrder p = new PartyOrder();
                            // A row whose orderid was already seen is skipped before any field is
                            // read, so duplicates add nothing to the totals or the list.
                            if (!ids.add(json.getInt("orderid"))) continue;
                            p.setCity(json.getString("city"));
                            p.setContactNumber(json.getString("contactnumber"));
                            p.setOrderDate(CommonUtils.toDate(json.getString("orderdate"), "dd/MM/yyyy"));
                            p.setPartyType(json.getString("partytype"));
                            p.setId(json.getInt("orderid"));
                            p.setRemark(json.getString("remark"));
                            p.setDeliveryDate(CommonUtils.toDate(json.getString("deliverydate")));
                            p.setInvoiceDate(CommonUtils.toDate(json.getString("invoicedate")));
                            p.setOrderAmount(json.getDouble("amount"));
                            p.setArea(json.getString("area"));
                            p.setStatus(json.getString("status"));
                            p.setUserName(json.getString("fsname"));
                            p.setPartyName(json.getString("partyname"));
                            // Clients are counted by name plus area, so the same name in two areas
                            // counts as two clients.
                            parties.add(p.getPartyName() + "-" + p.getArea());
                            p.setOrderTime(json.getString("ordertime"));
                            p.setInvoiceNo(json.getString("invoicenum"));
                            p.setOrderNumber(json.getString("ordernum"));
                            p.setRemark(json.getString("remark"));
                            p.setSpecialization(json.getString("specialization"));
                            // invamount is read as text and converted with a default of 0, which
                            // feeds both the invoice total and the greater-than-0 display checks.
                            p.setInvAmount(CommonUtils.asDouble(json.getString("invamount"), new Double(0)));
                            orderTotalAmount += p.getOrderAmount();
                            invTotalAmount += p.getInvAmount();
                            // partytypeid may be JSON null. In that case the id stays unset and
                            // the row is drawn without a party type icon.
                            if (!json.isNull("partytypeid")) {
                                p.setPartyTypeId(json.getInt("partytypeid"));
                            }
                            lst.add(p);
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error the rows parsed so far stay in lst, and the list below is
                    // still rebuilt from them.
                    DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error) + " ", getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + e.getMessage());
                }
                List<PartyOrder> all = new ArrayList<PartyOrder>();
                // The first entry is a summary header holding totals over all kept orders. It gets
                // no title or date, which is how getHeaderView tells it apart.
                PartyOrder header = new PartyOrder();
                header.setHeader(true);
                // The order total counts each distinct order id once, while the order and invoice
                // values are sums over the kept rows.
                header.setTotalOrder(ids.size());
                header.setTotalValue(orderTotalAmount);
                header.setTotalInvAmount(invTotalAmount);
                header.setTotalParty(parties.size());
                all.add(header);
                String oDayNo = null;
                // A date header is inserted whenever an order's formatted date differs from the
                // previous order's. For example, dates 1st, 1st, 2nd give summary, header 1st,
                // order, order, header 2nd, order. Rows of one day form a single section only if
                // they arrive together.
                for (PartyOrder o : lst) {
                    if (oDayNo == null || !oDayNo.equals(CommonUtils.format(o.getOrderDate()))) {
                        header = new PartyOrder();
                        header.setHeader(true);
                        header.setOrderDate(o.getOrderDate());
                        all.add(header);
                    }
                    oDayNo = CommonUtils.format(o.getOrderDate());
                    o.setHeader(false);
                    all.add(o);
                }
                mAdapter.clear();
                mAdapter.addAll(all);
                // The empty state is decided from lst rather than from the adapter, because the
                // adapter always holds at least the summary entry.
                if (lst.size() <= 0) {
                    getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.lstArea).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
                    getView().findViewById(R.id.lstArea).setVisibility(View.VISIBLE);
                }
            }

        };

        // The request runs on the thread-pool executor, and its outcome comes back through the
        // callback above.
        new PartyDeliveryHttpTask(getMyActivity(), false, true, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RequestParam[]{param});
    }

    /**
     * Adapter over a mixed list of header and order entries. Both kinds inflate the same
     * order_list_item layout, and each view method hides the part of it that does not apply.
     */
    class OrderAdapter extends AbstractSectionAdapter<PartyOrder> {

        View view;
        int resourceId;
        Context context;

        public OrderAdapter(Context context, int textViewResourceId, List<PartyOrder> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.resourceId = textViewResourceId;
        }

        /**
         * Inflates without attaching to parent; the list view attaches the returned row itself.
         */
        public View getRView(Context context, ViewGroup parent, int position) {
            return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resourceId, parent, false);
        }

        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Three header kinds share this view: the summary at position 0, titled group headers
            // from group() whose order date is unset, and day headers from onComplete that carry
            // an order date. A group header at position 0 has a title, so it falls through to the
            // title branch.
            PartyOrder item = getItem(position);
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            // The order body and both work labels are hidden so that only the date line shows.
            convertView.findViewById(R.id.listLayout).setVisibility(View.GONE);
            convertView.findViewById(R.id.lblWorkType).setVisibility(View.GONE);
            convertView.findViewById(R.id.lblWorkWith).setVisibility(View.GONE);
            // Position 0 without a title is the summary line; its invoice value is shown only when
            // the total is above 0.
            if(position==0 && item.getTitle()==null){
                String invText="";
                if(item.getTotalInvAmount()>0){
                    invText=" Invoice Value :"+item.getTotalInvAmount();
                }
                String txt="Order: "+"  "+item.getTotalOrder()+" Client: "+" "+item.getTotalParty()+"  Order Value: "+" "+CommonUtils.formatAmount(item.getTotalValue())+invText;
                ((TextView) convertView.findViewById(R.id.lblDate)).setText(txt);
            }else if(item.getOrderDate()==null || item.getOrderDate().equals("null")){
                ((TextView) convertView.findViewById(R.id.lblDate)).setText("" + CommonUtils.emptyIfNull(item.getTitle()));

            }else {
                ((TextView) convertView.findViewById(R.id.lblDate)).setText("" + CommonUtils.toUserFriendlyDate(context, item.getOrderDate(), null, true));
            }
            return convertView;
        }


        @Override
        View getRowView(int position, View convertView, ViewGroup parent) {
            PartyOrder item = getItem(position);
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }
            // Hides the header half of the shared layout so only the order fields show.
            convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
            PartyTypeBean ptb = null;
            // Only a positive party type id is looked up; 0 or unset leaves ptb null and the icon
            // cleared.
            if (item.getPartyTypeId() != null && item.getPartyTypeId() > 0) {
                ptb = partyTypes.get(item.getPartyTypeId());
            }
            ((TextView) convertView.findViewById(R.id.txtName)).setText("" + item.getPartyName() + " "+item.getArea()+" "+item.getCity());
            // A null specialization hides the field; any other value, including empty text, shows
            // it.
            if (item.getSpecialization() != null) {
                convertView.findViewById(R.id.txtSpeci).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.txtSpeci)).setText("" + CommonUtils.emptyIfNull(item.getSpecialization()));
            } else {
                convertView.findViewById(R.id.txtSpeci).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.txtInvoiceNo)).setText(getMyActivity().getResources().getString(R.string.no)+": " + item.getOrderNumber());
            ((TextView) convertView.findViewById(R.id.txtReceivedby)).setText("" + item.getUserName());
            ((TextView) convertView.findViewById(R.id.txtAmount)).setText("Order Amt " + CommonUtils.formatAmount(item.getOrderAmount()));
            ((TextView) convertView.findViewById(R.id.txtStatus)).setText("" + CommonUtils.emptyIfNull(item.getStatus()));
            ((TextView) convertView.findViewById(R.id.txtRemark)).setText("" + CommonUtils.emptyIfNull(item.getRemark()));
            // The invoice amount is shown only when positive; otherwise the field is cleared so a
            // recycled view does not keep old text.
            if(item.getInvAmount()>0) {
                ((TextView) convertView.findViewById(R.id.txtInvoiceAmt)).setText(CommonUtils.emptyIfNull("Inv Amt "+item.getInvAmount()));
            }else{
                ((TextView) convertView.findViewById(R.id.txtInvoiceAmt)).setText("");

            }
            ((TextView) convertView.findViewById(R.id.txtLastVisit)).setText("" + CommonUtils.formatTime(CommonUtils.toTime(item.getOrderTime()), "hh:mm a"));

            ImageView img = (ImageView) convertView.findViewById(R.id.imgDcs);
            // With a party type, the icon shows the first character of its label over the type's
            // colour.
            if (ptb != null) {
                // Color.parseColor throws on a colour code it cannot read; that exception is
                // caught and the background is left as it was.
                if(!CommonUtils.isEmpty(ptb.getColorCode())){
                    try {
                        convertView.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(ptb.getColorCode()));
                    } catch (Exception e) {
                    }
                }
                ((TextView) convertView.findViewById(R.id.txtIcon)).setText(ptb.getLabel().substring(0, 1));
            } else {
                // With no party type, the icon is blanked with a transparent background and no
                // letter.
                convertView.findViewById(R.id.txtIconBg).setBackgroundColor(Color.TRANSPARENT);
                ((TextView) convertView.findViewById(R.id.txtIcon)).setText("");
            }
            return convertView;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every menu item opens the grouping dialog, since the selected item is not checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        selectOrder();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers grouping of the loaded orders by speciality, area or party. The adapter is refilled
     * from lst with the output of group(), so the summary and day headers are replaced until the
     * next fetch.
     */
    public void selectOrder() {
        List<IdValue> items = new ArrayList<IdValue>();
        IdValue sepeciality = new IdValue(1, getMyActivity().getResources().getString(R.string.speciality));
        IdValue area = new IdValue(2, getMyActivity().getResources().getString(R.string.area));
        IdValue parties = new IdValue(3, getMyActivity().getResources().getString(R.string.parties));
        IdValue weekdays = new IdValue(4, "Week Days");
        items.add(sepeciality);
        items.add(area);
        items.add(parties);

        // Labels are copied from the IdValue list in order, so dialog index i reaches switch case
        // i below.
        String[] menuItems = new String[items.size()];
        int cnt = 0;
        for (IdValue v : items) {
            menuItems[cnt] = v.getValue();
            cnt++;
        }

        new AlertDialog.Builder(getMyActivity()).setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 'which' is the index of the selected item
                switch (which) {
                    case 0:
                        mAdapter.clear();
                        mAdapter.addAll(bySpeciality(lst));
                        break;
                    case 1:
                        mAdapter.clear();
                        mAdapter.addAll(byArea(lst));
                        break;
                    case 2:
                        mAdapter.clear();
                        mAdapter.addAll(byParty(lst));
                        break;
                    case 3:
                        mAdapter.clear();
                        break;
                }
            }
        }).create().show();
    }


    /**
     * Routes clicks from the two filter buttons; clicks from other views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMonth:
                selectMonth();
                break;
            case R.id.btnUserFilter:
                selectUser();
                break;
        }
    }

    /**
     * Offers the current month and the 11 before it and preselects the one equal to yrMonth, or
     * the first if none matches. Choosing an entry stores its value, updates the button label and
     * fetches again.
     */
    private void selectMonth() {
        final String values[] = new String[12];
        final String label[] = new String[12];
        Calendar cal = Calendar.getInstance();
        int select = 0;
        // Each entry is the first day of a month, stepping the calendar back one month per entry
        for (int cnt = 0; cnt < 12; cnt++, cal.add(Calendar.MONTH, -1)) {
            // Setting day 1 before each step keeps every entry at a month start. For example, from
            // March 31 this gives March 1, and stepping back gives February 1 rather than a date
            // past the end of February.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            values[cnt] = CommonUtils.format(cal.getTime());
            label[cnt] = CommonUtils.formatDateForDisplay(cal.getTime(), "MMM yy");
            if (values[cnt].equals(yrMonth)) {
                select = cnt;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_month))
                .setSingleChoiceItems(label, select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        // The chosen index reads from the parallel values array, so the request
                        // uses the formatted date while the button shows the short label.
                        yrMonth = values[item];
                        ((Button) getView().findViewById(R.id.btnMonth)).setText(label[item]);
                        getOrderData();
                    }
                }).create().show();
    }

    /**
     * Only entries with a party name open the detail screen. Header entries built in this class
     * never get a party name, so taps on them do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PartyOrder p = (PartyOrder) parent.getItemAtPosition(position);
        if (p.getPartyName() != null) {
            Intent in = new Intent(getAppActivity(), OrderDetailActivity.class);
            // The id is passed as a Long extra, so the receiving screen has to read it as a long.
            in.putExtra("orderId", new Long(p.getId()));
            in.putExtra("orderDate", CommonUtils.format(p.getOrderDate()));
            in.putExtra("partyName", p.getPartyName()+"\n"+p.getArea()+" "+p.getCity());
            in.putExtra("userName", p.getUserName());
            in.putExtra("remark", p.getRemark());
            in.putExtra("status", p.getStatus());
            in.putExtra("invoiceNo", p.getOrderNumber());
            in.putExtra("contact", p.getContactNumber());
            in.putExtra("CITY", p.getCity());
            in.putExtra("AREA", p.getArea());
            startActivity(in);
        }
    }

    /**
     * Groups by upper-cased specialization, folding null, the text null and empty values into NA.
     * Key and header title use the same expression, so each header names its own group.
     */
    private List<PartyOrder> bySpeciality(List<PartyOrder> all) {

        GroupKey specialityGroup = new GroupKey() {
            @Override
            public String key(PartyOrder po) {
                return po.getSpecialization() == null || po.getSpecialization().equals("null") || CommonUtils.isEmpty(po.getSpecialization()) ? "NA" : po.getSpecialization().toUpperCase();
            }

            @Override
            public PartyOrder header(PartyOrder po) {
                PartyOrder header = new PartyOrder();
                header.setHeader(true);
                header.setTitle(po.getSpecialization() == null || po.getSpecialization().equals("null") || CommonUtils.isEmpty(po.getSpecialization()) ? "NA" : po.getSpecialization().toUpperCase());
                return header;
            }

            @Override
            public boolean accept(PartyOrder po) {
                return true;
            }
        };

        return group(all, specialityGroup);
    }


    /**
     * Works like bySpeciality but is keyed on area. Empty area text is not folded into NA, so it
     * forms its own group with an empty title.
     */
    private List<PartyOrder> byArea(List<PartyOrder> all) {

        GroupKey areaGroup = new GroupKey() {
            @Override
            public String key(PartyOrder po) {
                return po.getArea() == null || po.getArea().equals("null") ? "NA" : po.getArea().toUpperCase();
            }

            @Override
            public PartyOrder header(PartyOrder po) {
                PartyOrder header = new PartyOrder();
                header.setHeader(true);
                header.setTitle(po.getArea() == null || po.getArea().equals("null") ? "NA" : po.getArea().toUpperCase());
                return header;
            }

            @Override
            public boolean accept(PartyOrder po) {
                return true;
            }
        };

        return group(all, areaGroup);
    }

    /**
     * Groups by upper-cased party name, with null and the text null mapped to NA. For example, the
     * names abc, ABC and Abc merge into one group.
     */
    private List<PartyOrder> byParty(List<PartyOrder> all) {

        GroupKey areaGroup = new GroupKey() {
            @Override
            public String key(PartyOrder po) {
                return po.getPartyName() == null || po.getPartyName().equals("null") ? "NA" : po.getPartyName().toUpperCase();
            }

            @Override
            public PartyOrder header(PartyOrder po) {
                PartyOrder header = new PartyOrder();
                header.setHeader(true);
                header.setTitle(po.getPartyName() == null || po.getPartyName().equals("null") ? "NA" : po.getPartyName().toUpperCase());
                return header;
            }

            @Override
            public boolean accept(PartyOrder po) {
                return true;
            }
        };

        return group(all, areaGroup);
    }

    /**
     * Buckets accepted orders by groupKey.key, placing a header built from each bucket's first
     * order at its front. It then flattens the buckets and stamps each header with its bucket's
     * size. Buckets come out in HashMap order rather than first-seen order, while orders inside a
     * bucket keep their order from all. For example, areas north, North and null give NORTH with
     * count 2 and NA with count 1.
     */
    public List<PartyOrder> group(List<PartyOrder> all, GroupKey groupKey) {

        Map<String, List<PartyOrder>> speciality = new HashMap<String, List<PartyOrder>>();
        List<PartyOrder> dayExpand = new ArrayList<PartyOrder>();
        Map<String, Integer> counter = new HashMap<String, Integer>();

        for (PartyOrder doc : all) {
            if (!groupKey.accept(doc)) {
                continue;
            }
            String key = groupKey.key(doc);
            List<PartyOrder> sList = speciality.get(key);
            if (sList == null) {
                sList = new ArrayList<PartyOrder>();
                sList.add(groupKey.header(doc));
                sList.add(doc);
                speciality.put(key, sList);
                counter.put(key, 1);
            } else {
                sList.add(doc);
                speciality.put(key, sList);
                counter.put(key, counter.get(key) + 1);
            }
        }
        for (Map.Entry<String, List<PartyOrder>> entry : speciality.entrySet()) {
            List<PartyOrder> tmp = entry.getValue();
            for (PartyOrder tmpD : tmp) {
                if (tmpD.isHeader()) {
                    tmpD.setHeaderCount(getCounter(counter, entry.getKey()));
                }
                dayExpand.add(tmpD);
            }
        }
        return dayExpand;
    }

    /**
     * Strategy for group(): key picks the bucket, header builds the bucket's first entry from its
     * first order, and accept filters orders out before bucketing.
     */
    public static interface GroupKey {
        public String key(PartyOrder po);

        public PartyOrder header(PartyOrder po);

        public boolean accept(PartyOrder o);
    }

    /**
     * Returns 0 for an absent key instead of unboxing null.
     */
    public int getCounter(Map<String, Integer> counter, String key) {
        Integer count = counter.get(key);
        if (count == null) {
            return 0;
        }
        return count;
    }


    /**
     * Loads reportees from the local code values. With exactly one, it is applied at once without
     * a dialog. Otherwise a dialog preselects the entry matching userId (the first when none
     * matches), and a choice sets the button label and userId and fetches again.
     */
    public void selectUser() {
        final List<CodeValue> reportee = getDbService().getCodeValue("reportee");
        if(reportee.size()==1){
            ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(0).getValue());
            userId = reportee.get(0).getCodeId();
            getOrderData();
        }else {
            String[] labels = new String[reportee.size()];
            int curPos = 0, cnt = 0;
            for (CodeValue r : reportee) {
                labels[cnt] = CommonUtils.capitalizeString(r.getValue());
                if (userId.intValue() == r.getCodeId()) {
                    curPos = cnt;
                }
                cnt++;
            }

            new AlertDialog.Builder(getActivity())
                    .setTitle(getMyActivity().getResources().getString(R.string.select_user))
                    .setSingleChoiceItems(labels, curPos, new DialogInterface.OnClickListener() {
                        int pos;

                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            ((Button) getView().findViewById(R.id.btnUserFilter)).setText("" + reportee.get(item).getValue());
                            userId = reportee.get(item).getCodeId();
                            getOrderData();
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }
}
