/*
 * Static helpers for the SDK pages: opening a uri with an ACTION_VIEW intent, appending app and
 * user query params to a contact url, and turning an untyped param map into a Bundle.
 */
package com.sf.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sf.sdk.core.SFSDKContext;
import com.sf.sdk.data.SFUser;

import java.util.Map;

/**
 * Opens contact and community links, and turns event params into a Bundle.
 */
public class ContactHelper {

    /**
     * Opens the uri in the matching app. A context that is not an Activity needs a new task.
     */
    public static void openContact(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app handles the uri this throws ActivityNotFoundException, which this method
        // does not catch.
        context.startActivity(intent);
    }

    /**
     * Adds the app id and, when someone is logged in, the user's uid and name as query params.
     */
    public static String buildContactUrl(String uri, SFUser user) {
        Uri.Builder builder = Uri.parse(uri).buildUpon().appendQueryParameter("appID", SFSDKContext.getInstance().getAppId());
        if (user != null) {
            builder.appendQueryParameter("uid", user.getUid()).appendQueryParameter("name", user.getName());
        }
        return builder.build().toString();
    }

    /**
     * Numbers and booleans keep their type; anything else is put as its string.
     */
    public static Bundle toBundle(Map params) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (Object e : params.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            // Integer and Long both go in as long, so 5 is read back with getLong. Other numbers,
            // such as Float 1.5 or a Double, go in as double. A null value is stored as the string
            // "null", and keys always pass through String.valueOf.
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}
