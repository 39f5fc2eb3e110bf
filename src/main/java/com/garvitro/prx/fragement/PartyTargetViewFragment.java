/*
 * Shows one party's product targets for a chosen user and month, fetched from the server and
 * grouped by product name. onActivityCreated wires the user and month buttons, the list adapter,
 * the toolbar and a floating button that opens PartyTargetFragment with the current user and
 * month. onStart calls refreshList, which fills in defaults and calls getTargetData. selectUser
 * and selectMonth change the shared userId and month fields and fetch again. getTargetData turns
 * each reply into header entries that each hold that product's rows, and TargetAdapter draws one
 * list row per header with a sub-row per child.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.PartyTargetActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.PartyTargetBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PartyTargetViewFragment extends AbstractFragment implements View.OnClickListener {


    ImageButton imgcancelSearch;

    /**
     * Holds only header entries built by getTargetData. It is created in onActivityCreated, which
     * runs before onStart triggers the first fetch, so it exists when a reply arrives.
     */
    TargetAdapter productsearch;
    /**
     * User whose targets are requested. It starts as the session user and is changed by
     * selectUser. Any value of zero or less is replaced by the session user before a request.
     */
    private int userId;
    private String user;
    /**
     * Month to fetch, kept as a full Date. It stays null until the end of onActivityCreated, so
     * refreshList and getTargetData fall back to the current date when it is null.
     */
    private Date month;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();
        userId=(int)getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
        user=getMyActivity().getMyApp().getSessionHandler().getStringValue("fullName");
        ((TextView) getView().findViewById(R.id.btnUserFilter)).setText(user);
        getView().findViewById(R.id.btnUserFilter).setOnClickListener(this);
        getView().findViewById(R.id.btnMonth).setOnClickListener(this);
        getView().findViewById(R.id.btnSearch).setOnClickListener(this);
        // finish() does not stop this method, so the rest of the setup below still runs in this
        // call.
        if (!HttpUtils.isOnline(getMyActivity())) {
            Toast.makeText(getMyActivity(), getResources().getString(R.string.oops_no_internet_connection_found), Toast.LENGTH_SHORT).show();
            getMyActivity().finish();
        }

        setHasOptionsMenu(true);
        getView().setBackgroundColor(Color.WHITE);
        // The list starts empty and is filled only when a server reply is handled.
        List<PartyTargetBean.TargetProduct> productSearchList = new ArrayList<>();

        productsearch = new TargetAdapter(getAppContext(), R.layout.list_item_target_prod, productSearchList);
        ListView lstView = (ListView) getView().findViewById(R.id.lstProducts);
        lstView.setDividerHeight(1);
        lstView.setAdapter(productsearch);


        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);

        getMyActivity().setSupportActionBar(toolbar);
        // The title needs the activity's party to be set, because its name is read here.
        getMyActivity().getSupportActionBar().setTitle(getResources().getString(R.string.target_for) + " " + getMyActivity().getParty().getName());
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyActivity().goBack();
            }
        });

        FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.action_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bundle carries the user id, the user name and the month formatted by
                // CommonUtils.format. The result comes back to this fragment under the tag
                // "partyTarget".
                Bundle bundle = new Bundle();
                bundle.putInt("user_id",userId);
                bundle.putString("user",user);
                bundle.putString("date",CommonUtils.format(month));
                getMyActivity().openFragmentForResult(android.R.id.content, PartyTargetFragment.class,
                        bundle, "partyTarget",PartyTargetViewFragment.this);
            }
        });

        month=Calendar.getInstance().getTime();
    }

    /**
     * Makes sure month and user have values, shows the month on its button in "MMM yy" form, then
     * starts a fetch.
     */
    private void refreshList(){
        if(month==null){
            month=Calendar.getInstance().getTime();
        }

        if(userId<=0){
            userId=(int)getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
            user=getMyActivity().getMyApp().getSessionHandler().getStringValue("fullName");
            ((TextView) getView().findViewById(R.id.btnUserFilter)).setText(user);
        }
        ((TextView)getView().findViewById(R.id.btnMonth)).setText(CommonUtils.formatDateForDisplay(month,"MMM yy"));
        getTargetData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs every time the fragment starts, so coming back from PartyTargetFragment fetches the
        // targets again.
        refreshList();

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Offers the current month only during its first ten days, then always the next two months. On
     * the 5th the dialog lists this month and the next two; on the 20th it lists just the next
     * two.
     */
    private void selectMonth() {

        final List<StringValue> lstMonths = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.DAY_OF_MONTH) <= 10) {
            lstMonths.add(new StringValue(CommonUtils.format(c.getTime()),
                    CommonUtils.formatDateForDisplay(c.getTime(), "MMM yy")));
        }
        for (int i = 1; i < 3; i++) {
            c.add(Calendar.MONTH, 1);
            lstMonths.add(new StringValue(CommonUtils.format(c.getTime()),
                    CommonUtils.formatDateForDisplay(c.getTime(), "MMM yy")));
            // The day is reset after the add, so the first next-month entry keeps today's day of
            // month and the later one uses day 1. From the 20th, the entries are the 20th of next
            // month and the 1st of the month after. That day is part of the yyyyMMdd value sent by
            // getTargetData.
            c.set(Calendar.DAY_OF_MONTH, 1);
        }

        // Array positions match lstMonths, so the dialog's index selects the stored date string.
        String[] items = new String[lstMonths.size()];
        int i = 0;

        for (StringValue codeValue : lstMonths) {
            items[i] = codeValue.getValue();
            i++;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_month))
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The chosen entry's id string is parsed back into a Date. The label shows
                        // its display text.
                        month = CommonUtils.toDate(lstMonths.get(which).getId());
                        ((TextView) getView().findViewById(R.id.btnMonth)).setText(lstMonths.get(which).getValue());
                        getTargetData();
                        // This refreshes the list before the new reply arrives. The reply handler
                        // updates it again.
                        productsearch.notifyDataSetChanged();
                    }
                })
                .create();
        alertDialog.show();
    }


    /**
     * Reads the users mapped to this party from the local database. With exactly one entry it is
     * applied at once with no dialog. Otherwise a dialog opens with the current user preselected,
     * falling back to the first item when userId is not in the list. An empty list also takes the
     * dialog path, with no items.
     */
    public void selectUser() {
        final List<CodeValue> reportee = getDbService().getPartyMappedUser("reportee",
                getMyActivity().getParty().getRemoteId());
        if (reportee.size() == 1) {
            Button lblValue = (Button) getView().findViewById(R.id.btnUserFilter);
            lblValue.setText("" + reportee.get(0).getValue());
            userId = reportee.get(0).getCodeId();
            getTargetData();
        } else {
            String[] items = new String[reportee.size()];
            int i = 0;
            int selected = 0;
            for (CodeValue codeValue : reportee) {
                // Names are capitalized for the dialog, while the button gets the raw value.
                items[i] = CommonUtils.capitalizeString(codeValue.getValue());
                if (userId == codeValue.getCodeId()) {
                    selected = i;
                }
                i++;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getMyActivity().getResources().getString(R.string.select_user))
                    .setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                        int pos;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Button lblValue = (Button) getView().findViewById(R.id.btnUserFilter);
                            lblValue.setText("" + reportee.get(which).getValue());
                            userId = reportee.get(which).getCodeId();
                            getTargetData();
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The month is saved as a string under "date", the same key used in the bundle for
        // PartyTargetFragment.
        outState.putString("date", CommonUtils.format(month));

    }

    public PartyTargetActivity getAppContext() {
        return (PartyTargetActivity) getActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUserFilter:
                selectUser();
                break;
            case R.id.btnMonth:
                selectMonth();
                break;
        }
    }

    private PartyTargetActivity getMyActivity() {
        return (PartyTargetActivity) this.getActivity();
    }

    /**
     * Builds the target request from the party's remote id, userId and month, and runs it through
     * PartyDeliveryHttpTask. The reply is handled in the callbacks below.
     */
    public void getTargetData() {
        if(month==null){
            month=Calendar.getInstance().getTime();
        }
        if(userId<=0){
            userId=(int)getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
        }
        // yrMonth is the month formatted as yyyyMMdd, so the day of month travels too, even though
        // only the month is shown.
        final RequestParam requestParam = new RequestParam("sales/party/getTarget?partyId="+getMyActivity().getParty().getRemoteId()
                +"&u="+userId+"&yrMonth="+CommonUtils.formatDateForDisplay(month,"yyyyMMdd"));

        HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable exception) {
                // Errors that arrive after the view is gone are dropped, the same way as replies.
                if (getView() == null) return;
                Toast.makeText(getMyActivity(), getResources().getString(R.string.error)+"!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                try {

                    // A reply without "responseListObject", or any failure while parsing, lands in
                    // the catch below and shows the error toast.
                    List<PartyTargetBean.TargetProduct> list =
                            SyncImpl.parsePartyProductTarget(jsonObject.getJSONArray("responseListObject"));

                    // Sorting puts rows with the same product name next to each other. This is
                    // needed because the loop below compares each row only with the last header.
                    Collections.sort(list, new Comparator<PartyTargetBean.TargetProduct>() {
                        @Override
                        public int compare(PartyTargetBean.TargetProduct lhs, PartyTargetBean.TargetProduct rhs) {
                            return lhs.getProduct().compareToIgnoreCase(rhs.getProduct());
                        }
                    });
                    List<PartyTargetBean.TargetProduct> group = new ArrayList<>();

                    // Group the sorted targets under one header entry per product
                    PartyTargetBean.TargetProduct header = null;
                    // With sorted names "DAP", "Urea", "urea", this makes two headers: DAP with
                    // one child and Urea with two. The header takes the spelling of the first row
                    // in its group.
                    for (PartyTargetBean.TargetProduct product : list) {
                        // Names are compared ignoring case here, as in the sort above.
                        if (header == null || !header.getProduct().equalsIgnoreCase(product.getProduct())) {
                            header = new PartyTargetBean.TargetProduct();
                            header.setHeader(true);
                            header.setProduct(product.getProduct());
                            group.add(header);
                        }
                        header.getChilds().add(product);
                    }
                    // Replaces the adapter's whole contents, so the previous user's or month's
                    // rows never mix with new ones.
                    productsearch.clear();
                    productsearch.addAll(group);
                    productsearch.notifyDataSetChanged();
                    // The no-data label shows only when the reply produced no headers.
                    if (group.isEmpty()) {
                        getView().findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.txtNoData).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getMyActivity(), getResources().getString(R.string.error)+"!", Toast.LENGTH_SHORT).show();
                }
            }
        };
        new PartyDeliveryHttpTask(getMyActivity(), false, true, result).execute(requestParam);

    }


    @Override
    protected int getResourceId() {
        return R.layout.party_target_view;
    }

    /**
     * Each item is a header entry. Its row shows the product name and a stacked sub-view for each
     * child, with that child's type, packing, target and order quantities.
     */
    class TargetAdapter extends ArrayAdapter<PartyTargetBean.TargetProduct> {
        Context context;
        int resourceId;
        View view;

        /**
         * The second argument is the row layout id. getRView uses it to inflate new rows.
         */
        public TargetAdapter(Context context, int typeFace, List<PartyTargetBean.TargetProduct> itemList) {
            super(context, typeFace, itemList);
            this.context = context;
            resourceId = typeFace;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PartyTargetBean.TargetProduct product = getItem(position);
            // Recycled rows are reused as they are, so everything below must reset every field it
            // sets.
            if (convertView == null) {
                convertView = getRView(parent.getContext(), parent, position);
            }

            TextView t = (TextView) convertView.findViewById(R.id.lblProductName);
            t.setText(CommonUtils.capitalizeString(product.getProduct()));
            convertView.findViewById(R.id.lyTarget).setVisibility(View.VISIBLE);

            LinearLayout ly = (LinearLayout) convertView.findViewById(R.id.lyTarget);
            // A recycled row still holds the previous product's sub-views, so they are removed
            // before the new children are added.
            ly.removeAllViews();
            for (PartyTargetBean.TargetProduct child : product.getChilds()) {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View sqView = inflater.inflate(R.layout.list_item_target_prod_qty, parent, false);
                StringBuilder productType=new StringBuilder();
                // Type and packing are joined, each followed by a space. If both are empty, the
                // label is blank.
                if(CommonUtils.isNotEmpty(child.getType())) {
                    productType.append(child.getType());
                    productType.append(" ");

                }
                if(CommonUtils.isNotEmpty(child.getPacking())) {
                    productType.append(child.getPacking());
                    productType.append(" ");

                }
                final TextView label = (TextView) sqView.findViewById(R.id.txtProductType);
                label.setText(productType.toString());
                final TextView target = (TextView) sqView.findViewById(R.id.txtTarget);
                target.setText("Target:"+child.getQty());
                final TextView order = (TextView) sqView.findViewById(R.id.txtOrder);
                order.setText("Order:"+child.getAchived());
                // Order turns red when achieved is below target and blue otherwise. For example,
                // target 10 with order 7 is red, and 10 with 10 is blue.
                if(child.getAchived()<child.getQty()){
                    order.setTextColor(Color.RED );
                }else{
                    order.setTextColor(Color.BLUE);
                }

                ly.addView(sqView);
            }


            return convertView;
        }

        /**
         * Inflates a fresh row from the layout passed to the constructor, without attaching it to
         * the parent.
         */
        public View getRView(final Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(resourceId, parent, false);
        }

    }


}
