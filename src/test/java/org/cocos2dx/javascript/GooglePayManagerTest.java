/*
 * Calls GooglePayManager's static entry points with the game running and checks only the script
 * calls it produces, read back from the log. The cases are product lookups, a cancelled purchase,
 * an unknown product, and a paid purchase finished by googleCreateOrderOver. Whether a flow pays
 * depends on BillingClient's static paying flag, so a test that turns it on relies on tearDown to
 * turn it off.
 */
package org.cocos2dx.javascript;

import static com.sf.sdk.TestSupport.logged;
import static com.sf.sdk.TestSupport.waitLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.sf.sdk.TestSupport;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's billing bridge against the Play Billing stand-in; the script sees what evalString
 * logs under "Cocos2dxJs".
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {

    @Before
    public void setUp() {
        TestSupport.startGame();
    }

    @After
    public void tearDown() {
        // paying is static and outlives the test, so without this reset a paying test would make
        // later tests' flows pay too.
        BillingClient.setPaying(false);
    }

    @Test
    public void goodsInfoSendsPricesAndBadKeysSendNothing() throws Exception {
        GooglePayManager.getGoodsInfo("[\"gem_1\",\"gem_2\"]");
        waitLogged("Cocos2dxJs", "NativeToJs.resProductConf(");
        // $0.99 appears as 990000 because priceAmountMicros is the price times one million: 0.99 ×
        // 1,000,000 = 990,000.
        assertTrue(logged("Cocos2dxJs", "\"productKey\":\"gem_1\",\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000"));
        assertTrue(logged("Cocos2dxJs", "\"productKey\":\"gem_2\""));
        // The log is cleared so that the empty-log check below sees only what the bad call
        // produced.
        ShadowLog.clear();
        try {
            // A bare key that is not a JSON array must throw JSONException, and no script call may
            // follow it.
            GooglePayManager.getGoodsInfo("gem_1");
            throw new AssertionError("no JSONException");
        } catch (JSONException expected) {
            TestSupport.settle();
            assertTrue(ShadowLog.getLogsForTag("Cocos2dxJs").isEmpty());
        }
    }

    @Test
    public void unpaidFlowEndsAndUnknownProductSendsNothing() {
        GooglePayManager.pay("gem_1");
        waitLogged("Cocos2dxJs", "NativeToJs.googlePayOver()");
        // With paying off the flow ends as cancelled. The manager reports a cancel log line and
        // then googlePayOver, and never asks the script to create an order.
        assertTrue(logged("Cocos2dxJs", "NativeToJs.googlePayLog('[支付]:取消支付gem_1')"));
        assertFalse(logged("Cocos2dxJs", "googleCreateOrder("));
        ShadowLog.clear();
        // An id missing from the catalogue must produce no script call at all.
        GooglePayManager.pay("no_such_item");
        TestSupport.settle();
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxJs").isEmpty());
    }

    @Test
    public void paidItemReachesScriptAndIsConsumedOnOrderOver() {
        BillingClient.setPaying(true);
        GooglePayManager.pay("gem_2");
        waitLogged("Cocos2dxJs", "NativeToJs.googleCreateOrder(");
        assertTrue(logged("Cocos2dxJs", "\"productId\":\"gem_2\"") && logged("Cocos2dxJs", "\"revenue\":4.99"));
        // The paid flow stops at googleCreateOrder; googlePayOver may only come after
        // googleCreateOrderOver is called.
        assertFalse(logged("Cocos2dxJs", "googlePayOver"));
        GooglePayManager.googleCreateOrderOver();
        waitLogged("Cocos2dxJs", "NativeToJs.googlePayOver()");
        java.util.List<ShadowLog.LogItem> script = ShadowLog.getLogsForTag("Cocos2dxJs");
        // Finds the index of the last googleConsumeSuccess line. It stays -1 when there is none,
        // and script.get(-1) then fails the test with an exception.
        int consumed = -1;
        for (int i = 0; i < script.size(); i++) {
            consumed = script.get(i).msg.contains("googleConsumeSuccess") ? i : consumed;
        }
        assertTrue(script.get(consumed).msg.contains("\"signature\":") && script.get(consumed).msg.contains("\"originalJson\":{"));
        // The consume report must come before the final googlePayOver line, so consuming happens
        // before the flow is reported over.
        assertTrue(script.get(script.size() - 1).msg.contains("googlePayOver") && consumed < script.size() - 1);
        // Exactly one consume report: the purchase is consumed once, not again on later calls.
        assertEquals(1, ShadowLog.getLogsForTag("Cocos2dxJs").stream().filter(i -> i.msg.contains("googleConsumeSuccess")).count());
    }
}
