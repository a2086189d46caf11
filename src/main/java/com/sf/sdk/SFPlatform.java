package com.sf.sdk;

import android.app.Activity;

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
import com.sf.sdk.data.SFProfile;
import com.sf.sdk.data.SFRefund;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.impl.SFPlatformHolder;

import java.util.List;
import java.util.Map;

/**
 * The platform SDK client.
 */
public abstract class SFPlatform {

    /**
     * Returns whatever SFPlatformHolder holds. This class is abstract, so the working client
     * always comes from there.
     */
    public static SFPlatform getInstance() {
        return SFPlatformHolder.getInstance();
    }

    /**
     * Initialize the SDK client.
     *
     * @param context  The Activity.
     * @param listener The listener for SDK initialization callback.
     */
    public abstract void init(Activity context, SFSDKListener listener);


    /**
     * A variant of init that also takes SFInitParams. The two-argument form passes no params.
     */
    public abstract void init(Activity context, SFInitParams params, SFSDKListener listener);

    /**
     * Set the debug mode.
     *
     * @param enabled Set to true for the debug env, false for the production env.
     */
    public abstract void setDebugMode(boolean enabled);

    /**
     * Returns the version number of the SDK.
     *
     * @return The version number.
     */
    public abstract String getSdkVersion();

    /**
     * Called to destroy SDK, and release resources.
     */
    public abstract void destroy();


    /**
     * Check whether it is open or not for the third-party(or social) login.
     *
     * @param profile The login profile type.
     * @return true for opened, false for closed.
     */
    public abstract boolean isSocialLoginOpen(int profile);

    /**
     * Log into the platform.
     *
     * @param activity The Activity that starts the login.
     */
    public abstract void login(Activity activity);

    /**
     * Submit the role information.
     *
     * @param activity The Activity where the submit belongs to.
     * @param data     The role data.
     * @param listener The listener for the submit result.
     */
    public abstract void submit(Activity activity, SFRoleData data, SFRequestListener listener);

    /**
     * Submit the role information.
     *
     * @param activity The Activity where the submit belongs to.
     * @param data     The role data.
     */
    public abstract void submit(Activity activity, SFRoleData data);

    /**
     * Log out from the current account.
     *
     * @param activity the Activity that starts the logout.
     * @see #linkDetails
     */
    public abstract void logout(Activity activity);

    /**
     * Delete the account.
     *
     * @param context The Activity where the UI belongs to.
     */
    public abstract void deleteAccount(Activity context);

    /**
     * Link an account.
     *
     * @param context The Activity where the UI belongs to.
     */
    public abstract void linkAccount(Activity context);

    /**
     * Link the third-party(or Social) account.
     *
     * @param context The Activity where the UI belongs to.
     * @param type    Specify which account type to connect.
     */
    public abstract void linkAccount(Activity context, int type);

    /**
     * Retrieve the linked account details.
     *
     * @param listener The listener that receives the account details.
     */
    public abstract void linkDetails(SFRequestResultListener<List<SFAccount>> listener);

    /**
     * Switch the account.
     *
     * @param context the Activity where the UI belongs to.
     * @see #init
     */
    public abstract void switchAccount(Activity context);

    /**
     * Switch to an account of the given type.
     *
     * @param context the Activity where the UI belongs to.
     * @param type    specify which account type to switch to.
     */
    public abstract void switchAccount(Activity context, int type);

    /**
     * Query the profile detail of the current logged in user.
     *
     * @param activity The caller Activity.
     * @param listener The listener that receives the {@link SFProfile} of the current logged in user.
     * @see SFRequestResultListener
     */
    public abstract void queryProfile(Activity activity, SFRequestResultListener<SFProfile> listener);

    /**
     * Open the user center.
     *
     * @param context The Activity where the UI belongs to.
     */
    public abstract void userCenter(Activity context);

    /**
     * Open the community.
     *
     * @param platform The community platform.
     * @param callback the callback for the result
     */

    public abstract void community(String platform, SFRequestListener callback);


    /**
     * Unlike community(String, SFRequestListener), this form takes an Activity and no callback, so
     * the caller receives no result.
     */
    public abstract void community(Activity context);

    /**
     * Open the customer service.
     *
     * @param context the Activity where the UI belongs to.
     */
    public abstract void service(Activity context);

    /**
     * Invite Facebook friends with the game content.
     *
     * @param context     the Activity where the UI belongs to.
     * @param gameContent The game content of the invitation.
     * @param callback    the callback for the invitation result
     */
    public abstract void inviteFacebookFriends(Activity context, SFGameContent gameContent, SFRequestResultListener<SFGameResult> callback);

    /**
     * Query the Facebook friends.
     *
     * @param callback the callback for the query result
     */
    public abstract void queryFacebookFriends(SFRequestResultListener<List<SFFriend>> callback);

    /**
     * Checks whether the feature is supported or not.
     *
     * @param feature the feature.
     * @return true means the feature is supported, false means the feature is not supported.
     */
    public abstract boolean isFeatureSupported(String feature);

    /**
     * A per-platform counterpart of isFeatureSupported. It takes the same platform string that
     * community(String, SFRequestListener) accepts.
     */
    public abstract boolean isCommunitySupported(String platform);


    /**
     * Checks whether the user has legacy payments
     *
     * @param activity The caller Activity.
     */
    public abstract void checkRefund(final Activity activity);

