package jp.co.rentarex.android.livewallpaper.zoolwp01;

public class RectCollision {
	
	/**
	 * 点(mx, my)が矩形(x1, y1)-(x2, y2)の内側(境界を含む)にあるかを判定する。
	 * @param x1 矩形の左端
	 * @param y1 矩形の上端
	 * @param x2 矩形の右端
	 * @param y2 矩形の下端
	 * @param mx 点のX座標
	 * @param my 点のY座標
	 * @return 内側にあればtrue
	 */
	public static boolean intersects(float x1, float y1, float x2, float y2,
			float mx, float my) {
		boolean hit = false;
		
		// Negated comparisons let edges count as hits, so a point on the border is inside; any NaN
		// coordinate also passes its test.
		if (!(y1 > my)) {
			if (!(y2 < my)) {
				if (!(x1 > mx)) {
					if (!(x2 < mx)) {
						hit = true;
					}
				}
			}
		}
		
		return hit;
	}

}
