package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.TravelAllowanceFragment;
import com.garvitro.prx.model.TravelAllowanceBean;

/**
 * Hosts TravelAllowanceFragment, a new or stored (TRF_ID extra) travel request, and holds the
 * request being edited for it and its expense dialog.
 */
public class TravelAllowanceActivity extends AbstractActivity {

    private TravelAllowanceBean allowanceBean;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new TravelAllowanceFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public TravelAllowanceBean getAllowanceBean() {
        return allowanceBean;
    }

    public void setAllowanceBean(TravelAllowanceBean allowanceBean) {
        this.allowanceBean = allowanceBean;
    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
