/*
 * Lists the DCR records stored for one report date as a sectioned list. bindView reads them from
 * the database service, drops repeated active contacts, sorts by area, and flattens each DCR into
 * a header row followed by its contact rows, which VisitContactAdapter draws. The report date is
 * the state that every query, delete and navigation extra shares; it is taken from saved state,
 * then from arguments, then from the current time. Tapping a row offers modify or delete, the
 * options menu deletes the whole day or runs a report task, and the floating button picks a work
 * type and opens either SearchActivity or AddDcrFragment. Deletes mark a DCR inactive and sync it
 * when it has a remote id, otherwise delete it locally, and then rebind.
 */
package com.garvitro.prx.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.Field;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.WorkType;
import com.garvitro.prx.model.WorkTypeENUM;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.pdf.ReportAsyncTask;
import com.garvitro.prx.util.pdf.ReportParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitDetailsFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Holds the DCRs loaded by the last bindView call. onDeleteAll iterates this list, so
     * delete-all acts on exactly what was last shown, not on a fresh query.
     */
    List<DCR> dcrList;
    VisitContactAdapter mAdapter;
    Date reportDate;
    /**
     * Party types keyed by id, filled in onActivityCreated and read by getRowView to pick each
     * row's icon colour and letter.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();

    public DcrActivity getMyActivity() {
        return ((DcrActivity) getActivity());
    }

    @Override
    public void onMsg(MsgType type, Bundle extras) {
        // Any message from the host rebinds the list after the base class has handled it.
        super.onMsg(type, extras);
        bindView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The date is stored as a string and parsed back with CommonUtils.toDate in
        // onActivityCreated, so both sides must keep using the same format pair.
        outState.putString("reportdate", CommonUtils.format(reportDate));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getMyActivity().initToolBar(getView(), getString(R.string.daily_call_details));
        // Priority order for the date: saved state wins over the fragment arguments, which win
        // over the current time.
        if (savedInstanceState != null) {
            reportDate = CommonUtils.toDate(savedInstanceState.getString("reportdate"));
        } else {
            if (getArguments() != null) {
                reportDate = CommonUtils.toDate(getArguments().getString("reportdate"));
            } else {
                reportDate = Calendar.getInstance().getTime();
            }
        }
        // Party types must be loaded before rows are drawn, because getRowView only reads this
        // map.
        partyTypes.putAll(getDbService().getPartyTypesMap());
        ListView view = (ListView) getView().findViewById(R.id.contactLst);
        // The adapter starts empty; onResume runs after onActivityCreated and calls bindView,
        // which fills it.
        List<DcrContact> dcrContacts = new ArrayList<>();
        List<Field> fields = getMyActivity().getDbService().getAllFileds();
        mAdapter = new VisitContactAdapter(getAppActivity(), R.layout.dcr_detail_item, dcrContacts, fields);
        view.setAdapter(mAdapter);
        view.setOnItemClickListener(this);

        FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.action_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWorkTypeDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        bindView();
    }

    private void bindView() {
        List<DcrContact> dcrContacts = new ArrayList<>();
        dcrList = getDbService().getDcrByDate(reportDate);

        // keep each active contact only in the first DCR it appears in
        Set<Integer> doneDoctor = new HashSet<Integer>();
        // HashSet.add returns false for an id it already holds. If active contact 7 appears in DCR
        // A and then in DCR B, it stays in A and is removed from B's in-memory contact list.
        // "First" means the order the database returned, because sorting happens only afterwards.
        for (DCR dcri : dcrList) {
            for (Iterator<DcrContact> iterator = dcri.getContacts().iterator(); iterator.hasNext(); ) {
                DcrContact co = iterator.next();
                if (co.isActive() && !doneDoctor.add(co.getContactId())) {
                    iterator.remove();
                }
            }
        }

        // Sorting runs after the duplicate removal, so which DCR keeps a shared contact does not
        // depend on area order.
        Collections.sort(dcrList, new CustomComparator());

        for (DCR dcri : dcrList) {
            // A DCR is shown only when it has no contacts at all or still has active ones. A DCR
            // whose contacts are all inactive, including one whose active contacts were all
            // removed as duplicates above, gets no header and no rows.
            if (dcri.getContacts().isEmpty() || !dcri.getActiveContacts().isEmpty()) {

                // The header row carries the DCR's area, work type, remark and date, but no
                // contact or DCR id.
                DcrContact contact = new DcrContact();
                contact.setWorkArea(dcri.getArea());
                contact.setAreaId(dcri.getAreaId());
                contact.setWorkType(dcri.getWorkType());
                contact.setRemark(dcri.getRemark());
                contact.setReportDate(dcri.getDcrDate());
                contact.setHeader(true);
                dcrContacts.add(contact);
                if (dcri.hasContacts()) {
                    for (DcrContact dcrContact : dcri.getContacts()) {
                        if (dcrContact.isActive()) {
                            dcrContact.setHeader(false);
                            dcrContacts.add(dcrContact);
                        }
                        // The DCR date is stamped on every contact, including inactive ones that
                        // are not added to the list.
                        dcrContact.setReportDate(dcri.getDcrDate());
                    }
                } else {
                    // A DCR without contacts gets one placeholder row. It carries the DCR id, so
                    // modify and delete on that row can find the DCR again through onModify and
                    // onDeleteDCR.
                    DcrContact dcrContact = new DcrContact();
                    dcrContact.setWorkArea(dcri.getArea());
                    dcrContact.setAreaId(dcri.getAreaId());
                    dcrContact.setWorkType(dcri.getWorkType());
                    dcrContact.setRemark(dcri.getRemark());
                    dcrContact.setDcrId(dcri.getId());
                    dcrContact.setReportDate(dcri.getDcrDate());
                    dcrContact.setHeader(false);
                    dcrContacts.add(dcrContact);
                }
            }

        }
        bindView(dcrContacts);


    }

    /**
     * Counts only non-header rows. Two headers with three contacts give a subtitle of the
     * formatted date followed by " Total 3". The adapter is cleared and refilled so it never mixes
     * old and new rows.
     */
    public void bindView(List<DcrContact> list) {
        int i = 0;
        for (DcrContact contact : list) {
            if (!contact.isHeader()) {
                i++;
            }
        }
        getMyActivity().getSupportActionBar().setSubtitle(CommonUtils.formatDateForDisplay(reportDate, "dd-MM-yyyy") + " Total " + i);
        mAdapter.clear();
        mAdapter.addAll(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog items are added in the order modify, delete, which matches the which values 0
        // and 1 in the switch below.
        final DcrContact dcr = (DcrContact) parent.getItemAtPosition(position);
        List<String> dcrList = new ArrayList<String>();
        dcrList.add(getResources().getString(R.string.modify));
        dcrList.add(getResources().getString(R.string.delete));
        String[] arr = new String[dcrList.size()];
        for (int i = 0; i < dcrList.size(); i++) {
            arr[i] = dcrList.get(i);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getMyActivity())
                .setItems(arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                onModify(dcr);
                                break;
                            case 1:
                                // Rows with a positive contact id delete that party's visits for
                                // the report date. Rows without one delete the DCR the row points
                                // to.
                                if (dcr.getContactId() > 0) {
                                    onDelete(dcr.getContactId(), reportDate);
                                } else {
                                    onDeleteDCR(dcr);
                                }
                                break;
                        }
                    }

                });
        builder.create().show();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_visit_details_fragment, menu);
    }

    @Override
    protected int getResourceId() {
        return R.layout.dcr_detail_fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_delete:
                showDeleteConfirmation();
                break;
            case R.id.action_share:
                // Runs the DCR report task for the current report date.
                new ReportAsyncTask(getMyActivity(), ReportAsyncTask.DCR_REPORT).execute(new ReportParam(reportDate, 0));
                break;
        }
        // The base result is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteConfirmation() {
        // Asks for confirmation first; only the positive button runs onDeleteAll, and cancel just
        // dismisses.
        AlertDialog alertDialog = new AlertDialog.Builder(getMyActivity())
                .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_all_record_for) + " " + CommonUtils.toUserFriendlyDate(getMyActivity(), reportDate, null, true) + "?")
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onDeleteAll();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Header and contact rows are inflated from the same resourceId layout. Each binder hides the
     * other section's layout inside the view it binds.
     */
    class VisitContactAdapter extends AbstractSectionAdapter<DcrContact> {

        Context context;
        int resourceId;
        /**
         * Field definitions whose mapping keys are looked up in each product's JSON data and whose
         * labels prefix the values.
         */
        List<Field> templates = new ArrayList<>();
        View view;

        public VisitContactAdapter(Context context, int textViewResourceId, List<DcrContact> objects, List<Field> fields) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.resourceId = textViewResourceId;
            this.templates = fields;
        }

        View getHeaderView(final int position, View convertView, ViewGroup parent) {
            final DcrContact item = this.getItem(position);

            View messageLayout;

            if (convertView == null) {
                messageLayout = this.getRView(parent.getContext(), parent, position);

            } else {
                messageLayout = convertView;
            }

            messageLayout.findViewById(R.id.listLayout).setVisibility(View.GONE);
            TextView lblWorkArea = (TextView) messageLayout.findViewById(R.id.lblWorkArea);
            // Shows the area name when there is one, otherwise the work type.
            lblWorkArea.setText(CommonUtils.isEmpty(item.getWorkArea()) ? item.getWorkType() : CommonUtils.capitalizeString(item.getWorkArea() + ""));
            TextView lblWorkWith = (TextView) messageLayout.findViewById(R.id.lblWorkWith);
            // A null work-with value shows as an empty label; any other value is wrapped in
            // parentheses.
            lblWorkWith.setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(item.getWorkWith() == null ? "" : "(" + item.getWorkWith() + ")") + ""));

            // The add icon appears only on headers with a positive area id. Tapping it opens
            // SearchActivity for that area with work type 0.
            if (item.getAreaId() > 0) {
                messageLayout.findViewById(R.id.img_add).setVisibility(View.VISIBLE);
                messageLayout.findViewById(R.id.img_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToSearchFragment(item.getAreaId(), 0);
                    }
                });
            } else {
                messageLayout.findViewById(R.id.img_add).setVisibility(View.GONE);
            }

            return messageLayout;
        }

        /**
         * Walks the templates in order and appends "label value" for each mapping that has a
         * non-null value in the JSON and has not been seen before. A mapping is marked as seen
         * even when it is absent, so a later template with the same mapping is skipped. With
         * templates Batch and Lot both mapped to "b" and JSON {"b":"X"}, the result is "Batch X".
         * On a JSON error the text built so far is returned, which is empty when parsing itself
         * fails.
         */
        private String getProductData(String productData) {
            if (CommonUtils.isEmpty(productData)) {
                return "";
            }
            JSONObject jsonObject;
            Set<String> fieldsFound = new HashSet<>();
            StringBuilder builder = new StringBuilder();
            try {
                jsonObject = new JSONObject(productData);
                for (Field field : templates) {
                    if (!jsonObject.isNull(field.getMapping())) {
                        if (!fieldsFound.contains(field.getMapping())) {
                            String fieldValue = jsonObject.getString(field.getMapping());
                            if (fieldValue != null) {
                                builder.append(field.getLabel());
                                builder.append(" ");
                                builder.append(fieldValue);
                            }
                        }


                    }
                    fieldsFound.add(field.getMapping());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return builder.toString();
        }

        View getRowView(final int position, View convertView, ViewGroup parent) {
            DcrContact item = this.getItem(position);


            PartyTypeBean partyType = null;
            // Only positive party type ids are looked up; a null or zero id leaves partyType null,
            // and the icon then falls back to the work type.
            if (item.getPartyTypeId() != null && item.getPartyTypeId() > 0) {
                partyType = partyTypes.get(item.getPartyTypeId());
            }
            View messageLayout;
            if (convertView == null) {
                messageLayout = getRView(parent.getContext(), parent, position);
            } else {
                messageLayout = convertView;
            }


            messageLayout.findViewById(R.id.headerLayout).setVisibility(View.GONE);
            // When the contact has no name, the work type is used as the row title.
            String name = CommonUtils.emptyIfNull(item.getName() != null ? item.getName() : item.getWorkType());

          ((TextView) messageLayout.findViewById(R.id.txtName)).setText(CommonUtils.capitalizeString(name));
           ((TextView) messageLayout.findViewById(R.id.txtWorkType)).setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(item.getWorkType())));
           ((TextView) messageLayout.findViewById(R.id.txtVisitTime)).setText("" + CommonUtils.formatTime(CommonUtils.toTime(item.getVisitTime()), "hh:mm a"));



            StringBuilder builder = new StringBuilder();
            Set<Integer> setd = new HashSet<Integer>();
            int i = 0;
            // A product id that repeats is skipped, so only its first entry counts. i counts the
            // products appended so that each one after the first starts on a new line. Products A
            // (qty 2), A again and B (sample 1) give "A Qty 2" and "B Sample 1" on two lines. Zero
            // quantities are left out.
            for (DcrProduct product : item.getProducts()) {
                if (!setd.add(product.getProductId()))
                    continue;
                if (i > 0) {
                    builder.append("\n");
                }
                builder.append(product.getName());
                if (product.getQty() > 0) {
                    builder.append(" Qty " + product.getQty());
                }
                if (product.getSampleQty() > 0) {
                    builder.append(" Sample " + product.getSampleQty());
                }

                String productData = getProductData(product.getProductData());
                if (!CommonUtils.isEmpty(productData)) {
                    builder.append("\n");
                    builder.append(productData);
                }

                i++;
            }
            if (!CommonUtils.isEmpty(item.getRemark())) {
                TextView txtRemark = ((TextView) messageLayout.findViewById(R.id.txtRemark));
                txtRemark.setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(item.getRemark())));
                messageLayout.findViewById(R.id.txtRemark).setVisibility(View.VISIBLE);
            } else {
                messageLayout.findViewById(R.id.txtRemark).setVisibility(View.GONE);
            }

            if (!CommonUtils.isEmpty(builder.toString())) {
                ((TextView) messageLayout.findViewById(R.id.txtProducts)).setText(CommonUtils.capitalizeString(builder.toString()));
                messageLayout.findViewById(R.id.txtProducts).setVisibility(View.VISIBLE);
            } else {
                messageLayout.findViewById(R.id.txtProducts).setVisibility(View.GONE);
            }

            // A colour code that Color.parseColor rejects is ignored, which leaves the background
            // as it was. The icon letter is the first character of the party type label, or of the
            // work type when there is no party type.
            if (partyType != null) {
                if (!CommonUtils.isEmpty(partyType.getColorCode())) {
                    try {
                        messageLayout.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(partyType.getColorCode()));
                    } catch (Exception ex) {
                    }
                }
                ((TextView) messageLayout.findViewById(R.id.txtIcon)).setText(partyType.getLabel().substring(0, 1));
            } else {
                ((TextView) messageLayout.findViewById(R.id.txtIcon)).setText(item.getWorkType().substring(0, 1));
            }

            return messageLayout;
        }

        public View getRView(Context context, ViewGroup parent, int position) {
            // Inflates without attaching to the parent, as adapter views must be, because the list
            // attaches them itself.
            LayoutInflater viewInflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
            return viewInflater.inflate(resourceId, parent, false);
        }
    }

    private void navigateToSearchFragment(Integer areaId, int workType) {
        // Nothing starts while the fragment is detached or being removed, because
        // startActivityForResult needs an attached fragment.
        if (isDetached() || isRemoving()) {
            return;
        }
        Intent intent = new Intent(getMyActivity(), SearchActivity.class);
        intent.putExtra("action", "dcr");
        intent.putExtra("reportdate", CommonUtils.format(reportDate));
        intent.putExtra("AREA", areaId);
        intent.putExtra("work_type", workType);
        // The extras carry the action, formatted report date, area and work type that
        // SearchActivity reads. Request code 1 is not checked in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, whatever the request code. The contact id defaults to 0, and
        // the activity's previous contact is cleared before the visit fragment opens for the
        // returned date and work type.
        if (resultCode == Activity.RESULT_OK) {
            int contactId = data.getIntExtra("contactid", 0);
            getMyActivity().setDcrContact(null);//clear prev contact
            getMyActivity().openVisitFragment(this, contactId, CommonUtils.toDate(data.getStringExtra("reportdate")), data.getIntExtra("work_type", 0), false);
        }
    }

    private void onModify(DcrContact contact) {
        // Contact rows reopen the visit screen with the row's own date and work type id, using 0
        // when the id is null. Placeholder rows reopen AddDcrFragment for their DCR id with date
        // changes turned off.
        if (contact.getContactId() > 0) {
            getMyActivity().openVisitFragment(this, contact.getContactId(), contact.getReportDate(), contact.getWorkTypeId() == null ? 0 : contact.getWorkTypeId(), false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("action", "dcr");
            bundle.putString("reportdate", CommonUtils.format(contact.getReportDate()));
            bundle.putInt("dcrId", contact.getDcrId());
            bundle.putBoolean("changeDate", false);
            getMyActivity().openFragmentForResult(android.R.id.content, AddDcrFragment.class, bundle, "NewDcr", this);
        }
    }

    /**
     * Finds the DCRs on that date that hold the party and removes the contact from all of them.
     * Each DCR left without an active contact is then marked inactive and synced if it has a
     * remote id, or deleted locally if not. Every other DCR id, including one whose record is no
     * longer found, is only synced. The list is rebound at the end.
     */
    private void onDelete(int contactId, Date date) {
        List<Integer> dcrIdList = getDbService().findDcrIdByParty(contactId, date);
        getDbService().deleteDcrContact(contactId, dcrIdList);
        for (Integer dcrId : dcrIdList) {
            DCR dcr = getDbService().findDcrById(dcrId);
            if (dcr != null) {
                boolean hasActive = false;
                List<DcrContact> list = dcr.getContacts();
                for (DcrContact c : list) {
                    if (c.isActive()) {
                        hasActive = true;
                    }
                }

                if (!hasActive) {
                    if (dcr.getRemoteId() > 0) {
                        getDbService().makeDcrInactive(dcr.getId());
                        getDbService().sync("dcr", dcr.getId());
                    } else {
                        getDbService().deleteDcrById(dcr.getId());
                    }
                    continue;
                }
            }
            getDbService().sync("dcr", dcrId);
        }
        bindView();

    }

    private void onDeleteDCR(DcrContact contact) {
        // If the row's DCR is no longer in the database, nothing happens and the list is not
        // rebound.
        DCR dcr = getDbService().findDcrById(contact.getDcrId());
        if (dcr == null) {
            return;
        }
        if (dcr.getRemoteId() > 0) {
            getDbService().makeDcrInactive(dcr.getId());
            getDbService().sync("dcr", dcr.getId());
        } else {
            getDbService().deleteDcrById(dcr.getId());
        }
        bindView();
    }

    private void onDeleteAll() {
        // Uses the list from the last bindView, so a DCR hidden there, such as one whose contacts
        // are all inactive, is still marked inactive or deleted.
        for (DCR dcr : dcrList) {
            if (dcr.getRemoteId() > 0) {
                getDbService().makeDcrInactive(dcr.getId());
                getDbService().sync("dcr", dcr.getId());
            } else {
                getDbService().deleteDcrById(dcr.getId());
            }
        }
        bindView();

    }

    private void showWorkTypeDialog() {
        // Dialog labels come from each work type's value, in the same order as the list, so which
        // indexes back into workTypeList.
        final List<WorkType> workTypeList = getMyActivity().getDbService().getWorkType();

        String[] arr = new String[workTypeList.size()];

        for (int i = 0; i < workTypeList.size(); i++) {
            arr[i] = workTypeList.get(i).getValue();
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.select_work_type))
                .setSingleChoiceItems(arr, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Work types of type F go to SearchActivity with area 0 and the work type
                        // id, so a contact can be picked first. All others go straight to the
                        // new-DCR form.
                        if (workTypeList.get(which).getType().equals(WorkTypeENUM.F)) {
                            navigateToSearchFragment(0, workTypeList.get(which).getId());
                        } else {
                            nextPage(workTypeList.get(which));
                        }
                    }
                })
                .create();
        alertDialog.show();
    }

    public void nextPage(WorkType workType) {
        // Gives the activity a fresh DCR before the form opens, so the form does not start from an
        // earlier DCR.
        getMyActivity().setDcr(new DCR());
        Bundle bundle = new Bundle();
        bundle.putString("action", "dcr");
        bundle.putString("reportdate", CommonUtils.format(reportDate));
        bundle.putInt("work_type", workType.getId());
        bundle.putString("work_type_enum", workType.getType().name());
        bundle.putBoolean("changeDate", false);
        getMyActivity().openFragmentForResult(android.R.id.content, AddDcrFragment.class, bundle, "NewDcr", this);
    }

    // orders by area name, with DCRs without an area last
    public static class CustomComparator implements Comparator<DCR> {
        @Override
        public int compare(DCR c1, DCR c2) {
            // Null areas compare equal to each other and sort after every named area; named areas
            // use their natural compareTo order. Areas "North", null and "East" sort as East,
            // North, null.
            if (c2.getArea() == null) {
                return c1.getArea() == null ? 0 : -1;
            } else if (c1.getArea() == null) {
                return 1;
            }
            return c1.getArea().compareTo(c2.getArea());
        }
    }
}
