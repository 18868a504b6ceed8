/*
 * Robolectric tests of the zoo live wallpaper, driven the way the wallpaper system drives it:
 * start binds the service, creates the engine and gives it a surface, a size and visibility.
 * runFor advances the main looper so the engine's frame callbacks run. ShadowSurfaceHolder counts
 * frames and keeps the last bitmap and canvas; drawn() reads the drawable names from that bitmap,
 * and the canvas gives the text and rects that were drawn. setUp zeroes the frame count and the
 * log, and tearDown resets the static debug switches, which would otherwise carry into later
 * tests.
 */
package jp.co.rentarex.android.livewallpaper.zoolwp01;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import jp.co.a.a.a.animation.data.AnimationSequence;
import jp.co.a.a.a.debug.DebugLog;
import jp.co.app.framework.DebugSettings;
import jp.co.common.lib.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	LiveWallpaperEngine engine;
	ZooLiveWallpaper01 wallpaper;

	@Before
	public void setUp() {
		ShadowSurfaceHolder.frames = 0;
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		Config.showFps = false;
		Config.showDebugOverlay = false;
		DebugSettings.dalvikHeapVisible = false;
		DebugSettings.linuxMemoryVisible = false;
		DebugSettings.logEnabled = true;
	}

	/** Does the wallpaper system's part: binds the service and shows its engine on a surface. */
	void start(int width, int height) {
		wallpaper = Robolectric.setupService(ZooLiveWallpaper01.class);
		engine = (LiveWallpaperEngine) wallpaper.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, width, height);
		engine.onVisibilityChanged(true);
	}

	static void runFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The drawables drawn on the last frame, by resource name. */
	static Set<String> drawn() {
		Set<String> names = new HashSet<>();
		// Robolectric's bitmap description has one line per drawn drawable containing "drawable/";
		// adding 9 skips that prefix and leaves the resource name.
		for (String line : shadowOf(ShadowSurfaceHolder.lastFrame).getDescription().split("\n")) {
			if (line.contains("drawable/")) {
				names.add(line.substring(line.indexOf("drawable/") + 9));
			}
		}
		return names;
	}

	static String name(int resId) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resId);
	}

	long logged(String message) {
		// Counts entries under the appliDebug tag whose message matches exactly.
		return ShadowLog.getLogsForTag("appliDebug").stream().filter(item -> item.msg.equals(message)).count();
	}

	@Test
	public void visibleWallpaperDrawsTheWholeSceneEveryFrameUntilHiddenOrDestroyed() {
		start(540, 960);
		int frames = ShadowSurfaceHolder.frames;
		runFor(62);
		// the engine times its drawing on the real clock, so a slow frame lets more frames in
		assertTrue(ShadowSurfaceHolder.frames >= frames + 1);

		Set<String> drawn = drawn();
		// All scenery and the more-apps icon have to appear in the same frame.
		for (String scenery : new String[] {"haikei01", "haikei02", "kanban1", "taiyou1", "kumo1", "kumo4", "icon_moreapp"}) {
			assertTrue(scenery, drawn.contains(scenery));
		}
		// So does every frame image of every animal.
		for (int[] animal : ZooLiveWallpaper01.animalFrameResourceIds) {
			for (int id : animal) {
				assertTrue(name(id), drawn.contains(name(id)));
			}
		}

		// Once hidden, the engine draws no frames, however long the looper runs.
		engine.onVisibilityChanged(false);
		frames = ShadowSurfaceHolder.frames;
		runFor(1000);
		assertEquals(frames, ShadowSurfaceHolder.frames);

		engine.onVisibilityChanged(true);
		runFor(62 * 3);
		assertTrue(ShadowSurfaceHolder.frames >= frames + 4);
		// After onDestroy, drawing stops as well.
		engine.onDestroy();
		frames = ShadowSurfaceHolder.frames;
		runFor(1000);
		assertEquals(frames, ShadowSurfaceHolder.frames);
	}

	@Test
	public void widthPicksScaleAndShiftAndLauncherOffsetsEaseTheLayers() {
		start(720, 1280);
		// At width 720, the scale is 720/540 on both axes and the layout shift is -100.
		assertEquals(720 / 540f, wallpaper.scaleX, 1e-4);
		assertEquals(wallpaper.scaleX, wallpaper.scaleY, 0);
		assertEquals(-100, wallpaper.layoutShiftX);

		// -360 px is -270 in layout units; the layers take several frames to get there
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -360, 0);
		runFor(62);
		// After one step, both layers have moved only part way, and the foreground less far than
		// the background.
		assertTrue(wallpaper.backgroundScrollX < 0 && wallpaper.backgroundScrollX > -270);
		assertTrue(wallpaper.foregroundScrollX < 0 && wallpaper.foregroundScrollX > wallpaper.backgroundScrollX);
		runFor(62 * 40);
		// After forty more steps, both are near -270, the foreground with a wider tolerance; each
		// layer's drawn x is its scroll plus the shift of -100.
		assertEquals(-270, wallpaper.backgroundScrollX, 3);
		assertEquals(-270, wallpaper.foregroundScrollX, 11);
		assertEquals(wallpaper.backgroundScrollX - 100, wallpaper.backgroundX);
		assertEquals(wallpaper.foregroundScrollX - 100, wallpaper.foregroundX);

		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onSurfaceChanged(holder, 0, 480, 800);
		// Width 480 gives shift -160 and scale 1; width 540 gives -100 again, and width 600 gives
		// 0.
		assertEquals(-160, wallpaper.layoutShiftX);
		assertEquals(1f, wallpaper.scaleX, 0);
		// the more-apps icon is hit where it is drawn, shifted with the width
		engine.onCommand(WallpaperManager.COMMAND_TAP, 345, 60, 0, null, false);
		assertEquals(AdActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		engine.onSurfaceChanged(holder, 0, 540, 960);
		assertEquals(-100, wallpaper.layoutShiftX);
		engine.onSurfaceChanged(holder, 0, 600, 1024);
		assertEquals(0, wallpaper.layoutShiftX);
	}

	@Test
	public void tappingAnAnimalPlaysOneOfItsScenesOnceThenItsIdleAnimationReturns() {
		start(540, 960);
		int monkey = 0;
		AnimationSequence idle = ZooLiveWallpaper01.animalSequences[monkey];

		// x adds foregroundX because the animals move with the foreground layer; y needs no such
		// term.
		engine.onCommand(WallpaperManager.COMMAND_TAP, wallpaper.animalStartX[monkey] + wallpaper.foregroundX + 10, wallpaper.animalStartY[monkey] + 10, 0, null, false);
		AnimationSequence scene = ZooLiveWallpaper01.animalSequences[monkey];
		assertTrue(ZooLiveWallpaper01.scenePlaying[monkey]);
		assertNotSame(idle, scene);
		// The scene swaps in the bitmap frames of one of the monkey's two scenes.
		int frames = ZooLiveWallpaper01.animalBitmapFrames[monkey].length;
		assertTrue(frames == ZooLiveWallpaper01.animalSceneResourceIds[monkey][0].length
				|| frames == ZooLiveWallpaper01.animalSceneResourceIds[monkey][1].length);

		runFor(62 * 2);
		// a slow frame on the real clock lets more frames in, so the scene is at least two frames on
		assertTrue(ZooLiveWallpaper01.scenePlaying[monkey]);
		assertTrue(String.valueOf(scene.position), scene.position >= 2);
		// One step past the scene's duration, the scene is over, the idle frames are back and the
		// monkey's first idle frame is drawn.
		runFor(62L * (scene.duration + 1));
		assertFalse(ZooLiveWallpaper01.scenePlaying[monkey]);
		assertEquals(ZooLiveWallpaper01.animalFrameResourceIds[monkey].length, ZooLiveWallpaper01.animalBitmapFrames[monkey].length);
		assertTrue(drawn().contains("monkey1_1_1"));

		// empty ground below every animal
		engine.onCommand(WallpaperManager.COMMAND_TAP, 20, 900, 0, null, false);
		for (boolean playing : ZooLiveWallpaper01.scenePlaying) {
			assertFalse(playing);
		}
		// Tapping empty ground starts no activity either.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void settingOpensOnTheNamedFileAndItAndTheEngineLogChanges() {
		start(540, 960);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// The settings screen uses the package name as its preferences file.
		assertEquals("jp.co.rentarex.android.livewallpaper.zoolwp01", setting.getPreferenceManager().getSharedPreferencesName());

		setting.getPreferenceManager().getSharedPreferences().edit().putBoolean("changed", true).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// A single change is logged twice; after engine.onDestroy the next change adds only one
		// line, so one of the two lines came from the engine.
		assertEquals(2, logged("Settings : onSharedPreferenceChanged()"));

		engine.onDestroy();
		setting.getPreferenceManager().getSharedPreferences().edit().putBoolean("changed", false).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, logged("Settings : onSharedPreferenceChanged()"));
	}

	@Test
	public void debugFlagsDrawTheCounterAndOverlaysAndLoggingFollowsItsSwitch() {
		Config.showFps = true;
		Config.showDebugOverlay = true;
		DebugSettings.dalvikHeapVisible = true;
		DebugSettings.linuxMemoryVisible = true;
		start(540, 960);
		runFor(62);
		// The last frame's canvas records the text and rects drawn on it.
		ShadowLegacyCanvas canvas = (ShadowLegacyCanvas) Shadow.extract(ShadowSurfaceHolder.lastCanvas);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			text.append(canvas.getDrawnTextEvent(i).text).append('\n');
		}
		// The first text drawn is the FPS counter with a positive value, followed by the two heap
		// overlays.
		assertTrue(text.toString(), text.toString().matches("(?s)FPS : [1-9][0-9]*\n.*"));
		assertTrue(text.toString().contains("【Dalvikヒープ（単位 : KB）】"));
		assertTrue(text.toString().contains("【Linuxヒープ（単位 : KB）】"));
		assertEquals(2, canvas.getRectPaintHistoryCount());

		// With logEnabled off, DebugLog writes nothing under appliDebug.
		DebugSettings.logEnabled = false;
		DebugLog.logDebug("hidden");
		assertEquals(0, logged("hidden"));
		DebugSettings.logEnabled = true;
		DebugLog.logDebug("shown");
		assertEquals(1, logged("shown"));
	}
}
