/*
 * Carries analytics identifiers and two property sets as plain fields and turns them into one JSON
 * string with toJson.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于应用层传ThinkingData参数的实体
 */
public class SFThinkingData {

    private String sdkVersion;
    private String deviceId;
    private String distinctId;
    private String localRegion;
    /**
     * These are kept as JSONObject so that toJson nests the properties as objects rather than
     * quoted strings. The getter returns this same instance, so changes made through it show in
     * the next toJson call.
     */
    private JSONObject superProperties;
    private JSONObject presetProperties;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public String getLocalRegion() {
        return localRegion;
    }

    public JSONObject getPresetProperties() {
        return presetProperties;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public JSONObject getSuperProperties() {
        return superProperties;
    }

    public void setDeviceId(String val) {
        deviceId = val;
    }

    public void setDistinctId(String val) {
        distinctId = val;
    }

    public void setLocalRegion(String val) {
        localRegion = val;
    }

    public void setPresetProperties(JSONObject val) {
        presetProperties = val;
    }

    public void setSdkVersion(String val) {
        sdkVersion = val;
    }

    public void setSuperProperties(JSONObject val) {
        superProperties = val;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so fields that were never set are
            // absent from the output rather than written as null.
            json.put("sdkVersion", sdkVersion);
            json.put("deviceId", deviceId);
            json.put("distinctId", distinctId);
            json.put("localRegion", localRegion);
            json.put("superProperties", superProperties);
            json.put("presetProperties", presetProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException is only logged, and the string built up to that point is still returned.
        return json.toString();
    }

}
