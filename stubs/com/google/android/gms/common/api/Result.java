// Stand-in for Google Play services' API call result type, for running the plug-in without the
// real library.
package com.google.android.gms.common.api;

/**
 * No getStatus() here, unlike the library's Result.
 */
public interface Result {
}
