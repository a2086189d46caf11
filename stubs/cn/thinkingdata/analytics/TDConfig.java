// Stand-in for ThinkingData's TDConfig: holds the context, app id and collector url.
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {
    final Context context;
    final String appId;
    final String serverUrl;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        // Holds only these three values, with none of the real config's other settings.
        return new TDConfig(context.getApplicationContext(), appId, serverUrl);
    }
}
