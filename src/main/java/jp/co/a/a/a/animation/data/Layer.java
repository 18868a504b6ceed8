/*
 * Pairs a layer's startTime with its key frames, which interpolateFrame expects in ascending time
 * order.
 */
package jp.co.a.a.a.animation.data;

public class Layer {
	public Layer() {
		
	}
	
	public int startTime = 0;
	public KeyFrame[] keyFrames = null;
}
