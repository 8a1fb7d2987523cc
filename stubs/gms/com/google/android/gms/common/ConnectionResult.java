/*
 * Stand-in for Google Play Services' ConnectionResult, which no package registry serves. The
 * location stand-in never fails to connect, so nothing here is read.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
