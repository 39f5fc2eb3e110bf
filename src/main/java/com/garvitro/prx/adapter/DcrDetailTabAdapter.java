package com.garvitro.prx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garvitro.prx.fragement.DcrDetailFragment;
import com.garvitro.prx.fragement.DcrMapFragment;

/**
 * Tabs of DcrDetailActivity: the visit list of the report (DcrDetailFragment) and the same visits
 * on a map (DcrMapFragment). Both read "userId" and "reportDate" from the launching intent's
 * extras.
 */
public class DcrDetailTabAdapter extends FragmentStatePagerAdapter {

    private static final Class<?>[] TABS = {DcrDetailFragment.class, DcrMapFragment.class};

    private final Context context;
    private final Intent intent;

    public DcrDetailTabAdapter(FragmentManager fm, Context context, Intent intent) {
        super(fm);
        this.context = context;
        this.intent = intent;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        return Fragment.instantiate(context, TABS[position].getName(), args);
    }

    @Override
    public int getCount() {
        return TABS.length;
    }
}
