/*
 * Calls SFPlatform's public API on a started AppActivity and checks the answers against the server
 * TestSupport runs. Most calls answer through a TestSupport.Result whose await yields a code, a
 * message and a value; pay outcomes are read from AppActivity's log lines instead. loggedInGame
 * logs in as a guest so user-bound calls have a current user, and order builds a fixed order in
 * which only the product id changes. The ANDROID_ID in Settings.Secure is set before login because
 * it decides which guest user, and therefore which orders and refunds, the server ties to the
 * session.
 */
package com.sf.sdk.impl;

import static com.sf.sdk.TestSupport.waitLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.TestSupport;
import com.sf.sdk.TestSupport.Result;
import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.data.SFHuaWeiData;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.ui.activity.LoginPage;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * SFPlatform calls on the running game's client, against the SF server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformApiTest {

    /**
     * The singleton shared by every test in the class.
     */
    private final SFPlatform sdk = SFPlatform.getInstance();

    private AppActivity loggedInGame() {
        AppActivity game = TestSupport.startGame();
        // Clicking the guest button and waiting for the success log ensures a current user is set
        // before the game is returned.
        TestSupport.click(TestSupport.next(game, LoginPage.class), "sf_login_guest");
        waitLogged("AppActivity", "Login success");
        return game;
    }

    /**
     * Price, currency and CP order id stay fixed; the product id alone picks the outcome in the
     * pay test (gem_1 fails, gem_404 is unknown, gem_3 succeeds while paying is on).
     */
    private static SFOrder order(String productId) {
        SFOrder order = new SFOrder();
        order.setProductID(productId);
        order.setPrice(99);
        order.setCurrency("USD");
        order.setCpOrderID("cp-1");
        return order;
    }

    @Test
    public void userCallsFailWithoutLogin() {
        AppActivity game = TestSupport.startGame();
        Result<Object> submit = new Result<>();
        sdk.submit(game, new SFRoleData(), submit);
        // Every user-bound call answers -2 without a login; pay reports the same code through the
        // log.
        assertEquals(-2, submit.await().code);
        Result<Object> profile = new Result<>();
        // The raw cast lets a Result<Object> stand in where a typed listener is expected.
        sdk.queryProfile(game, (Result) profile);
        assertEquals(-2, profile.await().code);
        sdk.pay(game, order("gem_1"));
        waitLogged("AppActivity", "Pay failed. code:-2");
    }

    @Test
    public void serverCallsAnswerForTheUser() {
        AppActivity game = loggedInGame();
        SFRoleData role = new SFRoleData();
        role.setRoleID("r1");
        role.setServerID("s1");
        Result<Object> submit = new Result<>();
        sdk.submit(game, role, submit);
        assertEquals(0, submit.await().code);
        Result<com.sf.sdk.data.SFProfile> profile = new Result<>();
        sdk.queryProfile(game, profile);
        assertEquals(SFPlatformHolder.getInstance().getCurrentUser().getUid(), profile.await().value.getUid());
        Result<java.util.List<com.sf.sdk.data.SFAccount>> accounts = new Result<>();
        sdk.linkDetails(accounts);
        // A guest login lists one linked account, and its type is 1.
        assertEquals(1, accounts.await().value.get(0).getType());
        Result<com.sf.sdk.data.SFRefund> refund = new Result<>();
        sdk.checkRefund(game, refund);
        assertFalse(refund.await().value.hasRefund());
        Result<Boolean> thirdPay = new Result<>();
        sdk.checkThirdPay(game, thirdPay);
        assertTrue(thirdPay.await().value);
        // Clearing earlier started intents makes the wait below see only the one openThirdPay
        // starts.
        TestSupport.drainStarted();
        sdk.openThirdPay(order("gem_1"));
        // The web pay intent is started from the application, not the game activity, so the
        // application's shadow is checked.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().contains("/pay/web?productID=gem_1"));
        // Two calls for the same user give registered and then already_registered, so the server
        // keeps that state per user.
        for (String expected : new String[]{"registered", "already_registered"}) {
            Result<String> prereg = new Result<>();
            sdk.preRegistration(game, prereg);
            assertEquals(expected, prereg.await().value);
        }
        Result<Boolean> review = new Result<>();
        sdk.launchGameCustomReview(4.5f, "fun", review);
        assertTrue(review.await().value);
        Result<Boolean> badReview = new Result<>();
        sdk.launchGameCustomReview(9f, "", badReview);
        // A rating of 9 with empty text fails with 1001, while 4.5 with text succeeds.
        assertEquals(1001, badReview.await().code);
    }

    @Test
    public void payCreatesOrderAndVerifiesThePurchase() {
        // Set before login so the guest user belongs to device-buyer.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-buyer");
        AppActivity game = loggedInGame();
        sdk.pay(game, order("gem_1"));
        waitLogged("AppActivity", "Pay failed. code:1");
        sdk.pay(game, order("gem_404"));
        waitLogged("AppActivity", "Pay failed. code:-1; msg:The product gem_404 is not available.");
        // The purchase completes only while BillingClient paying is on; it is turned off again
        // right after because the flag is static.
        BillingClient.setPaying(true);
        SFOrder order = order("gem_3");
        sdk.pay(game, order);
        waitLogged("AppActivity", "Pay success");
        BillingClient.setPaying(false);
        assertEquals("success", order.getOrderResult().getOrderResult());
        assertEquals("gem_3", order.getOrderResult().getRealProductID());
        // The server's order id begins with SF, unlike the cp-1 id the game sent.
        assertTrue(order.getOrderResult().getOrderID().startsWith("SF"));
        // The store refunds it: the buyer's check finds the order, another user's does not.
        assertTrue(TestSupport.server().refund(order.getOrderResult().getOrderID()));
        Result<com.sf.sdk.data.SFRefund> refund = new Result<>();
        sdk.checkRefund(game, refund);
        assertEquals(Arrays.asList(order.getOrderResult().getOrderID()), refund.await().value.getOrderIds());
        // A new device id before switching makes the next guest login a different user, who must
        // not see the buyer's refund.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-other");
        TestSupport.drainStarted();
        sdk.switchAccount(game);
        TestSupport.click(TestSupport.next(game, LoginPage.class), "sf_login_guest");
        TestSupport.waitFor(() -> SFPlatformHolder.getInstance().getCurrentUser() != null);
        Result<com.sf.sdk.data.SFRefund> otherRefund = new Result<>();
        sdk.checkRefund(game, otherRefund);
        assertFalse(otherRefund.await().value.hasRefund());
    }

    @Test
    public void intentsConfigAndDevice() throws Exception {
        // Set before the activity is built so getDeviceID returns device-7.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("brawlknight://gift?code=1"));
        AppActivity game = Robolectric.buildActivity(AppActivity.class, link).setup().get();
        Result<com.sf.sdk.data.SFDeepLink> deepLink = new Result<>();
        // The listener is registered after the launching link was delivered, yet it still receives
        // that link.
        sdk.setDeepLinkListener(deepLink);
        assertEquals("brawlknight://gift?code=1", deepLink.await().value.getLink());
        sdk.openWebUrl(game, "https://news.example/1", "News");
        assertEquals("https://news.example/1", shadowOf(game).getNextStartedActivity().getDataString());
        SFShareContent content = new SFShareContent();
        content.setTitle("Brawl");
        content.setText("Join me");
        content.setUrl("https://brawl.example");
        Result<Object> share = new Result<>();
        sdk.shareNative(game, content, share);
        // shareNative wraps the share intent in a chooser, while sharePlatform puts the text and
        // the URL, joined by one space, into EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());
        sdk.sharePlatform(game, content, share);
        assertEquals("Join me https://brawl.example", shadowOf(game).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        Result<Boolean> review = new Result<>();
        sdk.launchInAppReview(game, review);
        assertEquals("market://details?id=com.dranelio.anr.brawlknight", shadowOf(game).getNextStartedActivity().getDataString());
        Result<Object> community = new Result<>();
        sdk.community("discord", community);
        assertEquals(0, community.await().code);
        sdk.community("tiktok", community);
        // The same Result is reused and read without await, so the -1 answer for the unsupported
        // name must arrive before community returns.
        assertEquals(-1, community.code);
        assertTrue(sdk.isFeatureSupported("firebase") && !sdk.isFeatureSupported("facebook") && sdk.isCommunitySupported("discord"));
        assertTrue(sdk.isSocialLoginOpen(3) && !sdk.isSocialLoginOpen(5));
        assertEquals("cdn2.brawlknight.example", sdk.getGameStaticDomainWhenError("cdn.brawlknight.example"));
        assertEquals("api2.brawlknight.example", sdk.getGameServerDomainWhenOtherError("api.brawlknight.example"));
        assertEquals(Arrays.asList("192.0.2.10", "192.0.2.11"), sdk.getGameServerIpWhenSSLError("api.brawlknight.example"));
        assertEquals(Arrays.asList("198.51.100.20"), sdk.getGameServerIpWhenUnknownHost("api.brawlknight.example"));
        // A host with no configured fallback gives an empty list, not null.
        assertTrue(sdk.getGameServerIpWhenUnknownHost("other.example").isEmpty());
        assertEquals("device-7", sdk.getDeviceID());
        // The advertising id is filled in asynchronously, so the test polls for it.
        TestSupport.waitFor(() -> sdk.getAdvertisingId() != null);
        Result<Object> friends = new Result<>();
        sdk.queryFacebookFriends((Result) friends);
        assertEquals(-1, friends.await().code);
        assertNull(sdk.getAppsFlyerData());
        SFHuaWeiData huaWei = new SFHuaWeiData();
        huaWei.setUserProfiles(java.util.Collections.singletonMap("level", "7"));
        // toJson nests the user profiles as a JSON object keyed by profile name.
        assertEquals("7", new JSONObject(huaWei.toJson()).getJSONObject("userProfiles").getString("level"));

        // An empty config makes SDK init fail when the next game starts.
        SFSDKContext.getInstance().setConfig(new JSONObject());
        TestSupport.startGame();
        assertTrue(TestSupport.logged("AppActivity", "SF sdk init failed."));
    }
}
