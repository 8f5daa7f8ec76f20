package com.igexin.push.a;

/** Stand-in for the push SDK's constants (not served): a, the tag the timers keep. */
public class j {

	public static final String a = "push";
}
