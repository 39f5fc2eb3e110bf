/*
 * Hosts one DcrDetailFragment in the window's content area and hands it the launching intent's
 * extras as its arguments; enableHome returns true.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.garvitro.prx.adapter.DcrDetailTabAdapter;
import com.garvitro.prx.fragement.DcrDetailFragment;

public class DcrDetailActivity extends AbstractActivity  {


    ViewPager viewPager;
    DcrDetailTabAdapter dcrDetailTabAdapter;

    FragmentManager fm;
    @Override
    protected void doCreate(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager has already restored the fragment, so
        // looking it up first avoids adding a second copy.
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new DcrDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }

    }
    @Override
    protected boolean enableHome() {
        return true;
    }
}
