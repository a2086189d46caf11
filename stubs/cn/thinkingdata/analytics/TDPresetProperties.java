// Stand-in for ThinkingData's TDPresetProperties: device properties gathered by the stand-in TDAnalytics.
package cn.thinkingdata.analytics;

import org.json.JSONObject;

/**
 * Only the JSON view exists here, while the real class also exposes each preset as a public field.
 */
public class TDPresetProperties {
    private final JSONObject properties;

    TDPresetProperties(JSONObject properties) { this.properties = properties; }

    public JSONObject toEventPresetProperties() { return properties; }
}
