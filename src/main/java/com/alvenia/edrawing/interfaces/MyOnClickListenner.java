/*
 * Interface for a view click callback, plus a hook for registering one.
 */
package com.alvenia.edrawing.interfaces;

import android.view.View;

public interface MyOnClickListenner {
	public void  onMyClick(View view);
	
	public interface SetUpListener {
		public void setUpListener(MyOnClickListenner listener);
	}
}
