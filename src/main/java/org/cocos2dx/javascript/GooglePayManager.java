/*
 * Links Google Play Billing to a Cocos2d-x script layer for one-time in-app products. init builds
 * the client with this object as the purchase listener and connects. pay looks up a product,
 * records its price and opens the purchase screen. onPurchasesUpdated passes each bought item to
 * handlePurchase, which stores it and asks the script to create a game order. The script then
 * calls googleCreateOrderOver, which consumes the stored purchase, reports the result and calls
 * queryHistory to pick up any further owned purchase. All state is static and shared, with single
 * slots for the current product and purchase. Every script call goes through runOnGLThread.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager implements PurchasesUpdatedListener {

    private static final String TAG = "[GooglePayManager]:===>";

    /**
     * billingClient and mActivity are null until init runs, so every static method here needs init
     * to have run first.
     */
    private static BillingClient billingClient;
    private static AppActivity mActivity;
    /**
     * This is the product id of the pay in progress. The details response is matched against it,
     * and it tags log messages. clearPurchase empties it after a consume.
     */
    private static String pubProductId = "";
    private static String pubSkuType = "";
    /**
     * This counts reconnect attempts after a disconnect. It is never reset, so the limit of six
     * applies across the client's whole life, not to each disconnect.
     */
    private static int retryTimes = 0;
    private static List<Purchase> historyList;

    /**
     * The price of the last product passed to pay, in micros (millionths of the currency unit),
     * with its currency code in payCurrency.
     */
    private static long payRevenue;
    private static String payCurrency;

    /**
     * The purchase waiting for the script to create its order. googleCreateOrderOver and the
     * consume callback read it.
     */
    private static Purchase pubPurchase;

    private static GooglePayManager instance;

    /**
     * This divisor turns micros into currency units: 4990000 micros / 1e6 = 4.99.
     */
    private static double baseRevenue = 1e6;

    private GooglePayManager() {
    }

    /**
     * The instance is created lazily on the first call.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }



    public void init(AppActivity activity) {
        GooglePayManager.mActivity = activity;

        // With enablePendingPurchases, pending purchases can be delivered. setListener(this) sends
        // purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        startConnectionBillingClient();
    }

    public void startConnectionBillingClient() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "billing connect success.");
                } else {
                    payLog("", "[支付]:链接商店失败" + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                    Log.i(TAG, "billing connect fail." + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // this is called when the billing client is disconnected. please try starting the connection again.
                Log.i(TAG, "billing disconnected.");
                // After a disconnect the client reconnects at once, with no delay, until the
                // shared count reaches six.
                if (retryTimes < 6) {
                    retryTimes++;
                    startConnectionBillingClient();
                }
            }
        });
    }


    /**
     * Returns true when any element of the array, read as a string, equals val. A null array gives
     * false.
     */
    private static boolean isContain(JSONArray js, String val) throws JSONException {
        if (js == null) return false;
        for (int i = 0; i < js.length(); i++) {
            if (js.getString(i).equals(val)) return true;
        }
        return false;
    }

    private static void queryHistory() {
        Log.i(TAG, "queryHistory");
        // Purchase history only acts as a gate here: when it succeeds with a non-null list, the
        // currently owned purchases are queried.
        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType( BillingClient.ProductType.INAPP)
                        .build();
        billingClient.queryPurchaseHistoryAsync(
                queryPurchaseHistoryParams,
                new PurchaseHistoryResponseListener() {
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> pur) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && pur != null) {
                            Log.i(TAG, "his:" + pur.toString());
                            billingClient.queryPurchasesAsync(
                                    QueryPurchasesParams.newBuilder()
                                            .setProductType(BillingClient.ProductType.INAPP).build(),
                                    new PurchasesResponseListener() {
                                        public void onQueryPurchasesResponse(BillingResult billingResult,
                                                                             List<Purchase> p) {
                                            Log.i(TAG, "补单长度：" + p.size());
                                            Log.i(TAG, "补单详情:" + p.toString());
                                            // Only the first owned purchase is handled. Its
                                            // consume calls queryHistory again, so several
                                            // unconsumed purchases are worked through one per
                                            // consume.
                                            if (p.size()>0){
                                                handlePurchase(p.get(0));
                                            }

                                        }
                                    }
                            );
                        }
                    }
                }
        );
    }

    private static void clearPurchase() {
        Log.i(TAG, "billing clear. ");
        pubProductId = "";
        pubSkuType = "";
    }

    public static void pay(String prodId) {
        // The product id is stored before the async query, because the callback matches against
        // pubProductId as it is when the response arrives.
        pubSkuType = BillingClient.ProductType.INAPP;
        pubProductId = prodId;
        Log.i(TAG, "billing start:" + pubProductId);

        List<QueryProductDetailsParams.Product> pro = new ArrayList<>();
        pro.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(prodId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(pro)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                    for (ProductDetails productDetails : productDetailsList) {
                        // If the response has no product with this id, the loop ends without
                        // opening the purchase screen or calling payOver.
                        if (productDetails.getProductId().equals(pubProductId)) {
                            Log.i(TAG, productDetails.toString());
                            // One-time offer details are read for the price. This value is what
                            // handlePurchase later reports as revenue.
                            payRevenue = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                            payCurrency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();

                            List<BillingFlowParams.ProductDetailsParams> fs = new ArrayList<>();
                            BillingFlowParams.ProductDetailsParams flow = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
                            fs.add(flow);
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(fs)
                                    .build();

                            // Launch the billing flow
                            BillingResult flowLaunch = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                            Log.i(TAG, "getResponseCode:" + flowLaunch.getResponseCode());
                            Log.i(TAG, "getDebugMessage:" + flowLaunch.getDebugMessage());
                            // An OK result only means the purchase screen opened. The purchase
                            // outcome arrives later in onPurchasesUpdated.
                            if (flowLaunch.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.i(TAG, "billing launch billing flow success. ");
                            } else {
                                Log.i(TAG, "billing launch billing flow failed.  code:" + flowLaunch.getResponseCode());
                                payLog(pubProductId, "[支付]:唤起支付错误" + flowLaunch.getResponseCode());
                                payOver();
                            }
                            return;
                        }
                    }
                } else {
                    Log.i(TAG, "billing query SKU details failed:" + billingResult.getResponseCode());
                    payLog(pubProductId, "[支付]:查询商品错误" + billingResult.getResponseCode());
                    payOver();
                }
            }
        });
    }

    /**
     * Each bought item goes to handlePurchase; a cancel or an error ends the pay.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list does not match either of the first two branches, so it is
        // reported as a failure and ends the pay.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            payLog(pubProductId, "[支付]:取消支付");
            payOver();
        } else {
            payLog(pubProductId, "[支付]:支付失败" + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            payOver();
        }
    }


    /**
     * The script calls this once it has created the order for the purchase passed in
     * googleCreateOrder. It does nothing if no purchase is stored.
     */
    public static void googleCreateOrderOver() {
        if (pubPurchase == null) {
            Log.i(TAG, "pubPurchase=null");
            return;
        }
        consume(pubPurchase.getPurchaseToken(), pubPurchase.getOrderId());
    }

    public static void consume(String purchaseToken, String orderId) {
        //消耗商品
        Log.i(TAG, "消耗商品");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // Consuming the purchase lets the same one-time product be bought again. The callback
        // reads pubPurchase, not its token argument, for what it reports.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.i(TAG, billingResult.getDebugMessage());
                Log.i(TAG, "purchaseToken1" + pubPurchase.getPurchaseToken());
                Log.i(TAG, "purchaseToken2" + purchaseToken);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // On success, the script receives the purchase signature and the purchase
                    // JSON, parsed so that it is nested as an object rather than a string.
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("signature", pubPurchase.getSignature());
                                JSONObject purchaseData = new JSONObject(pubPurchase.getOriginalJson());
                                pubPurchase.isAutoRenewing();
                                Log.i(TAG, pubPurchase.getOriginalJson());
                                data.put("originalJson", purchaseData);
                                Cocos2dxJavascriptJavaBridge.evalString("NativeToJs.googleConsumeSuccess('" + data.toString() + "')");
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }

                        }
                    });
                    payLog(pubProductId, "[支付]:消耗成功");
                    payOver();

                } else {
                    payLog(pubProductId, "[支付]:消耗失败");
                    payOver();
                }
                // Whatever the consume outcome, payOver is called, the current product is cleared
                // and owned purchases are queried again for any left unconsumed.
                clearPurchase();
                queryHistory();
            }
        });
    }

    public static void payLog(String goods_id, String msg) {
        Log.i(TAG, goods_id+":"+msg);
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The message text comes first and the product id is appended, with no
                    // separator.
                    Cocos2dxJavascriptJavaBridge.evalString("NativeToJs.googlePayLog('" + msg + goods_id + "')");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * This tells the script the pay flow has ended, whether by success, cancel or error. Every
     * failure branch above calls it.
     */
    public static void payOver() {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString("NativeToJs.googlePayOver()");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * keys must be a JSON array of product ids, such as ["gem_small","gem_big"]. If it is
     * malformed, the JSONArray constructor throws before any query is sent.
     */
    public static void getGoodsInfo(String keys) throws JSONException {

        List<QueryProductDetailsParams.Product> pns = new ArrayList<>();
        JSONArray data = new JSONArray(keys);
        Log.i(TAG, keys);
        for (int i = 0; i < data.length(); i++) {
            pns.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(data.getString(i))
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams prams = QueryProductDetailsParams
                .newBuilder()
                .setProductList(pns)
                .build();

        billingClient.queryProductDetailsAsync(prams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                    Log.i(TAG, productDetailsList.toString());
                    List<JSONObject> arrays = new ArrayList<>();
                    for (ProductDetails skuDetails : productDetailsList) {
                        JSONObject obj = new JSONObject();
                        // If a JSONException occurs, the fields already put stay in the object,
                        // and it is still added to the result.
                        try {
                            obj.put("productKey", skuDetails.getProductId());
                            obj.put("formattedPrice", skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            obj.put("priceAmountMicros", skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                            obj.put("priceCurrencyCode",skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        } catch (JSONException e) {
                            Log.i(TAG, e + "");
                        }
                        arrays.add(obj);
                    }

                    JSONArray jsonArray = new JSONArray(arrays);
                    Log.i(TAG, jsonArray.toString());

                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The script receives one entry per returned product, with
                                // productKey, formattedPrice, priceAmountMicros and
                                // priceCurrencyCode.
                                Cocos2dxJavascriptJavaBridge.evalString("NativeToJs.resProductConf('" + jsonArray.toString() + "')");
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }

                        }
                    });
                    return;
                }

                Log.i(TAG, "billing query SKU details failed:" + billingResult.getResponseCode());
                // A failed lookup is reported through payLog, tagged with pubProductId, which is
                // empty when no pay is in progress. payOver is not called here.
                payLog(pubProductId, "[支付]:查询商品错误" + billingResult.getResponseCode());
                return;
            }
        });

    }
    private static void sendIgnoreOrdersFB(String originalJson) throws JSONException {

    }

    private static void sendIgnoreOrdersAF(String originalJson) throws JSONException {

    }

    /**
     * Keeps the purchase for googleCreateOrderOver and hands it to the script, which creates the
     * game order and then calls googleCreateOrderOver to consume it.
     */
    private static void handlePurchase(Purchase purchase){
        // The stored purchase is replaced on each call, so only the latest one can be consumed
        // through googleCreateOrderOver.
        pubPurchase = purchase;
        Log.i(TAG, "handlePurchase:" + purchase.getOriginalJson());
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject();
                    // Only the first product id of the purchase is sent.
                    data.put("productId", purchase.getProducts().get(0));
                    data.put("orderId", purchase.getOrderId());
                    data.put("purchaseToken", purchase.getPurchaseToken());
                    // Revenue and currency come from the last pay call, not from this purchase. A
                    // purchase replayed by queryHistory gets whatever product pay last queried, or
                    // 0 and null if pay never ran.
                    data.put("revenue", payRevenue / baseRevenue);
                    data.put("currency", payCurrency);
                    Cocos2dxJavascriptJavaBridge.evalString("NativeToJs.googleCreateOrder('" + data.toString() + "')");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
