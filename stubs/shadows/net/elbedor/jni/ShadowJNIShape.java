package net.elbedor.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library "showshp" behind JNIShape (not to be had here) only so far as
 * the class loads: its library load is skipped. Nothing in the app reads or writes shape files.
 */
@Implements(JNIShape.class)
public class ShadowJNIShape {

	@Implementation
	protected static void __staticInitializer__() {
	}
}
