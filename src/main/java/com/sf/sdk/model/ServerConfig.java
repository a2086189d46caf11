/*
 * Immutable set of three domains fixed at construction: one for API calls, one for tracking and
 * one for downloads. Nothing here checks them, so an empty or null domain is passed on as given.
 */
package com.sf.sdk.model;

/**
 * The server domains from the SDK config. ApiRequest picks one by domain type.
 */
public class ServerConfig {
    private final String apiDomain;
    private final String trackDomain;
    private final String downloadDomain;

    public ServerConfig(String apiDomain, String trackDomain, String downloadDomain) {
        this.apiDomain = apiDomain;
        this.trackDomain = trackDomain;
        this.downloadDomain = downloadDomain;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public String getTrackDomain() {
        return trackDomain;
    }

    public String getDownloadDomain() {
        return downloadDomain;
    }
}
