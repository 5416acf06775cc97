/*
 * Holds a chosen colour and its id, defaulting to white and 0, and saves or loads itself through
 * Java object serialization at a given file path. serialize replaces any existing file, and
 * deserialize returns a fresh default instance when the file is missing.
 */
package com.alvenia.edrawing.tools;

import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PageCache implements Serializable {

	public final static String TAG = PageCache.class.getName();

	/**
	 * 记录所选颜色
	 */
	int color = Color.WHITE;

	/**
	 * 所选颜色的对应id
	 */
	int colorId = 0;
	/**
	 * A fixed value keeps earlier saved files readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 7526471155622776147L;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColorId() {
		return colorId;
	}

	public void setColorId(int colorId) {
		this.colorId = colorId;
	}

	/**
	 * 对象序列化
	 * 
	 * @param path
	 */
	public void serialize(String path) {
		// 判断文件是否存在
		File objFile = new File(path);
		if (objFile.exists()) {
			// The old file is removed first, so a failed write leaves no file at the path.
			objFile.delete();
		}
		// 创建对象文件
		try (ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(path))) {
			out.writeObject(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对象反序列化
	 * 
	 * @param path
	 * @return
	 */
	public PageCache deserialize(String path) {
		File objFile = new File(path);
		// 如果文件不存在
		if (!objFile.exists()) {
			Log.i(TAG, "cache file not exist");
			return new PageCache();
		}

		Object readObj = null;
		// ============== deserializable ===============
		try (ObjectInputStream in = new ObjectInputStream(
					new FileInputStream(path))) {
			readObj = in.readObject();
			System.out.println(readObj);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A read failure leaves readObj null, so null is returned rather than a default instance;
		// an object of another type in the file throws ClassCastException.
		return (PageCache) readObj;
	}
}
