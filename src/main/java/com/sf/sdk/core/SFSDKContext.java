/*
 * One shared instance holds the application context and the parsed SDK config. Every getter reads
 * its value from that config on each call, so a later setConfig is seen at once. init must run
 * before the getters; otherwise they read an empty config and getServerConfig returns null. The
 * instance also carries state that the rest of the SDK shares: the server time sync, the platform
 * parameters, and the ThinkingData and Firebase data set by the app.
 */
package com.sf.sdk.core;

import android.content.Context;

import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.ServerConfig;
import com.sf.sdk.model.ServerTimeSync;
import com.sf.sdk.setting.ChannelInfo;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the application context and the SDK config read from assets/sf_config.json.
 */
public class SFSDKContext {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final SFSDKContext INSTANCE = new SFSDKContext();

    private Context context;
    private JSONObject config = new JSONObject();
    private ServerConfig serverConfig;
    private final ServerTimeSync serverTimeSync = new ServerTimeSync();
    private final Map<String, String> platformParams = new HashMap<>();
    private SFThinkingData thinkingData;
    private SFFirebaseData firebaseData;

    public static SFSDKContext getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and loads the config file. A missing or broken file leaves
     * an empty config, so getAppId is empty and init reports failure.
     */
    public void init(Context ctx) {
        // The application context is kept so that no activity is held, and the given context is
        // kept only when it has no application context.
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        try (InputStream in = context.getAssets().open("sf_config.json")) {
            // The \A delimiter makes Scanner read the whole file as one token; an empty file
            // throws here and ends in the catch.
            setConfig(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (Exception e) {
            Logger.exception("SFSDK", "The sdk config sf_config.json read failed.", e);
        }
    }

    public void setConfig(JSONObject json) {
        // Replaces the whole config, and absent domain keys become empty strings through
        // optString.
        config = json;
        serverConfig = new ServerConfig(json.optString("apiDomain"), json.optString("trackDomain"), json.optString("downloadDomain"));
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        // An absent key yields an empty string, never null.
        return config.optString("appId");
    }

    public String getAppKey() {
        return config.optString("appKey");
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public ServerTimeSync getServerTimeSync() {
        return serverTimeSync;
    }

    public String getGoogleWebClientId() {
        return config.optString("googleWebClientId");
    }

    public boolean isEmailLoginEnabled() {
        // Off unless the config sets it to true.
        return config.optBoolean("emailLogin", false);
    }

    public boolean isThinkingDataEnabled() {
        JSONObject td = config.optJSONObject("thinkingData");
        return td != null && td.optBoolean("enabled");
    }

    public ThinkingConfig getConfig() {
        JSONObject td = config.optJSONObject("thinkingData");
        // The ids are null when the section is missing, but empty strings when the section exists
        // without them.
        return td == null ? new ThinkingConfig(null, null) : new ThinkingConfig(td.optString("appId"), td.optString("serverUrl"));
    }

    /**
     * Null when the config has no community section.
     */
    public ChannelInfo.Community getChannelInfo() {
        JSONObject community = config.optJSONObject("community");
        if (community == null) {
            return null;
        }
        Map<String, String> links = new HashMap<>();
        JSONObject json = community.optJSONObject("links");
        if (json != null) {
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                // Each value is read as text, so a number in the config becomes its string form.
                links.put(key, json.optString(key));
            }
        }
        // enabled is false when absent.
        return new ChannelInfo.Community(community.optBoolean("enabled"), links);
    }

    public String getContactUrl() {
        return config.optString("contactUrl");
    }

    public boolean isFeatureSupported(String feature) {
        JSONArray features = config.optJSONArray("features");
        for (int i = 0; features != null && i < features.length(); i++) {
            // Matches exactly and case-sensitively, and a missing features array means that no
            // feature is supported.
            if (features.optString(i).equals(feature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A host-keyed section of the config, such as spareStaticDomains; empty when absent.
     */
    public JSONObject getHostConfig(String section) {
        JSONObject json = config.optJSONObject(section);
        // When the section is absent, each call returns a new empty object, so writes to it never
        // reach the config.
        return json == null ? new JSONObject() : json;
    }

    /**
     * Extra parameters from SFPlatform.setPlatform, added to every signed request.
     */
    public Map<String, String> getPlatformParams() {
        // Returns the live map, so changes made by callers are seen by every later reader.
        return platformParams;
    }

    public SFThinkingData getThinkingData() {
        // Null until setThinkingData is called.
        return thinkingData;
    }

    public void setThinkingData(SFThinkingData data) {
        thinkingData = data;
    }

    public SFFirebaseData getFirebaseData() {
        return firebaseData;
    }

    public void setFirebaseData(SFFirebaseData data) {
        firebaseData = data;
    }

    /**
     * The ThinkingData ids from the config.
     */
    public static class ThinkingConfig {
        private final String thinkingAppId;
        private final String thinkingServerUrl;

        ThinkingConfig(String appId, String serverUrl) {
            thinkingAppId = appId;
            thinkingServerUrl = serverUrl;
        }

        public String getThinkingAppId() {
            return thinkingAppId;
        }

        public String getThinkingServerUrl() {
            return thinkingServerUrl;
        }
    }
}
