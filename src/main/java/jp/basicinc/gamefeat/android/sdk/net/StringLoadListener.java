/*
 * Callback set for loading a string, shaped like BitmapLoadListener but with a String result.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import java.util.EventListener;

public interface StringLoadListener extends EventListener {

	void onLoaded(final String str);
	void onLoadFailed();
	void onStart();
	void onFinish();

}
