/*
 * Mutable holder for three Firebase identifiers, which toJson turns into a JSON string.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于应用层传Firebase参数的实体
 */
public class SFFirebaseData {

    private String firebaseInstanceId;
    /**
     * A boxed Long, so an unset session id stays null and is left out of the JSON instead of being
     * written as 0.
     */
    private Long sessionId;
    private String appInstanceId;

    public String getFirebaseInstanceId() {
        return firebaseInstanceId;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public void setFirebaseInstanceId(String val) {
        firebaseInstanceId = val;
    }

    public void setSessionId(Long val) {
        sessionId = val;
    }

    public void setAppInstanceId(String val) {
        appInstanceId = val;
    }

    /**
     * Unset fields are left out, as in SFThinkingData.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("firebaseInstanceId", firebaseInstanceId);
            json.put("sessionId", sessionId);
            json.put("appInstanceId", appInstanceId);
        } catch (JSONException e) {
            // A failed put is only printed, and the fields added before it are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
