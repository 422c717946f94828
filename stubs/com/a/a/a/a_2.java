// Stand-in for the Crashlytics kit passed to Fabric: no crash reporting server.
package com.a.a.a;

public class a_2 {
}
