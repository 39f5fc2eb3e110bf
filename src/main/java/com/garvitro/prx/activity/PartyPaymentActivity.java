/*
 * Shows a PartyPaymentFragment in the content view with the intent extras as arguments, adding it
 * only when none is present. It also holds a list of payment documents for the activity's
 * lifetime.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.PartyPaymentFragment;
import com.garvitro.prx.model.OrderFiles;

import java.util.ArrayList;
import java.util.List;

public class PartyPaymentActivity extends AbstractActivity {
    List<OrderFiles> docs = new ArrayList<>();


    /**
     * Returns the live list, so changes made through it are seen by every later caller.
     */
    public List<OrderFiles> getDocs() {
        return docs;
    }

    @Override
    public void doCreate(Bundle savedInstance) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new PartyPaymentFragment();
            fragment.setArguments(this.getIntent().getExtras());
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }

}
