/*
 * Checks the ThinkingData and Firebase analytics plugins by reading their log output through
 * ShadowLog. SFPlatform calls reach every plugin registered with AccountTracker; tests that need a
 * single plugin replace the list with setPlugins before calling. count totals matching log lines
 * so a test can assert that an event went out exactly once.
 */
package com.sf.sdk.tracking;

import static com.sf.sdk.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.TestSupport;
import com.sf.sdk.analytics.ThinkingDataPlugin;
import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.log.Logger;
import com.sf.sdk.ui.activity.LoginPage;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ThinkingData and Firebase plugins as the app registers them at start.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Counts the lines under the tag whose message contains the text; no match gives 0.
     */
    private static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pluginsReportTheirInitAndTrackEachEvent() {
        // Both plugins log a success event at init carrying the plugin name and a time interval,
        // ThinkingData as JSON and Firebase as key=value pairs.
        assertTrue(logged("ThinkingAnalytics", "thinking_success") && logged("ThinkingAnalytics", "\"plugin\":\"ThinkingData\",")
                && logged("ThinkingAnalytics", "\"time_interval\":"));
        assertTrue(logged("FirebaseAnalytics", "firebase_success") && logged("FirebaseAnalytics", "plugin=Firebase,")
                && logged("FirebaseAnalytics", "time_interval="));
        Map<String, Object> params = new HashMap<>();
        params.put("item", "sword");
        final List<String> answers = new ArrayList<>();
        SFPlatform.getInstance().trackEvent("shop", "buy", params, new SFRequestListener() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onFailed(int code, String msg) {
                answers.add(code + " " + msg);
            }
        });
        TestSupport.waitFor(() -> !answers.isEmpty());
        // Settling after the first answer gives a late second answer time to arrive before the
        // single-answer check.
        TestSupport.settle();
        // One call, one answer, though both plugins send the event.
        assertEquals(Collections.singletonList("success"), answers);
        assertTrue(logged("ThinkingAnalytics", "Event shop_buy") && logged("ThinkingAnalytics", "\"item\":\"sword\""));
        assertTrue(logged("FirebaseAnalytics", "Logging event: shop_buy") && logged("FirebaseAnalytics", "item=sword"));
        SFPlatform.getInstance().completeTutorial("intro", "3");
        // completeTutorial logs tutorial_complete once per plugin.
        assertEquals(1, count("ThinkingAnalytics", "Event tutorial_complete"));
        assertEquals(1, count("FirebaseAnalytics", "Logging event: tutorial_complete"));
        // The exported data carries each library's own id.
        assertTrue(SFPlatform.getInstance().getThinkingData().toJson().contains(TDAnalytics.getDistinctId()));
        assertTrue(SFPlatform.getInstance().getFirebaseData().toJson().contains(
                FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getFirebaseInstanceId()));
    }

    @Test
    public void eventBeforeInitIsSentOnceAfterIt() {
        ThinkingDataPlugin plugin = new ThinkingDataPlugin();
        AccountTracker.getInstance().setPlugins(Collections.singletonList(plugin));
        SFPlatform.getInstance().trackEvent("early", "event", new HashMap<>());
        // The plugin is not initialized yet, so the event is held, not logged.
        assertFalse(logged("ThinkingAnalytics", "Event early_event"));
        plugin.init(RuntimeEnvironment.getApplication(), "ThinkingData");
        // init sends the held event exactly once.
        assertEquals(1, count("ThinkingAnalytics", "Event early_event"));
    }

    @Test
    public void loginLogoutDebugAndUserPropertiesReachThePlugins() {
        TestSupport.click(TestSupport.next(TestSupport.startGame(), LoginPage.class), "sf_login_guest");
        TestSupport.waitLogged("AppActivity", "Login success");
        String uid = SFPlatformHolder.getInstance().getCurrentUser().getUid();
        assertTrue(logged("ThinkingAnalytics", "Login " + uid) && logged("FirebaseAnalytics", "Setting user id: " + uid));
        // Debug mode sets the static Logger.debug and brings debug-level ThinkingData lines; it is
        // turned off again at the end because the flag is shared.
        SFPlatform.getInstance().setDebugMode(true);
        assertTrue(Logger.debug);
        SFPlatform.getInstance().thinkingUserProperties("set", "level", 5);
        assertTrue(logged("ThinkingAnalytics", "User set: {\"level\":5}"));
        boolean debugLog = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThinkingAnalytics")) {
            debugLog |= item.type == android.util.Log.DEBUG;
        }
        assertTrue(debugLog);
        SFPlatform.getInstance().setDebugMode(false);
        // A logout with a null activity still reaches the plugins, and Firebase clears its user id
        // to null.
        SFPlatform.getInstance().logout(null);
        assertTrue(logged("ThinkingAnalytics", "Logout") && logged("FirebaseAnalytics", "Setting user id: null"));
    }

    @Test
    public void disabledThinkingDataSendsNothing() throws Exception {
        // The disabled flag is set before init, so init logs that the plugin is off and the event
        // below is dropped.
        SFSDKContext.getInstance().setConfig(TestSupport.config().put("thinkingData", new JSONObject().put("enabled", false)));
        ThinkingDataPlugin plugin = new ThinkingDataPlugin();
        AccountTracker.getInstance().setPlugins(Collections.singletonList(plugin));
        plugin.init(RuntimeEnvironment.getApplication(), "ThinkingData");
        assertTrue(logged("SFSDK", "ThinkingData analytic plugin is not enabled."));
        SFPlatform.getInstance().trackEvent("shop", "sell", new HashMap<>());
        assertFalse(logged("ThinkingAnalytics", "shop_sell"));
    }
}
