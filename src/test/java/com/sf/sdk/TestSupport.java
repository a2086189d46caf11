package com.sf.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sf.sdk.core.SFSDKContext;
import com.sf.server.SFServer;

import org.robolectric.Robolectric;


import java.util.concurrent.Callable;

/**
 * Shared by the tests: the SF server stand-in, waiting for answers, and clicks by view name.
 */
public final class TestSupport {

    public static final int PORT = 18780;

    /**
     * Starts the SF server with the app's id and key (the app's config points at this port), and
     * shows the app's log on stdout.
     */
    public static SFServer server() {
        return SFServer.start(PORT, SFSDKContext.getInstance().getAppId(), SFSDKContext.getInstance().getAppKey());
    }

    /**
     * Runs the main looper until the condition holds (answers come from other threads).
     */
    public static void waitFor(Callable<Boolean> condition) {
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
            for (int i = 0; i < 30; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Starts the page that the activity started last, and checks that it is of the class.
     */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return start(cls, intent);
    }

    public static View view(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    public static void click(Activity activity, String name) {
        assertTrue(name + " shown", view(activity, name).isShown());
        view(activity, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, String name, String text) {
        ((android.widget.EditText) view(activity, name)).setText(text);
    }
}
