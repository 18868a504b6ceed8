package jp.co.rentarex.android.livewallpaper.zoolwp01;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;

import adserver.AdServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the wallpaper in its host, Robolectric, doing the wallpaper system's part and no more:
 * binds the service, asks it for an engine, gives the engine a surface, its size, visibility,
 * launcher offset and taps, runs the frame loop, starts the activities that it asks for, writes
 * the last frame to a PNG and prints what happened. The ad SDK talks to the stand-in AdServer.
 * Not part of the test run; the README gives the command and its options (start.*).
 */
@RunWith(WallpaperStart.Host.class)
public class WallpaperStart {

	/** Real pixels where Robolectric's native graphics load (x86-64 Linux); elsewhere a blank PNG. */
	public static class Host extends RobolectricTestRunner {
		static {
			if (System.getProperty("os.name").equals("Linux") && System.getProperty("os.arch").equals("amd64")) {
				System.setProperty("robolectric.graphicsMode", "NATIVE");
			}
		}

		public Host(Class<?> testClass) throws InitializationError {
			super(testClass);
		}
	}

	final Application app = RuntimeEnvironment.getApplication();

	static String option(String name, String defaultValue) {
		return System.getProperty("start." + name, defaultValue);
	}

	/** Runs the main looper for the time given, then starts what was asked for, as Android would. */
	void run(long millis) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + intent);
			if (intent.getComponent() != null) {
				Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Robolectric.buildActivity(activity, intent).setup();
			}
		}
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		AdServer server = new AdServer();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("gamefeat_api_url", server.url());

		if (Boolean.parseBoolean(option("settings", "false"))) {
			// the picker's settings button: the activity that the wallpaper's meta-data names
			XmlResourceParser xml = app.getResources().getXml(R.xml.wallpaper);
			while (xml.getName() == null || !xml.getName().equals("wallpaper")) {
				xml.next();
			}
			String setting = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "settingsActivity");
			app.startActivity(new Intent().setClassName(app, setting).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			run(0);
		}

		ShadowSurfaceHolder.width = Integer.parseInt(option("width", "540"));
		ShadowSurfaceHolder.height = Integer.parseInt(option("height", "960"));
		ZooLiveWallpaper01 wallpaper = Robolectric.setupService(ZooLiveWallpaper01.class);
		LiveWallpaperEngine engine = (LiveWallpaperEngine) wallpaper.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, ShadowSurfaceHolder.width, ShadowSurfaceHolder.height);
		engine.onVisibilityChanged(true);
		engine.onOffsetsChanged(0, 0, 0, 0, Integer.parseInt(option("offset", "0")), 0);
		run(500);
		for (String tap : option("taps", "").split(";")) {
			if (!tap.isEmpty()) {
				String[] xy = tap.split(",");
				engine.onCommand(WallpaperManager.COMMAND_TAP, Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()), 0, null, false);
				run(200);
			}
		}
		run((long) (Double.parseDouble(option("seconds", "3")) * 1000));

		String png = option("png", "target/wallpaper.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			ShadowSurfaceHolder.lastFrame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frames drawn: " + ShadowSurfaceHolder.frames + ", last frame written to " + png);
		for (String request : server.requests) {
			System.out.println("ad server got: " + request);
		}
		engine.onVisibilityChanged(false);
		engine.onDestroy();
		wallpaper.onDestroy();
		server.stop();
	}
}
