/*
 * Hosts the travel request list fragment as the whole content view and passes it the launch extras
 * as arguments.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.TravelRequestsListFragment;

public class TRFActivity extends AbstractActivity {

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);

        // The fragment is added only when none is attached, because after a configuration change
        // the fragment manager restores the previous one and adding again would stack a second
        // copy.
        if (fragment == null) {
            fragment = new TravelRequestsListFragment();
            fragment.setArguments(getIntent().getExtras());
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
