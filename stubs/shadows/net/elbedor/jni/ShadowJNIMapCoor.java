package net.elbedor.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library "showcoor" behind JNIMapCoor (not to be had here) only so far as
 * the class loads: its library load is skipped. Nothing in the app calls its conversions.
 */
@Implements(JNIMapCoor.class)
public class ShadowJNIMapCoor {

	@Implementation
	protected static void __staticInitializer__() {
	}
}
