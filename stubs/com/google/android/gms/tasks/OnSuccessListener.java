// Stand-in for Play services' OnSuccessListener (same shape as the real interface).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
