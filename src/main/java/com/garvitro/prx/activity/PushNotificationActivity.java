/*
 * Shows the push notification fragment in the content area, passing the launching intent's extras
 * as its arguments, and adds it only when the container has none yet so a restored fragment is not
 * duplicated.
 */
package com.garvitro.prx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvitro.prx.fragement.PushNotificationFragment;

public class PushNotificationActivity extends AbstractActivity {

    @Override
    public void doCreate(Bundle savedInstanceState) {

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(android.R.id.content) == null) {
            PushNotificationFragment list = new PushNotificationFragment();
            list.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }
}
