package com.sf.sdk.data;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为的个性化数据的Data类
 */
public class SFHuaWeiData {

    private String aaid;
    private String dataUploadSite;
    private Map<String, String> userProfiles;

    public String getAaid() {
        return aaid;
    }

    public String getDataUploadSite() {
        return dataUploadSite;
    }

    public Map<String, String> getUserProfiles() {
        return userProfiles;
    }

    public void setAaid(String val) {
        aaid = val;
    }

    public void setDataUploadSite(String val) {
        dataUploadSite = val;
    }

    public void setUserProfiles(Map<String, String> val) {
        userProfiles = val;
    }

    /**
     * Serializes the three fields to a JSON string, the user profiles as a nested object.
     * JSONObject.put with a null value removes the key, so unset fields are left out of the output.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("aaid", aaid);
            json.put("dataUploadSite", dataUploadSite);
            json.put("userProfiles", userProfiles == null ? null : new JSONObject(userProfiles));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
