package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.OrderDetailFragment;

/**
 * Hosts OrderDetailFragment for the server order given by the "orderId" extra.
 */
public class OrderDetailActivity extends AbstractActivity {

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            // Some callers put the id as an int; the fragment reads it as a long.
            Object orderId = args.get("orderId");
            if (orderId instanceof Number) {
                args.putLong("orderId", ((Number) orderId).longValue());
            }
            fragment = new OrderDetailFragment();
            fragment.setArguments(args);
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
