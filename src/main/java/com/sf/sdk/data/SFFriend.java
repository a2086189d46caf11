package com.sf.sdk.data;

/**
 * A Facebook friend. This build has no Facebook module.
 */
public class SFFriend {
}