    /**
     * Checks whether the user has legacy payments
     *
     * @param activity The caller Activity.
     * @param callback The callback for the check result.
     */
    public abstract void checkRefund(final Activity activity, SFResultListener<SFRefund> callback);

    /**
     * Global recharge
     *
     * @param activity Context
     * @param order    The order to pay.
     */
    public abstract void pay(Activity activity, SFOrder order);


    /**
     * The answer arrives through the callback as a Boolean, not as a return value, so callers must
     * wait for it.
     */
    public abstract void checkThirdPay(Activity activity, SFResultListener<Boolean> callback);


    /**
     * Takes no Activity and no listener, so the caller gets no result for this order.
     */
    public abstract void openThirdPay(SFOrder order);


    /**
     * The event tracking function
     *
     * @param eventName record BI event that contains your data
     */
    public abstract void trackEvent(String eventName, Map<String, Object> params);


    /**
     * Same as trackEvent(String, Map) but reports the outcome to the listener.
     */
    public abstract void trackEvent(String eventName, Map<String, Object> params, SFRequestListener listener);

    /**
     * The event tracking function
     *
     * @param section   BI event category
     * @param eventName record BI event that contains your data
     */
    public abstract void trackEvent(String section, String eventName, Map<String, Object> params);


    /**
     * The category argument plays the role of the section in the three-argument trackEvent. The
     * listener receives the outcome.
     */
    public abstract void trackEvent(String category, String eventName, Map<String, Object> params, SFRequestListener listener);


    /**
     * Opens the given url with a title. Unlike openBrowser, it needs an Activity.
     */
    public abstract void openWebUrl(Activity activity, String url, String title);

    /**
     * Complete newcomer guide
     *
     * @param guideSection Your custom newbie guide title
     * @param guideCount   Your customized newbie guide steps
     */
    public abstract void completeTutorial(String guideSection, String guideCount);

    /**
     * Open the default browser.
     *
     * @param url The web URL.
     */
    public abstract void openBrowser(final String url);

    /**
     * Use of AppsFlyer data
     */
    public abstract SFAppsFlyerData getAppsFlyerData();

    /**
     * Used for Huawei Parameters
     */
    public abstract SFHuaWeiData getHuaWeiData();

    /**
     * Firebase parameters
     */
    public abstract SFFirebaseData getFirebaseData();

    /**
     * Thinking Data parameters
     */
    public abstract SFThinkingData getThinkingData();

    /**
     * Set a Thinking Data user property.
     *
     * @param field      The field type.
     * @param key        The property key.
     * @param properties The property value.
     */
    public abstract void thinkingUserProperties(String field, String key, Object properties);

    /**
     * Register for the Prereg event
     */
    public abstract void preRegistration(Activity activity, SFRequestResultListener<String> callback);


    /**
     * Shares the content, with the result reported to the listener. sharePlatform below takes the
     * same arguments.
     */
    public abstract void shareNative(Activity activity, SFShareContent shareContent, SFRequestListener listener);


    /**
     * Same arguments and result reporting as shareNative.
     */
    public abstract void sharePlatform(Activity activity, SFShareContent shareContent, SFRequestListener listener);

    /**
     * Get the google advertising ID.
     *
     * @return GoogleAdvertisingId.
     */
    public abstract String getAdvertisingId();

    /**
     * You can get device ID here.
     *
     * @return deviceID
     */
    public abstract String getDeviceID();

    /**
     * set Custom Platform Parameters
     *
     * @param key   The parameter key
     * @param value The parameter value
     */
    public abstract void setPlatform(String key, String value);

    /**
     * The Boolean result comes through the listener.
     */
    public abstract void launchInAppReview(Activity activity, SFResultListener<Boolean> listener);


    /**
     * Sends a score and comment with no Activity. The Boolean result comes through the listener.
     */
    public abstract void launchGameCustomReview(float score, String comment, SFResultListener<Boolean> listener);


    /**
     * Deep links are delivered to this listener as SFDeepLink results.
     */
    public abstract void setDeepLinkListener(SFResultListener<SFDeepLink> listener);


    /**
     * Registers the receiver of Firebase messaging callbacks.
     */
    public abstract void setFirebaseMessagingListener(SFFirebaseMessagingListener listener);


    /**
     * Registers the receiver of locale currency callbacks.
     */
    public abstract void setLocaleCurrencyListener(SFLocaleCurrencyListener listener);


    /**
     * Get the spare static domain name to use when the original one fails.
     *
     * @param oriDomain The original host name
     * @return The replaced spare host name
     */
    public abstract String getGameStaticDomainWhenError(String oriDomain);


    /**
     * Get the spare server domain name to use when the original one fails.
     *
     * @param oriDomain The original host name
     * @return The replaced spare host name
     */
    public abstract String getGameServerDomainWhenOtherError(String oriDomain);

    /**
     * Get the server IPs to use when the host name fails in the SSL certification.
     *
     * @param oriDomain The original host name
     * @return IP collection
     */
    public abstract List<String> getGameServerIpWhenSSLError(String oriDomain);


    /**
     * Get the server IPs to use when the DNS resolution fails.
     *
     * @param oriDomain The original host name
     * @return IP collection
     */
    public abstract List<String> getGameServerIpWhenUnknownHost(String oriDomain);
}
