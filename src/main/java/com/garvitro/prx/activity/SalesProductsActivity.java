/*
 * Hosts SalesProductFragment as the whole content view and passes it the launching intent's extras
 * as its arguments. The fragment is added only when none is present yet, because after a
 * recreation the FragmentManager restores the existing one.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.SalesProductFragment;

import java.util.HashMap;
import java.util.Map;

public class SalesProductsActivity extends AbstractActivity {
    private Map<String, Integer> salesMap = new HashMap<String, Integer>();

    @Override
    public void doCreate(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new SalesProductFragment();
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
