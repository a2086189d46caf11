package com.sf.sdk.data;

/**
 * AppsFlyer data. This build has no AppsFlyer module, so none is held.
 */
public class SFAppsFlyerData {
}
