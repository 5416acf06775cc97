/*
 * Loads note thumbnails into image views off the UI thread and keeps them in a memory cache keyed
 * by note id, held through soft references so the system can reclaim them under memory pressure.
 * displayBmp answers from the cache while the reference is still live; otherwise it blanks the
 * view, decodes the stored thumbnail bytes or scales down the full image on a new thread, caches
 * the result and posts it to the callback. The static helpers shrink images by a power-of-two
 * sample size until both sides fit within 512 pixels and redraw them into ARGB_4444 bitmaps.
 */
package com.alvenia.edrawing.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.alvenia.edrawing.data.NoteItemDB;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache extends Activity {
	public final static String TAG = BitmapCache.class.getSimpleName();

	/**
	 * An entry can stay in the map after its bitmap has been cleared, so readers must check get()
	 * for null.
	 */
	private ConcurrentHashMap<Long, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<Long, SoftReference<Bitmap>>();

	public Handler mCallbackHandler = new Handler();

	// 压缩当前显示的bmp
	private final static int BMP_SCALE_WIDTH = 512;

	public void put(long id, Bitmap bitmap) {
		// Ids of zero or below and null bitmaps are ignored, so such notes are never cached.
		if (id > 0 && null != bitmap) {
			imageCache.put(id, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * 显示当前的图片
	 */
	public void displayBmp(final ImageView iv, final NoteItemDB itemDB,
			final ImageCallback imageCallback) {

		if (null == itemDB) {
			Log.e(TAG, "null == noteItemDB");
			return;
		}
		final long id = itemDB.getId();
		final byte[] imgDataThumb = itemDB.getImageDataThumb();
		final byte[] imgDataNormal = itemDB.getImageData();
		final int bgIndex = itemDB.getBgIndex();
		boolean hasThumb = true;
		// 如果没有预览图，那么检查是否有原始图
		if (null == imgDataThumb) {
			// With neither thumbnail nor full image data there is nothing to show, and the
			// callback is never called.
			if (null == imgDataNormal)
				return;
			hasThumb = false;
		}

		if (imageCache.containsKey(id)) {
			Bitmap bmp = imageCache.get(id).get();

			// A cleared reference falls through, and the rebuilt image later replaces the stale
			// entry.
			if (null != bmp) {
				if (null != imageCallback) {
					imageCallback.imageLoad(iv, bmp, id, bgIndex);
				}
				Log.d(TAG, "hit cache id: " + id + ", total cache size = "
						+ imageCache.size());
				return;
			}
		}

		// The view is blanked first so it shows nothing from before while the new image loads.
		iv.setImageBitmap(null);

		Log.i(TAG, "new_bg thread to create thumb!");
		final boolean isImageDataThumb = hasThumb;// 最终的判断是否有图
		// A new thread per call; the result reaches the callback through mCallbackHandler, on the
		// thread that created this object.
		new Thread() {
			Bitmap theThumbBmp;

			@Override
			public void run() {
				try {
					if (isImageDataThumb) {// 如果有预览图，那么转换预览图
						// If the bytes don't decode, the full image is scaled down instead.
						Bitmap bmp = BitmapFactory.decodeByteArray(
								imgDataThumb, 0, imgDataThumb.length);
						if (null == bmp)
							bmp = revisionImageSize(itemDB);
						// Copying into ARGB_4444 halves the memory per pixel compared with
						// ARGB_8888.
						Bitmap btmp = Bitmap.createBitmap(bmp.getWidth(),
								bmp.getHeight(), Bitmap.Config.ARGB_4444);
						Canvas canvas = new Canvas(btmp);
						canvas.drawBitmap(bmp, 0, 0, null);
						theThumbBmp = btmp;
						Log.i(TAG, "get thumb");
						if (null == theThumbBmp)
							theThumbBmp = revisionImageSize(itemDB);
					} else {// 没有预览图，那么就转换原始图
						theThumbBmp = revisionImageSize(itemDB);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (theThumbBmp == null) {
					return;
				}
				// 加入缓存
				put(id, theThumbBmp);
				// 跳入主线程刷新UI
				if (imageCallback != null) {
					mCallbackHandler.post(new Runnable() {
						@Override
						public void run() {
							imageCallback.imageLoad(iv, theThumbBmp, id, bgIndex); // 每个图片的缩略图
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 对当前显示图片大小进行二次采样和压缩
	 * 
	 * @throws IOException
	 */
	public static Bitmap revisionImageSize(NoteItemDB noteItemDB)
			throws IOException {
		if (null == noteItemDB) {
			Log.e(TAG, "revisionImageSize null == noteItemDB");
			return null;
		}

		// The bytes are decoded twice: once for the dimensions only, then again at the chosen
		// sample size.
		byte[] imgData = noteItemDB.getImageData();
		BufferedInputStream boundsIn = new BufferedInputStream(
				new ByteArrayInputStream(imgData));

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 不进行图片抽样的解析图片的大小
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(boundsIn, null, options);
		// 关闭流
		boundsIn.close();

		int i = 0;
		// Example: for 1500 x 900, i = 1 gives 750, still over 512, while i = 2 gives 375 and 225,
		// so the loop stops at 2 and the sample size is 4.
		while (true) {
			// 宽高都不超过 BMP_SCALE_WIDTH 时停止
			if ((options.outWidth >> i <= BMP_SCALE_WIDTH)
					&& (options.outHeight >> i <= BMP_SCALE_WIDTH)) {
				break;
			}
			i += 1;
		}

		BufferedInputStream sampleIn = new BufferedInputStream(
				new ByteArrayInputStream(imgData));
		// A sample size of 2^i divides each side by 2^i, matching the shifts tested above.
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(sampleIn, null, options);

		Bitmap btmp = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(btmp);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return btmp;
	}

	/**
	 * 对当前显示图片大小进行二次采样和压缩
	 * 
	 * @throws IOException
	 */
	public static Bitmap revisionImageSize(Bitmap cacheBmp) throws IOException {
		if (null == cacheBmp) {
			Log.e(TAG, "revisionImageSize null == bmp");
			return null;
		}

		// /以下算法用于压缩比例
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is encoded to PNG bytes first so the same bounds-then-sample decoding used
		// for stored image data can be applied to it.
		cacheBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		BufferedInputStream boundsIn = new BufferedInputStream(
				new ByteArrayInputStream(baos.toByteArray()));

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 不进行图片抽样的解析图片的大小
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(boundsIn, null, options);
		// 关闭流
		boundsIn.close();

		int i = 0;
		while (true) {
			// 宽高都不超过 BMP_SCALE_WIDTH 时停止
			if ((options.outWidth >> i <= BMP_SCALE_WIDTH)
					&& (options.outHeight >> i <= BMP_SCALE_WIDTH)) {
				break;
			}
			i += 1;
		}

		BufferedInputStream sampleIn = new BufferedInputStream(
				new ByteArrayInputStream(baos.toByteArray()));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap sampledBitmap = BitmapFactory.decodeStream(sampleIn, null, options);

		Bitmap btmp = Bitmap.createBitmap(sampledBitmap.getWidth(),
				sampledBitmap.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(btmp);
		canvas.drawBitmap(sampledBitmap, 0, 0, null);
		return btmp;
	}

	/**
	 * Uses BMP_SCALE_WIDTH as the target width.
	 */
	public static Bitmap zoomImage(Bitmap bgimage) {
		return zoomImage(bgimage, BMP_SCALE_WIDTH); // 压缩大小
	}

	public static Bitmap zoomImage(Bitmap bgimage, double newWidth) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// 设置缩放比例

		matrix.postScale(scaleWidth, scaleWidth);
		// 创建新的图片
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	/**
	 * From displayBmp the varargs carry the note id and then the background index.
	 */
	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... obj);
	}
}
