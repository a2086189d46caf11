/*
 * Robolectric tests of the start path through AppActivity. The first builds the activity against
 * the test SF server and checks that init succeeded and the login page opened. The second logs in
 * as guest, keeps only the stored session, starts the game again and checks that it logs back in
 * without opening a page.
 */
package com.sf.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.store.AccountStore;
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
        // Index 0 is the first line logged under "AppActivity", so init success must come before
        // any other result.
        assertTrue(ShadowLog.getLogsForTag("AppActivity").get(0).msg.contains("init success"));
        // next fails unless the activity the game started last is LoginPage.
        LoginPage page = TestSupport.next(game, LoginPage.class);
        assertTrue(TestSupport.view(page, "sf_login_guest").isShown());
        Log.i("AppStartTest", "The login page is open: " + page.getClass().getName());
    }

    @Test
    public void savedSessionLogsInWithoutLoginPage() {
        AppActivity first = TestSupport.startGame();
        TestSupport.click(TestSupport.next(first, LoginPage.class), "sf_login_guest");
        TestSupport.waitLogged("AppActivity", "Login success");
        SFUser saved = AccountStore.getSession();
        // Whatever clearSession removes, the stored uid and token are then written back, so the
        // next start can only find the user through AccountStore.
        SFPlatformHolder.getInstance().clearSession();
        AccountStore.saveSession(saved);
        // Empties the started-activity queue so the final check sees only what the new game
        // starts.
        TestSupport.drainStarted();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        TestSupport.waitFor(() -> SFPlatformHolder.getInstance().getCurrentUser() != null);
        assertEquals(saved.getUid(), SFPlatformHolder.getInstance().getCurrentUser().getUid());
        // No activity started from this game means the stored session alone logged the user in.
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
