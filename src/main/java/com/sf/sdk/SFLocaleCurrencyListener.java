package com.sf.sdk;

/**
 * Receiver of locale currency callbacks. This build has no module that sends them.
 */
public interface SFLocaleCurrencyListener {
}
