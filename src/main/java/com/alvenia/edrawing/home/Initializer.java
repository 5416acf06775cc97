/*
 * Sets the upload library's namespace to the app package whenever the application process starts.
 */
package com.alvenia.edrawing.home;

import android.app.Application;

import net.gotev.uploadservice.UploadService;

public class Initializer extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		UploadService.NAMESPACE = "com.alvenia.edrawing";
	}

}
