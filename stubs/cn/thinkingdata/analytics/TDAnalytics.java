// Stand-in for ThinkingData's TDAnalytics: nothing is uploaded (no collector); it keeps ids and properties
// and logs events, logins and user property sets (tag "ThinkingAnalytics").
package cn.thinkingdata.analytics;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import java.util.*;
import org.json.JSONException;
import org.json.JSONObject;

public final class TDAnalytics {
    private static final String TAG = "ThinkingAnalytics";
    private static final JSONObject SUPER_PROPERTIES = new JSONObject();
    private static final JSONObject USER_PROPERTIES = new JSONObject();
    private static boolean logEnabled;
    private static String distinctId;
    private static String deviceId;
    private static String accountId;

    public static synchronized void init(TDConfig config) {
        debug("init " + config.appId);
        if (distinctId == null) distinctId = UUID.randomUUID().toString();
        deviceId = Settings.Secure.getString(config.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) deviceId = distinctId;
        Log.i(TAG, "Initialized " + config.appId + "; nothing is sent to " + config.serverUrl);
    }

    public static synchronized void enableLog(boolean enable) {
        logEnabled = enable;
        debug("enableLog " + enable);
    }

    public static synchronized void setSuperProperties(JSONObject p) {
        debug("setSuperProperties " + p);
        merge(SUPER_PROPERTIES, p, true);
    }

    public static synchronized JSONObject getSuperProperties() {
        return merge(new JSONObject(), SUPER_PROPERTIES, true);
    }

    /** Automatic tracking is not rebuilt: the call is only logged. */
    public static synchronized void enableAutoTrack(int types) { debug("enableAutoTrack " + types); }

    public static synchronized void login(String id) {
        debug("login " + id);
        accountId = id;
        Log.i(TAG, "Login " + id);
    }

    public static synchronized void logout() {
        debug("logout");
        accountId = null;
        Log.i(TAG, "Logout");
    }

    public static synchronized void track(String eventName, JSONObject properties) {
        debug("track " + eventName + " " + properties);
        if (distinctId == null) {
            Log.w(TAG, "Not initialized, event dropped: " + eventName);
            return;
        }
        JSONObject all = merge(getSuperProperties(), properties, true);
        Log.i(TAG, "Event " + eventName + " (distinct id " + distinctId + ", account " + accountId + "): " + all);
    }

    public static synchronized void userSet(JSONObject p) {
        debug("userSet " + p);
        Log.i(TAG, "User set: " + merge(USER_PROPERTIES, p, true));
    }

    /**
     * Kept only in this process's map, so a key set once in an earlier run can be set again here.
     * The real userSetOnce leaves any value already stored for the user.
     */
    public static synchronized void userSetOnce(JSONObject p) {
        debug("userSetOnce " + p);
        Log.i(TAG, "User set once: " + merge(USER_PROPERTIES, p, false));
    }

    public static synchronized String getDeviceId() { return deviceId; }

    public static synchronized String getDistinctId() { return distinctId; }

    public static String getLocalRegion() { return Locale.getDefault().getCountry(); }

    public static synchronized TDPresetProperties getPresetProperties() {
        // Only five presets are filled here, while the real preset properties also carry values
        // such as the bundle id, network type and screen size.
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("#device_id", deviceId);
        p.put("#os", "Android");
        p.put("#os_version", Build.VERSION.RELEASE);
        p.put("#device_model", Build.MODEL);
        p.put("#zone_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
        return new TDPresetProperties(new JSONObject(p));
    }

    private static void debug(String call) {
        if (logEnabled) Log.d(TAG, call);
    }

    private static JSONObject merge(JSONObject into, JSONObject from, boolean overwrite) {
        Iterator<String> keys = from == null ? Collections.<String>emptyIterator() : from.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                if (overwrite || !into.has(key)) into.put(key, from.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return into;
    }
}
