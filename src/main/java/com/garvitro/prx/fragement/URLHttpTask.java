package com.garvitro.prx.fragement;

import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.RequestParam;
import com.garvitro.prx.util.general.StringPair;

import org.json.JSONObject;

/**
 * Posts a RequestParam's parameters straight to its own URL (a path relative to the server, such
 * as "ws/sync/crm/mclservice/save") instead of through ws/sync/get, and hands the JSON object the
 * server answers with to the result handler.
 */
public class URLHttpTask extends HttpTask<RequestParam, JSONObject> {

    public URLHttpTask(AbstractActivity context, boolean cancelable, boolean showProgress,
            Result<JSONObject> resultHandler) {
        super(context, cancelable, showProgress, resultHandler);
    }

    @Override
    protected JSONObject doInBackground(RequestParam... requestParam) {
        try {
            RequestParam param = requestParam[0];
            StringPair[] pairs = param.getParameters().toArray(new StringPair[0]);
            return (JSONObject) new HttpUtils(context.get().getMyApp()).postSecureArray(param.getUrl(), false, pairs);
        } catch (Throwable t) {
            t.printStackTrace();
            exception = t;
            return null;
        }
    }
}
