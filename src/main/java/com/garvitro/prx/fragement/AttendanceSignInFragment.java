/*
 * Shows today's tour plan as a sectioned list, a map of the device position when location tracking
 * is on, and a sign-in button labelled with the current time. On activity creation it reads the
 * session user and the screen size, loads the list from the local database, adds the map and asks
 * the GPS tracker for a fix. Fixes arrive through a callback or through a broadcast receiver that
 * is only registered while resumed; each one updates lat/lng and redraws the map through zoom.
 * Pressing the button runs the session-driven attendance rules in checkGeoFence. When they pass,
 * it registers geofences, stores and syncs an attendance record and closes the activity. The
 * shared lat/lng pair feeds the map, the distance shown on each row and the range check, and a
 * zero in either value means the position is unknown.
 */
package com.garvitro.prx.fragement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.AttendanceSignInActivity;
import com.garvitro.prx.activity.GPSTracker;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.Attendance;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.model.User;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceSignInFragment extends AbstractFragment implements
        View.OnClickListener, AbstractTask.Result<Cursor>, AdapterView.OnItemClickListener , OnMapReadyCallback {

    /**
     * Created in onActivityCreated with an empty list and filled once by getList.
     */
    TodayAdapter tAdapter;
    String city;
    List<CodeValue> reportee;
    int userId;
    /**
     * Display size in pixels. The map container takes 30% of the height, and the summary text size
     * is derived from the height.
     */
    int width;
    int height;
    ContactData contact;
    /**
     * Session "userId" narrowed to int. It stays 0 until onActivityCreated runs and is the key for
     * the tour-plan query in getList.
     */
    int loginUserId = 0;
    String loginUser;
    /**
     * Party-type lookup keyed by type id, used by getRowView for the icon colour and letter. A
     * missing entry makes the row fall back to the default blue background.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();
    PartyTypeBean partyType;
    /**
     * Today's tour plans, replaced by getList; each plan becomes one header entry followed by its
     * details.
     */
    List<TourPlan> tp = new ArrayList<TourPlan>();

    GoogleMap googleMap;
    /**
     * Last known device position. A zero in either value is treated as unknown: the map shows the
     * no-location panel, row distances are hidden and checkGeoFence refuses the range check.
     */
    double lat;
    double lng;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        loginUserId = (int) (getMyActivity()).getMyApp()
                .getSessionHandler().getLongValue("userId");


        // loginUser stays null when there is no stored user.
        User myUser = getDbService().getUser();
        if (myUser != null)
            loginUser = myUser.getFirstName();

        // Screen metrics are read before addMapFragment, because that method sizes the map
        // container from width and height.
        DisplayMetrics display = new DisplayMetrics();
        getMyActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(display);

        height = display.heightPixels;
        width = display.widthPixels;

        getMyActivity().initToolBar(getView(),
                getMyActivity().getResources().getString(R.string.attendance_sign_in));

        // The done button lives in the activity layout, not the fragment's view, so it is looked
        // up through the activity.
        getMyActivity().findViewById(R.id.btn_done).setOnClickListener(this);

        ListView rv = (ListView) getView().findViewById(R.id.list_plan_today);
        tAdapter = new TodayAdapter(getAppActivity(), R.layout.list_today_item, new ArrayList<TourPlan.PlanDetail>());
        rv.setDividerHeight(2);
        rv.setAdapter(tAdapter);
        rv.setOnItemClickListener(this);
        Button btnDone = (Button) getMyActivity().findViewById(R.id.btn_done);
        // The time is fixed when the screen is created and is not refreshed. With pattern "hh:mm
        // a", 9:05 in the morning gives "09:05 AM Sign in".
        btnDone.setText(CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(),"hh:mm a") + " Sign in");

        TextView txNote = (TextView) getMyActivity().findViewById(R.id.txt_summary);
        // The one-argument setTextSize takes sp units. A 1920-pixel-tall screen gives 19.2.
        txNote.setTextSize((float) (height * 0.01));

        addMapFragment();
        getList();
        // With tracking off there is no location button listener and no GPS request, and
        // addMapFragment has already hidden the map.
        if (getMyActivity().getMyApp().getSessionHandler().trackLocation()) {
            getView().findViewById(R.id.btnMyLocation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCurrentLocation();
                }
            });
            GPSTracker mGPS = GPSTracker.getTracker(getMyActivity().getMyApp());
            // The cached fix seeds lat/lng so the map can centre before a fresh fix arrives. A
            // null result leaves both at their previous values, 0 on first creation.
            Double[] loc = mGPS.getLastBestLocation();
            if (loc != null) {
                lat = loc[0];
                lng = loc[1];
            }
            mGPS.ensureSetting(getMyActivity());
            // Requests a fresh fix; its callback overwrites lat/lng and calls zoom.
            getCurrentLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so location broadcasts only reach the
        // fragment while it is visible.
        registerLocationReceiver();
    }

    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter("com.garvitro.prx.LOCATION");
        // On API 33 and later the receiver is registered as not exported, so other apps cannot
        // deliver to it. Older releases use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33)
            getMyActivity().registerReceiver(getMessageReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        else
            getMyActivity().registerReceiver(getMessageReceiver(), filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the same lazily created instance that onResume registered.
        getMyActivity().unregisterReceiver(messageReceiver);
    }

    /**
     * Created once by getMessageReceiver and reused, so the object registered and the one
     * unregistered are the same.
     */
    BroadcastReceiver messageReceiver = null;

    private BroadcastReceiver getMessageReceiver() {
        if (messageReceiver == null)
            messageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Missing extras default to 0.0, which zoom then treats as an unknown
                    // location.
                    lat = intent.getDoubleExtra("lat", 0.0);
                    lng = intent.getDoubleExtra("lng", 0.0);
                    zoom();
                }
            };
        return messageReceiver;
    }


    private void getCurrentLocation() {
        // getBestLocation answers asynchronously through the callback, so lat/lng change some time
        // after this call returns.
        GPSTracker.getTracker(getMyActivity().getMyApp()).getBestLocation(new GPSTracker.LocationCallBack() {
            @Override
            public void onLocation(Location loc) {
                // A null result keeps the previous coordinates, and a fix that arrives after the
                // screen was left is dropped.
                if (loc == null || getView() == null)
                    return;
                lat = loc.getLatitude();
                lng = loc.getLongitude();
                zoom();
            }
        });
    }

    private void getList() {

        Calendar current = Calendar.getInstance();
        // Loads today's plans for the logged-in user. Every plan becomes a header entry, built
        // from its counts and date, followed by its own detail rows.
        tp = getDbService().getTourPlanByDay(loginUserId,
                current.getTime());

        // Today's parties, indexed by remote id so plan details can borrow party coordinates. With
        // duplicate remote ids the later party wins.
        List<ContactData> parties = getDbService().getPartyForGeoFancing(current.getTime(), getMyActivity().getMyApp().getSessionHandler().getUserId());
        Map<Object, ContactData> mapMap = new HashMap<>();
        for (ContactData d : parties) {
            mapMap.put(d.getRemoteId(), d);
        }
        List<TourPlan.PlanDetail> planDetails = new ArrayList<>();
        TourPlan.PlanDetail detail;
        for (TourPlan item : tp) {
            detail = new TourPlan.PlanDetail();
            detail.setHeader(true);
            detail.setPartyCount(item.getPartyCount());
            detail.setVisitedCount(item.getVisitedCount());
            detail.setPlannedDate(item.getPlannedDate());

            planDetails.add(detail);
            for (TourPlan.PlanDetail c1 : item.getPlans()) {
                // Only details with a positive party id are matched. When no party matches, the
                // detail keeps the coordinates it already had.
                if (c1.getPartyId() != null && c1.getPartyId() > 0) {
                    ContactData cd = mapMap.get(c1.getPartyId());
                    if (cd != null) {
                        c1.setLat(cd.getLat());
                        c1.setLng(cd.getLng());
                    }
                }
                planDetails.add(c1);
            }
        }
        // For example, two plans with three details each give eight entries. An empty result shows
        // the no-data text and leaves the adapter empty.
        if (planDetails.size() > 0) {
            getMyActivity().findViewById(R.id.txt_no_data).setVisibility(View.GONE);
            getMyActivity().findViewById(
                    R.id.list_plan_today).setVisibility(View.VISIBLE);
            // addAll appends rather than replaces; getList runs once per onActivityCreated.
            tAdapter.addAll(planDetails);
        } else {
            getMyActivity().findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);
            getMyActivity().findViewById(
                    R.id.list_plan_today).setVisibility(View.GONE);
        }

    }

    /**
     * getHeaderView draws the per-day summary entries that getList marks as headers, and
     * getRowView draws a single plan detail. Both reuse convertView when one is given.
     */
    private class TodayAdapter extends
            AbstractSectionAdapter<TourPlan.PlanDetail> {

        int resourceId;
        Context context;
        private List<TourPlan.PlanDetail> objects;

        public TodayAdapter(Context context, int resourceId,
                            List<TourPlan.PlanDetail> objects) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
            this.context = context;

        }

        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) (getMyActivity()
                )
                        .getSystemService(getMyActivity().LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.list_today_item, null);
            }

            TourPlan.PlanDetail item = getItem(position);

            LinearLayout row = (LinearLayout) convertView.findViewById(R.id.row);
            // Dates are compared as formatted strings, so the time of day is ignored. Today's
            // header reads the "today" string, in caps on API 14 and later.
            if (CommonUtils.format(item.getPlannedDate()).equals(CommonUtils.format(Calendar.getInstance().getTime()))) {
                ((TextView) convertView.findViewById(R.id.txtTodayDate)).setText(R.string.today);
                if (Build.VERSION.SDK_INT >= 14)
                    ((TextView) convertView.findViewById(R.id.txtTodayDate)).setAllCaps(true);
            } else
                ((TextView) convertView.findViewById(R.id.txtTodayDate)).setText(CommonUtils.formatDateForDisplay(item.getPlannedDate()));
            ((TextView) convertView.findViewById(R.id.txtWorkArea)).setText("Visited " + item.getVisitedCount() + "/" + item.getPartyCount());
            ((TextView) convertView.findViewById(R.id.txtWorkArea)).setVisibility(View.VISIBLE);

            // Teal when every planned party is visited, which includes 0/0; otherwise black.
            if (item.getVisitedCount() == item.getPartyCount()) {
                ((TextView) convertView.findViewById(R.id.txtWorkArea)).setTextColor(Color.parseColor("#1DE9B6"));
            } else
                ((TextView) convertView.findViewById(R.id.txtWorkArea)).setTextColor(Color.BLACK);
            return convertView;
        }


        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) (getMyActivity()
                )
                        .getSystemService(getMyActivity().LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.plan_detail_layout, null);
            }

            TourPlan.PlanDetail item = getItem(position);

            // Distance stays 0 unless the device position and the party coordinates are all
            // non-zero. Coordinates that cannot be parsed become 0 through the asDouble default.
            double distance = 0;
            if (lat != 0 && lng != 0 && CommonUtils.asDouble(item.getLat(), 0.0) != 0 && CommonUtils.asDouble(item.getLng(), 0.0) != 0)
                distance = SearchFragment.distance(lat, lng, CommonUtils.asDouble(item.getLat(), 0.0), CommonUtils.asDouble(item.getLng(), 0.0));
            // Shown only when 0 < distance <= 10, rounded to two places. For example, 3.4567 reads
            // "3.46 Km".
            if (distance == 0 || distance > 10) {
                ((TextView) convertView.findViewById(R.id.txtDistance)).setVisibility(View.GONE);

            } else {
                ((TextView) convertView.findViewById(R.id.txtDistance)).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.txtDistance)).setText(CommonUtils.round(distance, 2) + " Km");
            }
            // A plan "Market" with work type "OFFICE" gives "Market (OFFICE)". A null work type
            // leaves only the plan and a trailing space.
            String tittle = item.getPlan() + " "
                    + (item.getWorkType() != null ? "(" + CommonUtils.emptyIfNull(item.getWorkType()) + ")" : "");
            String workArea = item.getWorkArea();

            PartyTypeBean pType = null;
            if (item.getPartyTypeId() != null && item.getPartyTypeId() > 0)
                pType = partyTypes.get(item.getPartyTypeId());

            // Hidden first because rows are recycled, so no earlier state carries over.
            TextView view = ((TextView) convertView.findViewById(R.id.imgPartyType));
            view.setVisibility(View.GONE);
            // Party rows take the coloured square with the first letter of the type label. Other
            // rows take a letter from the work type, tested in order: starts with M, contains
            // LEAVE, starts with O, starts with T. So "OFFICE LEAVE" gets L, not O.
            if (item.getPartyId() != null && item.getPartyId() > 0) {
                view.setText(" ");

                if (pType != null) {
                    view.setVisibility(View.GONE);

                    convertView.findViewById(R.id.txtIconBg).setVisibility(View.VISIBLE);
                    // Color.parseColor throws on a malformed code; the catch then falls back to
                    // order_status_blue.
                    if (!CommonUtils.isEmpty(pType.getColorCode()))
                        try {
                            convertView.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(pType.getColorCode()));
                        } catch (Exception e) {
                            convertView.findViewById(R.id.txtIconBg).setBackgroundColor(getResources().getColor(R.color.order_status_blue));
                        }
                    else
                        convertView.findViewById(R.id.txtIconBg).setBackgroundColor(getResources().getColor(R.color.order_status_blue));

                    ((TextView) convertView.findViewById(R.id.txtIcon)).setText(pType.getLabel().substring(0, 1));

                } else
                    convertView.findViewById(R.id.txtIconBg).setBackgroundColor(getResources().getColor(R.color.order_status_blue));
            } else if (item.getWorkType() != null && item.getWorkType().startsWith("M")) {
                view.setText("M");
                view.setBackgroundResource(R.drawable.ic_action_circle_pink);
            } else if (item.getWorkType() != null && item.getWorkType().contains("LEAVE")) {
                view.setText("L");
                view.setBackgroundResource(R.drawable.ic_action_circle_red);
            } else if (item.getWorkType() != null && item.getWorkType().startsWith("O")) {
                view.setText("O");
                view.setBackgroundResource(R.drawable.ic_action_circle_green);
            } else if (item.getWorkType() != null && item.getWorkType().startsWith("T")) {
                view.setText("T");
                view.setBackgroundResource(R.drawable.ic_action_circle_orange);
            } else {

                // The background is cleared before the green location drawable is set.
                view.setBackgroundResource(0);
                view.setText("");
                view.setBackgroundResource(R.drawable.location_green);
            }

            ImageView imgPlan = (ImageView) convertView.findViewById(R.id.imgPlan);
            // The visited image appears only for visited details.
            if (item.isVisited())
                imgPlan.setVisibility(View.VISIBLE);
            else
                imgPlan.setVisibility(View.GONE);

            TextView txtTitle = ((TextView) convertView.findViewById(R.id.txtTitle));
            TextView lblStatus = (TextView) convertView.findViewById(R.id.lblStatus);

            // Status 2 or 4 reads "Approved"; 1 and every other value read "Not Approved". The
            // title colour set here is overridden by the date check below.
            if (item.getStatus() == 1) {
                txtTitle.setTextColor(Color.parseColor("#3949AB"));
                lblStatus.setText("Not Approved");
                lblStatus.setTextColor(getMyActivity().getResources().getColor(R.color.greyed_out));
            } else if (item.getStatus() == 2 || item.getStatus() == 4) {
                txtTitle.setTextColor(Color.parseColor("#424242"));
                lblStatus.setText("Approved");
                lblStatus.setTextColor(getMyActivity().getResources().getColor(R.color.holo_green_dark));
            } else {
                txtTitle.setTextColor(Color.parseColor("#3949AB"));
                lblStatus.setText("Not Approved");
                lblStatus.setTextColor(getMyActivity().getResources().getColor(R.color.greyed_out));

            }

            // The final title colour comes from the date and then the miss flag. For example, a
            // missed plan from yesterday ends up purple, #9C27B0.
            if (CommonUtils.format(item.getPlannedDate()).equals(CommonUtils.format(Calendar.getInstance().getTime()))) {
                txtTitle.setTextColor(Color.parseColor("#3949AB"));

            } else {
                txtTitle.setTextColor(Color.parseColor("#424242"));
            }

            if (item.isMissFlag())
                txtTitle.setTextColor(Color.parseColor("#9C27B0"));
            txtTitle.setText(tittle);


            TextView txtWorkArea = (TextView) convertView.findViewById(R.id.txtWorkArea);
            txtWorkArea.setVisibility(View.VISIBLE);
            TextView lblPlanDay = (TextView) convertView.findViewById(R.id.lblPlanDay);
            // Both labels are cleared first so a recycled row keeps no old text.
            txtWorkArea.setText("");
            lblPlanDay.setText("");
            // The literal string "null" is treated the same as a missing work area.
            if (workArea != null && !workArea.equalsIgnoreCase("null")) {

                txtWorkArea.setTextColor(Color.parseColor("#a0a0a0"));
                if (item.isMissFlag()) {
                    txtWorkArea.setText(workArea);

                } else
                    txtWorkArea.setText(workArea);

                // Day label is the abbreviated weekday of the miss date, for example "Mon".
                lblPlanDay.setText(CommonUtils.formatDateForDisplay(item.getMissDate(), "EEE"));

            }

            ((TextView) convertView.findViewById(R.id.txtRemark)).setText(CommonUtils.emptyIfNull(item.getRemark()));

            return convertView;
        }

        /**
         * Builds a bare view from the constructor's resource, inflated against parent but not
         * attached to it.
         */
        public View getRowView(Context context, ViewGroup parent,
                               int position) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(resourceId, parent, false);

            return v;
        }
    }


    @Override
    public void onComplete(Cursor result) {

    }

    @Override
    public void onException(Throwable e) {

    }

    /**
     * The host must be an AttendanceSignInActivity, or this cast throws ClassCastException.
     */
    protected AttendanceSignInActivity getMyActivity() {
        return (AttendanceSignInActivity) getActivity();
    }

    @Override
    protected int getResourceId() {
        return R.layout.attendance_sign_in;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {

        // Called once the map requested by addMapFragment is ready. Storing the map is what lets
        // zoom draw on it from then on.
        this.googleMap = googleMap;
        // setMyLocationEnabled throws SecurityException if location permission has not been
        // granted; the lint check is only suppressed.
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                getCurrentLocation();
                // Returning true consumes the click, so the map does not do its own centring and a
                // fresh fix is requested instead.
                return true;
            }
        });
        // Draws the marker at once when a position is already known. zoom then repeats the drawing
        // and also sets which panels are visible.
        if(lat!=0 && lng!=0) {
            this.googleMap.clear();
            googleMap.addMarker(new MarkerOptions().title("You are here")
                    .position(new LatLng(lat, lng))).showInfoWindow();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng)
                    , 15));
        }

        zoom();
    }

    private void zoom() {
        // With tracking off the whole map area stays hidden, whatever lat/lng hold.
        if(!getMyActivity().getMyApp().getSessionHandler().trackLocation()) {
            getView().findViewById(R.id.map_container).setVisibility(View.GONE);
            return;
        }
        getView().findViewById(R.id.map_container).setVisibility(View.VISIBLE);
        // Before onMapReady the map is null and the container is hidden. onMapReady calls zoom
        // again, and that call shows it.
        if (this.googleMap != null) {
            if (lat == 0 || lng == 0) {
                getView().findViewById(R.id.mapView).setVisibility(View.GONE);
                getView().findViewById(R.id.lyNoLocation).setVisibility(View.VISIBLE);
            } else {
                // Clearing first keeps exactly one "You are here" marker, centred at zoom level
                // 15.
                this.googleMap.clear();

                googleMap.addMarker(new MarkerOptions().title("You are here")
                        .position(new LatLng(lat, lng))).showInfoWindow();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng)
                        , 15));
                getView().findViewById(R.id.mapView).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lyNoLocation).setVisibility(View.GONE);
            }
        } else
            getView().findViewById(R.id.map_container).setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_done:
                // Order matters: the rules run first and show their own error dialog on failure,
                // leaving the screen open. Geofences are registered before the record is written,
                // then the sync uses the stored record's id.
                if (checkGeoFence()) {
                    registerGeoFence();
                    Attendance attendance = insertAttendanceEntry(true);
                    (new SyncImpl(getMyActivity().getMyApp())).saveRealTime(
                            new IdValue(attendance.getId(), "attendance"));

                    // Closing the activity ends the sign-in flow once the record has been queued.
                    getMyActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        item.getItemId();

        // Every menu item is reported as handled.
        return true;
    }

    /**
     * Writes the attendance row for the current minute and mirrors its times into the session.
     * Only sign-in (true) is passed from this screen.
     */
    private Attendance insertAttendanceEntry(boolean signIn) {


        Attendance attendance = new Attendance();
        Calendar current = Calendar.getInstance();
        // Pattern yyyyMMddHHmm gives 12 digits: year, month, day, hour and minute.
        attendance.setTimestamp(CommonUtils.formatTime(
                current.getTime(), "yyyyMMddHHmm"));
        // Session "timestamp" holds the day only, "timestamp_in" the minute-level time and
        // "attReminder" the display-format date.
        getMyActivity().getMyApp().getSessionHandler().putValue("timestamp", CommonUtils.formatDateForDisplay(current.getTime(), "yyyyMMdd"));
        getMyActivity().getMyApp().getSessionHandler().putValue("timestamp_in", CommonUtils.formatDateForDisplay(current.getTime(), "yyyyMMddHHmm"));

        getMyActivity().getMyApp().getSessionHandler().putValue("attReminder", CommonUtils.formatDateForDisplay(current.getTime()));
        if (getMyActivity().getMyApp().getSessionHandler().trackLocation()) {
            GPSTracker mGPS = GPSTracker.getTracker(getMyActivity().getMyApp());
            // Coordinates come from the tracker's cached fix, not the fragment's lat/lng used by
            // checkGeoFence, so the two can differ. They are stored as strings such as "12.5".
            Double[] loc = mGPS.getLastBestLocation();
            if (loc != null) {
                attendance.setLatitude("" + loc[0]);
                attendance.setLongitude("" + loc[1]);
            }
        }

        // Sign-in clears the out time and records the in time; sign-out only records the out time.
        if(signIn){
            getMyActivity().getMyApp().getSessionHandler().putValue("ATTENDANCE_OUT_TIME", "");
            getMyActivity().getMyApp().getSessionHandler().putValue("ATTENDANCE_IN_TIME",attendance.getTimestamp());
        }
        else
            getMyActivity().getMyApp().getSessionHandler().putValue("ATTENDANCE_OUT_TIME", attendance.getTimestamp());
        // Type 0 is sign-in and 1 is sign-out.
        attendance.setType(signIn ? 0 : 1);
        getDbService().attendance(attendance);
        if (getMyActivity().getMyApp().getSessionHandler().trackLocation()) {
            // Runs after the database write so the tracker receives the id of the stored row.
            GPSTracker.getTracker(getMyActivity().getMyApp()).updateAttendanceLocation(attendance.getId());
        }
        return attendance;
    }

    /**
     * Applies the session rules in order and returns true only if sign-in may proceed. Each
     * failure shows a dialog and returns false.
     */
    private boolean checkGeoFence() {
        // With "attendanceWithPlanning" off, no plan or location rule applies.
        if(!getMyActivity().getMyApp().getSessionHandler().getBooleanValue("attendanceWithPlanning"))
            return true;
        //check if planning exists


        Calendar current = Calendar.getInstance();
        long userId = getMyActivity().getMyApp().getSessionHandler().getUserId();
        // Plans from today to today, read fresh rather than taken from the list's tp.
        List<TourPlan> tps = getDbService().getTourPlans(userId, current.getTime(), current.getTime());
        boolean approved = false;
        // A plan detail with status 2 or 4 counts as approved, as the list rows label them.
        for (TourPlan item : tps) {
            for (TourPlan.PlanDetail c1 : item.getPlans()) {
                if(c1.getStatus()==2 || c1.getStatus()==4)
                    approved = true;
            }
        }
        // At least one approved detail from any of today's plans is required.
        if(!approved) {
            DialogHelper.showError(getMyActivity(), "No Approved Planning found !!", getResources().getString(R.string.no_planning));
            return false;
        }

        // Without "planningRequire", an approved plan is enough and no location is needed.
        if(!getMyActivity().getMyApp().getSessionHandler().getBooleanValue("planningRequire"))
            return true;

        if(lat==0 || lng==0){
            DialogHelper.showError(getMyActivity(), "Location Error !!", getResources().getString(R.string.unable_to_determine_location));
            return false;
        }
        // Stays true only when every detail has a null or negative party id and an empty work
        // area. A day of leave-only rows therefore passes without a range check.
        boolean planNotFound = true;
        for (TourPlan item : tps) {
            for (TourPlan.PlanDetail c1 : item.getPlans()) {
                if(c1.getPartyId()==null ||  c1.getPartyId()<0){
                    if(CommonUtils.isEmpty(c1.getWorkArea())){
                        //plan for leave or non fieldwork
                    }
                    else
                        planNotFound = false;
                }
                else
                    planNotFound = false;
            }
        }
        if(planNotFound)
            return true;

        // From here on, at least one of today's parties must carry GPS coordinates.
        List<ContactData> parties = getDbService().getPartyForGeoFancing(current.getTime(), getMyActivity().getMyApp().getSessionHandler().getUserId());

        if(parties.size()==0) {
            DialogHelper.showError(getMyActivity(), "No Client Planning found !!", getResources().getString(R.string.no_mapped_planning));
            return false;
        }
        boolean geoTag = false;
        Double distance = null;
        // Keeps the smallest distance among parties that report GPS; parties without it are
        // skipped.
        for (ContactData item : parties) {
            double pLat = CommonUtils.asDouble(item.getLat(), 0.0);
            double pLng = CommonUtils.asDouble(item.getLng(), 0.0);

            if(item.hasGPS()) {
                geoTag = true;
                double d = SearchFragment.distance(lat, lng, pLat, pLng);
                if(distance==null)
                    distance = d;
                else if(distance > d)
                    distance = d;
            }
        }
        if(!geoTag){
            DialogHelper.showError(getMyActivity(), "Geo tag Error !!", getResources().getString(R.string.planning_missing_geo_tag));
            return false;
        }

        // 0.5 is in the same unit the list shows as Km. A nearest party at 0.42 passes, while one
        // at 0.61 fails.
        if(distance>.5){
            DialogHelper.showError(getMyActivity(), "Geo range Error !!", getResources().getString(R.string.attendance_not_in_range));
            return false;
        }
        return true;
    }


    /**
     * Registers today's geo-tagged parties with the tracker. Any error is caught and logged, so
     * sign-in continues even if registration fails.
     */
    private void registerGeoFence(){
try {
    Calendar current = Calendar.getInstance();
    List<ContactData> parties = getDbService().getPartyForGeoFancing(current.getTime(), getMyActivity().getMyApp().getSessionHandler().getUserId());
    if (parties.size() == 0)
        return;
    List<ContactData> geoTagged = new ArrayList<>();
    for (ContactData c : parties) {
        if (c.hasGPS())
            geoTagged.add(c);
    }
    // Nothing is registered when no party has GPS coordinates.
    if (geoTagged.size() > 0) {
        getMyActivity().getMyApp().log("register geofence for " + geoTagged.size());
        GPSTracker.getTracker(getMyActivity().getMyApp()).registerGeofence(geoTagged, 500, 1000);
    }
}catch (Throwable e){
    getMyActivity().getMyApp().log("Fail to register geofence", e, false);
}

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


    }




    /**
     * With tracking on, the map container takes full width and 30% of the height; a
     * 1920-pixel-tall screen gives 576 px. getMapAsync later calls onMapReady.
     */
    private void addMapFragment() {
        if (getMyActivity().getMyApp().getSessionHandler().trackLocation()) {

            getMyActivity().findViewById(R.id.map_container).setLayoutParams(new LinearLayout.LayoutParams(width, (int) (height * .3)));
            SupportMapFragment fm = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);

            // get a map
            fm.getMapAsync(this);
        } else
            getMyActivity().findViewById(R.id.map_container).setVisibility(View.GONE);


    }


}
