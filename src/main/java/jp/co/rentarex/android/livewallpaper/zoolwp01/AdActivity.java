package jp.co.rentarex.android.livewallpaper.zoolwp01;

import android.app.Activity;
import android.os.Bundle;

import jp.basicinc.gamefeat.android.sdk.net.b;

public class AdActivity extends Activity {

	b adManager;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		adManager = new b();
	    // The ad manager is created and set up before onStart, which depends on it.
	    adManager.a(AdActivity.this, false, false, false);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		adManager.c(AdActivity.this);
		// The activity closes as soon as it starts, so it only serves to trigger the ad call.
		finish();
	}
	
}
