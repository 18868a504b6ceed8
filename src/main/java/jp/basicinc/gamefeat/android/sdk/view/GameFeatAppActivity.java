package jp.basicinc.gamefeat.android.sdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.basicinc.gamefeat.android.sdk.net.Ad;
import jp.basicinc.gamefeat.android.sdk.net.AdManager;
import jp.basicinc.gamefeat.android.sdk.view.loading.LoadingDialog;

/**
 * The app wall: a WebView on the wall page, with the loading dialog shown while a page loads.
 * Links in the SDK's own scheme are taken here; any other link loads in the WebView.
 */
public class GameFeatAppActivity extends Activity {

	WebView webView;
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AdManager manager = AdManager.getInstance(this);
		loadingDialog = new LoadingDialog(this);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (manager.isNotGamefeatScheme(url)) {
					return false;
				}
				Ad ad = manager.parseAdUri(url);
				String link = manager.parseUrlParam(url);
				if (link.length() > 0) {
					manager.setReportUrlType("url");
					manager.openLink(GameFeatAppActivity.this, ad, link);
				} else {
					manager.setReportUrlType("click");
					manager.openMarket(GameFeatAppActivity.this, ad);
				}
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(manager.getAdUrl(manager.getButtonId()));
	}
}
