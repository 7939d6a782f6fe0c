// Stand-in for Google Analytics' tracker, which reports nothing here.
package com.google.android.gms.analytics;

public class Tracker {
}
