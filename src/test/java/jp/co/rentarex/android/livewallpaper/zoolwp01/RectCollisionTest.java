/*
 * Checks RectCollision.intersects for the rectangle (310, 300) to (445, 390): both corners and an
 * inside point hit, while a point 0.1 past any edge misses, so the edges are inclusive.
 */
package jp.co.rentarex.android.livewallpaper.zoolwp01;

import static org.junit.Assert.*;

import org.junit.Test;

public class RectCollisionTest {

	@Test
	public void edgesCountAsInsideAndAnythingPastThemDoesNot() {
		assertTrue(RectCollision.intersects(310, 300, 445, 390, 310, 300));
		assertTrue(RectCollision.intersects(310, 300, 445, 390, 445, 390));
		assertTrue(RectCollision.intersects(310, 300, 445, 390, 400, 350));
		assertFalse(RectCollision.intersects(310, 300, 445, 390, 309.9f, 350));
		assertFalse(RectCollision.intersects(310, 300, 445, 390, 445.1f, 350));
		assertFalse(RectCollision.intersects(310, 300, 445, 390, 400, 299.9f));
		assertFalse(RectCollision.intersects(310, 300, 445, 390, 400, 390.1f));
	}
}
