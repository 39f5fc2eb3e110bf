package com.garvitro.prx.util.general;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The server's reply envelope: "success", "message", and the payload in "responseObject" or
 * "responseListObject". Other fields are read with the usual JSONObject getters.
 */
public class JsonResponse extends JSONObject {

    public JsonResponse(JSONTokener tokener) throws JSONException {
        super(tokener);
    }

    public boolean isSucess() {
        return optBoolean("success");
    }

    /**
     * Null when the reply carries no message.
     */
    public String getMessage() {
        return isNull("message") ? null : optString("message");
    }

    /**
     * The payload as text, or null when there is none.
     */
    public String getResponseStr() {
        return isNull("responseObject") ? null : optString("responseObject");
    }

    public JSONObject getResponseObject() {
        return optJSONObject("responseObject");
    }

    public JSONArray getResponseListObject() {
        return optJSONArray("responseListObject");
    }
}
