/*
 * Shows a loading indicator: a background image from the app's assets with a large spinning
 * progress bar centered over it. It sits in a title-less dialog whose window background is
 * transparent, and the layout is built in code.
 */
package jp.basicinc.gamefeat.android.sdk.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import jp.basicinc.gamefeat.android.sdk.asset.AssetImages;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	@Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        FrameLayout rootLayout = new FrameLayout(getContext());
        
        ImageView backgroundView = new ImageView(getContext());
        // loadAsset returns null if the image is missing, leaving the background view with an
        // empty drawable.
        Bitmap bitmap = AssetImages.loadAsset(getContext(), "gamefeat_bg_loading.png");

        backgroundView.setImageDrawable(AssetImages.toDrawable(getContext(), bitmap));

        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(backgroundView, backgroundParams);
        
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        
        // Index 1 places the spinner after the background, so the FrameLayout draws it on top.
        rootLayout.addView(progressBar, 1, progressParams);

        setContentView(rootLayout);
        // Replaces the default dialog background so only the image and spinner are visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

}
