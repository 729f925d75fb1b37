/*
 * Stand-in for ConnectionResult of Google Play services (com.google.android.gms.common), which needs
 * the Play services app: the result codes of the availability check.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
