/*
 * Shows a MySamplesFragment in the activity's content container and passes it the launching
 * intent's extras as arguments. It also holds a map of MyGiftBean objects keyed by string, which
 * callers reach through getMySample.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.MySamplesFragment;
import com.garvitro.prx.model.MyGiftBean;

import java.util.HashMap;
import java.util.Map;

public class MySamplesActivity extends AbstractActivity {

    private Map<String, MyGiftBean> mysample = new HashMap<String, MyGiftBean>();

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added only when the container is empty, so a recreated activity keeps
        // the fragment the system restored instead of stacking a second one.
        if (fragmentManager.findFragmentById(android.R.id.content) == null) {
            MySamplesFragment mySamplesFragment = new MySamplesFragment();
            mySamplesFragment.setArguments(getIntent().getExtras());
            fragmentManager.beginTransaction().add(android.R.id.content, mySamplesFragment).commit();
        }
    }

    @Override
    protected boolean enableHome() {
       return false;
    }

    /**
     * Returns the field's own map, so entries callers put into it stay for the activity's
     * lifetime.
     */
    public Map<String, MyGiftBean> getMySample() {
        return mysample;
    }
}
