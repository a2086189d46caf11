package com.sf.sdk;

/**
 * Receiver of Firebase messaging callbacks. This build has no messaging module, so none arrive.
 */
public interface SFFirebaseMessagingListener {
}
