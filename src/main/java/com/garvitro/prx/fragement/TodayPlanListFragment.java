/*
 * Shows one user's tour plans as a list, with a header row for each date followed by that date's
 * plan entries, and lets the user act on any row through option dialogs. onActivityCreated sets up
 * the toolbar and decides whose plans to show (uId) from the session and the reportee list, then
 * wires the filter button, add button, row taps and swipes. onStart fills the party-type cache and
 * calls refreshList, which rebuilds the adapter from the database. A row tap opens
 * performItemSelection, whose menu codes map to branches in action, and branches that change
 * stored plans call refreshList afterwards. The uId field is shared state: most database calls
 * read it, and the user pickers change it.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AddPlanActivity;
import com.garvitro.prx.activity.CalendarViewActivity;
import com.garvitro.prx.activity.DcrActivity;
import com.garvitro.prx.activity.DeliveryAreaActivity;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.activity.PlanActivity;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.StringValue;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.model.TourPlan.PlanDetail;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getMyActivity and getAppContext both cast the host to PlanActivity, so this fragment must be
 * attached to a PlanActivity, or the first such call throws ClassCastException.
 */
public class TodayPlanListFragment extends AbstractFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Created in onActivityCreated and filled by refreshList, so refreshList must not run before
     * onActivityCreated has finished.
     */
    TodayAdapter tAdapter;
    String tdate;
    /**
     * Id of the user whose plans are listed. It starts as the logged-in user and becomes a
     * reportee's codeId when one is chosen. It is passed to the plan queries, to every plan
     * update, and to AddPlanActivity.
     */
    int uId = 0;
    LinearLayout planLayout;
    /**
     * Reportee id saved in the session. It matches CodeValue.getId(), not getCodeId(), and is
     * unboxed by the comparison in onActivityCreated.
     */
    Integer selectedUserIdPlanFlow;
    Map<Date, List<TourPlanBean>> tourMap = new HashMap<Date, List<TourPlanBean>>();
    /**
     * Party types keyed by type id, used by TodayAdapter.getRowView to colour and label party
     * rows. onStart adds to it with putAll, which overwrites entries with the same key.
     */
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<Integer, PartyTypeBean>();
    Button spnuser;
    List<IdValue> type1;
    HashMap<String, String> hashMap;


    /**
     * The user shown must be resolved here, before onStart calls refreshList, because refreshList
     * queries by uId.
     */
    @Override
    public void onActivityCreated(Bundle arg0) {

        super.onActivityCreated(arg0);

        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getAppContext().setSupportActionBar(toolbar);
        getAppContext().getSupportActionBar().setTitle(getMyActivity().getResources().getString(R.string.tour_plan));
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMyActivity().finish();
            }
        });

        // The session stores longs, and the cast keeps only the low 32 bits, so user ids must fit
        // in an int.
        uId = (int) getAppContext().getMyApp().getSessionHandler().getLongValue("userId");
        selectedUserIdPlanFlow = (int) getAppContext().getMyApp().getSessionHandler().getLongValue("SELECTED_USER_FOR_PLAN_FLOW");
        List<CodeValue> values = getDbService().getCodeValue("reportee");


        // When a reportee was saved earlier, the loop finds the entry whose id matches and shows
        // that reportee's codeId. For example, a saved 7 matching an entry with id 7 and codeId 42
        // gives uId 42. If nothing matches, uId stays the logged-in user and the button is left as
        // the layout defines it. With nothing saved, the filter shows only if there are several
        // reportees or the single one is not the logged-in user.
        if (selectedUserIdPlanFlow > 0) {
            for (CodeValue val : values) {
                // compareTo compares the two ids by value rather than by reference.
                if (val.getId().compareTo(selectedUserIdPlanFlow) == 0) {
                    uId = val.getCodeId();
                    ((Button) getView().findViewById(R.id.txtFilter)).setVisibility(View.VISIBLE);
                    ((Button) getView().findViewById(R.id.txtFilter)).setOnClickListener(this);
                    ((Button) getView().findViewById(R.id.txtFilter)).setText(val.getValue());
                }
            }
        } else if (values.size() > 1 || (values.size() == 1 && values.get(0).getCodeId() != uId)) {
            ((Button) getView().findViewById(R.id.txtFilter)).setVisibility(View.VISIBLE);
            ((Button) getView().findViewById(R.id.txtFilter)).setOnClickListener(this);
            ((Button) getView().findViewById(R.id.txtFilter)).setText("  " + getAppContext().getMyApp().getSessionHandler().getStringValue("userName"));
        } else {
            ((Button) getView().findViewById(R.id.txtFilter)).setVisibility(View.GONE);
        }

        // The viewed user's id goes out under "UID", so while a reportee is shown the add screen
        // receives that reportee's id, not the logged-in user's.
        FloatingActionButton actionB = (FloatingActionButton) getView().findViewById(R.id.action_button);
        actionB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddPlanActivity.class);
                intent.putExtra("UID", uId);
                startActivity(intent);
            }
        });

        ListView lview = (ListView) getView().findViewById(R.id.listtoday);
        // The adapter starts empty and gets its rows only when refreshList runs from onStart.
        tAdapter = new TodayAdapter(getAppActivity(), R.layout.list_today_item, new ArrayList<>());
        lview.setDividerHeight(2);
        lview.setAdapter(tAdapter);
        lview.setOnItemClickListener(this);

        // A horizontal fling in either direction opens the calendar view and finishes the host
        // activity. Vertical flings do nothing. For the thresholds that decide a swipe, see
        // GestureListener.onFling.
        lview.setOnTouchListener(new OnSwipeTouchListener(getMyActivity()) {
            public void onSwipeRight() {
                Intent intent = new Intent(getMyActivity(), CalendarViewActivity.class);
                startActivity(intent);
                getMyActivity().finish();
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(getMyActivity(), CalendarViewActivity.class);
                startActivity(intent);
                getMyActivity().finish();

            }

            public void onSwipeTop() {
            }

            public void onSwipeBottom() {
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the plan menu whose item ids are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_plan, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both missed-plan items start AddPlanActivity with "partyplanning" set and no "UID"
        // extra, unlike the floating add button.
        switch (item.getItemId()) {
            case R.id.action_switch_caln:
                opencaln();
                break;

            case R.id.action_submit:
                selectSubmit();
                break;

            case R.id.action_missed:
            case R.id.action_miss_plan:
                Intent intent = new Intent(getMyActivity(), AddPlanActivity.class);
                intent.putExtra("partyplanning", true);
                startActivity(intent);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public void onStart() {
        // This runs every time the fragment becomes visible, so returning from the add, order or
        // visit screens reloads the list. Party types are loaded first so the rows drawn by
        // refreshList can find their types.
        super.onStart();
        partyTypes.putAll(getDbService().getPartyTypesMap());
        refreshList();
    }

    /**
     * Same cast as getAppContext. Both return null while the fragment is detached.
     */
    public PlanActivity getMyActivity() {
        return ((PlanActivity) getActivity());
    }

    /**
     * Finishing the host activity after opening the calendar means Back from the calendar does not
     * return to this list.
     */
    public void opencaln() {
        Intent intent = new Intent(getMyActivity(), CalendarViewActivity.class);
        startActivity(intent);
        getMyActivity().finish();
    }


    /**
     * Rebuilds the list for uId from the database. It clears the adapter, shows or hides the
     * no-plan label, then flattens each dated plan into a header row followed by its entries.
     */
    public void refreshList() {

        tAdapter.clear();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        CommonUtils.format(c.getTime());
        List<TourPlan> todayPlan = new ArrayList<TourPlan>();
        List<TourPlan> missedFPlan = new ArrayList<TourPlan>();

        // Loads the plans for whichever user uId currently holds. This is why each user switch
        // updates uId before calling here.
        todayPlan.addAll(getDbService().getTourPlanByUser(uId));

        // An empty result shows the no-plan label, and it is hidden again as soon as a later
        // refresh finds plans.
        if (todayPlan.size() <= 0) {
            ((TextView) getView().findViewById(R.id.lblNoPlan)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) getView().findViewById(R.id.lblNoPlan)).setVisibility(View.GONE);
        }

        // Add missed plans to today's plan.
        if (missedFPlan.size() > 0) {

            for (TourPlan tPlan : todayPlan) {

                if (CommonUtils.format(tPlan.getPlannedDate()).equals(CommonUtils.format(Calendar.getInstance().getTime()))) {
                    for (TourPlan tplp : missedFPlan) {
                        for (PlanDetail pd : tplp.getPlans()) {
                            tPlan.addPlanDetail(pd);
                            pd.setMissFlag(true);
                            pd.setMissDate(tplp.getPlannedDate());
                        }
                    }
                    break;
                }
            }
        }

        // Each TourPlan becomes a synthetic header PlanDetail carrying the date and the visited
        // and party counts, followed by its own entries. For example, two dates with 3 and 1
        // entries give six rows: header, three entries, header, one entry.
        List<PlanDetail> allTPlan = new ArrayList<PlanDetail>();
        for (TourPlan tp : todayPlan) {
            PlanDetail td = new PlanDetail();
            td.setHeader(true);
            td.setPartyCount(tp.getPartyCount());
            td.setVisitedCount(tp.getVisitedCount());
            td.setPlannedDate(tp.getPlannedDate());
            allTPlan.add(td);
            allTPlan.addAll(tp.getPlans());
        }

        tAdapter.addAll(allTPlan);

    }

    /**
     * Only the filter button is registered with this listener. It opens the reportee picker with
     * the current user checked.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtFilter:
                if (uId >= 0) {
                    selectUser(uId, "");
                }

                break;
        }

    }


    @Override
    protected int getResourceId() {
        return R.layout.list_today_plan;
    }

    private void performSelection() {


        String[] type = new String[2];
        type[0] = getMyActivity().getResources().getString(R.string.add_plan);
        type[1] = getMyActivity().getResources().getString(R.string.delivery_schedule);

        new AlertDialog.Builder(getAppContext())
                .setItems(type, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        switch (which) {
                            case 0:
                                Intent intent = new Intent(getAppContext(), AddPlanActivity.class);
                                startActivity(intent);
                                break;
                            case 1:
                                Intent delIntent = new Intent(getAppContext(), DeliveryAreaActivity.class);
                                startActivity(delIntent);
                                break;

                            default:
                                break;
                        }


                    }
                })

                .create()
                .show();

    }

    private void performHeaderItemSelection(final TourPlan.PlanDetail item) {
        long tpUserId = getAppContext().getMyApp().getSessionHandler().getLongValue("userId");
        String[] type;
        if (uId != tpUserId && getMyActivity().isManagerRole()) {
            type = new String[4];
            type[0] = getMyActivity().getResources().getString(R.string.reschedule);
            type[1] = getMyActivity().getResources().getString(R.string.remove);
            type[2] = getMyActivity().getResources().getString(R.string.route);
            type[3] = getMyActivity().getResources().getString(R.string.approve);
        } else {
            type = new String[3];
            type[0] = getMyActivity().getResources().getString(R.string.reschedule);
            type[1] = getMyActivity().getResources().getString(R.string.remove);
            type[2] = getMyActivity().getResources().getString(R.string.route);
        }


        new AlertDialog.Builder(getAppContext())
                .setItems(type, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        switch (which) {
                            case 0:
                                Intent intent = new Intent(getAppContext(), AddPlanActivity.class);
                                startActivity(intent);
                                break;
                            case 1:
                                Intent delIntent = new Intent(getAppContext(), DeliveryAreaActivity.class);
                                startActivity(delIntent);
                                break;

                            default:
                                break;
                        }


                    }
                })

                .create()
                .show();

    }

    /**
     * Shows a text dialog prefilled with the entry's current remark. OK saves the text under the
     * plan id and copies it into the same bean the adapter holds. No refreshList follows, so the
     * row shows the new remark only when the list is next redrawn.
     */
    private void addRemark(String planName, int id, Date planDate, String action, PlanDetail bean) {
        LayoutInflater li = LayoutInflater.from(getMyActivity());
        final View promptsView = li.inflate(R.layout.dialog_input_text, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getMyActivity());

        alertDialogBuilder.setTitle("Add Remark");

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.et_input);

        ((TextView) promptsView.findViewById(R.id.txtTitle)).setText(planName + " " + CommonUtils.formatDateForDisplay(planDate));
        // A null remark is shown as an empty field instead of the text "null".
        userInput.setText(CommonUtils.emptyIfNull(bean.getRemark()));
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String newStr = CommonUtils.getString(userInput);
                        getDbService().updatePlanRemark(id, newStr);
                        bean.setRemark(newStr);

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // show it
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs the menu code chosen in performItemSelection, matched without regard to case. The
     * calendar is seeded from planDate before any branch runs, so planDate must be non-null even
     * for codes that ignore it. The header route branch has to come before the general route
     * branch, or headers would take the per-party contact lookup.
     */
    private void action(String planName, int id, final Date planDate, String action, PlanDetail bean) {

        Calendar cl = Calendar.getInstance();
        cl.setTime(planDate);
        if ("remark".equalsIgnoreCase(action)) {
            addRemark(planName, id, planDate, action, bean);
        } else if ("reschedule".equalsIgnoreCase(action)) {
            // The picker opens on the plan's current date. In onDateSet the calendar starts from
            // now, and only the year, month and day are replaced, so the new date keeps the
            // current time of day.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // A positive result from compareWithToday shows the error message and nothing
                    // is stored. Zero or negative goes on to reschedule.
                    int dateComparedWithToday = CommonUtils.compareWithToday(cal.getTime());

                    if (dateComparedWithToday > 0) {
                        DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error), getMyActivity().getResources().getString(R.string.date_must_be_in_future));
                    } else {


                        // The old date is passed along with the new one so the stored plan for
                        // that day can be found and moved. The refresh then shows the entry under
                        // its new date.
                        getDbService().reschedulePlan(uId, id, planDate, cal.getTime());
                        Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.plan_rescheduled), Toast.LENGTH_LONG).show();
                        refreshList();
                    }
                }
            }, cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setTitle(getMyActivity().getResources().getString(R.string.reschedule_date_for) + "" + planName);
            datePickerDialog.show();
        } else if ("delete".equalsIgnoreCase(action)) {
            // For a positive id the message names the single entry and its date. For an id of zero
            // or less, as on header rows, it reads as removing all plans for that date. Either way
            // deletePlan receives the same id, and it runs only when the positive button is
            // pressed.
            DialogHelper.showConfirm(getMyActivity(), getMyActivity().getResources().getString(R.string.confirm_delete), id > 0 ? getMyActivity().getResources().getString(R.string.remove) + " " + planName + " " + getMyActivity().getResources().getString(R.string.forr) + "  " + CommonUtils.formatDateForDisplay(planDate) : getMyActivity().getResources().getString(R.string.remove_all_plan_for) + CommonUtils.formatDateForDisplay(planDate), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        getDbService().deletePlan(uId, id, planDate);
                        Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.plan_deleted), Toast.LENGTH_LONG).show();
                        refreshList();
                    }

                }
            });
        } else if ("approve".equalsIgnoreCase(action)) {
            // Approval happens at once, without a confirmation step, and refreshes so the row's
            // status label updates.
            getDbService().approvePlan(uId, id, planDate);
            Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.plan_approved_for) + " " + planName, Toast.LENGTH_LONG).show();
            refreshList();
        } else if ("user".equalsIgnoreCase(action)) {
            // Passes the plan id and date so the chosen reportee can be assigned to that plan. See
            // the private selectUser overload.
            selectUser(uId, id, planDate);
        } else if ("route".equalsIgnoreCase(action) && bean.isHeader()) {
            // A date header has no party: its route covers the day's planned parties.
            getMyActivity().showDialog(PlanRouteDialog.createInstance(getDbService(), planDate, null), "route");
        } else if ("route".equalsIgnoreCase(action)) {
            // A route needs the party's contact with both latitude and longitude non-empty. A
            // missing contact and a missing coordinate both show the same toast.
            ContactData city = getDbService().getContactByRemoteId(bean.getPartyId());
            if (city != null) {
                if (!CommonUtils.isEmpty(city.getLat()) && !CommonUtils.isEmpty(city.getLng())) {
                    getMyActivity().navigation(city.getName(), city.getLat(), city.getLng());
                } else {
                    getMyActivity().showAToast(getString(R.string.geo_location_not_available));
                }
            } else {
                getMyActivity().showAToast(getString(R.string.geo_location_not_available));
            }


        } else if ("visits".equalsIgnoreCase(action)) {
            openVisit(bean);


        } else if ("orders".equalsIgnoreCase(action)) {
            openOrder(bean);

        }

    }

    /**
     * Looks up the contact by the entry's party id and hands its remote id to OrderActivity as
     * "contactid". If no contact is found, a toast is shown instead.
     */
    public void openOrder(PlanDetail bean) {
        ContactData contactData = getDbService().getContactByRemoteId(bean.getPartyId());
        if (contactData != null) {
            Intent intent = new Intent(getMyActivity(), OrderActivity.class);
            intent.putExtra("contactid", contactData.getRemoteId());
            startActivity(intent);

        } else {
            Toast.makeText(getMyActivity(), R.string.no_contact_detail_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops with a toast when forceGPS returns true or when the contact is missing. Otherwise it
     * opens the visit report for that contact, dated with the plan's date formatted by
     * CommonUtils.format.
     */
    public void openVisit(PlanDetail bean) {
        if (getMyActivity().forceGPS()) {
            Toast.makeText(getMyActivity(), R.string.enable_gps_and_try_again, Toast.LENGTH_LONG).show();
            return;
        }
        ContactData contactData = getDbService().getContactByRemoteId(bean.getPartyId());
        if (contactData == null) {
            Toast.makeText(getMyActivity(), R.string.no_contact_detail_found, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent dcrIntent = new Intent(getMyActivity(), DcrActivity.class);
        dcrIntent.putExtra("from_contact_list", 1);

        dcrIntent.putExtra("contactid", contactData.getRemoteId());
        dcrIntent.putExtra("reportdate", CommonUtils.format(bean.getPlannedDate()));

        startActivity(dcrIntent);


    }

    /**
     * Here the parameter uId hides the field. It is called only from action with the field's
     * value, so the entry checked in advance is the user currently shown.
     */
    private void selectUser(int uId, int id, final Date planDate) {
        DialogInterface.OnClickListener onClickListener = null;
        final List<CodeValue> fListValue = getDbService().getCodeValue("reportee");
        onClickListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (which == -1) {
                    if (which >= 0 && ((AlertDialog) dialog).getListView().getCheckedItemPosition() >= 0) {
                        getDbService().changePlanUser(uId, id, planDate, fListValue.get(which).getCodeId());
                        refreshList();
                    }
                    dialog.dismiss();
                }
            }
        };

        // Labels are built in reportee order, so list positions index fListValue directly.
        // selected stays -1 when no codeId matches, and then no entry is checked.
        String[] tyupes = new String[fListValue.size()];
        int i = 0, selected = -1;
        for (CodeValue val : fListValue) {
            tyupes[i] = val.getValue();
            if (uId == val.getCodeId()) {
                selected = i;
            }
            i++;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_user))
                .setPositiveButton(getResources().getString(R.string.done), onClickListener)
                .setSingleChoiceItems(tyupes, selected, new DialogInterface.OnClickListener() {

                    // Tapping a reportee immediately moves the plan to that reportee's codeId and
                    // refreshes. The list user itself does not change.
                    public void onClick(DialogInterface dialog, int item) {
                        getDbService().changePlanUser(uId, id, planDate, fListValue.get(item).getCodeId());
                        refreshList();


                        dialog.dismiss();

                    }
                })
                .create()
                .show();
    }


    /**
     * The parameter uId hides the field, so the code writes through TodayPlanListFragment.this.uId
     * and checks against the field. The type argument is not read.
     */
    public void selectUser(int uId, String type) {
        DialogInterface.OnClickListener onClickListener = null;
        final List<CodeValue> fListValue = getDbService().getCodeValue("reportee");
        onClickListener = new DialogInterface.OnClickListener() {
            int pos;

            public void onClick(DialogInterface dialog, int which) {
                // -1 is DialogInterface.BUTTON_POSITIVE, the Done button.
                if (which == -1) {
                    int checkedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    // getCheckedItemPosition returns -1 when no entry is checked, as when the
                    // shown user matched no reportee. Done then only closes the dialog.
                    if (checkedPosition >= 0) {
                        ((Button) getView().findViewById(R.id.txtFilter)).setText(fListValue.get(checkedPosition).getValue() + "");
                        TodayPlanListFragment.this.uId = fListValue.get(checkedPosition).getCodeId();
                        tAdapter.clear();
                        refreshList();
                        // The choice is saved by the reportee's id, not its codeId, because
                        // onActivityCreated looks it up by id on the next start. Tapping an entry
                        // saves it the same way.
                        getMyActivity().getMyApp().getSessionHandler().putValue("SELECTED_USER_FOR_PLAN_FLOW", (int) fListValue.get(checkedPosition).getId());


                    }


                    dialog.dismiss();
                }
            }
        };

        // For example, reportee codeIds [10, 42, 55] with uId 42 give selected 1, so the second
        // name starts checked.
        String[] tyupes = new String[fListValue.size()];
        int i = 0, selected = -1;
        for (CodeValue val : fListValue) {
            tyupes[i] = val.getValue();
            if (TodayPlanListFragment.this.uId == val.getCodeId()) {
                selected = i;
            }
            i++;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(getMyActivity().getResources().getString(R.string.select_user))
                .setPositiveButton(getResources().getString(R.string.done), onClickListener)
                .setSingleChoiceItems(tyupes, selected, new DialogInterface.OnClickListener() {

                    // Tapping an entry switches the viewed user at once, saves the choice to the
                    // session by the reportee's id, and closes the dialog. Done can only be
                    // pressed without tapping, and then it applies the pre-checked entry.
                    public void onClick(DialogInterface dialog, int item) {


                        ((Button) getView().findViewById(R.id.txtFilter)).setText(fListValue.get(item).getValue() + "");
                        TodayPlanListFragment.this.uId = fListValue.get(item).getCodeId();
                        refreshList();
                        getMyActivity().getMyApp().getSessionHandler().putValue("SELECTED_USER_FOR_PLAN_FLOW", (int) fListValue.get(item).getId());
                        dialog.dismiss();

                    }
                })
                .create()
                .show();
    }


    /**
     * Same cast as getMyActivity. The toolbar setup and the dialogs use it as their context.
     */
    public PlanActivity getAppContext() {
        return ((PlanActivity) getActivity());
    }

    /**
     * Builds the menu for a tapped row as (code, label) pairs, and the codes are the strings
     * action tests. Remark and route are always offered. Reschedule and cancel appear for a
     * manager viewing another user, or when status is below 2. Approve needs a manager viewing
     * another user and status below 2. Change user needs status below 2, the manager role, a date
     * other than today, and a header row or a positive id. Visits need a positive party id, and
     * orders also need that party's type to have a positive order value.
     */
    private void performItemSelection(final PlanDetail item) {

        // The session value is a long. The comparisons with uId widen uId to a long.
        long tpUserId = getMyActivity().getMyApp().getSessionHandler().getLongValue("userId");
        final List<StringValue> list = new ArrayList<StringValue>();
        list.add(new StringValue("remark", getResources().getString(R.string.remark)));
        if ((getMyActivity().isManagerRole() && uId != tpUserId) || item.getStatus() < 2) {
            list.add(new StringValue("reschedule", getResources().getString(R.string.re_schedule)));
            list.add(new StringValue("delete", getResources().getString(R.string.cancel_plan)));
        }
        if (getMyActivity().isManagerRole() && uId != tpUserId && item.getStatus() < 2) {
            list.add(new StringValue("approve", getResources().getString(R.string.approve_plan)));
        }
        list.add(new StringValue("route", getResources().getString(R.string.route_map)));

        if (item.getStatus() < 2 && getMyActivity().isManagerRole() && !CommonUtils.isToday(item.getPlannedDate()) && (item.isHeader() || item.getId() > 0)) {
            list.add(new StringValue("user", getResources().getString(R.string.change_user)));
        }

        if (item.getPartyId() != null && item.getPartyId() > 0) {
            list.add(new StringValue("visits", getResources().getString(R.string.visits)));
        }
        if (item.getPartyId() != null && item.getPartyId() > 0) {
            // This reads the party type from the database, while the adapter uses the cache filled
            // in onStart.
            PartyTypeBean pBean = getDbService().getPartyTypesById(item.getPartyTypeId());
            if (pBean != null && pBean.getOrder() > 0) {
                list.add(new StringValue("orders", getResources().getString(R.string.take_order)));
            }
        }


        // Header rows name only the date. Entry rows add the plan name after the date.
        String title = item.isHeader() ?
                getResources().getString(R.string.action_for_plan_of) + " " + CommonUtils.formatDateForDisplay(item.getPlannedDate())
                :
                getResources().getString(R.string.action_for_plan_of) + " " + CommonUtils.formatDateForDisplay(item.getPlannedDate()) + " " + getResources().getString(R.string.forr) + " " + item.getPlan();

        // Labels keep the list's order, so the index the dialog reports also selects the matching
        // code.
        String[] type = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
            type[i] = list.get(i).getValue();
        String message1 = item.isHeader() ? " " + CommonUtils.formatDateForDisplay(item.getPlannedDate()) : item.getPlan() + ", " + CommonUtils.formatDateForDisplay(item.getPlannedDate());


        new AlertDialog.Builder(getMyActivity())
                .setItems(type, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // which is the tapped position in type, and the same index in list gives
                        // the code.
                        String codeId = list.get(which).getId();

                        action(item.getPlan(), item.getId(), item.getPlannedDate(), codeId, item);


                    }
                })

                .setTitle(title)
                .create()
                .show();
    }

    /**
     * Header rows and plan rows both arrive here and share one menu builder, which uses isHeader
     * to adjust the options.
     */
    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        PlanDetail item = (PlanDetail) a.getItemAtPosition(position);
        performItemSelection(item);
    }


    /**
     * Draws the flattened list that refreshList builds. Header rows show a date and the visited
     * count. Plan rows show a party or work-type badge, the title, the work area, the remark and
     * the status.
     */
    private class TodayAdapter extends AbstractSectionAdapter<PlanDetail> {
        private List<PlanDetail> objects;
        int resourceId;
        Context context;


        /**
         * The list is handed to the base adapter, and refreshList's clear and addAll calls act on
         * it.
         */
        public TodayAdapter(Context context, int resourceId, List<PlanDetail> objects) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
            this.context = context;
        }

        /**
         * Reuses convertView when one is given, so every field set below must be set on each call
         * to overwrite the previous row's values.
         */
        @Override
        View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(getAppContext());

                convertView = vi.inflate(R.layout.list_today_item, null);
            }
            PlanDetail item = getItem(position);

            LinearLayout row = (LinearLayout) convertView.findViewById(R.id.row);
            // Dates are compared as formatted strings, so any time on today's date counts as
            // today.
            if (CommonUtils.format(item.getPlannedDate()).equals(CommonUtils.format(Calendar.getInstance().getTime()))) {
                ((TextView) convertView.findViewById(R.id.txtTodayDate)).setText(R.string.today);
                // setAllCaps exists only from API 14, so older devices show the label as written.
                if (Build.VERSION.SDK_INT >= 14) {
                    ((TextView) convertView.findViewById(R.id.txtTodayDate)).setAllCaps(true);
                }
            } else {
                ((TextView) convertView.findViewById(R.id.txtTodayDate)).setText(CommonUtils.formatDateForDisplay(item.getPlannedDate()));
            }
            ((TextView) convertView.findViewById(R.id.txtWorkArea)).setText("Visited " + item.getVisitedCount() + "/" + item.getPartyCount());
            ((TextView) convertView.findViewById(R.id.txtWorkArea)).setVisibility(View.VISIBLE);
            // Equal counts, including 0 of 0, colour the count teal. For example, 3/3 is teal and
            // 2/3 is black.
            if (item.getVisitedCount() == item.getPartyCount()) {
                ((TextView) convertView.findViewById(R.id.txtWorkArea)).setTextColor(Color.parseColor("#1DE9B6"));
            } else {
                ((TextView) convertView.findViewById(R.id.txtWorkArea)).setTextColor(Color.BLACK);
            }
            return convertView;
        }

        /**
         * Called for plan rows. A recycled view may still hold another row's badge, colours and
         * texts, so each one is set again.
         */
        public View getRowView(int position, View rowView, ViewGroup parent) {
            if (rowView == null) {
                LayoutInflater vi = LayoutInflater.from(getAppContext());

                rowView = vi.inflate(R.layout.plan_detail_layout, null);
            }
            PlanDetail item = getItem(position);
            // With plan "Ward" and work type "FIELD" this gives "Ward (FIELD)". A null work type
            // leaves "Ward " with a trailing space.
            String plan = item.getPlan() + " " + ((item.getWorkType() != null ? "(" + CommonUtils.emptyIfNull(item.getWorkType()) + ")" : ""));
            String workArea = item.getWorkArea();

            PartyTypeBean pBean = null;
            // The type is looked up only for a positive type id, so a null or zero id leaves pBean
            // null and the row gets the fallback blue badge.
            if (item.getPartyTypeId() != null && item.getPartyTypeId() > 0) {
                pBean = partyTypes.get(item.getPartyTypeId());
            }

            TextView imgInOut = (TextView) rowView.findViewById(R.id.imgPartyType);
            imgInOut.setVisibility(View.GONE);
            // Party rows use the coloured square with the type's first letter. Other rows use the
            // round badge chosen by work type, where the first test that matches wins: a prefix of
            // "M", then "LEAVE" anywhere, then a prefix of "O" or "T", and otherwise the location
            // icon.
            if (item.getPartyId() != null && item.getPartyId() > 0) {
                imgInOut.setText(" ");
                if (pBean != null) {
                    imgInOut.setVisibility(View.GONE);
                    rowView.findViewById(R.id.txtIconBg).setVisibility(View.VISIBLE);
                    if (!CommonUtils.isEmpty(pBean.getColorCode())) {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // read, and the catch falls back to blue.
                        try {
                            rowView.findViewById(R.id.txtIconBg).setBackgroundColor(Color.parseColor(pBean.getColorCode()));
                        } catch (Exception e) {
                            rowView.findViewById(R.id.txtIconBg).setBackgroundColor(getResources().getColor(R.color.order_status_blue));
                        }
                    }
                    ((TextView) rowView.findViewById(R.id.txtIcon)).setText(pBean.getLabel().substring(0, 1));
                } else {
                    rowView.findViewById(R.id.txtIconBg).setBackgroundColor(getResources().getColor(R.color.order_status_blue));
                }
            } else if (item.getWorkType() != null && item.getWorkType().startsWith("M")) {
                imgInOut.setText("M");
                imgInOut.setBackgroundResource(R.drawable.ic_action_circle_pink);
            } else if (item.getWorkType() != null && item.getWorkType().contains("LEAVE")) {
                imgInOut.setText("L");
                imgInOut.setBackgroundResource(R.drawable.ic_action_circle_red);

            } else if (item.getWorkType() != null && item.getWorkType().startsWith("O")) {
                imgInOut.setText("O");
                imgInOut.setBackgroundResource(R.drawable.ic_action_circle_green);
            } else if (item.getWorkType() != null && item.getWorkType().startsWith("T")) {
                imgInOut.setText("T");
                imgInOut.setBackgroundResource(R.drawable.ic_action_circle_orange);
            } else {
                imgInOut.setBackgroundResource(0);
                imgInOut.setText("");
                imgInOut.setBackgroundResource(R.drawable.location_green);
            }


            ImageView imgPlan = (ImageView) rowView.findViewById(R.id.imgPlan);
            // The visited mark follows isVisited for every row, including recycled ones.
            if (item.isVisited()) {
                imgPlan.setVisibility(View.VISIBLE);
            } else {
                imgPlan.setVisibility(View.GONE);
            }
            TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);

            if (item.getStatus() == 1) {
                txtTitle.setTextColor(Color.parseColor("#3949AB"));
            } else if (item.getStatus() == 2 || item.getStatus() == 4) {
                txtTitle.setTextColor(Color.parseColor("#424242"));
            } else {
                txtTitle.setTextColor(Color.parseColor("#3949AB"));
            }


            if (CommonUtils.format(item.getPlannedDate()).equals(CommonUtils.format(Calendar.getInstance().getTime()))) {
                txtTitle.setTextColor(Color.parseColor("#3949AB"));

            } else {
                txtTitle.setTextColor(Color.parseColor("#424242"));
            }
            // This check runs after the date colour, so missed entries are always purple.
            if (item.isMissFlag()) {
                txtTitle.setTextColor(Color.parseColor("#9C27B0"));

            }


            txtTitle.setText(plan);
            TextView txtWorkArea = (TextView) rowView.findViewById(R.id.txtWorkArea);
            txtWorkArea.setVisibility(View.VISIBLE);
            TextView lblPlanDAy = (TextView) rowView.findViewById(R.id.lblPlanDay);
            txtWorkArea.setText("");
            lblPlanDAy.setText("");
            // The text "null" is treated the same as a missing work area, so both leave the area
            // and the day label blank.
            if (workArea != null && !workArea.equalsIgnoreCase("null")) {
                txtWorkArea.setTextColor(Color.parseColor("#a0a0a0"));

                if (item.isMissFlag()) {
                    txtWorkArea.setText(workArea);
                } else {
                    txtWorkArea.setText(workArea);
                }
                // "EEE" formats the miss date as a short weekday name.
                lblPlanDAy.setText(CommonUtils.formatDateForDisplay(item.getMissDate(), "EEE"));
            }

            ((TextView) rowView.findViewById(R.id.txtRemark)).setText(CommonUtils.emptyIfNull(item.getRemark()));
            // Status 2 shows green, status 1 shows the red label, and any other value shows "New"
            // in grey.
            String status = "New";
            if (item.getStatus() == 2) {
                status = "Approved";
                ((TextView) rowView.findViewById(R.id.lblStatus)).setTextColor(Color.parseColor("#34b40d"));
            } else if (item.getStatus() == 1) {
                status = "Rejeccted";
                ((TextView) rowView.findViewById(R.id.lblStatus)).setTextColor(Color.parseColor("#f4745d"));
            } else {
                ((TextView) rowView.findViewById(R.id.lblStatus)).setTextColor(Color.parseColor("#aba3a2"));
            }
            ((TextView) rowView.findViewById(R.id.lblStatus)).setText(status);
            return rowView;
        }

        /**
         * Inflates a new row from the layout given to the constructor. Passing false to inflate
         * applies the parent's layout params without adding the row to the parent.
         */
        public View getRowView(Context context,
                               ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(resourceId, parent, false);


            return rowView;
        }

    }

    private void openRoute1(List<PlanDetail> visits) {


        StringBuilder googleMap = new StringBuilder();
        boolean isUrl = false;
        for (int i = 0; i < visits.size(); i++) {
            PlanDetail inList = visits.get(i);
            if (!inList.isVisited()) {
                ContactData c = getDbService().getContactByname(inList.getPlan());
                if (c != null && (c.getLat() != null || c.getLng() != null) && (!c.getLat().equals("null") || !c.getLng().equals("null"))) {
                    if (i == 0) {
                        isUrl = false;
                        googleMap.append("daddr=");
                        googleMap.append(c.getLat());
                        googleMap.append(",");
                        googleMap.append(c.getLng());


                    } else {
                        isUrl = true;
                        googleMap.append(" to:");
                        googleMap.append(c.getLat());
                        googleMap.append(",");
                        googleMap.append(c.getLng());

                    }
                }

            }
        }
        if (googleMap.length() == 0) {
            Toast.makeText(getActivity(), getMyActivity().getResources().getString(R.string.no_geo_location_found_for_pending_visits), Toast.LENGTH_LONG).show();
        } else {
            if (isUrl == false) {
                Intent navigation = new Intent(Intent.ACTION_VIEW);
                navigation.setData(Uri
                        .parse("geo:0,0?q=" + googleMap.toString()));
                try {
                    startActivity(navigation);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                String url = "http://maps.google.com/maps?" + googleMap.toString();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        }
    }


    /**
     * Offers a single choice: submit while viewing the logged-in user, or approve while viewing
     * anyone else. The ids 1 and 2 tell the click handler which one was chosen.
     */
    public void selectSubmit() {
        final List<IdValue> options = new ArrayList<IdValue>();
        IdValue submit = new IdValue(1, getMyActivity().getResources().getString(R.string.submit));
        IdValue approve = new IdValue(2, getMyActivity().getResources().getString(R.string.approve));

        long tpUserId = getAppContext().getMyApp().getSessionHandler().getLongValue("userId");
        // The session long is cast to int before comparing, matching how uId was set in
        // onActivityCreated.
        if (uId == (int) tpUserId) {
            options.add(submit);
        } else {
            options.add(approve);
        }

        String[] type = new String[options.size()];
        int i = 0;
        for (IdValue iv : options) {
            type[i] = iv.getValue();
            i++;
        }

        new AlertDialog.Builder(getAppContext())
                .setItems(type, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        if (options.get(which).getId() == 1) {
                            submitAll();
                        } else {
                            approveAll();
                        }


                    }
                })
                .create()
                .show();

    }

    /**
     * The current time is passed as the reference date. The list is refreshed so the new statuses
     * show.
     */
    public void submitAll() {
        getDbService().submitAllPlan(uId, Calendar.getInstance().getTime());
        Toast.makeText(getMyActivity(), R.string.plans_for_current_month_is_submitted_for_approval, Toast.LENGTH_LONG).show();
        refreshList();
    }

    /**
     * Same flow as submitAll, but approves the plans of the user currently shown.
     */
    public void approveAll() {
        getDbService().approveAllPlan(uId, Calendar.getInstance().getTime());
        Toast.makeText(getMyActivity(), getMyActivity().getResources().getString(R.string.plan_approved_for) + getResources().getString(R.string.the_month), Toast.LENGTH_LONG).show();
        refreshList();
    }


    /**
     * Turns flings into four swipe hooks. The hooks do nothing here, so callers override the ones
     * they need, as onActivityCreated does for left and right.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
        }

        /**
         * Every touch event goes to the gesture detector, and its result is what this listener
         * reports back to the view.
         */
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Minimum travel along the main axis in pixels, which is the unit of MotionEvent
             * coordinates.
             */
            private static final int SWIPE_THRESHOLD = 100;
            /**
             * Minimum fling speed along the main axis in pixels per second, the unit onFling
             * receives.
             */
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the detector keep tracking the gesture,
                // which it needs in order to report a fling.
                return true;
            }

            /**
             * The longer axis of travel decides the direction, and both distance and speed on that
             * axis must exceed 100. For example, dx 150, dy 40 and vx 300 fire onSwipeRight, while
             * dx -80 fires nothing. The method returns true even when no hook fired, and false
             * only if an exception was caught.
             */
            @Override
            public boolean onFling(MotionEvent arg0, MotionEvent arg1,
                                   float arg2, float arg3) {
                boolean result = false;
                try {
                    float diffY = arg1.getY() - arg0.getY();
                    float diffX = arg1.getX() - arg0.getX();
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(arg2) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(arg3) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) {
                                onSwipeBottom();
                            } else {
                                onSwipeTop();
                            }
                        }
                    }
                    result = true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }
        }

        public void onSwipeRight() {
        }

        public void onSwipeLeft() {
        }

        public void onSwipeTop() {
        }

        public void onSwipeBottom() {
        }
    }
}
