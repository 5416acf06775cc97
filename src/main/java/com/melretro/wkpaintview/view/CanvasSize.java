/*
 * Holds the canvas width and height plus two public int fields, and writes them as a fixed 24-byte
 * block into a binary stream; PathManager.serialize writes this block right after the file header.
 */
package com.melretro.wkpaintview.view;

import java.io.DataOutputStream;
import java.io.IOException;

public class CanvasSize implements Cloneable {
	public int flags = 0;
	public int state = 1;

	private int width = 0;
	private int height = 0;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Writes four big-endian ints (pathCount, count, width, height) and then eight zero bytes;
	 * flags and state are not written.
	 */
	public void write(DataOutputStream dos, int pathCount, int count) {
		try {
			dos.writeInt(pathCount);
			dos.writeInt(count);

			dos.writeInt(this.width);
			dos.writeInt(this.height);

			dos.write(new byte[8], 0, 8);
		} catch (IOException e) {
			// rethrow the IOException without declaring it
			throw CanvasSize.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * The cast to T is erased at runtime, so when the caller picks RuntimeException the checked
	 * IOException passes through without a throws clause; the return type only lets callers write
	 * "throw".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
	
	/**
	 * Shallow copy, but every field is a primitive, so the copy shares no state with the original.
	 */
	public Object clone(){
        try
        {
          return super.clone();
        } catch (CloneNotSupportedException e) {
          throw new Error("Got a CloneNotSupportedException from Object.clone! this just should never happen. clear your shoes and try again. do not pass go, do not collect $200. you suck.");
        }

      }
}
