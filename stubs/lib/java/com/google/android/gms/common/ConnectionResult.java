// Stand-in for Google Play services' ConnectionResult: the served library only talks to the
// Google Play services app, which is absent here. The app only names the type; nothing fails.
package com.google.android.gms.common;

/**
 * Memberless, unlike the library's.
 */
public class ConnectionResult {
}
