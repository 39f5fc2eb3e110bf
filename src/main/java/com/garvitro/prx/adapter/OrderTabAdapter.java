package com.garvitro.prx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garvitro.prx.fragement.OrderProductFragment;

/**
 * Pages of the order product picker: all products, products by category and products the party
 * ordered before. Each page gets the launching intent's extras plus its "tab".
 */
public class OrderTabAdapter extends FragmentStatePagerAdapter {

    private static final int[] TABS = {OrderProductFragment.TAB_ALL, OrderProductFragment.TAB_CATEGORY,
            OrderProductFragment.TAB_RECENT};

    private final Context context;
    private final Intent intent;

    public OrderTabAdapter(FragmentManager fm, Context context, Intent intent) {
        super(fm);
        this.context = context;
        this.intent = intent;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        args.putInt("tab", TABS[position]);
        return Fragment.instantiate(context, OrderProductFragment.class.getName(), args);
    }

    @Override
    public int getCount() {
        return TABS.length;
    }
}
