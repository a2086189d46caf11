package com.sf.sdk.data;

/**
 * Facebook invitation content. This build has no Facebook module.
 */
public class SFGameContent {
}
