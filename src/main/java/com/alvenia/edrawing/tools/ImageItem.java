/*
 * Describes one image file or one image folder on external storage and builds lists of them.
 * getImageFolderPathFromSD scans the Edrawing directory for subfolders that FileOper reports as
 * holding images, and getImagePathFromSD lists the image files of one folder. Both create the
 * directory when it is absent and return an empty list when it can't be listed. In every entry
 * they create, imagePath and thumbnailPath hold the same path.
 */
package com.alvenia.edrawing.tools;

import android.os.Environment;
import android.util.Log;

import com.alvenia.edrawing.utils.FileOper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片实体
 *
 */
public class ImageItem implements Serializable {
	static final String TAG = ImageItem.class.getName();

	/**
	 * 如果是文件夹这个代表文件夹路径.如果是文件，这个代表文件路径
	 */
	public String imagePath;
	public String fileName;
	/**
	 * 缩略图路径，这里暂时存放文件夹的路径
	 */
	public String thumbnailPath;
	public String imageId;

	public boolean isSelected = false; // 是否被选中

	/**
	 * 从sdcard中获取图片文件夹
	 * 
	 */
	public static List<ImageItem> getImageFolderPathFromSD() {
		List<ImageItem> list = new ArrayList<ImageItem>();

		// 得到SD卡中“Edrawing”目录，
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/Edrawing/";

		// 图片列表
		File folder = new File(path);
		// 如果没有，创建目录
		if (!folder.exists()) {
			folder.mkdirs();
		}

		File[] files = folder.listFiles();
		// 如果没有子目录，直接返回 空list
		if (files == null) {
			return list;
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// 如果是目录，且目录内有图片
			if (file.isDirectory() && FileOper.hasImageInFolder(file.getPath())) {

				ImageItem item = new ImageItem();
				item.imagePath = file.getPath();
				item.thumbnailPath = file.getPath();
				list.add(item);

			}
		}
		return list;
	}

	/**
	 * 从文件名中截取出来颜色
	 * 
	 * @return
	 */
	public int fetchColorFromFileName() {
		String path = new String(imagePath);

		// The colour is the text between the last underscore and the last dot, so a name like
		// sketch_255.png gives 255; text that is not a decimal integer throws
		// NumberFormatException.
		int underscoreIndex = path.lastIndexOf("_");
		int dotIndex = path.lastIndexOf(".");

		String colorString = path.substring(underscoreIndex + 1, dotIndex);
		Log.i(TAG, "color =" + colorString);
		return Integer.valueOf(colorString);
	}

	/**
	 * 根据文件夹获取所有的图片(根据文件名获取)
	 * 
	 * @param dir
	 * @return
	 */
	public static List<ImageItem> getImagePathFromSD(String dir) {
		List<ImageItem> list = new ArrayList<ImageItem>();

		Environment.getExternalStorageDirectory();
		File fileDir = new File(dir);
		// 如果目录不存在，创建目录
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		File[] files = fileDir.listFiles();
		// 如果没有文件，直接返回
		if (files == null) {
			return list;
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			String absPath = file.getPath();
			// Only entries FileOper accepts as images are listed; other files are skipped.
			if (FileOper.checkIsImageFile(absPath)) {
				// 是图片文件则添加到列表
				ImageItem item = new ImageItem();
				item.imagePath = absPath;
				item.thumbnailPath = absPath;
				list.add(item);
			}
		}
		return list;
	}
}
