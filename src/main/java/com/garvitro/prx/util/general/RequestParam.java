package com.garvitro.prx.util.general;

import com.garvitro.prx.exception.FunctionalException;

import java.util.ArrayList;
import java.util.List;

/**
 * A service path for ws/sync/get plus the form parameters sent with it (see HttpTask).
 */
public class RequestParam {
    private final String url;
    private final List<StringPair> parameters = new ArrayList<StringPair>();

    public RequestParam(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public List<StringPair> getParameters() {
        return parameters;
    }

    public void add(StringPair pair) {
        parameters.add(pair);
    }

    /**
     * The value is sent as its toString() text; a null value cannot be sent and is refused.
     */
    public void add(String key, Object value) throws FunctionalException {
        if (value == null) {
            throw new FunctionalException("No value for request parameter " + key);
        }
        parameters.add(new StringPair(key, value.toString()));
    }

    /**
     * Every request expects a JSON object reply.
     */
    public boolean isArray() {
        return false;
    }
}
