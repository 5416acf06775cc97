/*
 * Saves bitmaps to the gallery in the background, one at a time. addTask queues a request and
 * posts a message to a handler; on the handler's thread the first queued request is taken off and
 * run on a single-thread pool, which writes the bitmap through FileOper, recycles it, and posts a
 * finish message back. That message lowers the running count and reports to the callback, which
 * hears onAllTaskFinish once nothing is queued or in flight. The pending list is shared between
 * callers and the handler's thread, and the handler binds to the looper of the thread that
 * constructs the service.
 */
package com.alvenia.edrawing.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvenia.edrawing.utils.FileOper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 文件后台保存管理类
 */
public class StoreFileService {

	static final String TAG = StoreFileService.class.getName();
	static boolean DEBUG = true;

	final static int EVENT_STORE_FILE = 3;
	final static int EVENT_POST_STORE_FILE = 4;

	private StoreFileHandler mStoreFileHandler;
	private ArrayList<StoreParams> mPendingTasks = new ArrayList<StoreParams>(); // 待执行队列
	private ExecutorService mThreadPool; // 执行任务的类
	private int mRunningTasks = 0; // started and not yet reported, counted on the handler's thread
	private Context mContext;
	private Callback mCallback;

	public StoreFileService(Context context) {
		this.mContext = context;
		init();
	}

	private void init() {
		mStoreFileHandler = new StoreFileHandler();
		// One worker thread, so saves run one after another in the order they leave the queue.
		mThreadPool = Executors.newFixedThreadPool(1);
	}

	/**
	 * 添加一个保存任务
	 */
	public synchronized void addTask(StoreFileInfo info) {
		StoreParams params = new StoreParams(info);
		if (DEBUG) {
			Log.i(TAG, "addTask = " + info.getPath());
		}
		mPendingTasks.add(params);
		// Each add posts one message and each message starts at most one task, so every queued
		// task gets its own turn.
		mStoreFileHandler.sendEmptyMessage(EVENT_STORE_FILE);

	}

	/**
	 * 删除一个等待的任务，（未执行的任务）
	 */
	public synchronized void removeTask(StoreParams param) {
		// Only queued tasks are affected; a task the handler has already taken keeps running.
		mPendingTasks.remove(param);
	}

	/**
	 * 是否含有这个任务
	 */
	public synchronized boolean hasTask(String path) {
		int count = mPendingTasks.size();
		for (int i = 0; i < count; i++) {
			StoreParams param = mPendingTasks.get(i);
			// Only queued tasks are searched, not ones already running, and a null path argument
			// throws.
			if (path.equals(param.getStoreFileInfo().getPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取待执行任务的数量
	 */
	public synchronized int getTaskSize() {
		return mPendingTasks.size();
	}

	public Callback getCallback() {
		return mCallback;
	}

	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	/**
	 * 执行任务的参数类
	 *
	 */
	class StoreParams {
		public void doPreStore() {

		}

		public void doPostStore() {

		}

		private StoreFileInfo storeFileInfo;

		public StoreFileInfo getStoreFileInfo() {
			return storeFileInfo;
		}

		public void setStoreFileInfo(StoreFileInfo storeFileInfo) {
			this.storeFileInfo = storeFileInfo;
		}

		public StoreParams(StoreFileInfo storeFileInfo) {
			this.storeFileInfo = storeFileInfo;
		}
		@Override
		public String toString() {
			return storeFileInfo.toString();
		}
	}

	public interface Callback {
		public void onTaskFinish(int code);

		/**
		 * 所有任务执行完成
		 */
		public void onAllTaskFinish();
	}

	/**
	 * 事件处理handler
	 *
	 */
	class StoreFileHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_STORE_FILE:
				if (DEBUG) {
					Log.i(TAG, "EVENT_STORE_FILE");
				}

				// This can be empty when removeTask dropped the task this message was posted for.
				if (mPendingTasks.size() > 0) {
					final StoreParams storeParams = mPendingTasks.remove(0);
					// This is counted on the handler's thread before the worker starts, so the
					// finish check below cannot see zero while this save is still running.
					mRunningTasks++;

					mThreadPool.execute(new Runnable() {
						@Override
						public void run() {
							String name = Thread.currentThread().getName();
							Log.v(TAG, "线程：" + name + "," + "正在执行任务");
							StoreFileInfo info = storeParams.getStoreFileInfo();
							FileOper.saveBitmapToGallery(mContext,
									info.getBitmap(), info.getPath());
							// The bitmap is recycled once saved, so a caller must not use the
							// bitmap it passed in after the task runs.
							Bitmap bmp = info.getBitmap();
							if (bmp != null && !bmp.isRecycled()) {
								bmp.recycle();
								Log.v(TAG, "recycle bitmap");
							}

							// Posting back moves the finish bookkeeping onto the handler's thread,
							// where mRunningTasks is kept.
							Message msg = new Message();
							msg.obj = storeParams;
							msg.what = EVENT_POST_STORE_FILE;
							mStoreFileHandler.sendMessage(msg);
						}
					});
				}

				break;
			case EVENT_POST_STORE_FILE:
				if (DEBUG) {
					Log.i(TAG, "EVENT_POST_STORE_FILE");
				}
				mRunningTasks--;
				if (mCallback != null) {
					// The code is always 0; the result of the save is not checked.
					mCallback.onTaskFinish(0);
					// Example: two tasks added together start as running 1 and then 2; when the
					// first finishes, pending is 0 but running is 1, so only the second finish
					// fires onAllTaskFinish.
					if (getTaskSize() == 0 && mRunningTasks == 0) {
						mCallback.onAllTaskFinish();
					}
				}

				if (DEBUG) {
					Log.i(TAG, "remain mPendingTasks size = "
							+ mPendingTasks.size());
				}
				break;
			default:
				if (DEBUG) {
					Log.i(TAG, "unknown handleMessage cmd!!!");
				}
				break;
			}
		}
	}
}
