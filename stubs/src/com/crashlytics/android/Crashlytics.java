// Stand-in for the Crashlytics crash-reporting kit: the user setters keep nothing.
package com.crashlytics.android;

public class Crashlytics {
	public static void setUserIdentifier(String identifier) {
	}

	public static void setUserName(String name) {
	}
}
