/*
 * Writes a binary header to a DataOutputStream: the tag as one byte per character, then sequence,
 * the static currentVersion shared by all instances, and extra as big-endian ints, then four zero
 * bytes, which is 20 bytes with the default four-letter tag. toString joins the same values as
 * decimal text, and clone makes a field-by-field copy. An IOException leaves unchecked through
 * sneakyThrow.
 */
package com.melretro.wkpaintview.view;

import java.io.DataOutputStream;
import java.io.IOException;

public class FileHeader implements Cloneable {
	public static int VERSION = 2;
	public static String MAGIC = "CCPA";
	public static int currentVersion = VERSION;
	public String tag = MAGIC;
	public int sequence = 0;
	private int extra = 0;

	@Override
	public String toString() {
		return MAGIC + Integer.toString(this.sequence)
				+ Integer.toString(currentVersion) + Integer.toString(this.extra);
	}

	public void writeHeader(DataOutputStream dOut) {
		try {

			dOut.writeBytes(this.tag);
			dOut.writeInt(this.sequence);
			dOut.writeInt(currentVersion);
			dOut.writeInt(this.extra);

			byte[] bytes = new byte[4];
			dOut.write(bytes, 0, bytes.length);

		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw sneakyThrow(e);
		}
	}

	// 不经包装直接抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
