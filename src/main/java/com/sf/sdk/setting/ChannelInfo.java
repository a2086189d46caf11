/*
 * Holds channel settings read from the SDK config. Community keeps the gamer-community switch and
 * its per-platform links as given at construction; the links map is stored without a copy, so
 * later changes by whoever built it show through getLinks.
 */
package com.sf.sdk.setting;

import java.util.Map;

/**
 * Channel settings from the SDK config.
 */
public class ChannelInfo {

    /**
     * The gamer community: whether it is shown, and its link for each platform.
     */
    public static class Community {
        private final boolean communityEnabled;
        private final Map<String, String> links;

        public Community(boolean enabled, Map<String, String> links) {
            this.communityEnabled = enabled;
            this.links = links;
        }

        public boolean isCommunityEnabled() {
            return communityEnabled;
        }

        public Map<String, String> getLinks() {
            return links;
        }
    }
}
