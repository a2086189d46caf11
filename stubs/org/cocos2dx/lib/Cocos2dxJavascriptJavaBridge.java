// Stand-in for Cocos' Cocos2dxJavascriptJavaBridge: no script engine here; scripts are logged (tag "Cocos2dxJs").
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("Cocos2dxJs", script);
    }
}
