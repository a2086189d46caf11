package com.sf.sdk.data;

/**
 * Extra init parameters. The SDK reads none of them in this build.
 */
public class SFInitParams {
}
