/*
 * Resolves resources by name at run time through getIdentifier, with every name in "R.type.name"
 * form. getId parses the name, and the other helpers turn the id into a layout, string, color or
 * view. showToast accepts either a string name or plain text.
 */
package com.sf.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Looks resources up by their name, written as "R.type.name" (e.g. "R.string.sf_login_title").
 */
public class ResourceUtil {

    public static int getId(Context context, String name) {
        // Only the second and third parts are used: "R.id.sf_close" looks up entry "sf_close" of
        // type "id" in the app's package. A name with fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and an unknown name gives 0.
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        // Uses the same lookup, with the type taken from the name, so the caller must pass
        // "R.layout.x".
        return getId(context, name);
    }

    public static String getString(Context context, String name) {
        return context.getString(getId(context, name));
    }

    public static int getColor(Context context, String name) {
        return context.getColor(getId(context, name));
    }

    public static View findView(View view, String name) {
        return view.findViewById(getId(view.getContext(), name));
    }

    public static View findView(Activity activity, String name) {
        return activity.findViewById(getId(activity, name));
    }

    /**
     * Sets the click listener on each named view, e.g. "R.id.sf_close". The listener tells the
     * views apart with getResourceEntryName.
     */
    public static void setOnClick(View root, View.OnClickListener listener, String... names) {
        for (String name : names) {
            // A name that matches no view makes findView return null, and this line then throws.
            findView(root, name).setOnClickListener(listener);
        }
    }

    /**
     * The text is either a string name ("R.string.x") or the message itself.
     */
    public static void showToast(Context context, String text) {
        // Only text starting with "R.string." is looked up; anything else, null included, is shown
        // as is.
        String message = text != null && text.startsWith("R.string.") ? getString(context, text) : text;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
