/*
 * Loads an automatic tour plan from the server for a date range. It shows each day of that range
 * in one list and the selected day's plans, grouped under area and city rows, in another. allPlans
 * is the only full store of plans. A long press starts a drag; dropping on a date row, or choosing
 * Change Date or Remove in the dialog, changes allPlans, and onDateSelect then rebuilds the
 * visible plan list from it. save turns allPlans into beans, adding the id and remark of matching
 * stored plans, and opens the remark screen. A PLAN_REMARK message then opens the calendar and
 * ends this screen.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AddPlanActivity;
import com.garvitro.prx.activity.CalendarViewActivity;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.model.TourPlan.PlanDetail;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StpPlanListFragment extends AbstractFragment implements OnClickListener, OnItemLongClickListener, OnDragListener {

  /**
   * Holds only the rows for the selected date. onDateSelect rebuilds it from allPlans, and its
   * header rows exist only here.
   */
  STPPlanAdapter planAdapter;
  /**
   * Together with to, this sets the range of date rows, the server query and the allowed range for
   * Change Date.
   */
  Date from;
  Date to;
  String selectedPartyTypes;
  /**
   * Taken from the "work_type" argument and copied onto every bean that save builds.
   */
  int workTypeId;
  int userId;
  List<IdValue> workTypes = new ArrayList<IdValue>();
  List<PartyTypeBean> partyTypes = new ArrayList<PartyTypeBean>();
  /**
   * Set on each date row by STPPlanDateAdapter, so only drops onto date rows move plans.
   */
  DateDragListner dragListner = new DateDragListner();
  STPPlanDateAdapter planDateAdapter;

  /**
   * Filled from the server reply. Moves change dates on these objects and removals delete from
   * this list; the screen is then rebuilt from it.
   */
  List<PlanDetail> allPlans = new ArrayList<TourPlan.PlanDetail>();
  
  @Override
  protected int getResourceId() {
    return R.layout.stp_plan_list;
  }
  
  private void createPlan() {
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // These arguments must be read before getPlanData, whose query uses from, to and
    // selectedPartyTypes.
    workTypeId = getArguments().getInt("work_type");
    selectedPartyTypes = getArguments().getString("partyType");
    from = CommonUtils.toDate(getArguments().getString("df"));
    to = CommonUtils.toDate(getArguments().getString("dt"));
    // Both adapters start empty and are filled when the server reply arrives.
    planDateAdapter = new STPPlanDateAdapter(getMyActivity(), R.layout.stp_item, new ArrayList<Date>());
    planAdapter = new STPPlanAdapter(getMyActivity(), R.layout.stp_item, new ArrayList<PlanDetail>());
    getMyActivity().initToolBar(getView(), getMyActivity().getResources().getString(R.string.create_standard_plan));
    ((ListView) getView().findViewById(R.id.lstPlan)).setOnItemLongClickListener(this);
    
    ((ListView) getView().findViewById(R.id.lstDate)).setAdapter(planDateAdapter);
    ((ListView) getView().findViewById(R.id.lstPlan)).setAdapter(planAdapter);
    
    ((ListView) getView().findViewById(R.id.lstDate)).setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Date item= (Date) parent.getItemAtPosition(position);
        onDateSelect(item);
      }
    });
    
    ((ListView) getView().findViewById(R.id.lstPlan)).setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlanDetail item= (PlanDetail) parent.getItemAtPosition(position);
        onPlanClick(item);
      }});
    
    ((FloatingActionButton) getView().findViewById(R.id.action_button)).setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        save();       
      }
    });
    // The request goes last, because its callback fills the adapters and list views set up above.
    getPlanData();
  }
  
  /**
   * Stored plans for the session user in the range are keyed by formatted date, "-" and title. If
   * two stored plans share a key, the later one wins. Each plan in allPlans becomes a bean, and a
   * plan whose key matches a stored one takes that stored id and remark.
   */
  private boolean save() {
    Long userId = getMyActivity().getMyApp().getSessionHandler().getUserId();
    List<TourPlan> tourPlans = getDbService().getTourPlans(userId, from, to);
     Map<String, PlanDetail> planDetailsMap = new HashMap<String, TourPlan.PlanDetail>();
    for (TourPlan tp : tourPlans) {
      for (PlanDetail pd : tp.getPlans()) {
        planDetailsMap.put(CommonUtils.format(tp.getPlannedDate()) + "-" + pd.getTitle(), pd);
      }
    }
    List<TourPlanBean> tourPlan = new ArrayList<TourPlanBean>();
    for(PlanDetail pd: allPlans) {
      // The key uses the plan's current date, which a drag or Change Date may have changed. A
      // moved plan therefore matches only a stored plan on its new date.
      PlanDetail temp = planDetailsMap.get(CommonUtils.format(pd.getPlannedDate()) + "-" + pd.getTitle()); 
      TourPlanBean tpb = new TourPlanBean();
      tpb.setPartyId(pd.getPartyId().intValue());
      tpb.setUserId(userId);
      tpb.setWorkTypeId(workTypeId);
      tpb.setWorkArea(pd.getWorkArea());
      tpb.setWorkAreaId(pd.getAreaId());
      tpb.setPlannedDate(pd.getPlannedDate());
      tpb.setTitle(pd.getTitle());
      if (temp != null) {
        tpb.setId(temp.getId());
        tpb.setRemark(temp.getRemark());
      }      
      tourPlan.add(tpb);
    }
    // With no plans, the remark screen is not opened, but save still returns true.
    if (tourPlan.size() > 0) {
      addRemark(tourPlan);
    }
    return true;
  }
  
  private void addRemark(List<TourPlanBean> lstTourPlans) {
    getMyActivity().openRemarkFragement(this, lstTourPlans);
  }

  private void openCalendarView() {
    
  }

  /**
   * The drop target is a date row, whose tag holds the Date set in STPPlanDateAdapter.getView.
   */
  private class DateDragListner implements OnDragListener {
    @Override
    public boolean onDrag(View view, DragEvent event) {
      // Returning true for the other drag events keeps this view receiving them until the drop.
      if (event.getAction() != DragEvent.ACTION_DROP) {
        return true;
      }
      // This is the PlanDetail that onItemLongClick passed to startDrag.
      PlanDetail src = (PlanDetail) event.getLocalState();
      Date date = (Date) view.getTag();
      Date srcDate = src.getPlannedDate();
      // A header row is synthetic and absent from allPlans. Dropping it moves every plan on the
      // same date whose work area and city match, ignoring case.
      if (src.isHeader()) {
        Iterator<PlanDetail> itr = allPlans.iterator();
        for ( ; itr.hasNext(); ) {
          PlanDetail pl =  itr.next();
          if (CommonUtils.compare(pl.getPlannedDate(), srcDate) == 0 && pl.getWorkArea().equalsIgnoreCase(src.getWorkArea()) && pl.getCity().equalsIgnoreCase(src.getCity())) {
            pl.setPlannedDate(date);
          }
        }
        // Rebuilding the source date's list makes the moved rows disappear; the checked date row
        // stays the same.
        onDateSelect(srcDate);
      } else {
        // Plain rows are the same objects as in allPlans, so this moves the plan. Only that row is
        // taken out of the visible list, without a full rebuild.
        src.setPlannedDate(date);
        planAdapter.remove(src);
        planAdapter.notifyDataSetChanged();
      }  
      return true;
    }
    
  }
  
  /**
   * Groups the plans of the chosen date by work area, a space and the city, matching case exactly.
   * Each group gets a made-up header row (date, area and city, but no party or title), followed by
   * its plans. Group order follows HashMap iteration order. Header moves and removals compare
   * ignoring case, so "North" and "north" get two headers, and acting on either header affects
   * both groups.
   */
  private void onDateSelect(Date item) {
    Map<String, List<PlanDetail>> areaMap = new HashMap<String, List<PlanDetail>>();
    for (PlanDetail pd : allPlans) {
      if (CommonUtils.compare(pd.getPlannedDate(), item) == 0) {
        if (!areaMap.containsKey(pd.getWorkArea() + " " + pd.getCity())) {
          areaMap.put(pd.getWorkArea() + " " + pd.getCity(), new ArrayList<TourPlan.PlanDetail>());
        }
        areaMap.get(pd.getWorkArea() + " " + pd.getCity()).add(pd);
      }
    }
    List<PlanDetail> details = new ArrayList<PlanDetail>();
    // Walks a copy of the keys.
    for (String key : new ArrayList<String>(areaMap.keySet())) {
      List<PlanDetail> dt = areaMap.get(key);
      if (dt == null || dt.size() == 0) {
        continue;
      }
      PlanDetail d = new PlanDetail();
      d.setPlannedDate(item);
      d.setHeader(true);
      d.setWorkArea(dt.get(0).getWorkArea());
      d.setCity(dt.get(0).getCity());
      details.add(d);
      details.addAll(dt);
    }
    
    ((TextView) getView().findViewById(R.id.txtDate)).setText(CommonUtils.formatDateForDisplay(item, "dd-MMM-yy"));
    // Replaces the visible rows outright, so rows from the previous date never remain.
    planAdapter.clear();
    planAdapter.addAll(details);
    planAdapter.notifyDataSetChanged();
  }
  
  /**
   * A header moves every plan with its area and city (ignoring case) on its date. A plain row
   * moves every plan with the same party id on the old date, not just that object. The old date is
   * then shown again, so the moved rows leave the view.
   */
  private void changeDate(PlanDetail item, Date newDate) {
    // The old date is saved first: a plain item is itself in allPlans, and the loop changes its
    // date before later plans are compared.
    Date dt = item.getPlannedDate();
    Iterator<PlanDetail> itr = allPlans.iterator();
    for ( ; itr.hasNext(); ) {
      PlanDetail pl =  itr.next();
      if (item.isHeader()) {
        if (pl.getWorkArea().equalsIgnoreCase(item.getWorkArea()) && pl.getCity().equalsIgnoreCase(item.getCity()) && CommonUtils.compare(item.getPlannedDate(), pl.getPlannedDate()) == 0) {
          pl.setPlannedDate(newDate);
        }
      } else {
        if (pl.getPartyId().equals(item.getPartyId()) &&  CommonUtils.compare(dt, pl.getPlannedDate()) == 0) {
          pl.setPlannedDate(newDate);
        }
      }
    }
    onDateSelect(dt);
  }
  
  /**
   * Index 1 removes the plan, and index 0 opens a date picker limited to from and to.
   */
  private void onPlanClick(final PlanDetail item) {
    final CharSequence[] items = {"Change Date", "Remove"};
    // The dialog callback's int parameter is also named item and hides this one, so the plan is
    // read through itm.
    final PlanDetail itm = item;
    AlertDialog.Builder builder = new AlertDialog.Builder(getAppActivity());
    builder.setTitle("Remove from planning");
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        if (item == 1) {
          // Removal goes through the iterator, so allPlans can be changed while it is walked.
          Iterator<PlanDetail> itr = allPlans.iterator();
          for ( ; itr.hasNext(); ) {
            PlanDetail pl =  itr.next();
            if (itm.isHeader()) {
              // Header removal matches work area, city and date.
              if (pl.getWorkArea().equalsIgnoreCase(itm.getWorkArea()) && pl.getCity().equalsIgnoreCase(itm.getCity()) && CommonUtils.compare(itm.getPlannedDate(), pl.getPlannedDate()) == 0) {
                itr.remove();
              }
            } else {
              // Matching uses party id and date, so every plan for that party on that day is
              // removed.
              if (pl.getPartyId().equals(itm.getPartyId()) && CommonUtils.compare(itm.getPlannedDate(), pl.getPlannedDate()) == 0) {
                itr.remove();
              }
            }
          }
          onDateSelect(itm.getPlannedDate());
        } else if (item == 0) {
          // Passes the fragment's own range fields as the limits.
          changeDate(itm, from, to);
        }
      }
    });
    builder.show();
  }
  
  /**
   * The picker opens on the plan's current date. If the chosen date fails isBetween, only a toast
   * is shown and no plan changes.
   */
  private void changeDate(final PlanDetail pd, final Date from, final Date to) {
    final Calendar cal = Calendar.getInstance();
    cal.setTime(pd.getPlannedDate());
    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day are set, so the time of day stays as in the old planned date.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if (!CommonUtils.isBetween(cal.getTime(), from, to)) {
          Toast.makeText(getMyActivity(), "Date must be in between " +  CommonUtils.formatDateForDisplay(from) +  " And " +  CommonUtils.formatDateForDisplay(to), Toast.LENGTH_LONG).show();
          return;
        }
        changeDate(pd, cal.getTime());
      }
    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    datePickerDialog.setTitle(getMyActivity().getResources().getString(R.string.select_plan_date));
    datePickerDialog.show();
  }

  /**
   * The host must be an AddPlanActivity, or this cast throws ClassCastException.
   */
  protected AddPlanActivity getMyActivity() {
    return (AddPlanActivity) getActivity();
  }
  
  /**
   * Starts the calendar screen with a custom transition and finishes the host activity, which ends
   * this flow.
   */
  private void close() {
    startActivity(new Intent(getMyActivity(), CalendarViewActivity.class));
    getMyActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    getMyActivity().finish();
  }
  
  @Override
  public void onMsg(MsgType type, Bundle data) {
    super.onMsg(type, data);
    // Other message types go only to the superclass.
    if (MsgType.PLAN_REMARK.equals(type)) {
      close();
    }
  }
  
  @Override
  public void onClick(View v) {
    v.getId();
  }
  
  /**
   * Reuses the stp_item layout with the header part hidden and shows each date as "MMM-d EEE".
   */
  private class STPPlanDateAdapter extends ArrayAdapter<Date> {
    int resourceId;
    Context context;
    private List<Date> objects;

    public STPPlanDateAdapter(Context context, int resourceId, List<Date> converObjects) {
      super(context, resourceId, converObjects);
      this.resourceId = resourceId;
      this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

      if (convertView == null) {
        // Recycled views are rebound in full: text, tag and listener are set on every call.
        convertView = this.getRowView(this.context, parent, position);
      }
      Date row = this.getItem(position);

      convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
      convertView.findViewById(R.id.layoutDetail).setVisibility(View.VISIBLE);
      ((TextView) convertView.findViewById(R.id.txtTitle)).setText(CommonUtils.formatDateForDisplay(row, "MMM-d EEE"));
      // The drop handler reads the target date from this tag.
      convertView.setTag(row);
      convertView.setOnDragListener(dragListner);
      return convertView;
    }

    public View getRowView(Context context, ViewGroup parent, int position) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      return inflater.inflate(this.resourceId, parent, false);
    }
  }
  
  /**
   * Builds the autoPlan query with dates as dd/MM/yyyy, the session user and the partyTypes
   * argument passed as received.
   */
  public void getPlanData() {
    String args =
        "f=" + CommonUtils.formatDateForDisplay(from, "dd/MM/yyyy") +
            "&t=" + CommonUtils.formatDateForDisplay(to, "dd/MM/yyyy") +
            "&u=" + getMyActivity().getMyApp().getSessionHandler().getUserId() +
            "&partyTypeIds=" + selectedPartyTypes;

    RequestParam param = new RequestParam("mtp/autoPlan?" + args);
    HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {
      @Override
      public void onComplete(JSONObject output) {
        // A reply that comes after the screen was left is dropped.
        if (getView() == null) return;
        // Makes one Date per day, starting at from and adding a day while compare puts it at or
        // before to. A range from the 1st to the 3rd gives three dates, each with from's time of
        // day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        List<Date> dates = new ArrayList<Date>();
        while(CommonUtils.compare(cal.getTime(), to) <= 0) {
          dates.add(cal.getTime());
          cal.add(Calendar.DAY_OF_YEAR, 1);
        }
         
        try {
          // Each element must have all six fields. A missing one throws, ending the loop: plans
          // already parsed stay, the error dialog shows, and the date list is still filled below.
          JSONArray plans = output.getJSONArray("responseListObject");
          for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            PlanDetail pd = new PlanDetail();
            pd.setPlannedDate(CommonUtils.toDate(plan.getString("planDate")));
            pd.setPartyId(plan.getInt("partyId"));
            pd.setTitle(plan.getString("title"));
            pd.setWorkArea(plan.getString("area"));
            pd.setAreaId(plan.getInt("areaId"));
            pd.setCity(plan.getString("city"));
            // Plans are appended and allPlans is never cleared here, so a second call would add
            // them again.
            allPlans.add(pd);
          }
        } catch (JSONException e) {
          DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error)  + " ", getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + e.getMessage());
        }
        Collections.sort(dates);
        planDateAdapter.clear();
        planDateAdapter.addAll(dates);
        planDateAdapter.notifyDataSetChanged();
        // The first day is checked, scrolled to and shown.
        Date item= dates.get(0);
        
        ((ListView) getView().findViewById(R.id.lstDate)).setItemChecked(0, true);
        ((ListView) getView().findViewById(R.id.lstDate)).setSelection(0);
        onDateSelect(item);
      }

      @Override
      public void onException(Throwable e) {
        // As in onComplete, a failure after the view is gone is ignored.
        if (getView() == null) return;
        DialogHelper.showError(getMyActivity(), getMyActivity().getResources().getString(R.string.error)  + " ", getMyActivity().getResources().getString(R.string.error_while_geting_data) + " " + e.getMessage());
      }
    };
    // The thread pool executor lets this request run beside other AsyncTasks instead of waiting
    // behind them on the serial executor.
    new PartyDeliveryHttpTask(getMyActivity(), false, true, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
        param);
  }
  
  /**
   * Both binders use the stp_item layout and switch which of headerLayout and layoutDetail is
   * visible. Headers show area and city; plain rows show the title.
   */
  private class STPPlanAdapter extends AbstractSectionAdapter<PlanDetail> {
    int resourceId;
    Context context;
    private List<PlanDetail> objects;

    public STPPlanAdapter(Context context, int resourceId, List<PlanDetail> converObjects) {
      super(context, resourceId, converObjects);
      this.resourceId = resourceId;
      this.context = context;
    }

    View getRowView(int position, View convertView, ViewGroup parent) {

      if (convertView == null) {
        convertView = this.getRowView(this.context, parent, position);
      }
      PlanDetail row = this.getItem(position);

      convertView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
      convertView.findViewById(R.id.layoutDetail).setVisibility(View.VISIBLE);
      ((TextView) convertView.findViewById(R.id.txtTitle)).setText(row.getTitle());
      // Plan rows get the fragment's onDrag, which accepts every event and does nothing, so a drop
      // on a plan row changes nothing.
      convertView.setOnDragListener(StpPlanListFragment.this);
      return convertView;
    }
    
    View getHeaderView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = this.getRowView(this.context, parent, position);
      }
      PlanDetail row = this.getItem(position);
      convertView.findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
      convertView.findViewById(R.id.layoutDetail).setVisibility(View.GONE);
      ((TextView) convertView.findViewById(R.id.lblHeader)).setText(row.getWorkArea() + " " + row.getCity());
      convertView.setOnDragListener(StpPlanListFragment.this);
      return convertView;
    }

    public View getRowView(Context context, ViewGroup parent, int position) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      return inflater.inflate(this.resourceId, parent, false);
    }
  }

  /**
   * Drags the pressed row and passes its PlanDetail as local state. The clip label is the work
   * area for a header or the title otherwise, and the clip text is empty.
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    PlanDetail item = (PlanDetail) parent.getItemAtPosition(position);
    ClipData data = android.content.ClipData.newPlainText(item.isHeader() ? item.getWorkArea() : item.getTitle(), "");
    DragShadowBuilder shadowBuilder = new DragShadowBuilder(view);
    view.startDrag(data, shadowBuilder, item, 0);
    // Returning true uses up the long press, so no item click follows the drag.
    return true;
  }

  @Override
  public boolean onDrag(View view, DragEvent event) {
    // Only accepts events, so plan rows can be drag targets without doing anything.
    return true;
  }
  
}
