/*
 * Shows the details of one party held by the hosting PartyDetailActivity: text fields, a rating
 * bar, a selectable status, the party's tour plans, extra key/value data parsed from JSON, and a
 * map marker with an optional distance label. Each onResume rebinds every view through
 * refreshLocation and registers a location broadcast receiver, which onPause unregisters. Location
 * fixes arrive from GPSTracker or the broadcast, are written into the activity's lat/lng, and
 * trigger zoom to redraw the marker. Rating, status and new plans are written to the local
 * database and queued for sync. Deleting a party is a remote request whose response either removes
 * the local contact or updates it, then closes the activity.
 */
package com.garvitro.prx.fragement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.ContactAddMclActivity;
import com.garvitro.prx.activity.GPSTracker;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.PartyLocationBean;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.JsonResponse;
import com.garvitro.prx.util.general.RequestParam;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the map-ready callback, the click listener for the header icons and location buttons,
 * the receiver of JsonResponse results and the receiver of GPS fixes.
 */
public class AboutPartyFragment extends AbstractFragment implements OnMapReadyCallback, View.OnClickListener, HttpJsonTask.Result<JsonResponse>, GPSTracker.LocationCallBack {
    /**
     * Null until onMapReady runs, and zoom returns early while it is null, so fixes that arrive
     * before the map is ready draw nothing.
     */
    private GoogleMap googleMap;
    private boolean myLocation = false;
    /**
     * Created lazily by getMessageReceiver. The same instance is registered in onResume and
     * unregistered in onPause.
     */
    BroadcastReceiver messageReceiver = null;
    TextView txt_status;
    /**
     * Filled in by bindView from the activity. selectStatus reads its status list, so status
     * picking depends on bindView having run first.
     */
    PartyTypeBean partyType;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The party can be null here, and the access checks below treat a null party as having no
        // access.
        ContactData party = getMyActivity().getParty();

        ((ImageView) getView().findViewById(R.id.ImgPlus)).setOnClickListener(this);
        ((ImageView) getView().findViewById(R.id.ImgEdit)).setOnClickListener(this);
        ((ImageView) getView().findViewById(R.id.ImgDelete)).setOnClickListener(this);


