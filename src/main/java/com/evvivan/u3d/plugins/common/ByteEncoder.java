package com.evvivan.u3d.plugins.common;

import android.util.Base64;

/**
 * Text form of marshalled bytes, so they fit in a Unity message.
 */
public class ByteEncoder {

	public static String encode(byte[] bytes) {
		// NO_WRAP keeps the whole text on one line. The default adds a newline every 76
		// characters.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
