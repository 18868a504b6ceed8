/*
 * A vertical LinearLayout with an ImageView over a TextView, which also acts as the
 * BitmapLoadListener for its own image. setIcon writes the name at once and passes itself and the
 * image URL to AdManager.sendRequest; onLoaded later puts the bitmap in the ImageView, and a
 * failed load leaves the image as it was. reset clears both children, so a reused view shows no
 * earlier icon or name.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.basicinc.gamefeat.android.sdk.net.AdManager;
import jp.basicinc.gamefeat.android.sdk.net.BitmapLoadListener;

/**
 * One icon ad: the app's icon above its name. AdManager.showIcons fills it.
 */
public class AdIconView extends LinearLayout implements BitmapLoadListener {

	private final ImageView iconView;
	private final TextView nameView;

	public AdIconView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		iconView = new ImageView(context);
		nameView = new TextView(context);
		addView(iconView);
		addView(nameView);
	}

	public void reset() {
		iconView.setImageDrawable(null);
		nameView.setText("");
	}

	/**
	 * GONE rather than INVISIBLE gives the name's space back to the layout; a null Boolean throws
	 * when it is unboxed.
	 */
	public void setDisplayText(Boolean display) {
		nameView.setVisibility(display ? VISIBLE : GONE);
	}

	/**
	 * Shows the name at once; the image follows when its download has finished.
	 */
	public void setIcon(String imageUrl, String redirectUrl, String linkType, String appName, String packageName, String adId) {
		nameView.setText(appName);
		AdManager.getInstance(getContext()).sendRequest(this, imageUrl);
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		iconView.setImageBitmap(bitmap);
	}

	@Override
	public void onLoadFailed() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFinish() {
	}
}
