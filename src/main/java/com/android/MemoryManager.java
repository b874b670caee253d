/*
 * Offers a static release call for byte arrays whose body does nothing with them; the private
 * constructor allows no instances.
 */
package com.android;

/**
 * Takes back the temporary decode buffers of BitmapFactory. Each decode makes its own buffer,
 * so a released one is left to the garbage collector.
 */
public final class MemoryManager {

	private MemoryManager() {
	}

	public static void release(byte[] buffer) {
	}
}
