/*
 * Drives an animated zoo live wallpaper. The constructor loads every bitmap and animation into
 * static fields of ZooLiveWallpaper01. After that, tick() repeatedly locks the surface, draws one
 * frame and reposts itself through a shared handler for as long as the wallpaper is visible.
 * Launcher scrolling arrives in onOffsetsChanged as a target offset, and drawFrame eases two layer
 * positions toward it, using the scale and horizontal shift that onSurfaceChanged picks from the
 * surface width. Taps arrive through onCommand, which either starts an activity or swaps a tapped
 * animal to a random one-shot animation that drawFrame plays once and then replaces with the idle
 * one.
 */
package jp.co.rentarex.android.livewallpaper.zoolwp01;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import jp.co.common.lib.Config;
import jp.co.a.a.a.animation.FrameAnimator;
import jp.co.a.a.a.animation.data.AnimationSequence;
import jp.co.a.a.a.debug.DebugLog;
import jp.co.a.a.a.util.ByteUtil;

/**
 * Listens for preference changes only to log them; all drawing state lives in static fields of
 * ZooLiveWallpaper01 and in fields of the wallpaper instance.
 */
public class LiveWallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

    final ZooLiveWallpaper01 wallpaper;

    /**
     * Set from onVisibilityChanged and cleared on surface destruction; tick reposts itself only
     * while this is true, so clearing it is what stops the frame loop.
     */
    private boolean visible = false;
    private float surfaceWidth = 0;
    private float surfaceHeight = 0;
    /**
     * A single shared instance, so that removeCallbacks in tick, onVisibilityChanged,
     * onSurfaceDestroyed and onDestroy cancels exactly what postDelayed queued.
     */
    private final Runnable drawRunnable = new FrameRunnable(this);
    private final SharedPreferences preferences;

    public LiveWallpaperEngine(ZooLiveWallpaper01 wallpaper, Resources resources) {
        // Engine is an inner class of WallpaperService, so its constructor needs the enclosing
        // wallpaper instance as qualifier.
        wallpaper.super();
        this.wallpaper = wallpaper;
        DebugLog.logDebug("Engine : コンストラクタ");

        ZooLiveWallpaper01.resources = null;
        // Must be set before initEngine, which decodes every bitmap from this static field rather
        // than from its parameter.
        ZooLiveWallpaper01.resources = resources;
        initEngine(resources);
        // The same named file that Setting edits; unregistered in onDestroy.
        preferences = wallpaper.getSharedPreferences("jp.co.rentarex.android.livewallpaper.zoolwp01", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);

        if (Config.showFps) {
            ZooLiveWallpaper01.lastFrameTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs at the start of every tick, so a tap recorded by onCommand lasts only until the next
     * frame; afterwards the stored tap point is a far-off coordinate.
     */
    private void resetTouchState() {
        if (ZooLiveWallpaper01.tapped) {
            if (ZooLiveWallpaper01.state != 0) {
            }
        }
        ZooLiveWallpaper01.tapped = false;
        ZooLiveWallpaper01.tapX = 99999;
        ZooLiveWallpaper01.tapY = 99999;
    }

    /**
     * Called by changeState after state is switched; states 0 and 1 only log here, and any
     * other value does nothing.
     */
    private void initState(int state) {
        if (state == 0) {
            DebugLog.logDebug("initState() : 起動後の初期化");
        } else if (state == 1) {
            DebugLog.logDebug("initState() : ゲーム中");
        }
    }

    /**
     * Loads every shared bitmap, drawable and animation sequence; it starts with releaseBitmaps so
     * that bitmaps already held in the static fields are recycled before their references are
     * replaced.
     */
    private void initEngine(Resources res) {
        DebugLog.logDebug("Engine : init()");

        releaseBitmaps();

        ZooLiveWallpaper01.tapped = false;
        ZooLiveWallpaper01.tapX = 99999;
        ZooLiveWallpaper01.tapY = 99999;

        // A state of -1 with a nextState of 0 makes the first drawFrame call changeState(0); see
        // drawFrame for the full sequence.
        ZooLiveWallpaper01.state = -1;
        ZooLiveWallpaper01.nextState = 0;

        // scenePlaying[i] is true while animal i plays a tap-triggered animation; all per-animal
        // arrays are indexed by the same i, so animalSceneResourceIds, animalNames,
        // animalFrameResourceIds and the wallpaper's balloon and hit-box arrays must share one
        // length.
        ZooLiveWallpaper01.scenePlaying = new boolean[ZooLiveWallpaper01.animalSceneResourceIds.length];
        for (int i = 0; i < ZooLiveWallpaper01.animalSceneResourceIds.length; i++) {
            ZooLiveWallpaper01.scenePlaying[i] = false;
        }

        ZooLiveWallpaper01.animalSequences = new AnimationSequence[ZooLiveWallpaper01.animalSceneResourceIds.length];

        ZooLiveWallpaper01.backgroundBitmap = FrameAnimator.decodeBitmap(ZooLiveWallpaper01.resources, R.drawable.haikei01);
        ZooLiveWallpaper01.signBitmap = FrameAnimator.decodeBitmap(ZooLiveWallpaper01.resources, R.drawable.haikei02);
        ZooLiveWallpaper01.moreAppBitmap = FrameAnimator.decodeBitmap(ZooLiveWallpaper01.resources, R.drawable.icon_moreapp);
        ZooLiveWallpaper01.backgroundDrawable = FrameAnimator.createDrawable(ZooLiveWallpaper01.backgroundBitmap);
        ZooLiveWallpaper01.signDrawable = FrameAnimator.createDrawable(ZooLiveWallpaper01.signBitmap);
        ZooLiveWallpaper01.moreAppDrawable = FrameAnimator.createDrawable(ZooLiveWallpaper01.moreAppBitmap);

        ZooLiveWallpaper01.signBitmaps = new Bitmap[ZooLiveWallpaper01.signResourceIds.length];
        FrameAnimator.decodeBitmaps(ZooLiveWallpaper01.resources, ZooLiveWallpaper01.signResourceIds, ZooLiveWallpaper01.signBitmaps);
        ZooLiveWallpaper01.signDrawables = new BitmapDrawable[ZooLiveWallpaper01.signResourceIds.length];
        FrameAnimator.createDrawables(ZooLiveWallpaper01.signDrawables, ZooLiveWallpaper01.signBitmaps);

        wallpaper.signSequence = FrameAnimator.loadAnimation(wallpaper.getAssets(), "mc_kanbananim");

        // one frame per cloud
        ZooLiveWallpaper01.cloudBitmaps = new Bitmap[ZooLiveWallpaper01.cloudResourceIds.length][1];
        ZooLiveWallpaper01.cloudDrawables = new BitmapDrawable[ZooLiveWallpaper01.cloudResourceIds.length][1];
        for (int i = 0; i < ZooLiveWallpaper01.cloudResourceIds.length; i++) {
            FrameAnimator.decodeBitmaps(ZooLiveWallpaper01.resources, ZooLiveWallpaper01.cloudResourceIds[i], ZooLiveWallpaper01.cloudBitmaps[i]);
            FrameAnimator.createDrawables(ZooLiveWallpaper01.cloudDrawables[i], ZooLiveWallpaper01.cloudBitmaps[i]);
        }
        // One sequence per cloud position, cycling through cloudImageNames: with 7 positions and 3
        // names the indexes are 0, 1, 2, 0, 1, 2, 0.
        wallpaper.cloudSequences = new AnimationSequence[wallpaper.cloudX.length];
        for (int j = 0; j < wallpaper.cloudSequences.length; j++) {
            wallpaper.cloudSequences[j] = FrameAnimator.loadAnimation(wallpaper.getAssets(), ZooLiveWallpaper01.cloudImageNames[j % ZooLiveWallpaper01.cloudImageNames.length]);
        }

        ZooLiveWallpaper01.animalSequences = new AnimationSequence[ZooLiveWallpaper01.animalNames.length];
        // The idle animation for each animal; onCommand replaces it with a tap animation, and
        // drawFrame restores it when that animation ends.
        FrameAnimator.loadAnimations(wallpaper.getAssets(), ZooLiveWallpaper01.animalNames, ZooLiveWallpaper01.animalSequences);

        ZooLiveWallpaper01.animalBitmapFrames = new Bitmap[ZooLiveWallpaper01.animalNames.length][];
        ZooLiveWallpaper01.animalDrawableFrames = new BitmapDrawable[ZooLiveWallpaper01.animalNames.length][];
        for (int i = 0; i < ZooLiveWallpaper01.animalNames.length; i++) {
            ZooLiveWallpaper01.animalBitmapFrames[i] = new Bitmap[ZooLiveWallpaper01.animalFrameResourceIds[i].length];
            FrameAnimator.decodeBitmaps(ZooLiveWallpaper01.resources, ZooLiveWallpaper01.animalFrameResourceIds[i], ZooLiveWallpaper01.animalBitmapFrames[i]);
            ZooLiveWallpaper01.animalDrawableFrames[i] = new BitmapDrawable[ZooLiveWallpaper01.animalFrameResourceIds[i].length];
            FrameAnimator.createDrawables(ZooLiveWallpaper01.animalDrawableFrames[i], ZooLiveWallpaper01.animalBitmapFrames[i]);
        }
        // An explicit intent by class name; FLAG_ACTIVITY_NEW_TASK is needed because startActivity
        // is called from the wallpaper service rather than from an activity.
        wallpaper.intent = new Intent();
        wallpaper.intent.setClassName(wallpaper.getApplicationContext(), "jp.co.rentarex.android.livewallpaper.zoolwp01.AdActivity");
        wallpaper.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void drawFrame(Canvas c) {
        c.drawColor(Color.GREEN);

        // ease the scroll positions toward the launcher offset
        if (wallpaper.scrollOffset > wallpaper.backgroundScrollX + (wallpaper.backgroundEasing - 1)) {
            wallpaper.backgroundScrollX += (int) (wallpaper.scrollOffset - wallpaper.backgroundScrollX) / wallpaper.backgroundEasing;
        } else if (wallpaper.scrollOffset < wallpaper.backgroundScrollX - (wallpaper.backgroundEasing - 1)) {
            wallpaper.backgroundScrollX -= (int) (wallpaper.backgroundScrollX - wallpaper.scrollOffset) / wallpaper.backgroundEasing;
        }

        if (wallpaper.scrollOffset > wallpaper.foregroundScrollX + (wallpaper.foregroundEasing - 1)) {
            wallpaper.foregroundScrollX += (int) (wallpaper.scrollOffset - wallpaper.foregroundScrollX) / wallpaper.foregroundEasing;
        } else if (wallpaper.scrollOffset < wallpaper.foregroundScrollX - (wallpaper.foregroundEasing - 1)) {
            wallpaper.foregroundScrollX -= (int) (wallpaper.foregroundScrollX - wallpaper.scrollOffset) / wallpaper.foregroundEasing;
        }

        // layoutShiftX is the width-dependent shift set in onSurfaceChanged; backgroundX offsets
        // the background, and foregroundX offsets every other scrolled layer.
        wallpaper.backgroundX = wallpaper.backgroundScrollX + wallpaper.layoutShiftX;
        wallpaper.foregroundX = wallpaper.foregroundScrollX + wallpaper.layoutShiftX;

        // Saving the count lets restoreToCount undo the scale, so the debug text after it is drawn
        // unscaled.
        int sc = c.getSaveCount();
        c.save();
        Matrix m = new Matrix();
        m.setScale(wallpaper.scaleX, wallpaper.scaleY);
        c.concat(m);
        FrameAnimator.drawDrawable(c, ZooLiveWallpaper01.backgroundDrawable, wallpaper.backgroundX, wallpaper.backgroundY, null);
        FrameAnimator.drawDrawable(c, ZooLiveWallpaper01.signDrawable, wallpaper.foregroundX, wallpaper.horizonY, null);
        FrameAnimator.drawSequence(c, wallpaper.signSequence, wallpaper.foregroundX + 630, 255f, ZooLiveWallpaper01.signDrawables, true, null);
        for (int i = 0; i < wallpaper.cloudX.length; i++) {
            // Each cloud position draws the single frame of the cloud image chosen by i modulo the
            // cloud count, shifted with the foregroundX layer.
            FrameAnimator.drawDrawable(c, ZooLiveWallpaper01.cloudDrawables[i % ZooLiveWallpaper01.cloudResourceIds.length][0], wallpaper.cloudX[i] + wallpaper.foregroundX, wallpaper.cloudY[i], null);
        }
        for (int i = 0; i < ZooLiveWallpaper01.scenePlaying.length; i++) {
            if (ZooLiveWallpaper01.scenePlaying[i]) {
                // A tap-triggered animation is drawn with false as the flag, unlike idle ones. A
                // return of -1 tears it down and reloads the idle animation and frames the same
                // way initEngine does, then clears scenePlaying[i] so the animal can be tapped
                // again.
                int result = FrameAnimator.drawSequence(c, ZooLiveWallpaper01.animalSequences[i], wallpaper.animalX[i] + wallpaper.foregroundX, wallpaper.animalY[i], ZooLiveWallpaper01.animalDrawableFrames[i], false, null);
                if (result == -1) {
                    ZooLiveWallpaper01.animalSequences[i].reset();
                    ZooLiveWallpaper01.scenePlaying[i] = false;
                    FrameAnimator.recycleBitmaps(ZooLiveWallpaper01.animalBitmapFrames[i]);
                    ZooLiveWallpaper01.animalBitmapFrames[i] = null;
                    ZooLiveWallpaper01.animalDrawableFrames[i] = null;
                    FrameAnimator.clearSequence(ZooLiveWallpaper01.animalSequences[i]);
                    ZooLiveWallpaper01.animalSequences[i] = null;
                    ZooLiveWallpaper01.animalBitmapFrames[i] = new Bitmap[ZooLiveWallpaper01.animalFrameResourceIds[i].length];
                    ZooLiveWallpaper01.animalSequences[i] = FrameAnimator.loadAnimation(wallpaper.getAssets(), ZooLiveWallpaper01.animalNames[i]);
                    FrameAnimator.decodeBitmaps(ZooLiveWallpaper01.resources, ZooLiveWallpaper01.animalFrameResourceIds[i], ZooLiveWallpaper01.animalBitmapFrames[i]);
                    ZooLiveWallpaper01.animalDrawableFrames[i] = new BitmapDrawable[ZooLiveWallpaper01.animalFrameResourceIds[i].length];
                    FrameAnimator.createDrawables(ZooLiveWallpaper01.animalDrawableFrames[i], ZooLiveWallpaper01.animalBitmapFrames[i]);
                }
            } else {
                FrameAnimator.drawSequence(c, ZooLiveWallpaper01.animalSequences[i], wallpaper.animalX[i] + wallpaper.foregroundX, wallpaper.animalY[i], ZooLiveWallpaper01.animalDrawableFrames[i], true, null);
            }
        }
        FrameAnimator.drawDrawable(c, ZooLiveWallpaper01.moreAppDrawable, wallpaper.layoutShiftX + 400 + 100, 50, null);
        c.restoreToCount(sc);

        if (ZooLiveWallpaper01.state != 0) {
        }

        if (Config.showDebugOverlay) {
            drawFpsCounter(c);
        }

        // A nextState of 0 or more marks a pending state change. After initEngine it is 0, so
        // the first frame enters state 0; tick's requestGameStart then sets it to 1, so the second
        // frame enters state 1, and every later frame finds -1 and changes nothing.
        if (ZooLiveWallpaper01.nextState >= 0) {
            changeState(ZooLiveWallpaper01.nextState);
            ZooLiveWallpaper01.nextState = -1;
        }
    }

    /**
     * Runs before drawFrame in each tick and queues state 1 only while the current state is 0.
     */
    private void requestGameStart() {
        if (ZooLiveWallpaper01.state == 0) {
            ZooLiveWallpaper01.nextState = 1;
        }
    }

    /**
     * Called with the state being left; on the first change this is -1, which logs nothing.
     */
    private void finishState(int state) {
        if (state == 0) {
            DebugLog.logDebug("finishState() : 起動後の初期化");
        } else if (state == 1) {
            DebugLog.logDebug("finishState() : ゲーム中");
        }
    }

    /**
     * Reached only when showDebugOverlay is set, and prints the rate only if showFps is also set;
     * the text lands in canvas coordinates because the scale has already been undone.
     */
    private void drawFpsCounter(Canvas c) {
        Paint paint = new Paint();
        paint.setTextSize(24);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        if (Config.showFps) {
            Paint pp = new Paint();
            pp.setTextSize(16);
            pp.setColor(Color.BLACK);
            pp.setAntiAlias(true);
            FrameAnimator.drawText(c, "FPS : " + ZooLiveWallpaper01.fps, 10, 60, pp);
        }
    }

    /**
     * Entered both from FrameRunnable posts and directly from onSurfaceChanged,
     * onDesiredSizeChanged and onVisibilityChanged; synchronized keeps two ticks from drawing at
     * once.
     */
    final synchronized void tick() {
        long frameStart = System.currentTimeMillis();

        if (Config.showFps) {
            ZooLiveWallpaper01.fps = 1;
            if (frameStart - ZooLiveWallpaper01.lastFrameTime > 0) {
                // Frames per second from the gap since the previous tick: a 50 ms gap gives 1000 /
                // 50 = 20. A gap of 0 keeps the value at 1, and gaps over 1000 ms, which divide to
                // 0, are raised to 1.
                ZooLiveWallpaper01.fps = (int) (1000 / (frameStart - ZooLiveWallpaper01.lastFrameTime));
            }
            if (ZooLiveWallpaper01.fps <= 0) {
                ZooLiveWallpaper01.fps = 1;
            }
            ZooLiveWallpaper01.lastFrameTime = System.currentTimeMillis();
        }

        SurfaceHolder holder = getSurfaceHolder();
        // lockCanvas yields null when the surface can't be drawn; the frame is then skipped, but
        // the next tick is still scheduled.
        Canvas c = holder.lockCanvas();

        if (c != null) {
            // Order matters: the tap point is cleared and a pending state change is requested
            // before drawFrame applies it.
            resetTouchState();
            requestGameStart();
            drawFrame(c);
            DebugLog.drawDalvikHeap(c, 250, 80);
            DebugLog.drawLinuxMemory(c, 250, 200, wallpaper.getApplicationContext());
            holder.unlockCanvasAndPost(c);
        }

        long elapsed = System.currentTimeMillis() - frameStart;
        // Aims for one frame every 62 ms: if drawing took 20 ms, the next tick is posted 42 ms
        // later, and a frame that took over 62 ms posts with no delay.
        long wait = 62 - elapsed;
        if (wait < 0) {
            wait = 0;
        }
        // Removing first keeps at most one tick pending, even when a callback calls tick while a
        // post is already queued.
        ZooLiveWallpaper01.handler.removeCallbacks(drawRunnable);
        if (visible) {
            ZooLiveWallpaper01.handler.postDelayed(drawRunnable, wait);
        }
    }

    /**
     * finishState sees the old state and initState the new one, so the assignment must
     * stay between them.
     */
    private void changeState(int index) {
        DebugLog.logDebug("changeState()");

        finishState(ZooLiveWallpaper01.state);
        ZooLiveWallpaper01.state = index;
        initState(ZooLiveWallpaper01.state);
    }

    /**
     * Recycles bitmaps and clears sequences, nulling each reference so that a later initEngine
     * starts fresh; the null checks on the arrays cover the first call, when nothing is loaded
     * yet.
     */
    private void releaseBitmaps() {
        FrameAnimator.recycleBitmap(ZooLiveWallpaper01.backgroundBitmap);
        ZooLiveWallpaper01.backgroundBitmap = null;
        FrameAnimator.recycleBitmap(ZooLiveWallpaper01.signBitmap);
        ZooLiveWallpaper01.signBitmap = null;
        FrameAnimator.recycleBitmap(ZooLiveWallpaper01.moreAppBitmap);
        ZooLiveWallpaper01.moreAppBitmap = null;
        if (ZooLiveWallpaper01.animalBitmapFrames != null) {
            for (int i = 0; i < ZooLiveWallpaper01.animalBitmapFrames.length; i++) {
                if (ZooLiveWallpaper01.animalBitmapFrames[i] != null) {
                    FrameAnimator.recycleBitmaps(ZooLiveWallpaper01.animalBitmapFrames[i]);
                    ZooLiveWallpaper01.animalBitmapFrames[i] = null;
                }
            }
            ZooLiveWallpaper01.animalBitmapFrames = null;
        }
        if (ZooLiveWallpaper01.animalSequences != null) {
            FrameAnimator.clearSequences(ZooLiveWallpaper01.animalSequences);
            ZooLiveWallpaper01.animalSequences = null;
        }
        if (ZooLiveWallpaper01.signBitmaps != null) {
            FrameAnimator.recycleBitmaps(ZooLiveWallpaper01.signBitmaps);
            ZooLiveWallpaper01.signBitmaps = null;
        }
        if (ZooLiveWallpaper01.cloudBitmaps != null) {
            for (int i = 0; i < ZooLiveWallpaper01.cloudBitmaps.length; i++) {
                FrameAnimator.recycleBitmaps(ZooLiveWallpaper01.cloudBitmaps[i]);
            }
            ZooLiveWallpaper01.cloudBitmaps = null;
        }
        if (wallpaper.cloudSequences != null) {
            FrameAnimator.clearSequences(wallpaper.cloudSequences);
            wallpaper.cloudSequences = null;
        }
        if (wallpaper.signSequence != null) {
            FrameAnimator.clearSequence(wallpaper.signSequence);
            wallpaper.signSequence = null;
        }
    }

    @Override
    public Bundle onCommand(String action, int x, int y,
                            int z, Bundle extras, boolean resultRequested) {

        // Launcher taps arrive here in screen pixels, and dividing by the scale gives layout
        // units: at a scale of 1.333, a tap at x 400 lands at 300.
        if (action.equals(WallpaperManager.COMMAND_TAP)) {
            DebugLog.logDebug("onCommand() : wallpaper tap");

            ZooLiveWallpaper01.tapped = true;
            ZooLiveWallpaper01.tapX = x / wallpaper.scaleX;
            ZooLiveWallpaper01.tapY = y / wallpaper.scaleY;

            // The more-apps icon's hit box starts where drawFrame draws it, (layoutShiftX + 500, 50) in
            // layout units, and has the icon bitmap's size.
            if (RectCollision.intersects(wallpaper.layoutShiftX + 400 + 100, 50, ZooLiveWallpaper01.moreAppBitmap.getWidth() + wallpaper.layoutShiftX + 400 + 100, ZooLiveWallpaper01.moreAppBitmap.getHeight() + 50, ZooLiveWallpaper01.tapX, ZooLiveWallpaper01.tapY)) {
                wallpaper.startActivity(wallpaper.intent);
            }

            // Only animals not already playing a tap animation are tested; the hit box moves with
            // the foregroundX layer, matching where the animal is drawn.
            for (int i = 0; i < ZooLiveWallpaper01.scenePlaying.length; i++) {
                if (!ZooLiveWallpaper01.scenePlaying[i]) {
                    ZooLiveWallpaper01.scenePlaying[i] = RectCollision.intersects(wallpaper.animalStartX[i] + wallpaper.foregroundX, wallpaper.animalStartY[i], wallpaper.animalEndX[i] + wallpaper.foregroundX, wallpaper.animalEndY[i], ZooLiveWallpaper01.tapX, ZooLiveWallpaper01.tapY);
                    if (ZooLiveWallpaper01.scenePlaying[i]) {
                        // The idle sequence and bitmaps are released before the replacement is
                        // decoded, so at most one set per animal is held.
                        FrameAnimator.clearSequence(ZooLiveWallpaper01.animalSequences[i]);
                        ZooLiveWallpaper01.animalSequences[i] = null;
                        FrameAnimator.recycleBitmaps(ZooLiveWallpaper01.animalBitmapFrames[i]);
                        ZooLiveWallpaper01.animalBitmapFrames[i] = null;
                        ZooLiveWallpaper01.animalDrawableFrames[i] = null;

                        // pick one of the tapped animal's animations at random
                        int scene = ByteUtil.nextRandomInt(ZooLiveWallpaper01.animalImageNames[i].length);
                        ZooLiveWallpaper01.animalSequences[i] = FrameAnimator.loadAnimation(wallpaper.getAssets(), ZooLiveWallpaper01.animalImageNames[i][scene]);
                        ZooLiveWallpaper01.animalBitmapFrames[i] = new Bitmap[ZooLiveWallpaper01.animalSceneResourceIds[i][scene].length];
                        FrameAnimator.decodeBitmaps(ZooLiveWallpaper01.resources, ZooLiveWallpaper01.animalSceneResourceIds[i][scene], ZooLiveWallpaper01.animalBitmapFrames[i]);
                        ZooLiveWallpaper01.animalDrawableFrames[i] = new BitmapDrawable[ZooLiveWallpaper01.animalSceneResourceIds[i][scene].length];
                        FrameAnimator.createDrawables(ZooLiveWallpaper01.animalDrawableFrames[i], ZooLiveWallpaper01.animalBitmapFrames[i]);
                    }
                }
            }
        }
        // The command is always passed on to the superclass, whether or not it was a tap.
        return super.onCommand(action, x, y, z, extras, resultRequested);
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        DebugLog.logDebug("Engine : onCreate()");
        super.onCreate(surfaceHolder);
        // Lets the engine receive touch events in onTouchEvent; taps that act on the scene come
        // through onCommand instead.
        setTouchEventsEnabled(true);
    }

    @Override
    public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
        DebugLog.logDebug("Engine : onDesiredSizeChanged()");
        // Redraws at once; tick also restarts the frame loop if the wallpaper is visible.
        tick();
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebug("Engine : onDestroy()");
        super.onDestroy();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        // Cancels any pending tick so the handler doesn't call into a destroyed engine.
        ZooLiveWallpaper01.handler.removeCallbacks(drawRunnable);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        // Stored in layout units, and drawFrame eases its scroll positions toward this value
        // instead of jumping; at a scale of 1.333, a pixel offset of -360 becomes -270.
        wallpaper.scrollOffset = xPixelOffset / wallpaper.scaleX;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        DebugLog.logDebug("Settings : onSharedPreferenceChanged()");
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DebugLog.logDebug("Engine : onSurfaceChanged()");
        super.onSurfaceChanged(holder, format, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        // layoutShiftX is a horizontal shift chosen by width: 480 gives -160, 540 gives -100, and
        // other narrow widths give 0.
        wallpaper.layoutShiftX = 0;

        if (surfaceWidth == 480) {
            wallpaper.layoutShiftX = -160;
        } else if (surfaceWidth == 540) {
            wallpaper.layoutShiftX = -100;
        }
        // wide screens are scaled from a 540x960 layout
        if (surfaceWidth > 700) {
            // Wide surfaces scale the layout by width / 540; for example, a width of 720 gives
            // 1.333.
            wallpaper.scaleX = surfaceWidth / 540.0f;
            wallpaper.scaleY = surfaceHeight / 960.0f;
            // Both axes end up using the width ratio, which keeps the layout's aspect.
            wallpaper.scaleY = wallpaper.scaleX;
            wallpaper.layoutShiftX = -100;
        } else {
            wallpaper.scaleX = 1.0f;
            wallpaper.scaleY = 1.0f;
        }
        // Draws with the new scale right away.
        tick();
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        DebugLog.logDebug("Engine : onSurfaceCreated()");
        super.onSurfaceCreated(holder);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        DebugLog.logDebug("Engine : onSurfaceDestroyed()");
        super.onSurfaceDestroyed(holder);
        // Cleared so that a tick already running does not post another frame onto a surface that
        // is gone.
        visible = false;
        ZooLiveWallpaper01.handler.removeCallbacks(drawRunnable);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        DebugLog.logDebug("Engine : onVisibilityChanged() : " + visible);
        // Stored before tick runs, because tick reads it to decide whether to post the next frame.
        this.visible = visible;
        if (visible) {
            tick();
        } else {
            ZooLiveWallpaper01.handler.removeCallbacks(drawRunnable);
        }
    }
}
