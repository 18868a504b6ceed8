/*
 * Stores one layer's state at one time: image index, alpha, 0xRRGGBB tint, position, source
 * rectangle and pivot; imageIndex -1 shows nothing.
 */
package jp.co.a.a.a.animation.data;

public class KeyFrame {
	public KeyFrame() {
		
	}
	
	public int time = 0;
	public int imageIndex = -1;
	public int alpha = 255;
	public int tintColor = 0x000000;
	public float posX = 0.0f;
	public float posY = 0.0f;
	public int sourceX = 0;
	public int sourceY = 0;
	public int sourceWidth = 0;
	public int sourceHeight = 0;
	public float pivotX = 0.0f;
	public float pivotY = 0.0f;
}
