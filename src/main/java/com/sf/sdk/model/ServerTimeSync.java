/*
 * Holds two independent values: setServerTime stores a server timestamp as is, while
 * syncServerTime stores only the difference between a server and a local timestamp. Every method
 * locks the instance, so a value written on a network thread is seen by readers on other threads.
 */
package com.sf.sdk.model;

/**
 * Keeps the last server time seen and the offset between server and local time, both in ms.
 */
public class ServerTimeSync {
    private long serverTime;
    private long offset;

    public synchronized void setServerTime(long serverTs) {
        serverTime = serverTs;
    }

    /**
     * Example: server 1,000,500 and local 1,000,000 give an offset of 500, so local time plus 500
     * approximates server time; a server clock behind the device gives a negative offset.
     */
    public synchronized void syncServerTime(long serverTs, long localTs) {
        offset = serverTs - localTs;
    }

    public synchronized long getServerTime() {
        return serverTime;
    }

    /**
     * Server time minus local time when the last answer arrived.
     */
    public synchronized long getOffset() {
        return offset;
    }
}
