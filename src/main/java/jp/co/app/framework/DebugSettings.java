/*
 * Switches for DebugLog: logging and its memory overlays. Not final, so that a debug build or a
 * run can change them.
 */
package jp.co.app.framework;

public class DebugSettings {

	/** Lets DebugLog write to the system log. */
	public static boolean logEnabled = true;

	/** Draws the native heap figures on each frame. */
	public static boolean dalvikHeapVisible = false;

	/** Draws the system memory figures on each frame. */
	public static boolean linuxMemoryVisible = false;
}
