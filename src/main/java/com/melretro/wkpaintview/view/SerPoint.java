/*
 * Holds one pen sample, x, y and pressure, and writes or reads it as three big-endian 4-byte
 * floats in that fixed order, 12 bytes in all. serialize accepts either a DataOutputStream or a
 * RandomAccessFile, and deserialize reads the same layout back from a DataInputStream. I/O
 * failures leave each method unchecked through sneakyThrow.
 */
package com.melretro.wkpaintview.view;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class SerPoint implements Serializable, Cloneable {

	private static final long serialVersionUID = 7512359362307073477L;
	/**
	 * x坐标
	 */
	public float x = 0;
	/**
	 * y坐标
	 */
	public float y = 0;
	/**
	 * 压力值
	 */
	public float pressure = 0;

	/**
	 * 构造函数，压力值为0
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public SerPoint(float x, float y) {
		this.x = x;
		this.y = y;
		pressure = 0;
	}

	public SerPoint(float x, float y, float pressure) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
	}

	@Override
	public int hashCode() {
		// Weights the Float hash of each field by 7, 11 and 13, so swapping x and y usually gives
		// a different value; int overflow simply wraps.
		return ((new Float(x)).hashCode() * 7
				+ ((new Float(y)).hashCode() * 11)
				+ (new Float(pressure)).hashCode() * 13);
	}

	/**
	 * @return the x
	 */
	public float getX() {
		return x;
	}

	/**
	 * @param x
	 *            the x to set
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * @return the y
	 */
	public float getY() {
		return y;
	}

	/**
	 * @param y
	 *            the y to set
	 */
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * @return the pressure
	 */
	public float getPressure() {
		return pressure;
	}

	/**
	 * @param pressure
	 *            the pressure to set
	 */
	public void setPressure(float pressure) {
		this.pressure = pressure;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SerPoint sp = null;
		try {
			// Object.clone copies the three floats into a new SerPoint.
			sp = (SerPoint) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return sp;
	}

	void serialize(DataOutputStream dOut) {
		try {
			dOut.writeFloat(x);
			dOut.writeFloat(y);
			dOut.writeFloat(pressure);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	void serialize(RandomAccessFile dOut) {
		try {
			dOut.writeFloat(x);
			dOut.writeFloat(y);
			dOut.writeFloat(pressure);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 从数据流读取一个点
	 * 
	 * @param dIn
	 *            输入流
	 * @return 读取的点
	 */
	static SerPoint deserialize(DataInputStream dIn) {
		try {
			// Reads in the order serialize writes. A stream that ends before 12 bytes raises
			// EOFException, which is passed on unchecked.
			float x = dIn.readFloat();
			float y = dIn.readFloat();
			float p = dIn.readFloat();
			return new SerPoint(x, y, p);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// 不经包装直接抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at each call site, so callers need no throws clause
		// while the original IOException is what actually propagates. The RuntimeException return
		// type lets callers write throw, so the compiler sees that branch end.
		throw (T) thrown;
	}
}
