/*
 * Hosts ApprovalReportFragment with the launch extras as its arguments, and holds a campaign map
 * that the fragment reads and replaces through the getter and setter.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.ApprovalReportFragment;
import com.garvitro.prx.model.MyCampaignBean;

import java.util.HashMap;
import java.util.Map;

public class ApprovalActivity extends AbstractActivity {

    /**
     * A map shared with the hosted fragment through getMyCampaign. setMyCampaign replaces the
     * whole map rather than merging into it.
     */
    private Map<String, MyCampaignBean> mycampaign = new HashMap<String, MyCampaignBean>();

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentById(android.R.id.content);
        // Adds the fragment only on first creation; after recreation the restored instance is
        // kept.
        if (fragment == null) {
            ApprovalReportFragment addPlanFragemnt = new ApprovalReportFragment();
            addPlanFragemnt.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, addPlanFragemnt).commit();
        }
    }

    public Map<String, MyCampaignBean> getMyCampaign() {
        return mycampaign;
    }

    public void setMyCampaign(Map<String, MyCampaignBean> mycampaign) {
        this.mycampaign = mycampaign;
    }

    @Override
    protected boolean enableHome() {
        // The home button is not enabled on this screen.
        return false;
    }

}
