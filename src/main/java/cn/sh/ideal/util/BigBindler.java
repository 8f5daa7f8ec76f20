/*
 * Wraps one byte array in a Binder object; the array reference is stored as given and handed back
 * unchanged by the getter.
 */
package cn.sh.ideal.util;

import android.os.Binder;

/**
 * 以 Binder 携带大图的字节（Bundle.putBinder），不受 Intent 大小限制
 */
public class BigBindler extends Binder {

	private final byte[] largeImageBytes;

	public BigBindler(byte[] largeImageBytes) {
		this.largeImageBytes = largeImageBytes;
	}

	public byte[] getLargeImageBytes() {
		return largeImageBytes;
	}
}
