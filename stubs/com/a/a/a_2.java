// Stand-in for the Answers kit passed to Fabric: no analytics server.
package com.a.a;

public class a_2 {
}
