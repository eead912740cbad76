// Stand-in for Google Play services' "services not available" exception, for running the
// plug-in without the real library (the stand-in never throws it).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
