package com.igexin.push.core;

/**
 * Stand-in for the push SDK's state flags (not served), as its keep-alive timer reads them: it
 * connects when k_2, l and m_2 hold and o (connected) does not. Nothing here sets the first three.
 */
public class g {

	public static boolean k_2;
	public static boolean l;
	public static boolean m_2;
	public static boolean o;
}
