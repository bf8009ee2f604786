/*
 * Stand-in for the ad service's settings; the ad service itself is not part of this project.
 */
package com.admob.android.ads;

public class AdManager {
	/**
	 * No ad is ever requested here, so the test devices are not needed.
	 */
	public static void setTestDevices(String[] devices) {
	}
}
