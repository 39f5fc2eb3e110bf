/*
 * Shows ExpenseReportFragment with the launch extras as arguments, adding it only into an empty
 * container so recreation keeps the restored fragment; the home button is enabled.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.ExpenseReportFragment;

public class ExpenseReportActivity extends AbstractActivity {
    @Override
    public void doCreate(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();

        if (fm.findFragmentById(android.R.id.content) == null){
            ExpenseReportFragment fragment = new ExpenseReportFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }

}
