/*
 * Switches for the wallpaper's on-screen debug aids. Not final, so that a debug build or a run can
 * turn them on.
 */
package jp.co.common.lib;

public class Config {

	/** Measures the frame rate in each tick and lets the overlay print it. */
	public static boolean showFps = false;

	/** Draws the frame rate overlay after each frame. */
	public static boolean showDebugOverlay = false;
}
