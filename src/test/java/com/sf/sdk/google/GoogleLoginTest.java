/*
 * Tests Google sign-in from the login page under Robolectric by clicking the Google button and
 * handing a result back to the intent the page started for a result. chooser walks the page's
 * queue of started-for-result intents until it reaches request code 100001, and signIn answers
 * that intent with RESULT_OK and a built account answer, or with RESULT_CANCELED and no data. Each
 * test reads the outcome from the game's log lines and from the current user held by
 * SFPlatformHolder.
 */
package com.sf.sdk.google;

import static com.sf.sdk.TestSupport.click;
import static com.sf.sdk.TestSupport.next;
import static com.sf.sdk.TestSupport.waitLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.TestSupport;
import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.ui.activity.LoginPage;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Google sign-in from the login page, with the account chooser's answer built by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    /**
     * Replaced by setUp before every test; later login, logout and switch calls pass this same
     * activity to SFPlatform.
     */
    private AppActivity game;

    @Before
    public void setUp() {
        game = TestSupport.startGame();
    }

    /**
     * Clicks the Google button and answers the chooser; null answers nothing (a cancel).
     */
    private LoginPage signIn(Intent answer) {
        LoginPage page = next(game, LoginPage.class);
        click(page, "sf_login_google");
        ShadowActivity.IntentForResult chooser = chooser(page);
        // The result code follows the answer: null sends RESULT_CANCELED with null data, and
        // anything else sends RESULT_OK with the answer as data.
        shadowOf(page).receiveResult(chooser.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        return page;
    }

    /**
     * The sign-in intent that the page started, skipping the pages started for results before it.
     */
    private static ShadowActivity.IntentForResult chooser(Activity page) {
        // getNextStartedActivityForResult removes each entry it returns, so earlier intents are
        // dropped; the loop ends with null when the queue runs out, which the no-client-id test
        // asserts on.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(page).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != 100001);
        return started;
    }

    @Test
    public void chosenAccountLogsInThroughServerAndLogoutSignsOut() {
        // A nanoTime-based Google id gives this sign-in an id no earlier run has used.
        LoginPage page = signIn(GoogleSignIn.buildChooserAnswer("g-" + System.nanoTime(), "Ann", "ann@gmail.example"));
        waitLogged("AppActivity", "Login success");
        String uid = SFPlatformHolder.getInstance().getCurrentUser().getUid();
        assertEquals(3, SFPlatformHolder.getInstance().getCurrentUser().getAccountType());
        // Each poll advances the main looper by 100 ms so delayed main-thread work can run until
        // the page finishes.
        TestSupport.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return page.isFinishing();
        });
        assertNotNull(GoogleSignIn.getLastSignedInAccount(page));

        SFPlatform.getInstance().logout(game);
        // Logging out of the SDK also clears the last signed-in Google account.
        assertNull(GoogleSignIn.getLastSignedInAccount(page));
        // A fixed id makes the next two sign-ins use the same Google account, so the second must
        // map back to the uid the first created.
        String googleId = "g-same";
        SFPlatform.getInstance().login(game);
        signIn(GoogleSignIn.buildChooserAnswer(googleId, "Bo", "bo@gmail.example"));
        TestSupport.waitFor(() -> SFPlatformHolder.getInstance().getCurrentUser() != null);
        String first = SFPlatformHolder.getInstance().getCurrentUser().getUid();
        assertFalse(first.equals(uid));
        SFPlatform.getInstance().switchAccount(game, 3);
        LoginPage again = next(game, LoginPage.class);
        // No click here: after switchAccount with 3, the new LoginPage starts the sign-in intent
        // by itself.
        ShadowActivity.IntentForResult chooser = chooser(again);
        shadowOf(again).receiveResult(chooser.intent, Activity.RESULT_OK, GoogleSignIn.buildChooserAnswer(googleId, "Bo", "bo@gmail.example"));
        TestSupport.waitFor(() -> SFPlatformHolder.getInstance().getCurrentUser() != null);
        assertEquals(first, SFPlatformHolder.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void cancelledChoiceFailsAndKeepsPageForOneLaterSignIn() {
        LoginPage page = signIn(null);
        // Cancelling reports code 1006 and carries the answer's status inside the message.
        waitLogged("AppActivity", "Login failed. code:1006; msg:[12501]");
        TestSupport.settle();
        // The page stays open after a cancel so the user can try again on it.
        assertFalse(page.isFinishing());
        assertNull(SFPlatformHolder.getInstance().getCurrentUser());
        // A second try on that page logs the game in once.
        click(page, "sf_login_google");
        shadowOf(page).receiveResult(chooser(page).intent, Activity.RESULT_OK, GoogleSignIn.buildChooserAnswer("g-" + System.nanoTime(), "Bo", "bo@gmail.example"));
        waitLogged("AppActivity", "Login success");
        TestSupport.settle();
        // Exactly one success line, so the cancelled attempt leaves no second success callback
        // behind for the retry.
        assertEquals(1, ShadowLog.getLogsForTag("AppActivity").stream().filter(item -> item.msg.contains("Login success")).count());
    }

    @Test
    public void noWebClientIdFailsWithoutChooser() throws Exception {
        // The empty client id is set before the game restarts so the new game reads it; with it,
        // no intent with the expected request code is started.
        SFSDKContext.getInstance().setConfig(TestSupport.config().put("googleWebClientId", ""));
        game = TestSupport.startGame();
        LoginPage page = next(game, LoginPage.class);
        click(page, "sf_login_google");
        assertTrue(TestSupport.logged("SFSDK", "Google login init failed."));
        assertNull(chooser(page));
    }
}
