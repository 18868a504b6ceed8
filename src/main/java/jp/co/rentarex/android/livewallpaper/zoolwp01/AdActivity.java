/*
 * Starts the ad SDK's manager on creation, then opens its app listing screen and closes itself as
 * soon as it starts.
 */
package jp.co.rentarex.android.livewallpaper.zoolwp01;

import android.app.Activity;
import android.os.Bundle;

import jp.basicinc.gamefeat.android.sdk.net.AdManager;

public class AdActivity extends Activity {

	AdManager adManager;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		adManager = new AdManager();
	    adManager.start(AdActivity.this, false, false, false);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		adManager.openAppActivity(AdActivity.this);
		// Calling finish() right after opening the listing means this activity never stays on
		// screen.
		finish();
	}
	
}
