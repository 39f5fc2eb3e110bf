package com.garvitro.prx.fragement;

import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.util.general.RequestParam;

import org.json.JSONObject;

/**
 * Sends a RequestParam through ws/sync/get (service=its URL plus its parameters) and hands the
 * JSON object the server answers with to the result handler.
 */
public class PartyDeliveryHttpTask extends HttpTask<RequestParam, JSONObject> {

    public PartyDeliveryHttpTask(AbstractActivity context, boolean cancelable, boolean showProgress,
            Result<JSONObject> resultHandler) {
        super(context, cancelable, showProgress, resultHandler);
    }
}
