/*
 * Immutable holder for one link string, set once at construction.
 */
package com.sf.sdk.data;

/**
 * The link that started the game.
 */
public class SFDeepLink {

    private final String link;

    public SFDeepLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
