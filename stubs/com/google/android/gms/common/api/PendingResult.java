// Stand-in for Google Play services' pending result: holds an in-memory result and hands it to the
// callback on the main looper, for running the plug-in without the real library.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** The callback runs later on the main looper, never inside this call. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        // Only setResultCallback here; the library's PendingResult also has await and cancel.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
