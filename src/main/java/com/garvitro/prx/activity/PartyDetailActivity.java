/*
 * Shows one party (a contact row from the local database, chosen by the "contactid" extra) with a
 * strip of fragment tabs, a generated row of action buttons and check-in, call, directions and
 * location controls. doCreate resolves the contact and party type through loadContact, builds the
 * tabs from the party type, access rights and offline state, then posts load() to the main looper,
 * which reads the check-in state and builds the action buttons. Check-in passes geofence and
 * cut-off checks before checkedInOut writes a PartyCheckInBean and queues it for sync. Picked or
 * GPS-derived locations are saved as PartyLocationBean rows and queued under "GPS". Fragments read
 * and change shared state through public getters and setters: contact, partyType, lat/lng, the
 * product analysis list and grouped sales.
 */
package com.garvitro.prx.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.garvitro.prx.R;
import com.garvitro.prx.fragement.AboutPartyFragment;
import com.garvitro.prx.fragement.DcrHistoryFragment;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.fragement.DocSalesFragment;
import com.garvitro.prx.fragement.DoctorProductFragment;
import com.garvitro.prx.fragement.HttpTask;
import com.garvitro.prx.fragement.OrderHistoryFragment;
import com.garvitro.prx.fragement.PartiesCRMFragment;
import com.garvitro.prx.fragement.PartyDeliveryHttpTask;
import com.garvitro.prx.fragement.PartyPaymentFragment;
import com.garvitro.prx.fragement.PartyRemarkDialog;
import com.garvitro.prx.fragement.ProductAnalysisFragment;
import com.garvitro.prx.fragement.SearchFragment;
import com.garvitro.prx.model.BrandBean;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.Issue;
import com.garvitro.prx.model.PartyCheckInBean;
import com.garvitro.prx.model.PartyLocationBean;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.ProductAnalysisBean;
import com.garvitro.prx.model.SalesBean;
import com.garvitro.prx.model.TextIcon;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the TabHost change listener itself, so switching tabs swaps the fragment shown in
 * android.R.id.tabcontent.
 */
public class PartyDetailActivity extends AbstractActivity implements TabHost.OnTabChangeListener {


    /**
     * Request and page codes: LOCATION_PICKER is the request code matched in onActivityResult, and
     * DOCTOR_PRODUCT is the page handled by next().
     */
    public static final int Target_PRODUCT = 3;
    public static final int DOCTOR_PRODUCT = 2;
    public static final int LOCATION_PICKER = 3;
    public static final int SUBMIT = 4;
    public static final int NEW_DCR = 1;
    /**
     * Sales grouped by the CommonUtils.format key of each product's month; rebuilt by updateSales
     * and read by getSalBean.
     */
    private final Map<String, List<SalesBean.SaleProduct>> salesMap = new HashMap<>();
    /**
     * Flat copy of the list last passed to updateSales, returned as is by getSales.
     */
    private final List<SalesBean.SaleProduct> lstSales = new ArrayList<>();
    /**
     * Product analysis rows for this party, reloaded from the database in load, onStart and
     * onRestart, extended by addDcrProductToCompitior and written back by saveBrandAnalysis.
     */
    public List<ProductAnalysisBean> lstPartyProduct;
    public List<BrandBean> lstCompititors;
    public Integer relatedId;
    public boolean flag = false;
    /**
     * Shared working bean handed between fragments through getProductAnalysisBean and
     * setProductAnalysisBean.
     */
    public ProductAnalysisBean proAb = new ProductAnalysisBean();
    /**
     * Reused buffer for the reverse-geocoded address in takeLocation; it is cleared only when the
     * geocoder returns a result.
     */
    StringBuilder address;
    ContactData contact;
    PartyTypeBean partyType;
    Toolbar toolbar;
    TabHost mTabHost;
    TabWidget tabWidget;
    /**
     * Set in load() when the latest check-in record has no out time; it decides which label and
     * icon the check-in button starts with.
     */
    boolean checkedIn = false;
    /**
     * From the "openCompititor" extra; when true doCreate merges visit products and opens the
     * competitor tab instead of About.
     */
    boolean compititor = false;
    /**
     * Parsed from the "df" extra only in competitor mode, and used to find the day's visit in
     * addDcrProductToCompitior.
     */
    Date dcrDate;
    /**
     * Sent as the remark parameter of the delete request in deleteParty.
     */
    String deleteRemark;
    /**
     * Last device coordinates, set by forced-geofence check-in, by checkedInOut or by
     * updateLatLng; 0 in both means no fix has been stored.
     */
    private double lat, lng;
    /**
     * Starts as the "contactid" extra; loadContact treats it as a remote id, with a temporary-id
     * fallback, and checkedInOut replaces it with the contact's remote id.
     */
    Integer partyId;
    /**
     * True when the contact's local id is still in the "partynew" sync queue; it hides the
     * server-backed tabs and the note and stock actions.
     */
    private boolean offline = false;
    /**
     * Tab tags and labels, filled from string resources in doCreate before setupTabs uses them.
     */
    public static String TAB_ABOUT, TAB_HISTORY, TAB_CRM, TAB_SALES, TAB_BRANDS, TAB_ORDERHIST, TAB_EDETAIL, TAB_PARTYPAY;
    /**
     * Index of the most recently added tab; since tabs are added in order it matches the TabWidget
     * child position.
     */
    int tabCounter = 0;

    /**
     * Maps each added tab tag to its widget index, so onTabChanged can highlight the selected tab.
     */
    HashMap<String, Integer> tabMap;


