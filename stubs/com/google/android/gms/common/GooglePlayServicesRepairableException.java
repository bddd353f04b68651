// Stand-in for a Google Play services device service: see README.
package com.google.android.gms.common;

/**
 * Play services is there but needs the user to repair it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
