package jp.co.rentarex.android.livewallpaper.zoolwp01;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The wallpaper's surface under Robolectric, where lockCanvas is otherwise null: each frame is
 * drawn on a new Bitmap of the given size, kept as lastFrame and lastCanvas. Declared in robolectric.properties.
 */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ShadowSurfaceHolder {

	public static int width = 540;
	public static int height = 960;
	public static Bitmap lastFrame;
	public static Canvas lastCanvas;
	public static int frames;

	@Implementation
	protected Canvas lockCanvas() {
		frames++;
		lastFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		lastCanvas = new Canvas(lastFrame);
		return lastCanvas;
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
	}
}
