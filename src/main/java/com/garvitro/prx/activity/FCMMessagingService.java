package com.garvitro.prx.activity;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garvitro.prx.app.App;
import com.garvitro.prx.model.PushMsgBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Map;

/**
 * Receives push messages. The data carries title, message, type ("order", "dcr", ...), remoteId of
 * the referred record, userId and userName of the sender, reportDate and date (yyyyMMdd) and time
 * (HHmm). The message is stored (unread, the table's default) and the MESSAGE broadcast lets an open screen show it and
 * update its badge.
 */
public class FCMMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        PushMsgBean push = new PushMsgBean();
        push.setTitle(data.get("title"));
        push.setMessage(data.get("message"));
        push.setType(data.get("type"));
        push.setRemoteId(Integer.parseInt(data.get("remoteId")));
        push.setUserId(Long.parseLong(data.get("userId")));
        push.setUsername(data.get("userName"));
        push.setReportDate(CommonUtils.toDate(data.get("reportDate")));
        push.setNotifDate(CommonUtils.toDate(data.get("date")));
        push.setNotifTime(data.get("time"));
        App app = (App) getApplication();
        app.getDbService(hashCode()).insertUpdatePushMsg(push);
        app.releaseConnection(hashCode());

        Intent intent = new Intent("com.garvitro.prx.MESSAGE");
        intent.putExtra("popup", true);
        intent.putExtra("title", push.getTitle());
        intent.putExtra("message", push.getMessage());
        sendBroadcast(intent);
    }
}
