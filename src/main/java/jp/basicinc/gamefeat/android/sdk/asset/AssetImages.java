/*
 * Loads a bitmap from the app's assets folder and wraps bitmaps as drawables. loadAsset reports
 * failure by returning null instead of throwing, and always closes the asset stream it opened.
 */
package jp.basicinc.gamefeat.android.sdk.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class AssetImages {
	/**
	 * Returns null when the asset cannot be opened or decoded, so callers must accept a null
	 * bitmap.
	 */
	public static Bitmap loadAsset(Context context, String name ) {
	    InputStream is = null;
	    Bitmap bitmap = null;
	    try {
	        is = context.getResources().getAssets().open(name);
	        bitmap = BitmapFactory.decodeStream(is);
	    } catch (final Exception e) {
	        e.printStackTrace();
	    } finally {
	    	// is is still null if open threw, which closeQuietly tolerates.
	    	closeQuietly(is);
	    }
	    return bitmap;
	}
	
	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
	
	private static void closeQuietly(Closeable closeable) {
	    try {
	        if (closeable != null) {
	            closeable.close();
	        }
	    } catch (IOException ioe) {
	        // ignore
	    }
	}
}
