/*
 * Carries the user of a login or account-state answer. The freeze window stays 0 and 0 until
 * setFreezeTime is called, and AccountTracker.trackCancelAccount reports the two values as
 * freeze_start and freeze_end.
 */
package com.sf.sdk.model;

import com.sf.sdk.data.SFUser;

/**
 * A login or account-state result: the user and, after a cancellation, its freeze window (ms).
 */
public class LoginResult {
    private final SFUser user;
    private long freezeStartTime;
    private long freezeEndTime;

    public LoginResult(SFUser user) {
        this.user = user;
    }

    public SFUser getUser() {
        return user;
    }

    public long getFreezeStartTime() {
        return freezeStartTime;
    }

    public long getFreezeEndTime() {
        return freezeEndTime;
    }

    public void setFreezeTime(long start, long end) {
        freezeStartTime = start;
        freezeEndTime = end;
    }
}
