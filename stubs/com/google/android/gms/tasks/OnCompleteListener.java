// Stand-in for Play services' OnCompleteListener (same shape as the real interface).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
