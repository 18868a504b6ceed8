/*
 * Holds a parsed animation's layers and duration, plus a frame cursor that advance moves forward
 * and reset returns to zero.
 */
package jp.co.a.a.a.animation.data;

public class AnimationSequence {
	public AnimationSequence() {
		
	}
	
	public void advance() {
		this.position += 1;
	}
	
	public void reset() {
		this.position = 0;
	}
	
	public int layerCount = 0;
	public int position = 0;
	public int duration = 0;
	public Layer[] layers = null;
}