      txt_status = (TextView) getView().findViewById(R.id.txt_status);
      txt_status.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              selectStatus();
          }
      });

        // The permission key is the action prefix plus the party type id. For example, type id 3
        // is checked as "MODIFY_3". The icon is hidden when there is no party or no such access.
        if(party == null || !getMyActivity().hasAccess("MODIFY_"+party.getPartyTypeId())) {

            getView().findViewById(R.id.ImgEdit).setVisibility(View.GONE);
        }
        if(party == null || !getMyActivity().hasAccess("DELETE_"+party.getPartyTypeId())) {

            getView().findViewById(R.id.ImgDelete).setVisibility(View.GONE);
        }
        setHasOptionsMenu(true);
        // Asks for a fix straight away. The delayed runnable below asks once more 3000 ms later.
        getCurrentLocation();

        // The delayed runnable can run after the user has left the screen, so it first checks that
        // the activity still exists, is not finishing and that this fragment is not being removed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Context activity = getMyActivity();
                if (activity == null || getMyActivity().isFinishing() || isRemoving()) {
                    return;
                }

                getCurrentLocation();
            }
        }, 3000);
    }

    @Override
    public void onLocation(Location location) {
        // A null fix is ignored. A valid fix updates the activity's own position before zoom, so
        // the distance in the marker snippet is computed from the new position.
        if(location == null) return;

        Context activity = getMyActivity();
        if (activity == null || getMyActivity().isFinishing() || isRemoving()) {
            return;
        }

        getMyActivity().updateLatLng(location.getLatitude(), location.getLongitude());
        zoom();
    }

    @Override
    public void onException(Throwable e) {

    }

    @Override
    protected int getResourceId() {
        return R.layout.about_party_fragment;
    }
    /**
     * Offers the party type's statuses in a single-choice dialog with nothing preselected (-1).
     * Picking one closes the dialog, stores the status and shows it in the label. When there is no
     * party type or no status list, only a toast appears.
     */
    private void selectStatus() {

        if (partyType != null && partyType.getStatusList() != null) {
            final String[] categories = partyType.getStatusList();

            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

            adb.setTitle(getResources().getString(R.string.select_status))
                    .setSingleChoiceItems(categories, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The status is saved before the label changes, and both use the same
                            // array index.
                            savePartyStatus(categories[which]);
                            txt_status.setText(categories[which]);

                        }
                    });
            adb.create().show();

        } else {
            Toast.makeText(getMyActivity(), "No Status !!", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Fills every detail view from the activity's party. It runs through refreshLocation on every
     * onResume, so changes made in other screens show up on return. The party must be non-null
     * here, which refreshLocation checks.
     */
    private void bindView() {
        ContactData party = getMyActivity().getParty();


        // The qualification is trimmed and wrapped in brackets. For example, " MBBS " becomes
        // "(MBBS)", while null or empty gives "".
        String quals = party.getQualification() == null || party.getQualification().isEmpty() ? "" : "(" + party.getQualification().trim() + ")";
        // Rebuilds the tour plan rows each time the view is bound.
        displayList();
        ((TextView) getView().findViewById(R.id.txtName)).setText(party.getName() + " " + quals + "  " + CommonUtils.emptyIfNull(party.getGrade()));
        ((TextView) getView().findViewById(R.id.txtAddress)).setText(CommonUtils.emptyIfNull(party.getAddress1()));
        ((TextView) getView().findViewById(R.id.txtClinic)).setText(CommonUtils.emptyIfNull(party.getClinicName()));
        ((TextView) getView().findViewById(R.id.txtPartyCode)).setText(party.getPartyCode());
        ((TextView) getView().findViewById(R.id.txtContactPerson)).setText(party.getContactPerson() != null ? "" + CommonUtils.capitalizeString(party.getContactPerson()) : getString(R.string.no_contact_person_detail_found));

        ((TextView) getView().findViewById(R.id.txtContactNo)).setText(party.getMobile());
        ((TextView) getView().findViewById(R.id.txtEmailId)).setText(CommonUtils.emptyIfNull(party.getEmail()));
        ((TextView) getView().findViewById(R.id.txtPreferredDay)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(party.getPreferredCallDays())));
        ((TextView) getView().findViewById(R.id.txtPerfrdTime)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(party.getPreferredCallTime())));
        ((TextView) getView().findViewById(R.id.txtSpeciality)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(party.getSpecialization())));
        ((TextView) getView().findViewById(R.id.txtCity)).setText(party.getCity() + " , " + party.getArea());
        ((Button) getView().findViewById(R.id.btnLocation)).setOnClickListener(this);
        getView().findViewById(R.id.btn_edit_address).setOnClickListener(this);


        ((Button) getView().findViewById(R.id.btnTakLocn2)).setOnClickListener(this);
        // A stored rating of 8 is shown as 4 stars. If reading or setting the rating throws, the
        // exception is ignored and the bar keeps its current value.
        RatingBar ratingBar = (RatingBar) getView().findViewById(R.id.ratingBar);
        // the stored rating uses twice the scale of the rating bar
        try {
            ratingBar.setRating(party.getRating() / 2f);
        } catch (Exception e) {

        }

        // Converts bar stars back to the stored scale. For example, 3.5 stars are saved as 7, the
        // inverse of the halving above.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                saveRating((int) (rating * 2));


            }
        });


        // Hides the divider under the preferred day and time when both are empty after
        // null-to-empty conversion.
        if(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(party.getPreferredCallDays())).isEmpty() && CommonUtils.capitalizeString(CommonUtils.emptyIfNull(party.getPreferredCallTime())).isEmpty())
        {

            getView().findViewById(R.id.view_below_date_time).setVisibility(View.GONE);
        }
        if (party.getPartyStatus()!=null) {

            txt_status.setText(party.getPartyStatus());
        }

        // A latitude or longitude of exactly 0.0 (or an unparsable value, which falls back to 0.0)
        // counts as no location. The party then gets the "no geo" note and the take-location
        // button.
        if(CommonUtils.asDouble(party.getLat(), 0.0) == 0.0 || CommonUtils.asDouble(party.getLng(), 0.0) == 0.0) {
            getView().findViewById(R.id.txtnoGeo).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btnTakLocn2).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btnTakLocn2).setOnClickListener(this);
        }
        else {
            getView().findViewById(R.id.txtnoGeo).setVisibility(View.GONE);
        }

        // An empty mobile or a mobile of "0" counts as no number. Otherwise, tapping the number
        // opens the dialer with a tel: URI. ACTION_DIAL only prefills the number and does not
        // place the call.
        if (!CommonUtils.isEmpty(party.getMobile()) && !"0".equalsIgnoreCase(party.getMobile().trim())) {
            ((TextView) getView().findViewById(R.id.txtContactNo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String phone_no = "tel:" + party.getMobile();
                    Intent dialPhoneIntent = new Intent(Intent.ACTION_DIAL);
                    dialPhoneIntent.setData(Uri.parse(phone_no));
                    startActivity(dialPhoneIntent);
                }
            });

        } else {
            ((TextView) getView().findViewById(R.id.txtContactNo)).setText(R.string.no_contact_detail_found);
        }


        // The literal text "null" is treated the same as a missing value in these checks.
        if (party.getPartyStatus()==null || party.getPartyStatus().equals("null")) {
            ((TextView) getView().findViewById(R.id.txtStatus)).setVisibility(View.GONE);

        }
        if (party.getSpecialization()==null || party.getSpecialization().equals("null")) {
            ((TextView) getView().findViewById(R.id.txtStatus)).setVisibility(View.GONE);

        }
        // The address divider is shown when either the specialization or the status is present.
        // Otherwise the speciality divider is hidden.
        if ((party.getSpecialization( )!=null && !party.getSpecialization().equals("null")) ||(party.getPartyStatus()!=null && !party.getPartyStatus().equals("null"))) {


            getView().findViewById(R.id.view_below_address).setVisibility(View.VISIBLE);

        } else {

            getView().findViewById(R.id.view_below_speciality).setVisibility(View.GONE);
        }
        // When the address is missing or "null", both the address text and its divider are hidden.
        if (party.getAddress1()!=null && !party.getAddress1().equals("null")) {

            getView().findViewById(R.id.view_below_address).setVisibility(View.VISIBLE);
        }
        else {

            ((TextView) getView().findViewById(R.id.txtAddress)).setVisibility(View.GONE);
            getView().findViewById(R.id.view_below_address).setVisibility(View.GONE);
        }
        if (party.getClinicName()==null) {



            ((TextView) getView().findViewById(R.id.txtClinic)).setVisibility(View.GONE);

        }
        else{


            ((TextView) getView().findViewById(R.id.txtClinic)).setVisibility(View.VISIBLE);
        }
        if (party.getPartyCode()==null ) {



            ((TextView) getView().findViewById(R.id.txtPartyCode)).setVisibility(View.GONE);
        }
        else
        {

            ((TextView) getView().findViewById(R.id.txtPartyCode)).setVisibility(View.VISIBLE);
        }
        // The email line and its divider are shown or hidden together, using the same
        // null-or-"null" rule.
        if (party.getEmail()==null || party.getEmail().equals("null") ) {
            ((TextView) getView().findViewById(R.id.txtEmailId)).setVisibility(View.GONE);
            getView().findViewById(R.id.view_below_email).setVisibility(View.GONE);
        }
        else{


            ((TextView) getView().findViewById(R.id.txtEmailId)).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.view_below_email).setVisibility(View.VISIBLE);
        }
        if (party.getPreferredCallDays() == null &&  party.getPreferredCallTime() == null ) {
            getView().findViewById(R.id.view_below_date_time).setVisibility(View.GONE);
        }
        else{

            getView().findViewById(R.id.view_below_date_time).setVisibility(View.VISIBLE);
        }

        party.getPatientCount();
        // The preferred call day row depends only on whether the call days value is null.
        if(party.getPreferredCallDays()== null)
        {

            ((LinearLayout) getView().findViewById(R.id.layPreferdcallday)).setVisibility(View.GONE);
        }
        else
        {
            ((LinearLayout) getView().findViewById(R.id.layPreferdcallday)).setVisibility(View.VISIBLE);

        }


        party.getPreferredCallTime();
        party.getRegtno();
        if( party.getSpecialization() == null)
        {

            getView().findViewById(R.id.view_below_speciality).setVisibility(View.GONE);
        }
        else
        {
            getView().findViewById(R.id.view_below_speciality).setVisibility(View.VISIBLE);

        }
        if(party.getPatientCount() == null && party.getPreferredCallDays() == null && party.getPreferredCallTime() == null)
        {
            party.getGrade();
        }
        // Uses the same zero rule as the "no geo" check above. The flag decides whether the map
        // container is shown.
        double lat = CommonUtils.asDouble(party.getLat(), 0.0);
        double lng = CommonUtils.asDouble(party.getLng(), 0.0);
        hasLocation = !(lat == 0.0 || lng == 0.0);
        partyType  = getMyActivity().getPartyType();
        // The icon colour comes from the party type's colour code. An invalid code makes
        // Color.parseColor throw, and the catch keeps the default background. The icon text is the
        // first letter of the label; for example, "Doctor" gives "D".
        if (partyType != null) {

            if(!CommonUtils.isEmpty(partyType.getColorCode())) {

                try {
                    getView().findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(partyType.getColorCode()));
                } catch (Exception e) {

                }
            }

            ((TextView) getView().findViewById(R.id.txtIcon)).setText(partyType.getLabel().substring(0, 1));
        }

        // Shown only when the party has coordinates. addMapFragment returns before the map exists,
        // and the marker is drawn later from onMapReady.
        if(hasLocation) {
            getView().findViewById(R.id.map_container).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btnTakLocn2).setVisibility(View.GONE);
            addMapFragment();
        } else {
            getView().findViewById(R.id.map_container).setVisibility(View.GONE);
        }
        // Hides the status label when there is nothing to choose from, so tapping it cannot open
        // an empty picker.
        if(partyType == null || partyType.getStatusList()==null)
        {

            txt_status.setVisibility(View.GONE);
        }
        if(party.getPartyStatus()!=null)
        {


            txt_status.setText(party.getPartyStatus());
        }
        // Appends the party's extra JSON data, one "key : value" per line.
        bindCustomData((TextView) getView().findViewById(R.id.txtCustomData), party.getPartyData());
    }

    private void addMapFragment() {
        // The map is a child fragment declared in this layout under mapView. getMapAsync hands the
        // map to onMapReady once it is ready.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    boolean hasLocation;
    /**
     * Keys whose value text is empty are skipped, and lines are joined with newlines in the order
     * JSONObject.keys returns them. For example, {"Beds":20,"Notes":""} gives "Beds : 20". Empty
     * input, or JSON that fails to parse (the stack trace is printed), leaves the view's text
     * unchanged.
     */
    private void bindCustomData(TextView view, String customJson) {
        if(CommonUtils.isEmpty(customJson)) return;
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject obj = new JSONObject(customJson);
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String val = obj.get(key).toString();
                if(CommonUtils.isEmpty(val)) continue;

                if(sb.length() > 0) sb.append("\n");
                sb.append(key).append(" : ").append(val);
            }
            view.setText(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assumes the host is a PartyDetailActivity. The result is null when the fragment is detached,
     * which the callbacks check.
     */
    public PartyDetailActivity getMyActivity() {
        return (PartyDetailActivity) getActivity();
    }

    @Override
    public void onResume() {

        // Rebinds the views before super.onResume, and the location receiver is registered
        // afterwards.
        refreshLocation();
        super.onResume();


        registerLocationReceiver();
    }

    /**
     * Listens for the app's location action. On Android 13 (TIRAMISU) and later, a
     * runtime-registered receiver must declare whether it is exported, and RECEIVER_NOT_EXPORTED
     * limits it to broadcasts from this app.
     */
    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter("com.garvitro.prx.LOCATION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getMyActivity().registerReceiver(getMessageReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getMyActivity().registerReceiver(getMessageReceiver(), filter);
        }
    }

    /**
     * Writes a PartyLocationBean carrying only the party's remote id and the rating, then queues a
     * "partyUpdate" sync by the bean's id. The id is read after the insert. Finally, the contact's
     * own rating is updated so local reads match.
     */
    private void saveRating(int rating) {

        ContactData party = getMyActivity().getParty();

        PartyLocationBean plb = new PartyLocationBean();
        plb.setPartyId(party.getRemoteId());
        plb.setRating(rating);
        getDbService().insertUpdatePartyLocation(plb);
        getDbService().sync("partyUpdate", plb.getId());

        getDbService().updatePartyRating(party.getRemoteId(), rating);

    }

    /**
     * Follows the same store, queue "partyUpdate", then update-contact order as saveRating, but
     * for the status text.
     */
    private void savePartyStatus(String satus) {
        ContactData party = getMyActivity().getParty();


        PartyLocationBean plb = new PartyLocationBean();
        plb.setPartyId(party.getRemoteId());
        plb.setPartyStatus(satus);
        getDbService().insertUpdatePartyLocation(plb);
        getDbService().sync("partyUpdate", plb.getId());

        getDbService().updatePartyStatus(party.getRemoteId(), satus);

    }

    /**
     * Both location buttons open the activity's place picker. Navigation uses the party's stored
     * coordinates. Edit passes the remote id and party type id to ContactAddMclActivity.
     */
    @Override
    public void onClick(View v) {


        ContactData party = getMyActivity().getParty();


        switch (v.getId()) {
            case R.id.btnTakLocn2:
                getMyActivity().pickPlace();

                break;
            case R.id.btn_edit_address:
                getMyActivity().pickPlace();


                break;
            case R.id.btnLocation:
                getMyActivity().navigation(party.getName(), party.getLat(), party.getLng());
                break;
            case R.id.ImgEdit:
                Intent intent = new Intent(getActivity(), ContactAddMclActivity.class);
                intent.putExtra("contactid", party.getRemoteId());
                intent.putExtra("partyTypeId", party.getPartyTypeId());
                startActivity(intent);
                break;
            case R.id.ImgPlus:
                // selectDate only shows the dialog and returns at once. This displayList therefore
                // shows the existing plans, and the list refreshes again after a work type is
                // saved.
                selectDate(party);
                displayList();

                break;
            case R.id.ImgDelete:

                // Deleting is done over HTTP, so with no connection only the internet error dialog
                // is shown.
                if (!HttpUtils.isOnline(getMyActivity())) {
                    DialogHelper.showInternetError(getMyActivity());
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getMyActivity());
                    alert.setTitle(getResources().getString(R.string.do_you_want_to_delete_this_record));
                    alert.setMessage(R.string.please_enter_for_deletion);
                    // The remark typed here is required. An empty remark shows a toast, and the
                    // dialog still closes because the button dismisses it by default.
                    final EditText input = new EditText(getMyActivity());

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    input.setLayoutParams(lp);
                    alert.setView(input);
                    alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            if (!CommonUtils.isEmpty(input)) {

                                // The remark is kept in a field because deleteParty reads it when
                                // building the request.
                                deleteRemark = CommonUtils.getString(input);
                                delete();

                            } else
                                Toast.makeText(getMyActivity(), getResources().getString(R.string.please_fill_the_remark), Toast.LENGTH_SHORT).show();

                        }

                    });

                    alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();

                        }
                    });
                    alert.show();

                }
                break;

        }
    }

    /**
     * Builds a plan for this party before asking for a date, using the session user, the party's
     * area, remote id and name. The plan type is "D" when the party type is 1 and "C" for any
     * other value.
     */
    private void selectDate(final ContactData c) {

        final TourPlanBean plan = new TourPlanBean();
        plan.setUserId(getMyActivity().getMyApp().getSessionHandler().getLongValue("userId"));
        plan.setWorkAreaId(c.getAreaId());
        plan.setWorkArea(c.getArea());
        plan.setPartyId(c.getRemoteId());
        plan.setTitle(c.getName());
        plan.setPartyType(("1".equals(String.valueOf(c.getType())) ? "D" : "C"));
        final Calendar calendar  = Calendar.getInstance();
        DatePickerDialog mDatePicker = new DatePickerDialog( getActivity(), new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker datepicker , int selectedyear, int selectedmonth, int selectedday) {
                // Only year, month and day are set, so the stored date keeps the current time of
                // day.
                Calendar mycal = Calendar.getInstance();
                mycal.set(Calendar.YEAR, selectedyear);
                mycal.set(Calendar.MONTH, selectedmonth);
                mycal.set(Calendar.DAY_OF_MONTH, selectedday);
                plan.setPlannedDate(mycal.getTime());
                selectWorkType(c, plan);
            }
        },  calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mDatePicker.setTitle(getMyActivity().getResources().getString(R.string.select_plan_date));
        // The minimum is the current moment, so today can still be picked but earlier days cannot.
        mDatePicker.getDatePicker().setMinDate(calendar.getTime().getTime());
        mDatePicker.show();

    }

    /**
     * Lists the field work types for the party's type, with labels in the same order as the list
     * so that the chosen index maps straight to types.get(which). On a choice, the type's value,
     * enum and id are copied into the plan, the plan is saved and queued as "tourPlan", and the
     * list is redrawn.
     */
    public void selectWorkType(final ContactData c, final TourPlanBean plan) {
        final List<WorkType> types = getDbService().getFieldWork(c.getType());
        String[] list = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            list[i] = CommonUtils.capitalizeString(types.get(i).getValue());
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(getMyActivity().getResources().getString(R. string.select_work_type))
                .setSingleChoiceItems(list, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        WorkType type = types.get(which);
                        plan.setWorkType(type.getValue());
                        plan.setWorkTypeEnum(type.getType());
                        plan.setWorkTypeId(type.getId());
                        getDbService().insertUpdateTourPlan(plan);
                        getDbService().sync("tourPlan", plan.getId());
                        displayList();
                    }
                });
        adb.create().show();
    }
    /**
     * Clears the container and adds one text row per plan detail of every tour plan stored for the
     * party's remote id. With no plans, the container is left empty and the "no plans" text keeps
     * its current visibility.
     */
    public void displayList() {
        ContactData party = getMyActivity().getParty();

        LinearLayout lstPartyLists = (LinearLayout) (getView().findViewById(R.id.lstDate));
        lstPartyLists.removeAllViews();
        List<TourPlan> tourPlanList = getDbService().getTourPlanByPartyId(party.getRemoteId());
        if(tourPlanList.size() > 0)
            ((TextView) getView().findViewById(R.id.txtNoPlans)).setVisibility(View.GONE);
        if (tourPlanList.size() > 0) {
            lstPartyLists.setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.txtNoPlans)).setVisibility(View.GONE);

            LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are 5 raw pixels, while padding and text size come from dimension resources.
            dp.setMargins(5, 5, 5, 5);
            for (TourPlan contact : tourPlanList) {
                for (TourPlan.PlanDetail pd : contact.getPlans()) {

                    TextView textView = new TextView(getMyActivity());
                    textView.setLayoutParams(dp);
                    textView.setPadding(getMyActivity().getResources().getDimensionPixelSize(R.dimen.margin_10dp),
                            getMyActivity().getResources().getDimensionPixelSize(R.dimen.margin_10dp),
                            getMyActivity().getResources().getDimensionPixelSize(R.dimen.margin_10dp),
                            getMyActivity().getResources().getDimensionPixelSize(R.dimen.margin_10dp));
                    textView.setTextColor(getResources().getColor(R.color.color_text_dark));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_medium));
                    String createdUser = "";
                    // The creator's name is shown only when the detail was created by someone
                    // other than the plan's user and the name is not empty. For example, createdBy
                    // 12, userId 7 and createdByUser "Admin" add "(Admin)".
                    if (pd != null && pd.getCreatedBy() > 0 && pd.getCreatedBy() != pd.getUserId().intValue() && !pd.getCreatedByUser().isEmpty()) {
                        createdUser = "(" + CommonUtils.emptyIfNull(pd.getCreatedByUser()) + ")";
                    }
                    // Each row is the formatted planned date followed by the capitalised work type
                    // and creator suffix.
                    textView.setText(CommonUtils.formatDateForDisplay(contact.getPlannedDate()) + " " + CommonUtils.capitalizeString(pd.getWorkType() + " " + createdUser));
                    lstPartyLists.addView(textView);
                }
            }
        }
    }
    /**
     * Rebinds the whole view, and does nothing when the activity has no party.
     */
    public void refreshLocation() {
        ContactData party = getMyActivity().getParty();
        if (party == null)
            return;;

        bindView();
    }

    /**
     * Only a party with a remote id above 0 is sent for deletion. A local-only party is left
     * untouched.
     */
    private boolean delete() {
        ContactData party = getMyActivity().getParty();
        if (party.getRemoteId() > 0) {

            deleteParty();

        }
        return false;
    }
    String deleteRemark;


    /**
     * The remark is URL-encoded into the query. For example, "moved away" becomes "moved%20away",
     * placed after partyId and the remote id.
     */
    public  void deleteParty() {
        ContactData party = getMyActivity().getParty();

        RequestParam requestParam = new RequestParam("ws/sync/party/delete?" +
                "partyId=" +party.getRemoteId()  +
                "&remark=" + Uri.encode(deleteRemark)
        );

        HttpTask.Result result = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable t) {

                // The response can arrive after the fragment has been detached, so both callbacks
                // return when the activity is gone.
                if (getMyActivity() == null) return;
                DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.error_while_geting_data) + t.getMessage());

            }

            @Override
            public void onComplete(JSONObject result) {

                if (getMyActivity() == null) return;
                ContactData party = getMyActivity().getParty();

                if (result == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_while_creating_contact), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // Success requires a non-null status equal to "Success" exactly. Any other
                    // status shows the server's reasonCode, and any exception while reading the
                    // response shows a toast.
                    if (!result.isNull("status") && result.getString("status").equals("Success")) {

                        // An inactive party is removed from the local database and the screen
                        // closes. An active one is kept and updated from the response.
                        if (!party.isActive()) {
                            getDbService().deleteContact(party.getId());
                            Toast.makeText(getActivity(), getResources().getString(R.string.party_deleted), Toast.LENGTH_LONG).show();
                            getMyActivity().finish();
                            return;
                        }
                        // The response's responseObject is the remote id. The party takes the
                        // local id of any contact already stored under that remote id before being
                        // written back.
                        long remoteId = result.getLong("responseObject");
                        ContactData contactRec = getDbService().getContactByRemoteId((int) remoteId);
                        if (contactRec != null)
                            party.setId(contactRec.getId());
                        party.setRemoteId((int) remoteId);
                        getDbService().insertUpdateContacts(party);


                        Toast.makeText(getActivity(), getResources().getString(R.string.party_saved), Toast.LENGTH_LONG).show();
                        getMyActivity().finish();

                    } else {
                        DialogHelper.showError(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error) + "  " + result.getString("reasonCode"));
                        return;

                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_while_creating_contact), Toast.LENGTH_LONG).show();
                }
            }
        };

        PartyDeliveryHttpTask contactDeliveryHttpTask = new PartyDeliveryHttpTask(getMyActivity(), false, true, result);
        // Runs on the thread-pool executor, so this request does not wait behind other AsyncTasks
        // queued on the default serial executor.
        contactDeliveryHttpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParam);

    }

    /**
     * Handles a JsonResponse with the same outcomes as the delete callback, using isSucess and
     * getMessage in place of the raw status and reason fields. Any Throwable is shown in an error
     * dialog.
     */
    @Override
    public void onComplete(JsonResponse result) {

        ContactData contact = getMyActivity().getParty();

        if (result == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_while_creating_contact), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            if (result.isSucess()) {

                if (!contact.isActive()) {
                    getDbService().deleteContact(contact.getId());
                    Toast.makeText(getActivity(), getResources().getString(R.string.party_deleted), Toast.LENGTH_LONG).show();
                    getMyActivity().finish();
                    return;
                }

                long remoteId = result.getLong("responseObject");
                ContactData contactRec = getDbService().getContactByRemoteId((int) remoteId);
                if (contactRec != null)
                    contact.setId(contactRec.getId());
                contact.setRemoteId((int) remoteId);
                getDbService().insertUpdateContacts(contact);


                Toast.makeText(getActivity(), getResources().getString(R.string.party_saved), Toast.LENGTH_LONG).show();
                getMyActivity().finish();


            } else {
                DialogHelper.showError(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error) + "  " + result.getMessage());
                return;
            }
        } catch (Throwable e) {
            DialogHelper.showError(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_while_creating_contact) + e.getMessage());
        }

    }

  @Override

  @SuppressLint("MissingPermission")
  public void onMapReady(GoogleMap googleMap) {
    // The map is kept so that zoom, location fixes and broadcasts can redraw the marker.
    this.googleMap = googleMap;

    // The my-location layer is turned on only when fine location permission is held. The button
    // handler asks for a fresh fix and returns true, which consumes the click so the map does not
    // move the camera itself.
    if (getMyActivity().getMyApp().hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
       googleMap.setMyLocationEnabled(true);
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                getCurrentLocation();

                myLocation = true;
                return true;
            }
        });
        // With the geoFancing flag set, the activity's position is seeded from the tracker's last
        // best fix, read as latitude at index 0 and longitude at index 1.
        if(getMyActivity().getMyApp().getSessionHandler().getBooleanValue("geoFancing")) {
            Double[] location = GPSTracker.getTracker(getMyActivity().getMyApp()).getLastBestLocation();
            if(location != null) {
                getMyActivity().updateLatLng(location[0], location[1]);
            }
        }
    }

    // The party marker is drawn whether or not location permission is held.
    zoom();
  }

  /**
   * Does nothing unless the geoFancing or trackLocation session flag is on, or the fragment is
   * leaving. Otherwise the fix is delivered later to onLocation.
   */
  private void getCurrentLocation() {

      if(!getMyActivity().getMyApp().getSessionHandler().getBooleanValue("geoFancing") && !getMyActivity().getMyApp().getSessionHandler().trackLocation()) return;

      Context activity = getMyActivity();
      if (activity == null || getMyActivity().isFinishing() || isRemoving()) {
          return;
      }

      GPSTracker.getTracker(getMyActivity().getMyApp()).getBestLocation(this);
    }

     /**
      * Clears the map and draws one red marker at the party's coordinates, then animates the
      * camera to zoom level 15. A distance is added only when tracking is on and the activity has
      * a non-zero position. It is rounded to one decimal, so 3.46 shows as "(3.5 KM)", and 0 is
      * left out. Errors while computing it are ignored.
      */
     private void zoom() {
       if (googleMap == null) return;
        ContactData party = getMyActivity().getParty();
        double lat = CommonUtils.asDouble(party.getLat(), 0.0);
        double lng = CommonUtils.asDouble(party.getLng(), 0.0);
        googleMap.clear();
        String distance = "";
        if(getMyActivity().getMyApp().getSessionHandler().trackLocation() && getMyActivity().getLat() != 0 && getMyActivity().getLng() != 0) {
            try {
                Double dis = CommonUtils.round(SearchFragment.distance(getMyActivity().getLat(), getMyActivity().getLng(), lat, lng), 1);
                if (dis != 0) distance = "(" + dis + " KM)";
            } catch (Exception e) {

            }
        }
        Marker myMarker = googleMap.addMarker(new MarkerOptions().title(getMyActivity().getParty().getName()).snippet(getMyActivity().getParty().getName()+distance)
                .position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
         // Opens the info window so the name and distance are visible without tapping the marker.
         myMarker.showInfoWindow();

      googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
              new LatLng(lat, lng), 15));

    }
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only runs while the fragment is
        // resumed.
        getMyActivity().unregisterReceiver(messageReceiver);

     }
  /**
   * Returns a single lazily created instance, so register and unregister refer to the same object.
   */
  private BroadcastReceiver getMessageReceiver() {
      if(messageReceiver == null) {
          messageReceiver = new BroadcastReceiver() {
              @Override
              public void onReceive(Context context, Intent intent) {
                  // Missing extras default to 0. Each broadcast overwrites the activity's position
                  // and redraws the marker and distance.
                  double lat = intent.getDoubleExtra("lat", 0);
                  double lng = intent.getDoubleExtra("lng", 0);
                  getMyActivity().updateLatLng(lat, lng);
                  zoom();
              }
          };
      }
      return messageReceiver;
  }

    public void selectUser() {
    }
  }
