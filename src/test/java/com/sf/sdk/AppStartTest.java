package com.sf.sdk;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.sf.sdk.ui.activity.LoginPage;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: the game activity inits billing and the SDK, which opens the login page. Also
 * the README's start command, which prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startInitsSdkAndOpensLoginPage() {
        TestSupport.server();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        TestSupport.settle();
        assertTrue(ShadowLog.getLogsForTag("AppActivity").get(0).msg.contains("init success"));
        LoginPage page = TestSupport.next(game, LoginPage.class);
        assertTrue(TestSupport.view(page, "sf_login_guest").isShown());
        Log.i("AppStartTest", "The login page is open: " + page.getClass().getName());
    }
}
