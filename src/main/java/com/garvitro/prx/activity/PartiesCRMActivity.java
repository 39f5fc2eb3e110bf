/*
 * Fetches a CRM setup from the server for the party and setup ids in the intent, then shows a
 * CRMFragement built from the intent extras. doCreate starts a dated CRMActivity and calls
 * loadCRMSetup, which sends a request only while no setup is held. The request runs on the thread
 * pool, and its callback parses responseListObject, keeps the first setup and adds the fragment.
 * The public getters expose the setup, the CRM activity and the party collections.
 */
package com.garvitro.prx.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.R;
import com.garvitro.prx.fragement.CRMFragement;
import com.garvitro.prx.fragement.DialogHelper;
import com.garvitro.prx.fragement.HttpTask;
import com.garvitro.prx.fragement.PartyDeliveryHttpTask;
import com.garvitro.prx.model.CRMActivity;
import com.garvitro.prx.model.CRMSetup;
import com.garvitro.prx.model.PartiesCRMBean;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartiesCRMActivity extends AbstractActivity {
    private CRMActivity crmActivity;
    /**
     * Both collections start empty and are replaced only through their setters.
     */
    private Map<String, PartiesCRMBean> partiescrm = new HashMap<String, PartiesCRMBean>();
    private List<PartiesCRMBean> lstcrm = new ArrayList<PartiesCRMBean>();
    private String party;
    private Long partyId;
    private CRMSetup crmSetup;

    @Override
    public void doCreate(Bundle savedInstance) {
        crmActivity = new CRMActivity();
        crmActivity.setCrmDate(Calendar.getInstance().getTime());
        // A missing extra gives 0 for either id, and that 0 is still sent in the request query.
        partyId = getIntent().getLongExtra("contactid", 0);
        Long crmSetupId = getIntent().getLongExtra("crmSetupId", 0);
        loadCRMSetup(null, crmSetupId, partyId);
    }

    /**
     * The setup is stored before the fragment is added, so it is ready through getCrmSetup when
     * the fragment reads it.
     */
    private void openCRMScreen(CRMSetup crmSetup) {
        setCrmSetup(crmSetup);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new CRMFragement();
            fragment.setArguments(this.getIntent().getExtras());
            // Runs from a network callback that may arrive after the activity has saved its state,
            // where commit() would throw; commitAllowingStateLoss lets the commit go through.
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    private void loadCRMSetup(Long sessionId, Long crmSetupId, Long partyId) {
        // Once a setup is held, later calls send no request.
        if (getCrmSetup() == null) {
            // Replaces the CRMActivity made in doCreate with a fresh one that holds the party id.
            setCrmActivity(new CRMActivity());
            getCrmActivity().setPartyId(getPartyId());
            // For example, partyId 12 and crmSetupId 3 give
            // "mclservice/crmSetup?partyId=12&crmSetupId=3".
            RequestParam param = new RequestParam("mclservice/crmSetup?partyId=" + partyId + "&crmSetupId=" + crmSetupId);
            HttpTask.Result<JSONObject> result = new HttpTask.Result<JSONObject>() {
                @Override
                public void onException(Throwable error) {
                    DialogHelper.showError(PartiesCRMActivity.this, "Error", "Error geting CRM setup" + error.getMessage());
                }

                @Override
                public void onComplete(JSONObject result) {
                    List<CRMSetup> crmSetups = new ArrayList<CRMSetup>();
                    JSONArray data = new JSONArray();
                    try {
                        // Only the first parsed setup is used; an empty list shows a dialog asking
                        // the user to check with an admin.
                        crmSetups = SyncImpl.parseCRMSetup(result.getJSONArray("responseListObject"));
                        if (crmSetups.size() > 0) {
                            CRMSetup crmSetup2 = crmSetups.get(0);
                            openCRMScreen(crmSetup2);
                        } else
                            DialogHelper.showError(PartiesCRMActivity.this, "No  CRM Setup Found", "No CRM setup found !! please check with admin to create setup");
                    } catch (JSONException e) {
                        DialogHelper.showError(PartiesCRMActivity.this,
                                getResources().getString(R.string.error),
                                getResources().getString(R.string.error_while_geting_data)
                                        + e.getMessage());
                    }
                }
            };
            HttpTask<RequestParam, JSONObject> task = new PartyDeliveryHttpTask(this, false, true, result);

            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    param);
        }
    }

    public Map<String, PartiesCRMBean> getPartiescrm() {
        return partiescrm;
    }

    public void setPartiescrm(Map<String, PartiesCRMBean> partiescrm) {
        this.partiescrm = partiescrm;
    }

    public List<PartiesCRMBean> getLstcrm() {
        return lstcrm;
    }

    public void setLstcrm(List<PartiesCRMBean> lstcrm) {
        this.lstcrm = lstcrm;
    }

    public Long getPartyId() {
        return partyId;
    }

    public CRMSetup getCrmSetup() {
        return crmSetup;
    }

    public void setCrmSetup(CRMSetup crmSetup) {
        this.crmSetup = crmSetup;
    }

    public CRMActivity getCrmActivity() {
        return crmActivity;
    }

    public void setCrmActivity(CRMActivity crmActivity) {
        this.crmActivity = crmActivity;
    }

    @Override
    protected boolean enableHome() {
        // Unlike the other screens here, this one shows no home button.
        return false;
    }
}
