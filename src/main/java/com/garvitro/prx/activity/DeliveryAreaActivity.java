/*
 * Lets the user plan today's visits to parties by delivery area. doCreate first runs selectUser,
 * closes at once when offline, loads the parties already planned for uId and fetches the area rows
 * from the server with PartyDeliveryHttpTask. The rows are summed per area for the list; tapping
 * an area opens a multi-choice dialog of that area's rows, and its Done button queues TourPlanBean
 * entries in lstAdd. The screen's Done button saves and syncs every queued plan, forces a
 * background sync and closes.
 */
package com.garvitro.prx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.HttpTask;
import com.garvitro.prx.fragement.PartyDeliveryHttpTask;
import com.garvitro.prx.model.CodeValue;
import com.garvitro.prx.model.DeliveryArea;
import com.garvitro.prx.model.TourPlanBean;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DeliveryAreaActivity extends AbstractActivity implements View.OnClickListener {
    DeliveryAdpter oAdapter;
    /**
     * Starts as the adapter's backing list; onComplete then points it at the parsed server rows,
     * which onAreaSelect searches, while the adapter keeps its original list of per-area totals.
     */
    List<DeliveryArea> lst = new ArrayList<DeliveryArea>();
    /**
     * Plans chosen in dialogs but not yet saved; isPending scans it and save writes it out.
     */
    List<TourPlanBean> lstAdd = new ArrayList<TourPlanBean>();
    /**
     * Reportee code id the plans are made for; 0 until selectUser sets it, and with several
     * reportees only once a choice is made in the dialog.
     */
    int uId = 0;
    Set<Integer> plannedParties = new HashSet<Integer>();

    @SuppressLint("NewApi")
    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.list_dialog);
        // With several reportees selectUser only shows its dialog and returns, so the rest of
        // doCreate runs with uId unchanged; the dialog's handler reloads plannedParties when a
        // user is picked.
        selectUser();
        Toolbar abarToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        abarToolbar.setTitle(R.string.delivery_area);
        ((Button) findViewById(R.id.btnDone)).setOnClickListener(this);
        // Without a connection the server list cannot load, so the screen closes before the
        // adapter or request is set up.
        if (!HttpUtils.isOnline(this)) {
            Toast.makeText(getApplicationContext(), R.string.oops_no_internet_connection_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        plannedParties.addAll(getDbService().getPlanParties(uId, Calendar.getInstance().getTime()));
        oAdapter = new DeliveryAdpter(this, R.layout.list_delivery_area_item, lst);
        ListView lstDivFrm = (ListView) findViewById(R.id.lstArea);
        lstDivFrm.setAdapter(oAdapter);
        lstDivFrm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final DeliveryArea item = (DeliveryArea) parent.getItemAtPosition(position);
                selectParty(item);
            }
        });
        RequestParam param = new RequestParam("order/party/deliveryArea");
        HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable e) {
                findViewById(R.id.progressContainer).setVisibility(View.GONE);
                Toast.makeText(DeliveryAreaActivity.this, getResources().getString(R.string.problem_occurred_while_getting_area) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete(JSONObject result) {
                try {
                    findViewById(R.id.progressContainer).setVisibility(View.GONE);
                    lst = SyncImpl.parseDeliveryArea(result.getJSONArray("responseListObject"));
                    // Rows are merged by area id into one entry per area whose count is the sum of
                    // its rows' counts, e.g. rows for one area with counts 3 and 2 add 3 and then
                    // 2 to the merged entry. The merged entries come from a HashMap, so their
                    // order need not follow the server's order.
                    Map<Long, DeliveryArea> area = new HashMap<Long, DeliveryArea>();
                    for (DeliveryArea a : lst) {
                        DeliveryArea ar = area.get(a.getAreaId());
                        if (ar == null) {
                            ar = new DeliveryArea();
                            ar.setArea(a.getArea());
                            ar.setAreaId(a.getAreaId());
                            area.put(a.getAreaId(), ar);
                        }
                        ar.setCount(ar.getCount() + a.getCount());
                    }
                    // clear and addAll work on the adapter's original backing list, not on the
                    // newly assigned lst, so lst keeps the raw rows.
                    oAdapter.clear();
                    oAdapter.addAll(area.values());
                } catch (Throwable e) {
                    Toast.makeText(DeliveryAreaActivity.this, getString(R.string.a_problem_occurred_while_getting_area) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
        findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
        new PartyDeliveryHttpTask(this, false, false, result).execute(param);
    }

    /**
     * Returns every row in lst whose area id equals the selected one, in lst order; ids are
     * compared with equals, by value.
     */
    private List<DeliveryArea> onAreaSelect(DeliveryArea selected) {
        List<DeliveryArea> areas = new ArrayList<DeliveryArea>();
        for (DeliveryArea a : lst) {
            if (selected.getAreaId().equals(a.getAreaId())) {
                areas.add(a);
            }
        }
        return areas;
    }

    private boolean isPending(int partyId) {
        for (TourPlanBean t : lstAdd) {
            if (t.getPartyId() == partyId) return true;
        }
        return false;
    }

    /**
     * Each queued plan is written and then synced with its id, in queue order; with nothing queued
     * it still shows the message, resets updateTime to 0, forces a sync and closes.
     */
    public void save() {
        for (TourPlanBean tour : lstAdd) {
            getDbService().insertUpdateTourPlan(tour);
            getDbService().sync("tourPlan", tour.getId());
        }
        Toast.makeText(this, getResources().getString(R.string.plan_created_check_area_for_orders) + " ", Toast.LENGTH_LONG).show();
        getMyApp().getSessionHandler().putValue("updateTime", 0L);
        SyncImpl.forceSyncInBackgroundImmidate(getMyApp());
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            save();
        }
    }

    private class DeliveryAdpter extends ArrayAdapter<DeliveryArea> {

        int resourceId;

        public DeliveryAdpter(Context context, int resource, List<DeliveryArea> objects) {
            super(context, resource, objects);
            resourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its label is reset, so every row view must contain
            // lblAreaName; an area named A with count 5 shows as "A (5)".
            if (convertView == null) {
                convertView = getRowView(parent.getContext(), parent, position);
            }
            DeliveryArea item = getItem(position);
            TextView lblarea = (TextView) convertView.findViewById(R.id.lblAreaName);
            lblarea.setText(item.getArea() + " (" + item.getCount() + ")");

            return convertView;
        }

        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resourceId, parent, false);
            return rowView;
        }
    }

    public void selectParty(final DeliveryArea area) {
        // Indexes into lstParty of the ticked rows; each dialog has its own set, so ticks never
        // carry over between openings.
        final Set<Integer> checkedPosition = new HashSet<Integer>();
        final List<DeliveryArea> lstParty = onAreaSelect(area);
        DialogInterface.OnClickListener potocol = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts, so closing the dialog any other way queues
                // nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (checkedPosition.size() > 0) {
                        // Every plan from one Done press gets this moment as its planned date,
                        // which is also the date passed to getPlanAreaExists.
                        Date d = Calendar.getInstance().getTime();
                        for (Integer i : checkedPosition) {
                            // A party that already has a plan for this user and date, saved or
                            // pending, is skipped, so pressing Done does not create a second plan for it.
                            Integer p = getDbService().getPlanAreaExists(uId, lstParty.get(i).getPartyId(), d);
                            if ((p != null && p > 0) || isPending(lstParty.get(i).getPartyId().intValue()))
                                continue;
                            TourPlanBean tour = new TourPlanBean();
                            tour.setPlannedDate(d);
                            tour.setUserId(uId);
                            tour.setPartyId(lstParty.get(i).getPartyId().intValue());
                            tour.setWorkAreaId(lstParty.get(i).getAreaId().intValue());
                            tour.setWorkArea(lstParty.get(i).getArea());
                            tour.setTitle(lstParty.get(i).getParty());
                            tour.setPartyType("C");
                            lstAdd.add(tour);
                        }
                    }
                    dialog.dismiss();
                }
            }
        };

        // Every row starts unticked; a label is the party name with the row's count, plus a second
        // line when plannedParties contains the party id.
        String[] items = new String[lstParty.size()];
        boolean[] selected = new boolean[lstParty.size()];
        int cnt = 0;
        for (DeliveryArea t : lstParty) {
            if (plannedParties.contains(t.getPartyId())) {
                items[cnt] = t.getParty() + " (" + t.getCount() + ") \n" + getString(R.string.already_planned);
            } else {
                items[cnt] = t.getParty() + " (" + t.getCount() + ")";
            }
            selected[cnt] = false;
            cnt++;
        }
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle(R.string.select_party_for_visit)
                .setPositiveButton(getResources().getString(R.string.done), potocol)
                .setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            checkedPosition.add(which);
                        } else {
                            checkedPosition.remove(which);
                        }
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * With no reportees it shows a message and finishes the activity; with exactly one its id
     * becomes uId; with several it shows a single-choice list that pre-selects the entry whose id
     * equals uId, or none when p stays -1.
     */
    public void selectUser() {
        final List<CodeValue> reportee = getDbService().getCodeValue("reportee");
        if (reportee.size() <= 0) {
            Toast.makeText(this, R.string.user_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (reportee.size() > 1) {
            String[] items = new String[reportee.size()];
            int cnt = 0;
            int p = -1;
            for (CodeValue t : reportee) {
                items[cnt] = t.getValue();
                if (uId == t.getCodeId()) p = cnt;
                cnt++;
            }
            final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            alt_bld.setTitle(R.string.select_user)
                    .setSingleChoiceItems(items, p, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing a user also reloads plannedParties for that user at the
                            // current time.
                            uId = reportee.get(which).getCodeId();
                            plannedParties.clear();
                            plannedParties.addAll(getDbService().getPlanParties(uId, Calendar.getInstance().getTime()));
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            uId = reportee.size() > 0 ? reportee.get(0).getCodeId() : 0;
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
