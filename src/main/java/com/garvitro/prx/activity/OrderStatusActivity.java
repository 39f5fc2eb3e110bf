/*
 * Shows an OrderStatusFragment in the content view, passing the intent extras as its arguments,
 * with the home button on. The fragment is added only when none is present, so re-creating the
 * activity does not stack a second copy.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.OrderStatusFragment;

public class OrderStatusActivity extends AbstractActivity {

    @Override
    public void doCreate(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new OrderStatusFragment();
            fragment.setArguments(this.getIntent().getExtras());
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }

}
