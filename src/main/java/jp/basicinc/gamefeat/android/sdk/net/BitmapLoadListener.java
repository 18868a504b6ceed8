/*
 * Callbacks for one bitmap load, called in the order onStart, then onLoaded or onLoadFailed, then
 * onFinish.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import android.graphics.Bitmap;

import java.util.EventListener;

public interface BitmapLoadListener extends EventListener {

	void onLoaded(final Bitmap bitmap);
	void onLoadFailed();
	void onStart();
	void onFinish();

}
