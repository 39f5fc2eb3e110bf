package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First slide of the plan intro: today's date and, from the stored plan report, how many parties
 * it covers, how many are planned for today and how many were visited today.
 */
public class IntroFragment extends AbstractFragment {

    @Override
    protected int getResourceId() {
        return R.layout.fragment_intro;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        JSONArray report = getAppActivity().getPlanReport();
        Date today = Calendar.getInstance().getTime();
        int parties = report == null ? 0 : report.length();
        int planned = 0;
        int visited = 0;
        for (int i = 0; i < parties; i++) {
            JSONObject party = report.optJSONObject(i);
            if (party == null) {
                continue;
            }
            if (hasDay(party.optJSONArray("plans"), null, today)) {
                planned++;
            }
            if (hasDay(party.optJSONArray("visits"), "visitDate", today)) {
                visited++;
            }
        }
        ((TextView) getView().findViewById(R.id.txtDate)).setText(CommonUtils.formatDateForDisplay(today));
        ((TextView) getView().findViewById(R.id.txtPartyCount)).setText(getString(R.string.parties) + ": " + parties);
        ((TextView) getView().findViewById(R.id.txtPlanCount)).setText(getString(R.string.plan) + ": " + planned);
        ((TextView) getView().findViewById(R.id.txtVisitCount)).setText(getString(R.string.visited) + ": " + visited);
    }

    /**
     * Dates arrive as epoch milliseconds, either as the array values or under key in each entry.
     */
    private static boolean hasDay(JSONArray dates, String key, Date day) {
        if (dates == null) {
            return false;
        }
        for (int i = 0; i < dates.length(); i++) {
            JSONObject entry = key == null ? null : dates.optJSONObject(i);
            long time = key == null ? dates.optLong(i) : (entry == null ? 0 : entry.optLong(key));
            if (time > 0 && CommonUtils.compare(new Date(time), day) == 0) {
                return true;
            }
        }
        return false;
    }
}
