/*
 * Helpers shared by the Robolectric tests. server and startGame bring up the test SF server and
 * the game. waitFor, waitLogged and settle turn the main looper by hand, because Robolectric runs
 * posted work only when idled, while answers arrive on other threads. next, view, click, text and
 * type drive pages by view name, and Result records whatever listener answer arrives.
 */
package com.sf.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.impl.SFPlatformHolder;
import com.sf.sdk.network.ApiCallback;
import com.sf.server.SFServer;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;


import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Shared by the tests: the SF server stand-in, waiting for answers, and clicks by view name.
 */
public final class TestSupport {

    /**
     * The server listens on this fixed port in every test.
     */
    public static final int PORT = 18780;

    /**
     * Starts the SF server with the app's id and key (the app's config points at this port), and
     * shows the app's log on stdout.
     */
    public static SFServer server() {
        // The app id and key come from SFSDKContext, so the server and the SDK share them.
        return SFServer.start(PORT, SFSDKContext.getInstance().getAppId(), SFSDKContext.getInstance().getAppKey());
    }

    /**
     * Starts the game as the launcher does, with nobody logged in from an earlier test. The
     * game's SDK listener logs each result under the tag "AppActivity".
     */
    public static AppActivity startGame() {
        server();
        // Android grants the manifest's normal permissions at install; Robolectric does not.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // Clears any user left by an earlier test, so the start goes to the login page rather than
        // an automatic login.
        SFPlatformHolder.getInstance().clearSession();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Gives the init request time to finish before the caller looks for started pages.
        settle();
        return game;
    }

    public static boolean logged(String tag, String text) {
        // Matches any line under the tag that contains the text as a substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static void waitLogged(final String tag, final String text) {
        // Polls until such a line is logged, failing after waitFor's 10-second limit.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged(tag, text);
            }
        });
    }

    /**
     * Records what any of the SDK's listener types answers.
     */
    public static class Result<T> implements SFRequestListener, SFRequestResultListener<T>, SFResultListener<T>, ApiCallback {
        /**
         * Written only by the callbacks; value stays null after a failure and after the
         * no-argument onSuccess.
         */
        public T value;
        public int code;
        public String msg;
        /**
         * Set by every answer, success or failure, and polled by await.
         */
        private boolean done;

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(JSONObject json) {
            // The JSON is stored as value, so T is JSONObject when this Result serves as an
            // ApiCallback.
            onSuccess((T) json);
        }

        @Override
        public void onResult(T result) {
            // onResult and onSuccess(T) record the same way, so a test need not know which
            // listener type the SDK calls.
            onSuccess(result);
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done = true;
        }

        /**
         * Blocks until any answer arrives or 10 seconds pass, then returns this so a test can read
         * value, code or msg in the same expression.
         */
        public Result<T> await() {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }

    /**
     * A fresh copy of the app's config file, to change and hand to SFSDKContext.setConfig.
     */
    public static JSONObject config() {
        try {
            // The "\\A" delimiter matches only at the start of input, so next returns the whole
            // file as one token. Each call reads the asset again, so changes to one copy never
            // reach the next. A missing or empty file becomes an AssertionError.
            return new JSONObject(new Scanner(SFSDKContext.getInstance().getContext().getAssets().open("sf_config.json"), "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (answers come from other threads).
     */
    public static void waitFor(Callable<Boolean> condition) {
        // 10000 ms deadline. Each round idles the main looper, checks the condition, then sleeps
        // 10 ms, so there are about 1000 rounds at most.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("Timed out waiting");
    }

    /**
     * Lets in-flight requests finish, for checks that something did not happen.
     */
    public static void settle() {
        try {
            // 30 rounds of a 10 ms sleep plus looper idling, about 300 ms in all; unlike waitFor,
            // no condition ends it early.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Forgets the activities started so far, so that the next one checked is new.
     */
    public static void drainStarted() {
        // Each call removes one recorded intent, so looping until null empties the queue.
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start and resume, so the page is visible when returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Starts the page that the activity started last, and checks that it is of the class.
     */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The message shows the intent found, or null when nothing was started.
        assertTrue("started " + intent, intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return start(cls, intent);
    }

    public static View view(Activity activity, String name) {
        // Idles first so that posted UI work has run before the lookup. The name is the bare id,
        // such as "sf_login_guest", not the "R.id.x" form.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    public static void click(Activity activity, String name) {
        // A hidden view fails here instead of being clicked unseen; a missing one throws
        // NullPointerException.
        assertTrue(name + " shown", view(activity, name).isShown());
        view(activity, name).performClick();
        // Runs what the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, String name) {
        // The view must be a TextView.
        return ((android.widget.TextView) view(activity, name)).getText().toString();
    }

    /**
     * The view must be an EditText; the text is set directly, without key events or idling the
     * looper.
     */
    public static void type(Activity activity, String name, String text) {
        ((android.widget.EditText) view(activity, name)).setText(text);
    }
}
