/*
 * Holds the one SDK client instance and its shared state: the game's listener, the logged-in user,
 * the sign-in handlers by type, the billing client and the order being paid. init must run first;
 * it checks the config, registers Google sign-in under type 3, connects billing and fetches the
 * advertising id in the background. Login results from the pages come back through onLoginSuccess
 * and its siblings, which update the user and saved session before telling the game. Calls for the
 * logged-in user go through userPost with an Answer that returns on the main thread, and payment
 * runs create order, Play purchase, server verify, consume.
 */
package com.sf.sdk.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import cn.thinkingdata.analytics.TDAnalytics;

import com.sf.sdk.SFFirebaseMessagingListener;
import com.sf.sdk.SFLocaleCurrencyListener;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.api.AccountApi;
import com.sf.sdk.core.MainThreadUtils;
import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFDeepLink;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFFriend;
import com.sf.sdk.data.SFGameContent;
import com.sf.sdk.data.SFGameResult;
import com.sf.sdk.data.SFHuaWeiData;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFProfile;
import com.sf.sdk.data.SFRefund;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.google.GoogleLogin;
import com.sf.sdk.helper.ContactHelper;
import com.sf.sdk.helper.Navigator;
import com.sf.sdk.log.Logger;
import com.sf.sdk.login.BaseLogin;
import com.sf.sdk.model.LoginResult;
import com.sf.sdk.network.ApiCallback;
import com.sf.sdk.network.ApiRequest;
import com.sf.sdk.network.RequestCallback;
import com.sf.sdk.setting.ChannelInfo;
import com.sf.sdk.status.AnalyticsStatus;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.tracking.AccountTracker;
import com.sf.sdk.tracking.AnalyticsPlugin;
import com.sf.sdk.ui.activity.CancellationPage;
import com.sf.sdk.ui.activity.ContactPage;
import com.sf.sdk.ui.activity.LinkPage;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.ui.activity.UserCenterPage;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.util.ErrorUtils;
import com.sf.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The working SFPlatform client: the session, the SDK pages, the SF server calls, the analytics
 * plugins and Google Play payments.
 */
public class SFPlatformHolder extends SFPlatform implements PurchasesUpdatedListener {

    private static final String TAG = "SFSDK";
    /**
     * Created when the class loads; every page, fragment and helper reaches the same state through
     * getInstance.
     */
    private static final SFPlatformHolder INSTANCE = new SFPlatformHolder();

    private SFSDKListener listener;
    /**
     * Set only by updateUser and cleared by clearSession; while it is null, userPost refuses to
     * send anything.
     */
    private SFUser currentUser;
    private boolean debugMode;
    /**
     * Sign-in handlers keyed by login type: init adds the Google one under 3, and destroy empties
     * the map.
     */
    private final Map<Integer, BaseLogin> logins = new HashMap<>();
    private String deepLink;
    /**
     * volatile because the background thread started in init writes it while getAdvertisingId may
     * read it on any thread. It stays null until that thread finishes, or for good if the lookup
     * fails.
     */
    private volatile String advertisingId;
    private BillingClient billingClient;
    /**
     * The order being paid, with its SF order id in its SFOrderResult.
     */
    private SFOrder payingOrder;
    private SFFirebaseMessagingListener firebaseMessagingListener;
    private SFLocaleCurrencyListener localeCurrencyListener;

