/*
 * Puts DcrSummaryReportFragment into the activity's content view, with the launching intent's
 * extras as its arguments, and keeps the Home button enabled.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.DcrSummaryReportFragment;

/**
 * Hosts the monthly call summary report (DcrSummaryReportFragment).
 */
public class DcrSummaryReportActivity extends AbstractActivity {

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        // After a recreation the restored fragment is already attached, so a new one is added only
        // when none is found.
        if (fragment == null) {
            fragment = new DcrSummaryReportFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
