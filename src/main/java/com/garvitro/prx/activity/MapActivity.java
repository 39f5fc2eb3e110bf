/*
 * Shows one user's recorded locations for a single day as markers on a Google map. The user comes
 * from the launching intent or from a reportee picker, and the day from the intent or a date
 * picker; choosing either one leads to search, which fetches that day's coordinates in the
 * background. The response is filtered into markerPointsTime. showTrack then requests the map
 * asynchronously, and onMapReady draws a thinned-out set of markers through showRoute. The options
 * menu hands the same user, name and date to RouteListActivity.
 */
package com.garvitro.prx.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garvitro.prx.R;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.fragement.HttpTask;
import com.garvitro.prx.fragement.PartyDeliveryHttpTask;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.LocationTracking;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends AbstractActivity implements View.OnClickListener, OnMapReadyCallback {
 
    SupportMapFragment mapFragment;
    /**
     * Selected user's id. A value of 0 means no user has been chosen yet, which makes doCreate
     * open the user picker instead of searching.
     */
    int uId;
    /**
     * Points of the current search in response order, already filtered. The list is cleared at the
     * start of every search and rebuilt when a response arrives.
     */
    ArrayList<LatLangTime> markerPointsTime;
    Button btn_show_route, btn_show_time;
    TextView tvDistanceDuration;
    /**
     * The day being tracked, defaulting to now. The date picker mutates this instance in place,
     * and search sends it as both ends of the range.
     */
    Calendar date = Calendar.getInstance();
    String userName;
    Context context;
    /**
     * Null until onMapReady runs, so showRoute and search both check for its absence.
     */
    private GoogleMap googleMap;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.action_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        initToolBar(toolbar, "");
        findViewById(R.id.btnUserFilter).setOnClickListener(this);
        findViewById(R.id.btnDate).setOnClickListener(this);
        findViewById(R.id.btn_show_time).setOnClickListener(this);
        findViewById(R.id.btn_show_route).setOnClickListener(this);
        markerPointsTime = new ArrayList<LatLangTime>();

        // A missing UID extra yields 0, which routes to selectUser below.
        uId = getIntent().getIntExtra("UID", 0);
        if (getIntent().getSerializableExtra("date") != null) {
            date = (Calendar) getIntent().getSerializableExtra("date");
        }

        if (uId > 0) {
            search();
        } else {
            selectUser();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map_track, menu);
        menu.findItem(R.id.action_show_map).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_show_list:
                Intent i = new Intent(this, RouteListActivity.class);
                i.putExtra("username", userName);
                i.putExtra("date", date);
                i.putExtra("uid", uId);
                startActivity(i);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUserFilter:
                selectUser();
                break;
            case R.id.btnDate:
                selectDate();
                break;
            case R.id.btn_show_route:
                showRoute();
                break;
        }
    }

    /**
     * Clears the map first, so a repeated call leaves no stale markers. It then returns when there
     * are no points or no map yet.
     */
    private void showRoute() {
        if (googleMap != null) {
            googleMap.clear();
        }
        if (markerPointsTime.isEmpty() || googleMap == null) {
            return;
        }
        List<LatLangTime> list;
        // Thins the track to the first point, a strided sample of interior points and the last
        // point; see getEqualParts for the exact count.
        list = getEqualParts(markerPointsTime, 12);


        // A single MarkerOptions is reused, and each addMarker call takes the position, snippet
        // and icon set just before it, so all three are reset before every add. The start point is
        // green.
        MarkerOptions options = new MarkerOptions();
        // Setting the position of the marker
        options.position(toLatLng(list.get(0))).title(getString(R.string.time)).snippet(list.get(0).getTime());
        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        googleMap.addMarker(options);

        // Interior points are orange. With two or fewer points this loop runs zero times.
        for (int i = 1; i < list.size() - 1; i++) {
            options.position(toLatLng(list.get(i))).title(getString(R.string.time)).snippet(list.get(i).getTime());
            options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
            googleMap.addMarker(options);
        }

        // The end point is red. With a single point, index 0 is both start and end, so a red
        // marker is added on top of the green one.
        String snippet = list.get(list.size() - 1).getTime();
        options.position(toLatLng(list.get(list.size() - 1))).title(getString(R.string.time)).snippet(snippet);
        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        googleMap.addMarker(options);

        // Centres on the first point at zoom 10, then animates one step in and finally to zoom 12
        // over 1000 ms.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(markerPointsTime.get(0)), 10));
        googleMap.animateCamera(CameraUpdateFactory.zoomIn());
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(12), 1000, null);

    }

    /**
     * Unboxes the Double coordinates into a Maps LatLng.
     */
    private static LatLng toLatLng(LatLangTime list) {
        return new LatLng(list.getLatitude(), list.getLongitude());
    }

    /**
     * Opens a picker seeded with the current date. Picking a day mutates date in place, relabels
     * the date button and starts a new search. Calendar and DatePicker both use zero-based months,
     * so month passes through unchanged.
     */
    private void selectDate() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(MapActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int year,
                                          int month, int day) {
                        date.set(Calendar.YEAR, year);
                        date.set(Calendar.MONTH, month);
                        date.set(Calendar.DAY_OF_MONTH, day);
                        Button btnDate = (Button) findViewById(R.id.btnDate);
                        btnDate.setText(CommonUtils.formatDateForDisplay(date.getTime()));
                        search();
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setTitle(getString(R.string.track_date));
        datePickerDialog.show();

    }

    /**
     * Chooses whose track to show from the locally stored reportee code values, then continues to
     * the date picker once a user is picked.
     */
    public void selectUser() {
        final List<CodeValue> reportee = getDbService().getCodeValue("reportee");

        // With exactly one reportee that entry is taken directly. Only uId is set here; userName
        // and the button label keep their previous values.
        if (reportee.size() == 1) {
            uId = reportee.get(0).getCodeId();

            selectDate();

        } else {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Done reads the checked row. A position of -1 (nothing checked) keeps the
                    // previous user and only dismisses the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {

                        int selectedPosition = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                        if (selectedPosition >= 0) {
                            uId = reportee.get(selectedPosition).getCodeId();
                            selectDate();
                        }
                        dialogInterface.dismiss();
                    }
                }

            };
            String[] items = new String[reportee.size()];
            // Pre-checks the row whose code id equals the current uId. With no match, selected
            // stays -1 and no row starts checked.
            int selected = -1, i = 0;
            for (CodeValue report : reportee) {
                items[i] = report.getValue();
                if (uId == report.getCodeId()) {
                    selected = i;
                }
                ++i;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this) //
                    .setTitle(getResources().getString(R.string.select_user)) //
                    .setPositiveButton(getResources().getString(R.string.done), onClickListener) //
                    .setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Button btnUserType = (Button) findViewById(R.id.btnUserFilter);
                            btnUserType.setText("" + reportee.get(i).getValue());
                            userName = reportee.get(i).getValue();
                            uId = reportee.get(i).getCodeId();
                            dialogInterface.dismiss();
                            selectDate();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Starts the background fetch for uId on date. Old points and markers are cleared first, so a
     * failed or empty result does not leave the previous track showing.
     */
    public void search() {
        if (markerPointsTime != null)
            markerPointsTime.clear();
        if (googleMap != null) {
            googleMap.clear();
        }
        // The same day, formatted dd/MM/yyyy, is sent as both f and t, so the query covers exactly
        // one day.
        RequestParam reqParam = new RequestParam("config/LocMap/coordinate?u=" + uId + "&f=" + CommonUtils.formatDateForDisplay(date.getTime(), "dd/MM/yyyy") + "&t=" + CommonUtils.formatDateForDisplay(date.getTime(), "dd/MM/yyyy"));
        HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {

            @Override
            public void onException(Throwable e) {
                DialogHelper.showError(MapActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data) + e.getMessage());
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                // Cleared again right before filling, so the list holds only this response's
                // points.
                markerPointsTime.clear();
                if (jsonObject != null) {
                    try {
                        List<LocationTracking> trackingdetails = SyncImpl.parseLocationTracking(jsonObject.getJSONArray("responseListObject"));
                        for (LocationTracking t : trackingdetails) {
                            // Unparseable values fall back to 0.0. An exact 0.0 on either axis
                            // drops the point.
                            double lat = CommonUtils.asDouble(t.getLat(), 0.0);
                            double lng = CommonUtils.asDouble(t.getLng(), 0.0);
                            if (lat != 0.0 && lng != 0.0) {
                                // Time must parse as 24-hour HH:mm. It is stored re-formatted for
                                // the marker snippet, for example 14:05 becomes 02:05 PM;
                                // unparseable times are logged and the point is skipped.
                                Date validTime = CommonUtils.toDate(t.getTime(), "HH:mm");
                                if (validTime != null) {
                                    markerPointsTime.add(new LatLangTime(lat, lng, CommonUtils.formatDateForDisplay(validTime, "hh:mm a")));
                                } else {
                                    getMyApp().log("Invalid Time -" + t.getTime());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response returns here, without the no-data message and
                        // without drawing.
                        DialogHelper.showError(MapActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                        return;
                    }
                }
                // Also reached when jsonObject is null, which is then reported as no data.
                if (markerPointsTime.size() <= 0) {
                    DialogHelper.showError(MapActivity.this, getString(R.string.no_data), getString(R.string.could_not_find_location_data));
                } else {
                    showTrack();
                }
            }
        };

        // Runs on the shared thread-pool executor rather than the default serial AsyncTask
        // executor.
        new PartyDeliveryHttpTask(this, false, true, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqParam);

    }

    /**
     * Drawing is deferred: getMapAsync calls onMapReady, which stores the map and calls showRoute.
     * This runs after every search that yields points.
     */
    public void showTrack(){
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Keeps the first and last points and samples the interior with a stride of (size - 2) /
     * noOfDataPoint, using integer division. A list whose interior is at most noOfDataPoint, for
     * example 14 points, is returned as the same instance. For 40 points the interior is 38 and
     * the stride is 3, so indices 1, 4, ... 37 give 13 interior points and 15 in all; truncation
     * can make the result exceed noOfDataPoint + 2.
     */
    private List<LatLangTime> getEqualParts(List<LatLangTime> markerPointsTime, int noOfDataPoint) {

        if (markerPointsTime.size() - 2 <= noOfDataPoint) {
            return markerPointsTime;
        }

        List<LatLangTime> list = new ArrayList<LatLangTime>();
        int itemInOneSet = 1;

        // markerPointsTime contains source and destination which we are
        // subtracting
        itemInOneSet = (markerPointsTime.size() - 2) / noOfDataPoint;
        if (itemInOneSet == 0)
            itemInOneSet = 1;
        list.add(markerPointsTime.get(0));
        // Stops before the last index, so the final point is added exactly once, below.
        for (int i = 1; i < markerPointsTime.size() - 1; i += itemInOneSet) {
            list.add(markerPointsTime.get(i));
        }
        list.add(markerPointsTime.get(markerPointsTime.size() - 1));

        return list;
    }

    /**
     * Re-applies the intent's username and date extras on every resume and relabels the buttons.
     * When a date extra is present it replaces date, including a day chosen in the picker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getStringExtra("username") != null) {
            userName = getIntent().getStringExtra("username");
            Button btnUserType = (Button) findViewById(R.id.btnUserFilter);
            btnUserType.setText(getIntent().getStringExtra("username"));
        }
        if (getIntent().getSerializableExtra("date") != null) {
            date = (Calendar) getIntent().getSerializableExtra("date");
            Button dateBtn = (Button) findViewById(R.id.btnDate);
            dateBtn.setText(CommonUtils.formatDateForDisplay(date.getTime()));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap=googleMap;
        showRoute();
    }

    /**
     * One filtered track point: boxed coordinates plus the time string already formatted as hh:mm
     * a.
     */
    public class LatLangTime implements Serializable {

        Double latitude;
        Double longitude;
        String time;

        public LatLangTime(Double latitude, Double longitude, String time) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.time = time;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
