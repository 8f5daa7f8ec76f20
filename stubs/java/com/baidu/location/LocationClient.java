/*
 * Stand-in for the Baidu location SDK's client (not served), only as far as the appeal and idea
 * forms use it: they hold one and stop it. The map screens' fuller stand-in (fixes from Android's
 * LocationManager) supersedes this file.
 */
package com.baidu.location;

public class LocationClient {

	public void stop() {
	}
}
