/*
 * Drives the end-of-day sign-out screen. It shows time worked from today's attendance entries,
 * today's DCR summaries, order totals by category, a remark field and, when location tracking is
 * on, a map of the current position. Screen size is read in onActivityCreated before the map and
 * summary views are built, because both are sized from it. Tapping done runs check() against the
 * session's visit and order rules, then opens the distance dialog. That dialog's callback records
 * the sign-out, queues it for sync, saves the remark and opens the expense screen with the
 * distance. GPSTracker callbacks and a location broadcast receiver, registered between onResume
 * and onPause, both write the shared lat/lng fields and then call zoom().
 */
package com.garvitro.prx.fragement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.AttendanceSignOutActivity;
import com.garvitro.prx.activity.ExpenseActivity;
import com.garvitro.prx.activity.GPSTracker;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.Attendance;
import com.garvitro.prx.model.CategoryOrder;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrSummary;
import com.garvitro.prx.model.ExpensesBean;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.User;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceSignOutFragment extends AbstractFragment implements View.OnClickListener, AbstractTask.Result<Cursor>, AdapterView.OnItemClickListener, OnMapReadyCallback{



    /**
     * Casts the host activity, so this fragment must be hosted by AttendanceSignOutActivity or
     * every call here throws ClassCastException.
     */
    protected AttendanceSignOutActivity getMyActivity() {
        return (AttendanceSignOutActivity) getActivity();
    }


    @Override
    protected int getResourceId() {
        return R.layout.attendance_sign_out;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The session keeps userId as a long; the cast narrows it to int.
        loginUserId = (int) getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");

        // loginUser stays null when the database has no user row.
        User user = getDbService().getUser();
        if (user != null) {
            loginUser = user.getFirstName();
        }

        // The adapter starts empty and is filled later by bindView(List, String).
        mAdapter = new DCRAdapter(getAppActivity(), R.layout.list_dcr_list_item, new ArrayList<DcrSummary>());
        ListView listView = (ListView) getView().findViewById(R.id.list_plan_today);
        listView.setDividerHeight(2);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.attendance_sign_out));
        getMyActivity().findViewById(R.id.btn_done).setOnClickListener(this);
        // Screen size must be known before addMapFragment and bindView. The map container takes
        // 30% of the height and summary text is sized at 1% of it; with a 2000 px screen that is a
        // 600 px map and 20-unit text.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getMyActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        addMapFragment();
        bindView();
    }

    int height;

    int width;

    /**
     * A value of 0 in lat or lng is treated by zoom() as "no location yet".
     */
    double lat;

    double lng;

    int loginUserId = 0;

    String loginUser;

    String city;

    int userId;

    List<CodeValue> reportee;

    TextView txtOrderSummary;

    Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();

    PartyTypeBean partyType;

    /**
     * The same bean goes to the distance dialog and is read again by openExpense for its distance.
     */
    ExpensesBean expensesBean = new ExpensesBean();

    ContactData contact;

    DCRAdapter mAdapter;

    /**
     * Returns true only when sign-out may go ahead at once. On false, either an error dialog asks
     * for a remark or a confirm dialog asks the distance itself on the positive button, so the
     * caller must not sign out again.
     */
    private boolean check() {
        // 0 is the fallback when "minvisit" is missing or unparsable, which disables the visit
        // rule.
        int min = CommonUtils.toInt(getMyActivity().getMyApp().getSessionHandler().getStringValue("minvisit"), 0);
        boolean orderRequire = getMyActivity().getMyApp().getSessionHandler().getBooleanValue("orderrequire");
        double minOrder = CommonUtils.asDouble(getMyActivity().getMyApp().getSessionHandler().getStringValue("minorder"), 0.0);
        String visitMess = "";
        String orderMess = "";
        // When no minimum visit count is set and no order is required, none of the checks run and
        // sign-out proceeds.
        if (min > 0 || orderRequire) {
            Calendar calendar = Calendar.getInstance();

            boolean fieldVisit = false;
            // Any DCR today whose work type is not F sets fieldVisit. Then the visit and order
            // rules are skipped entirely; one F entry plus one other entry is enough to skip them.
            List<DCR> dcrs = getDbService().getDcrByDate(calendar.getTime());
            for (DCR dcr : dcrs) {
                if (!WorkTypeENUM.F.equals(dcr.getWorkTypeEnum())) {
                    fieldVisit = true;
                }
            }
            if (!fieldVisit) {
                int visit = getDbService().getVisitCount(calendar.getTime());
                // With min 5 and 3 visits logged, the message reads "Expected Visit 5 Actual -3".
                if (min > visit) {
                    visitMess = "Expected Visit " + min + " Actual -" + visit;
                }
                int orderCount = 0;
                if (orderRequire) {
                    double orderAmt = 0;
                    StringValue stringValue = getDbService().getOrderValue(calendar.getTime());
                    if (stringValue != null) {
                        // The StringValue carries the order count in its id and the total amount
                        // in its value; both stay 0 when no row is returned.
                        orderCount = CommonUtils.toInt(stringValue.getId(), 0);
                        orderAmt = CommonUtils.asDouble(stringValue.getValue(), 0.0);
                    }
                    // The minimum amount is tested first. Only when it passes, or no minimum is
                    // set, is at least one order required. With minOrder 1000 and 800 ordered, the
                    // amount message is shown; with minOrder 0 and no orders, "No Order for today"
                    // is shown.
                    if (minOrder > 0 && minOrder > orderAmt) {
                        orderMess = "Expected Order :  " + CommonUtils.format(minOrder) + " Actual :" + CommonUtils.formatAmount(orderAmt);
                    } else if (orderCount <= 0) {
                        orderMess = "No Order for today";
                    }
                }
                if (!CommonUtils.isEmpty(visitMess) || !CommonUtils.isEmpty(orderMess)) {

                    // Without a remark, shortfalls block sign-out. The error dialog's button moves
                    // focus to the remark field.
                    if (CommonUtils.isEmpty(CommonUtils.getString((EditText) getView().findViewById(R.id.txtRemark)))) {
                        DialogHelper.showError(getMyActivity(),
                                "Incomplete working ", visitMess + "\n" + orderMess + " Please enter Remark", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((EditText) getView().findViewById(R.id.txtRemark)).requestFocus();
                                    }
                                });
                        return false;
                    }
                    // With a remark entered, the user may still continue. The positive button
                    // opens the same distance dialog that onClick would open.
                    DialogHelper.showConfirm(getMyActivity(),
                            "Incomplete working ", visitMess + "\n" + orderMess + " Continue ?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        initiatePopupWindow(expensesBean);
                                    }
                                }
                            });
                    return false;
                }
            }
        }
        return true;
    }

    private void signout() {
        // Writes a type 1 (sign-out) attendance row, stamped with the current time.
        Attendance attendance = insertAttendanceEntry(false);
        SyncImpl sync1 = new SyncImpl(getMyActivity().getMyApp());
        // Queues the new attendance id for real-time sync under the "attendance" tag.
        sync1.saveRealTime(new IdValue(attendance.getId(), "attendance"));
        String remark = CommonUtils.getString((EditText) getView().findViewById(R.id.txtRemark));
        if (!CommonUtils.isEmpty(remark)) {
            Calendar calendar = Calendar.getInstance();
            // The remark is saved against today. It is queued for sync only when the save returns
            // an id.
            Integer out = getDbService().saveDayRemark(remark, calendar.getTime());
            if (out != null) {
                getDbService().sync("dayremark", out);
            }
        }

        // Finishes the host activity. openExpense, which runs next in the dialog callback, starts
        // the expense screen and finishes again.
        getMyActivity().finish();
        Toast.makeText(getMyActivity(), "Sign-Out", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            // A false result means a dialog has taken over; it opens the distance dialog itself
            // when needed.
            if (!check()) {
                return;
            }
            initiatePopupWindow(expensesBean);
        }

    }

    @Override
    public void onComplete(Cursor result) {

    }

    @Override
    public void onException(Throwable ex) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        return true;
    }


    private void addMapFragment() {
        // With location tracking off, the map area is hidden and no GPS work is started.
        if (getMyActivity().getMyApp().getSessionHandler().trackLocation()) {
            getView().findViewById(R.id.btnMyLocation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCurrentLocation();
                }
            });
            GPSTracker gpsTracker = GPSTracker.getTracker(getMyActivity().getMyApp());
            // Passes the activity to GPSTracker.ensureSetting before any location is read.
            gpsTracker.ensureSetting(getMyActivity());

            // Seeds lat/lng from the last known fix, so onMapReady can place a marker before a
            // fresh fix arrives.
            Double[] location = gpsTracker.getLastBestLocation();
            if (location != null) {
                lat = location[0];
                lng = location[1];
            }

            getMyActivity().findViewById(R.id.map_container).setLayoutParams(new LinearLayout.LayoutParams(width, (int) (height * .30)));

            SupportMapFragment mapFragment
                    = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
            // The map loads asynchronously; googleMap stays null until onMapReady runs.
            mapFragment.getMapAsync(this);

            // Also requests a fresh fix, which updates lat/lng and the map through zoom().
            getCurrentLocation();
        } else {
            getMyActivity().findViewById(R.id.map_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for "com.garvitro.prx.LOCATION" broadcasts only while the fragment is resumed;
        // onPause unregisters the field.
        getMyActivity().registerReceiver((getMessageReceiver()), new IntentFilter("com.garvitro.prx.LOCATION"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getMyActivity().unregisterReceiver(messageReceiver);
    }

    BroadcastReceiver messageReceiver = null;

    private BroadcastReceiver getMessageReceiver() {
        // Created lazily once, so onResume keeps registering the same receiver object.
        if (messageReceiver == null) {
            messageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Missing extras default to 0, which zoom() shows as the no-location state.
                    lat = intent.getDoubleExtra("lat", 0);
                    lng = intent.getDoubleExtra("lng", 0);
                    zoom();
                }
            };
        }
        return messageReceiver;
    }


    private void getCurrentLocation() {
        GPSTracker.getTracker(getMyActivity().getMyApp()).getBestLocation(new GPSTracker.LocationCallBack() {
            @Override
            public void onLocation(Location location) {
                // Ignores a null fix, and ignores a fix that arrives after the fragment's view is
                // gone, since zoom() needs the view.
                if (location == null || getView() == null) return;
                lat = location.getLatitude();
                lng = location.getLongitude();
                zoom();
            }
        });
    }

    private void zoom() {
        // Re-reads the tracking setting on every call, so the map area follows the current session
        // value.
        if (!getMyActivity().getMyApp().getSessionHandler().trackLocation()) {
            getView().findViewById(R.id.map_container).setVisibility(View.GONE);
            return;
        } else {
            getView().findViewById(R.id.map_container).setVisibility(View.VISIBLE);
        }
        if (googleMap != null) {
            // Either coordinate being exactly 0 hides the map and shows the no-location layout
            // instead.
            if (lat == 0 || lng == 0) {
                getView().findViewById(R.id.mapView).setVisibility(View.GONE);
                getView().findViewById(R.id.lyNoLocation).setVisibility(View.VISIBLE);
                return;
            }
            // Clearing first keeps a single "You are here" marker on the map.
            googleMap.clear();
            Marker currentPosition = googleMap.addMarker(new MarkerOptions()
                    .title("You are here")
                    .position(new LatLng(lat, lng)));
            currentPosition.showInfoWindow();

            // Zoom level 15 centred on the current fix.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(lat, lng), 15));
            getView().findViewById(R.id.mapView).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lyNoLocation).setVisibility(View.GONE);

        } else {
            // Before the map is ready the container stays hidden; onMapReady calls zoom() again
            // once it is.
            getView().findViewById(R.id.map_container).setVisibility(View.GONE);
        }
    }

    GoogleMap googleMap;

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Turns on the map's own location layer; the lint check for the runtime permission is
        // suppressed on this method.
        googleMap.setMyLocationEnabled(true);
        // Returning true consumes the button's default camera move. The button asks GPSTracker for
        // a fresh fix instead.
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                getCurrentLocation();
                return true;
            }
        });
        // Draws the seeded location right away if one was found in addMapFragment.
        if (lat != 0 && lng != 0) {
            googleMap.clear();
            Marker currentPosition = googleMap.addMarker(new MarkerOptions()
                    .title("You are here")
                    .position(new LatLng(lat, lng)));
            currentPosition.showInfoWindow();

            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(lat, lng), 15));
        }
        // Applies the visibility rules of zoom() now that googleMap is set.
        zoom();
    }


    /**
     * Counts only hour and minute of day and ignores the date. In 09:15 and out 17:40 give 1060 -
     * 555 = 505 minutes; an end time earlier on the clock gives a negative result.
     */
    private int calculateTimeDiff(Date startDate, Date endDate) {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(startDate);
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(endDate);

        int startHour = startTime.get(Calendar.HOUR_OF_DAY);
        int startMin = startTime.get(Calendar.MINUTE);
        int startTimeSince = (startHour * 60) + startMin;

        int endHour = endTime.get(Calendar.HOUR_OF_DAY);
        int endMin = endTime.get(Calendar.MINUTE);
        int endTimeSince = (endHour * 60) + endMin;

        int diff = endTimeSince - startTimeSince;
        return diff;
    }

    private void bindView() {

        // Text size of 1% of the screen height.
        double dX = height * .01;
        String totalStr = "";

        Calendar calendar = Calendar.getInstance();
        List<Attendance> attendances = getDbService().getAttendance(calendar.getTime());
        // The timestamps are fixed-width yyyyMMddHHmm strings, so string order is time order.
        Collections.sort(attendances, new Comparator<Attendance>() {
            @Override
            public int compare(Attendance o1, Attendance o2) {
                return o1.getTimestamp().compareTo(o2.getTimestamp());
            }
        });

        int total = 0;
        Attendance inStamp = null;
        // type 0 is a sign-in entry, type 1 a sign-out entry
        for (Attendance attendance : attendances) {
            // A later sign-in replaces an earlier one that had no matching sign-out.
            if (attendance.getType() == 0) {
                inStamp = attendance;
                continue;
            }
            // A sign-out with no pending sign-in adds nothing.
            if (inStamp != null) {
                if (attendance.getType() == 1) {
                    total = total + calculateTimeDiff(CommonUtils.toDate(inStamp.getTimestamp(), "yyyyMMddHHmm"), CommonUtils.toDate(attendance.getTimestamp(), "yyyyMMddHHmm"));
                    inStamp = null;
                }
            }
        }

        // A sign-in still open is counted up to the present moment.
        if (inStamp != null) {
            total = total + calculateTimeDiff(CommonUtils.toDate(inStamp.getTimestamp(), "yyyyMMddHHmm"), calendar.getTime());
        }

        // Minutes are shown after the dot, not as a fraction of an hour. 505 minutes becomes "8.25
        // Hr" and 485 becomes "8.05 Hr"; a total of 0 or less leaves the string empty.
        if (total > 0) {
            int hours = total / 60;
            int mins = total % 60;
            totalStr = hours + ".";
            if (mins > 9) {
                totalStr += "" + mins;
            } else {
                totalStr += "0" + mins;
            }
            totalStr += " Hr";
        }

        String siginin = getMyActivity().getMyApp().getSessionHandler().getStringValue("timestamp_in");
        // The total time label is set only when the session holds a sign-in timestamp.
        if (siginin != null && !siginin.isEmpty()) {

            // Moves calendar to the sign-in time, so the day remark read at the end uses the
            // sign-in date.
            calendar.setTime(CommonUtils.toDate(siginin, "yyyyMMddHHmm"));
            ((TextView) getMyActivity().findViewById(R.id.txt_total_time)).setText("Total Time - " + totalStr);
            ((TextView) getMyActivity().findViewById(R.id.txt_total_time)).setTextSize((float) (height * .01));

        }

        ((TextView) getMyActivity().findViewById(R.id.txt_summary)).setTextSize((float) dX);
        List<DcrSummary> summaryList = new ArrayList<>();
        summaryList = getDbService().getDcrSummaryForToday();
        String msg = "";
        double tot = 0;
        // Sums today's order amounts per category and builds one line per category.
        List<CategoryOrder> list = getDbService().getOrderByCategory(Calendar.getInstance().getTime());
        for (CategoryOrder orders : list) {
            tot = tot + orders.getAmount();
            msg += CommonUtils.emptyIfNull(orders.getCategory()) + "  : Amount: " + CommonUtils.formatAmount(orders.getAmount(), 2) + "  Count: " + orders.getCount() + "\n";
        }
        // The total header is added only when the order total is positive; otherwise no order text
        // is shown.
        if (tot > 0) {
            msg = " Total Order - " + tot + "\n" + msg;
        } else {
            msg = "";
        }
        bindView(summaryList, msg);
        // Prefills the remark box, so a remark saved earlier is shown and saved again at sign-out.
        String remark = getDbService().getDayRemark(calendar.getTime());
        ((EditText) getView().findViewById(R.id.txtRemark)).setText(CommonUtils.emptyIfNull(remark));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Replaces the list contents when summaries exist. A null or empty list only swaps in the
     * no-data text, leaving the adapter's earlier rows in place.
     */
    public void bindView(List<DcrSummary> summaryList, String orderMsg) {

        ((TextView) getView().findViewById(R.id.txt_order_summary)).setText(orderMsg);

        if (summaryList != null && summaryList.size() > 0) {
            getMyActivity().findViewById(R.id.txt_no_data).setVisibility(View.GONE);
            getMyActivity().findViewById(R.id.list_plan_today).setVisibility(View.VISIBLE);
            mAdapter.clear();
            mAdapter.addAll(summaryList);
        } else {
            getMyActivity().findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);
            getMyActivity().findViewById(R.id.list_plan_today).setVisibility(View.GONE);
        }

    }


    private Attendance insertAttendanceEntry(boolean signIn) {
        Attendance attendance = new Attendance();
        Calendar calendar = Calendar.getInstance();
        // Uses the same yyyyMMddHHmm pattern that bindView parses.
        attendance.setTimestamp(CommonUtils.formatTime(calendar.getTime(), "yyyyMMddHHmm"));
        getMyActivity().getMyApp().getSessionHandler().putValue("timestamp", CommonUtils.formatDateForDisplay(calendar.getTime(), "yyyyMMdd"));
        getMyActivity().getMyApp().getSessionHandler().putValue("attReminder", CommonUtils.formatDateForDisplay(calendar.getTime()));
        // Coordinates are attached only when tracking is on and GPSTracker has a last fix.
        if (getMyActivity().getMyApp().getSessionHandler().trackLocation()) {
            GPSTracker gpsTracker = GPSTracker.getTracker(getMyActivity().getMyApp());
            Double[] lalong = gpsTracker.getLastBestLocation();
            if (lalong != null) {
                attendance.setLatitude("" + lalong[0]);
                attendance.setLongitude("" + lalong[1]);
            }
        }
        // A sign-in clears the stored out time and records the in time; a sign-out records only
        // the out time.
        if (signIn) {
            getMyActivity().getMyApp().getSessionHandler().putValue("ATTENDANCE_OUT_TIME", "");
            getMyActivity().getMyApp().getSessionHandler().putValue("ATTENDANCE_IN_TIME", attendance.getTimestamp());
        } else {
            getMyActivity().getMyApp().getSessionHandler().putValue("ATTENDANCE_OUT_TIME", attendance.getTimestamp());
        }

        int attendanceType = signIn ? 0 : 1;
        attendance.setType(attendanceType);

        // Saves the entry; the id read afterwards for syncing comes from this attendance object.
        getDbService().attendance(attendance);



        if (getMyActivity().getMyApp().getSessionHandler().trackLocation()) {
            GPSTracker gpsTracker = GPSTracker.getTracker(getMyActivity().getMyApp());
            // Runs after the save because it is passed the saved entry's id.
            gpsTracker.updateAttendanceLocation(attendance.getId());
        }
        return attendance;
    }


    private boolean checkApprovalStatus() {
        double range = CommonUtils.asDouble(getMyActivity().getMyApp().getSessionHandler().getStringValue("geoFancingRange"), 50.0);
        return false;
    }

    /**
     * Renders one DcrSummary per row of the list.
     */
    class DCRAdapter extends ArrayAdapter<DcrSummary> {
        Context context;
        int resourceId;
        View view;

        public DCRAdapter(Context context, int resource, List<DcrSummary> results) {
            super(context, resource, results);
            this.context = context;
            this.resourceId = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DcrSummary cat = getItem(position);
            View rowView = convertView;
            // Rows are inflated only when no recycled view is given; a recycled row gets every
            // field reset below.
            if (convertView == null) {

                rowView = getRView(parent.getContext(), parent, position);
            }
            rowView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
            ((TextView) rowView.findViewById(R.id.lblReportDate)).setText(CommonUtils.toUserFriendlyDate(context, cat.getDcrDate(), null, true));
            ((TextView) rowView.findViewById(R.id.lblTotalCount)).setText(getResources().getString(R.string.total) + " " + cat.getCallCount());

            // Each optional label is set either visible with text or GONE, so a recycled row never
            // keeps text from an earlier item.
            if (!CommonUtils.emptyIfNull(cat.getDisplayCounter("area")).equals("")) {
                rowView.findViewById(R.id.lblWorkArea).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.lblWorkArea)).setText(CommonUtils.capitalizeString(cat.getDisplayCounter("area")));
            } else {
                rowView.findViewById(R.id.lblWorkArea).setVisibility(View.GONE);
            }
            if (!CommonUtils.emptyIfNull(cat.getDisplayCounter("pt")).equals("")) {
                rowView.findViewById(R.id.lblDoc).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.lblDoc)).setText(CommonUtils.capitalizeString(cat.getDisplayCounter("pt")));
            } else {
                rowView.findViewById(R.id.lblDoc).setVisibility(View.GONE);
            }
            if (!CommonUtils.emptyIfNull(cat.getDisplayCounter("wt")).equals("")) {
                rowView.findViewById(R.id.lblDocCount).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.lblDocCount)).setText(CommonUtils.capitalizeString(cat.getDisplayCounter("wt")));
            } else {
                rowView.findViewById(R.id.lblDocCount).setVisibility(View.GONE);
            }

            if (!CommonUtils.emptyIfNull(cat.getMessage()).equals("")) {
                rowView.findViewById(R.id.lblMessage).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.lblMessage)).setText(cat.getMessage());
            } else {
                rowView.findViewById(R.id.lblMessage).setVisibility(View.GONE);
            }
            // Rows with unsynced data show a red sync badge.
            if (cat.isSyncRequire()) {
                ((TextView) rowView.findViewById(R.id.synIcon)).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.synIcon)).setBackgroundResource(R.drawable.sync_red);
            } else {
                ((TextView) rowView.findViewById(R.id.synIcon)).setVisibility(View.GONE);
            }

            return rowView;
        }

        public View getRView(Context context, ViewGroup parent, int position) {
            LayoutInflater iView = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // Inflates with attachToRoot false; the ListView adds the row itself.
            View rowView = iView.inflate(resourceId, parent, false);
            return rowView;
        }
    }

    /**
     * The dialog is shown under the tag "distance". Its refresh callback hides the keyboard, signs
     * out, then opens the expense screen, in that order.
     */
    private void initiatePopupWindow(final ExpensesBean exespenseBean) {
        DistanceDialog dialog = DistanceDialog.createInstance(exespenseBean, new OnDataChange() {
            @Override
            public void refresh() {
                getMyActivity().hideKeyboard();
                signout();
                openExpense(exespenseBean);
            }
        });
        getMyActivity().showDialog(dialog, "distance");
    }

    private void openExpense(ExpensesBean exespenseBean) {
        Intent intent = new Intent(getMyActivity(), ExpenseActivity.class);
        // Passes the bean's distance and today's date to ExpenseActivity as "distance" and
        // "reportdate".
        intent.putExtra("distance", exespenseBean.getDistance());
        intent.putExtra("reportdate", CommonUtils.format(Calendar.getInstance().getTime()));
        startActivity(intent);
        getMyActivity().finish();
    }

}
