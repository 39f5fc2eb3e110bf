/*
 * Shows the location points recorded for one user on one day as a list of times, and looks up a
 * street address for a row when it is tapped. doCreate reads the user id and date from the
 * launching intent. It then either searches right away or runs the chain selectUser → selectDate →
 * search, where each picker callback starts the next step. search fetches the day's coordinates,
 * keeps the usable ones in markerPointsTime and calls showRoute, which thins them to about a dozen
 * and binds a new RLAdapter. The fields uId and date are shared by the pickers and search, so
 * whatever a picker sets is what the next request uses.
 */
package com.garvitro.prx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.fragement.HttpTask;
import com.garvitro.prx.fragement.PartyDeliveryHttpTask;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.LocationTracking;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteListActivity extends AbstractActivity implements View.OnClickListener {
    List<LocationTracking> lst;
    ListView listView;
    RLAdapter rlAdapter;
    Context context;
    /**
     * Starts as the current time but is replaced in doCreate by the intent's "date" extra; the
     * date picker then changes this same Calendar in place, and search reads it.
     */
    Calendar date = Calendar.getInstance();
    String userName, currentDate;
    /**
     * Set from the "uid" extra, which defaults to -1 when absent, and later from the user picker;
     * only a positive value makes doCreate search without asking.
     */
    int uId = 0;
    /**
     * Points from the latest response that have a nonzero latitude and longitude, in the order the
     * server sent them; emptied at the start of every response.
     */
    ArrayList<LatLangTime> markerPointsTime;

    public RouteListActivity() {
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.activity_route_list);
        initToolBar((Toolbar) findViewById(R.id.my_awesome_toolbar), "");
        findViewById(R.id.btnUserFilter).setOnClickListener(this);
        findViewById(R.id.btnDate).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_route);
        markerPointsTime = new ArrayList<LatLangTime>();
        userName = getIntent().getStringExtra("username");
        this.date = (Calendar) getIntent().getSerializableExtra("date");
        userName = getIntent().getStringExtra("username");
        uId = getIntent().getIntExtra("uid", -1);
        ((TextView) findViewById(R.id.btnUserFilter)).setText(userName);
        ((TextView) findViewById(R.id.btnDate)).setText(CommonUtils.formatDateForDisplay(this.date.getTime()));
        // With no usable user id, ask for one first; picking a user leads to the date picker and
        // then to search.
        if (uId > 0) search(); else selectUser();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map_track, menu);
        // The list action is hidden because this screen already is the list; the map action just
        // closes it.
        menu.findItem(R.id.action_show_list).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_show_map:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnDate:
                selectDate();
                break;
            case R.id.btnUserFilter:
                selectUser();
                break;
        }
    }
    public void selectUser() {
        // Each reportee CodeValue supplies the user id (getCodeId) and the label shown in the
        // picker.
        final List<CodeValue> reportee = getDbService().getCodeValue("reportee");
        // With exactly one reportee there is nothing to choose, so that user is taken and the flow
        // goes straight to the date picker.
        if(reportee.size() == 1){
            uId = reportee.get(0).getCodeId();
            selectDate();
            return;
        }
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Done reads the checked row; when nothing is checked the position is -1, so the
                // dialog closes with uId unchanged and no search runs.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    int idx = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (idx >= 0) {
                        uId = reportee.get(idx).getCodeId();
                        selectDate();
                    }
                    dialog.dismiss();
                }
            }
        };

        String[] ary = new String[reportee.size()];
        int i = 0;
        // Preselects the row whose id equals the current uId; stays -1, meaning no preselection,
        // when nothing matches, as on first open with uId -1.
        int idx = -1;
        for (CodeValue codeValue : reportee) {
            ary[i] = codeValue.getValue();
            if (uId == codeValue.getCodeId()) {
                idx = i;
            }
            i++;
        }
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.select_user))
                .setPositiveButton(getResources().getString(R.string.done), listener)
                .setSingleChoiceItems(ary, idx, new DialogInterface.OnClickListener() {
                    // Tapping a row commits the choice at once (button label, uId, dismiss, date
                    // picker), so Done only acts on a row that was preselected and left as it was.
                    @Override
                    public void onClick(DialogInterface arg0, int idx) {
                        ((Button) findViewById(R.id.btnUserFilter)).setText(reportee.get(idx).getValue() + "");
                        uId = reportee.get(idx).getCodeId();
                        arg0.dismiss();
                        selectDate();
                    }
                }).create();
        dlg.show();
    }

    private void selectDate() {
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker's monthOfYear is zero-based, like Calendar.MONTH, so it is stored
                // without shifting.
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, monthOfYear);
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                ((Button) findViewById(R.id.btnDate)).setText(CommonUtils.formatDateForDisplay(date.getTime()));
                currentDate = CommonUtils.formatDateForDisplay(date.getTime());
                search();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dpd.setTitle(R.string.track_date);
        dpd.show();
    }
    public void search() {
        showProgressDialog(RouteListActivity.this, getResources().getString(R.string.loading), null);
        // The from and to dates are the same, so the server is asked for a single day; for user 7
        // the query is u=7&f=D&t=D, where D is the held date in dd/MM/yyyy.
        RequestParam requestParam = new RequestParam("config/LocMap/coordinate?u=" + uId + "&f=" + CommonUtils.formatDateForDisplay(date.getTime(), "dd/MM/yyyy") + "&t=" + CommonUtils.formatDateForDisplay(date.getTime(), "dd/MM/yyyy"));
        HttpTask.Result result = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                DialogHelper.showError(RouteListActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                dismissProgressDialog();
            }
            @Override
            public void onComplete(JSONObject result) {
                dismissProgressDialog();
                // Clearing first keeps points from an earlier search out of the new list; the
                // notify refreshes an adapter that shares this list, which is the case when
                // showRoute kept it whole.
                markerPointsTime.clear();
                if (rlAdapter != null) rlAdapter.notifyDataSetChanged();
                if (result != null) {
                    try {
                        JSONArray ary = result.getJSONArray("responseListObject");
                        lst = SyncImpl.parseLocationTracking(ary);
                        for (LocationTracking loc : lst) {
                            // A missing or unparseable value becomes 0 and is dropped by the check
                            // below, as is any point whose latitude or longitude really is 0.
                            double lat = CommonUtils.asDouble(loc.getLat(), Double.valueOf(0));
                            double lng = CommonUtils.asDouble(loc.getLng(),  Double.valueOf(0));
                            if (lat != 0.0 && lng != 0.0)
                                markerPointsTime.add(new LatLangTime(lat, lng, loc.getTime()));

                        }
                        // The list is rebuilt only after the whole array parsed without error.
                        showRoute();
                    } catch (JSONException e) {
                        DialogHelper.showError(RouteListActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data) + e.getMessage());
                        // Returning here skips the no-data message, so a parse failure shows only
                        // the error dialog.
                        return;
                    }
                }
                // Reached when the result was null or every point was filtered out.
                if (markerPointsTime.size() <= 0) {
                    DialogHelper.showError(RouteListActivity.this, getString(R.string.no_data), getString(R.string.could_not_find_location_data));
                }
            }
        };
        PartyDeliveryHttpTask task = new PartyDeliveryHttpTask(RouteListActivity.this, false, true, result);
        // The thread pool executor lets this request run alongside other AsyncTasks rather than
        // waiting behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);
    }

    private void showRoute() {
        List<LatLangTime> lstTime = getEqualParts(markerPointsTime, 12);
        rlAdapter = new RLAdapter(RouteListActivity.this, lstTime);
        listView.setAdapter(rlAdapter);

    }

    // Thins the list out to roughly i evenly spaced points, always keeping the first and last.
    private List<LatLangTime> getEqualParts(List<LatLangTime> markerPointsTime, int i) {
        // Example with 50 points and i = 12: range = 48 / 12 = 4, so indices 1, 5, …, 45 are kept
        // plus indices 0 and 49, giving 14 rows; with 13 points range is 0, becomes 1, and all 13
        // are kept.
        if (markerPointsTime.size() > i) {
            List<LatLangTime> temp = new ArrayList<>();
            int range = (markerPointsTime.size() - 2) / i;
            if (range == 0)
                range = 1;
            temp.add(markerPointsTime.get(0));
            // Stops before the last index so the final point is added exactly once, below.
            for (int idx = 1; idx < markerPointsTime.size() - 1; idx = idx + range) {
                temp.add(markerPointsTime.get(idx));
            }
            temp.add(markerPointsTime.get(markerPointsTime.size() - 1));
            return temp;
        } else {
            // Returns the same list object, so the adapter then shares markerPointsTime and sees
            // it being cleared on the next response.
            return markerPointsTime;
        }
    }

    /**
     * Binds one row per LatLangTime, showing its time; tapping a row geocodes that point and
     * expands an address panel.
     */
    public class RLAdapter extends BaseAdapter {
        Context context;
        int[] imageId;
        private LayoutInflater inflater = null;
        List<LatLangTime> latLangTime;

        public RLAdapter(Activity mainActivity, List<LatLangTime> latLangTime) {
            this.latLangTime = latLangTime;
            this.context = mainActivity;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        @Override
        public int getCount() {
            return latLangTime.size();
        }
        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the point; code that needs the point must index
            // latLangTime.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row and ignores the recycled view, so this Holder and the
            // click listener below belong only to this row and position.
            final Holder holder = new Holder();
            String time = latLangTime.get(position).getTime();

            try {
                // Turns a 24-hour "H:mm" string into 12-hour form, e.g. "9:05" → "09:05 AM" and
                // "14:30" → "02:30 PM"; if parsing fails, the raw string is shown.
                Date time1 = new SimpleDateFormat("H:mm").parse(time);
                SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
                time = sdf2.format(time1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            View rowView = inflater.inflate(R.layout.item_route_list, null);
            holder.tv_time = (TextView) rowView.findViewById(R.id.txt_time);
            holder.txt_address = (TextView) rowView.findViewById(R.id.txt_address);
            holder.lay_progress = (LinearLayout) rowView.findViewById(R.id.lay_progress);
            holder.lay_address = (LinearLayout) rowView.findViewById(R.id.lay_address);
            holder.time = (TextView) rowView.findViewById(R.id.txt_time_view);
            holder.img = (ImageView) rowView.findViewById(R.id.img_down);
            holder.tv_time.setText(time);


            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrow turns only when the address panel is hidden; onPreExecute hides
                    // the panel, so every tap runs the lookup again.
                    if (holder.lay_address.getVisibility() != View.VISIBLE)
                        holder.img.setRotation(holder.img.getRotation() + 180);

                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        List<Address> addresses;
                        Geocoder geocoder;

                        @Override
                        protected void onPreExecute() {
                            holder.lay_progress.setVisibility(View.VISIBLE);
                            holder.lay_address.setVisibility(View.GONE);

                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // The lookup runs off the UI thread because getFromLocation blocks
                            // while it resolves; it asks for at most one address.
                            geocoder = new Geocoder(context, Locale.getDefault());
                            addresses = null;
                            try {
                                addresses = geocoder.getFromLocation(latLangTime.get(position).getLatitude(), latLangTime.get(position).getLongitude(), 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            String city = null;
                            if (addresses != null && !addresses.isEmpty()) {
                                // Joins the non-null parts from the most specific to the country,
                                // each followed by ", " except the country; e.g. feature "A",
                                // locality "B" and country "C" give "A, B, C".
                                city = (addresses.get(0).getFeatureName() != null ? CommonUtils.emptyIfNull(addresses.get(0).getFeatureName()) + ", " : "") +
                                        (addresses.get(0).getSubLocality() != null ? CommonUtils.emptyIfNull(addresses.get(0).getSubLocality()) + ", " : "") +
                                        (addresses.get(0).getLocality() != null ? CommonUtils.emptyIfNull(addresses.get(0).getLocality()) + ", " : "") +
                                        (addresses.get(0).getSubAdminArea() != null ? CommonUtils.emptyIfNull(addresses.get(0).getSubAdminArea()) + ", " : "") +
                                        (addresses.get(0).getAdminArea() != null ? CommonUtils.emptyIfNull(addresses.get(0).getAdminArea()) + ", " : "") +
                                        (addresses.get(0).getCountryName() != null ? CommonUtils.emptyIfNull(addresses.get(0).getCountryName()) : "");

                                holder.lay_progress.setVisibility(View.GONE);

                                holder.lay_address.setVisibility(View.VISIBLE);
                                holder.txt_address.setText(city);
                            } else {
                                holder.lay_progress.setVisibility(View.GONE);
                                Toast.makeText(context, R.string.unable_to_locate, Toast.LENGTH_SHORT).show();

                            }
                        }

                    };
                    // Plain execute() queues the task on AsyncTask's serial executor, so taps on
                    // several rows are resolved one after another.
                    task.execute();


                }
            });

            return rowView;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public class Holder {
            TextView tv_time, txt_address;
            TextView time;
            ImageView img;
            LinearLayout lay_progress;
            LinearLayout lay_address;

        }
    }

    /**
     * One tracked point: boxed coordinates and the time string exactly as received from
     * LocationTracking, formatted later in getView.
     */
    public class LatLangTime {
        Double latitude, longitude;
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
    @Override
    protected boolean enableHome() {
        return false;
    }
}
