/*
 * Shows ExpenseDetailFragment, passing the launch extras as its arguments, and adds it only when
 * the container is empty so a restored fragment is not duplicated.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.ExpenseDetailFragment;

public class ExpenseDetailActivity extends AbstractActivity {

    FragmentManager fm;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(android.R.id.content) == null) {
            final ExpenseDetailFragment fragment = new ExpenseDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
