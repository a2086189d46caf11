// Stand-in for Play services' Task: stand-in tasks are complete when made; listeners are posted to the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public abstract class Task<T> {
    private final T result;
    private final Exception failure;

    /** The stand-ins make tasks as {@code new Task<T>(result, null) { }} or {@code new Task<T>(null, e) { }}. */
    protected Task(T result, Exception failure) { this.result = result; this.failure = failure; }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (failure == null) return result;
        if (type.isInstance(failure)) throw type.cast(failure);
        // A plain RuntimeException here; Play services throws RuntimeExecutionException wrapping
        // the failure.
        throw new RuntimeException(failure);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this));
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> l) {
        if (failure == null) new Handler(Looper.getMainLooper()).post(() -> l.onSuccess(result));
        return this;
    }
}
