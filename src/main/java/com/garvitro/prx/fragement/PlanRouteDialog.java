/*
 * Shows the details of the first tour plan stored for one date as a checkable list, and offers two
 * actions on it. createInstance hands over the listener and database service on the instance, but
 * the date through a static field, so the last call sets the date for every instance. onCreateView
 * loads the plan, marks every detail as checked and binds the details through RouteAdapter. A row
 * tap flips a detail's route flag, which showRoute reads to open a map of the checked stops.
 * AddPlan copies every detail, checked or not, to a date the user picks and writes one tour plan
 * record per known contact.
 */
package com.garvitro.prx.fragement;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.db.invoker.DbInvoker;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.widget.CustomDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlanRouteDialog  extends  DialogFragment implements  View.OnClickListener
,AdapterView.OnItemClickListener{

    ListView tourPlanList;

    private OnDataChange dataChangeListner;
    StringBuilder sb;
    DbInvoker dbService;
    /**
     * Static, so it holds the date from the most recent createInstance call and is shared by all
     * instances of this dialog.
     */
    static Date planDate;
    /**
     * Holds only the picked planned date; selectDate's listener reads it back for each record it
     * builds.
     */
    TourPlanBean tour;
    LinearLayout laychk;

    RouteAdapter rAdapter;
    /**
     * Backing list for RouteAdapter; the PlanDetail objects in it carry the route flag that row
     * taps change and showRoute filters on.
     */
    List<TourPlan.PlanDetail> plans = new ArrayList<TourPlan.PlanDetail>();

    /**
     * Creating a second dialog replaces the static date that the first one reads when its view is
     * built.
     */
    public static PlanRouteDialog createInstance(DbInvoker  dbService1, Date date, OnDataChange dataChangeListner1) {
        PlanRouteDialog dialog = new PlanRouteDialog();
        dialog.dataChangeListner = dataChangeListner1;
        dialog.dbService = dbService1;
        planDate = date;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,     Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_plan_route, container);
        // Falls back to the activity's service so selectDate and openRoute1, which use this field,
        // have one.
        if (dbService == null) {
            dbService = getMyActivity().getDbService();
        }
        // Plans are looked up by the date as a yyyyMMdd string; this lookup goes through the
        // activity's service, not the dbService field.
        List<TourPlan> tourPlans = getMyActivity().getDbService().getTourPlanByDate(CommonUtils.formatDateForDisplay(planDate, "yyyyMMdd"));
        tour = new TourPlanBean();

        getDialog().setTitle(getResources().getString(R.string.plan_details));

        sb = new StringBuilder();
        tourPlanList = (ListView) view.findViewById(R.id.listRoute);

        // Only the first plan returned for the date is used, and its details all start checked, so
        // showRoute includes every stop until the user unchecks one.
        if(tourPlans.size()>0) {

            TourPlan tourPlan = tourPlans.get(0);

            for (TourPlan.PlanDetail detail : tourPlan.getPlans()) {
                detail.setRoute(true);
                plans.add(detail);
            }
        }
        rAdapter = new RouteAdapter(getMyActivity(), R.layout.list_plan_route_item, plans);
        tourPlanList.setAdapter(rAdapter);
        tourPlanList.setOnItemClickListener(this);

        // With nothing to show, the buttons get no click listener, so neither action can run on an
        // empty list.
        if (plans.size() <= 0) {

            Toast.makeText(getActivity(), getResources().getString(R.string.no_location_or_plan_found), Toast.LENGTH_LONG).show();

        } else {

            Button btnRoute = (Button) view.findViewById(R.id.btnRoute);
            btnRoute.setOnClickListener(this);

            Button btnAddPlan = (Button) view.findViewById(R.id.btnAddPlan);
            btnAddPlan.setOnClickListener(this);
        }

        return view;
    }

    /**
     * Keeps only the details whose route flag is still set, in list order, which becomes the order
     * of the map stops.
     */
    private void showRoute(){

        List<TourPlan.PlanDetail> details = new ArrayList<TourPlan.PlanDetail>();

        for (TourPlan.PlanDetail d : plans) {
            if (d.isRoute()) {
                details.add(d);
            }
        }

        openRoute1(details);
    }

    /**
     * Copies every detail regardless of its check state; this copy is what selectDate's listener
     * iterates over.
     */
    private void AddPlan(){

        List<TourPlan.PlanDetail> details = new ArrayList<TourPlan.PlanDetail>();
        for (TourPlan.PlanDetail d : plans) {
            details.add(d);
        }
        selectDate(details);
    }

    private void selectDate(final List<TourPlan.PlanDetail> plans) {

        Calendar c = Calendar.getInstance();
        int curDay =    c.get(Calendar.DAY_OF_WEEK);

        // default to the same weekday two weeks ahead
        c.add(Calendar.WEEK_OF_YEAR, 2);
        // Adding whole weeks keeps the weekday, so the first check already matches and the loop
        // exits without moving the date; e.g. a Tuesday start gives the Tuesday 14 days later.
        for (int i=0; i<7; i++){
            int pd = c.get(Calendar.DAY_OF_WEEK);
            if (pd == curDay){
                break;
            }
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        DatePickerDialog datePickerDialog = new CustomDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // getInstance carries the current time of day, so the stored planned date is the
                // picked day at the moment of picking.
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.YEAR, year);
                newDate.set(Calendar.MONTH, monthOfYear);
                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tour.setPlannedDate(newDate.getTime());

                for (int i = 0; i<plans.size(); i++){
                    TourPlan.PlanDetail detail = plans.get(i);
                    // A fresh bean per detail, so each party gets its own record with the same
                    // planned date.
                    TourPlanBean tp = new TourPlanBean();
                    tp.setPlannedDate(tour.getPlannedDate());

                    ContactData cd = dbService.getContactByRemoteId(detail.getPartyId());
                    // Details whose party id has no local contact are skipped without notice.
                    if(cd != null) {

                        tp.setUserId(getMyActivity().getMyApp().getSessionHandler().getLongValue("userId"));
                        tp.setWorkAreaId(cd.getAreaId());
                        tp.setWorkArea(cd.getArea());
                        tp.setPartyId(cd.getRemoteId());
                        tp.setTitle(cd.getName());
                        // A contact type of 1 becomes party type "D"; any other type becomes "C".
                        tp.setPartyType("1".equals(String.valueOf(cd.getType())) ? "D" : "C");

                        dbService.insertUpdateTourPlan(tp);
                        // The sync call follows the insert so it reads the id as it stands after
                        // insertUpdateTourPlan.
                        dbService.sync("tourPlan", tp.getId());
                    }
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(getResources().getString(R.string.visit_plan));
        datePickerDialog.show();
    }

    /**
     * Builds a stop list such as "daddr=12.9,77.6 to:13.0,77.7". The first entry with coordinates
     * writes "daddr=" and later ones append " to:".
     */
    private void openRoute1(List<TourPlan.PlanDetail> list){
        // Ends as 1 if more than one entry had coordinates. With a single
        // stop the geo: URI is used, otherwise the multi-stop maps URL.
        int hasMap = 0;
        StringBuilder builder = new StringBuilder();
        for(int i =0; i<list.size(); i++){
            TourPlan.PlanDetail tp = list.get(i);
            // Contacts are matched by the detail's plan text used as a name, not by party id as in
            // selectDate.
            ContactData cn = dbService.getContactByname(tp.getPlan());
            // A contact passes if at least one coordinate is non-null and at least one is not the
            // text "null"; both values are then appended as they are.
            if(cn != null && (cn.getLat() != null || cn.getLng() != null) && (!"null".equals(cn.getLat()) || !"null".equals(cn.getLng()))){
                if (builder.length() == 0) {
                    hasMap = 0;
                    builder.append("daddr=");
                    builder.append(cn.getLat());
                    builder.append(",");
                    builder.append(cn.getLng());
                } else {
                    hasMap = 1;
                    builder.append(" to:");
                    builder.append(cn.getLat());
                    builder.append(",");
                    builder.append(cn.getLng());
                    }
                }
            }
            // When no contact qualified, only a toast is shown and no map is opened.
            if (builder.length() == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_geo_location_found_for_contacts), Toast.LENGTH_LONG).show();
                return;
            }
            if (hasMap == 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Strips the leading daddr= so a single stop becomes e.g. geo:0,0?q=12.9,77.6; a
                // failure to start is only logged.
                intent.setData(Uri.parse("geo:0,0?q=" + builder.substring("daddr=".length())));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
              } else {
                // Two or more stops, e.g. maps?daddr=12.9,77.6 to:13.0,77.7, go to the web maps
                // URL, with the intent aimed at the Google Maps app component by name.
                String uri = "http://maps.google.com/maps?" + builder.toString();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        init();
    }

    public AbstractActivity getMyActivity() {
        return (AbstractActivity) getActivity();
    }

    private void init() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddPlan:
                AddPlan();
                break;
            case R.id.btnRoute:
                showRoute();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        TourPlan.PlanDetail d = (TourPlan.PlanDetail) adapterView.getItemAtPosition(position);
        ImageView chkRoute = (ImageView) view.findViewById(R.id.ChkRoute);

        // The flag lives on the PlanDetail, so getView shows the same state when rows are redrawn
        // or recycled; the image is also changed here so the tap shows at once.
        if (d.isRoute()) {
            chkRoute.setImageResource(R.drawable.unchecked);
            d.setRoute(false);
        } else {
            chkRoute.setImageResource(R.drawable.checked);
            d.setRoute(true);
        }
    }
    private void onConactCheck(View v, TourPlan.PlanDetail n){

    }

    /**
     * Binds each PlanDetail to a row showing a check image and its plan text.
     */
    private class RouteAdapter extends ArrayAdapter<TourPlan.PlanDetail> {
        private List<TourPlan.PlanDetail> objects;
        int resourceId;
        Context context;

        public RouteAdapter(Context context, int resource,List<TourPlan.PlanDetail> objects) {
            super(context, resource, objects);
            this.resourceId = resource;
            this.context=context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // A row is inflated only when no recycled view is given; everything below is set on
            // each call because a reused view still shows the previous item.
            if(rowView==null) {
                rowView = getRowView(parent.getContext(), parent, position);
            }

            TourPlan.PlanDetail row_tag = getItem(position);
            if(row_tag != null) {

                ImageView chkRoute = (ImageView) rowView.findViewById(R.id.ChkRoute);
                // The shared laychk field ends up pointing at the layout of the last row drawn.
                laychk = (LinearLayout) rowView
                        .findViewById(R.id.layRoutechk);

                if (row_tag.isRoute()) {
                    chkRoute.setImageResource(R.drawable.checked);
                } else {
                    chkRoute.setImageResource(R.drawable.unchecked);
                }
                TextView txtName = (TextView) rowView.findViewById(R.id.txtRouteTitle);
                txtName.setText(row_tag.getPlan());


                TextView txtSNm = (TextView) rowView.findViewById(R.id.txtRouteTitle);
                txtSNm.setBackgroundColor(Color.parseColor("#E5E5E5"));

            }

            return rowView;
        }

        public View getRowView(Context context, ViewGroup parent, int position){
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflator.inflate(resourceId, parent, false);
            return rowView;
        }
    }
}
