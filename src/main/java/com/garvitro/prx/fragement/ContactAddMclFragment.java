/*
 * Builds the screen for adding or editing a party contact. It loads the contact and its party type
 * from the local database, shows only the built-in widgets that the type's form maps, and hands
 * the other form fields to a FieldTemplateView. Dialog pickers and child screens (place picker,
 * area screen, related-party search, phone contacts) write straight into the shared ContactData
 * `mcl`, while bindModel copies the text widgets into it just before validation. Saving runs
 * bindModel, then check, then saveOffline, which stores the contact, its user mapping and attached
 * files locally, queues them for sync, and then opens the detail screen or closes. Location
 * results pass through GeocoderTask to openAreaDialog, which either reuses a stored area or offers
 * CityAreaDialog.
 */
package com.garvitro.prx.fragement;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.AddAreaActivity;
import com.garvitro.prx.activity.ContactAddMclActivity;
import com.garvitro.prx.activity.GPSTracker;
import com.garvitro.prx.activity.JSONParser;
import com.garvitro.prx.activity.PartyDetailActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.activity.SyncImpl;
import com.garvitro.prx.model.Address;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.Field;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.OrderFiles;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.User;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.view.FieldTemplateView;
import com.garvitro.widget.CustomDatePickerDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Fragment shown inside ContactAddMclActivity. Every click handler in the layout routes through
 * onClick, and all pickers mutate the single `mcl` instance, so the order in which the user opens
 * dialogs decides which value wins before save.
 */