    public static SFPlatformHolder getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity context, SFSDKListener listener) {
        init(context, null, listener);
    }

    /**
     * Fails when the config has no app id. Otherwise sets up Google sign-in, the billing client
     * and the advertising id, and keeps the link that started the activity.
     */
    @Override
    public void init(Activity context, SFInitParams params, SFSDKListener listener) {
        this.listener = listener;
        // The deep link is kept before the app id check, so setDeepLinkListener can report it even
        // when init fails.
        Uri link = context.getIntent() == null ? null : context.getIntent().getData();
        deepLink = link == null ? null : link.toString();
        if (TextUtils.isEmpty(SFSDKContext.getInstance().getAppId())) {
            Logger.error(TAG, "SF sdk init failed. The config has no appId.");
            // Returns before anything else is set up, so getLogin(3) stays null and no billing
            // client is made.
            listener.onInitFailed(-1, "The sdk config is missing.");
            return;
        }
        GoogleLogin google = new GoogleLogin();
        logins.put(3, google);
        // The handler is registered even when the Google sdk is missing; isSocialLoginOpen asks it
        // about availability rather than trusting the map alone.
        if (google.isSdkAvailable()) {
            google.initGoogle();
        }
        // This instance is the purchases listener, so every purchase result arrives in
        // onPurchasesUpdated. The application context keeps the client from holding on to the
        // activity.
        billingClient = BillingClient.newBuilder(context.getApplicationContext()).setListener(this).enablePendingPurchases().build();
        // The setup result is only logged; no other method waits for it or reconnects after a
        // disconnect.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.info(TAG, "Billing setup finished. code:" + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.warn(TAG, "Billing service disconnected.");
            }
        });
        final android.content.Context app = context.getApplicationContext();
        // AdvertisingIdClient blocks while it asks Google Play services, so it runs on its own
        // thread; a failure is logged and leaves advertisingId null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
                } catch (Exception e) {
                    Logger.exception(TAG, "The advertising id is not available.", e);
                }
            }
        }).start();
        Logger.info(TAG, "SF sdk init success. version:" + getSdkVersion());
        // Success is reported before the billing setup and the advertising id thread have
        // finished.
        listener.onInitSuccess();
    }

    @Override
    public void setDebugMode(boolean enabled) {
        debugMode = enabled;
        // Turns SDK logging and every registered analytics plugin's log output on or off together.
        Logger.debug = enabled;
        for (AnalyticsPlugin plugin : AccountTracker.getInstance().getPlugins()) {
            plugin.setLogEnabled(enabled);
        }
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public String getSdkVersion() {
        return "3.0.0";
    }

    @Override
    public void destroy() {
        // Drops the game's listener, the sign-in handlers and the billing client. currentUser, the
        // saved session and any paying order are kept.
        listener = null;
        logins.clear();
        billingClient = null;
    }

    @Override
    public boolean isSocialLoginOpen(int profile) {
        BaseLogin login = logins.get(profile);
        // True only when a handler is registered for the type and its sdk is available, for
        // example 3 after init with the Google sdk present.
        return login != null && login.isSdkAvailable();
    }

    public BaseLogin getLogin(int type) {
        return logins.get(type);
    }

    public SFUser getCurrentUser() {
        return currentUser;
    }

    public boolean isVisitor() {
        // True only while a user is held and that user's account type is 1.
        return currentUser != null && currentUser.getAccountType() == 1;
    }

    // ---- session ----

    /**
     * A saved session logs in again without a page; with none, or when the server refuses it,
     * the login page opens. With a user already logged in, the page opens to pick another.
     */
    @Override
    public void login(final Activity activity) {
        // AccountStore is read only when no user is held, which is what sends an already logged-in
        // caller straight to the page.
        SFUser session = currentUser == null ? AccountStore.getSession() : null;
        if (session == null) {
            openLogin(activity, 0);
            return;
        }
        AccountApi.sessionLogin(session, new RequestCallback() {
            @Override
            public void onSuccess(final Object o) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginSuccess((SFUser) o);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.warn(TAG, "Session login failed. code:" + code + "; message:" + message);
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refused session is cleared first, so the next login call opens the
                        // page instead of trying it again.
                        AccountStore.clearSession();
                        openLogin(activity, 0);
                    }
                });
            }
        });
    }

    /**
     * Opens the login page; type 3 signs in with Google at once.
     */
    private void openLogin(Activity activity, int type) {
        Intent intent = new Intent(activity, LoginPage.class);
        if (type != 0) {
            intent.putExtra("sf.login.type", type);
        }
        // The page's result comes back to the activity's onActivityResult under this request code.
        Navigator.startForResult(activity, intent, 8002);
    }

    public void onLoginSuccess(SFUser user) {
        // Order matters: the user and session are saved first, then the analytics plugins hear of
        // the login, then the game's listener, which can already read getCurrentUser.
        updateUser(user);
        AccountTracker.getInstance().onLogin(new LoginResult(user));
        Logger.info(TAG, "Login success. uid:" + user.getUid() + "; accountType:" + user.getAccountType());
        // listener is null after destroy, so every callback to the game checks it first.
        if (listener != null) {
            listener.onLoginSuccess(user);
        }
    }

    public void onLoginFailed(int code, String message) {
        // The message ErrorUtils picks for the code and text is toasted before the game hears of
        // the failure.
        ResourceUtil.showToast(SFSDKContext.getInstance().getContext(), ErrorUtils.getErrorMessage(code, message));
        if (listener != null) {
            listener.onLoginFailed(code, message);
        }
    }

    public void onRegisterSuccess(SFUser user) {
        // Registration ends the same way as login, so the new user becomes the current one and the
        // plugins and game are told.
        onLoginSuccess(user);
    }

    public void onRegisterFailed(int code, String message) {
        onLoginFailed(code, message);
    }

    public void onLinkSuccess(SFUser user) {
        // Linking only refreshes the user and session; unlike onLoginSuccess, it does not tell the
        // analytics plugins.
        updateUser(user);
        if (listener != null) {
            listener.onLinkSuccess(user);
        }
    }

    public void onLinkFailed(int code, String message) {
        ResourceUtil.showToast(SFSDKContext.getInstance().getContext(), ErrorUtils.getErrorMessage(code, message));
        if (listener != null) {
            listener.onLinkFailed(code, message);
        }
    }

    /**
     * The server sent fresh user data with its answer.
     */
    public void updateUser(SFUser user) {
        // A null user is ignored, so an answer without user data never clears the current user or
        // the saved session.
        if (user != null) {
            currentUser = user;
            AccountStore.saveSession(user);
        }
    }

    /**
     * Forgets the user and the saved session, and tells the plugins and the game.
     */
    public void clearSession() {
        currentUser = null;
        AccountStore.clearSession();
        // The plugins hear of the logout before the game's listener does.
        AccountTracker.getInstance().onLogout();
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Signs the sign-in clients out, then clears the session.
     */
    @Override
    public void logout(Activity activity) {
        // Every registered handler's logout runs before the session is cleared.
        for (BaseLogin login : logins.values()) {
            login.logout();
        }
        clearSession();
    }

    @Override
    public void switchAccount(Activity context) {
        switchAccount(context, 0);
    }

    @Override
    public void switchAccount(Activity context, int type) {
        // logout has already sent onLogout to the game when the login page opens. type passes on
        // to openLogin, so 3 goes straight into Google sign-in.
        logout(context);
        openLogin(context, type);
    }

    // ---- pages ----

    @Override
    public void deleteAccount(Activity context) {
        context.startActivity(new Intent(context, CancellationPage.class));
    }

    @Override
    public void linkAccount(Activity context) {
        context.startActivity(new Intent(context, LinkPage.class).putExtra("sf.enter.visitor", false));
    }

    /**
     * The link page offers the e-mail link, whatever the type.
     */
    @Override
    public void linkAccount(Activity context, int type) {
        linkAccount(context);
    }

    @Override
    public void userCenter(Activity context) {
        context.startActivity(new Intent(context, UserCenterPage.class));
    }

    @Override
    public void service(Activity context) {
        context.startActivity(new Intent(context, ContactPage.class));
    }

    @Override
    public void community(Activity context) {
        // Starts the same ContactPage as service; only the sf.enter.community extra tells the two
        // apart.
        context.startActivity(new Intent(context, ContactPage.class).putExtra("sf.enter.community", true));
    }

    @Override
    public void community(String platform, SFRequestListener callback) {
        // Checked first, so the lookup below always finds a community config and a link for the
        // platform.
        if (!isCommunitySupported(platform)) {
            callback.onFailed(-1, "The community " + platform + " is not supported.");
            return;
        }
        openBrowser(SFSDKContext.getInstance().getChannelInfo().getLinks().get(platform));
        callback.onSuccess();
    }

    @Override
    public boolean isCommunitySupported(String platform) {
        ChannelInfo.Community community = SFSDKContext.getInstance().getChannelInfo();
        // Needs a config, the community switch on, and a link under that exact key; a config with
        // a link for "a" only answers false for "b".
        return community != null && community.isCommunityEnabled() && community.getLinks().containsKey(platform);
    }

    @Override
    public boolean isFeatureSupported(String feature) {
        return SFSDKContext.getInstance().isFeatureSupported(feature);
    }

    // ---- SF server ----

    /**
     * An SF server answer, handed on on the main thread.
     */
    private abstract static class Answer implements ApiCallback {
        /**
         * Subclasses implement these two, and they always run on the main thread, because
         * onSuccess and onFailed only post them there.
         */
        abstract void success(JSONObject json);

        abstract void failed(int code, String msg);

        @Override
        public void onSuccess(final JSONObject json) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    success(json);
                }
            });
        }

        @Override
        public void onFailed(final int code, final String msg) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    failed(code, msg);
                }
            });
        }
    }

    /**
     * Posts for the logged-in user, with the params given as key, value pairs. Without a user the
     * answer is -2 "not logged in" and nothing is sent.
     */
    private void userPost(String url, Answer answer, String... params) {
        if (currentUser == null) {
            // The refusal goes through answer.onFailed, so even this immediate failure is
            // delivered later on the main thread, like a server answer.
            answer.onFailed(-2, "The user is not logged in.");
            return;
        }
        // AccountApi.userRequest prepares the request for this user, and the pairs are then added
        // in order.
        ApiRequest.Builder builder = AccountApi.userRequest(url, currentUser);
        // params must hold key, value pairs: ("score", "4.5", "comment", "ok") adds score=4.5 and
        // comment=ok, and an odd count throws at the last key.
        for (int i = 0; i < params.length; i += 2) {
            builder.addParam(params[i], params[i + 1]);
        }
        builder.build().post(answer);
    }

    @Override
    public void submit(Activity activity, SFRoleData data, final SFRequestListener listener) {
        // Sends the role fields in one request; the listener is optional, and a failure is logged
        // either way.
        userPost("role/submit", new Answer() {
            @Override
            void success(JSONObject json) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            void failed(int code, String msg) {
                Logger.error(TAG, "Role submit failed. code:" + code + "; message:" + msg);
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }
        }, "roleID", data.getRoleID(), "roleName", data.getRoleName(), "roleLevel", data.getRoleLevel(),
                "serverID", data.getServerID(), "serverName", data.getServerName(), "vipLevel", data.getVipLevel());
    }

    @Override
    public void submit(Activity activity, SFRoleData data) {
        // Submits without a listener, so a failure shows only in the log.
        submit(activity, data, null);
    }

    @Override
    public void queryProfile(Activity activity, final SFRequestResultListener<SFProfile> listener) {
        userPost("user/profile", new Answer() {
            @Override
            void success(JSONObject json) {
                // The profile is built from the answer's data object; optString and optInt give
                // empty text and 0 for missing fields.
                JSONObject data = json.optJSONObject("data");
                listener.onSuccess(new SFProfile(data.optString("uid"), data.optString("name"), data.optString("email"), data.optInt("accountType")));
            }

            @Override
            void failed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    @Override
    public void linkDetails(final SFRequestResultListener<List<SFAccount>> listener) {
        userPost("user/accounts", new Answer() {
            @Override
            void success(JSONObject json) {
                List<SFAccount> accounts = new ArrayList<>();
                JSONArray data = json.optJSONArray("data");
                // A missing data array gives an empty list rather than a failure.
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject account = data.optJSONObject(i);
                    accounts.add(new SFAccount(account.optInt("type"), account.optString("account")));
                }
                listener.onSuccess(accounts);
            }

            @Override
            void failed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    @Override
    public void checkRefund(Activity activity) {
        checkRefund(activity, null);
    }

    /**
     * Without a callback the result is only logged.
     */
    @Override
    public void checkRefund(Activity activity, final SFResultListener<SFRefund> callback) {
        userPost("order/refund", new Answer() {
            @Override
            void success(JSONObject json) {
                List<String> ids = new ArrayList<>();
                // The refunded order ids are read from data.refunds; a missing refunds array gives
                // an empty list.
                JSONArray refunds = json.optJSONObject("data").optJSONArray("refunds");
                for (int i = 0; refunds != null && i < refunds.length(); i++) {
                    ids.add(refunds.optString(i));
                }
                Logger.info(TAG, "Refund check. refunded orders:" + ids);
                if (callback != null) {
                    callback.onResult(new SFRefund(ids));
                }
            }

            @Override
            void failed(int code, String msg) {
                Logger.error(TAG, "Refund check failed. code:" + code + "; message:" + msg);
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    @Override
    public void checkThirdPay(Activity activity, final SFResultListener<Boolean> callback) {
        userPost("pay/third", new Answer() {
            @Override
            void success(JSONObject json) {
                // Answers with data.open, which is false when the field is missing.
                callback.onResult(json.optJSONObject("data").optBoolean("open"));
            }

            @Override
            void failed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * Opens the server's third-party pay page for the order in the browser, when it is open.
     */
    @Override
    public void openThirdPay(final SFOrder order) {
        userPost("pay/third", new Answer() {
            @Override
            void success(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // When the server says the page is closed, nothing opens and no one is told.
                if (data.optBoolean("open")) {
                    openBrowser(Uri.parse(data.optString("url")).buildUpon().appendQueryParameter("productID", order.getProductID())
                            .appendQueryParameter("cpOrderID", order.getCpOrderID()).appendQueryParameter("uid", currentUser.getUid()).build().toString());
                }
            }

            @Override
            void failed(int code, String msg) {
                Logger.error(TAG, "Third pay failed. code:" + code + "; message:" + msg);
            }
        });
    }

    @Override
    public void preRegistration(Activity activity, final SFRequestResultListener<String> callback) {
        userPost("game/prereg", new Answer() {
            @Override
            void success(JSONObject json) {
                // The whole data field is handed on as text.
                callback.onSuccess(json.optString("data"));
            }

            @Override
            void failed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    @Override
    public void launchGameCustomReview(float score, String comment, final SFResultListener<Boolean> listener) {
        // The score is sent as text through String.valueOf, so 4.5f goes as "4.5".
        userPost("game/review", new Answer() {
            @Override
            void success(JSONObject json) {
                listener.onResult(true);
            }

            @Override
            void failed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        }, "score", String.valueOf(score), "comment", comment);
    }

    // ---- pay ----

    /**
     * Creates the order on the SF server, then runs the Google Play flow for its product. The
     * purchase is verified in onPurchasesUpdated.
     */
    @Override
    public void pay(final Activity activity, final SFOrder order) {
        // The SF order is created before Google Play is asked, so the server's orderID exists for
        // the verify step. Every field is sent as text, the price through String.valueOf.
        userPost("order/create", new Answer() {
            @Override
            void success(JSONObject json) {
                SFOrderResult result = new SFOrderResult();
                result.setOrderID(json.optJSONObject("data").optString("orderID"));
                result.setProductID(order.getProductID());
                order.setOrderResult(result);
                // payingOrder is the single order that onPurchasesUpdated matches a purchase to; a
                // second pay started before the first ends replaces it.
                payingOrder = order;
                launchBilling(activity, order);
            }

            @Override
            void failed(int code, String msg) {
                payFailed(code, msg);
            }
        }, "productID", order.getProductID(), "price", String.valueOf(order.getPrice()), "currency", order.getCurrency(),
                "cpOrderID", order.getCpOrderID(), "roleID", order.getRoleID(), "serverID", order.getServerID(), "extra", order.getExtra());
    }

    private void launchBilling(final Activity activity, final SFOrder order) {
        // Only the order's one product is queried, as a one-time INAPP item.
        List<QueryProductDetailsParams.Product> products = Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(order.getProductID()).setProductType(BillingClient.ProductType.INAPP).build());
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // Fails when Play answered with an error or found no details; a non-OK code is
                // passed on as it is.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()) {
                    // An OK query that found no product fails with the SDK's general code.
                    payFailed(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? -1 : billingResult.getResponseCode(), "The product " + order.getProductID() + " is not available.");
                    return;
                }
                // The first product details found are bought; only one product was asked for.
                BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0)).build())).build();
                BillingResult launch = billingClient.launchBillingFlow(activity, params);
                // This catches only a flow that could not start; the outcome of a started flow
                // arrives in onPurchasesUpdated instead.
                if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    payFailed(launch.getResponseCode(), launch.getDebugMessage());
                }
            }
        });
    }

    /**
     * A bought product is verified on the SF server with its order, consumed, and reported with
     * the order's result; a cancel or error fails the pay.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Read once, so the answer handlers below keep working on this order even if payingOrder
        // changes meanwhile.
        final SFOrder order = payingOrder;
        if (order == null) {
            // A purchase update with no order in progress is dropped, for example after payFailed
            // has cleared it.
            return;
        }
        // A user cancel also arrives as a non-OK code and is reported through payFailed with
        // Play's code.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            payFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
        }
        // Only the first purchase is verified, matching the single product that was launched.
        final Purchase purchase = purchases.get(0);
        // The SF orderID from order/create, the product id and the purchase's token, signature and
        // original JSON are sent to the server for checking.
        userPost("order/verify", new Answer() {
            @Override
            void success(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                order.getOrderResult().setRealProductID(data.optString("realProductID"));
                order.getOrderResult().setOrderResult(data.optString("orderResult"));
                // Consuming happens here only, after the server accepted the purchase; the consume
                // result is only logged.
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String token) {
                        Logger.info(TAG, "Purchase consumed. code:" + result.getResponseCode());
                    }
                });
                // Cleared before the game is told, so a later purchase update is no longer matched
                // to this order.
                payingOrder = null;
                if (listener != null) {
                    listener.onPaySuccess(order);
                }
            }

            @Override
            void failed(int code, String msg) {
                payFailed(code, msg);
            }
        }, "orderID", order.getOrderResult().getOrderID(), "productID", order.getProductID(), "purchaseToken", purchase.getPurchaseToken(),
                "signature", purchase.getSignature(), "originalJson", purchase.getOriginalJson());
    }

    private void payFailed(int code, String msg) {
        Logger.error(TAG, "Pay failed. code:" + code + "; message:" + msg);
        // Clearing the order makes later purchase updates for it be ignored.
        payingOrder = null;
        if (listener != null) {
            listener.onPayFailed(code, msg);
        }
    }

    // ---- analytics ----

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        // All the trackEvent overloads end in the four-argument one, with null for whatever was
        // left out.
        trackEvent(null, eventName, params, null);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params, SFRequestListener listener) {
        trackEvent(null, eventName, params, listener);
    }

    @Override
    public void trackEvent(String section, String eventName, Map<String, Object> params) {
        trackEvent(section, eventName, params, null);
    }

    @Override
    public void trackEvent(String category, String eventName, Map<String, Object> params, SFRequestListener listener) {
        // Only forwards to AccountTracker; a null category and a null listener are passed through
        // as they are.
        AccountTracker.getInstance().trackEvent(category, eventName, params, listener);
    }

    @Override
    public void completeTutorial(String guideSection, String guideCount) {
        Map<String, Object> params = new HashMap<>();
        params.put("guide_section", guideSection);
        params.put("guide_count", guideCount);
        // Sent as category "tutorial", event "complete", with both values as given.
        trackEvent("tutorial", "complete", params);
    }

    /**
     * field "setOnce" sets the property only when it has no value yet; any other field sets it.
     */
    @Override
    public void thinkingUserProperties(String field, String key, Object properties) {
        // Without ThinkingData set up, the property is dropped with a warning rather than queued.
        if (!AnalyticsStatus.isInitialized()) {
            Logger.warn(TAG, "ThinkingData is not initialized. The user property " + key + " is dropped.");
            return;
        }
        try {
            // The property goes in as a single key of a JSON object. A put failure, such as a NaN
            // double or a null key, is logged and the property dropped.
            JSONObject json = new JSONObject().put(key, properties);
            if ("setOnce".equals(field)) {
                TDAnalytics.userSetOnce(json);
            } else {
                TDAnalytics.userSet(json);
            }
        } catch (Exception e) {
            Logger.exception(TAG, "ThinkingData user property failed.", e);
        }
    }

    @Override
    public SFThinkingData getThinkingData() {
        return SFSDKContext.getInstance().getThinkingData();
    }

    @Override
    public SFFirebaseData getFirebaseData() {
        return SFSDKContext.getInstance().getFirebaseData();
    }

    /**
     * No AppsFlyer module in this build, so there is no data.
     */
    @Override
    public SFAppsFlyerData getAppsFlyerData() {
        return null;
    }

    /**
     * No HuaWei module in this build, so there is no data.
     */
    @Override
    public SFHuaWeiData getHuaWeiData() {
        return null;
    }

    // ---- intents ----

    @Override
    public void openWebUrl(Activity activity, String url, String title) {
        // EXTRA_TITLE is added for whichever app opens the url. When no app handles the url,
        // ActivityNotFoundException reaches the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, title));
    }

    @Override
    public void openBrowser(String url) {
        // Opens through ContactHelper with the SDK's stored context, so no activity is needed.
        ContactHelper.openContact(SFSDKContext.getInstance().getContext(), url);
    }

    /**
     * Shares through the system chooser.
     */
    @Override
    public void shareNative(Activity activity, SFShareContent shareContent, SFRequestListener listener) {
        share(activity, shareContent, listener, true);
    }

    /**
     * Shares straight to the app that handles text shares.
     */
    @Override
    public void sharePlatform(Activity activity, SFShareContent shareContent, SFRequestListener listener) {
        share(activity, shareContent, listener, false);
    }

    private void share(Activity activity, SFShareContent content, SFRequestListener listener, boolean chooser) {
        String text = content.getUrl() == null ? content.getText() : content.getText() + " " + content.getUrl();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, content.getTitle()).putExtra(Intent.EXTRA_TEXT, text);
        try {
            // Without the chooser the system finds the handler itself. Either way, a missing
            // handler is reported as failure -1.
            activity.startActivity(chooser ? Intent.createChooser(intent, content.getTitle()) : intent);
            listener.onSuccess();
        } catch (ActivityNotFoundException e) {
            listener.onFailed(-1, e.getMessage());
        }
    }

    /**
     * Opens the game's store page.
     */
    @Override
    public void launchInAppReview(Activity activity, SFResultListener<Boolean> listener) {
        try {
            // Uses the market: scheme with this app's package name; when nothing handles it,
            // startActivity throws and -1 is reported.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            listener.onResult(true);
        } catch (ActivityNotFoundException e) {
            listener.onFailed(-1, e.getMessage());
        }
    }

    // ---- not in this build ----

    @Override
    public void inviteFacebookFriends(Activity context, SFGameContent gameContent, SFRequestResultListener<SFGameResult> callback) {
        callback.onFailed(-1, "Facebook is not supported.");
    }

    @Override
    public void queryFacebookFriends(SFRequestResultListener<List<SFFriend>> callback) {
        callback.onFailed(-1, "Facebook is not supported.");
    }

    @Override
    public void setFirebaseMessagingListener(SFFirebaseMessagingListener listener) {
        firebaseMessagingListener = listener;
    }

    @Override
    public void setLocaleCurrencyListener(SFLocaleCurrencyListener listener) {
        localeCurrencyListener = listener;
    }

    // ---- device and config ----

    @Override
    public String getAdvertisingId() {
        // Null until the background lookup started by init has finished, and null for good if it
        // failed.
        return advertisingId;
    }

    @Override
    public String getDeviceID() {
        // The Android id, the same value guest login sends.
        return DeviceUtils.getAndroidId(SFSDKContext.getInstance().getContext());
    }

    /**
     * The value is sent with every later signed request.
     */
    @Override
    public void setPlatform(String key, String value) {
        SFSDKContext.getInstance().getPlatformParams().put(key, value);
    }

    /**
     * The link arrives at once when the activity given to init was started by one.
     */
    @Override
    public void setDeepLinkListener(SFResultListener<SFDeepLink> listener) {
        // Only a link captured at init is reported. A listener set when there was none is never
        // called, and a link that comes later does not reach it.
        if (deepLink != null) {
            listener.onResult(new SFDeepLink(deepLink));
        }
    }

    @Override
    public String getGameStaticDomainWhenError(String oriDomain) {
        // Looks up the original domain in this host config section; optString gives null when
        // there is no spare entry.
        return SFSDKContext.getInstance().getHostConfig("spareStaticDomains").optString(oriDomain, null);
    }

    @Override
    public String getGameServerDomainWhenOtherError(String oriDomain) {
        return SFSDKContext.getInstance().getHostConfig("spareServerDomains").optString(oriDomain, null);
    }

    @Override
    public List<String> getGameServerIpWhenSSLError(String oriDomain) {
        return hostIps("sslErrorIps", oriDomain);
    }

    @Override
    public List<String> getGameServerIpWhenUnknownHost(String oriDomain) {
        return hostIps("unknownHostIps", oriDomain);
    }

    /**
     * Reads the host's array from the named host config section. A host with no entry gives an
     * empty list, never null.
     */
    private static List<String> hostIps(String section, String host) {
        List<String> ips = new ArrayList<>();
        JSONArray array = SFSDKContext.getInstance().getHostConfig(section).optJSONArray(host);
        for (int i = 0; array != null && i < array.length(); i++) {
            ips.add(array.optString(i));
        }
        return ips;
    }
}