    /**
     * Caches the contact: once loaded it returns at once. Otherwise it looks the extra up as a
     * remote id, then as a temporary id mapped to its remote id, and loads the party type. If
     * either is missing it logs, shows an error whose button finishes the activity, and returns
     * false, so every caller must stop on false.
     */
    private boolean loadContact() {
        if (contact != null) {
            return true;
        }
        // Re-reads the extra on each attempt, because checkedInOut may have replaced partyId with
        // a different value.
        partyId = getIntent().getIntExtra("contactid", 0);
        contact = getDbService().getContactByRemoteId(partyId);
        if (contact == null) {
            // A party created offline can still carry its temporary id in the intent; this maps it
            // to the remote id given once it synced.
            Integer remoteId = getDbService().getRemoteIdFromTempId(partyId);
            if (remoteId != null) {
                contact = getDbService().getContactByRemoteId(remoteId);
            }
        }

        if (contact != null) {
            partyType = getDbService().getPartyTypesById(contact.getPartyTypeId());
        }
        // A contact whose party type id has no stored row fails here too, because partyType is
        // dereferenced by setupTabs and createHeaderMenu.
        if (contact == null || partyType == null) {
            getMyApp().log(getResources().getString(R.string.problem_loading_contact) + partyId);
            DialogHelper.showError(PartyDetailActivity.this, getResources().getString(R.string.problem_loading_contact), getResources().getString(R.string.a_problem_occurred_while_loading_selected_party)
                    + ", " + getString(R.string.please_contact_support_with_party_info_and_steps), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Order matters: tab names must exist before setupTabs, loadContact must succeed before
     * anything reads contact, and offline must be computed before setupTabs, which reads it.
     */
    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.party_detail_activity);
        TAB_ABOUT = getResources().getString(R.string._ABOUT);
        TAB_HISTORY = getResources().getString(R.string.HISTORY);
        TAB_CRM = getResources().getString(R.string.CRM);
        TAB_SALES = getResources().getString(R.string.SALES);
        TAB_BRANDS = getResources().getString(R.string.COMPETITOR);
        TAB_ORDERHIST = getResources().getString(R.string.ORDER_HISTORY);
        TAB_EDETAIL = getResources().getString(R.string.E_DETAILING);
        TAB_PARTYPAY = getResources().getString(R.string.PARTY_PAYMENT);
        this.address = new StringBuilder();
        this.partyId = getIntent().getIntExtra("contactid", 0);
        this.compititor = getIntent().getBooleanExtra("openCompititor", false);

        // On failure the error dialog will close the screen; toolbar, tabs and listeners stay
        // unset, so later code that touches them assumes this path completed.
        if (!loadContact()) {
            return;
        }
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        initToolBar(toolbar, contact.getName());
        findViewById(R.id.chk_in).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkInClick(v);
            }
        });


        lstPartyProduct = new ArrayList<>();
        lstCompititors = new ArrayList<>();


        mTabHost = (TabHost) findViewById(android.R.id.tabhost);


        // Compares the contact's local id with each queued "partynew" entry; a match means the
        // party was created on the device and not yet uploaded.
        for (IdValue idValue : getDbService().getObjectToSync("partynew")) {
            if (idValue.getId() == contact.getId().intValue()) {
                offline = true;
                break;
            }
        }
        // Must follow the offline check, since offline decides which tabs are added.
        setupTabs();
        Bundle args = new Bundle();
        args.putInt("contactid", partyId);
        // Opened from a visit to edit competitor data: the visit's products are merged in first,
        // then the competitor tab is selected.
        if (compititor) {
            dcrDate = CommonUtils.toDate(getIntent().getStringExtra("df"));
            // Reloaded by the contact's remote id so the visit's products are merged into the
            // current stored analysis.
            lstPartyProduct = getDbService().getProductAnalysisByPartyId(contact.getRemoteId());
            addDcrProductToCompitior();
            // The competitor tab has a non-zero index, so selecting it changes the current tab and
            // fires onTabChanged, which opens ProductAnalysisFragment.
            mTabHost.setCurrentTabByTag(TAB_BRANDS);
        } else {
            // Failures opening the About fragment are printed and swallowed, leaving the screen
            // open without tab content.
            try {
                openFragment(android.R.id.tabcontent, AboutPartyFragment.class, args, "other");
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed; a missing number shows a toast instead.
        findViewById(R.id.txt_call).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isEmpty(contact.getMobile())) {
                    Toast.makeText(PartyDetailActivity.this, getResources().getString(R.string.contact_number_not_available), Toast.LENGTH_LONG).show();
                } else {
                    String uri = "tel:" + contact.getMobile();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));

                    startActivity(intent);
                }
            }
        });

        // Directions need both coordinates; if either is empty a toast is shown and navigation is
        // not started.
        findViewById(R.id.txt_direction).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isEmpty(contact.getLat()) || CommonUtils.isEmpty(contact.getLng())) {
                    Toast.makeText(PartyDetailActivity.this, getResources().getString(R.string.geo_location_not_available), Toast.LENGTH_LONG).show();
                } else {
                    navigation(contact.getName(), contact.getLat(), contact.getLng());
                }
            }
        });
        // Posting defers load until doCreate has returned; load checks isFinishing in case the
        // screen is closing by then.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });

    }

    /**
     * Refreshes the product analysis list, sets the check-in button from the latest check-in
     * record, then builds the action buttons.
     */
    private void load() {

        if (isFinishing()) {
            return;
        }
        lstPartyProduct = getDbService().getProductAnalysisByPartyId(partyId);
        PartyCheckInBean check = getDbService().getPartyCheckInByParty(partyId);
        // An open check-in is a stored record with an empty out time; only then is the button
        // shown as check-out.
        if (check != null && CommonUtils.isEmpty(check.getOutTime())) {
            checkedIn = true;
        }
        // Check-in shows its icon on the left, check-out on the right, matching what checkedInOut
        // sets after each tap.
        if (!checkedIn) {
            ((TextView) findViewById(R.id.chk_in)).setText(getResources().getString(R.string.check_in));
            ((TextView) findViewById(R.id.chk_in)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_out), null, null, null);

        } else {
            ((TextView) findViewById(R.id.chk_in)).setText(getResources().getString(R.string.check_out));
            ((TextView) findViewById(R.id.chk_in)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_in), null);
        }
        // Adds new button rows to lin_lay_header; each call appends without removing earlier rows.
        createHeaderMenu();
    }

    /**
     * Edit is hidden when no contact is loaded, or when status is 0 and the user lacks
     * MODIFY_<partyTypeId>; delete is hidden without DELETE_<partyTypeId>. With no contact it
     * returns before the delete check.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.party_details_menu, menu);
        if (contact == null) {
            menu.findItem(R.id.action_edit).setVisible(false);
            return true;
        }
        // The modify right is only checked for status 0; other statuses always keep edit visible.
        if ((contact.getStatus() == 0) && !hasAccess("MODIFY_" + contact.getPartyTypeId())) {
            menu.findItem(R.id.action_edit).setVisible(false);
        }
        if (!hasAccess("DELETE_" + contact.getPartyTypeId())) {
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        return true;
    }

    /**
     * Returns false only when no contact is loaded; unhandled items still return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (contact == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Deletion runs only after the positive button of the confirmation.
                DialogHelper.showConfirm(this, "Remove from your list", "Remove " + contact.getName() + " from your list?", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (DialogInterface.BUTTON_POSITIVE == whichButton) {
                            delete();
                        }
                    }
                });
                return true;
            case R.id.action_edit:
                Intent intent = new Intent(this, ContactAddMclActivity.class);
                // The edit screen gets the remote id looked up from the contact's local id.
                intent.putExtra("contactid", getDbService().getContactRemoteId(contact.getId()));
                intent.putExtra("partyTypeId", contact.getPartyTypeId());
                startActivity(intent);
                return true;
        }

        return true;
    }

    /**
     * Deletes the contact locally, queues a "partydelete" sync entry with its remote id for upload
     * later, and closes the screen; it always returns true.
     */
    private boolean delete() {

        getDbService().deleteContact(contact.getId());
        getDbService().sync("partydelete", contact.getRemoteId());
        finish();
        return true;
    }

    /**
     * Sends the delete request straight to the server. On "Success" an inactive contact is deleted
     * locally; an active one is re-saved with the remote id from responseObject. Any other status
     * shows the reasonCode, and parse errors show a toast.
     */
    public void deleteParty() {
        RequestParam request = new RequestParam("ws/sync/party/delete?partyId=" + contact.getRemoteId() + "&remark=" + deleteRemark);
        HttpTask.Result callback = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                DialogHelper.showError(PartyDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data) + e.getMessage());
            }

            @Override
            public void onComplete(JSONObject obj) {
                if (obj == null) {
                    Toast.makeText(PartyDetailActivity.this, getResources().getString(R.string.error_while_creating_contact), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // isNull is checked first so a missing status goes to the error branch instead
                    // of throwing from getString.
                    if (!obj.isNull("status") && obj.getString("status").equals("Success")) {
                        if (!contact.isActive()) {
                            getDbService().deleteContact(contact.getId());
                            Toast.makeText(PartyDetailActivity.this, getResources().getString(R.string.party_deleted), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        // If a stored row already has this remote id, its local id is adopted so
                        // insertUpdateContacts writes that row.
                        Long remoteId = obj.getLong("responseObject");
                        ContactData tempContact = getDbService().getContactByRemoteId(remoteId.intValue());
                        if (tempContact != null) {
                            contact.setId(tempContact.getId());
                        }
                        contact.setRemoteId(remoteId.intValue());
                        getDbService().insertUpdateContacts(contact);
                        Toast.makeText(PartyDetailActivity.this, getResources().getString(R.string.party_saved), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        DialogHelper.showError(PartyDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.error) + "  " + obj.getString("reasonCode"));
                    }

                } catch (Exception e) {
                    Toast.makeText(PartyDetailActivity.this, getResources().getString(R.string.error_while_creating_contact), Toast.LENGTH_LONG).show();
                }
            }

        };
        // Runs on the thread pool executor so the request is not queued behind other tasks on the
        // default serial executor.
        new PartyDeliveryHttpTask(this, false, true, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Chooses the action buttons from the party type, offline state and database checks, then lays
     * them out in centred rows of equal-width buttons. Visits is always added, so the list is
     * never empty.
     */
    public void createHeaderMenu() {
        final List<TextIcon> lst = new ArrayList<>();
        PartyTypeBean party = partyType;


        lst.add(new TextIcon("Visits", getResources().getString(R.string.add_visits), R.drawable.inner_visit));
        // Order and Target are offered only when the party type's order value is positive.
        if (party.getOrder() > 0) {
            lst.add(new TextIcon("ORDER", getResources().getString(R.string.take_order), R.drawable.inner_takeorder));
        }
        if (!offline) {
            lst.add(new TextIcon("ADD_NOTE", getResources().getString(R.string.add_note), R.drawable.inner_addnote));
        }
        // Take stock needs a supplier party type and an online party.
        if (party.isSupplier() && !offline) {
            lst.add(new TextIcon("TAKE_STOCK", getResources().getString(R.string.take_stock), R.drawable.inner_takestock));
        }
        if (getDbService().hasBrochure()) {
            lst.add(new TextIcon("E_DETAILING", getResources().getString(R.string.e_detailing), R.drawable.inner_edetailing));
        }
        if (getDbService().hasPayment(partyId)) {
            lst.add(new TextIcon("PAYMENT", getResources().getString(R.string.payment), R.drawable.inner_payment));
        }

        if (getDbService().hasSurvey(partyId)) {
            lst.add(new TextIcon("SURVEY", getResources().getString(R.string.survey), R.drawable.inner_fillsurvey));
        }
        if (party.getOrder() > 0) {
            lst.add(new TextIcon("PARTY_TARGET", getResources().getString(R.string.target), R.drawable.inner_takeorder));
        }


        // Upper bound on buttons per row.
        int count = 4;

        LinearLayout myHeader = (LinearLayout) findViewById(R.id.lin_lay_header);

        LinearLayout myLayout = null;
        // Buttons per row is half the button count rounded up, capped at 4: 5 buttons give 3 per
        // row (rows of 3 and 2), 8 give 4 (two rows of 4), 2 give 1 (two rows of 1).
        int numberOfLayout = (lst.size() / 2) + (lst.size() % 2);
        int spacingInRow = numberOfLayout > count ? count : numberOfLayout;
        int i = 0;
        int spacingInFirst = 15, spacingInOthers = 15;
        for (TextIcon text : lst) {
            // Starts a new row when the running count reaches a multiple of the row width; each
            // row sits in a RelativeLayout centred in the header.
            if (myLayout == null || i % spacingInRow == 0) {

                myLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                myLayout.setLayoutParams(layoutParams);
                RelativeLayout relLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams paramsRel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relLayout.setLayoutParams(paramsRel);
                relLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
                relLayout.addView(myLayout);
                myHeader.addView(relLayout);
            }
            i++;

            TextView myTextView = new TextView(this);

            // Both spacing values are 15, so padding is 15 dp converted by the display density,
            // e.g. 45 px at density 3.
            int padding_in_dp = (int) (spacingInRow == 1 ? spacingInFirst * getResources().getDisplayMetrics().density : spacingInOthers * getResources().getDisplayMetrics().density);
            myTextView.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, padding_in_dp);

            TypedValue outValue = new TypedValue();
            // Resolves the theme's selectable background so the button gives press feedback; its
            // resource id is applied below.
            getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);

            myTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(text.getIcon()), null, null);

            // Weight 1 with MATCH_PARENT gives every button in a row an equal share of its width.
            myTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            myTextView.setGravity(Gravity.CENTER);
            myTextView.setTextColor(Color.WHITE);
            myTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_medium));
            myTextView.setClickable(true);

            myTextView.setBackgroundResource(outValue.resourceId);

            myTextView.setText(text.getText());
            // The key is kept as the view tag so the single click handler can dispatch through
            // headerMenuItemClick.
            myTextView.setTag(text.getKey());
            myTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    headerMenuItemClick((String) view.getTag());
                }
            });

            myLayout.addView(myTextView);

        }

    }

    /**
     * Reloads the contact first because the handlers dereference it, then dispatches on the button
     * key, ignoring case; unknown keys do nothing.
     */
    public void headerMenuItemClick(String key) {
        if (!loadContact()) {
            return;
        }
        if ("Visits".equalsIgnoreCase(key)) {
            visitsClick();
        } else if ("ORDER".equalsIgnoreCase(key)) {
            takeOrderClick();
        } else if ("PLAN".equalsIgnoreCase(key)) {
            addPlanClick();
        } else if ("ADD_NOTE".equalsIgnoreCase(key)) {
            addNoteClick();
        } else if ("TAKE_STOCK".equalsIgnoreCase(key)) {
            takeStockClick();
        } else if ("E_DETAILING".equalsIgnoreCase(key)) {
            eDetailingClick();
        } else if ("PAYMENT".equalsIgnoreCase(key)) {
            collect_payment_click();
        } else if ("SURVEY".equalsIgnoreCase(key)) {
            surveyClick();
        }else if ("PARTY_TARGET".equalsIgnoreCase(key)) {
            partyTargetClick();
        }
    }

    /**
     * Opens the survey list and closes this screen.
     */
    public void surveyClick() {
        Intent intent = new Intent(this, SurveyListActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Checks location settings, then the fine location permission, then GPS, stopping at the first
     * that fails; with permission missing it only asks for it, so the user must tap again. When
     * all pass it launches the place picker, whose result is handled in onActivityResult.
     */
    public void pickPlace() {

        GPSTracker gpsTracker = GPSTracker.getTracker(getMyApp());
        gpsTracker.ensureSetting(this);
        if (!getMyApp().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.please_allow_location_permission));
            return;
        }

        if (!gpsTracker.isGPSEnable()) {
            gpsTracker.showSettingsAlert(this);
            return;
        }
        gpsTracker.ensureSetting(this);
        Calendar now = Calendar.getInstance();


        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            Intent intent = builder.build(this);
            // Start the Intent by requesting a result, identified by a request code.
            startActivityForResult(intent, LOCATION_PICKER);

        } catch (Throwable ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Error loading place picker", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows up to three dialogs after a check-in: today's tour plan remark, the party's campaigns,
     * and its open issues.
     */
    private void alerts() {
        TourPlanBean tb = getDbService().getPartyTourPlan(partyId, Calendar.getInstance().getTime());
        if (tb != null && !CommonUtils.isEmpty(tb.getRemark())) {
            DialogHelper.showError(PartyDetailActivity.this, "Reminder", tb.getRemark());
        }
        List<IdValue> cam = getDbService().getCampaignByPartyId(partyId);
        StringBuilder builder = new StringBuilder();
        // Campaign names are joined one per line; with no campaigns the builder stays empty and no
        // dialog appears.
        for (IdValue value : cam) {
            if (builder.length() > 0) {
                builder.append(" \n");
            }
            builder.append(value.getValue());
        }
        if (builder.length() > 0) {

            DialogHelper.showError(PartyDetailActivity.this, "Campaign", contact.getName() + " is associated with " + builder.toString());
        }

        List<Issue> issueList = getDbService().getAllIssueByPartyId(partyId);
        StringBuilder builder2 = new StringBuilder();
        for (Issue issue : issueList) {

            // An issue counts as pending only if it has no resolution date and was not raised
            // today, so issues logged today are left out.
            if (issue.getResolutionDate() == null && !CommonUtils.isToday(issue.getIssueDate())) {
                if (builder2.length() > 0) {
                    builder2.append("\n");
                }
                builder2.append(CommonUtils.formatDateForDisplay(issue.getIssueDate())).append(" ").append(issue.getRemark());
            }
        }
        if (builder2.length() > 0) {
            DialogHelper.showError(PartyDetailActivity.this, "Pending Issues", contact.getName() + " has pending Issues\n " + builder2.toString());
        }
    }

    /**
     * Geofencing applies when "geoFancing" or "forceGeoFancing" is on: a party without coordinates
     * is offered the place picker, and disabled GPS blocks check-in. Only the forced mode also
     * limits the distance from the party. After the checks the open record is reused, or a new one
     * started, and passed to checkedInOut.
     */
    public void checkInClick(View view) {
        if (!loadContact()) {
            return;
        }
        if (getMyApp().getSessionHandler().getBooleanValue("geoFancing") ||
                getMyApp().getSessionHandler().getBooleanValue("forceGeoFancing")) {
            GPSTracker gpsTracker = GPSTracker.getTracker(getMyApp());
            gpsTracker.ensureSetting(this);
            if (!contact.hasGPS()) {
                DialogHelper.showConfirm(this, "Location not set", getString(R.string.missing_geo_coordinates), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            pickPlace();
                        }
                    }
                });


                return;
            }
            if (!gpsTracker.isGPSEnable()) {
                DialogHelper.showError(this, getString(R.string.check_in_not_allow), getString(R.string.gps_is_not_enabled));
                return;
            }
            if (getMyApp().getSessionHandler().getBooleanValue("forceGeoFancing")) {
                // The range is read in metres; an unset, unparsable or non-positive value falls
                // back to 500 m.
                Double range = CommonUtils.asDouble(getMyApp().getSessionHandler().getStringValue("geoFancingRange"), 0D);
                if (range <= 0) {
                    range = 500D;
                }

                // Without a fix the user is offered directions to the party through a maps URL,
                // which gets the device to obtain a location.
                Double[] lastBestLocation = GPSTracker.getTracker(getMyApp()).getLastBestLocation();
                if (lastBestLocation == null) {
                    DialogHelper.showConfirm(this, "Location Error", "Unable to detect GPS location\n  Refresh location now ?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {

                                Intent intent = new Intent(
                                        android.content.Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?daddr=" + contact.getLat() + "," + contact.getLng()));
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(PartyDetailActivity.this, "Error launching google map", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    return;


                }
                // The fix is kept in lat/lng so checkedInOut can store it on the record.
                lat = lastBestLocation[0];
                lng = lastBestLocation[1];

                // The distance is compared in kilometres against the range converted from metres:
                // with range 500 the limit is 0.5, so a distance of 0.73 is refused and reported
                // rounded to two decimals.
                double distance = SearchFragment.distance(CommonUtils.asDouble(contact.getLat()), CommonUtils.asDouble(contact.getLng()), lastBestLocation[0], lastBestLocation[1]);
                if (distance > (range / 1000)) {
                    DialogHelper.showConfirm(this, "Location Error", "Check-in now allow you are " + CommonUtils.round(distance, 2) + " KM away,  Refresh location now ?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {

                                Intent intent = new Intent(
                                        android.content.Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?daddr=" + contact.getLat() + "," + contact.getLng()));
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(PartyDetailActivity.this, "Error launching google map", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    return;
                }
            }
        }

        // An open record (in time set, out time empty) is reused so this tap checks out; with no
        // record or a completed one, a fresh bean starts a new check-in.
        PartyCheckInBean bean = getDbService().getPartyCheckInByParty(partyId);
        if (bean == null || (!CommonUtils.isEmpty(bean.getInTime()) && !CommonUtils.isEmpty(bean.getOutTime()))) {
            bean = new PartyCheckInBean();
        }

        // After the local save and queued sync, the record is also pushed at once through
        // SyncImpl.
        if (checkedInOut(bean)) {
            new SyncImpl(getMyApp()).saveRealTime(new IdValue(bean.getId(), "visitTiming"));
        }
    }

    /**
     * Handles only place-picker results with RESULT_OK; on success it clears the
     * "play_service_last_crash" session value and passes the picked place on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_PICKER && Activity.RESULT_OK == resultCode) {
            getMyApp().getSessionHandler().putValue("play_service_last_crash", "");
            if (resultCode == Activity.RESULT_OK) {

                final Place place = PlacePicker.getPlace(data, this);
                // A place without an address is rejected here with a toast.
                if (place == null || place.getAddress() == null) {
                    Toast.makeText(this, R.string.location_not_found, Toast.LENGTH_LONG).show();
                    return;
                }
                // Coordinates are turned into strings by concatenation, the form the location bean
                // and database update take.
                updateLocation(place, place.getLatLng().latitude + "", place.getLatLng().longitude + "");
            }
        }
    }

    /**
     * Refreshes the location view only when the About fragment is the current tab content and
     * attached; otherwise it does nothing.
     */
    private void refreshLocation() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        if (!(fragment instanceof AboutPartyFragment) || fragment.isDetached()) {
            return;
        }
        AboutPartyFragment about = (AboutPartyFragment) fragment;
        about.refreshLocation();
    }

    /**
     * Asks the user to confirm the picked address beside the current one. On yes with non-empty
     * input it saves a PartyLocationBean, queues it as "GPS", updates the stored party's
     * coordinates and address, mirrors them on the in-memory contact and refreshes the About tab.
     * Empty input shows a toast and saves nothing.
     */
    private void updateLocation(final Place place, final String lat, final String lng) {
        if (isFinishing()) {
            return;
        }
        if (!loadContact()) {
            return;
        }

        if (place == null || place.getAddress() == null) {
            Toast.makeText(this, "Error geting address", Toast.LENGTH_LONG).show();
            return;
        }


        final PartyLocationBean patyLocation = new PartyLocationBean();
        patyLocation.setLat(lat);
        patyLocation.setLongitude(lng);
        // Defaults to the current address; the typed value replaces it unless "keep current" is
        // checked.
        patyLocation.setAddress(getParty().getAddress1());
        final AlertDialog.Builder builder = new AlertDialog.Builder(PartyDetailActivity.this);
        builder.setTitle(getResources().getString(R.string.confirm_address));

        LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.dialog_input_address, null);
        final EditText input = (EditText) layout.findViewById(R.id.txt_address);

        final TextView textView = (TextView) layout.findViewById(R.id.txtAddressOld);
        final CheckBox chkKeepOld = (CheckBox) layout.findViewById(R.id.chkKeepCurrent);

        textView.setText(CommonUtils.emptyIfNull(getParty().getAddress1()));

        input.setText(CommonUtils.emptyIfNull(place.getAddress().toString()));

        builder.setView(layout);

        builder.setPositiveButton(getResources().getString(R.string.yes_caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!CommonUtils.isEmpty(input)) {


                    String value = CommonUtils.getString(input);

                    if (!chkKeepOld.isChecked()) {

                        patyLocation.setAddress(value);
                        patyLocation.setAddress(value);
                    }

                    patyLocation.setPartyId(getParty().getRemoteId());
                    patyLocation.setPartyName(getParty().getName());
                    getDbService().insertUpdatePartyLocation(patyLocation);
                    // The sync entry is queued after the insert call and is keyed by the bean's
                    // id.
                    getDbService().sync("GPS", patyLocation.getId());
                    getDbService().updatePartyLocation(patyLocation.getPartyId(), lat, lng, patyLocation.getAddress());

                    getParty().setAddress1(patyLocation.getAddress());
                    getParty().setLat(lat);
                    getParty().setLng(lng);
                    refreshLocation();
                } else {
                    Toast.makeText(PartyDetailActivity.this, getResources().getString(R.string.no_geo_location_found), Toast.LENGTH_SHORT).show();

                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();


    }

    /**
     * Blocks when forceGPS() reports that GPS is required. With "geoFancing" on and no coordinates
     * on the party, it offers the place picker instead. Otherwise it opens the visit screen for
     * the party's remote id and closes this screen.
     */
    public void visitsClick() {
        if (forceGPS()) {
            Toast.makeText(this, R.string.enable_gps_and_try_again, Toast.LENGTH_LONG).show();
            return;
        }
        if (!loadContact()) {
            return;
        }

        if (getMyApp().getSessionHandler().getBooleanValue("geoFancing")) {
            GPSTracker gpsTracker = GPSTracker.getTracker(getMyApp());
            gpsTracker.ensureSetting(this);
            if (!contact.hasGPS()) {
                DialogHelper.showConfirm(this, "Location not set", getString(R.string.missing_geo_coordinates), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            pickPlace();
                        }
                    }
                });
                return;
            }
        }
        Intent intent = new Intent(this, DcrActivity.class);
        intent.putExtra("from_contact_list", 1);
        intent.putExtra("contactid", getDbService().getContactRemoteId(contact.getId()));
        startActivity(intent);
        finish();
    }

    /**
     * Opens order entry for the party's remote id and closes this screen.
     */
    public void takeOrderClick() {
        Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra("contactid", getDbService().getContactRemoteId(contact.getId()));
        startActivity(intent);
        finish();
    }
    /**
     * Opens stock entry with the party type and a flow marker; this screen stays open underneath.
     */
    public void takeStockClick() {
        Intent intent = new Intent(this, DoctorSalesActivity.class);
        intent.putExtra("contactid", getDbService().getContactRemoteId(contact.getId()));
        intent.putExtra("partyType", contact.getType());
        intent.putExtra("action", "FLOW_STOCK_FROM_PARTY_DETAILS");
        startActivity(intent);
        return;

    }
    /**
     * Opens the party target screen; this screen stays open underneath.
     */
    public void partyTargetClick()
    {
        Intent intent = new Intent(this, PartyTargetActivity.class);
        intent.putExtra("contactid", getDbService().getContactRemoteId(contact.getId()));
        intent.putExtra("partyType", contact.getType());
        intent.putExtra( "action" ,"target");
        startActivity(intent);
        return;

    }


    /**
     * Captures the device location for the party under its remote id, through takeLocation.
     */
    public void setLocationClick() {


        takeLocation(getDbService().getContactRemoteId(contact.getId()), contact.getName());
    }

    public void eDetailingClick() {
        Intent intent = new Intent(this, BrochureListActivity.class);
        intent.putExtra("contactid", getDbService().getContactRemoteId(contact.getId()));
        startActivity(intent);
        finish();
    }

    public void addPlanClick() {
        Intent intent = new Intent(this, AddPlanActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The remark dialog is keyed by the contact's remote id.
     */
    public void addNoteClick() {
        addRemark(contact.getRemoteId());
    }

    /**
     * Passes the contact's remote id directly and closes this screen.
     */
    public void collect_payment_click() {

        Intent intent = new Intent(this, CashFlowActivity.class);
        intent.putExtra("contactid", contact.getRemoteId());
        startActivity(intent);
        finish();
    }

    /**
     * partyId must be non-null, since intValue() unboxes it.
     */
    public void addRemark(Integer partyId) {
        showDialog(PartyRemarkDialog.createInstance(this, partyId.intValue(), getDbService()), "ADD REMARK");

    }


    /**
     * With GPS on, waits for the tracker's best location, reverse-geocodes it (US locale, first
     * result) and asks the user to confirm the address. Four address lines are joined with commas
     * and a closing period, missing lines becoming empty, e.g. "A,B,,." On yes it saves the
     * location and coordinates. It leaves the in-memory contact and About tab as they are. With
     * GPS off it shows the settings alert.
     */
    private void takeLocation(final int partyId, final String party) {
        final GPSTracker gps = GPSTracker.getTracker(getMyApp());
        if (gps.isGPSEnable()) {
            gps.getBestLocation(new GPSTracker.LocationCallBack() {

                @Override
                public void onLocation(final Location location) {

                    final PartyLocationBean bean = new PartyLocationBean();
                    bean.setLat(location.getLatitude() + "");
                    bean.setLongitude(location.getLongitude() + "");
                    Geocoder geocoder = new Geocoder(PartyDetailActivity.this, Locale.US);

                    try {
                        List<Address> addties = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addties.size() > 0) {
                            address.setLength(0);
                            address.append(CommonUtils.emptyIfNull(addties.get(0).getAddressLine(0)) + ",");
                            address.append(CommonUtils.emptyIfNull(addties.get(0).getAddressLine(1)) + ",");
                            address.append(CommonUtils.emptyIfNull(addties.get(0).getAddressLine(2)) + ",");
                            address.append(CommonUtils.emptyIfNull(addties.get(0).getAddressLine(3)) + ".");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(PartyDetailActivity.this);
                    builder.setTitle(getResources().getString(R.string.confirm_address));
                    builder.setMessage(getResources().getString(R.string.found_address) + " " + party + "\n" + getResources().getString(R.string.at));

                    LayoutInflater inflater = LayoutInflater.from(PartyDetailActivity.this);
                    final View layout = inflater.inflate(R.layout.dialog_input_address, null);
                    final EditText input = (EditText) layout.findViewById(R.id.txt_address);

                    final TextView textView = (TextView) layout.findViewById(R.id.txtAddressOld);
                    final CheckBox chkKeepOld = (CheckBox) layout.findViewById(R.id.chkKeepCurrent);

                    textView.setText(CommonUtils.emptyIfNull(getParty().getAddress1()));

                    input.setText(CommonUtils.emptyIfNull(address.toString()));

                    builder.setView(layout);

                    builder.setPositiveButton(getResources().getString(R.string.yes_caps), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!CommonUtils.isEmpty(input)) {


                                String value = CommonUtils.getString(input);
                                bean.setPartyId(partyId);
                                bean.setPartyName(party);
                                // Starts from the current address and swaps in the typed one
                                // unless "keep current" is checked.
                                bean.setAddress(getParty().getAddress1());

                                if (!chkKeepOld.isChecked()) {

                                    bean.setAddress(value);
                                }

                                getDbService().insertUpdatePartyLocation(bean);
                                getDbService().sync("GPS", bean.getId());
                                getDbService().updatePartyLocation(partyId, location.getLatitude() + "", location.getLongitude() + "", bean.getAddress());
                            } else {
                                Toast.makeText(PartyDetailActivity.this, getResources().getString(R.string.no_geo_location_found), Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
            });
        } else {
            gps.showSettingsAlert(this);
        }
    }

    /**
     * Returns false, after showing an error, only when the current time is past endTime plus
     * cutOff minutes on the same day. A cutOff outside 1 to 480 minutes, or an endTime not of four
     * characters (HHMM), disables the check. Example: endTime "1830" and cutOff 60 give 19:30, so
     * a tap at 19:45 that day is refused. A sum past midnight, such as 2330 plus 60, lands on
     * another day and never blocks.
     */
    private boolean checkCutOFF() {
        int cutOff = CommonUtils.toInt(getMyApp().getSessionHandler().getStringValue("cutOffTime"), 0);
        if (cutOff <= 0 || cutOff > (8 * 60)) {
            return true;
        }
        String endTime = getMyApp().getSessionHandler().getStringValue("endTime");
        if (CommonUtils.isEmpty(endTime) || endTime.length() != 4) {
            return true;
        }
        Calendar dayEnd = Calendar.getInstance();
        dayEnd.set(Calendar.HOUR_OF_DAY, CommonUtils.toInt(endTime.substring(0, 2), 0));
        dayEnd.set(Calendar.MINUTE, CommonUtils.toInt(endTime.substring(2), 0));
        dayEnd.add(Calendar.MINUTE, cutOff);

        Calendar cal = Calendar.getInstance();
        // Both times are compared as numbers built from hour and minute through GPSTracker.toTen.
        Integer time = CommonUtils.toInt(GPSTracker.toTen(cal.get(Calendar.HOUR_OF_DAY)) + GPSTracker.toTen(cal.get(Calendar.MINUTE)));
        Integer dayEndInt = CommonUtils.toInt(GPSTracker.toTen(dayEnd.get(Calendar.HOUR_OF_DAY)) + GPSTracker.toTen(dayEnd.get(Calendar.MINUTE)));
        if (time > dayEndInt && dayEnd.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            DialogHelper.showError(this, "Error ", " Not allowed !! Cutoff time is passed !!");
            return false;
        }
        return true;
    }

    /**
     * Returns false without saving when the cut-off has passed or forceGPS() requires GPS.
     * Otherwise it stamps the visit date, sets the in time (check-in) or out time (check-out),
     * records coordinates when tracking is on, saves and queues a "visitTiming" sync, and returns
     * true. A check-out then goes straight to visit entry.
     */
    public boolean checkedInOut(PartyCheckInBean bean) {
        boolean checkedIn = false;
        if (!checkCutOFF()) {
            return false;
        }
        if (forceGPS()) {
            Toast.makeText(this, R.string.enable_gps_and_try_again, Toast.LENGTH_LONG).show();
            return false;
        }
        // Replaces partyId with the remote id looked up from the contact's local id, so the record
        // uses the server-side party id.
        partyId = getDbService().getContactRemoteId(contact.getId());
        bean.setPartyId(partyId);
        bean.setVisitDate(Calendar.getInstance().getTime());

        // Seeds the in coordinates with the fix kept by the geofence check; the fresher fix read
        // below can overwrite them.
        if ((getMyApp().getSessionHandler().trackLocation()) && (lat != 0d && lng != 0d)) {
            bean.setLat(lat + "");
            bean.setLang(lng + "");
        }


        // An empty in time means this record is a new check-in; otherwise the tap checks out.
        if (CommonUtils.isEmpty(bean.getInTime())) {
            checkedIn = true;
            Calendar cal = Calendar.getInstance();
            String val = CommonUtils.formatTime(cal.getTime());
            bean.setInTime(CommonUtils.formatTime(Calendar.getInstance().getTime()));
            ((TextView) findViewById(R.id.chk_in)).setText(getResources().getString(R.string.check_out));
            ((TextView) findViewById(R.id.chk_in)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_in), null);
            showAToast(getString(R.string.checked_in));
            // Reminders, campaigns and pending issues are shown only on check-in.
            alerts();

        } else {
            bean.setOutTime(CommonUtils.formatTime(Calendar.getInstance().getTime()));
            ((TextView) findViewById(R.id.chk_in)).setText(getResources().getString(R.string.check_in));
            ((TextView) findViewById(R.id.chk_in)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_out), null, null, null);
            showAToast(getString(R.string.checked_out));
        }
        bean.setActive(true);


        // A fresh fix goes to the in coordinates on check-in and the out coordinates on check-out;
        // with no fix the earlier values stay.
        if (getMyApp().getSessionHandler().trackLocation()) {
            Double[] lastBestLocation = GPSTracker.getTracker(getMyApp()).getLastBestLocation();
            if (lastBestLocation != null) {
                lat = lastBestLocation[0];
                lng = lastBestLocation[1];
                if (checkedIn) {
                    bean.setLat(lat + "");
                    bean.setLang(lng + "");
                } else {
                    bean.setOutLat(lat + "");
                    bean.setOutLang(lng + "");
                }
            }
        }

        getDbService().insertUpdatePartyCheckIn(bean);
        getDbService().sync("visitTiming", bean.getId());
        if (getMyApp().getSessionHandler().trackLocation()) {
            // Tells the tracker which record was opened or closed, and whether it was a check-in.
            GPSTracker.getTracker(getMyApp()).updateCheckInOut("visitTiming", bean.getId(), checkedIn);
        }
        // visitsClick may open the visit screen and finish this one, after the record is already
        // saved.
        if (!checkedIn) {
            visitsClick();
        }
        return true;


    }


    public boolean isCompititor() {
        return this.compititor;
    }

    /**
     * About and Competitor are always added. History needs the party online, CRM also an activity
     * party type and CRM_<typeRemoteId> access, Sales a positive sales value, Order History
     * ORDER_<typeRemoteId> access. Example: online, activity type with CRM and order rights, sales
     * 0 give About 0, History 1, CRM 2, Competitor 3, Order History 4.
     */
    private void setupTabs() {
        mTabHost.setup(); // you must call this before adding your tabs!
        tabMap = new HashMap<String, Integer>();
        TabHost.TabSpec spec_ABOUT = mTabHost.newTabSpec(TAB_ABOUT);
        TabHost.TabSpec spec_HISTORY = mTabHost.newTabSpec(TAB_HISTORY);
        TabHost.TabSpec spec_CRM = mTabHost.newTabSpec(TAB_CRM);
        TabHost.TabSpec spec_SALES = mTabHost.newTabSpec(TAB_SALES);
        TabHost.TabSpec spec_ORDERHIST = mTabHost.newTabSpec(TAB_ORDERHIST);
        TabHost.TabSpec spec_EDETAIL = mTabHost.newTabSpec(TAB_EDETAIL);
        TabHost.TabSpec spec_PARTYPAY = mTabHost.newTabSpec(TAB_PARTYPAY);
        TabHost.TabSpec spec_BRANDS = mTabHost.newTabSpec(TAB_BRANDS);

        spec_ABOUT.setIndicator(TAB_ABOUT);
        spec_ABOUT.setContent(android.R.id.tabcontent);
        spec_HISTORY.setIndicator(TAB_HISTORY);
        spec_HISTORY.setContent(android.R.id.tabcontent);
        spec_CRM.setIndicator(TAB_CRM);
        spec_CRM.setContent(android.R.id.tabcontent);
        spec_SALES.setIndicator(TAB_SALES);
        spec_SALES.setContent(android.R.id.tabcontent);
        spec_ORDERHIST.setIndicator(TAB_ORDERHIST);
        spec_ORDERHIST.setContent(android.R.id.tabcontent);
        spec_EDETAIL.setIndicator(TAB_EDETAIL);
        spec_EDETAIL.setContent(android.R.id.tabcontent);
        spec_PARTYPAY.setIndicator(TAB_PARTYPAY);
        spec_PARTYPAY.setContent(android.R.id.tabcontent);
        spec_BRANDS.setIndicator(TAB_BRANDS);
        spec_BRANDS.setContent(android.R.id.tabcontent);

        mTabHost.addTab(spec_ABOUT);
        tabMap.put(TAB_ABOUT, tabCounter);
        if (!offline) {
            tabCounter++;
            //DCR HISTORY TAB
            mTabHost.addTab(spec_HISTORY);
            tabMap.put(TAB_HISTORY, tabCounter);
        }
        if ((!offline) && (partyType.isActivity()) && hasAccess("CRM_" + partyType.getRemoteId())) {
            tabCounter++;
            //      CUSTOMER RELATION MANAGEMENT TAB
            mTabHost.addTab(spec_CRM);
            tabMap.put(TAB_CRM, tabCounter);
        }
        if ((!offline) && partyType.getSales() > 0) {
            tabCounter++;
            //SALES TAB
            mTabHost.addTab(spec_SALES);
            tabMap.put(TAB_SALES, tabCounter);
        }


        tabCounter++;
        //COMPETITOR ANALYSIS TAB
        mTabHost.addTab(spec_BRANDS);
        tabMap.put(TAB_BRANDS, tabCounter);
        if ((!offline) && hasAccess("ORDER_" + partyType.getRemoteId())) {
            tabCounter++;
            mTabHost.addTab(spec_ORDERHIST);
            tabMap.put(TAB_ORDERHIST, tabCounter);
        }


        mTabHost.setOnTabChangedListener(this);

        //Toogle Colore of tab


        tabWidget = (TabWidget) findViewById(android.R.id.tabs);

        // Gives every tab a single-line white title on the primary colour.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {

            ((TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title)).setSingleLine(true);
            ((TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#ffffff"));
            tabWidget.getChildAt(i).setBackgroundResource(R.color.color_primary);
        }

        // The first tab is highlighted because the host starts on index 0, and onTabChanged
        // handles later changes.
        tabWidget.getChildAt(0).setBackgroundResource(R.color.color_primary_dark); // selected

    }

    @Override
    public void onTabChanged(String s) {


        // Looks up the widget index of the chosen tab and darkens only that child, restoring the
        // primary colour on the others.
        Integer color1 = tabMap.get(s);
        for (int i = 0; i < tabMap.size(); i++) {
            if (i < tabWidget.getChildCount()) {
                if (color1 == i) {
                    tabWidget.getChildAt(i).setBackgroundResource(R.color.color_primary_dark); // selected
                } else {
                    tabWidget.getChildAt(i).setBackgroundResource(R.color.color_primary);
                }
            }

        }
        // Every branch passes partyId as "contactid"; CRM also receives the party name.
        if (TAB_ABOUT.equalsIgnoreCase(s)) {
            Bundle args = new Bundle();
            args.putInt("contactid", partyId);
            openFragment(android.R.id.tabcontent, AboutPartyFragment.class, args, "other");
        }
        if (TAB_HISTORY.equalsIgnoreCase(s)) {
            Bundle args = new Bundle();
            args.putInt("contactid", partyId);
            openFragment(android.R.id.tabcontent, DcrHistoryFragment.class, args, "visit history");

        }
        if (TAB_CRM.equalsIgnoreCase(s)) {
            Bundle args = new Bundle();
            args.putInt("contactid", partyId);
            args.putString("contact",contact.getName());
            openFragment(android.R.id.tabcontent, PartiesCRMFragment.class, args, "Crm");

        }
        if (TAB_SALES.equalsIgnoreCase(s)) {

            Bundle args = new Bundle();
            args.putInt("contactid", partyId);
            openFragment(android.R.id.tabcontent, DocSalesFragment.class, args, "fees");
        }
        if (TAB_BRANDS.equalsIgnoreCase(s)) {

            Bundle args = new Bundle();
            args.putInt("contactid", partyId);
            openFragment(android.R.id.tabcontent, ProductAnalysisFragment.class, args, TAB_BRANDS);
        }
        if (TAB_ORDERHIST.equalsIgnoreCase(s)) {
            Bundle args = new Bundle();
            args.putInt("contactid", partyId);
            openFragment(android.R.id.tabcontent, OrderHistoryFragment.class, args, "fees");

        }
        if (TAB_EDETAIL.equalsIgnoreCase(s)) {
            Bundle args = new Bundle();
            args.putInt("contactid", partyId);
            openFragment(android.R.id.tabcontent, OrderHistoryFragment.class, args, "fees");

        }
        if (TAB_PARTYPAY.equalsIgnoreCase(s)) {
            Bundle args = new Bundle();
            args.putInt("contactid", partyId);
            openFragment(android.R.id.tabcontent, PartyPaymentFragment.class, args, "fees");

        }


    }

    /**
     * Goes through loadContact, so a missing contact may show the error dialog and this can still
     * return null.
     */
    public ContactData getParty() {
        loadContact();
        return contact;
    }

    public void setParty(ContactData party) {
        this.contact = party;
    }

    public PartyTypeBean getPartyType() {
        return partyType;
    }

    public void setPartyType(PartyTypeBean partyType) {
        this.partyType = partyType;
    }

    /**
     * Returns a new list, never null, of the sales stored under the date's month key whose product
     * matches ignoring case; an unknown month gives an empty list.
     */
    public List<SalesBean.SaleProduct> getSalBean(Date date, String product) {
        List<SalesBean.SaleProduct> salesList = salesMap.get(CommonUtils.format(date));
        List<SalesBean.SaleProduct> lst = new ArrayList<>();
        if (salesList != null) {
            for (SalesBean.SaleProduct sb : salesList) {
                if (sb.getProduct().equalsIgnoreCase(product)) {
                    lst.add(sb);
                }
            }
        }
        return lst;
    }

    public List<SalesBean.SaleProduct> getSales() {

        return lstSales;
    }

    /**
     * Replaces the flat list and regroups by month key: three products, two sharing a month, give
     * two keys with two and one entries.
     */
    public void updateSales(List<SalesBean.SaleProduct> sales) {

        lstSales.clear();
        lstSales.addAll(sales);
        salesMap.clear();
        for (SalesBean.SaleProduct salesProduct : sales) {
            String key = CommonUtils.format(salesProduct.getMonth());
            List<SalesBean.SaleProduct> list = salesMap.get(key);
            if (list == null) {
                list = new ArrayList<>();
                salesMap.put(key, list);
            }
            list.add(salesProduct);
            salesMap.put(key, list);
        }
    }

    public ProductAnalysisBean getProductAnalysisBean() {

        return proAb;
    }

    public void setProductAnalysisBean(ProductAnalysisBean proAb) {
        this.proAb = proAb;
    }

    public Integer getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Integer relatedId) {
        this.relatedId = relatedId;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Only DOCTOR_PRODUCT is handled; it opens over android.R.id.content rather than the tab area,
     * and other values do nothing.
     */
    public void next(int page) {
        Bundle args = new Bundle();
        switch (page) {
            case DOCTOR_PRODUCT:
                openFragmentForResult(android.R.id.content, DoctorProductFragment.class, args, "DoctorProduct", null);
                break;
        }
    }

    public List<ProductAnalysisBean> getLstPartyProduct() {
        return lstPartyProduct;
    }

    public void setLstPartyProduct(List<ProductAnalysisBean> lstPartyProduct) {
        this.lstPartyProduct = lstPartyProduct;
    }

    public List<BrandBean> getLstCompititors() {
        return lstCompititors;
    }

    public void setLstCompititors(List<BrandBean> lstCompititors) {
        this.lstCompititors = lstCompititors;
    }

    /**
     * Both views are assigned in doCreate, so this is only usable after creation completed.
     */
    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
        tabWidget.setVisibility(View.GONE);
    }

    public void showToolBar() {
        toolbar.setVisibility(View.VISIBLE);
        tabWidget.setVisibility(View.VISIBLE);
    }

    /**
     * Writes each analysis row and queues it as "ProductAnalysis"; its brands are queued as
     * "Brand" by id but not written here.
     */
    public void saveBrandAnalysis() {
        for (ProductAnalysisBean pbean : getLstPartyProduct()) {
            getDbService().insertUpdateProductAnlysis(pbean);
            getDbService().sync("ProductAnalysis", pbean.getId());

            for (BrandBean br : pbean.getListBrand()) {

                getDbService().sync("Brand", br.getId());
            }

        }
        Toast.makeText(this, R.string.data_saved, Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onStart() {
        // Reloads the contact on every start so edits made on other screens appear here. partyId
        // is preferred when it is positive and still stored.
        ContactData stored = partyId != null && partyId > 0 ? getDbService().getContactByRemoteId(partyId) : null;
        if (stored != null) {
            contact = stored;
        } else if (contact != null) {
            contact = getDbService().getContactByRemoteId(contact.getRemoteId());
        }
        // The product list is replaced by a fresh read, so in-memory edits not yet passed to
        // saveBrandAnalysis are dropped.
        if (contact != null) {

            lstPartyProduct = getDbService().getProductAnalysisByPartyId(contact.getRemoteId());
        }
        super.onStart();
    }

    @Override
    protected boolean enableHome() {
        return false;
    }

    /**
     * Re-reads the contact through its local id mapped to the remote id, falling back to partyId;
     * Android calls onStart straight after this, so the reload there runs again.
     */
    @Override
    protected void onRestart() {
        int id = contact != null ? contact.getId() : 0;
        if (id > 0) {
            contact = getDbService().getContactByRemoteId(getDbService().getContactRemoteId(id));
        }
        if (contact == null && partyId != null && partyId > 0) {
            contact = getDbService().getContactByRemoteId(partyId);
        }
        if (contact != null) {

            lstPartyProduct = getDbService().getProductAnalysisByPartyId(contact.getRemoteId());
        }
        super.onRestart();
    }

    /**
     * Finds the party's visit on dcrDate and adds each visit product not yet in the analysis list
     * as a new row with the daily prescription quantity as sale quantity, then saves the whole
     * list. Example: list holds product 7, the visit has 7 and 9, so only 9 is added. Without a
     * visit nothing is added or saved.
     */
    public void addDcrProductToCompitior() {
        Integer dcrRemoteId = getDbService().getTodayDcrByContactId(dcrDate, getParty().getRemoteId());
        if (dcrRemoteId == null) {
            return;
        }
        List<DcrProduct> dcrProductList = getDbService().getDCRProductsByContact(getParty().getRemoteId(), dcrRemoteId);
        for (DcrProduct dcreProduct : dcrProductList) {
            boolean alreadyExist = false;
            ProductAnalysisBean bean = new ProductAnalysisBean();
            bean.setProductId((long) dcreProduct.getProductId());
            bean.setPartyId((long) getParty().getRemoteId());
            bean.setSaleQty(dcreProduct.getDailyPrescQty());
            for (ProductAnalysisBean b1 : getLstPartyProduct()) {
                if (b1.getProductId().equals(bean.getProductId())) {
                    alreadyExist = true;
                    bean = b1;
                }
            }


            if (getLstPartyProduct().size() > 0 && alreadyExist) {
                continue;
            }
            getLstPartyProduct().add(bean);

        }
        saveBrandAnalysis();
    }


    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Lets fragments supply coordinates; checkedInOut copies them onto the record when tracking is
     * on and both are non-zero.
     */
    public void updateLatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public void fillSurveyClick() {}
}
