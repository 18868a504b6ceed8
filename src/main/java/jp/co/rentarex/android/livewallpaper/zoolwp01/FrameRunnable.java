/*
 * Wraps the engine's tick so the handler can post each frame as a Runnable.
 */
package jp.co.rentarex.android.livewallpaper.zoolwp01;

class FrameRunnable implements Runnable {

	final LiveWallpaperEngine engine;

	FrameRunnable(LiveWallpaperEngine engine) {
		this.engine = engine;
	}

	@Override
	public void run() {
		engine.tick();
	}
}
