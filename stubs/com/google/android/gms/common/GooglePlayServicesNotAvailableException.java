// Stand-in for Google Play services' "services not available" exception, for running the
// plug-in without the real library (the advertising id stand-in throws it when
// told Play services is not installed).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
