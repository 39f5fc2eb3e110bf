/*
 * On each token refresh, reads the new Firebase instance token and stores it in the app session as
 * "gcm_id", setting "gcm_refreshed" to true.
 */
package com.garvitro.prx.activity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garvitro.prx.app.App;

public class FCMRegistrationService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        ((App)FCMRegistrationService.this.getApplication()).getSessionHandler().putValue("gcm_id", refreshedToken);
        ((App)FCMRegistrationService.this.getApplication()).getSessionHandler().putValue("gcm_refreshed", true);
        super.onTokenRefresh();
    }
}
