/*
 * Walks a JSONArray of objects one at a time: next() advances and caches the current object, and
 * the getters read keys from it. Before the first successful next(), getString returns an empty
 * string and getInt and getDate return null.
 */
package com.garvitro.prx.fragement;

import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONIterator {

    int index = -1;
    JSONObject object;
    JSONArray array;
    /**
     * Captured at construction, so elements added to the array later are not visited.
     */
    int length ;

    public JSONIterator(JSONArray array){
        this.array = array;
        this.length = array.length();
    }

    /**
     * Starting from index -1, the first call lands on element 0. At the end it returns false and
     * stays on the last object, and it throws if an element is not a JSON object.
     */
    public boolean next() throws JSONException{
        if(index+1<length){
            index ++;
            object = array.getJSONObject(index);
            return true;
        }
        return false;
    }

    public String getString(String key) throws JSONException{
        if(object!=null){
           return object.getString(key);
        }
        return "";
    }

    public Integer getInt(String  key) throws JSONException{
        if(object!=null){
            return object.getInt(key);
        }
        return null;
    }

    public Date getDate(String  key) throws JSONException{
        if(object!=null){
            return CommonUtils.toDate(object.getString(key));
        }
        return null;
    }

}
