/*
 * Tests FrameAnimator's loading of an animation asset and its frame-by-frame drawing, using one
 * 10x10 drawable on a 100x100 canvas. key and sequence build a one-layer AnimationSequence by
 * hand. draw draws it at origin (100, 200) and reads back the drawable's bounds, using bounds of
 * -1 to tell a skipped frame from a drawn one.
 */
package jp.co.a.a.a.animation;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import jp.co.a.a.a.animation.data.AnimationSequence;
import jp.co.a.a.a.animation.data.KeyFrame;
import jp.co.a.a.a.animation.data.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameAnimatorTest {

	final Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
	final BitmapDrawable[] drawables = { new BitmapDrawable(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) };

	static KeyFrame key(int time, int imageIndex, float posX, int alpha) {
		KeyFrame frame = new KeyFrame();
		frame.time = time;
		frame.imageIndex = imageIndex;
		frame.posX = posX;
		frame.alpha = alpha;
		return frame;
	}

	static AnimationSequence sequence(int duration, int startTime, KeyFrame... keyFrames) {
		AnimationSequence sequence = new AnimationSequence();
		sequence.duration = duration;
		sequence.layerCount = 1;
		sequence.layers = new Layer[] { new Layer() };
		sequence.layers[0].startTime = startTime;
		sequence.layers[0].keyFrames = keyFrames;
		return sequence;
	}

	/** Draws one frame and gives where the drawable went; null when nothing was drawn. */
	Rect draw(AnimationSequence sequence, int position) {
		// If the left edge is still -1 afterwards, drawFrame set no bounds, which means it drew
		// nothing.
		drawables[0].setBounds(-1, -1, -1, -1);
		FrameAnimator.drawFrame(canvas, sequence, 100, 200, drawables, position, null);
		Rect bounds = drawables[0].getBounds();
		return bounds.left == -1 ? null : new Rect(bounds);
	}

	@Test
	public void parsesBigEndianLayersAndKeyFramesFromAnAsset() {
		AnimationSequence sign = FrameAnimator.loadAnimation(RuntimeEnvironment.getApplication().getAssets(), "mc_kanbananim");
		assertEquals(2, sign.layerCount);
		assertEquals(24, sign.duration);
		// A freshly loaded sequence starts at position 0.
		assertEquals(0, sign.position);
		Layer sun = sign.layers[0];
		assertEquals(0, sun.startTime);
		assertEquals(4, sun.keyFrames.length);
		KeyFrame second = sun.keyFrames[1];
		assertEquals(8, second.time);
		assertEquals(4, second.imageIndex);
		assertEquals(255, second.alpha);
		assertEquals(110f, second.posX, 0);
		assertEquals(-40f, second.posY, 0);
		assertEquals(60, second.sourceWidth);
		assertEquals(2, sign.layers[1].keyFrames[2].imageIndex);
	}

	@Test
	public void interpolatesBetweenKeyFramesAndHidesOutsideThem() {
		AnimationSequence sequence = sequence(30, 0, key(2, 0, 0, 255), key(12, 0, 50, 0), key(20, -1, 0, 0));
		// Before the first key frame, at time 2, nothing is drawn; at that frame the 10 px image
		// sits at the origin plus posX 0.
		assertNull(draw(sequence, 1));
		assertEquals(new Rect(100, 200, 110, 210), draw(sequence, 2));
		// 4 of 10 steps: x 20, alpha 255 - 25 * 4
		assertEquals(120, draw(sequence, 6).left);
		assertEquals(155, drawables[0].getAlpha());
		// the next key frame hides the image: the last values are held
		assertEquals(150, draw(sequence, 16).left);
		assertEquals(0, drawables[0].getAlpha());
		// Nothing is drawn at a key frame whose imageIndex is -1.
		assertNull(draw(sequence, 20));
		// a layer is drawn only once the position has reached its startTime
		sequence.layers[0].startTime = 5;
		assertNull(draw(sequence, 4));
		// Position 6 still gives left 120, as it did with startTime 0, so key-frame times are
		// compared with the position itself and are not shifted by startTime.
		assertEquals(120, draw(sequence, 6).left);
	}

	@Test
	public void oneShotSequenceEndsOnItsLastFrameAndLoopingOneStartsAgain() {
		AnimationSequence sequence = sequence(3, 0, key(0, 0, 0, 255), key(3, 0, 30, 255));
		for (int position = 0; position < 3; position++) {
			// drawSequence returns 0 while the sequence runs; with duration 3 and no looping, it
			// returns -1 from the fourth call on and keeps the last key frame's posX of 30.
			assertEquals(0, FrameAnimator.drawSequence(canvas, sequence, 0, 0, drawables, false, null));
		}
		assertEquals(-1, FrameAnimator.drawSequence(canvas, sequence, 0, 0, drawables, false, null));
		assertEquals(-1, FrameAnimator.drawSequence(canvas, sequence, 0, 0, drawables, false, null));
		assertEquals(30, drawables[0].getBounds().left);

		// Looping wraps the position to 0, draws the first key frame at posX 0, then advances to
		// 1.
		assertEquals(0, FrameAnimator.drawSequence(canvas, sequence, 0, 0, drawables, true, null));
		assertEquals(0, drawables[0].getBounds().left);
		assertEquals(1, sequence.position);
	}
}
