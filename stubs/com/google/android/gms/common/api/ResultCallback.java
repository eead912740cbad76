// Stand-in for Google Play services' result callback, for running the plug-in without the real
// library.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