public class ContactAddMclFragment extends AbstractFragment implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each one
     * must stay distinct from CONTACTS_REQUEST_CODE and from any code the base fragment uses for
     * images.
     */
    private static final int LOCATION_PICKER = 3;
    private static final int LOCATION_AUTOCOMPLETE = 4;
    private static final int RELATED_PARTY_TYPE = 5;
    PartyTypeBean partyType;
    ContactData mcl;
    Set<String> multiSelection;
    List<CodeValue> type;
    List<IdValue> type1;
    List<AreaMaster> area;
    AreaMaster newArea;
    IdValue newCity;
    String AreaType;
    ImageButton addloction;
    User user;
    RatingBar ratingBar;
    ProgressDialog progress;
    /**
     * Uppercased mapping names of mandatory form fields, filled by showCustomField; check looks up
     * only SPECIALITY and QUALIFICATION here.
     */
    Set<String> predefined = new HashSet<String>();
    /**
     * Uppercased mapping name to the form's label, used by check to name the missing field in its
     * error message.
     */
    Map<String, String> fieldLabel = new HashMap<String, String>();
    FieldTemplateView fieldView;
    Bitmap thumbnail = null;
    final int PERMISSION_REQUEST_CONTACT = 102;
    String userName = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mcl = new ContactData();
        // A positive "contactid" extra means editing an existing contact, looked up by remote id;
        // the default of -1 means a new contact.
        int id = getMyActivity().getIntent().getIntExtra("contactid", -1);
        // Bundle.getInt yields 0 when the argument is absent, which the edit branch below treats
        // as "use the contact's own party type".
        partyTypeId = getArguments().getInt("partyTypeId");
        if (id > 0) {
            // A null lookup means the contact is not in the local database, so the screen reports
            // it and closes before any view is built.
            mcl = getDbService().getContactByRemoteId(id);
            if (mcl == null) {
                Toast.makeText(getMyActivity(), getResources().getString(R.string.error_loading_contact), Toast.LENGTH_LONG).show();
                getMyActivity().finish();
                return;
            }
            if (partyTypeId == 0) {
                partyTypeId = mcl.getPartyTypeId();
            }
        }
        // Every later step reads partyType (form id, status list, related type, label), so a
        // missing type ends the screen here.
        this.partyType = getDbService().getPartyTypesById(partyTypeId);
        if (partyType == null) {
            Toast.makeText(getMyActivity(), R.string.error_loading_contact_type, Toast.LENGTH_LONG).show();
            getMyActivity().finish();
            return;
        }
        // The title reads "Modify <name>" when the contact already has a positive local id, and
        // "Add <type label>" otherwise.
        getMyActivity().initToolBar(getView(), mcl.getId() != null && mcl.getId() > 0 ? getResources().getString(R.string.modify) + " " + mcl.getName() : getResources().getString(R.string.add) + " " + partyType.getLabel());
        fieldView = new FieldTemplateView(getMyActivity());
        // buildView must run before bindView below, because it attaches the custom fields that
        // bindView fills and records which fields are mandatory.
        buildView();
        getMyActivity().hideSoftKeyboard();
        setHasOptionsMenu(true);
        type = new ArrayList<CodeValue>();
        // These widgets sit in the fragment's layout; most are looked up through the activity
        // window, which finds the same views once the fragment is attached.
        getView().findViewById(R.id.spnCity).setOnClickListener(this);
        getActivity().findViewById(R.id.spnSpecialization).setOnClickListener(this);
        getActivity().findViewById(R.id.spnGrade).setOnClickListener(this);
        getActivity().findViewById(R.id.btn_map).setOnClickListener(this);
        getActivity().findViewById(R.id.spnPreDay).setOnClickListener(this);
        getActivity().findViewById(R.id.spnPreTime).setOnClickListener(this);
        getActivity().findViewById(R.id.spnSubArea).setOnClickListener(this);
        getActivity().findViewById(R.id.btnBirthday).setOnClickListener(this);
        getActivity().findViewById(R.id.btnAnniversary).setOnClickListener(this);
        getActivity().findViewById(R.id.btnLocation).setOnClickListener(this);
        getActivity().findViewById(R.id.img_contact_search).setOnClickListener(this);
        getActivity().findViewById(R.id.rdMale).setOnClickListener(this);
        getActivity().findViewById(R.id.rdFemale).setOnClickListener(this);

        // The add-area shortcut is wired only for users with the ADD_AREA right; others never see
        // the button.
        if (getAppActivity().hasAccess("ADD_AREA"))
            getActivity().findViewById(R.id.btn_area).setOnClickListener(this);
        else
            getActivity().findViewById(R.id.btn_area).setVisibility(View.GONE);
        getView().findViewById(R.id.btnSave).setOnClickListener(this);
        getView().findViewById(R.id.txtQualification).setOnClickListener(this);
        ratingBar = (RatingBar) getView().findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            }
        });
        // Tapping the status text opens selectStatus; the text is visible only when the party type
        // defines at least one status.
        txt_status = (TextView) getView().findViewById(R.id.txt_status);
        txt_status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              selectStatus();
            }
        });
        if (partyType.getStatusList()!=null && partyType.getStatusList().length > 0) {
            txt_status.setVisibility(View.VISIBLE);
        } else {
            txt_status.setVisibility(View.GONE);
        }

        // Editing reloads the contact from the database and fills the widgets; a new contact
        // starts with the first grade code, and with the current user as its only mapped user.
        if (id > 0) {
            mcl = getDbService().getContactByRemoteId(id);
            bindView();
        } else {
            mcl = new ContactData();
            type = getDbService().getCodeValue("G");
            if (type != null && type.size() > 0) {
                mcl.setGrade(type.get(0).getValue());
                mcl.setGradeId(type.get(0).getCodeId());
            }
            // The session stores the user id as a long; it is narrowed to int because mapped users
            // are held as Integer ids.
            int userId = (int) getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
            User u = getDbService().getUser();
            if (u != null)
                ((Button) getView().findViewById(R.id.btn_map)).setText(u.getFirstName());
            mcl.getMappedUsers().add(userId);
        }
        initImageView();
        getView().findViewById(R.id.img_camera).setOnClickListener(this);
        getView().findViewById(R.id.lay_img).setOnClickListener(this);
        // For a new contact whose grade is still empty, the first grade code is used and also
        // shown on the grade button, which the earlier default did not update.
        if (CommonUtils.isEmpty(mcl.getGrade()) && (mcl.getId() == null || mcl.getId() <= 0)) {
            List<CodeValue> aa = getDbService().getCodeValue("G");
            if (aa.size() > 0) {
                CodeValue cd = aa.get(0);
                ((TextView) getActivity().findViewById(R.id.spnGrade)).setText(cd.getValue());
                mcl.setGradeId(cd.getCodeId());
                mcl.setGrade(cd.getValue());
            }
        }

    }

    /**
     * Status label, created in onActivityCreated and reused by selectStatus and bindView.
     */
    TextView txt_status;

    /**
     * Shows the party type's statuses with nothing preselected (-1). Choosing one dismisses the
     * dialog and stores it in partyStatus, which bindModel later copies onto the contact.
     */
    private void selectStatus() {
        final String statusList[] = partyType.getStatusList();
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_status))
                .setSingleChoiceItems(statusList, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        partyStatus = statusList[which];
                        txt_status.setText(statusList[which]);

                    }
                }).create().show();
    }

    /**
     * Last chosen or loaded status; stays null for a new contact until the user picks one.
     */
    String partyStatus;
    /**
     * Party type id taken from the fragment arguments, or from the contact when the argument is 0;
     * bindModel writes it back onto the contact.
     */
    Integer partyTypeId;

    /**
     * A party type without a positive form id passes an empty list, so showCustomField hides every
     * optional built-in widget and the custom-field area.
     */
    public void buildView() {
        List<Field> list = new ArrayList<>();
        if (partyType.getFormId() != null && partyType.getFormId() > 0) {
            list = getDbService().getFiledsByFormId(partyType.getFormId());
            showCustomField(list);
        } else
            showCustomField(list);
        // A positive related type id reveals the related-party row: the button's hint shows the
        // related type's name, and its tag carries the id that onClick hands to
        // selectRelatedParty.
        if (partyType.getRelatedTypeId() != null && partyType.getRelatedTypeId() > 0) {
            getView().findViewById(R.id.lyRelated).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.btnRelatedParty)).setHint(partyType.getRelatedType());
            ((TextView) getView().findViewById(R.id.lblRelatedParty)).setText(partyType.getRelatedType());
            ((TextView) getView().findViewById(R.id.btnRelatedParty)).setTag(partyType.getRelatedTypeId());
            ((TextView) getView().findViewById(R.id.btnRelatedParty)).setOnClickListener(this);
        } else
            getView().findViewById(R.id.lyRelated).setVisibility(View.GONE);
    }

    /**
     * Every optional built-in widget is hidden first and then re-shown only for a field whose
     * mapping matches it, compared case-insensitively. Fields that match no built-in widget are
     * collected in `left` and rendered by FieldTemplateView. For example, a form with mappings
     * "gender" and "bloodGroup" shows the gender radios and adds one custom field.
     */
    public void showCustomField(List<Field> list) {
        Iterator<Field> itr = list.iterator();
        List<Field> left = new ArrayList<Field>();
        getView().findViewById(R.id.txtQualification).setVisibility(View.GONE);
        getView().findViewById(R.id.spnSpecialization).setVisibility(View.GONE);
        getView().findViewById(R.id.spnPreDay).setVisibility(View.GONE);
        getView().findViewById(R.id.spnPreTime).setVisibility(View.GONE);
        getView().findViewById(R.id.regNo).setVisibility(View.GONE);
        getView().findViewById(R.id.patientCount).setVisibility(View.GONE);
        getView().findViewById(R.id.gender).setVisibility(View.GONE);
        getView().findViewById(R.id.btnAnniversary).setVisibility(View.GONE);
        getView().findViewById(R.id.btnBirthday).setVisibility(View.GONE);
        getView().findViewById(R.id.clinic).setVisibility(View.GONE);


        while (itr.hasNext()) {
            Field f = itr.next();
            // A mandatory field's mapping is recorded before the widget match, so built-in widgets
            // can also be required by the form.
            if (f.isMandatory() && f.isMandatory()) {
                predefined.add(f.getMapping().toUpperCase());
                fieldLabel.put(f.getMapping().toUpperCase(), f.getLabel());
            }
            // Each built-in match continues the loop, so a field mapped to a built-in widget never
            // also appears among the custom fields.
            if ("qualification".toUpperCase().equalsIgnoreCase(f.getMapping())) {
                getView().findViewById(R.id.txtQualification).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.txtQualification)).setHint(f.getLabel());
                continue;
            }
            if ("speciality".toUpperCase().equalsIgnoreCase(f.getMapping())) {
                getView().findViewById(R.id.spnSpecialization).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.spnSpecialization)).setHint(f.getLabel());
                continue;
            }
            if ("visitDay".toUpperCase().equalsIgnoreCase(f.getMapping())) {
                getView().findViewById(R.id.spnPreDay).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.spnPreDay)).setHint(f.getLabel());
                continue;
            }
            if ("visitTime".toUpperCase().equalsIgnoreCase(f.getMapping())) {
                getView().findViewById(R.id.spnPreTime).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.spnPreTime)).setHint(f.getLabel());
                continue;
            }
            if ("registrationnumber".toUpperCase().equalsIgnoreCase(f.getMapping())) {
                getView().findViewById(R.id.regNo).setVisibility(View.VISIBLE);
                ((TextInputLayout) getView().findViewById(R.id.regNo)).setHint(f.getLabel());
                ((TextView) getView().findViewById(R.id.txtRegtrnId)).setHint(f.getLabel());
                continue;
            }
            if ("dailycount".toUpperCase().equalsIgnoreCase(f.getMapping())) {
                getView().findViewById(R.id.patientCount).setVisibility(View.VISIBLE);
                ((TextInputLayout) getView().findViewById(R.id.patientCount)).setHint(f.getLabel());
                ((TextView) getView().findViewById(R.id.txtpatientCount)).setHint(f.getLabel());
                continue;
            }
            if ("clinic".toUpperCase().equalsIgnoreCase(f.getMapping())) {
                getView().findViewById(R.id.clinic).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.txtClinic)).setHint(f.getLabel());
                ((TextInputLayout) getView().findViewById(R.id.clinic)).setHint(f.getLabel());
                continue;
            }
            if ("gender".toUpperCase().equalsIgnoreCase(f.getMapping())) {
                getView().findViewById(R.id.gender).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.lblGender)).setHint(f.getLabel());
                continue;
            }
            if ("birthday".toUpperCase().equalsIgnoreCase(f.getMapping())) {
                getView().findViewById(R.id.btnBirthday).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.btnBirthday)).setHint(f.getLabel());
                continue;
            }
            if ("anniversary".toUpperCase().equalsIgnoreCase(f.getMapping())) {
                getView().findViewById(R.id.btnAnniversary).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.btnAnniversary)).setHint(f.getLabel());
                continue;
            }
            left.add(f);
        }
        // With no leftover fields, the custom area is cleared and hidden so that no views from an
        // earlier attach remain.
        if (left.size() > 0) {
            fieldView.attach((LinearLayout) getView().findViewById(R.id.layoutFieldView), left);
            ((LinearLayout) getView().findViewById(R.id.layoutFieldView)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) getView().findViewById(R.id.layoutFieldView)).removeAllViews();
            ((LinearLayout) getView().findViewById(R.id.layoutFieldView)).setVisibility(View.GONE);
        }
    }

    /**
     * Copies the loaded contact into the widgets; the grade, the mapped users and the related
     * party are also written onto `mcl` so that a save without changes keeps them.
     */
    public void bindView() {
        ((EditText) getView().findViewById(R.id.txtFname)).setText(CommonUtils.emptyIfNull(mcl.getName()));
        ((EditText) getView().findViewById(R.id.txtContactPerson)).setText(CommonUtils.emptyIfNull(mcl.getContactPerson()));
        ((EditText) getView().findViewById(R.id.txtmobile)).setText(CommonUtils.emptyIfNull(mcl.getMobile()));
        ((EditText) getView().findViewById(R.id.txtRegtrnId)).setText(CommonUtils.emptyIfNull(mcl.getRegtno() != null ? mcl.getRegtno() + "" : ""));
        ((EditText) getView().findViewById(R.id.txtpatientCount)).setText(mcl.getPatientCount() != null ? mcl.getPatientCount() + "" : "");
        ((EditText) getView().findViewById(R.id.txtEmailId)).setText(CommonUtils.emptyIfNull(mcl.getEmail()));
        ((Button) getView().findViewById(R.id.txtQualification)).setText(CommonUtils.emptyIfNull(mcl.getQualification()));
        ((EditText) getView().findViewById(R.id.txtClinic)).setText(CommonUtils.emptyIfNull(mcl.getClinicName()));
        ((EditText) getView().findViewById(R.id.txtAddress)).setText(CommonUtils.emptyIfNull(mcl.getAddress1()));
        ((RadioButton) getView().findViewById(R.id.rdMale)).setChecked(mcl.getGender() != null && mcl.getGender().toUpperCase().startsWith("M"));
        ((RadioButton) getView().findViewById(R.id.rdFemale)).setChecked(mcl.getGender() != null && mcl.getGender().toUpperCase().startsWith("F"));
        // The stored category is matched case-insensitively against the grade codes; a match sets
        // the grade name and id, and no match clears the category.
        if (mcl.getCategory() != null) {
            List<CodeValue> code = getDbService().getCodeValue("G");
            boolean flag = false;
            for (CodeValue value : code) {
                if (value.getValue().equalsIgnoreCase(mcl.getCategory())) {
                    mcl.setGrade(value.getValue());
                    mcl.setGradeId(value.getCodeId());
                    flag = true;
                    break;
                }
            }
            if (!flag) mcl.setCategory(null);
        }
        // For a synced contact, the mapping table gives the user ids, and the user list supplies
        // the names in list order. nameCheck skips repeated ids, so a user listed twice appears
        // once on the button and once in the mapped set.
        if (mcl.getRemoteId() > 0) {
            List<IdValue> idValues = getMyActivity().getDbService().getAllUserIdValue();
            List<Integer> mappedUserss = getDbService().getUserPartyMapping(Long.valueOf(mcl.getRemoteId()));
            Set<Integer> mappedUsers = new HashSet<Integer>(mappedUserss);
            String name = "";
            Set<Integer> nameCheck = new HashSet<Integer>();
            for (IdValue value : idValues) {
                if (mappedUsers.contains(value.getId())) {
                    if (nameCheck.add(value.getId())) {
                        name += value.getValue() + " ";
                        mcl.getMappedUsers().add(value.getId());
                    }
                }
            }
            ((Button) getView().findViewById(R.id.btn_map)).setText(name);
        } else {
            // A contact without a positive remote id falls back to the current session user, as a
            // new contact does.
            int userId = (int) getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
            User u = getDbService().getUser();
            if (u != null)
                ((Button) getView().findViewById(R.id.btn_map)).setText(u.getFirstName());
            mcl.getMappedUsers().add(userId);
        }
        ((Button) getView().findViewById(R.id.spnGrade)).setText(CommonUtils.emptyIfNull(mcl.getGrade()));
        ((Button) getView().findViewById(R.id.spnPreDay)).setText(CommonUtils.emptyIfNull(mcl.getPreferredCallDays()));
        ((Button) getView().findViewById(R.id.spnPreTime)).setText(CommonUtils.emptyIfNull(mcl.getPreferredCallTime()));
        ((Button) getView().findViewById(R.id.spnSpecialization)).setText(CommonUtils.emptyIfNull(mcl.getSpecialization()));
        if (mcl.getDob() != null)
            ((Button) getView().findViewById(R.id.btnBirthday)).setText(CommonUtils.formatDateForDisplay(mcl.getDob(), "dd-MM-yyyy"));
        if (mcl.getAnniversary() != null)
            ((Button) getView().findViewById(R.id.btnAnniversary)).setText(CommonUtils.formatDateForDisplay(mcl.getAnniversary(), "dd-MM-yyyy"));
        ((Button) getView().findViewById(R.id.spnCity)).setText(mcl.getCity());
        ((Button) getView().findViewById(R.id.spnSubArea)).setText(mcl.getArea());
        ((Button) getView().findViewById(R.id.spnSubArea)).setText(mcl.getArea());
        // Custom-field values are bound only when the contact carries some, leaving the template's
        // defaults otherwise.
        if (mcl.getPartyData() != null && !mcl.getPartyData().isEmpty()) {
            fieldView.bindView(mcl.getPartyData());
        }
        // Ratings are stored doubled as whole numbers, so halving restores stars: a stored 7 shows
        // 3.5 stars. Any exception leaves the bar unchanged.
        try {
            ratingBar.setRating(mcl.getRating() / 2f);
        } catch (Exception e) {
        }

        // The status row is shown whenever the type has a status list, even an empty one.
        if(partyType.getStatusList()!=null){
            txt_status.setVisibility(View.VISIBLE);
        }
        if (mcl.getPartyStatus() != null) {
            partyStatus = mcl.getPartyStatus();
            txt_status.setText(mcl.getPartyStatus());
        }
        ((TextView) getView().findViewById(R.id.btnRelatedParty)).setText(CommonUtils.emptyIfNull(mcl.getRelatedParty()));
        // Existing files of this party are added to the activity's document list, so saveOffline
        // stamps them again and queues them for sync on the next save.
        getMyActivity().getDocs().addAll(getDbService().getFileByPartyId("PartyFiles", mcl.getRemoteId()));
    }

    /**
     * Opens the detail screen for the saved contact by remote id and closes this screen, so Back
     * does not return to the form.
     */
    public void openDetail(ContactData mcl) {
        Intent intent = new Intent(getMyActivity(), PartyDetailActivity.class);
        intent.putExtra("contactid", mcl.getRemoteId());
        intent.putExtra("contact", mcl.getName());
        startActivity(intent);
        getMyActivity().finish();
    }

    protected ContactAddMclActivity getMyActivity() {
        return (ContactAddMclActivity) getActivity();
    }

    /**
     * Reads only the free-text widgets, the rating and the custom fields. Grade, specialization,
     * gender, dates, city, area and mapped users are written directly by their pickers, and the
     * button text for those is not read back. Qualification, preferred days and preferred time are
     * read from their buttons, overwriting whatever the dialogs set.
     */
    private void bindModel() {
        mcl.setName(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtFname))));
        mcl.setUserId((int) getMyActivity().getMyApp().getSessionHandler().getLongValue("userId"));
        mcl.setQualification(CommonUtils.emptyIfNull(CommonUtils.getString((Button) getView().findViewById(R.id.txtQualification))));
        mcl.setRegtno(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtRegtrnId))));
        mcl.setMobile(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtmobile))));
        mcl.setEmail(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtEmailId))));
        mcl.setClinicName(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtClinic))));
        // CommonUtils.asInt converts the patient-count text into the stored number.
        mcl.setPatientCount(CommonUtils.asInt((EditText) getView().findViewById(R.id.txtpatientCount)));
        mcl.setPreferredCallDays(CommonUtils.emptyIfNull(CommonUtils.getString((Button) getView().findViewById(R.id.spnPreDay))));
        mcl.setPreferredCallTime(CommonUtils.emptyIfNull(CommonUtils.getString((Button) getView().findViewById(R.id.spnPreTime))));
        // The category always mirrors the grade chosen at save time, as an empty string when no
        // grade is set.
        mcl.setCategory(CommonUtils.emptyIfNull(mcl.getGrade()));
        mcl.setAddress1(CommonUtils.emptyIfNull(CommonUtils.getString((EditText) getView().findViewById(R.id.txtAddress))));
        mcl.setContactPerson(CommonUtils.getString((EditText) getView().findViewById(R.id.txtContactPerson)));
        mcl.setPartyTypeId(partyTypeId);
        mcl.setPartyData(fieldView.getValues());
        // Stars are doubled and truncated to an int: 3.5 stars become 7, and 3.7 stars (7.4) also
        // become 7.
        mcl.setRating((int) (ratingBar.getRating() * 2));
        // partyStatus is loaded by bindView or set by selectStatus, and this copies it onto the
        // contact.
        mcl.setPartyStatus(partyStatus);
    }

    /**
     * Applies a stored area to the contact: the area id, city, area name, country and state, with
     * both location buttons updated to match.
     */
    public void onLocationSelect(AreaMaster city) {
        mcl.setAreaId(city.getRemoteId());
        mcl.setCity(city.getCity());
        mcl.setArea(city.getValue());
        mcl.setCountry(city.getCountry());
        mcl.setState(city.getState());
        ((TextView) getView().findViewById(R.id.spnSubArea)).setText(city.getValue());
        ((TextView) getView().findViewById(R.id.spnCity)).setText(city.getCity());
    }


    /**
     * The contact counts as new when its local id is null or not positive; it then gets a
     * generated remote id before insertion, so files and user mappings can point to it. Attached
     * files are tagged with that id and queued as "PartyFiles". A new contact is queued as
     * "partynew" and pushed at once when online. An edit is queued as "party" only when no
     * "partynew" or "party" entry is already pending, which keeps one queue entry per contact. The
     * return value is always true.
     */
    private boolean saveOffline() {
        boolean isNew = false;
        if (mcl.getId() == null || mcl.getId() <= 0) {
            isNew = true;
            try {
                getMyActivity().getMyApp().log("Creating New Contact " + JSONParser.toJson(mcl).toString());
            } catch (Exception jsone) {
                getMyActivity().getMyApp().log("Creating New Contact ", jsone);
            }
            mcl.setRemoteId(getDbService().generateRemoteID("party"));
            getMyActivity().getMyApp().log("Creating New Contact Id =  " + mcl.getId());
        }
        mcl.setActive(true);
        getDbService().insertUpdateContacts(mcl);
        if (isNew)
            getMyActivity().getMyApp().log("New Contact " + mcl.getName() + " " + partyType.getLabel() + " Temp Id-" + mcl.getRemoteId() + " LocalId - " + mcl.getId());
        else
            getMyActivity().getMyApp().log(" Contact Update " + mcl.getName() + " " + partyType.getLabel() + " Temp Id-" + mcl.getRemoteId() + " LocalId - " + mcl.getId());
        // The mapping table is rewritten only when at least one user is mapped; an empty set
        // leaves the stored mapping untouched.
        if (mcl.getMappedUsers() != null && mcl.getMappedUsers().size() > 0)
            getDbService().updatePartyMapping(mcl.getRemoteId(), mcl.getMappedUsers());
        for (OrderFiles file : getMyActivity().getDocs()) {
            file.setPartyId(mcl.getRemoteId());
            file.setFileDate(Calendar.getInstance().getTime());
            file.setTimestamp(System.currentTimeMillis());
            file.setFileType("PartyFiles");
            getDbService().insertUpdateOrderFiles(file);
            getDbService().sync("PartyFiles", file.getId());
        }

        if (isNew) {
            getDbService().sync("partynew", mcl.getId());
            if (HttpUtils.isOnline(getMyActivity()))
                new SyncImpl(getMyActivity().getMyApp()).savePartyOnline();
        } else {
            if (!getDbService().isSyncPending(mcl.getId(), "partynew")
                    && !getDbService().isSyncPending(mcl.getId(), "party")) {
                getDbService().sync("party", mcl.getId());
            }
        }
        // A background sync is requested for every save, new or edited, in addition to the
        // immediate push for new contacts.
        SyncImpl.forceSyncInBackground(getMyActivity().getMyApp());
        Toast.makeText(getActivity(), getResources().getString(R.string.party_saved), Toast.LENGTH_LONG).show();
        // New contacts continue to their detail screen; edits simply close the form.
        if (isNew) {
            openDetail(mcl);
        } else {
            getMyActivity().finish();
        }
        return true;
    }

    /**
     * Validation sees the name as typed, but the name is uppercased before storing, so the
     * duplicate check in check compares the unconverted name. The return value is always false.
     */
    private boolean save() {
        bindModel();
        if (check(mcl)) {
            mcl.setName(mcl.getName().toUpperCase());
            mcl.setActive(true);
            saveOffline();
        }
        return false;
    }

    /**
     * Rules are checked in a fixed order and the first failure shows an error dialog and returns
     * false. The order is: name, grade, address, mobile, email format (only when an email is
     * given), then specialization and qualification (only when the form marks them mandatory),
     * city, area id, duplicates (only for new contacts), and finally the custom fields.
     */
    private boolean check(ContactData mcl) {
        getAppActivity().hideSoftKeyboard();
        if (StringUtils.isEmpty(mcl.getName())) {
            DialogHelper.showError(getActivity(), getResources().getString(R.string.error),
                    getResources().getString(R.string.please_fill_name));
            return false;
        } else if (StringUtils.isEmpty(mcl.getGrade())) {
            DialogHelper.showError(getActivity(), getResources().getString(R.string.error),
                    getResources().getString(R.string.please_select_grade));
            return false;
        } else if (StringUtils.isEmpty(mcl.getAddress1())) {
            DialogHelper.showError(getActivity(), getResources().getString(R.string.error),
                    getString(R.string.please_enter_address));
            return false;
        } else if (StringUtils.isEmpty(mcl.getMobile())) {
            ((EditText) getView().findViewById(R.id.txtmobile)).requestFocus();
            DialogHelper.showError(getActivity(), getResources().getString(R.string.error),
                    getResources().getString(R.string.please_enter_contact_details));
            return false;
        } else if (!StringUtils.isEmpty(mcl.getEmail()) && !Patterns.EMAIL_ADDRESS.matcher(mcl.getEmail()).matches()) {
            ((EditText) getView().findViewById(R.id.txtEmailId)).requestFocus();
            DialogHelper.showError(getActivity(), getResources().getString(R.string.error),
                    getResources().getString(R.string.valid_email));
            return false;
        } else if (StringUtils.isEmpty(mcl.getSpecialization()) && predefined.contains("Speciality".toUpperCase())) {
            DialogHelper.showError(getActivity(), getResources().getString(R.string.error),
                    getResources().getString(R.string.select) + " " + fieldLabel.get("Speciality".toUpperCase()));
            return false;
        } else if (StringUtils.isEmpty(mcl.getQualification()) && predefined.contains("qualification".toUpperCase())) {
            DialogHelper.showError(getActivity(), getResources().getString(R.string.error),
                    getResources().getString(R.string.select) + " " + fieldLabel.get("qualification".toUpperCase()));
            return false;
        } else if (CommonUtils.isEmpty(mcl.getCity())) {
            DialogHelper.showError(getActivity(), getResources().getString(R.string.city_info_missing), getResources().getString(R.string.not_able_to_find_city_please_select));
            return false;
        } else if (mcl.getAreaId() <= 0) {
            DialogHelper.showError(getActivity(), getResources().getString(R.string.missing_locality), getResources().getString(R.string.locality_information_missing));
            return false;
        } else if ((mcl.getId() == null || mcl.getId() <= 0) && getDbService().checkContactExists(mcl.getArea(), mcl.getName(), mcl.getPartyTypeId(), mcl.getId())) {
            DialogHelper.showError(getActivity(), getString(R.string.duplicate_record),
                    partyType.getLabel() + getString(R.string.already_exists));
            return false;
        } else {
            // checkMandatory returns an empty string when every required custom field is filled;
            // any other text is shown as the error message.
            String validateField = fieldView.checkMandatory();
            if (validateField.length() > 0) {
                DialogHelper.showError(getActivity(), getString(R.string.mandatory_details), validateField);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Routes each wired view to its picker. Gender radios write the contact directly, and the
        // related-party button passes the related type id kept in its tag.
        switch (v.getId()) {
            case R.id.btnAnniversary:
                selectDate("A", v.getId());
                break;
            case R.id.btnBirthday:
                selectDate("B", v.getId());
                break;
            case R.id.btn_map:
                selectMappedUsers();
                break;
            case R.id.btnLocation: {
                pickPlace();
                break;
            }
            case R.id.txtQualification:
                selectQualification(v.getId());
                break;
            case R.id.spnSpecialization:
                selectSpecialization(v.getId());
                break;
            case R.id.spnGrade:
                selectGrade(v.getId());
                break;
            case R.id.spnCity:
                selectCity(v.getId());
                break;
            case R.id.btn_area:
                onAdd();
                break;
            case R.id.spnSubArea:
                selectArea();
                break;
            case R.id.spnPreDay:
                selectPreferredDays();
                break;
            case R.id.spnPreTime:
                selectPreferedCallTime(v.getId());
                break;
            case R.id.btnSave:
                save();
                break;
            case R.id.btnRelatedParty:
                selectRelatedParty((Long) v.getTag());
                break;
            case R.id.rdMale:
                mcl.setGender("M");
                break;
            case R.id.rdFemale:
                mcl.setGender("F");
                break;
            case R.id.img_contact_search:
                getContact();
                break;
            case R.id.lay_img:
            case R.id.img_camera:
                selectImage("party");
                break;
        }
    }

    /**
     * bindModel copies the typed fields into `mcl` before SearchActivity opens; the chosen party
     * comes back through onActivityResult with RELATED_PARTY_TYPE.
     */
    private void selectRelatedParty(Long id) {
        bindModel();
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("action", "relatedParty");
        intent.putExtra("partyType", id);
        startActivityForResult(intent, RELATED_PARTY_TYPE);
    }

    /**
     * Working selection for the user-mapping dialog; it is replaced each time the dialog opens.
     */
    List<IdValue> selectedItems;

    /**
     * Users are deduplicated by id, keeping the first entry of each, and the ones already mapped
     * start checked. Ticks change only selectedItems; Done replaces the contact's mapped users and
     * the button text with the ticked set, in ticking order, while Cancel leaves the contact
     * untouched.
     */
    private void selectMappedUsers() {
        selectedItems = new ArrayList<IdValue>();
        List<IdValue> values1 = new ArrayList<IdValue>();
        List<IdValue> values = getMyActivity().getDbService().getAllUserIdValue();
        Set<Integer> ids = new HashSet<Integer>();

        for (int i = 0; i < values.size(); i++) {
            if (ids.add(values.get(i).getId())) {
                values1.add(values.get(i));
            }
        }

        final String[] names = new String[values1.size()];
        final boolean[] checkedItems = new boolean[values1.size()];
        for (int i = 0; i < values1.size(); i++) {
            names[i] = CommonUtils.capitalizeString(values1.get(i).getValue());
            if (mcl.getMappedUsers().contains(values1.get(i).getId())) {
                checkedItems[i] = true;
                selectedItems.add(values1.get(i));
            }
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    mcl.getMappedUsers().clear();
                    String userName = "";
                    for (IdValue value : selectedItems) {
                        userName += value.getValue() + " ";
                        mcl.getMappedUsers().add(value.getId());
                    }
                    ((Button) getView().findViewById(R.id.btn_map)).setText(userName);
                    dialog.dismiss();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.user_mapping))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), listener)
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMultiChoiceItems(names, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // selectedItems holds the same IdValue objects as values1, so removal
                        // finds the instance added earlier.
                        IdValue value = values1.get(which);
                        if (isChecked) {
                            selectedItems.add(value);
                        } else {
                            selectedItems.remove(value);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists the "T" code values; tapping one dismisses the dialog and stores that value as the
     * preferred call time.
     */
    private void selectPreferedCallTime(final int txtViewId) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    ListView lw = ((AlertDialog) dialog).getListView();
                    int itemPos = lw.getCheckedItemPosition();
                    if (itemPos >= 0) {
                        ((Button) getView().findViewById(txtViewId)).setText(type.get(itemPos).getValue());
                        mcl.setPreferredCallTime(type.get(itemPos).getValue());
                    }
                    dialog.dismiss();
                }
            }
        };
        // `type` is shared by several pickers, and each click listener reads it when the click
        // happens, so each picker reloads it before building its list.
        type = getDbService().getCodeValue("T");
        final String[] values = new String[type.size()];
        int selectedNumageId = -1;
        for (int i = 0; i < type.size(); i++) {
            values[i] = type.get(i).getValue();
            if (type.get(i).getId() == selectedNumageId) {
                selectedNumageId = i;
            }
        }
        DialogInterface.OnClickListener dailyListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Button) getView().findViewById(txtViewId)).setText(type.get(which).getValue());
                mcl.setPreferredCallTime(type.get(which).getValue());
            }


        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_preferred_time))
                .setSingleChoiceItems(values, selectedNumageId, dailyListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Closes the progress dialog from pickPlace so it does not stay on screen after the fragment
     * pauses; onActivityResult and openAreaDialog close it too.
     */
    @Override
    public void onPause() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            progress = null;
        }
        super.onPause();
    }

    /**
     * Location permission and GPS are checked first; a missing permission triggers a request, and
     * a disabled GPS shows the settings alert. Either case returns, so the user must tap again.
     * The spinner is indeterminate and cancelable.
     */
    private void pickPlace() {
        GPSTracker gpsTracker = GPSTracker.getTracker(getMyActivity().getMyApp());
        gpsTracker.ensureSetting(getMyActivity());
        if (!getMyActivity().getMyApp().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            getMyActivity().requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.please_give_location_permission));
            return;
        }
        if (!gpsTracker.isGPSEnable()) {
            gpsTracker.showSettingsAlert(getMyActivity());
            return;
        }
        gpsTracker.ensureSetting(getMyActivity());
        if (progress == null || !progress.isShowing())
            progress = ProgressDialog.show(getMyActivity(), null, null, true, true);
        // This flag tells openAreaDialog to copy the resolved address and coordinates onto the
        // contact; onAdd and the picker result clear it.
        mcl.setUpdateAddress(true);
        Calendar cal = Calendar.getInstance();
        try {
            // Any failure to start the Play services place picker, including a missing service,
            // falls back to AddAreaActivity, whose result arrives as LOCATION_AUTOCOMPLETE.
            startActivityForResult(new PlacePicker.IntentBuilder().build(getMyActivity()), LOCATION_PICKER);
        } catch (Throwable e) {
            e.printStackTrace();
            tryWithoutPlayService();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void tryWithoutPlayService() {
        Intent inte = new Intent(getMyActivity(), AddAreaActivity.class);
        startActivityForResult(inte, LOCATION_AUTOCOMPLETE);
    }

    /**
     * The picker opens on today's date. A chosen date is kept only when CommonUtils.compare
     * reports it earlier than now; otherwise a toast rejects it. "B" writes the birthday and any
     * other action writes the anniversary, each shown as dd-MM-yyyy.
     */
    private void selectDate(final String action, final int txtViewId) {
        Calendar cal = Calendar.getInstance();
        CustomDatePickerDialog dialog = new CustomDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                Calendar nowCal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (CommonUtils.compare(cal, nowCal) < 0) {
                    if (action.equals("B")) {
                        mcl.setDob(cal.getTime());
                        ((Button) getView().findViewById(txtViewId)).setText(CommonUtils.formatDateForDisplay(cal.getTime(), "dd-MM-yyyy"));
                    } else {
                        mcl.setAnniversary(cal.getTime());
                        ((Button) getView().findViewById(txtViewId)).setText(CommonUtils.formatDateForDisplay(cal.getTime(), "dd-MM-yyyy"));
                    }
                } else
                    Toast.makeText(getMyActivity(), getResources().getString(R.string.date_can_not_be_in_future), Toast.LENGTH_LONG).show();
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(action.equals("B") ? getResources().getString(R.string.select_birthday) : getResources().getString(R.string.select_anniversary));
        dialog.show();
    }


    /**
     * Options are the "S" code values, capitalized. An option starts ticked when the current
     * specialization text contains it as a substring. Done joins the ticked names with commas;
     * they come from a HashSet, so their order is not the list order.
     */
    private void selectSpecialization(final int txtViewId) {
        multiSelection = new HashSet<String>();
        type = getDbService().getCodeValue("S");
        final String[] options = new String[type.size()];
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    mcl.setSpecialization(CommonUtils.append(",", multiSelection.toArray(new String[multiSelection.size()])));
                    ((Button) getView().findViewById(txtViewId)).setText(mcl.getSpecialization());
                    dialog.dismiss();
                }
            }
        };
        final boolean[] checkedItems = new boolean[type.size()];
        for (int i = 0; i < type.size(); i++) {
            options[i] = CommonUtils.capitalizeString(type.get(i).getValue());
            if (mcl.getSpecialization() != null && mcl.getSpecialization().contains(CommonUtils.capitalizeString(options[i]))) {
                multiSelection.add(options[i]);
                checkedItems[i] = true;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_specialization))
                .setPositiveButton(getResources().getString(R.string.done), listener)
                .setMultiChoiceItems(options, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        String data = type.get(which).getValue();
                        if (isChecked) {

                            multiSelection.add(CommonUtils.capitalizeString(data));
                        } else {

                            multiSelection.remove(CommonUtils.capitalizeString(data));
                        }

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Works like selectSpecialization with the "Q" codes, storing the comma-joined selection as
     * the qualification and showing it on the button.
     */
    private void selectQualification(final int txtViewId) {
        multiSelection = new HashSet<String>();
        type = getDbService().getCodeValue("Q");
        final String[] values = new String[type.size()];
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    mcl.setQualification(CommonUtils.append(",", multiSelection.toArray(new String[multiSelection.size()])));
                    ((Button) getView().findViewById(txtViewId)).setText(mcl.getQualification());
                    dialog.dismiss();
                }
            }
        };
        final boolean[] checkedItems = new boolean[type.size()];
        for (int i = 0; i < type.size(); i++) {
            values[i] = CommonUtils.capitalizeString(type.get(i).getValue());
            if (mcl.getQualification() != null && mcl.getQualification().contains(CommonUtils.capitalizeString(values[i]))) {
                multiSelection.add(values[i]);
                checkedItems[i] = true;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.qualification))

                .setPositiveButton(getResources().getString(R.string.done), listener)
                .setMultiChoiceItems(values, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        String data = type.get(which).getValue();
                        if (isChecked) {
                            multiSelection.add(CommonUtils.capitalizeString(data));
                            Log.d("multiSelection", multiSelection.toString());
                        } else {
                            multiSelection.remove(CommonUtils.capitalizeString(data));
                            Log.d("multiSelection", multiSelection.toString());
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Lists the "G" codes, preselecting the one equal to the current grade, ignoring case. A null
     * value in the list stops the method without showing a dialog. Tapping stores both the grade
     * name and its code id.
     */
    private void selectGrade(final int txtViewId) {
        DialogInterface.OnClickListener clientListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    ListView lw = ((AlertDialog) dialog).getListView();
                    int itemPos = lw.getCheckedItemPosition();
                    if (itemPos >= 0) {
                        ((Button) getView().findViewById(txtViewId)).setText(type.get(itemPos).getValue());
                        mcl.setGrade(type.get(itemPos).getValue());
                        mcl.setGradeId(type.get(itemPos).getCodeId());
                    }
                    dialog.dismiss();
                }
            }
        };
        type = getDbService().getCodeValue("G");
        final String[] values = new String[type.size()];
        int selectedNumageId = -1;
        for (int i = 0; i < type.size(); i++) {
            values[i] = type.get(i).getValue();
            if (type.get(i).getValue() == null) {
                return;
            }
            if (mcl.getGrade() != null && mcl.getGrade().equalsIgnoreCase(type.get(i).getValue())) {
                selectedNumageId = i;
            }
        }

        DialogInterface.OnClickListener selectGradeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Button) getView().findViewById(txtViewId)).setText(type.get(which).getValue());
                mcl.setGrade(type.get(which).getValue());
                mcl.setGradeId(type.get(which).getCodeId());
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_grade))

                .setSingleChoiceItems(values, selectedNumageId, selectGradeListener);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Lists every stored city, capitalized, preselecting the exact match to the contact's city.
     * Picking one sets city, state and country, then opens selectArea for that city. With the
     * ADD_CITY right, an "Add new" button opens onAdd instead.
     */
    private void selectCity(final int txtViewId) {
        final List<AreaMaster> citys = getDbService().getCity(null, null);
        final String[] values = new String[citys.size()];
        int selectedNumageId = -1;
        DialogInterface.OnClickListener dailyListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    onAdd();
                }
            }
        };
        for (int i = 0; i < citys.size(); i++) {
            values[i] = CommonUtils.capitalizeString(citys.get(i).getValue());
            if (!CommonUtils.isEmpty(citys.get(i).getValue())) {
                if (StringUtils.equals(mcl.getCity(), citys.get(i).getValue())) {
                    selectedNumageId = i;
                }
            }
        }

        DialogInterface.OnClickListener selectCityListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AreaMaster city = citys.get(which);
                mcl.setCity(city.getValue());
                mcl.setState(city.getState());
                mcl.setCountry(city.getCountry());
                ((Button) getView().findViewById(R.id.spnCity)).setText(mcl.getCity());
                selectArea();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_city))
                .setSingleChoiceItems(values, selectedNumageId, selectCityListener);
        AlertDialog dialog = builder.create();
        if (getAppActivity().hasAccess("ADD_CITY")) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.add_new), dailyListener);
        }
        dialog.show();
    }

    /**
     * Does nothing once the fragment or activity is going away, because the dialog needs a live
     * host. A stored area that matches country, state, city and name is applied directly unless
     * `force` is set. Otherwise, users with ADD_AREA get CityAreaDialog prefilled with `area`, and
     * its refresh callback applies the saved area. Without that right and without a match, no area
     * is chosen.
     */
    private void openAreaDialog(AreaMaster area, boolean force) {
        if (isDetached() || isRemoving() || getMyActivity() == null || getMyActivity().isFinishing())
            return;
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            progress = null;
        }
        // Only a location lookup started by pickPlace sets this flag, so the typed address
        // survives onAdd.
        if (mcl.isUpdateAddress()) {
            mcl.setAddress1(area.getAddress());
            mcl.setLat(area.getLat());
            mcl.setLng(area.getLng());
            ((EditText) getView().findViewById(R.id.txtAddress)).setText(mcl.getAddress1());
        }
        AreaMaster temp = getDbService().findArea(area.getCountry(), area.getState(), area.getCity(), area.getValue());
        if (temp != null && !force)
            onLocationSelect(temp);
        else if (getAppActivity().hasAccess("ADD_AREA")) {
            CityAreaDialog dlg = CityAreaDialog.createInstance(getMyActivity(), area, new OnDataChangeListener() {
                @Override
                public void refresh(Map<String, Object> data) {
                    onLocationSelect((AreaMaster) data.get("AREA"));
                }
            });
            getMyActivity().showDialog(dlg, "addArea");
        }
    }

    /**
     * Clearing the flag keeps the blank AreaMaster from wiping the address; `force` skips the
     * lookup and opens the add dialog at once.
     */
    private void onAdd() {
        mcl.setUpdateAddress(false);
        openAreaDialog(new AreaMaster(), true);
    }

    /**
     * Lists the areas stored for the contact's current city, preselecting the one whose remote id
     * equals the contact's positive area id. Picking one copies its id, name, country, state and
     * city onto the contact; "Add new" needs the ADD_CITY right.
     */
    private void selectArea() {
        final List<AreaMaster> area = getDbService().getPlaces(null, null, mcl.getCity());
        final String[] val = new String[area.size()];
        int selectNeumgalaId = -1;
        for (int i = 0; i < area.size(); i++) {
            val[i] = CommonUtils.capitalizeString(area.get(i).getValue());
            if (mcl.getAreaId() > 0 && mcl.getAreaId() == area.get(i).getRemoteId())
                selectNeumgalaId = i;
        }
        DialogInterface.OnClickListener dailyListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    onAdd();
                }
            }
        };

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AreaMaster city = area.get(which);
                mcl.setAreaId(city.getRemoteId());
                mcl.setArea(city.getValue());
                mcl.setCountry(city.getCountry());
                mcl.setState(city.getState());
                mcl.setCity(city.getCity());
                ((TextView) getView().findViewById(R.id.spnSubArea)).setText(mcl.getArea());
                ((TextView) getView().findViewById(R.id.spnCity)).setText(mcl.getCity());
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_locality))
                .setSingleChoiceItems(val, selectNeumgalaId, listener);
        AlertDialog dialog = builder.create();
        if (getAppActivity().hasAccess("ADD_CITY")) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.add_new), dailyListener);
        }
        dialog.show();
    }

    @Override
    protected void bindImages() {
        super.bindImages();
    }

    /**
     * The delete action ends up hidden in every case, because the later call overrides the access
     * check; attach and camera are always shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_action_save_delete, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_delete).setVisible(
                mcl != null && mcl.getId() != null && mcl.getId() > 0
                        && getMyActivity().hasAccess("DELETE_"
                        + partyType.getRemoteId()));
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_attach).setVisible(true);
        menu.findItem(R.id.action_camera).setVisible(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_camera:
                selectImage("party");
                break;
            case R.id.action_save_contact:
                save();
                break;
            case R.id.action_attach:
                onGallery("party");
                break;
        }
        return true;
    }

    /**
     * Lets the base fragment's image handling work on the activity's document list, the same list
     * saveOffline stores.
     */
    @Override
    protected List<OrderFiles> getAttachments() {
        return getMyActivity().getDocs();
    }

    /**
     * selectedDays starts empty each time, so every day starts unticked and the result holds only
     * the days ticked in this dialog. Done writes the comma-joined day names to the button and the
     * contact; the id list built alongside is not stored.
     */
    public void selectPreferredDays() {
        type = getDbService().getCodeValue("D");
        final List<CodeValue> selectedDays = new ArrayList<CodeValue>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    if (selectedDays != null) {
                        StringBuilder sb = new StringBuilder();
                        StringBuilder name = new StringBuilder();
                        for (CodeValue codeValue : selectedDays) {
                            if (codeValue != null) {
                                if (sb.length() > 0) {
                                    sb.append(",");
                                }
                                sb.append(codeValue.getId());
                                if (name.length() > 0) {
                                    name.append(",");
                                }
                                name.append(codeValue.getValue());
                            }
                        }
                        ((Button) getView().findViewById(R.id.spnPreDay)).setText(name.toString());
                        mcl.setPreferredCallDays(name.toString());
                    }
                    dialog.dismiss();
                }
            }
        };
        final String[] options = new String[type.size()];
        final boolean[] checkedItems = new boolean[type.size()];
        int i = 0;
        for (CodeValue codeValue : type) {
            options[i] = codeValue.getValue();
            if (selectedDays.size() > 0) {
                for (CodeValue day : selectedDays) {
                    if (day.getValue().equals(codeValue.getValue())) {
                        checkedItems[i] = true;
                        break;
                    } else {
                        if (!checkedItems[i])
                            checkedItems[i] = false;
                    }

                }

            } else {
                checkedItems[i] = false;
            }
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAppActivity())
                .setTitle(getResources().getString(R.string.select_call_day))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), listener)
                .setMultiChoiceItems(options, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            selectedDays.add(type.get(which));
                        } else {
                            // Unticking removes the first entry whose value matches ignoring case;
                            // for example, ticking Mon then Tue and unticking Mon removes index 0.
                            int i = 0;
                            for (CodeValue codeValue : selectedDays) {
                                if (codeValue.getValue().equalsIgnoreCase(type.get(which).getValue())) {
                                    break;
                                }
                                i++;
                            }
                            selectedDays.remove(i);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same day picker as selectPreferredDays, but the result goes to the contact's working days
     * and no widget shows it.
     */
    public void selectDays() {
        type = getDbService().getCodeValue("D");
        final List<CodeValue> selectedDays = new ArrayList<CodeValue>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    if (selectedDays != null) {
                        StringBuilder sb = new StringBuilder();
                        StringBuilder name = new StringBuilder();
                        for (CodeValue codeValue : selectedDays) {
                            if (codeValue != null) {
                                if (sb.length() > 0) {
                                    sb.append(",");
                                }
                                sb.append(codeValue.getId());
                                if (name.length() > 0) {
                                    name.append(",");
                                }
                                name.append(codeValue.getValue());
                            }
                        }
                        mcl.setDayofwrkng(name.toString());
                    }
                    dialog.dismiss();
                }
            }
        };
        final String[] options = new String[type.size()];
        final boolean[] checkedItems = new boolean[type.size()];
        int i = 0;
        for (CodeValue codeValue : type) {
            options[i] = codeValue.getValue();
            if (selectedDays.size() > 0) {
                for (CodeValue day : selectedDays) {
                    if (day.getValue().equals(codeValue.getValue())) {
                        checkedItems[i] = true;
                        break;
                    } else {
                        if (!checkedItems[i])
                            checkedItems[i] = false;
                    }

                }

            } else {
                checkedItems[i] = false;
            }
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAppActivity())
                .setTitle(getResources().getString(R.string.select_day_of_working))
                .setPositiveButton(getMyActivity().getResources().getString(R.string.done), listener)
                .setMultiChoiceItems(options, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            selectedDays.add(type.get(which));
                        } else {
                            int i = 0;
                            for (CodeValue codeValue : selectedDays) {
                                if (codeValue.getValue().equalsIgnoreCase(type.get(which).getValue())) {
                                    break;
                                }
                                i++;
                            }
                            selectedDays.remove(i);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A captured or chosen image becomes a "PartyFiles" entry in the activity's document list; it
     * gets its party id and is queued when saveOffline runs.
     */
    @Override
    protected void saveImage(String filePath) {
        super.saveImage(filePath);
        OrderFiles file = new OrderFiles();

        file.setImagePath(filePath);
        file.setTimestamp(System.currentTimeMillis());
        file.setFileType("PartyFiles");
        getMyActivity().getDocs().add(file);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result closes the spinner that pickPlace may have opened.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            progress = null;
        }
        if (requestCode == LOCATION_PICKER) {
            // Clears the session value "play_service_last_crash" whenever the picker returns,
            // whatever the result.
            getMyActivity().getMyApp().getSessionHandler().putValue("play_service_last_crash", "");
            if (resultCode == Activity.RESULT_OK) {
                Geocoder coder = new Geocoder(getMyActivity());
                Place place = PlacePicker.getPlace(data, getMyActivity());
                if (place != null) {
                    String address = "";
                    // The place name is put in front of the address unless it holds the first two
                    // characters of the longitude text. For a longitude of 77.59 the check looks
                    // for "77", so a name such as "77.59, 12.97" is dropped.
                    if (place.getName() != null && place.getName().length() > 0) {
                        address = place.getName() + " ";
                        if (place.getLatLng() != null && address.contains(("" + place.getLatLng().longitude).substring(0, 2)))
                            address = "";
                    }
                    if (place.getAddress() != null)
                        address = address + place.getAddress().toString();
                    mcl.setAddress1(address);
                    mcl.setUpdateAddress(false);
                    mcl.setLat("" + place.getLatLng().latitude);
                    mcl.setLng("" + place.getLatLng().longitude);
                    mcl.setContactNo(CommonUtils.emptyIfNull(place.getPhoneNumber()));
                    // Place ratings are stars, doubled and rounded for storage: 4.3 becomes 9. The
                    // bar itself receives the raw star value.
                    mcl.setRating(Math.round(place.getRating() * 2));
                    ((TextView) getView().findViewById(R.id.txtAddress)).setText(address);
                    ((TextView) getView().findViewById(R.id.txtmobile)).setText(mcl.getContactNo());
                    ratingBar.setRating(place.getRating());
                    // Reverse geocoding, with the place id tried first, resolves city and area;
                    // its result reaches openAreaDialog without forcing.
                    new GeocoderTask(this, place.getId()).execute(place.getLatLng().latitude, place.getLatLng().longitude);
                } else {
                    Toast.makeText(getMyActivity(), R.string.location_not_found_please_select_manually, Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == LOCATION_AUTOCOMPLETE) {
            if (resultCode == Activity.RESULT_OK) {
                // Despite its name, `address` holds the "lat" extra here.
                String address = data.getStringExtra("lat"), lng = data.getStringExtra("lng");
                String addressstr = data.getStringExtra("address");
                String name = data.getStringExtra("name");
                String phone = data.getStringExtra("phone");
                // Both coordinates must parse to non-zero values; a missing or unparsable extra
                // becomes 0 through asDouble and ends in a toast. For example, "12.97" and "77.59"
                // pass, while a missing "lng" fails.
                if (CommonUtils.asDouble(address, 0d) != 0 && CommonUtils.asDouble(lng, 0d) != 0) {
                    mcl.setAddress1(addressstr);
                    mcl.setUpdateAddress(false);
                    mcl.setLat(address);
                    mcl.setLng(lng);
                    ((TextView) getView().findViewById(R.id.txtAddress)).setText(addressstr);

                    new GeocoderTask(this, null).execute(CommonUtils.asDouble(address, 0d), CommonUtils.asDouble(lng, 0d));
                } else {
                    Toast.makeText(getMyActivity(), getResources().getString(R.string.location_not_found), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == RELATED_PARTY_TYPE) {
            if (resultCode == Activity.RESULT_OK) {
                // A related party was picked; show it to the user.
                int id = data.getIntExtra("contactid", 0);
                String name = data.getStringExtra("contact");
                if (id > 0) {
                    mcl.setRelatedParty(name);
                    mcl.setRelatedPartyId((long) id);
                    ((TextView) getView().findViewById(R.id.btnRelatedParty)).setText(name);
                }
            }
        } else if (requestCode == CONTACTS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri c = data.getData();
                    String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER};
                    String number = "";
                    String name = "";
                    String photoUri = "";
                    // Reads the first row of the picked phone entry: the number fills the mobile
                    // field and the display name fills the contact person. Any failure, such as a
                    // null cursor or a missing column, ends in a toast with the exception message.
                    Cursor cursor = getMyActivity().getContentResolver().query(c, PROJECTION, null, null, null);
                    cursor.moveToFirst();
                    number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    ((EditText) getView().findViewById(R.id.txtmobile)).setText(number);
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    ((EditText) getView().findViewById(R.id.txtContactPerson)).setText(name);
                    photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    cursor.close();
                } catch (Throwable e) {
                    Toast.makeText(getMyActivity(), "Unable to read contact " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Request code for the phone-contact picker; it must differ from the location and
     * related-party codes.
     */
    static int CONTACTS_REQUEST_CODE = 101;

    /**
     * Setting the phone content type makes the picker return a single phone row, which the result
     * handler queries for number and name.
     */
    private void getContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, CONTACTS_REQUEST_CODE);
    }


    /**
     * Runs the lookup off the main thread and delivers an AreaMaster to openAreaDialog. The
     * fragment is read through a WeakReference and checked before work and again before use, so a
     * closed screen is skipped.
     */
    private class GeocoderTask extends AsyncTask<Double, Void, Address> {
        private final WeakReference<ContactAddMclFragment> frg;
        String placeId;

        public GeocoderTask(ContactAddMclFragment frg, String placeId) {
            this.frg = new WeakReference<ContactAddMclFragment>(frg);
            this.placeId = placeId;
        }

        @Override
        protected Address doInBackground(Double... params) {
            ContactAddMclFragment frag = frg.get();
            if (frag == null || frag.isDetached() || frag.isRemoving() || frag.getMyActivity() == null)
                return null;
            Geocoder coder = new Geocoder(frag.getMyActivity());
            Address address = null;
            try {
                Address addr = null;
                // A place id gives a first attempt through HttpUtils; its answer is used only when
                // both address and city are non-empty, and any error falls through to the platform
                // Geocoder.
                if (placeId != null) {
                    try {
                        addr = HttpUtils.getAddressUsingPlaceID(frg.get().getMyActivity(), placeId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (addr != null && !CommonUtils.isEmpty(addr.getAddress()) && !CommonUtils.isEmpty(addr.getCity()))
                    return addr;
                Geocoder geocoder = new Geocoder(frg.get().getMyActivity());
                // Asks for one reverse-geocoded result at the given coordinates; country, state,
                // city and sub-locality become the area fields, and all address lines are joined
                // with spaces.
                List<android.location.Address> addresses = geocoder.getFromLocation(params[0], params[1], 1);
                if (addresses != null && addresses.size() > 0) {
                    android.location.Address fetchedAddress = addresses.iterator().next();
                    StringBuilder strAddress = new StringBuilder();
                    address = new Address();
                    address.setLat(params[0]);
                    address.setLng(params[1]);
                    address.setCountry(fetchedAddress.getCountryName());
                    address.setState(fetchedAddress.getAdminArea());
                    address.setCity(fetchedAddress.getLocality());
                    address.setArea(fetchedAddress.getSubLocality());
                    if (CommonUtils.isEmpty(fetchedAddress.getSubAdminArea()))
                        address.setCity(fetchedAddress.getLocality());
                    if (CommonUtils.isEmpty(fetchedAddress.getLocality()))
                        address.setArea(fetchedAddress.getSubLocality());
                    for (int i = 0; i <= fetchedAddress.getMaxAddressLineIndex(); i++) {
                        strAddress.append(fetchedAddress.getAddressLine(i)).append(" ");
                    }
                    address.setAddress(strAddress.toString());
                }
            } catch (IOException ignored) {

            }
            // Stays null when the Geocoder finds nothing or throws an IOException, which sends
            // onPostExecute down its fallback path.
            return address;
        }

        @Override
        protected void onPostExecute(Address result) {

            ContactAddMclFragment frag = frg.get();

            if (frag == null || frag.isDetached() || frag.isRemoving() || frag.getMyActivity() == null)
                return;

            AreaMaster area = new AreaMaster();
            // A resolved address supplies the area fields. Otherwise the contact's current
            // location values are reused and the user is asked to choose a valid address.
            if (result != null) {
                area.setLat("" + result.getLat());
                area.setLng("" + result.getLng());
                area.setCountry(result.getCountry());
                area.setState(result.getState());
                area.setCity(result.getCity());
                area.setValue(result.getArea());
                area.setAddress(result.getAddress());
            } else {
                area.setCountry(mcl.getCountry());
                area.setCity(mcl.getCity());
                area.setState(mcl.getState());
                area.setAddress(mcl.getAddress1());
                area.setLat(mcl.getLat());
                area.setLng(mcl.getLng());
                area.setValue(mcl.getArea());
                Toast.makeText(frag.getAppActivity(), frag.getResources().getString(R.string.unable_to_determine_location_select_valid_address), Toast.LENGTH_LONG).show();
            }

            frg.get().openAreaDialog(area, false);
        }
    }

    /**
     * Layout inflated for this fragment; it must contain every view id looked up above.
     */
    @Override
    protected int getResourceId() {
        return R.layout.new_add_contact_mcl;
    }


}
