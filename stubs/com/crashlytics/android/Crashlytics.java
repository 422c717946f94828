// Stand-in for the Crashlytics kit passed to Fabric: no crash reporting server.
package com.crashlytics.android;

public class Crashlytics {
}
