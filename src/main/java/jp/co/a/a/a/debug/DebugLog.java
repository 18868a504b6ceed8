/*
 * Debug helpers that draw memory statistics onto a Canvas as text overlays and write to the
 * Android log. Each does nothing unless the matching DebugSettings flag is on. Both draw methods
 * share one layout: a half-transparent black box around a header line at y and three values at
 * y+20, y+40 and y+60. All logging funnels into log, which also checks logEnabled itself, so
 * direct calls are gated too.
 */
package jp.co.a.a.a.debug;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import jp.co.app.framework.DebugSettings;
import jp.co.a.a.a.animation.FrameAnimator;
import jp.co.a.a.a.util.MemoryUtil;

public class DebugLog {

    /**
     * Maps logLevel's index to a level letter: 0 verbose, 1 debug, 2 info, 3 warning, 4 error.
     */
    private static final String[] LEVELS = new String[] {"v", "d", "i", "w", "e"};

    public DebugLog() {
    }

    public static void drawDalvikHeap(Canvas canvas, float x, float y) {
        if (DebugSettings.dalvikHeapVisible) {
            Paint backdropPaint = new Paint();
            backdropPaint.setColor(Color.BLACK);
            backdropPaint.setAlpha(128);

            // The box spans x-20 to x+220 and y-30 to y+70, 240 by 100 units, enclosing the four
            // text rows whose baselines run from y to y+60.
            FrameAnimator.drawStrokedRect(canvas, x - 20.0F, y - 30.0F, x + 220.0F, y + 70.0F, backdropPaint);

            Paint textPaint = new Paint();
            textPaint.setTextSize(16.0F);
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);

            FrameAnimator.drawText(canvas, "【Dalvikヒープ（単位 : KB）】", x, y, textPaint);
            // Values are divided by 1024.0F to match the KB header, so 2097152 prints as 2048.0.
            FrameAnimator.drawText(canvas, "空き　 : " + MemoryUtil.getNativeHeapFreeSize() / 1024.0F, x, y + 20.0F, textPaint);
            FrameAnimator.drawText(canvas, "使用中 : " + MemoryUtil.getNativeHeapAllocatedSize() / 1024.0F, x, 40.0F + y, textPaint);
            FrameAnimator.drawText(canvas, "確保　 : " + MemoryUtil.getNativeHeapSize() / 1024.0F, x, 60.0F + y, textPaint);
        }
    }

    public static void drawLinuxMemory(Canvas canvas, float x, float y, Context context) {
        if (DebugSettings.linuxMemoryVisible) {
            Paint backdropPaint = new Paint();
            backdropPaint.setColor(Color.BLACK);
            backdropPaint.setAlpha(128);

            FrameAnimator.drawStrokedRect(canvas, x - 20.0F, y - 30.0F, x + 220.0F, y + 70.0F, backdropPaint);

            Paint textPaint = new Paint();
            textPaint.setTextSize(16.0F);
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);

            FrameAnimator.drawText(canvas, "【Linuxヒープ（単位 : KB）】", x, y, textPaint);
            FrameAnimator.drawText(canvas, "空き　　　　 : " + MemoryUtil.getAvailMem(context) / 1024.0F, x, y + 20.0F, textPaint);
            // The boolean is concatenated directly, so this row shows true or false.
            FrameAnimator.drawText(canvas, "低メモリ状態 : " + MemoryUtil.isLowMemory(context), x, 40.0F + y, textPaint);
            FrameAnimator.drawText(canvas, "低メモリまで : " + MemoryUtil.getThreshold(context) / 1024.0F, x, 60.0F + y, textPaint);
        }
    }

    public static void logDebug(String msg) {
        if (DebugSettings.logEnabled) {
            log("appliDebug", msg, "d");
        }
    }

    /**
     * level must be 0 to 4; any other value makes LEVELS[level] throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void logLevel(String msg, int level) {
        if (DebugSettings.logEnabled) {
            log("appliDebug", msg, LEVELS[level]);
        }
    }

    public static void log(String tag, String msg, String level) {
        if (DebugSettings.logEnabled) {
            // msg must not be null, since equals is called on it; an empty message is logged as a
            // single space.
            if (msg.equals("")) {
                msg = " ";
            }

            // Unrecognised level strings, "v" included, fall through to verbose.
            if (level.equals("d")) {
                Log.d(tag, msg);
            } else if (level.equals("e")) {
                Log.e(tag, msg);
            } else if (level.equals("i")) {
                Log.i(tag, msg);
            } else if (level.equals("w")) {
                Log.w(tag, msg);
            } else {
                Log.v(tag, msg);
            }
        }
    }

}
