package com.sf.sdk.data;

/**
 * Facebook invitation result. This build has no Facebook module.
 */
public class SFGameResult {
}
